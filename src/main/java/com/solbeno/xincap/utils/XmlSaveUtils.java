package com.solbeno.xincap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app in one SharedPreferences file.
 */
public class XmlSaveUtils {

	private static final String NAME = "xincap_config";

	private SharedPreferences mShare;

	public XmlSaveUtils(Context context) {
		mShare = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Written at once, so the value survives a task that is cleared right after.
	 */
	public boolean set(String key, String value) {
		return mShare.edit().putString(key, value).commit();
	}

	public SharedPreferences getShare() {
		return mShare;
	}
}
