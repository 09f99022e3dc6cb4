/*
 * Declares an empty interface holding one nested annotation type, Method, with no members.
 */
package com.sina.wabei.rxhttp;

public interface NetMethod {
    @interface Method {
    }
}
