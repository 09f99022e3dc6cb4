/*
 * ViewPager adapter that shows one image per URL and keeps each live page view in a sparse map by
 * position. instantiateItem inflates and records a page, but starts loading only for the position
 * given as current; other pages load only when loadImage is called for them. loadImage fetches the
 * URL as a bitmap with Glide and forwards image taps to the click listener. When the load
 * succeeds, it hides the spinner and remembers the bitmap.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.wabei.R;

public class ImagePagerAdapter extends PagerAdapter {
    private final SparseArray<View> viewsByPosition = new SparseArray<>();
    private Context context;
    private String[] urls;
    private Bitmap currentBitmap;
    private int currentPosition;
    private View.OnClickListener clickListener;

    public ImagePagerAdapter(Context context, String[] urls, int currentPosition) {
        this.context = context;
        this.urls = urls;
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {
        // A null URL array means zero pages.
        return this.urls != null ? this.urls.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the entry stops loadImage from touching a view that is no longer attached.
        viewsByPosition.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_pager_item,container, false);
        viewsByPosition.append(position,view);
        container.addView(view);
        if (currentPosition == position) loadImage(position);
        return view;
    }

    public void loadImage(int position){
        // A position that is not currently instantiated gives null, and the call then does
        // nothing.
        View view = viewsByPosition.get(position);
        if (view != null){
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_image_progress);
            imageView.setOnClickListener(v -> {
                if (null != clickListener){
                    clickListener.onClick(v);
                }
            });
            Glide.with(context).load(urls[position])
                    .asBitmap()
                    .error(R.drawable.img_default)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide show the error drawable; the spinner is
                            // not hidden on this path.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemory, boolean isFirstResource) {
                            // currentBitmap holds whichever image finished loading last, which
                            // need not be the page being shown.
                            currentBitmap = resource;
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }

    }

    public Bitmap getCurrentBitmap(){
        return currentBitmap;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
