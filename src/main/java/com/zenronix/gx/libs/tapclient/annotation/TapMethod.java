package com.zenronix.gx.libs.tapclient.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface method as a gateway API; the proxy from TapClientInvocationHandler.bind
 * calls it through TapCaller.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TapMethod {

	/**
	 * The API path, appended to TapProperties.baseUrl; also the key of its token in the
	 * TapTokenStore.
	 */
	String path();

	/**
	 * When set, the argument is sent as {CODE_REQ: arg} and CODE_RSP of the reply body is returned.
	 */
	String serviceCode() default "";
}
