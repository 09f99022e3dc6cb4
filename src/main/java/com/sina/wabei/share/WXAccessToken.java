/*
 * Data holder for an access-token reply, with one public field per JSON key.
 */
package com.sina.wabei.share;

public class WXAccessToken {

	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
}
