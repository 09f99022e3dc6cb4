package com.sina.wabei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sina.wabei.R;

/**
 * Loading frame: the children given in XML are the content, hidden while the frame's own
 * state container (R.layout.frame_view) shows the loading info over them.
 */
public class FrameView extends FrameLayout {
    /**
     * Milliseconds that delayShowContainer waits before switching.
     */
    private static final long SHOW_DELAY = 300;

    RelativeLayout mViewContainer;
    TextView mEmptyView;
    TextView mErrorView;
    LinearLayout mRepeatLayout;
    TextView mLoadInfo;
    ImageView mRepeatView;
    TextView mRepeatInfo;

    private Runnable mDelayedShow;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.frame_view, this);
        // Binding comes after inflating, because the state views only exist once frame_view is
        // attached.
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children are added after the constructor, so the state container is moved
        // back on top and the content starts hidden.
        bringChildToFront(mViewContainer);
        setContainerShown(false);
    }

    /**
     * true shows the content and hides the state container; false hides the content and shows
     * the loading info.
     */
    public void setContainerShown(boolean shown) {
        // Any pending delayed switch is cancelled, so an older delayed call cannot undo this one.
        if (mDelayedShow != null) {
            removeCallbacks(mDelayedShow);
            mDelayedShow = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mViewContainer) {
                // INVISIBLE rather than GONE, so the hidden content keeps its place in the layout.
                child.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            }
        }
        mViewContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        // Each time the container is shown it starts from the loading info, with the empty, error
        // and repeat views hidden again.
        if (!shown) {
            mLoadInfo.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mRepeatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the last call within SHOW_DELAY takes effect, and a direct setContainerShown cancels
     * it.
     */
    public void delayShowContainer(boolean shown) {
        if (mDelayedShow != null) {
            removeCallbacks(mDelayedShow);
        }
        mDelayedShow = () -> {
            // Cleared before switching, so setContainerShown does not try to remove the task that
            // is running.
            mDelayedShow = null;
            setContainerShown(shown);
        };
        postDelayed(mDelayedShow, SHOW_DELAY);
    }
}
