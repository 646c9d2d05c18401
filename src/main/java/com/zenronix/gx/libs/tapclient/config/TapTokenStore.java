/*
 * A string-to-string map that the caller queries with request paths.
 */
package com.zenronix.gx.libs.tapclient.config;

import java.util.Map;

public interface TapTokenStore extends Map<String, String> {

}
