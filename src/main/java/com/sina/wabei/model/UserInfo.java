/*
 * Account snapshot of a user: balances as floats, read scores and notice counts as ints, and
 * binding flags kept as strings. The class is Serializable, so it can be written whole with Java
 * serialization. The nested AlipayInfo is Serializable too, which that requires. The is* helpers
 * turn the string flags into booleans.
 */
package com.sina.wabei.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * A fixed version id keeps serialized data loadable while the fields stay compatible; changing
     * it makes older data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public String userid;
    public float money;
    public String avatar;
    public String nickname;
    public float total_money;
    public float invite_money;
    public float yesterday_read_money;
    public int notice_point;
    public int notifi_point;
    public int yesterday_read_score;
    public int is_newred;
    public int today_read_score;
    public String mobile;
    public AlipayInfo alipayinfo;

    public static class AlipayInfo implements Serializable {
        public String account;
        public String username;
    }

    public long reg_time;
    public String wx_status;
    public String is_master;
    public String is_mobile;


    /**
     * True only for the exact string "1"; null, empty, "0" or "true" all give false.
     */
    public boolean isMaster() {
        return !TextUtils.isEmpty(is_master) && "1".equals(is_master);
    }

    /**
     * Same exact-"1" rule as isMaster, applied to wx_status.
     */
    public boolean isBindWx() {
        return !TextUtils.isEmpty(wx_status) && "1".equals(wx_status);
    }

    /**
     * Same exact-"1" rule, applied to is_mobile.
     */
    public boolean isBindMobile() {
        return !TextUtils.isEmpty(is_mobile) && "1".equals(is_mobile);
    }

    /**
     * Only some fields are included. The yesterday and today read fields, is_newred, is_mobile and
     * alipayinfo are left out of the text.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userid='" + userid + '\'' +
                ", money=" + money +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", total_money=" + total_money +
                ", invite_money=" + invite_money +
                ", notice_point=" + notice_point +
                ", notifi_point=" + notifi_point +
                ", mobile='" + mobile + '\'' +
                ", reg_time=" + reg_time +
                ", wx_status=" + wx_status +
                ", is_master='" + is_master + '\'' +
                '}';
    }
}
