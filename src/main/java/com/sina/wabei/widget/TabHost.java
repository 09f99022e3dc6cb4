package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.wabei.util.DisplayUtils;

/**
 * Bottom tab bar: one equally wide tab per call to addTab, icon above title. The checked tab is
 * the selected one, so state_selected icons switch with it.
 */
public class TabHost extends LinearLayout {

    public interface OnTabItemClickListener {
        void onTabItemClick(View view, int newPosition, int oldPosition);
    }

    private OnTabItemClickListener mListener;
    /**
     * Stays -1 until the first setCheck, because adding tabs checks none.
     */
    private int mCheckedIndex = -1;

    public TabHost(Context context) {
        this(context, null);
    }

    public TabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void addTab(String title, int iconRes) {
        addTabWithId(View.NO_ID, title, iconRes);
    }

    public void addTabWithId(int id, String title, int iconRes) {
        Context context = getContext();
        TextView tab = new TextView(context);
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 4 dp above and below the title, and 2 dp between icon and title.
        int padding = DisplayUtils.dpToPx(context, 4);
        tab.setPadding(0, padding, 0, padding);
        tab.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 2));
        // 0 means no icon.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        // The click index is the child position when the tab is added, so tabs must only be
        // appended to keep clicks matching.
        final int index = getChildCount();
        tab.setOnClickListener(v -> setCheck(index));
        // Width 0 with weight 1 gives every tab an equal share of the bar.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        addView(tab, params);
    }

    /**
     * An index whose child is not a TextView is ignored, and a null drawable removes the icon.
     */
    public void setTabIcon(int index, Drawable drawable) {
        View tab = getChildAt(index);
        if (tab instanceof TextView) {
            ((TextView) tab).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * Checks the tab at index and reports it to the listener with the previously checked index
     * (-1 before the first check), also when both are the same. An index without a tab is
     * ignored.
     */
    public void setCheck(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        int oldIndex = mCheckedIndex;
        mCheckedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Every other tab is deselected, so exactly one tab shows as selected.
            getChildAt(i).setSelected(i == index);
        }
        if (mListener != null) {
            mListener.onTabItemClick(getChildAt(index), index, oldIndex);
        }
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mListener = listener;
    }
}
