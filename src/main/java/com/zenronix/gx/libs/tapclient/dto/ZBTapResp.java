package com.zenronix.gx.libs.tapclient.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * The reply of a call with a serviceCode: {"head": {"RESP_CODE": ..., "RESP_DESC": ...},
 * "body": {"CODE_RSP": ...}}.
 */
public class ZBTapResp {

	/**
	 * Five zeros, unlike TapResp's four.
	 */
	public static final String SUCCESS_CODE = "00000";

	private UniBssHead head;
	private JSONObject body;

	public boolean isSuccess() {
		// Needs a head; a missing RESP_CODE counts as failure.
		return SUCCESS_CODE.equals(head.getRespCode());
	}

	public UniBssHead getHead() {
		return head;
	}

	public void setHead(UniBssHead head) {
		this.head = head;
	}

	public JSONObject getBody() {
		return body;
	}

	public void setBody(JSONObject body) {
		this.body = body;
	}
}
