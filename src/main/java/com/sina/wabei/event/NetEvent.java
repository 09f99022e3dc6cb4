/*
 * Empty class with no fields; an instance carries only its type.
 */
package com.sina.wabei.event;

public class NetEvent {
}
