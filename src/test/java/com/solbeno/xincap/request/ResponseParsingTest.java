/*
 * Feeds hand-made 200 responses with a UTF-8 JSON content type into parseNetworkResponse of the
 * object and array POST requests. Each request must accept only its own JSON shape and return a
 * ParseError otherwise, and Chinese text must come through intact.
 */
package com.solbeno.xincap.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    private static NetworkResponse reply(String body) {
        // The charset in Content-Type makes the body decode as UTF-8. Without it, Volley falls
        // back to ISO-8859-1 and the Chinese text would be mangled.
        return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json;charset=UTF-8"), false);
    }

    @Test
    public void objectRequestTakesAnObjectAndRefusesAnArrayOrText() {
        // Null listeners are enough here because only parsing is exercised, never delivery.
        ObjectPostRequest request = new ObjectPostRequest("http://h/x", null, null, new HashMap<String, String>());
        Response<JSONObject> ok = request.parseNetworkResponse(reply("{\"success\":true,\"msg\":\"中文\"}"));
        assertTrue(ok.isSuccess());
        assertEquals("中文", ok.result.optString("msg"));
        Response<JSONObject> array = request.parseNetworkResponse(reply("[1,2]"));
        assertFalse(array.isSuccess());
        assertTrue(array.error instanceof ParseError);
        // A body that is not JSON at all fails too.
        assertFalse(request.parseNetworkResponse(reply("<html>")).isSuccess());
    }

    @Test
    public void arrayRequestTakesAnArrayAndRefusesAnObject() {
        ArrayPostRequest request = new ArrayPostRequest("http://h/x", null, null, new HashMap<String, String>());
        Response<JSONArray> ok = request.parseNetworkResponse(reply("[{\"name\":\"标签\"}]"));
        assertTrue(ok.isSuccess());
        assertEquals("标签", ok.result.optJSONObject(0).optString("name"));
        Response<JSONArray> object = request.parseNetworkResponse(reply("{\"success\":true}"));
        assertFalse(object.isSuccess());
        assertTrue(object.error instanceof ParseError);
    }
}
