/*
 * Acts as a generic shell that hosts a fragment chosen by class name in the launching intent. The
 * static helpers build that intent, storing the fragment class under CLASS_TAG and its arguments
 * as extras. onCreate then instantiates the class reflectively and adds it, using every intent
 * extra as its arguments. The toWebViewActivity overloads are shortcuts that pack back, show,
 * title, url and loadAd values for WebViewFragment.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sina.wabei.R;
import com.sina.wabei.util.FragmentUtils;

public class WebViewActivity extends MyActivity {
    
    public static final String CLASS_TAG = "class";
    private static final String PARAMS1 = "back";
    private static final String PARAMS2 = "show";
    private static final String PARAMS3 = "title";
    private static final String PARAMS4 = "url";
    private static final String PARAMS5 = "loadAd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell);

        toFragmentManager();
    }

    private void toFragmentManager() {
        Intent intent = getIntent();
        if (intent == null) return;
        final String className = intent.getStringExtra(CLASS_TAG);
        // With no class name the shell stays open but empty.
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> fragmentClass = Class.forName(className);
                // Requires a public no-argument constructor; any failure here, such as an unknown
                // class, is caught below and closes the activity.
                Object o = fragmentClass.newInstance();
                if (o instanceof Fragment) {
                    Fragment fragment = (Fragment) o;
                    Bundle extras = getIntent().getExtras();
                    // The whole extras bundle, including CLASS_TAG, becomes the fragment's
                    // arguments.
                    if (extras != null) fragment.setArguments(extras);
                    FragmentUtils.addFragment(WebViewActivity.this, fragment);
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    public static void toWebViewActivity(FragmentActivity activity, 
                                         String title, String url) {
        // Defaults are back true, show false and loadAd false.
        toWebViewActivity(activity, true, false, title, url, false);
    }

    public static void toWebViewActivity(FragmentActivity activity, 
                                         String title, String url, boolean load) {
        toWebViewActivity(activity, true, false, title, url, load);
    }

    public static void toWebViewActivity(FragmentActivity activity, boolean back,
                                         boolean show, String title, String url, boolean load) {
        Bundle b = new Bundle();
        // Each launch carries its own "time" value, so two bundles for the same page differ.
        b.putLong("time", System.currentTimeMillis());
        b.putBoolean(PARAMS1, back);
        b.putBoolean(PARAMS2, show);
        b.putString(PARAMS3, title);
        b.putString(PARAMS4, url);
        b.putBoolean(PARAMS5, load);
        toActivity(activity, WebViewFragment.class, b);
    }

    public static void toWebViewActivity(FragmentActivity activity, boolean back,
                                         boolean show, String title, String url) {
        Bundle b = new Bundle();
        b.putLong("time", System.currentTimeMillis());
        b.putBoolean(PARAMS1, back);
        b.putBoolean(PARAMS2, show);
        b.putString(PARAMS3, title);
        b.putString(PARAMS4, url);
        // Same as the six-argument overload with load fixed to false.
        b.putBoolean(PARAMS5, false);
        toActivity(activity, WebViewFragment.class, b);
    }

    public static void toActivity(Activity activity, Fragment fragment) {
        if (activity != null && fragment != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // Only the class name and arguments travel; the passed fragment instance is not
            // reused, and a new one is built in onCreate.
            intent.putExtra(CLASS_TAG, fragment.getClass().getName());
            Bundle arguments = fragment.getArguments();
            if (arguments != null) intent.putExtras(arguments);
            activity.startActivity(intent);
        }
    }

    public static void toActivity(FragmentActivity activity, Class<? extends Fragment> cls,
                                  Bundle bundle) {
        // A null activity makes this a no-op. cls must not be null, since its name is read
        // unconditionally.
        if (activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra(CLASS_TAG, cls.getName());
            if (bundle != null) intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
