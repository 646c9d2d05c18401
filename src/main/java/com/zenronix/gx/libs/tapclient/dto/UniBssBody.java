package com.zenronix.gx.libs.tapclient.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * A request body of one entry, written as {"KEY": value}.
 */
public class UniBssBody extends JSONObject {

	private static final long serialVersionUID = 1L;

	public void setData(String key, Object value) {
		// Clears first, so the body always holds exactly one entry.
		clear();
		put(key, value);
	}
}
