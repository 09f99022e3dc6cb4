/*
 * Loads an image from a url into an ImageView at a given size, with a placeholder.
 */
package com.sina.wabei.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    void load(Context context, int size, Drawable placeholder,
              ImageView imageView, String url);

}
