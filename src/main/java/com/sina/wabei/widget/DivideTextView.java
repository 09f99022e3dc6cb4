/*
 * Draws the outer divider lines on a TextView from onDraw, after the text, using a drawer built
 * from the same attributes.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with the outer divider lines of the DivideLinearLayout attributes.
 */
public class DivideTextView extends TextView {
    private DivideDrawer divideDrawer;

    public DivideTextView(Context context) {
        this(context, null);
    }

    public DivideTextView(Context context, AttributeSet attrs) {
        // Passes the platform TextView style as the default, so an unstyled DivideTextView looks
        // like a plain TextView; a plain View already draws itself, so no setWillNotDraw call is
        // needed.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DivideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        divideDrawer = new DivideDrawer(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        divideDrawer.drawDividers(canvas, getWidth(), getHeight());
    }
}
