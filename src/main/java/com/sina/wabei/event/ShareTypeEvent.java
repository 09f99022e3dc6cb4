/*
 * Holds a string type set at construction, readable only through getType.
 */
package com.sina.wabei.event;

public class ShareTypeEvent {

    private String type;

    public ShareTypeEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
