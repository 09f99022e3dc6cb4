/*
 * Callback that receives any number of values of one type in one call.
 */
package com.sina.wabei.callback;

public interface ArrayConsumer<T> {
	void accept(T... values);
}
