/*
 * Carries no data; its constructor does nothing beyond creating the instance.
 */
package com.sina.wabei.event;

public class StartDownEvent {
    public StartDownEvent() {

    }
}
