/*
 * Small helpers for short toasts and info-level logging.
 */
package com.solbeno.xincap.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class TLUtil {
	/**
	 * 显示Toast（short）
	 * 
	 * @param content
	 */
	public static void showToast(Context context, String content){
		// A null context is ignored silently instead of throwing.
		if(context != null){
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示Toast（short）
	 * @param context
	 * @param resid
	 */
	public static void showToast(Context context, int resid){
		if(context != null){
			// The id is resolved through the context's resources; an unknown id throws
			// Resources.NotFoundException.
			String content = context.getResources().getString(resid);
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 输出日志
	 * @param object
	 */
	public static void printLog(Object object){
		// Logs under the tag OUTPUT at info level; object must be non-null since toString is
		// called on it directly.
		Log.i("OUTPUT", object.toString());
	}

}
