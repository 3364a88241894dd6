package com.solbeno.xincap.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text and file parts of a multipart upload, in the order they were put.
 */
public class MultipartRequestParams
{

	private Map<String, String> mStringParams = new LinkedHashMap<String, String>();
	private Map<String, File> mFileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value)
	{
		mStringParams.put(key, value);
	}

	public void put(String key, File file)
	{
		mFileParams.put(key, file);
	}

	public Map<String, String> getStringParams()
	{
		return mStringParams;
	}

	public Map<String, File> getFileParams()
	{
		return mFileParams;
	}
}
