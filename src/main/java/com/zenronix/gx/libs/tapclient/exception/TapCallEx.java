package com.zenronix.gx.libs.tapclient.exception;

import com.zenronix.gx.libs.tapclient.dto.TapResp;

/**
 * A failed gateway call, with the gateway's code and text (9999 for any other failure).
 */
public class TapCallEx extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	/**
	 * Keeps the envelope's code and message as they are; either may be null.
	 */
	public TapCallEx(TapResp tapResp) {
		this(tapResp.getCode(), tapResp.getMessage());
	}

	/**
	 * The message becomes getMessage(); the code is kept apart from it for callers.
	 */
	public TapCallEx(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
