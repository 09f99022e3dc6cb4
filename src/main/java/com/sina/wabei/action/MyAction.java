/*
 * Defines the Action annotation for int action codes; SOURCE retention means it only serves
 * source-time checks.
 */
package com.sina.wabei.action;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * App的actions
 *
 */

public class MyAction {
    @IntDef({})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }
}
