/*
 * Asks the user to install an app, showing a hint text, an app picture and an install button whose
 * background the caller can choose. The constructors only store the values. onCreate binds the
 * views through DownLoadAppDialog_ViewBinding, applies the values and sizes the window to 80% of
 * the screen width. Install runs the action and then dismisses; cancel only dismisses.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.util.ThreadUtils;

import rx.functions.Action0;

public class DownLoadAppDialog extends Dialog {

  private String des;
  private int btnBg;
  private Action0 action0;
  private int    resImg;

  @BindView(R.id.tv_hint)
  TextView tvHint;
  @BindView(R.id.tv_install)
  TextView tvInstall;
  @BindView(R.id.app_image)
  ImageView app_image;

  /**
   * Falls back to the blue rectangle drawable as the install button background.
   */
  public DownLoadAppDialog(Activity activity, String des, @DrawableRes int resImg, @NonNull Action0 action0) {
    this(activity, des, R.drawable.background_blue_button_rectangle, resImg, action0);
  }

  public DownLoadAppDialog(Activity activity, String des, @DrawableRes int btnBg,  @DrawableRes int resImg, @NonNull Action0 action0) {
    super(activity, R.style.dialog_Theme);
    this.des = des;
    this.btnBg = btnBg;
    this.resImg = resImg;
    this.action0 = action0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_download_app);
    ButterKnife.bind(this);
    tvHint.setText(des);
    app_image.setImageResource(resImg);
    tvInstall.setBackgroundResource(btnBg);
    // For example, a screen 1080 px wide gives 864 px; the cast drops any fraction.
    int width = (int) (App.getAppResource().getDisplayMetrics().widthPixels * 0.8);
    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Overriding Dialog.cancel also catches the back key, which Dialog routes to cancel when the
   * dialog is cancelable. This version only dismisses and never reaches the superclass cancel
   * logic.
   */
  @Override
  @OnClick(R.id.tv_cancel)
  public void cancel() {
    if (isShowing()) {
      dismiss();
    }
  }

  @OnClick(R.id.tv_install)
  public void install() {
    // action0 is called without a null check, so the constructor's @NonNull is a real
    // precondition. The action runs before dismiss is requested.
    action0.call();
    dismiss();
  }

  @Override
  public void show() {
    ThreadUtils.runOnUiThread(() -> DownLoadAppDialog.super.show());
  }

  @Override
  public void dismiss() {
    ThreadUtils.runOnUiThread(() -> DownLoadAppDialog.super.dismiss());
  }
}
