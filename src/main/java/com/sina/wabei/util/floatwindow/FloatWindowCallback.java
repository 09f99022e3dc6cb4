/*
 * Callback interface whose single method runs when a floating window is clicked.
 */
package com.sina.wabei.util.floatwindow;

public interface FloatWindowCallback {

    void onClick();

}
