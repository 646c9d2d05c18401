package com.zenronix.gx.libs.tapclient.dto;

import com.alibaba.fastjson.JSON;

/**
 * The gateway's reply envelope: {"code": ..., "message": ..., "data": ...}.
 */
public class TapResp {

	/**
	 * Four zeros here, but five in ZBTapResp.SUCCESS_CODE for a serviceCode head; the two are not
	 * interchangeable.
	 */
	public static final String SUCCESS_CODE = "0000";

	private String code;
	private String message;
	/**
	 * A JSONObject or a JSONArray, as the API answers.
	 */
	private JSON data;

	/**
	 * A missing code counts as failure.
	 */
	public boolean isSuccess() {
		return SUCCESS_CODE.equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSON getData() {
		return data;
	}

	public void setData(JSON data) {
		this.data = data;
	}
}
