package com.sina.wabei.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.util.ThreadUtils;

public class MyProgressDialog extends android.app.AlertDialog {
	private String title;
	private TextView titleView;

	public MyProgressDialog(Context context) {
		super(context, R.style.dialog);
	}

	public MyProgressDialog(Context context, @StringRes int msgId) {
		super(context, R.style.dialog);
		// The message is resolved now and only applied to the view in onCreate.
		title = context.getString(msgId);
	}

	public MyProgressDialog(Context context, String info) {
		super(context, R.style.dialog);
		title = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_progress);

		setCanceledOnTouchOutside(false);

		titleView = (TextView) findViewById(R.id.tv_message);
		titleView.setText(title);
	}

	public void setProgressInfo(String info) {
		// Stored for onCreate, and shown at once when the view is already there.
		title = info;
		if (titleView != null) {
			titleView.setText(info);
		}
	}

	public void setProgressInfo(@StringRes int msgId) {
		setProgressInfo(getContext().getString(msgId));
	}

	@Override
	public void show() {
		// Posted to the main thread so show and dismiss can be called from any thread.
		ThreadUtils.runOnUiThread(() ->super.show());
	}

	@Override
	public void dismiss() {
		ThreadUtils.runOnUiThread(() ->super.dismiss());
	}
}
