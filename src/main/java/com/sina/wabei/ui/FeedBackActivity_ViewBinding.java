/*
 * Binds FeedBackActivity's views and click handlers from a root view and undoes this in unbind.
 * Four fields are looked up by id, and the send and add-image views call mMessageSend and
 * openAlbum through debounced listeners; unbind may run only once.
 */
package com.sina.wabei.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View mMessageSendView;
  private View mOpenAlbumView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // Without a root view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the id is missing or the view has
    // another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mEditor = Utils.findRequiredViewAsType(source, R.id.et_message_editor, "field 'mEditor'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_message_send, "field 'mTextSend' and method 'mMessageSend'");
    target.mTextSend = Utils.castView(view, R.id.tv_message_send, "field 'mTextSend'", TextView.class);
    // Kept so unbind can remove the listener.
    mMessageSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.mMessageSend();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // This view is bound only for its click; it has no field.
    view = Utils.findRequiredView(source, R.id.iv_feedback_add, "method 'openAlbum'");
    mOpenAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openAlbum();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.mRecyclerView = null;
    target.mEditor = null;
    target.mTextSend = null;
    target.mSwipeRefreshLayout = null;

    mMessageSendView.setOnClickListener(null);
    mMessageSendView = null;
    mOpenAlbumView.setOnClickListener(null);
    mOpenAlbumView = null;
  }
}
