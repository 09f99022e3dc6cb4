/*
 * Builds a fragment's view as a RelativeLayout holding the subclass's content plus an inflated
 * TitleBar, and reuses the activity's ToolBar annotation to configure that bar. Subclasses supply
 * content through the four-argument onCreateView, which receives the inflater's context. The
 * overflow flag must be set before the view is created. The bar setters only work once
 * onCreateView has assigned mTitleBar.
 */
package com.sina.wabei.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.wabei.R;
import com.sina.wabei.widget.TitleBar;

public abstract class TitleBarFragment extends MyFragment {
    
    private int mToolBarLayout = R.layout.titlebar;
    private TitleBar mTitleBar;
    private boolean overFlow;
    private Context mContext;

    public abstract View onCreateView(
            Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        // The container is handed on for the subclass's own inflation, but the returned view is
        // attached to the wrapper, not to the container.
        View child = onCreateView(mContext, inflater, container, savedInstanceState);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // Without overflow the content is placed below tb_container; with it, the bar added next
        // overlays the content.
        if (!overFlow) params.addRule(RelativeLayout.BELOW, R.id.tb_container);
        relativeLayout.addView(child, params);
        
        mTitleBar = (TitleBar) LayoutInflater.from(mContext)
                .inflate(mToolBarLayout, relativeLayout, false);
        relativeLayout.addView(mTitleBar);

        TitleBarActivity.ToolBar toolBar = getClass().getAnnotation(TitleBarActivity.ToolBar.class);
        if (toolBar != null) mTitleBar.setPageTitle(toolBar.title());

        if (toolBar != null) {
            if (toolBar.back()) {
                mTitleBar.setIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                // Back finishes the hosting activity as a whole rather than removing only this
                // fragment.
                mTitleBar.setBackListener(view -> getActivity().finish());
            } else {
                mTitleBar.setDisplayHome(false);
            }
        }

        return relativeLayout;
    }
    
    /**
     * Expects a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setTitleBarState(int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    public void setToolBarOverFlow(boolean overFlow) {
        this.overFlow = overFlow;
    }

    public void setTitle(@StringRes int title) {
        mTitleBar.setPageTitle(title);
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) mTitleBar.setPageTitle(title);
    }

    public void showIndeterminate(boolean yes) {
        mTitleBar.setProgressVisible(yes);
    }
    
    public TitleBar getTitleBar() {
        return mTitleBar;
    }
}
