package com.sina.wabei.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.image.BaseImageLoader;
import com.sina.wabei.image.glide.GlideImageLoader;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RequestHelper2;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    boolean enabled = true;

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (enabled && isConnected) {
                    g_2.b(context)
                            .a(url)
                            .a(R.drawable.img_default)
                            .b(R.drawable.img_default)
                            .a()
                            .a(imageView);
                }
            }
        });
    }

    public void loadUserCover(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (enabled) {
                    if (isConnected) {
                        g_2.b(context)
                                .a(url)
                                .b(R.drawable.default_user_cover)
                                .a(new com.bumptech.glide.load.g[]{new a.a.a.a.a_2(context, 10, 0)})
                                .a()
                                .a(imageView);
                    } else {
                        g_2.b(context)
                                .a(R.drawable.default_user_cover)
                                .b(R.drawable.default_user_cover)
                                .a(new com.bumptech.glide.load.g[]{new a.a.a.a.a_2(context, 10, 0)})
                                .a()
                                .a(imageView);
                    }
                }
            }
        });
    }

    public void loadPlainImage(final Context context, final ImageView imageView, final String url) {
        checkConnection(new ConnectionCallback() {
            @Override
            public void onResult(boolean isConnected) {
                if (isConnected) {
                    g_2.b(context)
                            .a(url)
                            .a(R.drawable.img_default)
                            .b(R.drawable.img_default)
                            .a()
                            .a(imageView);
                } else {
                    g_2.b(context)
                            .a(R.drawable.img_default)
                            .a()
                            .a(imageView);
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
                        g_2.b(context)
                                .a(url)
                                .a(0.1f)
                                .a(R.drawable.img_default_big)
                                .b(R.drawable.img_default_big)
                                .a(imageView);
                    } else {
                        g_2.b(context)
                                .a(R.drawable.img_default_big)
                                .a(imageView);
                    }
                }
            }
        });
    }

    public interface ConnectionCallback {
        void onResult(boolean isConnected);
    }

    public void checkConnection(ConnectionCallback callback) {
        Context context = App.getAppContext();
        boolean isOnly = !Preference.getBoolean(7);
        if (callback != null) {
            callback.onResult((RequestHelper2.isWifiConnected(context) || isOnly));
        }
    }

    public static BaseImageLoader getOptions() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final GlideImageLoader instance = new GlideImageLoader();
    }
}
