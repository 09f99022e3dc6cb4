/*
 * Supplies a value of type T whenever get is called.
 */
package com.sina.wabei.callback;

public interface ValueSupplier<T> {

	T get();

}
