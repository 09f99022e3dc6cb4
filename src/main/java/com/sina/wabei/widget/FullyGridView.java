/*
 * A GridView that lets its parent give it the full height of all its rows, so it can sit inside a
 * ScrollView, and then draws divider lines over its children. The constructor reads the
 * DivideLinearLayout style attributes into fields through the setters. Each draw then runs two
 * passes: border lines on the chosen edges of the view, then, if enabled, lines between cells.
 * Both passes share one Paint, and each sets its own color and stroke width before drawing.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.sina.wabei.App;
import com.sina.wabei.R;

/**
 * Custom GridView to show in ScrollView.
 */
public class FullyGridView extends GridView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds bit flags that can be combined, so one value can select several edges.
     */
    private int divideGravity;
    private float divideWidth;
    private float itemDivideWidth;
    private int divideColor;
    private int itemDivideColor;
    private int dividePadding;
    private int itemDividePadding;
    private int leftPadding;
    private boolean showItemDivide;

    public FullyGridView(Context context) {
        this(context, null);
    }

    public FullyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        readAttributes(context,attrs);
    }
    
    private void readAttributes(Context context,AttributeSet attrs) {
        // Missing attributes fall back to R.dimen.line_height for both widths, R.color.line for
        // both colors and 0 for the paddings; the TypedArray must be recycled once read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DivideLinearLayout);
        setDivideGravity(ta.getInt(R.styleable.DivideLinearLayout_divideGravity, 0));
        setShowItemDivide(ta.getBoolean(R.styleable.DivideLinearLayout_showItemDivide, false));
        setDivideWidth(ta.getDimension(R.styleable.DivideLinearLayout_divideWidth, getResources().getDimension(R.dimen.line_height)));
        setItemDivideWidth(ta.getDimension(R.styleable.DivideLinearLayout_itemDivideWidth, getResources().getDimension(R.dimen.line_height)));
        setDivideColor(ta.getColor(R.styleable.DivideLinearLayout_divideColor, App.getResourcesColor(R.color.line)));
        setItemDivideColor(ta.getColor(R.styleable.DivideLinearLayout_itemDivideColor, App.getResourcesColor(R.color.line)));
        setDividePadding((int) ta.getDimension(R.styleable.DivideLinearLayout_dividePadding, 0));
        setLeftPadding((int) ta.getDimension(R.styleable.DivideLinearLayout_divideLeftPadding, 0));
        setItemDividePadding((int) ta.getDimension(R.styleable.DivideLinearLayout_itemDividePadding, 0));
        ta.recycle();
    }
    
    /**
     * The left padding is only applied to the bottom border line.
     */
    private void setLeftPadding(int pxValue) {
        this.leftPadding = pxValue;
        invalidate();
    }
    
    /**
     * Each setter calls invalidate so the new value shows on the next draw; none of them asks for
     * a new measure.
     */
    public void setShowItemDivide(boolean show) {
        this.showItemDivide = show;
        invalidate();
    }

    public void setDivideGravity(int divideGravity) {
        this.divideGravity = divideGravity;
        invalidate();
    }

    public void setDivideWidth(float divideWidth) {
        this.divideWidth = divideWidth;
        invalidate();
    }
    
    public void setItemDivideWidth(float itemDivideWidth) {
        this.itemDivideWidth = itemDivideWidth;
        invalidate();
    }

    public void setDivideColor(int divideColor) {
        this.divideColor = divideColor;
        invalidate();
    }
    
    public void setItemDivideColor(int itemDivideColor) {
        this.itemDivideColor = itemDivideColor;
        invalidate();
    }
    
    public void setDividePadding(int pxValue) {
        this.dividePadding = pxValue;
        invalidate();
    }
    
    public void setItemDividePadding(int pxValue) {
        this.itemDividePadding = pxValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so shifting MAX_VALUE right by two
        // gives the largest size that fits. AT_MOST with that size makes GridView measure every
        // row, whatever height the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the dividers end up on top of them.
        super.dispatchDraw(canvas);
        drawDividers(canvas);
        drawItemDividers(canvas);
    }

    private void drawItemDividers(Canvas canvas) {
        if (!showItemDivide) {
            return;
        }
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // Columns are found by dividing the grid width by the first child's width, truncating; for
        // example, 720 / 230 gives 3.
        int columnCount = getWidth() / firstChild.getWidth();
        int totalItemCount = getChildCount();
        paint.setColor(itemDivideColor);
        // The item stroke is half the configured width, rounded to the nearest pixel; for example,
        // 3px gives (int)(1.5 + 0.5) = 2.
        paint.setStrokeWidth((int)(itemDivideWidth / 2 + 0.5f));
        for (int i = 0; i < totalItemCount; i++) {
            View childAt = getChildAt(i);
            // A cell is last in its row when its position plus one is a multiple of the column
            // count. With 3 columns, children 2, 5 and 8 get only a bottom line; the others also
            // get a right line.
            if ((i+1)%columnCount==0) {
                // Draw bottom line of the last item in a row
                canvas.drawLine(childAt.getLeft() + itemDividePadding, childAt.getBottom(), childAt.getRight() - itemDividePadding, childAt.getBottom(), paint);
            }
            else {
                // Draw right line and bottom line
                canvas.drawLine(childAt.getRight(), childAt.getTop() + itemDividePadding, childAt.getRight(), childAt.getBottom() - itemDividePadding, paint);
                canvas.drawLine(childAt.getLeft() + itemDividePadding, childAt.getBottom(), childAt.getRight() - itemDividePadding, childAt.getBottom(), paint);
            }
        }
    }

    private void drawDividers(Canvas canvas) {
        // Gravity flags: 1 = left, 2 = top, 4 = right, 8 = bottom
        boolean left = divideGravity == (divideGravity | 1), top = divideGravity == (divideGravity | 2), right = divideGravity == (divideGravity | 4), bottom = divideGravity == (divideGravity | 8);
        drawDividerLines(canvas, left, top, right, bottom);
    }

    private void drawDividerLines(Canvas canvas, boolean showLeft, boolean showTop, boolean showRight, boolean showBottom) {
        // Reset clears the settings left by the previous frame's item pass, including the
        // anti-alias flag and STROKE style set at construction.
        paint.reset();
        paint.setColor(divideColor);
        int width = getWidth();
        int height = getHeight();
        // A stroke is centered on its coordinate, so shifting by half the width keeps the line
        // inside the view; for example, a 2px line drawn at 1 covers pixels 0 to 2.
        float offset = divideWidth / 2.0f;
        paint.setStrokeWidth(divideWidth);
        if (showLeft) {
            canvas.drawLine(offset, dividePadding, offset, height - dividePadding, paint);
        }
        if (showTop) {
            canvas.drawLine(dividePadding, offset, width - dividePadding, offset, paint);
        }
        if (showRight) {
            canvas.drawLine(width - offset, dividePadding, width - offset, height - dividePadding, paint);
        }
        if (showBottom) {
            // Unlike the other edges, the bottom line is indented on the left by leftPadding as
            // well as dividePadding.
            canvas.drawLine(dividePadding + leftPadding, height - offset, width - dividePadding, height - offset, paint);
        }
    }
}
