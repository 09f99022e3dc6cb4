/*
 * Lists resolved activities as rows, each showing the owning application's label and icon.
 * createView inflates a row and attaches a ViewHolder to it as the view tag. bindView, which the
 * base adapter calls for every position, reads that tag back and loads the label and icon through
 * the package manager.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.wabei.R;

public class AppChooseAdapter extends BaseListAdapter<ResolveInfo>{

    @Override
    public View createView(int viewType, int position, View convertView, ViewGroup parent) {
        // The row is inflated without being attached to parent, because the list view adds the
        // returned view itself.
        convertView=inflater.inflate(R.layout.review_app_layout,parent,false);
        // The holder is not kept in a variable: its constructor stores itself as the view's tag,
        // and bindView depends on that tag.
        new ViewHolder(convertView);
        return convertView;
    }

    @Override
    public void bindView(int viewType, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder= (ViewHolder) convertView.getTag();
        ResolveInfo info= getItem(position);
        Context context=inflater.getContext();
        viewHolder.appName.setText(info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        viewHolder.appIcon.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
    }

    public AppChooseAdapter(Context context, ArrayList<ResolveInfo> items) {
        super(context, items);
    }

    public static class ViewHolder {
        @BindView(R.id.iv_app_icon)
        ImageView appIcon;
        @BindView(R.id.tv_app_name)
        TextView appName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }
}
