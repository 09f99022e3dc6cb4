/*
 * Draws a tick mark from two rounded rectangles on a canvas rotated 45 degrees, and can animate
 * the tick being drawn. draw reads leftLength, rightLength and drawingLeftStroke. On each frame,
 * the Animation built in animateTick rewrites those fields and calls invalidate, so the two
 * methods share that state. The view starts with the full tick that init sets, and animateTick
 * resets both arms to zero before replaying it.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SuccessTickView extends View {
    private Paint paint;
    // must be initialized before the dp-based fields below
    private float density = -1f;
    private final float cornerRadius = dpToPx(1.2f);
    private final float strokeWidth = dpToPx(2f);
    private final float fullLeftLength = dpToPx(15f);
    private final float offsetY = dpToPx(25.0f);
    private final float minLeftLength = dpToPx(3.3f);
    private final float maxRightLength = offsetY + dpToPx(6.7f);
    private float leftLength;
    private float rightLength;
    private boolean drawingLeftStroke;
    private float tickCenterX;

    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        leftLength = fullLeftLength;
        rightLength = offsetY;
        drawingLeftStroke = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        canvas.rotate(45f, width / 2, height / 2);

        int wLine1 = (int) (width / 1.2);
        int hLine1 = (int) (height / 1.4);

        // Recorded on each draw so animateTick can scale the short arm's growth to this end point,
        // which equals the right edge used for the short arm below. For example, a width of 100
        // gives a wLine1 of 83.
        tickCenterX = (wLine1 + fullLeftLength) / 2.0f + strokeWidth - 1;
        //left
        RectF rectLeft = new RectF();
        // While drawingLeftStroke is true, the short arm is anchored at x 0 and grows rightward.
        // Otherwise it is anchored at its right end, where it meets the long arm, and leftLength
        // extends it leftward.
        if (drawingLeftStroke) {
            rectLeft.left = 0;
            rectLeft.right = rectLeft.left + leftLength;
            rectLeft.top = (hLine1 + offsetY) / 2.0f;
            rectLeft.bottom = rectLeft.top + strokeWidth;
        } else {
            rectLeft.right = (wLine1 + fullLeftLength) / 2.0f + strokeWidth - 1;
            rectLeft.left = rectLeft.right - leftLength;
            rectLeft.top = (hLine1 + offsetY) / 2.0f;
            rectLeft.bottom = rectLeft.top + strokeWidth;
        }

        canvas.drawRoundRect(rectLeft, cornerRadius, cornerRadius, paint);

        //right
        RectF rectRight = new RectF();
        // The long arm's bottom sits strokeWidth - 1 below the short arm's top, so the two overlap
        // at the corner. rightLength extends the long arm upward from that bottom edge.
        rectRight.bottom = (hLine1 + offsetY) / 2.0f + strokeWidth - 1;
        rectRight.left = (wLine1 + fullLeftLength) / 2.0f;
        rectRight.right = rectRight.left + strokeWidth;
        rectRight.top = rectRight.bottom - rightLength;

        canvas.drawRoundRect(rectRight, cornerRadius, cornerRadius, paint);
    }

    public float dpToPx(float dp) {
        if (density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
        // Adds 0.5 as a rounding offset, so density 2 turns 15 dp into 30.5.
        return dp * density + 0.5f;
    }

    public void animateTick() {
        leftLength = 0f;
        rightLength = 0f;
        invalidate();
        Animation tickAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // Below 0.54 nothing changes, so both arms stay at the zero length set above. From
                // 0.54 to 0.7 the short arm grows from x 0 toward tickCenterX, and the long arm
                // starts growing at 0.65.
                if (0.54 < interpolatedTime && 0.7 >= interpolatedTime) {
                    drawingLeftStroke = true;
                    leftLength = tickCenterX * ((interpolatedTime - 0.54f)/ 0.16f);
                    if (0.65 < interpolatedTime) {
                        //right
                        rightLength = maxRightLength * ((interpolatedTime - 0.65f) / 0.19f);
                    }
                    invalidate();
                } else if (0.7 < interpolatedTime && 0.84 >= interpolatedTime) {
                    drawingLeftStroke = false;
                    // From 0.7 to 0.84 the short arm is re-anchored at the corner and shrinks,
                    // never below minLeftLength, while the long arm keeps the growth formula from
                    // the previous phase. At t 0.77, leftLength is half of tickCenterX and
                    // rightLength is 0.12 / 0.19, about 0.63, of maxRightLength. It reaches the
                    // full maxRightLength at 0.84.
                    leftLength = tickCenterX * (1 - ((interpolatedTime - 0.7f) / 0.14f));

                    leftLength = leftLength < minLeftLength ? minLeftLength : leftLength;

                    //right
                    rightLength = maxRightLength * ((interpolatedTime - 0.65f) / 0.19f);
                    invalidate();
                } else if (0.84 < interpolatedTime && 1 >= interpolatedTime) {
                    drawingLeftStroke = false;
                    // The last phase settles the tick. At t 0.92 each arm is halfway between its
                    // phase start and its final length, and at 1 both equal the values init sets.
                    leftLength = minLeftLength + (fullLeftLength - minLeftLength) * ((interpolatedTime - 0.84f) / 0.16f);
                    rightLength = offsetY + (maxRightLength - offsetY) * (1 - ((interpolatedTime - 0.84f) / 0.16f));
                    invalidate();
                }
            }
        };
        // The phase thresholds above apply to the interpolated time, not to elapsed milliseconds,
        // within this 750 ms run after a 100 ms start delay.
        tickAnim.setDuration(750);
        tickAnim.setStartOffset(100);
        startAnimation(tickAnim);
    }
}
