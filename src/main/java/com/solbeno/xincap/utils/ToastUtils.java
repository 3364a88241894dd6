/*
 * Shows toasts from a string or a resource id; every overload ends in show, and the resource-id
 * ones resolve the text first.
 */
package com.solbeno.xincap.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers. A null context or a null text shows nothing.
 */
public class ToastUtils {

	public static void show(Context context, String msg, int duration) {
		if (context != null && msg != null) {
			Toast.makeText(context, msg, duration).show();
		}
	}

	public static void showShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		// Checked here as well, since getString must be called on the context before show's own
		// check runs.
		if (context != null) {
			show(context, context.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	public static void showLong(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		if (context != null) {
			show(context, context.getString(resId), Toast.LENGTH_LONG);
		}
	}
}
