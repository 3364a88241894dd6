/*
 * Builds every server address from system properties read once at class load, then signs requests
 * by adding an openid and a millisecond systime to the parameters. The three getSolbeNoUrl
 * overloads copy the caller's parameters and add those two entries. They then either hand them to
 * VerifyUtil.generateVerifiedUrl or, in the map-and-flag overload's POST path, compute the
 * signature locally with getVerify and append it to the query. getVerify and getVerifyString both
 * sort their inputs, join them and hex-encode a SHA-1 digest, so the result does not depend on the
 * iteration order of the input.
 */
package com.solbeno.xincap.constants;

import android.util.Log;

import com.solbeno.xincap.utils.VerifyUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 请求链接
 */
public class RequestUrl {
    private static final boolean IS_TEST_VERSiON = false; //是否在测试版

    /**
     * Read with a fallback default; changing the property after the class has loaded has no
     * effect.
     */
    public static final String IMAGEURL = System.getProperty("xincap.image", "http://203.0.113.1:8080");

    /**
     * Left null here and filled in by the static block below. Every URL built from it must be
     * declared after that block, because static initializers run in source order, and an earlier
     * one would concatenate the text "null".
     */
    public static String BASE_URL = null; //基链接
    public static String SHARE_BASE_URL = null; //基链接
    
    static {
        BASE_URL = System.getProperty("xincap.api", "http://api.example/");
        //分享使用的网址
        SHARE_BASE_URL = System.getProperty("xincap.web", "http://web.example");
    }

    /**
     * Gets the value set by the static block because it is declared after it.
     */
    public static final String VIDEO_BASE_URL = BASE_URL;
    
    /**
     * Sent as the openid parameter by every getSolbeNoUrl overload, so it is part of each
     * signature.
     */
    public static final String OPEN_ID = "android";

    public static final String SOURCE = "0";

    /**
     * Each share address ends at an open query value, so the caller appends the id directly.
     */
    public static final String ACTIVITY_SHARE_BASE_URL = SHARE_BASE_URL + "/acvitity/shareActivityHtm?id=";
    
    public static final String INFO_SHARE_BASE_URL = SHARE_BASE_URL + "/news/shareNewsHtm?id=";
    
    public static final String TOPIC_SHARE_BASE_URL = SHARE_BASE_URL + "/topic/shareTopicHtm?id=";
    
    public static final String VIDEO_SHARE_BASE_URL = SHARE_BASE_URL + "/video/luBoHtmShare?videoId=";

    public static final String VIDEO_LIST_H5_URL = SHARE_BASE_URL + "/video/videoListHtm?key=";
    
    // 上传文件
    public static final String UPLOAD_FILE_URL = System.getProperty("xincap.upload", "http://203.0.113.2:10090/imageServer/imageServer") + "/saveMultiFile";
    // 上传文件,且压缩
    public static final String UPLOAD_FILE_WITH_COMPRESS_URL = System.getProperty("xincap.upload", "http://203.0.113.2:10090/imageServer/imageServer") + "/saveMultiFileWithCompress";

    /**
     * These addresses are not final, but each is computed once at class load; reassigning BASE_URL
     * later does not update them.
     */
    public static String REWARDLIST = BASE_URL + "/activity/rewardList";

    // 获取商户欢迎信息
    public static String GET_MERCHANT_WELCOME_URL = BASE_URL + "/merchants/getWelcome";

    // 发送验证码
    public static String SEND_VERIFY_CODE = BASE_URL + "/sms/sendVerifyCode";
    // 注册
    public static String REGISTER = BASE_URL + "/user/regist";
    // 登陆
    public static String LOGIN = BASE_URL + "/user/login";
    // 重置密码
    public static String RESET_PASSWORD_URL = BASE_URL + "/user/resetPassword";

    // 修改密码
    public static String UPDATE_PASSWORD_URL = BASE_URL + "/user/updatePassword";

    // 获取标签数据
    public static String LABELLIST = BASE_URL + "/label/findLabelByType";

    // 修改用户标签
    public static String UPDATEUSERFIELDS = BASE_URL + "/user/updateUserFields";

    // 充值
    public static String ADD_PAY_URL = BASE_URL + "/pay/payAddRecord";

    // 分页查询个人话题
    public static String QUERY_MY_TOPIC = BASE_URL + "/topic/queryMySketchTopics";
    // 删除我的话题:根据Id删除
    public static String DEL_TOPIC_BY_ID = BASE_URL + "/topic/delTopicById";

