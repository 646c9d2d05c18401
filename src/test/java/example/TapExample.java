package example;

import com.alibaba.fastjson.JSON;
import com.zenronix.gx.libs.tapclient.annotation.TapMethod;
import com.zenronix.gx.libs.tapclient.config.DefaultTapTokenStore;
import com.zenronix.gx.libs.tapclient.config.TapProperties;
import com.zenronix.gx.libs.tapclient.dto.UniBssHead;
import com.zenronix.gx.libs.tapclient.dto.builder.UniBssHeadBuilder;
import com.zenronix.gx.libs.tapclient.exception.TapCallEx;
import com.zenronix.gx.libs.tapclient.proxy.TapCaller;
import com.zenronix.gx.libs.tapclient.proxy.TapClientInvocationHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The README's example: calls the stand-in gateway of stubs/ as a caller of the library does.
 * Usage: mvn -q exec:java -Dexec.args="NAME ..." [-Dtap.baseUrl=...] [-Dtap.appSecret=...]
 */
public class TapExample {

	public interface UserApi {
		@TapMethod(path = "/user/echo")
		User echo(User user);

		@TapMethod(path = "/user/list")
		List<User> list(List<User> users);

		@TapMethod(path = "/user/greet", serviceCode = "GREET")
		User greet(User user);
	}

	public static class User {
		private String name;

		public User() {
		}

		public User(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static void main(String[] args) {
		TapProperties props = new TapProperties();
		props.setAppId("demo-app");
		// This must equal the APP_SECRET the stub gateway was started with, or its sign check
		// answers 4001.
		props.setAppSecret(System.getProperty("tap.appSecret", "demo-secret"));
		props.setVersion("1.0");
		props.setFormat("json");
		props.setBaseUrl(System.getProperty("tap.baseUrl", "http://127.0.0.1:8089"));
		DefaultTapTokenStore tokens = new DefaultTapTokenStore();
		// These paths and tokens must match the PATH=TOKEN pairs given to the stub, or its token
		// check answers 4001.
		tokens.put("/user/echo", "tok-echo");
		tokens.put("/user/list", "tok-list");
		tokens.put("/user/greet", "tok-greet");
		TapCaller tapCaller = new TapCaller(props, tokens);
		tapCaller.afterPropertiesSet();
		TapClientInvocationHandler handler = new TapClientInvocationHandler();
		handler.setTapCaller(tapCaller);
		UserApi api = (UserApi) handler.bind(UserApi.class);

		List<User> users = new ArrayList<User>();
		for (String name : args) {
			users.add(new User(name));
		}
		try {
			// With no args the list is empty, and get(0) throws IndexOutOfBoundsException, which
			// this catch does not handle.
			System.out.println("echo:  " + JSON.toJSONString(api.echo(users.get(0))));
			System.out.println("list:  " + JSON.toJSONString(api.list(users)));
			System.out.println("greet: " + JSON.toJSONString(api.greet(users.get(users.size() - 1))));
		} catch (TapCallEx ex) {
			System.out.println("failed: " + ex.getCode() + " " + ex.getMessage());
		}

		// Built apart from the calls above, with the same secret the calls are signed with.
		UniBssHead head = UniBssHeadBuilder.anUniBssHead().withAppId(props.getAppId()).withTimestamp(new Date())
				.genTransId().genToken(props.getAppSecret()).build();
		System.out.println("head:  " + JSON.toJSONString(head));
	}
}
