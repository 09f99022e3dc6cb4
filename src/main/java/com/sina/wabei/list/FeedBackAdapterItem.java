/*
 * Fills one chat-style feedback row from a FeedBackMessage for lists built on AdapterItem.
 * getLayoutId picks the left layout for view type 0 and the right layout for every other type, and
 * initView binds the fields. bindData shows either text or a scaled thumbnail. It wires a tap on
 * the thumbnail to the thumb listener and a long press on the text to copyToClipboard. The thumb
 * listener has to be set before an image row is tapped.
 */
package com.sina.wabei.list;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.model.FeedBackMessage;
import com.sina.wabei.util.DateFormatter;
import com.sina.wabei.util.ImageLoader;
import com.sina.wabei.util.ToastUtils;

public class FeedBackAdapterItem implements AdapterItem<FeedBackMessage> {

    @BindView(R.id.tv_message_date)
    TextView mDate;
    @BindView(R.id.iv_user_cover)
    ImageView mUserCover;
    @BindView(R.id.tv_user_name)
    TextView mUserName;
    @BindView(R.id.tv_message_content)
    TextView mContent;
    @BindView(R.id.iv_message_thumb)
    ImageView mThumb;

    private OnThumbClickListener thumbListener;

    public void setThumbListener(OnThumbClickListener listener){
        this.thumbListener = listener;
    }

    @Override
    public int getLayoutId(int type) {
        return type == 0 ? R.layout.left_message_item : R.layout.right_message_item ;
    }

    @Override
    public void initView(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindData(Context context, int position, FeedBackMessage data, int viewtype) {
        // The date header shows only on the row at position 0; every other row hides it.
        if(position == 0){
            mDate.setVisibility(View.VISIBLE);
        }else{
            mDate.setVisibility(View.GONE);
        }
        mUserName.setText(data.nickname);
        // The date shown is the current time, not a time taken from the message.
        mDate.setText(DateFormatter.format("MM月dd日",System.currentTimeMillis()));

        String avatar;
        // The current user's avatar is used when it is non-empty, otherwise the message image;
        // admin messages always use their own image.
        if (!TextUtils.isEmpty(App.getUser().avatar)) {
            avatar = App.getUser().avatar;
        } else {
            avatar = data.image;
        }

        ImageLoader.getInstance().loadUserCover(context,mUserCover,data.isAdmin()? data.image:avatar);

        if(1 == data.is_image){
            updateThumbVisibility(true);
            ViewGroup.LayoutParams params = mThumb.getLayoutParams();
            // Images wider than 320 are scaled down with their aspect ratio kept. For example,
            // 640x480 gives a scale of 0.5 and a size of 320x240. Narrower images wrap their
            // content.
            if (data.width > 320) {
                float scalex = (float)320/data.width;
                params.width = (int) (data.width * scalex);
                params.height = (int) (data.height * scalex);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // requestLayout applies the changed params before the image starts loading.
            mThumb.requestLayout();
            ImageLoader.getInstance().loadPlainImage(context,mThumb,data.content);

            mThumb.setOnClickListener(view -> {
                thumbListener.thumbClick(data.content);
            });
        }else{
            updateThumbVisibility(false);
            mThumb.setOnClickListener(null);
            mContent.setText(data.content);
            mContent.setOnLongClickListener(view -> {
                copyToClipboard(data.content, App.getStr(R.string.str_copy_suc));
                // Returning false leaves the long press unconsumed, so other handlers can still
                // react to it.
                return false;
            });
        }

    }

    /**
     * Empty text copies nothing and shows an error toast. Otherwise the text is copied and the
     * given message is toasted, or a default string when that message is empty.
     */
    public static void copyToClipboard(String text, String toastMessage) {
        if (!TextUtils.isEmpty(text)) {
            Context context = App.getAppContext();
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
            if (!TextUtils.isEmpty(toastMessage)) {
                ToastUtils.showToastOnUiThread(toastMessage);
            } else {
                ToastUtils.showToastOnUiThread(context.getString(R.string.copy_message_info));
            }
        } else {
            ToastUtils.showToastRes(R.string.info_copy_empty);
        }
    }

    /**
     * Content and thumbnail are mutually exclusive: exactly one of them is visible.
     */
    private void updateThumbVisibility(boolean visible){
        mContent.setVisibility(visible?View.GONE : View.VISIBLE);
        mThumb.setVisibility(visible?View.VISIBLE : View.GONE);
    }

    public interface OnThumbClickListener{
        void thumbClick(String bigImage);
    }
}
