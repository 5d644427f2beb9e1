/*
 * Holds the description of one HTTP request for another component to execute: URL, sync or async
 * dispatch, GET or POST, string or stream response, optional parameters as a JSON string or
 * name-value list, headers, and cookies as a map or a raw string. The constructor fixes the URL
 * and the three methods; parameters, headers and cookies are added later through setters, and
 * getters return the stored references as they are. HttpResponse is an inner holder for a result
 * string or stream, and toString flattens every non-null setting into one log line.
 */
package com.elnelin.openface.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP网络请求封装类,主要封装一些http的请求头,请求参数等等 
 * Http请求可能分为GET或者POST,请求参数可能有一下几种情况: 
 * 1.直接传递url，不进行参数的拼装.这中情况可能是使用GET方法或者POST方法,再或者其需要的username,token之类的信息可以已经包含在url里面 
 * 同时需要注意如果需要username,token时候,可能需要在url上转义,下面两部对应不同语言 urlencode(accesstoken) urlencode(username)
 * 
 * 2.通过request的header,set cookie的方式接口,在header中添加不同的username,token信息
 * 
 * 3.通过request 中的body为一个json格式的请求数据,(application/json)
 * 
 * 4.通过request 中的parameter来传递一些请求参数，比如 'key1=value1&key2=value2...'
 * 
 * 响应可能有一下几种 1.返回string
 * 
 * 2.返回stream，即为文件
 * 
 */
public class HttpConfig {
	private String mUrl = null;

	private NetMethod mNetMethod = NetMethod.SYNC;
	private HttpMethod mHttpMethod = HttpMethod.GET;
	/**
	 * Stays NONE, with both parameter fields null, until setRequestParams is called.
	 */
	private ParamMethod mParamMethod = ParamMethod.NONE;
	private ResponseMethod mResponseMethod = ResponseMethod.RP_STRING;
	/**
	 * Defaults to COOKIE_MAP even though no cookie map exists until addCookie is called.
	 */
	private CookieMethod mCookieMethod = CookieMethod.COOKIE_MAP;

	private List<BasicNameValuePair> mRequestMap = null;
	private String mRequestJson = null;

	/**
	 * Null until setHeader; the map passed in is kept by reference, so later changes to it show up
	 * here.
	 */
	private Map<String, String> mHeaderMap = null;
	private Map<String, String> mCookieMap = null;
	private String mCookieString = null;

	/**
	 * Parameter and cookie modes keep their defaults, and null arguments are stored as given.
	 */
	public HttpConfig(String url, NetMethod netMethod, HttpMethod reqMethod,
			ResponseMethod repMethod) {
		mUrl = url;
		mNetMethod = netMethod;
		mHttpMethod = reqMethod;
		mResponseMethod = repMethod;
	}

	/**
	 * 请求方式,同步或异步
	 * 
	 */
	public static enum NetMethod {
		SYNC, ASYNC
	}

	/**
	 * http请求方式,GET或POST
	 * 
	 */
	public static enum HttpMethod {
		GET, POST
	}

	/**
	 * RP_STRING---即为回返字符串
	 * 
	 */
	public static enum ResponseMethod {
		RP_STREAM, RP_STRING
	}

	/**
	 * 参数请求方式 分为三种: NONE --- 无参 JSON --- 通过json的方式传递参数
	 * 
	 * PLAIN 通过request parameter的方式传递参数,例如 'key1=value1&key2=value2'
	 * 
	 */
	public static enum ParamMethod {
		NONE, JSON, PLAIN
	}

	/**
	 * 增加http header的cookie的两种方式
	 * 
	 */
	public static enum CookieMethod {
		COOKIE_STRING, COOKIE_MAP
	}

	/**
	 * 获取http请求的响应
	 * 
	 * 同步请求时,一般认为根据请求方法直接返回请求的结果,当然这种情况可能会阻塞调用的线程;异步不需要返回任何结果,单我们提供了一个
	 * {@link HttpResponse}句柄,用于获取异步请求结果以及 一些控制
	 * 
	 */
	public class HttpResponse {
		private String responseString;
		private InputStream inputStream;

		public String getResponseString() {
			return responseString;
		}

		public void setResponseString(String responseString) {
			this.responseString = responseString;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public void setInputStream(InputStream inputStream) {
			this.inputStream = inputStream;
		}
	}

	public NetMethod getNetMethod() {
		return mNetMethod;
	}

	public HttpMethod getHttpMethod() {
		return mHttpMethod;
	}

	public ResponseMethod getResponseMethod() {
		return mResponseMethod;
	}