    // UserId删除发表的收藏
    public static String DEL_MY_FAVORITE = BASE_URL + "/favorite/delMyFavorite";
    // 我的活动收藏
    public static String MY_ACTIVITY_FAVORITES = BASE_URL + "/favorite/getMyActivityFavorites";
    // 我的资讯收藏
    public static String MY_NEWS_FAVORITES = BASE_URL + "/favorite/getMyNewsFavorites";
    // 方法名:查询用户有效的活动
    public static String FIND_USER_ACTIVITY = BASE_URL + "/activity/findUserActivity";
    // 方法名:活动取消收藏
    public static String FAVORITE_CANCEL = BASE_URL + "/activity/favoriteCancel";
    // 使用场景:邀请用户信息 /user/inviteUser
    public static String INVITE_USER = BASE_URL + "/user/inviteUser";
    // 根据类型分页查询活动
    public static String FIND_BY_PAGE = BASE_URL + "/activity/findByPage";
    // 获取详情
    public static String FIND_DETAIL = BASE_URL + "/activity/findDetail";
    // 查询已经加入此活动用户
    public static String FIND_ACTIVITY_JOIN_USER = BASE_URL + "/activity/findActivityJoinUser";
    // 加入活动
    public static String JOIN_ACTIVITY = BASE_URL + "/activity/joinActivity";
    // 方法名:活动取消参加
    public static String JOIN_ACTIVITY_CANCEL = BASE_URL + "/activity/joinActivityCancel";
    // 方法名:活动收藏
    public static String FAVORITE_ACTIVITY = BASE_URL + "/activity/favorite";
    // 方法名:活动取消收藏
    public static String FAVORITE_CANCEL_ACTIVITY = BASE_URL + "/activity/favoriteCancel";
    // 方法名:活动投诉
    public static String COMPLAIN_ACTIVITY = BASE_URL + "/activity/complain";
    // 功能:评论
    public static String ADD_COMMENT = BASE_URL + "/comment/add";
    // 功能:删除评论
    public static String DELETE_COMMENT = BASE_URL + "/comment/delete";
    // 功能:获取指定对象的评论
    public static String FIND_OBJ_COMMENT = BASE_URL + "/comment/findObjComment";
    // 功能:意见反馈
    public static String POST_SYSTEM_ADDSUGGEST = BASE_URL + "/user/addAdvice";
    // 功能：版本更新
    public static String GETAPPVERSION = BASE_URL + "/system/findLastAppVersion";
    // 功能:关于我们
    public static String GET_SYSTEM_GETABOUTUS = BASE_URL + "/merchants/getContact";

    public static String GET_ANSWER_QUESTION_LIST_URL = BASE_URL + "/activity/getAnswerActivityQuestionList";

    // 功能:分页查询话题
    public static String LIST_SKETCH_TOPIC = BASE_URL + "/topic/listSketchTopic";
    // 功能:获取话题详情
    public static String GET_TOPIC_DETAIL_INFO = BASE_URL + "/topic/getTopicDetailInfo";
    // 功能:匹配模糊搜索
    public static String SEARCH_TOPICS = BASE_URL + "/topic/searchTopics";
    // 功能:添加
    public static String ADD_TOPIC = BASE_URL + "/topic/add";
    // UserId的收藏:
    public static String MY_TOPIC_FAVORITES = BASE_URL + "/favorite/getMyTopicFavorites";
    // 功能:批量查询商户话题类别
    public static String QUERY_TOPIC_CATEGORY_PAGE_BY_MERCHANTID = BASE_URL + "/topic/queryTopicCategoryPageByMerchantId";
    
    //获取我的金币
    public static String GET_USER_COIN_LIST = BASE_URL+"/user/getAccountLogListByUserId";
    
    public static String SUBMIT_URL = BASE_URL + "/activity/answerActivityQuestion";

    public static String GET_QUESTIONLIST_URL = BASE_URL + "/activity/getActivityQuestionList";

    public static String GET_BANNER_LIST_URL = BASE_URL + "/banner/bannerList";

    public static String GET_NEW_LIST_URL = BASE_URL + "/news/newslist";

    public static String GET_NEW_DETAIL_URL = BASE_URL + "/news/newsDetail";

    public static String ADD_FAVOURITE_URL = BASE_URL + "/favorite/markMyFavorite";

    public static String DEL_FAVOURITE_URL = BASE_URL + "/favorite/delMyFavorite";

    public static String ACTIVITY_SIGN_URL = BASE_URL + "/activity/signActivity";

    public static String ACTIVITY_PAY_URL = BASE_URL + "/activity/payActivity";

    public static String COMPLAIN_URL = BASE_URL + "/complain/complain";

    public static String AWARD_URL = BASE_URL + "/activity/signAward";

    public static String FIND_AWARD_USER_URL = BASE_URL + "/activity/findUserAward";

    public static String GET_NEW_MESSAGE_COUNT_URL = BASE_URL + "/message/getNewMessageCount";

    public static String GET_MESSAGES_URL = BASE_URL + "/message/getMessageByUserId";
    
    public static String GET_USER_LABELS= BASE_URL + "/user/getUserLabels"; //获取用户标签

