/*
 * Shows a full-screen, swipeable pager of images whose URLs, start index and save-button flag
 * arrive as intent extras. Each newly selected page asks the adapter to load its image and updates
 * a one-based current/total counter. The save button stores the adapter's current bitmap in the
 * gallery, and tapping an image closes the activity.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.list.ImagePagerAdapter;
import com.sina.wabei.util.ImageFileUtils;
import com.sina.wabei.util.ToastUtils;

@MyActivity.SystemBar(R.color.black)
public class WebImageActivity extends MyActivity {

    private Unbinder unbinder;
    private ImagePagerAdapter adapter;
    
    @BindView(R.id.vp_pager)
    ViewPager pager;
    @BindView(R.id.tv_count)
    TextView textView;
    @BindView(R.id.tv_down)
    View mSave;
    private String[] mUrl;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before the content view is inflated so the layout extends under the
        // system bars and the status bar is hidden.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        setContentView(R.layout.fragment_image_pager);
        // Binding must follow setContentView, since the bound views only exist after inflation.
        unbinder = ButterKnife.bind(this);

        findViewById(R.id.tv_down).setOnClickListener(view -> {
            saveImage();
        });

        Intent intent = getIntent();
        // The "urls" extra is required, because its length feeds the counter. A missing "show"
        // extra defaults to showing the save button.
        mUrl = intent.getStringArrayExtra("urls");
        mPosition = intent.getIntExtra("position", 0);

        final boolean isSave = intent.getBooleanExtra("show", true);
        mSave.setVisibility(isSave ? View.VISIBLE : View.GONE);
        adapter = new ImagePagerAdapter(this, mUrl, mPosition);
        pager.setAdapter(adapter);
        adapter.setClickListener(view -> finish());

        // The listener is registered after this jump, so the start page does not fire
        // onPageSelected; that is why it is loaded explicitly at the end.
        pager.setCurrentItem(mPosition);
        // Integer addition happens before concatenation: position 2 of 5 URLs shows "3/5".
        textView.setText(mPosition + 1 +"/"+ mUrl.length);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                adapter.loadImage(position);
                textView.setText(position + 1 +"/"+ mUrl.length);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        adapter.loadImage(mPosition);
    }

    public void saveImage() {
        if (adapter != null) {
            Bitmap bitmap = adapter.getCurrentBitmap();
            // A null bitmap means the current image is not loaded yet, so the user gets a toast
            // instead of a save.
            if (bitmap != null) {
                ImageFileUtils.saveImageToGallery(App.getAppContext(), bitmap, true);
            } else {
                ToastUtils.showToastRes(R.string.image_loaded);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
