/*
 * Wraps every layout passed to setContentView(int) in a RelativeLayout that also holds an inflated
 * TitleBar, then configures that bar from the ToolBar annotation on the concrete activity class.
 * The page sits below the bar unless overflow mode was chosen, in which case the bar overlays it.
 * setToolBarOverFlow must run before setContentView. The title and progress setters forward to the
 * bar, so they work only after it exists.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sina.wabei.R;
import com.sina.wabei.widget.TitleBar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class TitleBarActivity extends MyActivity {
    
    protected TitleBar mTitleBar;
    private int mTitleBarLayout = R.layout.titlebar;
    private boolean overFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = new RelativeLayout(this);

        // Passing the wrapper as parent lets the page's root layout attributes be read, while
        // false leaves attaching to the next step, which supplies its own params.
        View child = inflater.inflate(layoutResID, layout, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Without overflow the page is anchored below the view with id tb_container; with overflow
        // it fills the whole wrapper.
        if (!overFlow) params.addRule(RelativeLayout.BELOW, R.id.tb_container);
        layout.addView(child, params);
        
        mTitleBar = (TitleBar) inflater.inflate(mTitleBarLayout, layout, false);
        // Added after the page, so the bar is drawn on top of it when overflow lets them overlap.
        layout.addView(mTitleBar);

        // Read reflectively, which is why ToolBar has runtime retention. Since it is not marked
        // inherited, only an annotation on the runtime class itself counts; with none, the bar
        // keeps its layout defaults.
        ToolBar toolBar = getClass().getAnnotation(ToolBar.class);
        if (toolBar != null) mTitleBar.setPageTitle(toolBar.title());
        
        if (toolBar != null) {
            if (toolBar.back()) {
                mTitleBar.setIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                mTitleBar.setBackListener(view -> finish());
            } else {
                mTitleBar.setDisplayHome(false);
            }
        }

        // Hands the finished wrapper to the View overload, not back to this method.
        setContentView(layout);
    }

    public void setToolBarOverFlow(boolean overFlow) {
        this.overFlow = overFlow;
    }

    @Override
    public void setTitle(@StringRes int title) {
        mTitleBar.setPageTitle(title);
    }

    public void setPageTitle(String pageTitle) {
        mTitleBar.setPageTitle(pageTitle);
    }

    public void setTitle(String title) {
        mTitleBar.setTitle(title);
    }

    public void showIndeterminate(boolean yes) {
        mTitleBar.setProgressVisible(yes);
    }
    
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ToolBar {
        boolean back() default true;
        @StringRes
        int title() default R.string.app_name;
    }
}
