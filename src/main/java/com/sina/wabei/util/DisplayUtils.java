package com.sina.wabei.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {
    /**
     * transform dp to px
     *
     * @param context the context for get resource
     * @param dp dp value
     * @return the px
     */
    public static int dpToPx(Context context, float dp) {
        // Returns -1 when the context is null, so callers must check before using the value as a
        // size; fractions are cut off, e.g. 1.5 dp at density 1.5 gives 2.
        return context != null ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) : -1;
    }

    /**
     * Same null rule as dpToPx; the result follows the user's font scale.
     */
    public static int spToPx(Context context, float sp) {
        return context != null ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) : -1;
    }
}
