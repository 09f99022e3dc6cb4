/*
 * Loads url images into ImageViews through Glide, resized to size by size. load caches the source
 * data on disk. If that request fails it starts loadWithFallback, a second bitmap request with
 * center crop that shows the placeholder while loading and on error.
 */
package com.sina.wabei.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.wabei.image.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    public void loadWithFallback(final Context context, final int size, final Drawable placeholder, final ImageView imageView,
                                 final String url) {
        Glide.with(context).load(url)
                .asBitmap()
                .placeholder(placeholder)
                .error(placeholder)
                .override(size, size)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void load(final Context context, final int size, final Drawable placeholder, final ImageView imageView, final String url) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(placeholder)
                .override(size, size)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadWithFallback(context, size, placeholder, imageView, url);
                        // Returning true tells Glide the failure is handled, so Glide does not set
                        // the error drawable itself. The fallback request has no listener, so a
                        // second failure just shows the placeholder.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCach, boolean isFirstResource) {
                        // False lets Glide put the loaded drawable into the view as usual.
                        return false;
                    }
                })
                .into(imageView);
    }

}
