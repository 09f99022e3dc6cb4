/*
 * RecyclerView adapter that places any number of header views before a data list and footer views
 * after it. Positions map in order: headers first, then items, then footers. getItemViewType
 * returns the fixed header and footer types and asks the subclass, through createViewType, for
 * everything else. onCreateViewHolder answers with either an empty frame holder or a holder backed
 * by an AdapterItem. onBindViewHolder moves the stored header or footer view into the frame, or
 * binds data through the holder's AdapterItem. The list passed in is held by reference, so changes
 * made outside need matching notify calls.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多header/footer的RecyclerView Adapter
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {

    /**
     * Subclass view types must differ from these two values; otherwise onCreateViewHolder builds a
     * frame holder for a data row, and the cast in onBindViewHolder fails.
     */
    public static final int TYPE_HEADER = 100;  //Header类型索引
    public static final int TYPE_FOOTER = 101;  //Footer类型索引

    private Context mContext;
    private List<View> mHeaders = new ArrayList<>();
    private List<View> mFooters = new ArrayList<>();
    private List<T> mList;
    private OnItemClickListener mOnItemClickListener;

    public HeaderFooterAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
            case TYPE_FOOTER: {
                // Headers and footers share one holder type: a full-width frame whose content is
                // swapped in at bind time.
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT));
                holder = new HeaderFooterViewHolder(container);
                break;
            }

            default: {
                AdapterItem<T> item = this.createAdapterItem();
                View view = LayoutInflater.from(mContext).inflate(item.getLayoutId(viewType),
                        parent, false);
                // The view type picks the layout through getLayoutId, and the holder receives its
                // own AdapterItem instance from a second createAdapterItem call.
                holder = new ItemViewHolder<>(view, createAdapterItem());
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isHeader(position)) {
            View header = mHeaders.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) viewHolder, header);
        } else if (isFooter(position)) {
            // The footer index subtracts items and headers. For example, with 2 headers and 5
            // items, position 7 is footer 0.
            View footer = mFooters.get(position - mList.size() - mHeaders.size());
            prepareHeaderFooter((HeaderFooterViewHolder) viewHolder, footer);
        } else {
            T data = mList.get(position - mHeaders.size());
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // bindData receives the adapter position, which counts headers, not the index into the
            // data list.
            holder.adapterItem.bindData(mContext, position, data, getItemViewType(position));

            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener((View v) -> {
                    mOnItemClickListener.onItemClick(v, position);
                });
            }
        }
    }

    private void prepareHeaderFooter(HeaderFooterViewHolder vh, View view) {
        // A view can have only one parent, so it is detached from any earlier frame before being
        // added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        vh.container.removeAllViews();
        vh.container.addView(view);
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mList.size() + mFooters.size();
    }

    private boolean isHeader(int position) {
        return position < mHeaders.size();
    }

    private boolean isFooter(int position) {
        return position >= mHeaders.size() + mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : isFooter(position) ? TYPE_FOOTER :
                createViewType(position, mList.get(position - mHeaders.size()));
    }

    public abstract int createViewType(int index, T data);

    public abstract AdapterItem<T> createAdapterItem();

    public boolean hasFooter() {
        return mFooters.size() > 0;
    }

    public void addHeader(View header) {
        if (!mHeaders.contains(header)) {
            mHeaders.add(header);
            // animate
            notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void removeHeader(View header) {
        // The removal is announced with the header's index before the header leaves the list,
        // since indexOf could not find it afterward.
        if (mHeaders.contains(header)) {
            // animate
            notifyItemRemoved(mHeaders.indexOf(header));
            mHeaders.remove(header);
        }
    }

    public void addFooter(View footer) {
        if (!mFooters.contains(footer)) {
            // The new footer takes the last position in the whole adapter: headers plus items plus
            // footers, minus one.
            mFooters.add(footer);
            // animate
            notifyItemInserted(mHeaders.size() + mList.size() + mFooters.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        // The footer's position offsets its index by headers plus items. For example, with 1
        // header and 3 items, footer 0 is at position 4.
        if (mFooters.contains(footer)) {
            // animate
            notifyItemRemoved(mHeaders.size() + mList.size() + mFooters.indexOf(footer));
            mFooters.remove(footer);
        }
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);

            container = (FrameLayout) itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

    }

    static class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        protected AdapterItem<T> adapterItem;

        protected ItemViewHolder(View itemView, AdapterItem<T> item) {
            super(itemView);
            adapterItem = item;
            // initView runs once per holder, so the views it binds are reused every time the
            // holder is rebound.
            adapterItem.initView(itemView);
        }
    }
}
