/*
 * Shows a full-width dialog with an image loaded from a URL and a close icon. The caller passes
 * the image URL and an optional Action0. onCreate inflates the layout, lets ButterKnife fill the
 * view fields through ActivityDialog_ViewBinding, sizes the window and starts the image load.
 * Tapping the image dismisses the dialog and then runs the action, while the close icon only
 * dismisses. show and dismiss both go through ThreadUtils.runOnUiThread.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.util.ImageLoader;
import com.sina.wabei.util.ThreadUtils;

import rx.functions.Action0;

public class ActivityDialog extends Dialog {

  private String img_url;

  @BindView(R.id.iv_close)               ImageView      ivClose;
  @BindView(R.id.rl_container)           RelativeLayout rlContainer;
  @BindView(R.id.imageView)              ImageView      imageView;

  private Activity mActivity;
  /**
   * Optional: when it is null, tapping the image only dismisses the dialog.
   */
  private Action0  action0;

  public ActivityDialog(Activity activity, @NonNull String img_url, Action0 action0) {
    super(activity, R.style.dialog_Theme);
    this.mActivity = activity;
    this.img_url = img_url;
    this.action0 = action0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wabei_activity_dialog);
    // Must come after setContentView, because the binding looks up the close icon, container and
    // image in the dialog's view tree and throws if they are not there yet.
    ButterKnife.bind(this);
    DisplayMetrics displayMetrics = App.getAppResource().getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    ((RelativeLayout.LayoutParams) ivClose.getLayoutParams()).topMargin = height/5;
    // The window spans the full screen width and takes the height of its content.
    getWindow().setLayout(width , ViewGroup.LayoutParams.WRAP_CONTENT);
    ImageLoader.getInstance().loadBigImage(mActivity, imageView, img_url);
    imageView.setOnClickListener(view -> {
      // The dialog is dismissed before the action runs, so the action never sees this dialog still
      // on screen.
      dismiss();
      if (action0 != null) {
        action0.call();
      }
    });
  }

  @OnClick(R.id.iv_close)
  public void close() {
    if (isShowing()) {
      dismiss();
    }
  }


  @Override
  public void show() {
    // The lambda calls ActivityDialog.super.show() and not show(), which would re-enter this
    // override without end; dismiss below does the same.
    ThreadUtils.runOnUiThread(() -> ActivityDialog.super.show());
  }

  @Override
  public void dismiss() {
    ThreadUtils.runOnUiThread(() -> ActivityDialog.super.dismiss());
  }
}
