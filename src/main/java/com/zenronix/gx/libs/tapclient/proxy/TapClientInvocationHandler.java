/*
 * Builds a dynamic proxy for an interface and sends each TapMethod-annotated call to TapCaller. A
 * generic Collection return type such as List<Foo> is routed to callList with Foo. Every other
 * return type goes to call with the method's raw return type. setTapCaller must be called before
 * the proxy is used.
 */
package com.zenronix.gx.libs.tapclient.proxy;

import com.zenronix.gx.libs.tapclient.annotation.TapMethod;
import com.zenronix.gx.libs.tapclient.exception.TapCallEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collection;

import org.springframework.core.annotation.AnnotationUtils;

public class TapClientInvocationHandler implements InvocationHandler {

	private TapCaller tapCaller;

	private Class<?> interfaceClass;

	public void setTapCaller(TapCaller tapCaller) {
		this.tapCaller = tapCaller;
	}

	/**
	 * Stores the interface and returns a proxy that implements only that interface, with this
	 * handler receiving its calls.
	 */
	public Object bind(Class<?> cls) {
		this.interfaceClass = cls;
		return Proxy.newProxyInstance(cls.getClassLoader(), new Class[] { this.interfaceClass }, this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.isAnnotationPresent(TapMethod.class)) {
			TapMethod tapMethod = AnnotationUtils.getAnnotation(method, TapMethod.class);
			try {
				Type returnType = method.getGenericReturnType();
				// A nested argument such as List<List<Foo>> is not a Class. The resulting
				// ClassCastException is caught below and becomes TapCallEx "9999".
				if(returnType instanceof ParameterizedType) {
					ParameterizedType type = (ParameterizedType) returnType;
					if(Collection.class.isAssignableFrom((Class<?>) type.getRawType())) {
						return tapCaller.callList(tapMethod, args, (Class<?>) type.getActualTypeArguments()[0]);
					}
				}
				
				return tapCaller.call(tapMethod, args, method.getReturnType());
			} catch (TapCallEx ex) {
				throw ex;
			} catch (Exception e) {
				e.printStackTrace();
				throw new TapCallEx("9999", "调用异常："+ e.getMessage());
			}
		}
		// Object's equals and hashCode answer by identity; other methods without TapMethod,
		// toString included, return null.
		if (method.getDeclaringClass() == Object.class && method.getReturnType().isPrimitive()) {
			return "equals".equals(method.getName()) ? proxy == args[0] : System.identityHashCode(proxy);
		}
		return null;
	}
}
