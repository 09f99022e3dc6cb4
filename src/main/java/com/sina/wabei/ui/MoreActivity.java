/*
 * Hosts a fragment chosen at run time. The intent carries the fragment's class name under "class"
 * plus any extra arguments. On first creation, toFragment instantiates that class by reflection,
 * hands it all the intent extras as arguments and places it through FragmentUtils. The static
 * toActivity, toActivityforResult and toWebViewFragment helpers build such intents, either from a
 * live fragment (its class and arguments) or from a class plus bundle. They then start the
 * activity directly or for a result.
 */
package com.sina.wabei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.sina.wabei.R;
import com.sina.wabei.util.FragmentUtils;
import com.sina.wabei.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends MyActivity {
	public final static String CLASS_TAG = "class";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_container_main);
		// After a recreation, the fragment manager restores the fragment on its own; adding it
		// again here would stack a second copy.
		if (savedInstanceState == null) {
			toFragment();
		}
	}
	
	private void toFragment() {
		Intent intent = getIntent();
		if (intent != null) {
			// With no class name, nothing is added and the activity stays open on its empty
			// container layout.
			String className = intent.getStringExtra(CLASS_TAG);
			if (!TextUtils.isEmpty(className)) {
				try {
					// This needs a public no-argument constructor. An unknown class, a missing
					// constructor or any other exception lands in the catch block and closes the
					// activity.
					Object object = Class.forName(className).newInstance();
					if (object instanceof Fragment) {
						Fragment fragment = ((Fragment) object);
						// The whole extras bundle, including the "class" entry itself, becomes the
						// fragment's arguments.
						Bundle bundle = getIntent().getExtras();
						if (bundle != null) {
							fragment.setArguments(bundle);
						}
						FragmentUtils.replaceFragment(MoreActivity.this, fragment);
					} else {
						finish();
					}
				} catch (Exception  e) {
					e.printStackTrace();
					finish();
				}
			}
		}
	}
	
	/**
	 * 跳转方式，带intent方式
	 * 
	 * @param activity
	 * @param fragment
	 */
	public static void toActivity(Activity activity, Fragment fragment) {
		// Only the fragment's class name and arguments travel in the intent. The passed instance
		// is never shown; a fresh one is built from the name in the new activity.
		if (activity != null && fragment != null) {
			Intent intent = new Intent(activity, MoreActivity.class);
			intent.putExtra(CLASS_TAG, fragment.getClass().getName());
			Bundle bundle = fragment.getArguments();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	public static void toActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
		// Only context is null-checked; a null fragmentClass throws at getName.
		if (context != null ) {
			Intent intent = new Intent(context, MoreActivity.class);
			intent.putExtra(CLASS_TAG, fragmentClass.getName());
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * 跳转方式，带intent方式,回调
	 * 
	 * @param fragment
	 * @param parent
	 * @param fragmentClass
	 * @param bundle
	 * @param requestCode
	 */
	public static void toActivityforResult(Fragment fragment, FragmentActivity parent, Class<? extends Fragment> fragmentClass, Bundle bundle, int requestCode) {
		if (parent != null && fragment != null) {
			Intent intent = new Intent(parent, MoreActivity.class);
			intent.putExtra(CLASS_TAG, fragmentClass.getName());
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// The activity is started from the fragment, so the result is delivered to that
			// fragment's onActivityResult. The parent is used only for the intent context and the
			// transition.
			fragment.startActivityForResult(intent, requestCode);
			// The custom enter/exit animation is applied only below Honeycomb.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				parent.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
			}
		}
	}
	
	/**
	 * 跳转方式，带携带数据,回调
	 * 
	 * @param activity
	 * @param clazz
	 * @param bundle
	 */
	public static void toActivityforResult(FragmentActivity activity, Class<? extends Fragment> clazz, Bundle bundle) {
		if (activity != null) {
			Intent intent = new Intent(activity, MoreActivity.class);
			intent.putExtra(CLASS_TAG, clazz.getName());
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			// The request code here is fixed at 0, so callers cannot tell apart several screens
			// opened this way.
			activity.startActivityForResult(intent, 0);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
			}
		}
	}

	public static void toActivityforResult(Activity activity, Fragment fragment, int requestCode) {
		if (activity != null && fragment != null) {
			Intent intent = new Intent(activity, MoreActivity.class);
			intent.putExtra(CLASS_TAG, fragment.getClass().getName());
			Bundle bundle = fragment.getArguments();
			if (bundle != null) {
				intent.putExtras(bundle);
			}

			activity.startActivityForResult(intent, requestCode);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				activity.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
			}
		}
	}

	public static void toWebViewFragment(Context context, String schemaUrl, String taskId, String recordTime) {
		Bundle bundle = new Bundle();
		bundle.putString("url", schemaUrl);
		bundle.putString("task_id", taskId);
		// url and task_id pass through as strings, while recordTime is converted to an int by
		// TimeUtil.parseToSeconds before WebViewFragment receives it as "record_time".
		bundle.putInt("record_time", TimeUtil.parseToSeconds(recordTime));
		toActivity(context, WebViewFragment.class, bundle);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
