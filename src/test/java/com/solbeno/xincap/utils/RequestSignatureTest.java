/*
 * Checks how request URLs are signed. The test rebuilds the expected verify value with its own
 * sign() and compares it with what VerifyUtil and RequestUrl produce. It covers fixed inputs with
 * known digests, query values encoded in the URL but signed raw, form posts whose fields are
 * signed but not put in the query, and JSON posts whose body is signed. query() turns a built URL
 * back into decoded parameters for these comparisons.
 */
package com.solbeno.xincap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solbeno.xincap.constants.RequestUrl;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestSignatureTest {

    /**
     * Splits after the first '?' on '&', then on the first '=', and URL-decodes each value into a
     * sorted map. A pair without '=' throws, and a repeated key keeps its last value.
     */
    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    /**
     * Builds one "key:value" string per parameter, plus "body:<json>" when a body is given, sorts
     * those strings, joins them with no separator, and returns the lowercase hex SHA-1 (40
     * characters). For example, {a=1, b=2} hashes "a:1b:2".
     */
    private static String sign(Map<String, String> params, String body) {
        String[] parts = new String[params.size() + (body == null ? 0 : 1)];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            parts[i++] = e.getKey() + ":" + e.getValue();
        }
        if (body != null) {
            parts[i] = "body:" + body;
        }
        // The whole "key:value" strings are sorted, not just the keys, so a body part sorts among
        // the parameters by its "body:" prefix.
        Arrays.sort(parts);
        return new String(Hex.encodeHex(DigestUtils.sha(String.join("", parts))));
    }

    @Test
    public void verifiedUrlCarriesEveryParameterAndTheSortedSha1() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "10");
        map.put("userId", "5");
        map.put("openid", "android");
        map.put("systime", "1700000000000");
        // systime is fixed, so the verify value is the same on every run and can be checked as a
        // literal.
        String url = VerifyUtil.generateVerifiedUrl("http://h//activity/findByPage", map, null);
        assertTrue(url.startsWith("http://h//activity/findByPage?"));
        assertTrue(url.endsWith("&verify=bb10f466bf2f6a7b7c90e5fad1176ab197cc7de9"));
        Map<String, String> sent = query(url);
        sent.remove("verify");
        // Apart from verify, the query carries exactly the given parameters with their values
        // unchanged.
        assertEquals(map, sent);

        Map<String, String> jsonQuery = new HashMap<>();
        jsonQuery.put("openid", "android");
        jsonQuery.put("systime", "1700000000000");
        String body = "{\"objId\":\"12\",\"userId\":\"5\",\"content\":\"hi\",\"type\":\"2\"}";
        String post = VerifyUtil.generateVerifiedUrl("http://h//comment/add", jsonQuery, body);
        // Only openid and systime go in this query. The body changes the signature, not the
        // parameters.
        assertTrue(post.endsWith("&verify=dddfb8f03a9c30494d6f5a840f29d9a17738c10b"));
    }

    @Test
    public void valuesAreEncodedInTheQueryButSignedRaw() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("searchKey", "a b&话题");
        String url = RequestUrl.getSolbeNoUrl("http://h//topic/searchTopics", map, true);
        // In the query the space becomes '+', '&' is escaped, and the Chinese is percent-encoded
        // as UTF-8 bytes. sign() below uses the decoded values, so the signature covers the raw
        // text.
        assertTrue(url.contains("searchKey=a+b%26%E8%AF%9D%E9%A2%98&"));
        Map<String, String> sent = query(url);
        String verify = sent.remove("verify");
        assertEquals("android", sent.get("openid"));
        assertTrue(sent.containsKey("systime"));
        assertEquals(sign(sent, null), verify);
    }

    @Test
    public void formPostSendsOpenidAndSystimeAndSignsThemWithTheForm() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("mobile", "13800000000");
        form.put("password", "123456");
        String url = RequestUrl.getSolbeNoUrl("http://h//user/login", form, false);
        Map<String, String> sent = query(url);
        String verify = sent.remove("verify");
        assertEquals("android", sent.get("openid"));
        assertTrue(sent.containsKey("systime"));
        // The form fields are not in the query. Only openid and systime are.
        assertEquals(2, sent.size());
        // The signature still covers the form fields, so they are added back before it is
        // recomputed.
        sent.putAll(form);
        assertEquals(sign(sent, null), verify);
    }

    @Test
    public void jsonPostSignsTheBodyAndSendsOnlyOpenidSystimeVerify() throws Exception {
        String body = "{\"tradeMemberId\":\"1\",\"tradeAmount\":\"5\"}";
        String url = RequestUrl.getSolbeNoUrl("http://h//pay/payAddRecord", new HashMap<String, String>(), false, body);
        Map<String, String> sent = query(url);
        String verify = sent.remove("verify");
        assertEquals(2, sent.size());
        assertEquals(sign(sent, body), verify);
        // Adding the body keeps the 40-character length but changes the hash.
        assertEquals(sign(sent, null).length(), verify.length());
        assertTrue(!sign(sent, null).equals(verify));
    }
}
