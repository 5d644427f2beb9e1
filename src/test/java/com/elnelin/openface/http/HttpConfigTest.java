/*
 * Checks HttpConfig.toString, which prints only the fields that the chosen parameter and cookie
 * methods use. With JSON params and COOKIE_MAP it shows the JSON body and the map entries and
 * omits the pair list and the cookie string. With PLAIN params and COOKIE_STRING it shows the
 * pairs and the string and omits the JSON and the map.
 */
package com.elnelin.openface.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnelin.openface.http.HttpConfig.CookieMethod;
import com.elnelin.openface.http.HttpConfig.HttpMethod;
import com.elnelin.openface.http.HttpConfig.NetMethod;
import com.elnelin.openface.http.HttpConfig.ParamMethod;
import com.elnelin.openface.http.HttpConfig.ResponseMethod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpConfigTest {

	/**
	 * Both tests pass the same pairs, JSON and cookie inputs, so only the chosen methods decide
	 * what appears.
	 */
	private final List<BasicNameValuePair> pairs = Collections.singletonList(new BasicNameValuePair("uid", "7"));
	private final Map<String, String> cookies = Collections.singletonMap("token", "abc");

	@Test
	public void jsonParamsWithCookieMap() {
		HttpConfig config = new HttpConfig("http://a.example/login", NetMethod.SYNC, HttpMethod.POST,
				ResponseMethod.RP_STRING);
		config.setRequestParams(ParamMethod.JSON, pairs, "{\"uid\":7}");
		config.addCookie(CookieMethod.COOKIE_MAP, cookies, "token=xyz");
		String text = config.toString();
		// The URL comes first, after its label.
		assertTrue(text.startsWith("url is  ==== > http://a.example/login"));
		assertTrue(text.contains("mParamMethod is  ==== > JSON"));
		assertTrue(text.contains("mRequestJson is  ==== > {\"uid\":7}"));
		// Map entries print as key=value plus '&' right after the " as bellow" label, giving
		// token=abc& here.
		assertTrue(text.contains("mCookieMap is  ==== >  as bellowtoken=abc&"));
		assertFalse(text.contains("requestMap") || text.contains("mCookieString"));
	}

	@Test
	public void plainParamsWithCookieStringAndHeaders() {
		HttpConfig config = new HttpConfig("http://a.example/file", NetMethod.ASYNC, HttpMethod.GET,
				ResponseMethod.RP_STREAM);
		config.setRequestParams(ParamMethod.PLAIN, pairs, "{\"uid\":7}");
		config.addCookie(CookieMethod.COOKIE_STRING, cookies, "token=xyz");
		config.setHeader(Collections.singletonMap("User-Agent", "openface"));
		String text = config.toString();
		// Each pair prints as a key label and then a value label, here uid and 7.
		assertTrue(text.contains("requestMap is  ==== >  as bellowkey is  ==== > uidvalue is  ==== > 7"));
		assertTrue(text.contains("mCookieString is  ==== > token=xyz"));
		// Headers print in the same key=value& form as the cookie map.
		assertTrue(text.contains("mHeaderMap is  ==== >  as bellowUser-Agent=openface&"));
		assertTrue(text.contains("mResponseMethod is  ==== > RP_STREAM"));
		assertFalse(text.contains("mRequestJson") || text.contains("mCookieMap"));
	}
}
