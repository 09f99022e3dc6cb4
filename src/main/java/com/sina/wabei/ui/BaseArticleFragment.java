/*
 * Hands this fragment to its host's accept on every start, when the host activity implements
 * ArticleFragmentConsumer; subclasses supply onBackPressed.
 */
package com.sina.wabei.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sina.wabei.callback.ArticleFragmentConsumer;

public abstract class BaseArticleFragment extends TitleBarFragment {
    protected ArticleFragmentConsumer mBackHandledInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleFragmentConsumer) {
            // Left null for any other host, so onStart skips the hand-off.
            mBackHandledInterface = (ArticleFragmentConsumer) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBackHandledInterface != null) {
            mBackHandledInterface.accept(this);
        }
    }

    protected abstract boolean onBackPressed();
}
