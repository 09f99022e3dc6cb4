/*
 * Keeps one shared registry that maps int action codes to values in a SparseArray; removeAction
 * drops a code's entry and ignores codes that are absent.
 */
package com.sina.wabei.action;

import android.util.SparseArray;

public class ActionRegistry<T> {
    public static final ActionRegistry INSTANCE = new ActionRegistry();

    private ActionRegistry() {
    }

    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    private final SparseArray<T> actions = new SparseArray<>();

    public void removeAction(@MyAction.Action int action) {
        this.actions.remove(action);
    }
}
