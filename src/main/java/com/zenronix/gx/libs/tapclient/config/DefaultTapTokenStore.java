/*
 * Holds tokens in a plain HashMap, keyed by request path.
 */
package com.zenronix.gx.libs.tapclient.config;

import java.util.HashMap;

public class DefaultTapTokenStore extends HashMap<String, String> implements TapTokenStore {

}
