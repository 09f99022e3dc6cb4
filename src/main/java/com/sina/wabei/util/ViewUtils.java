/*
 * Toggles a view between VISIBLE and GONE, ignoring null; a GONE view takes no layout space.
 */
package com.sina.wabei.util;

import android.view.View;

public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
