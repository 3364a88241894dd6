/*
 * Sends a form with text fields and files as one POST. getBody writes, in the params' order, a
 * part per text entry, then a part per file with a type guessed from its name, then the closing
 * boundary, all into memory; Volley sends it with the content type naming the same boundary. The
 * reply is parsed as a JSON object on Volley's worker thread and handed to the listener in
 * deliverResponse.
 */
package com.solbeno.xincap.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley POST request sending multipart/form-data (text and file parts); the reply must be a JSON
 * object.
 */
public class MultipartRequest extends Request<JSONObject>
{

	/**
	 * Fixed when the class loads and shared by every request, so getBodyContentType and getBody
	 * always name the same boundary.
	 */
	private static final String BOUNDARY = "----XincapFormBoundary" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";
	// Uploads get a minute per try.
	private static final int TIMEOUT_MS = 60 * 1000;

	private Response.Listener<JSONObject> mListener;
	private MultipartRequestParams mParams;

	public MultipartRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, MultipartRequestParams params)
	{
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
		// Zero retries: one try of up to a minute, after which the error listener is called.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType()
	{
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			for (Map.Entry<String, String> entry : mParams.getStringParams().entrySet())
			{
				write(bos, "--" + BOUNDARY + LINE_END);
				// Each text part is: --boundary, Content-Disposition with the field name,
				// Content-Type text/plain, an empty line, then the value and a line end.
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				write(bos, entry.getValue() + LINE_END);
			}
			for (Map.Entry<String, File> entry : mParams.getFileParams().entrySet())
			{
				File file = entry.getValue();
				// Judged by file extension only, e.g. photo.png gives image/png; names with no
				// known type fall back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null)
				{
					type = "application/octet-stream";
				}
				write(bos, "--" + BOUNDARY + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				write(bos, "Content-Type: " + type + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						bos.write(buffer, 0, len);
					}
				}
				finally
				{
					// Closed in finally so a read failure does not leave the file open.
					in.close();
				}
				// The line end after the file bytes ends the part before the next boundary.
				write(bos, LINE_END);
			}
			// The closing boundary carries a trailing --, which ends the form.
			write(bos, "--" + BOUNDARY + "--" + LINE_END);
		}
		catch (IOException e)
		{
			// getBody may only throw AuthFailureError, so a missing or unreadable file is wrapped
			// in it.
			throw new AuthFailureError("multipart body", e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String text) throws IOException
	{
		bos.write(text.getBytes("UTF-8"));
	}

	@Override
	protected void deliverResponse(JSONObject response)
	{
		if (mListener != null)
		{
			mListener.onResponse(response);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		}
		catch (JSONException je)
		{
			return Response.error(new ParseError(je));
		}
	}
}
