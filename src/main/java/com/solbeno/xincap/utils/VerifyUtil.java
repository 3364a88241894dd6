/*
 * Builds signed request URLs: parameters go into the query string URL-encoded, while a raw
 * key:value copy of each, plus the body when present, is sorted and hashed with SHA-1 into a
 * trailing verify parameter. generateParamsMap supplies openid and systime parameters for that
 * step, and getMapToJson copies a parameter map into a JSONObject.
 */
package com.solbeno.xincap.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyUtil {

	/**
	 * 把参数拼接到请求地址后，并附加由排序后的参数（及body）计算出的SHA-1校验值verify
	 * 
	 * @param reqUrl
	 *            请求地址
	 * @param map
	 *            请求参数
	 * @param body
	 *            请求体，可为空
	 * @return
	 */
	public static String generateVerifiedUrl(String reqUrl, Map<String, String> map,String body) {
		StringBuffer sb = new StringBuffer(
				reqUrl + "?");
		
		// One slot per parameter plus a body slot only when the body is non-empty, so every slot
		// is filled before sorting.
		String[] verifyArray = new String[map.size() + (TextUtils.isEmpty(body) ? 0 : 1)];
		int i = 0;
		for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			String value = map.get(key);
			verifyArray[i] = key + ":" + value;

			Log.e("xiaoming", "name=" + key + " values=" + value);
			try {
				// Each pair ends with &, so the verify parameter appended last follows directly.
				sb.append(key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			i++;
		}

		if (!TextUtils.isEmpty(body)) {
			// body参与校验
			verifyArray[i] = "body" + ":" + body;
		}
		// Sorting whole key:value strings makes the hash independent of map iteration order; for
		// example {b=2, a=1} concatenates to a:1b:2.
		Arrays.sort(verifyArray);

		StringBuilder sbTemp = new StringBuilder();
		for (String string : verifyArray) {
			sbTemp.append(string);
		}

		String verifyStr = sbTemp.toString();
		System.out.println("加密前的字符串:" + verifyStr);
		// DigestUtils.sha is SHA-1, and encodeHex turns it into 40 lowercase hex characters.
		String verifyStr1 = new String(Hex.encodeHex(DigestUtils.sha(verifyStr)));
		sb.append("verify=" + verifyStr1);
		System.out.println("sb>>>>>>>>>>"+sb.toString());
		return sb.toString();
	}

	/**
	 * 生成包含openid和systime的参数
	 * 
	 * @return
	 */
	public static Map<String, String> generateParamsMap() {

		// openid is a fixed value here, while systime is the current epoch ms as text.
		String openid = "1";
		String systime = String.valueOf(System.currentTimeMillis());
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		params.put("systime", systime);
		return params;
	}


	/**
	 * Copies each entry as a string member; a JSONException from put propagates to the caller.
	 */
	public static JSONObject getMapToJson(Map<String, String> param) throws JSONException {
		   Map<String, String> current_map = param;
		   JSONObject json_one = new JSONObject();
		   for (Iterator<Map.Entry<String, String>> iterator = current_map.entrySet().iterator(); iterator
		     .hasNext();) {
		    Map.Entry<String, String> entry = iterator.next();
		    json_one.put(entry.getKey(), entry.getValue());
		   }
		   return json_one;
		 
		  }
}
