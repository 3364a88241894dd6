/*
 * Volley request that POSTs the given string map as form parameters and turns the reply body into
 * a JSONArray. Volley calls getParams to build the body and parseNetworkResponse on a worker
 * thread, then deliverResponse with the parsed array. A charset or JSON failure becomes a
 * ParseError routed to the error listener passed to the superclass.
 */
package com.solbeno.xincap.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayPostRequest extends Request<JSONArray>
{
	private Response.Listener<JSONArray> mListener;
	private Map<String, String> mMap;

	public ArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> paramMap)
	{
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = paramMap;
		
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError
	{
		return mMap;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// The cache headers let Volley's cache follow the server's expiry rules for this
			// reply.
			return Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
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

	@Override
	protected void deliverResponse(JSONArray response)
	{
		// A null listener drops successful results silently; errors still reach the error
		// listener.
		if (mListener != null)
		{
			mListener.onResponse(response);
		}	
	}
}
