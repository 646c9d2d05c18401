/*
 * Builds a UniBssHead with fluent setters, and can derive its transaction id and token from fields
 * already set. genTransId reads timestamp, and genToken reads appId, timestamp and transId, so the
 * order is withAppId and withTimestamp, then genTransId or withTransId, then genToken, then build.
 * The two SimpleDateFormat fields belong to one builder, so a builder should stay on one thread.
 */
package com.zenronix.gx.libs.tapclient.dto.builder;

import com.zenronix.gx.libs.tapclient.dto.UniBssHead;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.springframework.util.DigestUtils;

public final class UniBssHeadBuilder {
	private String appId;
	private Date timestamp;
	private String transId;
	private String token;
	private List<Object> reserved;
	

	/**
	 * SimpleDateFormat is not thread-safe, so each builder has its own.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");    
	private final SimpleDateFormat transIdSdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");   
	
	private UniBssHeadBuilder() {
	}

	public static UniBssHeadBuilder anUniBssHead() {
		return new UniBssHeadBuilder();
	}

	public UniBssHeadBuilder withAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public UniBssHeadBuilder withTimestamp(Date timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public UniBssHeadBuilder withTransId(String transId) {
		this.transId = transId;
		return this;
	}

	public UniBssHeadBuilder withReserved(List<Object> reserved) {
		this.reserved = reserved;
		return this;
	}
	
	/**
	 * Appends a six-digit random number to the 17-digit timestamp, which gives a 23-character id.
	 * It overwrites any value set by withTransId.
	 */
	public UniBssHeadBuilder genTransId() {
		this.transId = transIdSdf.format(timestamp) + getRandomNumberInRange(100000, 999999);
		return this;
	}
	
	/**
	 * Hashes the string "APP_ID" + appId + "TIMESTAMP" + formatted timestamp + "TRANS_ID" +
	 * transId + appSecret with MD5 and stores it as lowercase hex. A null field is appended as the
	 * text "null".
	 */
	public UniBssHeadBuilder genToken(String appSecret) {
		StringBuilder sb = new StringBuilder();
		sb.append("APP_ID").append(appId);
		sb.append("TIMESTAMP").append(sdf.format(timestamp));
		sb.append("TRANS_ID").append(transId);
		sb.append(appSecret);
		// getBytes uses the platform default charset, which decides the bytes hashed for non-ASCII
		// input.
		this.token = DigestUtils.md5DigestAsHex(sb.toString().getBytes());
		return this;
	}
	
	private static int getRandomNumberInRange(int min, int max) {

		if (min >= max) {
			throw new IllegalArgumentException("max must be greater than min");
		}

		Random r = new Random();
		// Both bounds are inclusive. For 100000..999999, nextInt(900000) gives 0..899999, and
		// adding min shifts that to 100000..999999.
		return r.nextInt((max - min) + 1) + min;
	}

	public UniBssHead build() {
		UniBssHead uniBssHead = new UniBssHead();
		uniBssHead.setAppId(appId);
		uniBssHead.setTimestamp(timestamp);
		uniBssHead.setTransId(transId);
		uniBssHead.setReserved(reserved);
		uniBssHead.setToken(token);
		return uniBssHead;
	}
}
