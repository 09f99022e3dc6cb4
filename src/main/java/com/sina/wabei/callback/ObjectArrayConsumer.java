/*
 * Callback that takes any number of untyped objects as varargs.
 */
package com.sina.wabei.callback;

public interface ObjectArrayConsumer {

	public void accept(Object... objects);

}
