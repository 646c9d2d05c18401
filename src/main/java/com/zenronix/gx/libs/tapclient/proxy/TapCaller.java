/*
 * Sends a signed, form-encoded POST for each TapMethod call and turns the JSON reply into the
 * declared type. call and callList go through callTrans. callTrans builds the "data" form field,
 * fills the URL template from buildUrl with the signed map from getParamMap, and posts it through
 * restTemplate. It then checks the reply's success flag and, when a service code is set, checks
 * and unwraps the inner reply. afterPropertiesSet, or setRestTemplate, must run before any call so
 * restTemplate is not null. props and tapTokenStore are read on every request.
 */
package com.zenronix.gx.libs.tapclient.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zenronix.gx.libs.tapclient.TapClientConfiguration;
import com.zenronix.gx.libs.tapclient.annotation.TapMethod;
import com.zenronix.gx.libs.tapclient.config.TapProperties;
import com.zenronix.gx.libs.tapclient.config.TapTokenStore;
import com.zenronix.gx.libs.tapclient.dto.TapResp;
import com.zenronix.gx.libs.tapclient.dto.UniBssBody;
import com.zenronix.gx.libs.tapclient.dto.ZBTapResp;
import com.zenronix.gx.libs.tapclient.exception.TapCallEx;
import com.zenronix.gx.libs.tapclient.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.Assert;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class TapCaller implements InitializingBean {
	
	private static Logger logger = Logger.getLogger(TapCaller.class.getName());
	
	/**
	 * RestTemplate fills each {name} placeholder from the map that getParamMap returns, so that
	 * map needs a key for each of the seven names.
	 */
	private static final String DEF_VAL_URL = "appKey={appKey}&timestamp={timestamp}&transactionID={transactionID}&v={v}&format={format}&token={token}&sign={sign}";
	public static final String DATA_LABEL = "data";

	private RestTemplate restTemplate;

	private TapTokenStore tapTokenStore;
	private TapProperties props;

	public TapCaller() {
		super();
	}

	public TapCaller(TapProperties tapProperties, TapTokenStore tapTokenStore) {
		super();
		this.props = tapProperties;
		this.tapTokenStore = tapTokenStore;
	}

	private JSONObject callTransInner(TapMethod tapMethod, Object[] args) {
		UniBssBody body = new UniBssBody();
		body.setData((tapMethod.serviceCode() + "_REQ").toUpperCase(), args[0]);

		HttpHeaders headers = new HttpHeaders();
		headers.set("Accept-Encoding", "");

		JSONObject reqData = new JSONObject();
		reqData.put(DATA_LABEL, JSON.toJSONString(body));
		HttpEntity<JSONObject> request = new HttpEntity<JSONObject>(reqData, headers);
		return restTemplate.postForObject(buildUrl(tapMethod.path()), request, JSONObject.class,
				getParamMap(tapTokenStore.get(tapMethod.path()), reqData.getString(DATA_LABEL)));
	}

	/**
	 * Needs exactly one argument and a token entry for the method's path. With service code "QRY"
	 * the body becomes {"QRY_REQ": arg} and the result is taken from the reply body's "QRY_RSP"
	 * entry. With an empty service code the argument is sent as-is and the reply's data is
	 * returned.
	 */
	private JSON callTrans(TapMethod tapMethod, Object[] args) {
		if (args.length != 1) {
			throw new IllegalArgumentException("请求参数不正确");
		}

		// Assert.isTrue throws IllegalArgumentException, which stops the call before any HTTP
		// request is made.
		Assert.isTrue(tapTokenStore.containsKey(tapMethod.path()), "缺少 Token 配置 :" + tapMethod.path());

		HttpHeaders headers = new HttpHeaders();
		headers.set("Accept-Encoding", "");
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		MultiValueMap<String, String> reqData = new LinkedMultiValueMap<String, String>();
		String dataJsonStr;
		if (!tapMethod.serviceCode().isEmpty()) {
			JSONObject tmpReqData = new JSONObject();
			tmpReqData.put(tapMethod.serviceCode() + "_REQ", args[0]);
			dataJsonStr = JSONObject.toJSONString(tmpReqData);
		} else {
			dataJsonStr = JSON.toJSONString(args[0]);
		}	
		// The same dataJsonStr is both sent and signed, so the two must stay identical or the sign
		// will not match the body.
		reqData.add(DATA_LABEL, dataJsonStr);
		
		if(logger.isLoggable(Level.FINE)) {
			logger.info(dataJsonStr);
		}

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(reqData,
				headers);
		String respJson = restTemplate.postForObject(buildUrl(tapMethod.path()), request, String.class,
				getParamMap(tapTokenStore.get(tapMethod.path()), dataJsonStr));
		
		if(logger.isLoggable(Level.FINE)) {
			logger.info(respJson);
		}
		
		// The outer reply is checked first. Any failure there throws TapCallEx carrying the whole
		// TapResp.
		TapResp tapResp = JSON.parseObject(respJson, TapResp.class);
		if (!tapResp.isSuccess()) {
			throw new TapCallEx(tapResp);
		} else {
			if(!tapMethod.serviceCode().isEmpty()) {
				// The same reply text is parsed again as ZBTapResp so that its head code can be
				// checked as a second success test.
				ZBTapResp zbTapResp = JSON.parseObject(respJson, ZBTapResp.class);
				if(!zbTapResp.isSuccess()) {
					throw new TapCallEx(zbTapResp.getHead().getRespCode(), zbTapResp.getHead().getRespDesc());
				}
				// Returns null if the body has no "<serviceCode>_RSP" entry.
				return (JSON) zbTapResp.getBody().get(tapMethod.serviceCode() + "_RSP");
			}
			
			return tapResp.getData();
		}
	}
	
	/**
	 * A JSONObject request returns the reply object itself. Any other type is converted by
	 * serialising the reply to text and parsing it as rspType, so a null reply becomes a null
	 * result.
	 */
	@SuppressWarnings("unchecked")
    public <T> T call(TapMethod tapMethod, Object[] args, Class<T> rspType) {
		JSON respData = callTrans(tapMethod, args);
		if(rspType == JSONObject.class) {
			return (T) respData;
		}
		
		return JSONObject.parseObject(JSON.toJSONString(respData), rspType);
	}
	
	/**
	 * Passing rspType to the TypeReference fills in T, so each list element is converted to
	 * rspType and not left as a JSONObject.
	 */
	public <T> List<T> callList(TapMethod tapMethod, Object[] args, Class<T> rspType) {
		JSON respData = callTrans(tapMethod, args);
		return JSON.parseObject(JSON.toJSONString(respData), new TypeReference<List<T>>(rspType){});
	}

	/**
	 * The TreeMap sorts keys as appKey, data, format, timestamp, token, transactionID, v. The sign
	 * is the uppercase SHA-1 hex of appSecret + "appKey" + appId + "data" + data + … + "v" +
	 * version + appSecret, which is 40 characters. StringUtils.join writes a null token as empty
	 * text.
	 */
	private Map<String, String> getParamMap(String token, String dataJsonStr) {
		Map<String, String> paramMap = new HashMap<String, String>();
		Map<String, String> signMap = new TreeMap<String, String>();
		signMap.put("appKey", props.getAppId());
		signMap.put("v", props.getVersion());
		signMap.put("format", props.getFormat());
		// A fresh UUID gives each request its own transaction id.
		signMap.put("transactionID", UUID.randomUUID().toString());
		// A new SimpleDateFormat is built from the shared pattern each time, so concurrent calls
		// share no formatter state.
		signMap.put("timestamp", new SimpleDateFormat(DateUtils.timestamp.toPattern()).format(new Date()));
		signMap.put("token", token);

		// The map is copied before "data" is added, so data is signed but never sent as a URL
		// parameter; it goes only in the form body.
		paramMap.putAll(signMap);

		signMap.put("data", dataJsonStr);

		// 1.所有参数名参数值按照参数名ASCII码从小到大排序,然后首尾再加上 appSecret
		// 2.将第1步的参数使用sha1的方式加密
		// 3.将加密后的数据转换为大写
		List<String> params = new ArrayList<String>();
		params.add(props.getAppSecret());
		for (Map.Entry<String, String> entry : signMap.entrySet()) {
			params.add(entry.getKey());
			params.add(entry.getValue());
		}

		params.add(props.getAppSecret());
		String sign = DigestUtils.sha1Hex(StringUtils.join(params.toArray())).toUpperCase();
		paramMap.put("sign", sign);
		return paramMap;
	}

	/**
	 * With base URL "B" and path "/p", the result is "B/p?appKey={appKey}&…&sign={sign}". The
	 * placeholders stay for RestTemplate to expand.
	 */
	private String buildUrl(String path) {
		return new StringBuilder().append(getProps().getBaseUrl()).append(path).append("?").append(DEF_VAL_URL)
				.toString();
	}

	/**
	 * Spring runs this after injection. A missing token store fails here, and a RestTemplate is
	 * created only when none was set.
	 */
	public void afterPropertiesSet() {
		Assert.notNull(tapTokenStore, "未初始化 Token 列表");
		if (restTemplate == null) {
			restTemplate = TapClientConfiguration.tapClientRestTemplate();
		}
	}

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public void setTapTokenStore(TapTokenStore tapTokenStore) {
		this.tapTokenStore = tapTokenStore;
	}

	public TapTokenStore getTapTokenStore() {
		return tapTokenStore;
	}

	public void setProps(TapProperties props) {
		this.props = props;
	}

	public TapProperties getProps() {
		return props;
	}
	
	

}
