/*
 * Back-press callback whose boolean result goes back to whoever calls it.
 */
package com.sina.wabei.callback;

public interface BackPressListener {
	boolean onBackPress();
}
