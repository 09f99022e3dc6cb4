/*
 * Data holder pairing a title text with a long timestamp.
 */
package com.sina.wabei.model;

public class DomainHint {
    public String title;
    public long timestamp;
}
