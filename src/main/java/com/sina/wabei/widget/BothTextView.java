/*
 * Draws a second string near the right edge of a DivideTextView, on top of whatever the parent
 * draws. The constructor reads the BothTextView attributes into fields. Each draw calls
 * setTextValue to load the shared paint, then measures and draws the right text. When bothDefault
 * is true, the right text copies the parent's text color and size; otherwise it uses
 * rightTextColor and rightTextSize.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sina.wabei.R;
import com.sina.wabei.util.DisplayUtils;

/**
 * Description ：显示带左右两边的文字
 */
public class BothTextView extends com.sina.wabei.widget.DivideTextView {
    private boolean bothDefault;
    private String rightText;
    private Paint paint;
    private float rightPadding;
    private int rightTextSize;
    private int rightTextColor;

    public BothTextView(Context context) {
        this(context, null);
    }

    public BothTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no attributes are read and paint stays null; rightText also stays
        // null, so onDraw returns before it reaches paint.
        if (isInEditMode()) {
            return;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BothTextView);
        // The right text defaults to 15sp when the size attribute is absent.
        int leftSize = DisplayUtils.spToPx(context, 15.0F);
        setRigthTextSize(array.getDimensionPixelSize(R.styleable.BothTextView_rightTextSize, leftSize));
        setRightTextColor(array.getColorStateList(R.styleable.BothTextView_rightTextColor));
        setRightTextColor(array.getColor(R.styleable.BothTextView_rightTextColor, Color.BLACK));
        setRightPadding(array.getDimension(R.styleable.BothTextView_rightPadding, DisplayUtils.dpToPx(context, 10.0F)));
        // A missing attribute yields -1, which setRightText(int) ignores, so rightText stays null
        // and nothing extra is drawn.
        setRightText(array.getResourceId(R.styleable.BothTextView_rightText, -1));
        setBothDefault(array.getBoolean(R.styleable.BothTextView_bothDefault, true));
        array.recycle();
    }

    public void setRightPadding(float dimension){
         // The stored padding is always 10dp larger than the argument, so the constructor's 10dp
         // default leaves a 20dp gap from the right edge.
         rightPadding = DisplayUtils.dpToPx(getContext(), 10.0F) + dimension;
    }

    public void setRightTextColor(ColorStateList list){

    }

    public void setRightTextColor(int color){
        rightTextColor = color;
        invalidate();
    }

    /**
     * This does not invalidate, so the new size appears on the next draw, and only when
     * bothDefault is false.
     */
    public void setRigthTextSize(int textSize){
        rightTextSize = textSize;
    }

    public void setRightText(@StringRes int right) {
        // With -1, any text already set is left unchanged.
        if (-1 != right) {
            this.rightText = getContext().getString(right);
            invalidate();
        }
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        invalidate();
    }

    public void setBothDefault(boolean bothDefault) {
        this.bothDefault = bothDefault;
    }

    public String getRightText() {
        return rightText;
    }

    /**
     * The shared paint is reset on each call, which drops the alignment set in onDraw; color and
     * size are then reloaded. When the parent has no paint, the right-side fields are used.
     */
    public void setTextValue(boolean value){
        TextPaint defaultPaint = getPaint();
        paint.reset();
        if (defaultPaint == null || !value) {
            paint.setColor(rightTextColor);
            paint.setTextSize(rightTextSize);
        } else {
            paint.setColor(defaultPaint.getColor());
            paint.setTextSize(defaultPaint.getTextSize());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(rightText)) {
            return;
        }
        setTextValue(bothDefault);
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // For example, height 100 with top -40 and bottom 10 gives (100 - 10 - 40) / 2 + 40 = 65,
        // leaving 25 px above and below the glyphs.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // vertically centered baseline
        int baseline = rect.top + (rect.bottom - rect.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        // Alignment must be set again on every draw because setTextValue resets the paint first.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // With CENTER alignment the x value is the text's midpoint, so half the width measured with
        // the drawing paint is subtracted from the view's own width.
        canvas.drawText(rightText, getWidth() - paint.measureText(rightText) / 2.0F - rightPadding, baseline, paint);
    }
}