    /**
     * Signs a request that carries no parameters of its own: only openid and the current time in
     * milliseconds are passed on, with no body text.
     */
    public static String getSolbeNoUrl(String reqUrl) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("openid", OPEN_ID);
        map.put("systime", System.currentTimeMillis() + "");

        return VerifyUtil.generateVerifiedUrl(reqUrl, map, null);
    }

    /**
     * Copies the caller's map into a fresh HashMap, so adding openid and systime never changes the
     * caller's map. A null map throws NullPointerException at entrySet. Caller keys named openid
     * or systime are overwritten.
     */
    public static String getSolbeNoUrl(String reqUrl, Map<String, String> map, boolean isGET) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        String url = null;
        Map<String, String> param = new HashMap<String, String>();
        while (it.hasNext()) {
            Map.Entry<String, String> ent = it.next();
            param.put(ent.getKey(), ent.getValue());
        }

        param.put("openid", OPEN_ID);
        param.put("systime", System.currentTimeMillis() + "");

        // GET requests are signed by VerifyUtil with a null body; POST requests are signed here
        // with getVerify.
        if (isGET) {
            url = VerifyUtil.generateVerifiedUrl(reqUrl, param, null);

        } else {
            // The digest covers every parameter, including the caller's own, although only openid,
            // systime and verify go into the query string.
            String verify = getVerify(param);
            Log.e("minrui", "veriy=" + verify);
            StringBuffer b = new StringBuffer(reqUrl);
            // systime is read back from the map rather than taken from the clock again, so the URL
            // carries the value that was hashed. For example, hashing 1000 and then writing 1001
            // would give a signature that no longer matches.
            b.append("?openid=").append(OPEN_ID).append("&systime=").append(param.get("systime")).append("&verify=");
            b.append(verify);
            url = b.toString();
        }

        return url;
    }

    /**
     * Copies the map the same way as the overload above, but both branches go through VerifyUtil;
     * entityStr is passed on only for POST, and GET passes null.
     */
    public static String getSolbeNoUrl(String reqUrl, Map<String, String> map, boolean isGET,
            String entityStr) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        String url = null;
        Map<String, String> param = new HashMap<String, String>();
        while (it.hasNext()) {
            Map.Entry<String, String> ent = it.next();
            param.put(ent.getKey(), ent.getValue());
        }
        String systime = (System.currentTimeMillis() + "");
        param.put("openid", OPEN_ID);
        param.put("systime", systime);
        if (isGET) {
            url = VerifyUtil.generateVerifiedUrl(reqUrl, param, null);

        } else {
            url = VerifyUtil.generateVerifiedUrl(reqUrl, param, entityStr);

        }

        return url;
    }

    /**
     * Signs a list of bare values. Null or empty input returns null; otherwise the values are
     * copied, sorted and joined without separators, so [b, a] becomes "ab" before hashing.
     */
    public static String getVerifyString(List<String> list) {
        String verifyString = null;
        if (null != list && list.size() > 0) {
            String sourceData[] = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                sourceData[i] = list.get(i);
            }
            // 参数值排序
            Arrays.sort(sourceData);

            StringBuffer verifyData = new StringBuffer();
            for (int i = 0; i < sourceData.length; i++) {
                verifyData.append(sourceData[i]);
            }

            String verifyDataStr = verifyData.toString();
            Log.e("minrui", verifyDataStr);

            // DigestUtils.sha gives the 20-byte SHA-1 digest of the joined string.
            byte[] shaMes = DigestUtils.sha(verifyDataStr);

            // 16进制字符串
            verifyString = new String(Hex.encodeHex(shaMes));
        }
        return verifyString;
    }

    /**
     * Signs a map by turning each entry into key:value text, sorting those strings and hashing
     * their concatenation. For example, {systime=5, openid=android} becomes
     * "openid:androidsystime:5". A null value is written as the text null, and a null map throws.
     */
    public static String getVerify(Map<String, String> map) {
        // 获取参数列表
        String sourceData[] = new String[map.size()];
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        int index = 0;
        while (it.hasNext()) {
            Map.Entry<String, String> ent = it.next();
            StringBuffer b = new StringBuffer();
            b.append(ent.getKey()).append(":").append(ent.getValue());
            sourceData[index++] = b.toString();
        }
        // 参数值排序
        Arrays.sort(sourceData);

        StringBuffer verifyData = new StringBuffer();
        for (int i = 0; i < sourceData.length; i++) {
            verifyData.append(sourceData[i]);
        }
        String verifyDataStr = verifyData.toString();
        Log.e("minrui", verifyDataStr + "加密前字符串+++");
        byte[] shaMes = DigestUtils.sha(verifyDataStr);

        // 16进制字符串
        String verifyString = new String(Hex.encodeHex(shaMes));
        Log.e("minrui", "加密hou字符串=" + verifyString);
        return verifyString;
    }

}
