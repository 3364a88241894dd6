/*
 * Converts density-independent pixels to pixels for the current display.
 */
package com.solbeno.xincap.utils;

import android.content.Context;

public class ViewUtil {

	public static float dip2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
