/*
 * Drives the PersonApi proxy against a MockRestServiceServer, so no request leaves the process.
 * setUp builds the settings, a token store for three of the four paths, and a TapCaller, then
 * binds the mock to that caller's RestTemplate. expect records each matched request in sent, and
 * sentParams decodes that request so each test can check what went out. The remaining tests check
 * the head builder's signing, its per-thread timestamps, and DateUtils.today.
 */
package com.zenronix.gx.libs.tapclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronix.gx.libs.tapclient.annotation.TapMethod;
import com.zenronix.gx.libs.tapclient.config.DefaultTapTokenStore;
import com.zenronix.gx.libs.tapclient.config.TapProperties;
import com.zenronix.gx.libs.tapclient.dto.builder.UniBssHeadBuilder;
import com.zenronix.gx.libs.tapclient.exception.TapCallEx;
import com.zenronix.gx.libs.tapclient.proxy.TapCaller;
import com.zenronix.gx.libs.tapclient.proxy.TapClientInvocationHandler;
import com.zenronix.gx.libs.tapclient.utils.DateUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.hamcrest.CoreMatchers;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;

public class TapClientTest {

	/**
	 * query's serviceCode QRY makes the sent key QRY_REQ and the reply key QRY_RSP; noToken's path
	 * has no entry in setUp's store.
	 */
	public interface PersonApi {
		@TapMethod(path = "/person/get")
		Person get(Person person);

		@TapMethod(path = "/person/list")
		List<Person> list(Person person);

		@TapMethod(path = "/person/query", serviceCode = "QRY")
		Person query(Person person);

		@TapMethod(path = "/person/none")
		Person noToken(Person person);
	}

	public static class Person {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * The mock server bound in setUp answers for this host, so nothing resolves or connects.
	 */
	private static final String BASE = "http://gateway.test";

	private MockRestServiceServer server;
	private PersonApi api;
	/**
	 * Holds the last request caught by expect; it stays null until a call has gone out, and
	 * sentParams reads it.
	 */
	private MockClientHttpRequest sent;

	@Before
	public void setUp() {
		TapProperties props = new TapProperties();
		props.setAppId("app1");
		props.setAppSecret("s3cret");
		props.setVersion("1.0");
		props.setFormat("json");
		props.setBaseUrl(BASE);
		// Only three paths get a token, and failuresReachCallerAsTapCallEx relies on /person/none
		// having none.
		DefaultTapTokenStore tokens = new DefaultTapTokenStore();
		tokens.put("/person/get", "tok-get");
		tokens.put("/person/list", "tok-list");
		tokens.put("/person/query", "tok-query");
		TapCaller tapCaller = new TapCaller(props, tokens);
		tapCaller.afterPropertiesSet();
		// The binding happens after afterPropertiesSet, so the mock sits on the template that
		// later calls use; a request no expectation matches fails the test.
		server = MockRestServiceServer.bindTo(tapCaller.getRestTemplate()).build();
		TapClientInvocationHandler handler = new TapClientInvocationHandler();
		handler.setTapCaller(tapCaller);
		api = (PersonApi) handler.bind(PersonApi.class);
	}

	private void expect(String path, String reply) {
		// Matching is by prefix because the query carries a timestamp, a transaction id and a sign
		// that change each run; the added step only captures the request.
		server.expect(requestTo(CoreMatchers.startsWith(BASE + path + "?"))).andExpect(request -> {
			sent = (MockClientHttpRequest) request;
		}).andRespond(withSuccess(reply, MediaType.APPLICATION_JSON));
	}

	private static Person person(String name) {
		Person person = new Person();
		person.setName(name);
		return person;
	}

