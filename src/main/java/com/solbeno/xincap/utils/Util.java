package com.solbeno.xincap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.solbeno.xincap.constants.RequestUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {

	/**
	 * Returns fallback when s is null, "" or "null" (what org.json gives for a JSON null).
	 */
	public static String checkNetString(String s, String fallback) {
		if (s == null || s.trim().length() == 0 || "null".equals(s.trim())) {
			return fallback;
		}
		return s;
	}

	public static boolean isEmptyString(String s) {
		return checkNetString(s, null) == null;
	}

	/**
	 * Absolute urls are returned as they are; a relative path gets the image host.
	 */
	public static String getImgNetUrl(String path) {
		path = checkNetString(path, null);
		if (path == null) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return RequestUrl.IMAGEURL + (path.startsWith("/") ? "" : "/") + path;
	}

	public static boolean isMobileNo(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static void saveBitmap(String filePath, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
		File dir = new File(dirPath);
		dir.mkdirs();
		saveBitmap(new File(dir, fileName).getPath(), bitmap);
	}

	/**
	 * Decodes the file sampled down near width x height, then crops it to that size. May return
	 * null.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
		options.inSampleSize = Math.max(sample, 1);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * The app's save folder, ending in a separator.
	 */
	public static String getBaseSavePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getPath() + File.separator;
	}
}
