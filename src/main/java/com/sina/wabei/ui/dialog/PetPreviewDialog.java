/*
 * Lets the user preview and switch on a floating pet. When a certain other app is missing, it
 * first offers to download that app. onCreate binds the views, sizes the window to three quarters
 * of the screen in each direction, and picks the title, image and download button from
 * AppInfo.isInstalled. open_pet works as a toggle: if FlowWindowManager shows a pet view it
 * removes it, and otherwise it dismisses the dialog and runs the caller's action. downloadYouth
 * passes a SpreadApp describing the APK to DownloadHelper.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.download.DownloadHelper;
import com.sina.wabei.model.Pet;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.util.AppInfo;
import com.sina.wabei.util.FlowWindowManager;
import com.sina.wabei.util.ImageLoader;
import com.sina.wabei.util.ThreadUtils;

import rx.functions.Action0;

public class PetPreviewDialog extends Dialog {

  @BindView(R.id.title)                  TextView title;
  @BindView(R.id.open_pet)               TextView open_pet;
  @BindView(R.id.download_youth_news)    TextView download_youth_news;
  @BindView(R.id.imageView)              ImageView imageView;

  /**
   * These three strings describe the app offered for download: its source, its promotional picture
   * and the package name checked for installation.
   */
  private String download_url = "https://res.app.example/news_v1.2.7_code19_180725_c1014.apk";
  private String image_url = "http://file.app.example/chongwu/hb20180730111349.jpg";
  private String package_name = "cn.youth.news";

  /**
   * Only pet.preview is read from it, and only when the other app is installed.
   */
  private Pet pet;
  private Activity mActivity;
  private Action0 action0;

  public PetPreviewDialog(Activity activity, @NonNull Pet pet, Action0 action0) {
    super(activity, R.style.dialog_Theme);
    this.mActivity = activity;
    this.pet = pet;
    this.action0 = action0;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pet_preview_dialog);
    ButterKnife.bind(this);
    DisplayMetrics displayMetrics = App.getAppResource().getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    // For example, a 1080 x 1920 screen gives an 810 x 1440 window.
    getWindow().setLayout(width*3/4 , height*3/4);

    // Installed: preview title, the pet's preview image, the download button hidden and no click
    // on the image. Not installed: promotional title and image, the download button visible, and a
    // tap on the image also starts the download.
    boolean isYouth = AppInfo.isInstalled(package_name);
    title.setText(isYouth ? "效果预览": "去下载，领红包");
    ImageLoader.getInstance().loadBigImage(mActivity, imageView, isYouth ? pet.preview: image_url);
    if (!isYouth) {
      imageView.setOnClickListener(view -> {
        // The download starts first, then open_pet runs. With no pet view on screen, that closes
        // the dialog and runs the action.
        downloadYouth();
        open_pet();
      });
    }
    download_youth_news.setVisibility(isYouth ? View.GONE: View.VISIBLE);
    download_youth_news.setOnClickListener(view -> {
      downloadYouth();
      open_pet();
    });
    // The label shows the state when the dialog is created; open_pet changes it after removing the
    // pet.
    if(FlowWindowManager.getInstance().hasPetView()){
      open_pet.setText("关闭当前");
    }else {
      open_pet.setText("开启");
    }
    open_pet.setOnClickListener(view -> open_pet());
  }

  private void open_pet() {
    // Any exception from the window manager or from the action closes the dialog instead of
    // propagating.
    try {
      if (FlowWindowManager.getInstance().hasPetView()) {
        FlowWindowManager.getInstance().removePetView();
        // The dialog stays open after the removal, so a further tap takes the else branch and
        // starts a pet through the action.
        open_pet.setText("开启");
      } else {
        dismiss();
        if (action0 != null) {
          action0.call();
        }
      }
    } catch (Exception e) {
      dismiss();
    }
  }

  private void downloadYouth() {
    SpreadApp spreadApp = new SpreadApp();
    spreadApp.url = download_url;
    spreadApp.pkg = package_name;
    spreadApp.isApk = true;
    spreadApp.title = "新闻阅读";
    DownloadHelper.start(mActivity, spreadApp);

  }


  @Override
  public void show() {
    ThreadUtils.runOnUiThread(() -> PetPreviewDialog.super.show());
  }

  @Override
  public void dismiss() {
    ThreadUtils.runOnUiThread(() -> PetPreviewDialog.super.dismiss());
  }
}