	private Map<String, String> sentParams() throws Exception {
		Map<String, String> params = new TreeMap<String, String>();
		// This assumes each query pair has an '='. The TreeMap sorts names, so keySet comes out in
		// ASCII order, the same order the sign is rebuilt in.
		for (String pair : sent.getURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		// data travels form-encoded in the body, not in the query; substring(5) skips "data=".
		String body = sent.getBodyAsString();
		assertTrue(body.startsWith("data="));
		params.put("data", URLDecoder.decode(body.substring(5), "UTF-8"));
		return params;
	}

	@Test
	public void callReturnsBeanAndSignsEveryParameter() throws Exception {
		expect("/person/get", "{\"code\":\"0000\",\"message\":\"ok\",\"data\":{\"name\":\"Ann Lee\"}}");

		assertEquals("Ann Lee", api.get(person("Ann")).getName());

		server.verify();
		Map<String, String> params = sentParams();
		// Exactly these eight names must appear, so adding or renaming a parameter breaks this
		// assertion.
		assertEquals(Arrays.asList("appKey", "data", "format", "sign", "timestamp", "token", "transactionID", "v"),
				Arrays.asList(params.keySet().toArray()));
		assertEquals("app1", params.get("appKey"));
		assertEquals("tok-get", params.get("token"));
		assertEquals("{\"name\":\"Ann\"}", params.get("data"));
		// sign is removed because it is not part of its own text, e.g. s3cret + appKeyapp1 +
		// data{"name":"Ann"} + … + s3cret.
		String sign = params.remove("sign");
		StringBuilder text = new StringBuilder("s3cret");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		assertEquals(DigestUtils.sha1Hex(text.append("s3cret").toString()).toUpperCase(), sign);
	}

	@Test
	public void callListReturnsEveryItem() {
		// A JSON array in data yields a list of beans in reply order.
		expect("/person/list", "{\"code\":\"0000\",\"data\":[{\"name\":\"Ann\"},{\"name\":\"Bo\"}]}");

		List<Person> people = api.list(person("A"));

		assertEquals(2, people.size());
		assertEquals("Ann", people.get(0).getName());
		assertEquals("Bo", people.get(1).getName());
	}

	@Test
	public void serviceCodeWrapsRequestAndUnwrapsReply() throws Exception {
		// Success here needs both the envelope code 0000 and the head's RESP_CODE 00000; the body
		// key is serviceCode + "_RSP".
		expect("/person/query", "{\"code\":\"0000\",\"head\":{\"RESP_CODE\":\"00000\",\"RESP_DESC\":\"ok\"},"
				+ "\"body\":{\"QRY_RSP\":{\"name\":\"Bo\"}}}");

		assertEquals("Bo", api.query(person("Ann")).getName());
		// The argument goes out wrapped under serviceCode + "_REQ", and data is what the sign
		// covered.
		assertEquals("{\"QRY_REQ\":{\"name\":\"Ann\"}}", sentParams().get("data"));
	}

	@Test
	public void failuresReachCallerAsTapCallEx() {
		expect("/person/get", "{\"code\":\"4001\",\"message\":\"签名错误\"}");
		// The mock expects these two requests in this order, so the calls below keep that order.
		expect("/person/query", "{\"code\":\"0000\",\"head\":{\"RESP_CODE\":\"30001\",\"RESP_DESC\":\"无此人\"},\"body\":{}}");

		assertFailure("4001", "签名错误", () -> api.get(person("Ann")));
		// The envelope code is 0000 here, so the failure comes from the head: RESP_CODE 30001
		// becomes the code and RESP_DESC the message.
		assertFailure("30001", "无此人", () -> api.query(person("Ann")));
		// A path with no token fails before anything is sent: the server expects no third request.
		assertFailure("9999", null, () -> api.noToken(person("Ann")));
		// Fails if either expected request was never made.
		server.verify();
	}

	/**
	 * A call that returns normally fails the test. A null message skips the text check, which
	 * suits the 9999 case whose text is not fixed.
	 */
	private static void assertFailure(String code, String message, Runnable call) {
		try {
			call.run();
			fail("expected TapCallEx " + code);
		} catch (TapCallEx ex) {
			assertEquals(code, ex.getCode());
			if (message != null) {
				assertEquals(message, ex.getMessage());
			}
		}
	}

	@Test
	public void headBuilderSignsTheHead() {
		// A fixed instant with 123 ms, so the SSS part of both patterns is exercised.
		Date time = new Date(1700000000123L);
		String timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(time);
		UniBssHeadBuilder builder = UniBssHeadBuilder.anUniBssHead().withAppId("app1").withTimestamp(time).genTransId();
		JSONObject head = JSON.parseObject(JSON.toJSONString(builder.genToken("s3cret").build()));

		String transId = head.getString("TRANS_ID");
		assertTrue(transId, transId.matches(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(time) + "\\d{6}"));
		assertEquals("app1", head.getString("APP_ID"));
		assertEquals(timeText, head.getString("TIMESTAMP"));
		// The token is the MD5 hex of name+value pairs in name order, followed by the secret;
		// unlike the sign, no secret comes first and the result is not upper-cased.
		assertEquals(DigestUtils.md5Hex("APP_IDapp1TIMESTAMP" + timeText + "TRANS_ID" + transId + "s3cret"),
				head.getString("TOKEN"));
	}

	@Test
	public void headBuilderGivesEachThreadItsOwnTime() throws Exception {
		final AtomicInteger garbled = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			// Instants 987654321987 ms apart, about 31 years, so a transaction id formatted with
			// another thread's time would show a different prefix.
			final Date time = new Date(1700000000123L + i * 987654321987L);
			final String expected = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(time);
			threads[i] = new Thread(() -> {
				for (int n = 0; n < 2000; n++) {
					// Any id not starting with this thread's own time counts as garbled; across 4
					// × 2000 builds the count must stay zero.
					if (!UniBssHeadBuilder.anUniBssHead().withTimestamp(time).genTransId().build().getTransId()
							.startsWith(expected)) {
						garbled.incrementAndGet();
					}
				}
			});
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, garbled.get());
	}

	@Test
	public void todayIsTheLocalDate() {
		// Compares with yyyyMMdd in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), DateUtils.today());
	}
}
