/*
 * A plain mutable holder of the gateway settings with no checks or defaults; the test and the
 * example set all five fields before handing the object to TapCaller.
 */
package com.zenronix.gx.libs.tapclient.config;

/**
 * The gateway settings that TapCaller signs and sends with; filled by the library's caller.
 */
public class TapProperties {
	private String appId;
	/**
	 * The test expects this secret on both ends of the text whose SHA-1 becomes the sign
	 * parameter.
	 */
	private String appSecret;
	private String version;
	private String format;
	private String baseUrl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
