package com.solbeno.xincap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solbeno.xincap.activity.PasswordFindActivity;
import com.solbeno.xincap.activity.PersonalInfoActivity;
import com.solbeno.xincap.activity.RegistActivity;

import java.io.File;

public class AppUtil {

	/**
	 * The same folder as Util.getBaseSavePath, ending in a separator.
	 */
	public static String getBaseSavePath(Context context) {
		return Util.getBaseSavePath(context);
	}

	public static void enterRegist(Activity activity) {
		activity.startActivity(new Intent(activity, RegistActivity.class));
	}

	public static void enterFindPassword(Activity activity) {
		activity.startActivity(new Intent(activity, PasswordFindActivity.class));
	}

	public static void enterPersonInfo(Activity activity, String headUrl, String labels, String name) {
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		intent.putExtra("url", headUrl);
		intent.putExtra("labels", labels);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

	/**
	 * The platform share sheet. The context may be the application context, so the chooser runs
	 * in a new task. A local image file goes along as the stream; an image url is not sent.
	 */
	public static void showShare(boolean silent, String platform, boolean captureView, Context context,
			String title, String url, String image, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		if (image != null && new File(image).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
		}
		Intent chooser = Intent.createChooser(intent, title);
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
