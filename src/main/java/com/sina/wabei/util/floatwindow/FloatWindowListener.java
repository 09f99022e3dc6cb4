/*
 * Listener for a floating window being shown, hidden and destroyed.
 */
package com.sina.wabei.util.floatwindow;

public interface FloatWindowListener {

    void onShow();

    void onHide();

    void onDestroy();

}
