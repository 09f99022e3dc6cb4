/*
 * Wraps a ViewPager that fills the whole banner and pages the views handed to setData. Each page
 * gets a click listener that passes the page's model and position to the Delegate. Auto play is
 * one posted runnable that advances the pager and reposts itself through startAutoPlay. That
 * method is the single gate: it reposts only while auto play is on, the view is attached and there
 * are at least two pages. setData, setAutoPlayAble and attach all call it, and detach cancels the
 * pending post.
 */
package com.sina.wabei.widget.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: pages the given views in a ViewPager, lets the Adapter fill each one with its model and
 * reports page clicks to the Delegate. Auto play moves on every 3 s while attached with more than
 * one page.
 */
public class BGABanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mViewPager;
    private final List<View> mViews = new ArrayList<>();
    private final List<Object> mModels = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    private boolean mAutoPlayAble;
    private boolean mAttached;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = mViews.size();
            if (count > 1) {
                // Wraps past the last page: with 3 pages and page 2 shown, next is (2 + 1) % 3 =
                // 0, and that jump back is made without the smooth scroll.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                mViewPager.setCurrentItem(next, next != 0);
            }
            // Reschedules through the gate, so the loop stops by itself once auto play is off, the
            // banner is detached or fewer than two pages remain.
            startAutoPlay();
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        // Passing false cancels a pending advance, because startAutoPlay removes the task before
        // deciding.
        startAutoPlay();
    }

    /**
     * Shows views as the pages, page i standing for models.get(i); the tips are not shown.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<? extends View> views, List<?> models, List<String> tips) {
        mViews.clear();
        mModels.clear();
        if (views != null) {
            mViews.addAll(views);
        }
        if (models != null) {
            mModels.addAll(models);
        }
        for (int i = 0; i < mViews.size(); i++) {
            final View view = mViews.get(i);
            final int position = i;
            // A page past the end of models gets a null model, both in the fill call and in its
            // clicks.
            final Object model = position < mModels.size() ? mModels.get(position) : null;
            // The adapter is read only here, so it must be set before setData for pages to be
            // filled; the delegate is read at click time and can be set later.
            if (mAdapter != null) {
                mAdapter.fillBannerItem(this, view, model, position);
            }
            // Replaces any click listener the caller already put on the page view.
            view.setOnClickListener(v -> {
                if (mDelegate != null) {
                    mDelegate.onBannerItemClick(BGABanner.this, view, model, position);
                }
            });
        }
        // A fresh pager adapter makes the pager reload its pages, and it starts again at the first
        // one.
        mViewPager.setAdapter(new BannerPagerAdapter());
        mViewPager.setCurrentItem(0, false);
        startAutoPlay();
    }

    private void startAutoPlay() {
        removeCallbacks(mAutoPlayTask);
        if (mAutoPlayAble && mAttached && mViews.size() > 1) {
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // The page view itself is the key object, which isViewFromObject compares by identity;
            // a view that already has another parent would make addView throw.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
