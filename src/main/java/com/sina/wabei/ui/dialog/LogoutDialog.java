/*
 * Shows a logout confirmation dialog that is 80% of the screen width and has two buttons bound by
 * ButterKnife. The logout button dismisses the dialog and then runs the caller's optional action;
 * the other button only dismisses. show and dismiss are routed through ThreadUtils.runOnUiThread,
 * calling the superclass methods inside the lambdas.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.util.ThreadUtils;

import rx.functions.Action0;

public class LogoutDialog extends Dialog {

    private Activity mActivity;
    /**
     * May be null; in that case the logout button only closes the dialog.
     */
    private Action0 action0;

    public LogoutDialog(Activity activity, Action0 action0) {
        super(activity, R.style.dialog_Theme);
        this.mActivity = activity;
        this.action0 = action0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        // Only click handlers are bound here, with no view fields. The call must follow
        // setContentView so that both ids can be found.
        ButterKnife.bind(this);
        int width = (int) (App.getAppResource().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setLayout(width , ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void show() {
        ThreadUtils.runOnUiThread(() -> LogoutDialog.super.show());
    }

    @Override
    public void dismiss() {
        ThreadUtils.runOnUiThread(() -> LogoutDialog.super.dismiss());
    }

    @OnClick(R.id.not_logout)
    public void onNotLogoutClicked() {
        dismiss();
    }

    @OnClick(R.id.logout)
    public void onLogoutClicked() {
        // The dialog closes first and the action follows. A null action leaves the dialog simply
        // closed.
        dismiss();
        if (action0 != null) {
            action0.call();
        }
    }

}
