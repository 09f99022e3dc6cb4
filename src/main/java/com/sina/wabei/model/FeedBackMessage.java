/*
 * Feedback message holding time, sender name, text or image with its size, and int flags for
 * admin, new and image messages.
 */
package com.sina.wabei.model;

public class FeedBackMessage {
    public String time;
    public String image;
    public String content;
    public String nickname;
    public int is_admin;
    public int is_new;
    public int width;
    public int height;
    public int is_image;

    /**
     * Messages built here count as admin messages because is_admin is set to 1; the other int
     * fields stay 0.
     */
    public FeedBackMessage(String time, String nickname, String image, String content) {
        this.time = time;
        this.nickname = nickname;
        this.image = image;
        this.content = content;
        this.is_admin = 1;
    }

    /**
     * Only the value 1 counts; 0 or any other number means not admin.
     */
    public boolean isAdmin() {
        return is_admin == 1;
    }
}
