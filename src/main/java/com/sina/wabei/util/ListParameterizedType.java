/*
 * Describes the generic type List<elementType> at run time, so Gson can deserialize a JSON array
 * into a list of that element class. Gson builds an ArrayList for a List target, which lets
 * JsonUtils return it as ArrayList.
 */
package com.sina.wabei.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListParameterizedType<T> implements ParameterizedType {
    private Class<?> elementType;

    public ListParameterizedType(Class<T> elementType)
    {
        this.elementType = elementType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] { elementType };
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // List is a top-level type, so there is no owner type.
        return null;
    }
}
