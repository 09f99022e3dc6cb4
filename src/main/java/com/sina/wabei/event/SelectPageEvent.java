/*
 * Holds one mutable int type value, assigned by the constructor.
 */
package com.sina.wabei.event;

public class SelectPageEvent {

    public int type;

    public SelectPageEvent(int type){
        this.type = type;
    }
}
