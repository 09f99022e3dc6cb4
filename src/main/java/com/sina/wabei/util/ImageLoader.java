/*
 * Loads pictures into ImageViews with Glide, but only after checkConnection decides whether
 * network images are allowed. They are allowed on Wi-Fi, or on any network when preference 7 is
 * false. Each load method runs its Glide request inside that callback and either fetches the URL
 * or falls back to a bundled drawable. The enabled flag gates most methods, and getOptions hands
 * out a single GlideImageLoader.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.image.glide.GlideImageLoader;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RequestHelper2;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {
    /**
     * This eagerly created singleton is shared by all callers, so the enabled flag on it applies
     * wherever getInstance is used.
     */
    private static final ImageLoader instance = new ImageLoader();
    boolean enabled = true;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                // When network images are not allowed or loading is disabled, nothing is loaded
                // and the view keeps whatever it showed before.
                if (enabled && isConnected) {
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .centerCrop()
                            .into(imageView);
                }
            }
        });
    }

    public void loadUserCover(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                // Offline, the default cover is still drawn with the same rounded corners (radius
                // 10, margin 0), so both cases look alike.
                if (enabled) {
                    if (isConnected) {
                        Glide.with(context)
                                .load(url)
                                .error(R.drawable.default_user_cover)
                                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
                                .centerCrop()
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.default_user_cover)
                                .error(R.drawable.default_user_cover)
                                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
                                .centerCrop()
                                .into(imageView);
                    }
                }
            }
        });
    }

    public void loadPlainImage(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                // This method does not check enabled, so it loads even when the others are
                // switched off.
                if (isConnected) {
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.img_default)
                            .error(R.drawable.img_default)
                            .centerCrop()
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(R.drawable.img_default)
                            .centerCrop()
                            .into(imageView);
                }
            }
        });
    }

    public void loadBigImage(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (enabled) {
                    if (isConnected) {
                        // thumbnail(0.1f) first shows a copy at a tenth of the full size while the
                        // full image loads.
                        Glide.with(context)
                                .load(url)
                                .thumbnail(0.1f)
                                .placeholder(R.drawable.img_default_big)
                                .error(R.drawable.img_default_big)
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.img_default_big)
                                .into(imageView);
                    }
                }
            }
        });
    }

    public interface ConnectionCallback {
        void onResult(boolean isConnected);
    }

    /**
     * Runs the callback at once on the calling thread; nothing here is asynchronous. For example,
     * off Wi-Fi with preference 7 true, isConnected is false and callers show defaults or nothing.
     */
    public void checkConnection(ConnectionCallback callback) {
        Context context = App.getAppContext();
        boolean anyNetwork = !Preference.getBoolean(7);
        if (callback != null) {
            callback.onResult((RequestHelper2.isWifiConnected(context) || anyNetwork));
        }
    }

    /**
     * Returns a different loader type from getInstance, backed by the holder below.
     */
    public static com.sina.wabei.image.ImageLoader getOptions() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialised only on the first call to getOptions, so the
     * GlideImageLoader is built once, lazily, through JVM class initialisation.
     */
    private static class InstanceHolder {
        private static final GlideImageLoader instance = new GlideImageLoader();
    }
}
