package com.sina.wabei.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base fragment: an optional back listener handles the back key while the fragment's root view
 * has focus.
 */
public class MyFragment extends Fragment {
    private Runnable mOnBackListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again for a recreated view, so the listener is attached to each new
        // root view.
        if (mOnBackListener != null) {
            listenBackKey(view);
        }
    }

    /**
     * Set before the view exists, the listener is attached in onViewCreated; set later, it is
     * attached to getView() at once.
     */
    public void setOnBackListener(Runnable listener) {
        mOnBackListener = listener;
        View view = getView();
        // A null listener leaves the key listener in place; it then ignores back because
        // mOnBackListener is null.
        if (view != null && listener != null) {
            listenBackKey(view);
        }
    }

    private void listenBackKey(View view) {
        // The root view must hold focus to receive key events; a focused child receives them
        // instead.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || mOnBackListener == null) {
                return false;
            }
            // Both the down and the up event are consumed, so the activity never sees this back
            // press; the listener runs once, on the up event.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackListener.run();
            }
            return true;
        });
    }
}
