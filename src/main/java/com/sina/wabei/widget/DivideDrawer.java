/*
 * Holds one view's divider settings, read from XML attributes, and draws two kinds of lines on a
 * canvas. The first kind is outer borders on the sides chosen by bit flags; the second is
 * separators between the visible children of a LinearLayout. Both passes share one Paint, so each
 * sets color and stroke before drawing. The setters change settings in place, and the change shows
 * on the next draw.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.wabei.App;
import com.sina.wabei.R;

/**
 * Divider settings and drawing shared by DivideTextView, DivideLinearLayout and
 * DivideRelativeLayout. Reads the DivideLinearLayout styleable as FullyGridView does.
 */
class DivideDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Gravity flags: 1 = left, 2 = top, 4 = right, 8 = bottom
    private int divideGravity;
    private float divideWidth;
    private float itemDivideWidth;
    private int divideColor;
    private int itemDivideColor;
    private int dividePadding;
    private int itemDividePadding;
    private int leftPadding;
    private boolean showItemDivide;

    DivideDrawer(Context context, AttributeSet attrs) {
        // Unset attributes fall back to line_height for widths, the line color for colors, and 0
        // for gravity and paddings; paddings are truncated to whole pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DivideLinearLayout);
        divideGravity = ta.getInt(R.styleable.DivideLinearLayout_divideGravity, 0);
        showItemDivide = ta.getBoolean(R.styleable.DivideLinearLayout_showItemDivide, false);
        divideWidth = ta.getDimension(R.styleable.DivideLinearLayout_divideWidth, context.getResources().getDimension(R.dimen.line_height));
        itemDivideWidth = ta.getDimension(R.styleable.DivideLinearLayout_itemDivideWidth, context.getResources().getDimension(R.dimen.line_height));
        divideColor = ta.getColor(R.styleable.DivideLinearLayout_divideColor, App.getResourcesColor(R.color.line));
        itemDivideColor = ta.getColor(R.styleable.DivideLinearLayout_itemDivideColor, App.getResourcesColor(R.color.line));
        dividePadding = (int) ta.getDimension(R.styleable.DivideLinearLayout_dividePadding, 0);
        leftPadding = (int) ta.getDimension(R.styleable.DivideLinearLayout_divideLeftPadding, 0);
        itemDividePadding = (int) ta.getDimension(R.styleable.DivideLinearLayout_itemDividePadding, 0);
        // Recycling returns the TypedArray, so it must not be read afterwards.
        ta.recycle();
    }

    void setShowItemDivide(boolean show) {
        showItemDivide = show;
    }

    void setItemDividePadding(int pxValue) {
        itemDividePadding = pxValue;
    }

    void setItemDivideColor(int color) {
        itemDivideColor = color;
    }

    void setDivideWidth(float width) {
        divideWidth = width;
    }

    /**
     * Outer lines on the sides named by the divide gravity, each moved in by half its stroke so
     * it stays inside the view.
     */
    void drawDividers(Canvas canvas, int width, int height) {
        // Gravity 0 means no outer border at all.
        if (divideGravity == 0) {
            return;
        }
        paint.setColor(divideColor);
        paint.setStrokeWidth(divideWidth);
        // For a 2px stroke the line sits at 1px, so the stroke covers 0 to 2px rather than being
        // half clipped off the edge.
        float offset = divideWidth / 2.0f;
        // Flags combine: gravity 10 (2 + 8) draws only the top and bottom lines.
        if ((divideGravity & 1) != 0) {
            canvas.drawLine(offset, dividePadding, offset, height - dividePadding, paint);
        }
        if ((divideGravity & 2) != 0) {
            canvas.drawLine(dividePadding, offset, width - dividePadding, offset, paint);
        }
        if ((divideGravity & 4) != 0) {
            canvas.drawLine(width - offset, dividePadding, width - offset, height - dividePadding, paint);
        }
        if ((divideGravity & 8) != 0) {
            // Only the bottom line is inset further on its left, by leftPadding.
            canvas.drawLine(dividePadding + leftPadding, height - offset, width - dividePadding, height - offset, paint);
        }
    }

    /**
     * A line after every visible child but the last visible one: at its right edge in a
     * horizontal layout, at its bottom edge in a vertical one.
     */
    void drawItemDividers(Canvas canvas, LinearLayout layout) {
        if (!showItemDivide) {
            return;
        }
        int last = layout.getChildCount() - 1;
        // Finds the last non-GONE child; when all children are GONE, last becomes -1 and nothing
        // is drawn.
        while (last >= 0 && layout.getChildAt(last).getVisibility() == View.GONE) {
            last--;
        }
        paint.setColor(itemDivideColor);
        paint.setStrokeWidth(itemDivideWidth);
        boolean horizontal = layout.getOrientation() == LinearLayout.HORIZONTAL;
        // Children [A, B, C(GONE)] give last 1, so only A gets a divider; INVISIBLE children still
        // count as visible here.
        for (int i = 0; i < last; i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (horizontal) {
                // Item lines sit exactly on the child edge with no half-stroke offset, and
                // itemDividePadding shortens both ends.
                canvas.drawLine(child.getRight(), child.getTop() + itemDividePadding, child.getRight(), child.getBottom() - itemDividePadding, paint);
            } else {
                canvas.drawLine(child.getLeft() + itemDividePadding, child.getBottom(), child.getRight() - itemDividePadding, child.getBottom(), paint);
            }
        }
    }
}
