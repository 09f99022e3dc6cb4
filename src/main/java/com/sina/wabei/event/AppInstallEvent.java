/*
 * Immutable holder pairing an action string with a package name, both set once.
 */
package com.sina.wabei.event;

public class AppInstallEvent {

    public final String packageName;
    public final String action;

    public AppInstallEvent(String action , String packageName) {
        this.packageName = packageName;
        this.action=action;
    }

}
