/*
 * Does the same divider drawing as the linear layout, but only the outer lines. The drawer gets
 * the view's size after the children are drawn, and nothing here changes the drawer after
 * construction.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with the outer divider lines of the DivideLinearLayout attributes, drawn over
 * its children.
 */
public class DivideRelativeLayout extends RelativeLayout {
    private DivideDrawer divideDrawer;

    public DivideRelativeLayout(Context context) {
        this(context, null);
    }

    public DivideRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DivideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        divideDrawer = new DivideDrawer(context, attrs);
        // Lets this ViewGroup run its own draw pass, which it skips by default.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        divideDrawer.drawDividers(canvas, getWidth(), getHeight());
    }
}
