/*
 * Base for ListView-style adapters that keep their own copy of the data. getView asks subclasses
 * to createView only when no recycled row is passed in, then always calls bindView. Because of
 * this, bindView must reset every field that a recycled row may still show. setItems replaces the
 * contents in place, and refreshItems also notifies observers.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * 基类列表
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements Filterable {
    protected ArrayList<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Items are copied into a new list, so later changes to the caller's list do not appear
        // here; a null or empty argument leaves the list empty.
        this.items = new ArrayList<T>();
        if (items != null && !items.isEmpty())
            this.items.addAll(items);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * returns a data entry
     */
    public T getItem(int position) {
        // Any failed lookup, such as an out-of-range position, returns null instead of throwing.
        T item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int vt = getItemViewType(position);

        //创建视图
        if (convertView == null)
            convertView = createView(vt, position, convertView, parent);

        //填充视图
        bindView(vt, position, convertView, parent);

        return convertView;
    }

    public Filter getFilter() {
        return null;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * create a new view
     *
     * @param viewType 根据视图类型建不同的itemView
     */
    public abstract View createView(int viewType, int pos, View convertView, ViewGroup parent);

    /**
     * @param viewType 视图样式类型
     */
    public abstract void bindView(int viewType, int pos, View convertView, ViewGroup parent);


    public void setItems(ArrayList<T> datas) {
        if (items != null) {
            items.clear();
        }
        items.addAll(datas);
    }


    public void refreshItems(ArrayList<T> datas) {
        setItems(datas);
        notifyDataSetChanged();
    }
}
