/*
 * genProductArgs collects the order fields in a sorted map and adds a sign that genAppSign
 * computes over the other fields. It then writes each field as a CDATA element inside one root.
 * httpPost sends that XML, and decodeXml turns the flat reply back into a map. In both, failures
 * are logged and come back as an empty byte array or an empty map instead of being thrown.
 */
package com.lanhe.jingluoys.wxapi;

import android.util.Xml;

import com.bridera.jingluoys.util.MD5Util;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：统一下单的参数、签名、请求和返回的XML
 */
public class Util {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String MCH_ID = "YOUR_MCH_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";
	private static final String NOTIFY_URL = "YOUR_WX_NOTIFY_URL";

	/** 随机串 */
	public static String genNonceStr() {
		Random random = new Random();
		return MD5Util.MD5(String.valueOf(random.nextInt(10000)) + System.nanoTime());
	}

	/** 时间戳（秒） */
	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** 按参数名排序后拼成 a=1&b=2&key=密钥，取MD5并转大写 */
	public static String genAppSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders keys by string order whatever map is passed, so {b=2, a=1} is
		// signed as a=1&b=2& followed by key=.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(API_KEY);
		return MD5Util.MD5(sb.toString()).toUpperCase();
	}

	/**
	 * 统一下单请求的XML
	 *
	 * @param body 商品描述
	 * @param totalFee 金额（分）
	 */
	public static String genProductArgs(String body, String totalFee) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", APP_ID);
		params.put("body", body);
		params.put("mch_id", MCH_ID);
		params.put("nonce_str", genNonceStr());
		params.put("notify_url", NOTIFY_URL);
		// The order number is a separate hash of a small random number and the nano time, made
		// fresh on each call.
		params.put("out_trade_no", MD5Util.MD5(String.valueOf(new Random().nextInt(10000)) + System.nanoTime()));
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", totalFee);
		params.put("trade_type", "APP");
		// The sign is computed before it is added, so the signature covers every field except
		// itself.
		params.put("sign", genAppSign(params));
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
					.append("]]></").append(entry.getKey()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/** POST请求，返回应答内容；请求失败时返回空内容 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("utf-8"));
			out.close();
			// A non-200 status returns the same empty array as an exception, so callers cannot
			// tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把 <xml><a>1</a></xml> 解析成 {a=1}；内容为空或不是XML时得到空表 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root element is skipped and each other start tag takes its text; nextText
				// throws on nested elements, and the catch then returns what was read so far.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					xml.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}
}
