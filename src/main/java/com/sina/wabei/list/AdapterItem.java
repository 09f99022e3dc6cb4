/*
 * Contract for list cells: choose a layout per view type, bind views once in initView, then fill
 * them for each data position in bindData.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

/**
 * 列表基类控件
 */
public interface AdapterItem<T> {

    @LayoutRes
    int getLayoutId(int type);

    void initView(View view);

    void bindData(Context context, int dataPosition, T data, int viewtype);
}
