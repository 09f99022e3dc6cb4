/*
 * Progress dialog that shows a single message line in the dialog_progress layout. The text can be
 * given as a string or resource id to a constructor, or changed later with setProgressInfo.
 * onCreate inflates the layout and copies the stored message into the TextView. show and dismiss
 * are passed to ThreadUtils.runOnUiThread rather than run directly.
 */
package com.sina.wabei.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.sina.wabei.R;
import com.sina.wabei.util.ThreadUtils;

public class MyProgressDialog extends android.app.AlertDialog {
	private String message;
	private TextView messageView;

	public MyProgressDialog(Context context) {
		// The message stays null with this constructor; onCreate then sets null text, which the
		// TextView shows as empty.
		super(context, R.style.dialog);
	}

	public MyProgressDialog(Context context, @StringRes int msgId) {
		super(context, R.style.dialog);
		message = context.getString(msgId);
	}

	public MyProgressDialog(Context context, String info) {
		super(context, R.style.dialog);
		message = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_progress);

		// Only taps outside the dialog are blocked; cancelling with the back button is left at the
		// dialog default.
		setCanceledOnTouchOutside(false);

		messageView = (TextView) findViewById(R.id.tv_message);
		messageView.setText(message);
	}

	public void setProgressInfo(String info) {
		// Stored for onCreate, and shown at once when the view is already there.
		message = info;
		if (messageView != null) {
			messageView.setText(info);
		}
	}

	public void setProgressInfo(@StringRes int msgId) {
		setProgressInfo(getContext().getString(msgId));
	}

	@Override
	public void show() {
		// super.show inside the lambda refers to AlertDialog's own show, so the override does not
		// call itself.
		ThreadUtils.runOnUiThread(() ->super.show());
	}

	@Override
	public void dismiss() {
		ThreadUtils.runOnUiThread(() ->super.dismiss());
	}
}
