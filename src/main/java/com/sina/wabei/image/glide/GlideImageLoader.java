package com.sina.wabei.image.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.f;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.a.b_2;
import com.sina.wabei.image.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    public void loadWithFallback(final Context context, final int size, final Drawable placeholder, final ImageView imageView,
                                 final String url) {
        g_2.b(context).a(url)
                .h()
                .a(placeholder)
                .b(placeholder)
                .a(size, size)
                .a()
                .a(imageView);
    }

    @Override
    public void load(final Context context, final int size, final Drawable placeholder, final ImageView imageView, final String url) {
        g_2.b(context)
                .a(url)
                .a(com.bumptech.glide.load.b.b_2.SOURCE)
                .b(placeholder)
                .a(size, size)
                .a(new f<String, b_2>() {
                    @Override
                    public boolean a(Exception e, String model, j<b_2> target, boolean isFirstResource) {
                        loadWithFallback(context, size, placeholder, imageView, url);
                        return true;
                    }

                    @Override
                    public boolean a(b_2 resource, String model, j<b_2> target, boolean isFromMemoryCach, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(imageView);
    }

}
