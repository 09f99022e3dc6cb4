/*
 * Base activity that ties each screen into app-wide services for the span from onCreate to
 * onDestroy. It registers itself with ActivityManager and the event bus on create and removes
 * itself on destroy. It also resumes and pauses Glide requests and analytics with the screen.
 * Subclasses can tag themselves with SystemBar to choose a translucent status bar and its colour.
 * isDestory reports whether onDestroy has begun.
 */
package com.sina.wabei.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.sina.wabei.ActivityManager;
import com.sina.wabei.R;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.widget.StatusBarConfigurator;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MyActivity extends FragmentActivity {
	private boolean isDestoryed;


  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		// Reset on each creation, so the flag reflects only this instance's lifecycle.
  		isDestoryed = false;
  		ActivityManager.getInstance().addActivity(this);
  		BusProvider.regist(this);
  		
  		StatusBarConfigurator statusBarConfigurator = new StatusBarConfigurator(this);
  		statusBarConfigurator.setEnabled(true);
  		// getClass() is the concrete subclass, and SystemBar is not @Inherited, so the annotation
  		// must sit on that exact class. RUNTIME retention is what makes it readable here.
  		SystemBar systemBar = getClass().getAnnotation(SystemBar.class);
		if(systemBar != null) {
			if(systemBar.show()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					//透明状态栏
					setTranslucentStatus(true);
				}
			}
			// The colour is applied whenever the annotation is present, even when show() is false.
			statusBarConfigurator.setStatusBarColor(systemBar.value());
		}
  		
  	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared; the window's other flags are
			// kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

  	@Override protected void onDestroy() {
		// Set before super.onDestroy, so code reacting during teardown already sees isDestory() as
		// true.
		isDestoryed = true;
  		super.onDestroy();
  		// This undoes the two registrations made in onCreate, in reverse order.
  		BusProvider.unregist(this);
  		ActivityManager.getInstance().finishActivity(this);
  	}

	public boolean isDestory() {
		return isDestoryed;
	}
  	
  	
  	@Override
  	public void finish() {
  		super.finish();
  	}
  	
  	@Override
  	public void startActivity(Intent intent) {
  		super.startActivity(intent);
  	}


    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Glide.with(this).pauseRequests();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.TYPE})
    public @interface SystemBar {
        // When true (the default), the status bar is made translucent on KitKat and later.
        public boolean show() default true;

        // resource id of the status bar color
        public int value() default R.color.status_bar;
    }
}
