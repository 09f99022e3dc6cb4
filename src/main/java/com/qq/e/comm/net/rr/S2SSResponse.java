/*
 * Wraps an Apache HttpClient response and its request, and overrides getBytesContent so the raw
 * body read by AbstractResponse is passed through a_2.b before being returned.
 */
package com.qq.e.comm.net.rr;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 表示服务端到服务端之间<code>Response</code>
 */
public class S2SSResponse extends AbstractResponse {

	/**
	 * 构造<code>S2SSResponse</code>对象
	 * 
	 * @param httpre <code>org.apache.http.HttpResponse</code>
	 * @param req <code>Request</code>对象
	 */
	public S2SSResponse(HttpResponse httpre, HttpUriRequest req) {
		super(httpre, req);
	}

	/**
	 * {@inheritDoc} 会对从服务端得到的原始数据进行转换，转换失败时返回null
	 */
	@Override
	public byte[] getBytesContent() throws IllegalStateException, IOException {
		byte[] src = null;
		try {
			// Only a_2.b_2 is caught here; exceptions thrown by the parent's own read still reach
			// the caller.
			src = a_2.b(super.getBytesContent());
		} catch (a_2.b_2 e) {
		    e.printStackTrace();
		}
		return src;
	}
}
