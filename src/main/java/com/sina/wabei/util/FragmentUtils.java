/*
 * Swaps or adds support-library fragments in a host activity in a single transaction. Each
 * fragment is tagged by its class's simple name so it can be found later, and a null activity or
 * fragment makes each call do nothing.
 */
package com.sina.wabei.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sina.wabei.R;

public class FragmentUtils {

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int viewId, boolean addToBack
            , boolean hasAnimation) {
        if (activity != null && fragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            String tag = fragment.getClass().getSimpleName();
            if (addToBack) {
                ft.addToBackStack(tag);
            }
            // A viewId of -1 selects R.id.container. commitAllowingStateLoss lets the commit run
            // even after state was saved, at the cost that this change may not be restored.
            ft.replace(viewId == -1 ? R.id.container : viewId, fragment, tag).commitAllowingStateLoss();
        }
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        replaceFragment(activity, fragment, -1, false, false);
    }

    public static void addFragment(FragmentActivity activity, Fragment fragment, int viewId, boolean addToBack
            , boolean hasAnimation) {
        if (activity != null && fragment != null) {
            String tag = fragment.getClass().getSimpleName();
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Removing a fragment with the same tag in the same transaction keeps at most one
            // fragment of this class added through this method.
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                ft.remove(f);
            }
            if (addToBack) {
                ft.addToBackStack(tag);
            }
            ft.add(viewId, fragment, tag).commitAllowingStateLoss();
        }
    }

    public static void addFragment(FragmentActivity activity, Fragment fragment) {
        // Unlike the short form of replaceFragment, this passes R.id.container directly rather
        // than -1.
        addFragment(activity, fragment, R.id.container, false, false);
    }
}
