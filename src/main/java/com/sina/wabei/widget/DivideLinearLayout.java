/*
 * Adds divider drawing to a LinearLayout by handing the canvas to a DivideDrawer built from the
 * same XML attributes. The setters change that drawer and then invalidate, so the next draw pass
 * uses the new values.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with divider lines from the DivideLinearLayout attributes: outer lines by the
 * divide gravity and, when shown, a line between neighbouring children. Both draw over the
 * children.
 */
public class DivideLinearLayout extends LinearLayout {
    private DivideDrawer divideDrawer;

    public DivideLinearLayout(Context context) {
        this(context, null);
    }

    public DivideLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DivideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        divideDrawer = new DivideDrawer(context, attrs);
        // ViewGroups skip their own drawing by default; this clears that flag so the view takes
        // part in the draw pass.
        setWillNotDraw(false);
    }

    public void setShowDivide(boolean show) {
        divideDrawer.setShowItemDivide(show);
        invalidate();
    }

    public void setItemDividePadding(int pxValue) {
        divideDrawer.setItemDividePadding(pxValue);
        invalidate();
    }

    public void setItemDivideColor(int color) {
        divideDrawer.setItemDivideColor(color);
        invalidate();
    }

    public void setDivideWidth(float width) {
        divideDrawer.setDivideWidth(width);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Outer lines are drawn first, at the view's current size, so item lines land on top where
        // the two cross.
        divideDrawer.drawDividers(canvas, getWidth(), getHeight());
        divideDrawer.drawItemDividers(canvas, this);
    }
}
