/*
 * Builds an app title bar in code. It has a clickable back area on the left holding a home icon
 * and title, a page title centred across the bar, and a menu strip on the right. The menu strip
 * starts with a hidden progress bar and takes icons or views added later. initView creates the
 * children, reads the TitleBar XML attributes and applies them through the public setters that
 * callers also use later. itemBackground is the drawable given to newly built icons and text
 * views, and setItemBackground re-applies a new one to the existing views.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.util.LogUtils;
import com.sina.wabei.util.DisplayUtils;
import com.sina.wabei.util.ViewUtils;

public class TitleBar extends DivideRelativeLayout{
    private TextView titleView;
    private TextView pageTitleView;
    private ProgressBar progressBar;
    private ImageView homeIcon;
    private DivideLinearLayout menuContainer;
    private DivideLinearLayout backContainer;
    private boolean displayHome;
    /**
     * createIcon and buildTextView read this when they build a view. A change through
     * setItemBackground therefore reaches views built afterwards, plus the ones that method
     * re-applies it to.
     */
    private int itemBackground = R.drawable.title_item_selector;

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context) {
        this(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With the null attrs passed by the one-argument constructor, each get call below falls
        // back to its default.
        setId(R.id.tb_container);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // A backMode of 0 gives the back area its content width. Any other value stretches it
        // over the space left of the menu container.
        int backMode = typedArray.getInt(R.styleable.TitleBar_backMode, 0);
        if (backMode == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backContainer = new DivideLinearLayout(context);
            addView(backContainer, layoutParams);
        } else {
            backContainer = new DivideLinearLayout(context);
            // Width 0 means MATCH_PARENT. Anchoring to tb_menu_container
            // before that id is assigned works because RelativeLayout resolves anchors by id at
            // layout time.
            addBarView(backContainer, 0, RelativeLayout.LEFT_OF, R.id.tb_menu_container);
        }
        pageTitleView = createTextView(R.id.tb_page, -1);
        addBarView(pageTitleView, -1, RelativeLayout.CENTER_HORIZONTAL, -1);
        menuContainer = new DivideLinearLayout(context);
        menuContainer.setId(R.id.tb_menu_container);
        addBarView(menuContainer, -1, RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        // titleView and homeIcon get transparent backgrounds right after creation, overriding
        // itemBackground. Only the backContainer around them shows the item background.
        titleView = createTextView(R.id.tb_home, -1);
        titleView.setMaxEms(12);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        // The padding argument is in dp.
        homeIcon = createIcon(View.NO_ID, R.drawable.abc_ic_ab_back_mtrl_am_alpha, 8);
        homeIcon.setBackgroundColor(Color.TRANSPARENT);

        backContainer.setId(R.id.tb_back);
        backContainer.setShowDivide(true);
        backContainer.setItemDividePadding(DisplayUtils.dpToPx(context, 12));
        backContainer.setItemDivideColor(App.getResourcesColor(R.color.menu_line));
        backContainer.setDivideWidth(DisplayUtils.dpToPx(context, 0.8f));
        backContainer.setBackgroundResource(itemBackground);

        pageTitleView.setBackgroundColor(Color.TRANSPARENT);
        pageTitleView.setSingleLine();
        pageTitleView.setEllipsize(TextUtils.TruncateAt.END);
        pageTitleView.setGravity(Gravity.CENTER);
        // The order of these two calls puts the icon to the left of the title text.
        addToLayout(backContainer, homeIcon, Gravity.CENTER);
        addToLayout(backContainer, titleView, Gravity.CENTER);
        // Margins equal to the back area's width on both sides keep the page title from running
        // under the back area while it stays centred. For example, a 120 px back area gives 120 px
        // on each side. The listener removes itself after the first layout, so later width changes
        // are not tracked.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams pageTitleParams = (RelativeLayout.LayoutParams) pageTitleView.getLayoutParams();
                pageTitleParams.rightMargin = backContainer.getWidth();
                pageTitleParams.leftMargin = backContainer.getWidth();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        addProgressBar();
        setBackgroundResource(R.color.holo_red_light);
        // setDisplayHome runs before setIcon. When no homeIcon attribute is given, setIcon
        // receives -1 and hides the icon even if displayHome is true.
        setDisplayHome(typedArray.getBoolean(R.styleable.TitleBar_displayHome, true));
        setTitle(typedArray.getResourceId(R.styleable.TitleBar_homeTitle, -1));
        setIcon(typedArray.getResourceId(R.styleable.TitleBar_homeIcon, -1));
        setTextColor(typedArray.getColor(R.styleable.TitleBar_homeTitleColor, getResources().getColor(R.color.white)));
        // When present, a pageTitleColor state list replaces the plain colour set just above.
        setTextColor(typedArray.getColorStateList(R.styleable.TitleBar_pageTitleColor));
        setPageTitle(typedArray.getResourceId(R.styleable.TitleBar_pageTitle, -1));
        // Same pattern as the home title: the plain colour, defaulting to white, then the state
        // list from the same attribute when one is present.
        setPageTextColor(typedArray.getColor(R.styleable.TitleBar_pageTitleColor, getResources().getColor(R.color.white)));
        setPageTextColor(typedArray.getColorStateList(R.styleable.TitleBar_pageTitleColor));
        setPageTitleVisible(typedArray.getBoolean(R.styleable.TitleBar_pageTitleVisible, true));
        // Menu dividers default to off, while the back area's divider is always turned on above.
        setMenuDivide(typedArray.getBoolean(R.styleable.TitleBar_menuDivide, false));
        setItemDivideColor(typedArray.getColor(R.styleable.TitleBar_titleItemDivideColor, getResources().getColor(R.color.menu_line)));
        typedArray.recycle();
    }
    
    public void setItemDivideColor(int color) {
        backContainer.setItemDivideColor(color);
        menuContainer.setItemDivideColor(color);
    }

    public void setDisplayHome(boolean isDisplay) {
        this.displayHome = isDisplay;
        // Only the icon's visibility follows this flag, but setBackListener also reads it, so call
        // this first.
        homeIcon.setVisibility(displayHome ? View.VISIBLE : View.GONE);
    }

    public void setBackListener(View.OnClickListener backListener) {
        // A listener is attached only while displayHome is true at call time. Passing null leaves
        // any earlier listener in place.
        if (displayHome && null != backListener) {
            backContainer.setOnClickListener(backListener);
        }

    }

    public void setTitle(int resId) {
        if (-1 != resId) {
            titleView.setText(resId);
        }
    }

    public void setTitle(String title) {
        // Null or empty strings are ignored, unlike setPageTitle(String), which sets whatever it
        // gets.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setIcon(int resId) {
        if (-1 != resId) {
            homeIcon.setVisibility(VISIBLE);
            homeIcon.setImageResource(resId);
        } else {
            homeIcon.setVisibility(GONE);
        }
    }

    public void setTextColor(int color) {
        // The colour is applied only when the view that findViewById returns for tb_home is this
        // bar's own titleView.
        View titleView = findViewById(R.id.tb_home);
        if (titleView != null && titleView == this.titleView) {
            this.titleView.setTextColor(color);
        }
    }

    public void setTextColor(ColorStateList colorStateList) {
        View titleView = findViewById(R.id.tb_home);
        if (titleView != null && titleView == this.titleView) {
            // A null state list, which getColorStateList returns for a missing attribute, leaves
            // the current colour unchanged.
            if (colorStateList != null) {
                this.titleView.setTextColor(colorStateList);
            }
        }
    }

    public void setPageTitle(int titleId) {
        // -1 means no resource, and the text is left as it is.
        if (pageTitleView != null && -1 != titleId) {
            pageTitleView.setText(titleId);
        }
    }

    public void setPageTitle(String title) {
        if (pageTitleView != null) {
            pageTitleView.setText(title);
        }
    }

    public void setPageTextColor(int color) {
        if (pageTitleView != null) {
            LogUtils.log("setPageTextColor:" + color);
            pageTitleView.setTextColor(color);
        }
    }

    public void setPageTextColor(ColorStateList colorStateList) {
        if (pageTitleView != null) {
            if (colorStateList != null) {
                pageTitleView.setTextColor(colorStateList);
            }
        }
    }

    public void setPageTitleVisible(boolean visible){
        if(pageTitleView != null){
            pageTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMenuDivide(boolean divide){
        menuContainer.setShowDivide(divide);
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            ViewUtils.setVisible(progressBar, visible);
        }
    }

    private void addProgressBar() {
        Context context = getContext();
        progressBar = new ProgressBar(context);
        // 12 dp padding on each side inside the default 50 by 50 dp slot that addMenuView gives
        // it. The bar starts GONE, so it takes no space until setProgressVisible shows it.
        int padding = DisplayUtils.dpToPx(context, 12f);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setVisibility(GONE);
        addMenuView(progressBar);
    }

    private void addBarView(View child, int width, int rule, int anchor) {
        // Width -1 gives WRAP_CONTENT and any other value gives MATCH_PARENT, while height always
        // fills the bar. An anchor of -1 adds the rule without a subject id.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1 == width ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (-1 == anchor) {
            params.addRule(rule);
        } else {
            params.addRule(rule, anchor);
        }
        addView(child, params);
    }

    private void addToLayout(DivideLinearLayout backContainer, View child, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = gravity;
        backContainer.addView(child, params);
    }

    public ImageView addMenuIcon(int id, @DrawableRes int iconResId, int padding, View.OnClickListener onClickListener) {
        ImageView imageView = createIcon(id, iconResId, padding);
        if (null != onClickListener) {
            imageView.setOnClickListener(onClickListener);
        }
        // Icons get a fixed 50 dp width and the full bar height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 50), RelativeLayout.LayoutParams.MATCH_PARENT);
        menuContainer.addView(imageView, layoutParams);
        return imageView;
    }

    public void addMenuView(View child) {
        // -1 selects the 50 dp default for both width and height.
        addMenuView(child, -1, -1);
    }

    public void addMenuView(View child, int width, int height) {
        addMenuViewWithMargin(child, width, height, 5);
    }

    public void addMenuViewWithMargin(View child, int width, int height, int rightMargin) {
        float defaultSize = 50.0f;
        if (child != null) {
            // Width and height are in dp and are converted here, with -1 meaning 50 dp. For
            // example, addMenuView(child) gives a 50 by 50 dp slot with a 5 dp right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), -1 == width ? defaultSize : width), DisplayUtils.dpToPx(getContext(), -1 != height ? height : defaultSize));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), rightMargin);
            menuContainer.addView(child, layoutParams);
        }
    }

    private ImageView createIcon(int id, int icon, int padding) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(id);
        imageView.setImageResource(icon);
        imageView.setBackgroundResource(itemBackground);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The dp padding is converted once and applied equally to all four sides.
        int padd = DisplayUtils.dpToPx(getContext(), padding);
        imageView.setPadding(padd, padd, padd, padd);
        return imageView;
    }

    private TextView createTextView(int id, int textResId) {
        int padding = DisplayUtils.dpToPx(getContext(), 8);
        return buildTextView(id, textResId, padding, 0, padding, 0);
    }

    private TextView buildTextView(int id, final int textResId, int paddingLeft, int paddingTop,
                                   int paddingRight, int paddingBottom) {
        TextView textView = new TextView(getContext());
        textView.setId(id);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // This call replaces the CENTER gravity set above, so the text is centred vertically only.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setBackgroundResource(itemBackground);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The long-press toast, which shows the text resource near the view, is added only to
        // views other than the page title that were given a text resource. createTextView always
        // passes -1, so views built through it get no toast.
        if (R.id.tb_page != id && -1 != textResId) {
            textView.setOnLongClickListener(v -> {
                final Toast toast = Toast.makeText(App.getAppContext(), textResId, Toast.LENGTH_SHORT);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The x offset comes from the view's position in the window, and the y offset from
                // its bottom edge within its parent.
                toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0], v.getBottom());
                toast.show();
                return true;
            });
        }
        if (-1 != textResId) {
            textView.setText(textResId);
        }
        return textView;
    }

    public String getTitle() {
        // Returns the current title text, which is empty until a title is set.
        return this.titleView.getText().toString();
    }

    public void setItemBackground(@DrawableRes int resId) {
        // The value is stored for views created later. The back area and every current menu child,
        // including the progress bar, switch now, while the page title and the home icon and title
        // keep their own backgrounds.
        this.itemBackground = resId;
        backContainer.setBackgroundResource(resId);
        int menuItemCount = menuContainer.getChildCount();
        for (int i = 0; i < menuItemCount; i++) {
            menuContainer.getChildAt(i).setBackgroundResource(resId);
        }
    }
}
