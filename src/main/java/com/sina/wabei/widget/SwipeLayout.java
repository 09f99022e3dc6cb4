/*
 * Watches every touch that passes through the layout and runs a listener once per gesture when the
 * finger moves far and fast enough to the right. dispatchTouchEvent feeds each event to a
 * VelocityTracker and checks the thresholds on moves. It always hands the event on to the normal
 * dispatch, so children still receive the whole gesture.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

public class SwipeLayout extends RelativeLayout {

    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;
    private Runnable swipeListener;
    private boolean swiped;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracked before the switch so the velocity read on ACTION_MOVE includes this event. After
        // a swipe has recycled the tracker, this obtains a fresh one.
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Resetting here re-arms the one-shot listener for each new gesture.
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX();
                float moveY = ev.getRawY();
                // dx keeps its sign, so a leftward move is negative and never passes the check,
                // while dy is absolute.
                int dx = (int) (moveX - downX);
                int dy = (int) Math.abs(downY - moveY);
                int velocity = getScrollVelocity();
                // Fires once a gesture, only for rightward moves (dx positive) of over 350 px in
                // screen coordinates, with under 100 px of vertical drift and above 300 px/s of
                // horizontal speed.
                if (!swiped && dx > dy && dx > 350 &&
                        100 > dy &&
                        velocity > 300) {
                    if (null != swipeListener) {
                        swipeListener.run();
                        // swiped is set only when a listener exists, so with none the check
                        // repeats on later moves.
                        swiped = true;
                        recycleVelocityTracker();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // trackVelocity already ran for this event, so the tracker is non-null when it is
                // released here at gesture end.
                recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int getScrollVelocity() {
        // A unit of 1000 gives pixels per second, and the sign is dropped so only horizontal speed
        // counts.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

    public void setSwipeListener(Runnable swipeListener) {
        this.swipeListener = swipeListener;
    }
}
