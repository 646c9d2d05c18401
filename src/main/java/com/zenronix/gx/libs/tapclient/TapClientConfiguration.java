package com.zenronix.gx.libs.tapclient;

import org.springframework.web.client.RestTemplate;

/**
 * Makes the RestTemplate that TapCaller uses when none was set.
 */
public class TapClientConfiguration {

	/**
	 * Each call makes a new RestTemplate, so no two callers share one.
	 */
	public static RestTemplate tapClientRestTemplate() {
		return new RestTemplate();
	}
}
