/*
 * Adapts Tencent's IUiListener callbacks to an AuthListener, turning a JSON reply, an error or a
 * cancel into onComplete or onFail. Errors and cancels are also reported through
 * ShareUtils.reportShare, tagged by the isQQ flag.
 */
package com.sina.wabei.share.listener;

import android.util.Log;

import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.share.config.ShareConstants;
import com.sina.wabei.util.ShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthListener implements IUiListener {
    /**
     * May be null; then every callback does nothing, reports included.
     */
    private final AuthListener mListener;
    private boolean isQQ;

    public QQAuthListener(AuthListener listener, boolean isQQ) {
        mListener = listener;
        this.isQQ = isQQ;
    }

    /**
     * Only a JSONObject reply is handled; any other type calls nothing. A ret of 0 goes to
     * onComplete, while any other ret, or a missing or unreadable ret that throws JSONException,
     * falls through to onFail(false, null). Example: {"ret":1} gives onFail.
     */
    @Override
    public void onComplete(Object response) {
        if (response instanceof JSONObject) {
            JSONObject object = (JSONObject) response;
            try {
                int code = object.getInt("ret");
                Log.e(QQAuthListener.class.getSimpleName(), "code=" + code);
                if (code == 0) {
                    if (mListener != null) {
                        mListener.onComplete(object);
                        return;
                    }
                }
            } catch (JSONException e) {
                
            }
            if (mListener != null) {
                mListener.onFail(false,null);
            }

        }
    }

    @Override
    public void onError(UiError uiError) {
        if (mListener != null) {
            mListener.onFail(false,new Exception());
            // The first code is sent when isQQ is true and the second otherwise, together with the
            // SDK's error code and message.
            ShareUtils.reportShare(isQQ ? "2" : "3", uiError.errorCode + "", uiError.errorMessage, Preference.getString(59,
                    ShareConstants.DEFAULT_TENCENT_ID));
        }
    }

    @Override
    public void onCancel() {
        if (mListener != null) {
            mListener.onFail(true,null);
            ShareUtils.reportShare(isQQ ? "2" : "3", "123456", "ERR_USER_CANCEL", Preference.getString(59,ShareConstants.DEFAULT_TENCENT_ID));
        }
    }
}
