/*
 * Null-safe emptiness check for any collection: null counts as empty.
 */
package com.sina.wabei.util;

import java.util.Collection;

public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
