/*
 * A stand-in for the signing HTTP gateway, which can't be had here; it is no part of the library.
 * Run by the JDK alone: java stubs/TapGateway.java PORT APP_SECRET PATH=TOKEN ...
 * It listens on 127.0.0.1 only and, for each POST, does what the gateway checks: it recomputes
 * the sign of the URL parameters and form field data with APP_SECRET, and checks the token
 * against the one given for the path. Every reply is computed from the request: the data it
 * received, as the envelope's data, or for {"NAME_REQ": value} as a head and {"NAME_RSP": value}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TapGateway {

	private static final String FAILURE_CODE = "4001";
	private static final Pattern SERVICE_REQ = Pattern.compile("^\\{\"(\\w+)_REQ\":(.*)\\}$", Pattern.DOTALL);

	private static String appSecret;
	private static final Map<String, String> tokens = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		appSecret = args[1];
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			tokens.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", TapGateway::handle);
		server.start();
		System.out.println("stand-in gateway on 127.0.0.1:" + args[0] + " for " + tokens.keySet());
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		String data = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("data");
		String reply;
		if (!sign(params, data).equals(params.get("sign"))) {
			reply = failure("sign mismatch");
		} else if (!tokens.containsKey(path) || !tokens.get(path).equals(params.get("token"))) {
			reply = failure("token not valid for " + path);
		} else {
			Matcher m = SERVICE_REQ.matcher(data);
			reply = m.matches()
					? "{\"code\":\"0000\",\"message\":\"ok\",\"head\":{\"RESP_CODE\":\"00000\",\"RESP_DESC\":\"ok\"},\"body\":{\""
							+ m.group(1) + "_RSP\":" + m.group(2) + "}}"
					: "{\"code\":\"0000\",\"message\":\"ok\",\"data\":" + data + "}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String failure(String message) {
		return "{\"code\":\"" + FAILURE_CODE + "\",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
	}

	/**
	 * Upper-case SHA-1 of secret + every name and value but sign, in ASCII order of the names,
	 * data included + secret.
	 */
	private static String sign(Map<String, String> params, String data) {
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		signed.remove("sign");
		signed.put("data", data);
		StringBuilder text = new StringBuilder(appSecret);
		for (Map.Entry<String, String> entry : signed.entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		text.append(appSecret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