	public ParamMethod getmParamMethod() {
		return mParamMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * 对于比较规则紧凑的http请求POST和GET,可以直接通过这个接口进行参数的添加 如果使用json的方式传递参数,RequestMap请设置为null 
	 * 如果使用plain的方式传递参数,RequeestString请为null
	 * 
	 * @param paramMethod--参数请求方式
	 * @param parammap---request参数
	 * @param paramstring--json参数请求
	 */
	public void setRequestParams(ParamMethod paramMethod,
			List<BasicNameValuePair> parammap, String paramstring) {
		// Only the argument matching the mode is stored and the other is ignored; NONE stores
		// nothing. Earlier values are not cleared, so calling with JSON then PLAIN leaves both the
		// JSON string and the list set while getmParamMethod reports PLAIN.
		mParamMethod =paramMethod;
		if (mParamMethod== ParamMethod.JSON) {
			mRequestJson = paramstring;
		} else if (mParamMethod== ParamMethod.PLAIN) {
			mRequestMap = parammap;
		}
	}

	/**
	 * 获取请求string,主要为json的数据
	 * 
	 * @return String
	 */
	public String getRequestString() {
		return mRequestJson;
	}

	/**
	 * 获取http参数请求,主要为request的parameter
	 * 
	 * @return {@link java.util.List}
	 */
	public List<BasicNameValuePair> getRequestMap() {
		return mRequestMap;
	}

	/**
	 * 通过默认的API设置http请求的一些通用header,比如user_agent等等
	 * 
	 * @param params
	 */
	public void setHeader(Map<String, String> params) {
		mHeaderMap = params;
	}

	/**
	 * 获取http请求的header
	 * 
	 * @return
	 */
	public Map<String, String> getHeader() {
		return mHeaderMap;
	}

	/**
	 * 增加http请求头中头信息,主要放一些username,token等等信息
	 * 
	 * @param method--- 设置cookie的方式，可选择通过字符串、方法
	 * @param cookiemap--
	 *            如果通过方法来设置cookie数值,则放入
	 * @param cookieString
	 *            ---如果通过字符串来设置cookie数值，则放入
	 */
	public void addCookie(CookieMethod method, Map<String, String> cookiemap,
			String cookieString) {
		// Same rule as setRequestParams: only the argument matching the mode is kept, and a
		// previously stored map or string remains.
		mCookieMethod = method;
		if (mCookieMethod == CookieMethod.COOKIE_MAP)
			mCookieMap = cookiemap;
		else if (mCookieMethod == CookieMethod.COOKIE_STRING)
			mCookieString = cookieString;
	}

	/**
	 * 获取cookie的字符串
	 * 
	 * @return mCookieString
	 */
	public String getCookiesString() {
		return mCookieString;
	}

	/**
	 * 获取cookie具体参数项
	 * 
	 * @return {@link java.util.Map}
	 */
	public Map<String, String> getCookieMap() {
		return mCookieMap;
	}

	@Override
	public String toString() {
		// Sections are appended with no separator between them and map entries each end in '&'; a
		// header map {Accept=json} adds "mHeaderMap is  ==== >  as bellowAccept=json&".
		StringBuilder stringBuilder = new StringBuilder();
		if (mUrl != null) {
			stringBuilder.append("url is  ==== > " + mUrl);
		}
		if (mHttpMethod != null) {
			stringBuilder.append("mHttpMethod is  ==== > " + mHttpMethod);
		}
		if (mParamMethod != null) {
			stringBuilder.append("mParamMethod is  ==== > " + mParamMethod);
		}
		if (mResponseMethod != null) {
			stringBuilder.append("mResponseMethod is  ==== > "
					+ mResponseMethod);
		}
		if (mCookieMethod != null) {
			stringBuilder.append("mCookieMethod is  ==== > " + mCookieMethod);
		}
		if (mHttpMethod != null) {
			stringBuilder.append("mHttpMethod is  ==== > " + mHttpMethod);
		}
		if (mHeaderMap != null) {
			stringBuilder.append("mHeaderMap is  ==== >  as bellow");
			for (Map.Entry<String, String> entry : mHeaderMap.entrySet()) {
				stringBuilder.append(entry.getKey() + "=" + entry.getValue()
						+ "&");
			}
		}
		if (mRequestMap != null) {
			stringBuilder.append("requestMap is  ==== >  as bellow");
			// Each pair adds its key and value as two consecutive labelled pieces with no
			// separator.
			for (BasicNameValuePair req : mRequestMap) {
				stringBuilder.append("key is  ==== > " + req.getName());
				stringBuilder.append("value is  ==== > " + req.getValue());
			}
		}
		if (mRequestJson != null) {
			stringBuilder.append("mRequestJson is  ==== > " + mRequestJson);
		}
		if (mCookieMap != null) {
			stringBuilder.append("mCookieMap is  ==== >  as bellow");
			for (Map.Entry<String, String> entry : mCookieMap.entrySet()) {
				stringBuilder.append(entry.getKey() + "=" + entry.getValue()
						+ "&");
			}
		}
		if (mCookieString != null) {
			stringBuilder.append("mCookieString is  ==== > " + mCookieString);
		}
		return stringBuilder.toString();
	}
}
