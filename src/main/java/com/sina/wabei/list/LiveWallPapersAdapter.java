/*
 * Lists Pet entries as rows of an image and a name, built on BaseListAdapter. createView inflates
 * a row, and its ViewHolder stores itself as the row tag. bindView reads that holder back, sets a
 * click handler and the formatted name, and starts an image load through ImageLoader, passing 96
 * and a default drawable.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.model.Pet;
import com.sina.wabei.util.ImageLoader;
import com.sina.wabei.util.TextFormatter;

import java.util.ArrayList;

public class LiveWallPapersAdapter extends BaseListAdapter<Pet> {
    private OnPetClickListener itemClickListener;
    public LiveWallPapersAdapter(Context context, ArrayList<Pet> items) {
        super(context, items);
    }


    @Override
    public View createView(int viewType, int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.item_livewall_paper, parent, false);
        new ViewHolder(convertView);
        return convertView;
    }

    public void setItemClickListener(OnPetClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void bindView(int viewType, int position, View convertView, ViewGroup parent) {
        Pet item = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // The handler is replaced on every bind, so it reports this row's current position and
        // item. The listener field is read at tap time, so setting it after binding still takes
        // effect, and a null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.itemView, position, item);
            }
        });
        holder.animal_name.setText(TextFormatter.format(item.name));
        ImageLoader.getOptions().load(context, 96, App.getAppDrawable(R.drawable.img_default), holder.animal_image, item.imgurl);

    }


    class ViewHolder {
        @BindView(R.id.animal_image)
        ImageView animal_image;
        @BindView(R.id.animal_name)
        TextView animal_name;

        View itemView;

        ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
            // Storing the holder as the tag lets bindView reuse it on recycled rows without
            // looking the views up again.
            convertView.setTag(this);
            itemView = convertView;
        }
    }


    public interface OnPetClickListener {
        void onItemClick(View view, int position, Pet item);
    }
}
