/*
 * Immutable holder for a single open-or-closed flag set at construction.
 */
package com.sina.wabei.event;

public class MenuStatusChangeEvent {

    public final boolean isOpen;

    public MenuStatusChangeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
