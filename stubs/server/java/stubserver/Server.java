// Stands in for the app's backend, which can't be had: a small in-memory server on 127.0.0.1 that
// answers the app's API, its uploads, images and WebView pages from stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Server implements HttpHandler {
    private static final long DAY = 24L * 3600 * 1000;

    private HttpServer mHttp;
    private final Map<String, Supplier<Object>> mRoutes = new HashMap<>();
    private final Random mRandom = new Random();

    private long mStart;
    private int mSeq;
    private JSONObject mMerchant;
    private JSONObject mVersion;
    private JSONArray mLabels;
    private List<JSONObject> mUsers, mNews, mEvents, mCategories, mTopics, mComments, mBanners,
            mMessages, mCoins, mVideos, mJoins;
    private final List<String> mFavs = new ArrayList<>(); // "userId|type|objId"
    private final List<String> mComplaints = new ArrayList<>();
    private final List<String> mAdvices = new ArrayList<>();
    private final List<JSONObject> mPays = new ArrayList<>();
    private final Map<String, String> mCodes = new HashMap<>(); // "mobile|type" and "mobile" -> code
    private final Map<String, byte[]> mFiles = new HashMap<>();

    // the request being handled (handle() is synchronized)
    private Map<String, String> q;
    private String mBody;
    private String mHost;
    private String mFailNext;
    private Map<String, String> mForm;

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private Server(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this);
        routes();
        reset();
    }

    public static Server start(int port) {
        try {
            Server server = new Server(port);
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** Favourites held, each "userId|type|objId" (type 0 activity, 1 news, 2 topic). */
    public synchronized List<String> favorites() {
        return new ArrayList<>(mFavs);
    }

    /** Takes requests again on the same port after stop(), keeping the content. */
    public void restart() {
        try {
            mHttp = HttpServer.create(mHttp.getAddress(), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mHttp.createContext("/", this);
        mHttp.start();
    }

    /** Reloads the starting content. */
    public synchronized void reset() {
        mFailNext = null;
        JSONObject d;
        try (InputStream in = Server.class.getResourceAsStream("/server-data.json")) {
            d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        mStart = System.currentTimeMillis();
        mSeq = 1000;
        mMerchant = d.optJSONObject("merchant");
        mVersion = d.optJSONObject("version");
        mLabels = d.optJSONArray("labels");
        mUsers = list(d, "users");
        mNews = list(d, "news");
        mEvents = list(d, "events");
        mCategories = list(d, "categories");
        mTopics = list(d, "topics");
        mComments = list(d, "comments");
        mBanners = list(d, "banners");
        mMessages = list(d, "messages");
        mCoins = list(d, "coins");
        mVideos = list(d, "videos");
        mJoins = list(d, "joins");
        for (JSONObject e : mEvents) {
            for (String k : new String[] {"start", "end", "close"}) {
                put(e, k, at(e.optDouble(k)));
            }
        }
        mFavs.clear();
        JSONArray favs = d.optJSONArray("favs");
        for (int i = 0; i < favs.length(); i++) {
            mFavs.add(favs.optString(i));
        }
        mComplaints.clear();
        mAdvices.clear();
        mPays.clear();
        mCodes.clear();
        mFiles.clear();
    }

    /** The last verify code made for this mobile (the log stands in for the SMS gateway). */
    public synchronized String verifyCode(String mobile) {
        return mCodes.get(mobile);
    }

    /** The next request to path answers HTTP 500, as a call that fails on the network would. */
    public synchronized void failNext(String path) {
        mFailNext = path;
    }

    /** Complaints received, each "type:objId:userId:reason" (activity reports: type "activity"). */
    public synchronized List<String> complaints() {
        return new ArrayList<>(mComplaints);
    }

    /** Feedback received, each "userId:content". */
    public synchronized List<String> advices() {
        return new ArrayList<>(mAdvices);
    }

    /** Recharge orders recorded, each "userId:amount". */
    public synchronized List<String> pays() {
        List<String> list = new ArrayList<>();
        for (JSONObject o : mPays) {
            list.add(o.optString("userId") + ":" + o.optString("amount"));
        }
        return list;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stubserver on http://127.0.0.1:" + port);
    }

    // ---------------------------------------------------------------- transport

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().toString().replaceFirst("^/+", "/");
            int qi = uri.indexOf('?');
            String path = qi < 0 ? uri : uri.substring(0, qi);
            q = query(qi < 0 ? "" : uri.substring(qi + 1));
            byte[] raw = ex.getRequestBody().readAllBytes();
            mBody = new String(raw, StandardCharsets.UTF_8);
            mForm = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")
                    ? query(mBody) : new LinkedHashMap<String, String>();
            if (!mForm.isEmpty()) {
                mBody = "";
            }
            mHost = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals(mFailNext)) {
                mFailNext = null;
                send(ex, 500, "text/plain;charset=UTF-8", "failed".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/imageServer/imageServer/saveMultiFile")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                sendJson(ex, upload(raw, type, path.endsWith("WithCompress")));
            } else if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
            } else if (mRoutes.containsKey(path)) {
                JSONObject env = new JSONObject();
                try {
                    if (!verified()) {
                        throw new Fail("校验失败");
                    }
                    Object content = mRoutes.get(path).get();
                    env.put("success", true).put("msg", "成功");
                    if (content != null) {
                        env.put("content", content);
                    }
                } catch (Fail f) {
                    env.put("success", false).put("msg", f.getMessage());
                }
                sendJson(ex, env);
            } else {
                String html = page(path);
                if (html == null) {
                    send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private boolean verified() throws Exception {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!"verify".equals(e.getKey())) {
                parts.add(e.getKey() + ":" + e.getValue());
            }
        }
        for (Map.Entry<String, String> e : mForm.entrySet()) {
            parts.add(e.getKey() + ":" + e.getValue());
        }
        if (!mBody.isEmpty()) {
            parts.add("body:" + mBody);
        }
        Collections.sort(parts);
        byte[] sha = MessageDigest.getInstance("SHA-1")
                .digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(q.get("verify"));
    }

    private void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> list(JSONObject d, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = d.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private long at(double days) {
        return mStart + (long) (days * DAY);
    }

    private long time(JSONObject o) {
        return o.has("time") ? o.optLong("time") : at(o.optDouble("days", 0));
    }

    private String p(String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private int pInt(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JSONObject body() {
        try {
            return new JSONObject(mBody);
        } catch (JSONException e) {
            throw new Fail("请求格式错误");
        }
    }

    private String img(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : mHost + "/img/" + name;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject need(JSONObject o, String msg) {
        if (o == null) {
            throw new Fail(msg);
        }
        return o;
    }

    private JSONObject user(String id) {
        return find(mUsers, "id", id);
    }

    private JSONObject needUser(String id) {
        return need(user(id), "用户不存在，请重新登录");
    }

    private JSONObject page(List<JSONObject> all) {
        int pageNo = Math.max(1, pInt("pageNo", 1));
        int pageSize = pInt("pageSize", 10);
        if (pageSize <= 0) {
            pageSize = 10;
        }
        JSONArray items = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            items.put(all.get(i));
        }
        return obj("items", items, "lastPage", pageNo * pageSize >= all.size());
    }

    private List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong(this::time).reversed());
        return sorted;
    }

    private String newCode() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }

    private static void mobileOk(String mobile) {
        if (mobile.isEmpty()) {
            throw new Fail("请输入手机号");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("手机号格式不正确");
        }
    }

    private void checkCode(String mobile, String type) {
        String code = mCodes.get(mobile + "|" + type);
        if (code == null || !code.equals(p("verifyCode"))) {
            throw new Fail("验证码错误");
        }
        mCodes.remove(mobile + "|" + type);
    }

    private static void passwordOk(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("密码长度为6-20位");
        }
    }

    private boolean fav(String userId, int type, String objId) {
        return mFavs.contains(userId + "|" + type + "|" + objId);
    }

    private void setFav(boolean on, String userId, int type, String objId) {
        needUser(userId);
        String key = userId + "|" + type + "|" + objId;
        mFavs.remove(key);
        if (on) {
            mFavs.add(key);
        }
    }

    private List<JSONObject> favs(String userId, int type, List<JSONObject> objects) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = mFavs.size() - 1; i >= 0; i--) {
            String[] f = mFavs.get(i).split("\\|", 3);
            JSONObject o = find(objects, "id", f[2]);
            if (f[0].equals(userId) && f[1].equals("" + type) && o != null) {
                list.add(o);
            }
        }
        return list;
    }

    private int commentCount(int type, String objId) {
        int n = 0;
        for (JSONObject c : mComments) {
            if (c.optInt("type") == type && c.optString("objId").equals(objId)) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- users

    private JSONObject loginContent(JSONObject u) {
        return obj("id", u.optString("id"), "userName", u.optString("userName"), "mobile", u.optString("mobile"),
                "headPic", img(u.optString("headPic")), "selfLabel", u.optString("selfLabel"),
                "money", u.optString("money", "0"), "selfCode", u.optString("selfCode"),
                "inviteCode", u.optString("inviteCode"), "changeCode", u.optBoolean("changeCode"),
                "merchantId", u.optString("merchantId", "1"), "sex", u.optInt("sex", 2));
    }

    /** The merchant an invite code binds to: 66888 or another user's own code. */
    private String inviteMerchant(String code) {
        if ("66888".equals(code)) {
            return mMerchant.optString("id");
        }
        JSONObject inviter = find(mUsers, "selfCode", code);
        return inviter == null ? null : inviter.optString("merchantId");
    }

    /** The login's credentials come in its form body, not in the address. */
    private Object login() {
        String mobile = mForm.getOrDefault("mobile", "");
        mobileOk(mobile);
        JSONObject u = need(find(mUsers, "mobile", mobile), "该手机号未注册");
        if (!u.optString("password").equals(mForm.get("password"))) {
            throw new Fail("密码错误");
        }
        return loginContent(u);
    }

    private Object sendVerifyCode() {
        String mobile = p("mobile");
        mobileOk(mobile);
        boolean exists = find(mUsers, "mobile", mobile) != null;
        if ("0".equals(p("type")) && exists) {
            throw new Fail("该手机号已注册");
        }
        if ("1".equals(p("type")) && !exists) {
            throw new Fail("该手机号未注册");
        }
        String code = newCode();
        mCodes.put(mobile + "|" + p("type"), code);
        mCodes.put(mobile, code);
        System.out.println("[stubserver] SMS to " + mobile + " (type " + p("type") + "): 验证码 " + code);
        return null;
    }

    private Object regist() {
        String mobile = p("mobile");
        mobileOk(mobile);
        if (find(mUsers, "mobile", mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        if (p("userName").trim().isEmpty()) {
            throw new Fail("请输入昵称");
        }
        passwordOk(p("password"));
        String merchantId = q.containsKey("inviteCode") ? inviteMerchant(p("inviteCode")) : mMerchant.optString("id");
        if (merchantId == null) {
            throw new Fail("邀请码不存在");
        }
        checkCode(mobile, "0");
        int id = ++mSeq;
        mUsers.add(obj("id", id, "mobile", mobile, "password", p("password"), "userName", p("userName"),
                "headPic", "", "selfLabel", "", "money", "0", "selfCode", String.format("%05d", 80000 + id),
                "inviteCode", p("inviteCode"), "changeCode", false, "merchantId", merchantId, "sex", 2));
        return null;
    }

    private Object resetPassword() {
        mobileOk(p("mobile"));
        JSONObject u = need(find(mUsers, "mobile", p("mobile")), "该手机号未注册");
        passwordOk(p("password"));
        checkCode(p("mobile"), "1");
        put(u, "password", p("password"));
        return null;
    }

    private Object updatePassword() {
        JSONObject u = need(find(mUsers, "mobile", p("mobile")), "该手机号未注册");
        if (!u.optString("password").equals(p("oldPassword"))) {
            throw new Fail("原密码错误");
        }
        passwordOk(p("newPassword"));
        put(u, "password", p("newPassword"));
        return null;
    }

    private Object updateUserFields() {
        JSONObject u = needUser(p("userId"));
        String property = p("property");
        String value = p("value");
        switch (property) {
            case "sex":
                put(u, "sex", pInt("value", 2));
                break;
            case "userName":
                if (value.trim().isEmpty()) {
                    throw new Fail("昵称不能为空");
                }
                // fall through
            case "headPic":
            case "selfLabel":
                put(u, property, value);
                break;
            case "selfCode":
                JSONObject other = find(mUsers, "selfCode", value);
                if (value.length() != 5 || "66888".equals(value) || (other != null && other != u)) {
                    throw new Fail("该邀请码不可用");
                }
                put(u, "selfCode", value);
                put(u, "changeCode", true);
                break;
            default:
                throw new Fail("不支持修改该项");
        }
        return null;
    }

    private Object inviteUser() {
        JSONObject u = needUser(p("userId"));
        String code = p("inviteCode");
        if (code.equals(u.optString("selfCode"))) {
            throw new Fail("不能填写自己的邀请码");
        }
        String merchantId = inviteMerchant(code);
        if (merchantId == null) {
            throw new Fail("邀请码不存在");
        }
        put(u, "inviteCode", code);
        put(u, "merchantId", merchantId);
        if (u.optString("selfCode").isEmpty()) {
            put(u, "selfCode", String.format("%05d", 80000 + u.optInt("id")));
        }
        return obj("selfCode", u.optString("selfCode"), "merchantId", merchantId);
    }

    private Object addAdvice() {
        needUser(p("userId"));
        if (p("content").trim().isEmpty()) {
            throw new Fail("请输入反馈内容");
        }
        mAdvices.add(p("userId") + ":" + p("content"));
        return null;
    }

    private Object payAddRecord() {
        JSONObject b = body();
        needUser(b.optString("tradeMemberId"));
        double amount;
        try {
            amount = Double.parseDouble(b.optString("tradeAmount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Fail("充值金额不正确");
        }
        String tradeNo = "XC" + System.currentTimeMillis() + (++mSeq);
        mPays.add(obj("tradeNo", tradeNo, "userId", b.optString("tradeMemberId"), "amount", b.optString("tradeAmount"),
                "time", System.currentTimeMillis()));
        return obj("tradeNo", tradeNo);
    }

    private List<JSONObject> ofUser(List<JSONObject> list) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : newest(list)) {
            if (o.optString("userId").equals(p("userId"))) {
                mine.add(o);
            }
        }
        return mine;
    }

    // ---------------------------------------------------------------- activities

    private JSONObject event(String id) {
        return need(find(mEvents, "id", id), "活动不存在");
    }

    private JSONObject join(JSONObject a, String userId) {
        for (JSONObject j : mJoins) {
            if (j.optInt("a") == a.optInt("id") && j.optString("u").equals(userId)) {
                return j;
            }
        }
        return null;
    }

    private int joinNum(JSONObject a) {
        int n = 0;
        for (JSONObject j : mJoins) {
            if (j.optInt("a") == a.optInt("id")) {
                n++;
            }
        }
        return n;
    }

    private JSONArray drawn(JSONObject j) {
        if (!j.has("drawn")) {
            put(j, "drawn", new JSONArray());
        }
        return j.optJSONArray("drawn");
    }

    private boolean lotteryDone(JSONObject a, JSONObject j) {
        return j.has("award") || drawn(j).length() >= a.optJSONObject("award").optJSONArray("rounds").length();
    }

    private int joinStatu(JSONObject a, String userId, boolean list) {
        long now = System.currentTimeMillis();
        JSONObject j = join(a, userId);
        int s;
        if (j == null) {
            s = now > a.optLong("end") ? -5 : now > a.optLong("close") ? -10 : joinNum(a) >= a.optInt("plan") ? 2 : 0;
        } else if (!j.optBoolean("signed")) {
            s = now < a.optLong("close") ? 1 : now < a.optLong("end") ? 3 : -5;
        } else if (a.has("questions") && !j.has("answers")) {
            s = 8;
        } else if (a.has("award")) {
            s = lotteryDone(a, j) ? 15 : 13;
        } else {
            s = a.has("questions") ? 10 : 5;
        }
        return list && s >= 3 ? 1 : s;
    }

    private JSONObject eventItem(JSONObject a) {
        String cat = a.optString("cat");
        return obj("id", a.optInt("id"), "name", a.optString("name"), "picUrl", img("a" + a.optInt("id") + ".png"),
                "startTime", a.optLong("start"), "joinNum", joinNum(a), "joinStatu", joinStatu(a, p("userId"), true),
                "categoryName", cat, "type", cat, "address", address(a));
    }

    private String address(JSONObject a) {
        return a.optString("address", mMerchant.optString("address"));
    }

    private double place(JSONObject a, String key) {
        return a.optDouble(key, mMerchant.optDouble(key));
    }

    private Object findDetail() {
        JSONObject a = event(p("activityId"));
        String id = a.optString("id");
        JSONArray flow = new JSONArray();
        for (String step : new String[] {"签到入场", a.optString("name"), "合影留念"}) {
            flow.put(obj("content", step));
        }
        return obj("picUrl", img("a" + id + ".png"), "name", a.optString("name"),
                "shareContent", a.optString("name") + "，快来一起参加吧！", "categoryName", a.optString("cat"),
                "activityLabel", a.optJSONArray("labels"), "joinStatu", joinStatu(a, p("userId"), false),
                "award", a.has("award"), "question", a.has("questions"), "latitude", place(a, "latitude"), "longitude", place(a, "longitude"),
                "userHeadPic", img(mMerchant.optString("logoPic")), "commentNum", commentCount(0, id),
                "startTime", a.optLong("start"), "endTime", a.optLong("end"), "joinNum", joinNum(a),
                "planNum", a.optInt("plan"), "money", a.optInt("money"), "moneyType", a.optString("moneyType"),
                "content", mHost + "/activity/content?id=" + id, "address", address(a),
                "favorite", fav(p("userId"), 0, id), "activityFlow", flow);
    }

    private Object findActivityJoinUser() {
        JSONObject a = event(p("activityId"));
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject j : mJoins) {
            JSONObject u = j.optInt("a") == a.optInt("id") ? user(j.optString("u")) : null;
            if (u != null) {
                users.add(obj("userName", u.optString("userName"), "headPic", img(u.optString("headPic")),
                        "selfLabel", u.optString("selfLabel"), "position", ""));
            }
        }
        return page(users);
    }

    private Object joinActivity() {
        JSONObject a = event(p("activityId"));
        needUser(p("userId"));
        int s = joinStatu(a, p("userId"), false);
        if (s != 0) {
            throw new Fail(s == -5 ? "活动已结束" : s == -10 ? "报名已截止" : s == 2 ? "报名人数已满" : "您已报名该活动");
        }
        mJoins.add(obj("a", a.optInt("id"), "u", Integer.parseInt(p("userId")), "intro", p("intro"),
                "time", System.currentTimeMillis()));
        return null;
    }

    private JSONObject needJoin(JSONObject a) {
        needUser(p("userId"));
        return need(join(a, p("userId")), "您未报名该活动");
    }

    private Object joinActivityCancel() {
        mJoins.remove(needJoin(event(p("activityId"))));
        return null;
    }

    private Object signActivity() {
        JSONObject a = event(p("activityId"));
        JSONObject j = needJoin(a);
        if (System.currentTimeMillis() > a.optLong("end")) {
            throw new Fail("活动已结束");
        }
        if (j.optBoolean("signed")) {
            throw new Fail("您已签到");
        }
        put(j, "signed", true);
        return null;
    }

    private Object findUserActivity() {
        needUser(p("userId"));
        List<JSONObject> list = new ArrayList<>();
        for (int i = mJoins.size() - 1; i >= 0; i--) {
            if (mJoins.get(i).optString("u").equals(p("userId"))) {
                list.add(eventItem(find(mEvents, "id", mJoins.get(i).optString("a"))));
            }
        }
        return page(list);
    }

    private JSONArray questions(JSONObject a, JSONObject answers) {
        JSONArray src = a.optJSONArray("questions");
        JSONArray out = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject question = src.optJSONObject(i);
            JSONObject o = obj("id", question.optString("id"), "type", question.optString("type"),
                    "question", question.optString("question"), "items", question.optString("items"));
            if (answers != null) {
                put(o, "options", answers.optString(question.optString("id")));
            }
            out.put(o);
        }
        return out;
    }

    private Object answerActivityQuestion() {
        JSONObject a = event(p("activityId"));
        JSONObject j = needJoin(a);
        if (!a.has("questions")) {
            throw new Fail("该活动没有问卷");
        }
        if (j.has("answers")) {
            throw new Fail("您已提交过问卷");
        }
        JSONObject answers = parseAnswers(a.optJSONArray("questions"), p("answers"));
        if (answers == null) {
            throw new Fail("问卷答案格式错误");
        }
        put(j, "answers", answers);
        return null;
    }

    /** Walks the question list: "<id>:" then the chosen label, the chosen labels joined by ',' or the text; ';' between questions. */
    private static JSONObject parseAnswers(JSONArray qs, String s) {
        JSONObject answers = new JSONObject();
        int pos = 0;
        for (int i = 0; i < qs.length(); i++) {
            JSONObject qn = qs.optJSONObject(i);
            String head = (i > 0 ? ";" : "") + qn.optString("id") + ":";
            if (!s.startsWith(head, pos)) {
                return null;
            }
            pos += head.length();
            String next = i + 1 < qs.length() ? ";" + qs.optJSONObject(i + 1).optString("id") + ":" : null;
            String[] items = qn.optString("items").split(",");
            String answer = null;
            if ("0".equals(qn.optString("type"))) {
                for (String item : items) {
                    int end = pos + item.length();
                    if (!item.isEmpty() && s.startsWith(item, pos)
                            && (next == null ? end == s.length() : s.startsWith(next, end))) {
                        answer = item;
                    }
                }
                pos += answer == null ? 0 : answer.length();
            } else if ("1".equals(qn.optString("type"))) {
                List<String> chosen = new ArrayList<>();
                for (String item : items) {
                    String sep = chosen.isEmpty() ? "" : ",";
                    if (!item.isEmpty() && s.startsWith(sep + item, pos)) {
                        chosen.add(item);
                        pos += sep.length() + item.length();
                    }
                }
                answer = chosen.isEmpty() ? null : String.join(",", chosen);
            } else {
                int end = next == null ? s.length() : s.indexOf(next, pos);
                answer = end <= pos ? null : s.substring(pos, end);
                pos = Math.max(end, pos);
            }
            if (answer == null) {
                return null;
            }
            put(answers, qn.optString("id"), answer);
        }
        return pos == s.length() ? answers : null;
    }

    private JSONObject tier(JSONObject a, String tierId) {
        JSONArray tiers = a.optJSONObject("award").optJSONArray("tiers");
        for (int i = 0; i < tiers.length(); i++) {
            if (tiers.optJSONObject(i).optString("id").equals(tierId)) {
                return tiers.optJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> winners(JSONObject a) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject j : mJoins) {
            if (j.optInt("a") == a.optInt("id") && j.has("award")) {
                list.add(j);
            }
        }
        list.sort(Comparator.comparingLong(j -> j.optLong("awardTime")));
        return list;
    }

    private Object signAward() {
        JSONObject a = event(p("activityId"));
        JSONObject j = join(a, p("userId"));
        int s = j == null ? 0 : joinStatu(a, p("userId"), false);
        if (!a.has("award") || (s != 13 && s != 15) || System.currentTimeMillis() < a.optLong("start")) {
            return obj("statu", 5, "nextRound", false, "awardName", "", "level", 0);
        }
        if (j.has("award")) {
            JSONObject t = tier(a, j.optString("award"));
            return obj("statu", 25, "nextRound", false, "awardName", t.optString("awardName"), "level", t.optInt("level"));
        }
        JSONArray rounds = a.optJSONObject("award").optJSONArray("rounds");
        JSONArray drawn = drawn(j);
        if (drawn.length() >= rounds.length()) {
            return obj("statu", 10, "nextRound", false, "awardName", "", "level", 0);
        }
        JSONObject round = rounds.optJSONObject(drawn.length());
        drawn.put(round.optString("roundId"));
        int wonInRound = 0;
        for (JSONObject w : winners(a)) {
            wonInRound += w.optString("awardRound").equals(round.optString("roundId")) ? 1 : 0;
        }
        JSONObject prize = null;
        JSONArray tiers = a.optJSONObject("award").optJSONArray("tiers");
        for (int i = 0; i < tiers.length() && prize == null; i++) {
            int given = 0;
            for (JSONObject w : winners(a)) {
                given += w.optString("award").equals(tiers.optJSONObject(i).optString("id")) ? 1 : 0;
            }
            prize = given < tiers.optJSONObject(i).optInt("num") ? tiers.optJSONObject(i) : null;
        }
        if (prize != null && wonInRound < round.optInt("prizes")) {
            put(j, "award", prize.optString("id"));
            put(j, "awardRound", round.optString("roundId"));
            put(j, "awardTime", System.currentTimeMillis());
            return obj("statu", 15, "nextRound", false, "awardName", prize.optString("awardName"),
                    "level", prize.optInt("level"));
        }
        return obj("statu", 20, "nextRound", drawn.length() < rounds.length(), "awardName", "", "level", 0);
    }

    private JSONObject winnerItem(JSONObject a, JSONObject w) {
        JSONObject u = user(w.optString("u"));
        JSONObject t = tier(a, w.optString("award"));
        return obj("userName", u == null ? "" : u.optString("userName"), "phone", u == null ? "" : u.optString("mobile"),
                "createTime", w.optLong("awardTime"), "awardName", t.optString("awardName"), "level", t.optInt("level"),
                "roundId", w.optString("awardRound"));
    }

    private Object findUserAward() {
        JSONObject a = event(p("activityId"));
        JSONObject award = a.has("award") ? a.optJSONObject("award") : obj("tiers", new JSONArray(), "rounds", new JSONArray());
        JSONObject j = join(a, p("userId"));
        JSONObject res = obj("award", false, "awardName", "", "awardLevel", 0,
                "msg", j != null && drawn(j).length() > 0 ? "很遗憾，您没有中奖" : "您还没有参与抽奖");
        if (j != null && j.has("award")) {
            JSONObject t = tier(a, j.optString("award"));
            put(res, "award", true);
            put(res, "awardName", t.optString("awardName"));
            put(res, "awardLevel", t.optInt("level"));
            put(res, "createTime", j.optLong("awardTime"));
            put(res, "msg", "恭喜您获得" + t.optString("awardName"));
        }
        JSONArray tiers = award.optJSONArray("tiers");
        JSONArray listActAward = new JSONArray();
        int total = 0;
        for (int i = 0; i < tiers.length(); i++) {
            JSONObject t = tiers.optJSONObject(i);
            total += t.optInt("num");
            listActAward.put(obj("id", t.optString("id"), "level", t.optInt("level"), "awardName", t.optString("awardName")));
        }
        JSONArray rounds = award.optJSONArray("rounds");
        JSONArray listRound = new JSONArray();
        for (int i = 0; i < rounds.length(); i++) {
            listRound.put(obj("index", rounds.optJSONObject(i).optString("index"),
                    "roundId", rounds.optJSONObject(i).optString("roundId")));
        }
        JSONArray listUser = new JSONArray();
        for (JSONObject w : winners(a)) {
            if (p("roundId").isEmpty() || p("roundId").equals(w.optString("awardRound"))) {
                listUser.put(winnerItem(a, w));
            }
        }
        put(res, "totalValue", "" + total);
        put(res, "listActAward", listActAward);
        put(res, "listRound", listRound);
        put(res, "listUser", listUser);
        return res;
    }

    // ---------------------------------------------------------------- news, topics, comments

    private JSONObject newsItem(JSONObject n) {
        String id = n.optString("id");
        return obj("id", id, "title", n.optString("title"), "cover", img("n" + id + ".png"), "top", n.optBoolean("top"),
                "commentNum", "" + commentCount(1, id), "publishTime", time(n), "category", n.optString("category"));
    }

    private Object newsDetail() {
        JSONObject n = need(find(mNews, "id", p("newsId")), "资讯不存在");
        JSONObject o = newsItem(n);
        JSONArray labels = new JSONArray();
        JSONArray src = n.optJSONArray("labels");
        for (int i = 0; src != null && i < src.length(); i++) {
            labels.put(obj("name", src.optString(i)));
        }
        put(o, "content", mHost + "/news/content?id=" + n.optString("id"));
        put(o, "editor", n.optString("editor", mMerchant.optString("editor")));
        put(o, "favor", fav(p("userId"), 1, n.optString("id")));
        put(o, "labelList", labels);
        put(o, "description", n.optString("title") + "，点击查看详情。");
        return o;
    }

    private JSONObject topicItem(JSONObject t) {
        JSONObject u = user(t.optString("userId"));
        return obj("id", t.optInt("id"), "name", t.optString("name"), "userName", u == null ? "" : u.optString("userName"),
                "userHeadPic", u == null ? "" : img(u.optString("headPic")), "createTime", time(t),
                "comments", commentCount(2, t.optString("id")), "recommend", t.optInt("recommend"));
    }

    private String topicText(JSONObject t) {
        return t.optString("content", t.optString("name") + "，大家怎么看？");
    }

    private List<JSONObject> topicItems(List<JSONObject> topics) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : newest(topics)) {
            list.add(topicItem(t));
        }
        return list;
    }

    private Object listSketchTopic() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : mTopics) {
            if (p("category").isEmpty() || t.optString("type").equals(p("category"))) {
                list.add(t);
            }
        }
        return obj("pageData", page(topicItems(list)));
    }

    private Object searchTopics() {
        List<JSONObject> list = new ArrayList<>();
        String key = p("searchKey").trim();
        for (JSONObject t : mTopics) {
            if (t.optString("name").contains(key) || topicText(t).contains(key)) {
                list.add(t);
            }
        }
        return page(topicItems(list));
    }

    private Object topicDetail() {
        JSONObject t = need(find(mTopics, "id", p("id")), "话题不存在");
        JSONObject o = topicItem(t);
        JSONObject u = user(t.optString("userId"));
        JSONObject cat = find(mCategories, "id", t.optString("type"));
        JSONArray pics = new JSONArray();
        JSONArray src = t.optJSONArray("pics");
        for (int i = 0; src != null && i < src.length(); i++) {
            pics.put(img(src.optString(i)));
        }
        put(o, "typeName", cat == null ? "" : cat.optString("name"));
        put(o, "userLabels", u == null ? "" : u.optString("selfLabel"));
        put(o, "content", topicText(t));
        put(o, "favorite", fav(p("userId"), 2, t.optString("id")) ? "1" : "0");
        put(o, "shareContent", topicText(t));
        put(o, "picUrlList", pics);
        return o;
    }

    private Object addTopic() {
        JSONObject b = body();
        needUser(b.optString("userId"));
        if (b.optString("name").trim().isEmpty()) {
            throw new Fail("请输入标题");
        }
        String type = b.optString("type", mCategories.get(0).optString("id"));
        mTopics.add(obj("id", ++mSeq, "type", Integer.parseInt(type), "userId", b.optInt("userId"),
                "name", b.optString("name"), "content", b.optString("content"),
                "pics", b.has("picUrlList") ? b.optJSONArray("picUrlList") : new JSONArray(),
                "time", System.currentTimeMillis()));
        return null;
    }

    private Object queryMySketchTopics() {
        needUser(p("userId"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : ofUser(mTopics)) {
            list.add(obj("id", t.optString("id"), "name", t.optString("name"),
                    "comments", "" + commentCount(2, t.optString("id")), "createTime", time(t)));
        }
        return page(list);
    }

    private Object delTopicById() {
        JSONObject t = need(find(mTopics, "id", p("topicId")), "话题不存在");
        if (!t.optString("userId").equals(p("userId"))) {
            throw new Fail("只能删除自己发布的话题");
        }
        mTopics.remove(t);
        mComments.removeIf(c -> c.optInt("type") == 2 && c.optString("objId").equals(t.optString("id")));
        mFavs.removeIf(f -> f.endsWith("|2|" + t.optString("id")));
        return null;
    }

    private Object findObjComment() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : newest(mComments)) {
            if (c.optString("type").equals(p("type")) && c.optString("objId").equals(p("objId"))) {
                JSONObject u = user(c.optString("userId"));
                JSONObject replied = user(c.optString("replyUser"));
                list.add(obj("id", c.optInt("id"), "userId", c.optInt("userId"),
                        "userName", u == null ? "" : u.optString("userName"),
                        "userHeadPic", u == null ? "" : img(u.optString("headPic")), "content", c.optString("content"),
                        "createDate", time(c), "timesTamp", System.currentTimeMillis(),
                        "repliedUserName", replied == null ? "" : replied.optString("userName"),
                        "userLabels", u == null ? "" : u.optString("selfLabel")));
            }
        }
        return page(list);
    }

    private Object addComment() {
        JSONObject b = body();
        needUser(b.optString("userId"));
        String type = b.optString("type");
        List<JSONObject> targets = "0".equals(type) ? mEvents : "1".equals(type) ? mNews : "2".equals(type) ? mTopics : null;
        if (targets == null || find(targets, "id", b.optString("objId")) == null) {
            throw new Fail("评论对象不存在");
        }
        if (b.optString("content").trim().isEmpty()) {
            throw new Fail("请输入评论内容");
        }
        JSONObject c = obj("id", ++mSeq, "type", Integer.parseInt(type), "objId", b.optString("objId"),
                "userId", b.optInt("userId"), "content", b.optString("content"), "time", System.currentTimeMillis());
        if (b.has("commentId")) {
            JSONObject parent = need(find(mComments, "id", b.optString("commentId")), "回复的评论不存在");
            put(c, "replyUser", parent.optInt("userId"));
        }
        mComments.add(c);
        return null;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        Map<String, Supplier<Object>> r = mRoutes;
        r.put("/user/login", this::login);
        r.put("/user/regist", this::regist);
        r.put("/sms/sendVerifyCode", this::sendVerifyCode);
        r.put("/user/resetPassword", this::resetPassword);
        r.put("/user/updatePassword", this::updatePassword);
        r.put("/user/updateUserFields", this::updateUserFields);
        r.put("/user/inviteUser", this::inviteUser);
        r.put("/user/getUserLabels", () -> needUser(p("userId")).optString("selfLabel"));
        r.put("/label/findLabelByType", () -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < mLabels.length(); i++) {
                a.put(obj("name", mLabels.optString(i)));
            }
            return a;
        });
        r.put("/user/addAdvice", this::addAdvice);
        r.put("/user/getAccountLogListByUserId", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : ofUser(mCoins)) {
                list.add(obj("createTime", c.has("days") ? time(c) : null, "money", c.optString("money"), "remark", c.optString("remark")));
            }
            return page(list);
        });
        r.put("/pay/payAddRecord", this::payAddRecord);
        r.put("/merchants/getWelcome", () -> obj("welcomePicUrl", img(mMerchant.optString("welcomePic")),
                "welcomeWords", mMerchant.optString("welcomeWords"), "titleText", mMerchant.optString("titleText"),
                "titleColor", mMerchant.optString("titleColor"), "navigate", mMerchant.optString("navigate")));
        r.put("/merchants/getContact", () -> obj("logoPic", img(mMerchant.optString("logoPic")),
                "content", mMerchant.optString("content"), "hotline", mMerchant.optString("hotline"),
                "email", mMerchant.optString("email"), "address", mMerchant.optString("address")));
        r.put("/banner/bannerList", () -> {
            JSONArray a = new JSONArray();
            for (JSONObject b : mBanners) {
                a.put(obj("imgUrl", img(b.optString("img")), "url", mHost + b.optString("url"), "type", b.optInt("type"),
                        "typeId", b.optString("typeId"), "position", 1));
            }
            return a;
        });
        r.put("/message/getNewMessageCount", () -> {
            int n = 0;
            for (JSONObject m : ofUser(mMessages)) {
                n += m.optBoolean("read") ? 0 : 1;
            }
            return n;
        });
        r.put("/message/getMessageByUserId", () -> {
            JSONObject page = page(ofUser(mMessages));
            JSONArray items = page.optJSONArray("items");
            JSONArray out = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject m = items.optJSONObject(i);
                put(m, "read", true);
                out.put(obj("title", m.optString("title"), "content", m.optString("content"), "createTime", time(m)));
            }
            return put(page, "items", out);
        });
        r.put("/system/findLastAppVersion", () -> obj("versionCode", mVersion.optInt("versionCode"),
                "versionName", mVersion.optString("versionName"), "downloadUrl", mHost + mVersion.optString("downloadUrl")));
        r.put("/activity/findByPage", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : mEvents) {
                list.add(eventItem(a));
            }
            return page(list);
        });
        r.put("/activity/findDetail", this::findDetail);
        r.put("/activity/findActivityJoinUser", this::findActivityJoinUser);
        r.put("/activity/joinActivity", this::joinActivity);
        r.put("/activity/joinActivityCancel", this::joinActivityCancel);
        r.put("/activity/favorite", () -> {
            setFav(true, p("userId"), 0, event(p("activityId")).optString("id"));
            return null;
        });
        r.put("/activity/favoriteCancel", () -> {
            setFav(false, p("userId"), 0, p("activityId"));
            return null;
        });
        r.put("/activity/complain", () -> {
            mComplaints.add("activity:" + event(p("activityId")).optString("id") + ":" + p("userId") + ":");
            return null;
        });
        r.put("/activity/findUserActivity", this::findUserActivity);
        r.put("/activity/getActivityQuestionList", () -> questions(event(p("activityId")), null));
        r.put("/activity/getAnswerActivityQuestionList", () -> {
            JSONObject a = event(p("activityId"));
            JSONObject j = join(a, p("userId"));
            return questions(a, j != null && j.has("answers") ? j.optJSONObject("answers") : new JSONObject());
        });
        r.put("/activity/answerActivityQuestion", this::answerActivityQuestion);
        r.put("/activity/signAward", this::signAward);
        r.put("/activity/findUserAward", this::findUserAward);
        r.put("/activity/signActivity", this::signActivity);
        r.put("/news/newslist", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : mNews) {
                list.add(newsItem(n));
            }
            return page(list);
        });
        r.put("/news/newsDetail", this::newsDetail);
        r.put("/topic/queryTopicCategoryPageByMerchantId", () -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : mCategories) {
                a.put(obj("id", c.optInt("id"), "name", c.optString("name")));
            }
            return obj("items", a, "lastPage", true);
        });
        r.put("/topic/listSketchTopic", this::listSketchTopic);
        r.put("/topic/searchTopics", this::searchTopics);
        r.put("/topic/getTopicDetailInfo", this::topicDetail);
        r.put("/topic/add", this::addTopic);
        r.put("/topic/queryMySketchTopics", this::queryMySketchTopics);
        r.put("/topic/delTopicById", this::delTopicById);
        r.put("/comment/findObjComment", this::findObjComment);
        r.put("/comment/add", this::addComment);
        r.put("/comment/delete", () -> {
            mComments.remove(need(find(mComments, "id", p("commentId")), "评论不存在"));
            return null;
        });
        r.put("/favorite/markMyFavorite", () -> {
            setFav(true, p("userId"), pInt("type", -1), p("objId"));
            return null;
        });
        r.put("/favorite/delMyFavorite", () -> {
            setFav(false, p("userId"), pInt("type", -1), p("objId"));
            return null;
        });
        r.put("/favorite/getMyActivityFavorites", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : favs(p("userId"), 0, mEvents)) {
                list.add(eventItem(a));
            }
            return page(list);
        });
        r.put("/favorite/getMyNewsFavorites", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject n : favs(p("userId"), 1, mNews)) {
                list.add(newsItem(n));
            }
            return page(list);
        });
        r.put("/favorite/getMyTopicFavorites", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : favs(p("userId"), 2, mTopics)) {
                list.add(topicItem(t));
            }
            return page(list);
        });
        r.put("/complain/complain", () -> {
            needUser(p("userId"));
            mComplaints.add(p("type") + ":" + p("objId") + ":" + p("userId") + ":" + p("reason"));
            return null;
        });
    }

    // ---------------------------------------------------------------- uploads and images

    private JSONObject upload(byte[] raw, String contentType, boolean compress) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        List<String> urls = new ArrayList<>();
        byte[] delim = m.find() ? ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1) : null;
        int pos = delim == null ? -1 : indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(raw, delim, start);
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (f.find()) {
                byte[] data = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                String name = f.group(1);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
                String base = "up/" + (++mSeq);
                mFiles.put(base + ext, data);
                if (compress) {
                    mFiles.put(base + "_thumb" + ext, data);
                    base += "_thumb";
                }
                urls.add(mHost + "/img/" + base + ext);
            }
            pos = next;
        }
        return urls.isEmpty() ? obj("success", false, "msg", "没有文件")
                : obj("success", true, "url", String.join(",", urls));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) {
                if (hay[i + k] != needle[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] data = mFiles.get(name);
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".webp") ? "image/webp" : "image/png";
        if (data == null) {
            data = png(COLORS[Math.floorMod(name.hashCode(), COLORS.length)]);
            type = "image/png";
        }
        send(ex, 200, type, data);
    }

    /** Placeholder colours: one solid colour per image name. */
    private static final int[] COLORS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    /** A 32x32 solid RGB PNG. */
    private static byte[] png(int rgb) throws IOException {
        int w = 32;
        byte[] rows = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                rows[i] = (byte) (rgb >> 16);
                rows[i + 1] = (byte) (rgb >> 8);
                rows[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(rows);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- pages

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private String article(String title, String picUrl, String text) {
        return html(title, "<img src=\"" + esc(picUrl) + "\" width=\"100%\"><p>" + esc(text) + "</p>");
    }

    private String page(String path) {
        JSONObject o;
        switch (path) {
            case "/video/videoListHtm":
                StringBuilder b = new StringBuilder("<ul>");
                for (JSONObject v : mVideos) {
                    String url = esc(mHost + "/video/luBoHtmShare?videoId=" + v.optString("id"));
                    b.append("<li><a href=\"").append(url).append("\" onclick=\"android.onItemClicked('").append(url)
                            .append("');return false;\">").append(esc(v.optString("title"))).append("</a></li>");
                }
                return html("视频", b.append("</ul>").toString());
            case "/video/luBoHtmShare":
                o = find(mVideos, "id", p("videoId"));
                return o == null ? html("视频", "<p>视频不存在</p>")
                        : article(o.optString("title"), img("v" + o.optString("id") + ".png"), o.optString("title"));
            case "/activity/content":
            case "/acvitity/shareActivityHtm":
                o = find(mEvents, "id", p("id"));
                return o == null ? html("活动", "<p>活动不存在</p>") : article(o.optString("name"),
                        img("a" + o.optString("id") + ".png"), o.optString("name") + "，地点：" + address(o) + "。快来一起参加吧！");
            case "/news/content":
            case "/news/shareNewsHtm":
                o = find(mNews, "id", p("id"));
                return o == null ? html("资讯", "<p>资讯不存在</p>") : article(o.optString("title"),
                        img("n" + o.optString("id") + ".png"), o.optString("title") + "，详情请关注社区通知。");
            case "/topic/shareTopicHtm":
                o = find(mTopics, "id", p("id"));
                JSONArray pics = o == null ? null : o.optJSONArray("pics");
                return o == null ? html("话题", "<p>话题不存在</p>") : article(o.optString("name"),
                        img(pics != null && pics.length() > 0 ? pics.optString(0) : mMerchant.optString("logoPic")), topicText(o));
            default:
                return null;
        }
    }
}
