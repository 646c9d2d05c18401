/*
 * A bean whose JSONField names are the upper-case keys of the wire head. UniBssHeadBuilder fills
 * it, and the test reads it back through JSON.toJSONString, so renaming a JSONField changes both
 * the wire format and the keys the test looks for.
 */
package com.zenronix.gx.libs.tapclient.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * The signed head of a request, and of a reply with its RESP_CODE and RESP_DESC; written under
 * the names that UniBssHeadBuilder.genToken signs.
 */
public class UniBssHead {
	@JSONField(name = "APP_ID")
	private String appId;
	/**
	 * The test builds the token text from this same pattern, so changing the format changes the
	 * signed text.
	 */
	@JSONField(name = "TIMESTAMP", format = "yyyy-MM-dd HH:mm:ss SSS")
	private Date timestamp;
	/**
	 * The test expects the timestamp to the millisecond, as 17 digits, followed by six more
	 * digits.
	 */
	@JSONField(name = "TRANS_ID")
	private String transId;
	@JSONField(name = "TOKEN")
	private String token;
	@JSONField(name = "RESERVED")
	private List<Object> reserved;
	/**
	 * ZBTapResp.isSuccess compares this value with "00000".
	 */
	@JSONField(name = "RESP_CODE")
	private String respCode;
	@JSONField(name = "RESP_DESC")
	private String respDesc;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<Object> getReserved() {
		return reserved;
	}

	public void setReserved(List<Object> reserved) {
		this.reserved = reserved;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
