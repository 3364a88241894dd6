/*
 * Wraps each server call the app makes as a static method that fills a string map of parameters,
 * asks RequestUrl.getSolbeNoUrl for the final URL, and queues a Volley request whose JSON reply
 * goes straight to the caller's success or error listener. Most reads go through execGetRequest.
 * Most writes go through execPostRequest, with the parameters in the URL and an empty form body,
 * and a few send a JSON body through execPostJsonRequest. Every request, multipart uploads
 * included, ends in execRequest, which hands it to RequestManager with its URL as tag. The image
 * helpers share RequestManager's ImageLoader, and some methods read the logged-in user from
 * App.mUser.
 */
package com.solbeno.xincap.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.Setting;
import com.solbeno.xincap.constants.RequestUrl;
import com.solbeno.xincap.request.MultipartRequest;
import com.solbeno.xincap.request.MultipartRequestParams;
import com.solbeno.xincap.request.ObjectPostRequest;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.VerifyUtil;
import com.solbeno.xincap.utils.XmlSaveUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:均采用Volley请求框架
 */
public class VolleyHelper {

	/**
	 * Platform code sent both as the type of getAppVersion and as the platform part of every
	 * upload, so changing it affects both.
	 */
	private final static String ANDROID_PLATFORM = "0";
	/**
	 * Throws on any attempt to create an instance, so the class is only used through its static
	 * methods.
	 */
	private VolleyHelper(){
		//不能实例化
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 上传文件listener
	 */
	public interface OnFileUploadListener{
		/**
		 * 上传文件成功回调
		 * @param isUploadSuccess
		 * @param fileUrl
		 */
		public void onFileUploadSuccess(boolean isUploadSuccess, String fileUrl);
	}

	/**
	 * 消息列表
	 *
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param eListener
	 */
	public static void getMessages(Context context, String userId, int pageNo, int pageSize,
								 Response.Listener<JSONObject> onSucListener,
								 Response.ErrorListener eListener){
		// Page numbers go out as decimal text, e.g. pageNo 2 and pageSize 20 become "2" and "20".
		// Every GET helper here builds its URL with the four-argument form, passing true and null.
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		String reuqestUrl = RequestUrl.getSolbeNoUrl(RequestUrl.GET_MESSAGES_URL, params, true, null);
		execGetRequest(context, reuqestUrl, onSucListener, eListener);
	}

	/**
	 * 获取最新消息数量
	 * @param context
	 * @param userId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void getNewMessageCount(Context context, String userId, Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener){
		// Only the user id is needed, so the map holds a single entry.
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		String reuqestUrl = RequestUrl.getSolbeNoUrl(RequestUrl.GET_NEW_MESSAGE_COUNT_URL, params, true, null);
		execGetRequest(context, reuqestUrl, onSucListener, eListener);
	}

	/**
	 * 获取答对题目中奖用户列表
	 * @param context
	 * @param userId
	 * @param activityId
	 * @param roundId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void getAwardUserList(Context context, String userId, String activityId, String roundId,
										Response.Listener<JSONObject> onSucListener,
										Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId", activityId);
		// TextUtils.isEmpty is true for both null and "", so in either case roundId is left out of
		// the map entirely rather than sent blank.
		if (!TextUtils.isEmpty(roundId)){
			params.put("roundId",roundId);
		}
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_AWARD_USER_URL,params,true,null);
		execGetRequest(context,url,onSucListener,eListener);
	}


	/**
	 * 获取奖品
	 * @param context
	 * @param userId
	 * @param activityId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void getAward(Context context, String activityId, String userId,
								   Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener){
		// Argument order is activityId then userId, the reverse of most helpers here. Swapping
		// them at a call site still compiles but sends each id under the other key.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId", activityId);

		// The parameters travel only in the URL, and the POST body is a fresh empty map, as in the
		// other POST helpers below.
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.AWARD_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

	/**
	 * 投诉
	 * @param context
	 * @param userId
	 * @param objId
	 * @param type
	 * @param reason
	 * @param onSucListener
	 * @param eListener
	 */
	public static void complain(Context context, String userId, String objId, String type,String reason,
							   Response.Listener<JSONObject> onSucListener,
							   Response.ErrorListener eListener){
		// All four values, reason included, go into the URL parameters exactly as given.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("objId",objId);
		params.put("type",type);
		params.put("reason",reason);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.COMPLAIN_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}


	/**
	 * 活动签到
	 * @param context
	 * @param userId
	 * @param activityId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void activitySign(Context context, String userId, String activityId,
									Response.Listener<JSONObject> onSucListener,
									Response.ErrorListener eListener){
		// Same user and activity pair as activityPay below; only the endpoint differs.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId",activityId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.ACTIVITY_SIGN_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

	/**
	 * 活动支付
	 * @param context
	 * @param userId
	 * @param activityId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void activityPay(Context context, String userId, String activityId,
							Response.Listener<JSONObject> onSucListener,
							Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId",activityId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.ACTIVITY_PAY_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

	/**
	 * 删除收藏
	 * @param context
	 * @param userId
	 * @param objId
	 * @param type
	 * @param onSucListener
	 * @param eListener
	 */
	public static void delFavourite(Context context, String userId, String objId, String type,Response.Listener<JSONObject> onSucListener,
									   Response.ErrorListener eListener) {
		// Same three keys as addFavourite; only the endpoint differs, and both POST with an empty
		// body.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("objId",objId);
		params.put("type",type);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.DEL_FAVOURITE_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

	/**
	 * 添加收藏
	 * @param context
	 * @param userId
	 * @param objId
	 * @param type
	 * @param onSucListener
	 * @param eListener
	 */
	public static void addFavourite(Context context, String userId, String objId, String type,Response.Listener<JSONObject> onSucListener,
									   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("objId",objId);
		params.put("type",type);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.ADD_FAVOURITE_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

    /**
     * 获取新闻详情
     * @param context
     * @param userId
     * @param newsId
     * @param onSucListener
     * @param eListener
     */
	public static void getNewDetailList(Context context, String userId, String newsId, Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener) {
		// Although it only fetches, this goes out as a POST with the parameters in the URL and an
		// empty body, like getNewList. Switching it to execGetRequest would change the HTTP method
		// the server sees.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("newsId",newsId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_NEW_DETAIL_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

    /**
     * 获取新闻列表
     * @param context
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param onSucListener
     * @param eListener
     */
	public static void getNewList(Context context, String userId, int pageNo, int pageSize, Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("pageNo",""+pageNo);
		params.put("pageSize",""+pageSize);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_NEW_LIST_URL,params,true,null);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, eListener);
	}

    /**
     * 我收藏的新闻
     * @param context
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param onSucListener
     * @param eListener
     */
	public static void myNewsFavorite(Context context, String userId, int pageNo, int pageSize, Response.Listener<JSONObject> onSucListener,
										Response.ErrorListener eListener) {
		// Unlike getNewList, which sends the same paging keys by POST, this list is fetched with
		// GET.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("pageNo",""+pageNo);
		params.put("pageSize",""+pageSize);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.MY_NEWS_FAVORITES,params,true,null);
		execGetRequest(context,url,onSucListener,eListener);
	}

	public static void getBannerList(Context context,int position,Response.Listener<JSONObject> onSucListener,
									 Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("position",""+position);
		// Falls back to "0" when the logged-in user has no merchant id. App.mUser itself must be
		// non-null, or this line throws a NullPointerException.
		params.put("merchantId",App.mUser.merchantId != null ? App.mUser.merchantId : "0");

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_BANNER_LIST_URL,params,true,null);
		execGetRequest(context,url,onSucListener,eListener);
	}

	public static void getQuestionList(Context context,String userId,String activityId,Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId",activityId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_QUESTIONLIST_URL,params,true,null);
		execGetRequest(context,url,onSucListener,eListener);
	}

	/**
	 * Same parameters as getQuestionList; only the endpoint differs.
	 */
	public static void getAnswerActivityQuestionList(Context context,String userId,String activityId,Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId",activityId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_ANSWER_QUESTION_LIST_URL,params,true,null);
		execGetRequest(context,url,onSucListener,eListener);
	}

	
	/**
	 * Builds the URL with the three-argument form rather than the four-argument one the GET
	 * helpers use. The answers are sent as one pre-built string under a single key.
	 */
	public static void submit(Context context,String activityId,String userId,String answers,Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("activityId",activityId);
		params.put("userId",userId);
		params.put("answers",answers);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.SUBMIT_URL,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener,eListener);
	}
	/**
	 * 获取用户积分列表
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param eListener
     */
	public static void getUserCoinList(Context context,String userId,int pageNo,int pageSize,Response.Listener<JSONObject> onSucListener,
									   Response.ErrorListener eListener) {
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("pageNo",""+pageNo);
		params.put("pageSize",""+pageSize);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_USER_COIN_LIST,params,true,null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	
	/**
	 * The merchant id comes from the caller and is put in as is, with no "0" fallback.
	 */
	public static void getAboutus(Context context,String merchantId,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("merchantId",merchantId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_SYSTEM_GETABOUTUS,params,true,null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	
	/**
	 * The feedback text goes into the URL parameters rather than the POST body.
	 */
	public static void postOpinion(Context context,String userId,String content,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("content",content);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.POST_SYSTEM_ADDSUGGEST,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	
	public static void addPayRecord(Context context,String tradeMemberId,String tradeAmount,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("tradeMemberId",tradeMemberId);
		params.put("tradeAmount",tradeAmount);
		// The two fields are turned into a JSON object, which is passed to the URL builder as a
		// string and also sent as the request body. If building it throws JSONException, the stack
		// trace is printed and nothing is queued, so neither listener is ever called.
		try {
			JSONObject object = VerifyUtil.getMapToJson(params);
			String requestUrl = RequestUrl.getSolbeNoUrl(RequestUrl.ADD_PAY_URL, new HashMap<String, String>(), false, object.toString());
			execPostJsonRequest(context, requestUrl, object, onSucListener, eListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新密码
	 * @param context
	 * @param mobile
	 * @param oldPassword
	 * @param newPassword
	 * @param onSucListener
	 * @param eListener
	 */
	public static void updatePassword(Context context,String mobile,String oldPassword,String newPassword,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		// Old and new password both travel as URL parameters next to the mobile number.
		Map<String,String> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("oldPassword",oldPassword);
		params.put("newPassword",newPassword);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.UPDATE_PASSWORD_URL,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	/**
	 * 更新服务端用户数据
	 * @param context
	 * @param userId
	 * @param property
	 * @param value
	 * @param onSucListener
	 * @param eListener
     */
	public static void updateUserFields(Context context,String userId,String property,String value,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		// property names the user field to change and value is its new text; both are sent
		// unchanged.
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("property",property);
		params.put("value",value);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.UPDATEUSERFIELDS,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	public static void inviteUser(Context context,String userId,String inviteCode,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("inviteCode",inviteCode);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.INVITE_USER,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	
	public static void delTopicById(Context context,String userId,String topicId,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("topicId",topicId);
		// Uses the same merchant fallback as getBannerList, so a user without a merchant id sends
		// "0".
		params.put("merchantId",App.mUser.merchantId != null ? App.mUser.merchantId : "0");
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.DEL_TOPIC_BY_ID,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	
	public static void delMyFavorite(Context context,String userId,String objId,String type,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("objId",objId);
		params.put("type",type);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.DEL_MY_FAVORITE,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	/**
	 * 取消收藏活动
	 * @param context
	 * @param userId
	 * @param activityId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void favoriteCancel(Context context,String userId,String activityId,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		params.put("activityId",activityId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FAVORITE_CANCEL,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	public static void getLabelList(Context context,String type,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("type",type);
		// merchantId is copied without the "0" fallback used in getBannerList, so whatever
		// App.mUser holds, null included, reaches the URL builder.
		params.put("merchantId",App.mUser.merchantId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.LABELLIST,params,true,null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	/**
	 * 重设密码
	 * @param context
	 * @param mobile
	 * @param password
	 * @param onSucListener
	 * @param eListener
	 */
	public static void resetPassword(Context context,String mobile,String password,String verifyCode,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("password",password);
		params.put("verifyCode",verifyCode);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.RESET_PASSWORD_URL,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	/**
	 * 登录
	 * @param context
	 * @param mobile
	 * @param password
	 * @param onSucListener
	 * @param eListener
	 */
	public static void login(Context context,String mobile,String password,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("password",password);
		// Setting.INVITE_CODE is added only when it is non-null, so an empty string is still sent.
		// The same map goes to the URL builder with false and is also used as the POST form body.
		// Every other form POST here sends an empty body instead.
		String inviteCode = Setting.INVITE_CODE;
		if(inviteCode != null){
			params.put("inviteCode",inviteCode);
		}
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.LOGIN,params,false);
		execPostRequest(context, url, params, onSucListener, eListener);
	}

	/**
	 * 获取用户的标签列表
	 * @param context
	 * @param userId
	 * @param onSucListener
	 * @param eListener
	 */
	public static void getUserLabels(Context context,String userId,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("userId",userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_USER_LABELS,params,true,null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	public static void getAppVersion(Context context,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		// The platform constant doubles as the type value, so the request always carries "0".
		params.put("type", ANDROID_PLATFORM);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GETAPPVERSION,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	
	/**
	 * 注册
	 * @param context
	 * @param mobile
	 * @param userName
	 * @param password
	 * @param onSucListener
	 * @param eListener
	 */
	public static void regist(Context context,String mobile,String userName,String password,String verifyCode,String inviteCode,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		params.put("mobile",mobile);
		params.put("userName",userName);
		params.put("password",password);
		params.put("verifyCode",verifyCode);
		//邀请码
		if (!TextUtils.isEmpty(inviteCode)){
			params.put("inviteCode",inviteCode);
		}
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.REGISTER,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	
	/**
	 * 发送验证码
	 * @param context
	 * @param mobile
	 * @param isRegist，发送验证码时使用，是注册时发送验证码，还是重设密码时发送验证码
	 * @param onSucListener
	 * @param eListener
	 */
	public static void sendVerifyCode(Context context,String mobile,int isRegist,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<>();
		// The int is sent as decimal text under the key type, e.g. 1 becomes "1".
		params.put("type",""+isRegist);
		params.put("mobile",mobile);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.SEND_VERIFY_CODE,params,true);
		execPostRequest(context, url,new HashMap<String, String>(), onSucListener, eListener);
	}
	/**
	 * Only the user id is sent; the reply comes back through the usual GET path.
	 */
	public static void getMerchantWelcomeUrl(Context context,String userId,Response.Listener<JSONObject> onSucListener, Response.ErrorListener eListener){
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId",userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_MERCHANT_WELCOME_URL, params, true, null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	/**
	 * 分页查询(最新活动)
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void getActivityListByPage(Context context,int pageNo, int pageSize,Response.Listener<JSONObject> onSucListener, Response.ErrorListener onErrListener){
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		// The user id is read from App.mUser rather than passed in, so a user must be loaded
		// before this is called.
		params.put("userId",App.mUser.userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_BY_PAGE, params, true, null);
		execGetRequest(context, url,onSucListener , onErrListener);
	}
	/**
	 * 分页查询我收藏的活动
	 *
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void myActivityFavorites(Context context, String userId, int pageNo, int pageSize,
											  Response.Listener<JSONObject> onSucListener,
											  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.MY_ACTIVITY_FAVORITES, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	/**
	 * 分页查询用户参与的活动
	 *
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void findUserActivity(Context context, String userId, int pageNo, int pageSize,
							   Response.Listener<JSONObject> onSucListener,
							   Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_USER_ACTIVITY, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	
	/**
	 * 查看我的话题列表
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void queryMyTopic(Context context,String userId, int pageNo, int pageSize,
			Response.Listener<JSONObject> onSucListener, Response.ErrorListener onErrListener){
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		// merchantId is added only when Util.checkNetString, given a null fallback, returns
		// non-null for it. Otherwise the key is absent.
		if (Util.checkNetString(App.mUser.merchantId,null) != null ){
			params.put("merchantId",App.mUser.merchantId);
		}
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.QUERY_MY_TOPIC, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	
	/**
	 * 通过所属对象查询的评论列表
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param objId
	 * @param type
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void findObjComment(Context context, int pageNo, int pageSize,
									  final int objId, int type,
									  Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener onErrListener) {
		// Converts the int id to decimal text, e.g. 37 becomes "37", and delegates to the String
		// overload below.
		findObjComment(context, pageNo, pageSize, ""+objId, type, onSucListener, onErrListener);
	}
	
	/**
	 * 通过所属对象查询的评论列表
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param objId
	 * @param type
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void findObjComment(Context context, int pageNo, int pageSize,
									  String objId, int type,
									  Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("objId", objId);
		params.put("type", "" + type);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_OBJ_COMMENT, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}

	/**
	 * 查询话题列表
	 *
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param userId
	 * @param category
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void listSketchTopic(Context context, int pageNo, int pageSize,String userId,String category,String merchantId,
									   Response.Listener<JSONObject> onSucListener, Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("userId",userId);
		params.put("category",category);
		// Same optional merchant rule as queryMyTopic, but applied to the merchant id the caller
		// passes in.
		if (Util.checkNetString(merchantId, null) != null ){
			params.put("merchantId",merchantId);
		}

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.LIST_SKETCH_TOPIC, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	
	/**
	 * 根据商家id查询话题版块信息
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param merchantId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void queryTopicCategoryPageByMerchantId(Context context, int pageNo, int pageSize,
														  String merchantId,
														  Response.Listener<JSONObject> onSucListener,
														  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		// Unlike listSketchTopic, a merchant id that fails the check is sent as "0" rather than
		// left out.
		if (Util.checkNetString(merchantId, null) != null ){
			params.put("merchantId",merchantId);
		}else{
			params.put("merchantId", "0");
		}
		
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.QUERY_TOPIC_CATEGORY_PAGE_BY_MERCHANTID, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	
	/**
	 *
	 * 话题收藏列表
	 * @param context
	 * @param userId
	 * @param pageNo
	 * @param pageSize
	 */
	public static void MyTopicFavorites(Context context, String userId,
										int pageNo, int pageSize,
										Response.Listener<JSONObject> onSucListener,
										Response.ErrorListener onErrListener){
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		String requestUrl = RequestUrl.getSolbeNoUrl(RequestUrl.MY_TOPIC_FAVORITES, params, true, null);
		execGetRequest(context, requestUrl, onSucListener, onErrListener);
	}
	
	/**
	 * 获取话题详情
	 * @param context
	 * @param id
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void getTopicDetailInfo(Context context, int id, String userId,
										  String merchantId,
										  Response.Listener<JSONObject> onSucListener,
										  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("id", "" + id);
		params.put("userId", userId);
		// Only null becomes "0"; an empty string is sent as is, because no checkNetString test is
		// applied here.
		params.put("merchantId", null == merchantId ? "0" : merchantId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.GET_TOPIC_DETAIL_INFO, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	/**
	 * 搜索话题列表
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param userId
	 * @param searchKey
	 * @param merchantId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void searchTopics(Context context, int pageNo, int pageSize, String userId, String searchKey,
									String merchantId, Response.Listener<JSONObject> onSucListener, Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("userId",userId);
		// The search text is handed to the URL builder unchanged.
		params.put("searchKey",searchKey);
		if (Util.checkNetString(merchantId,null) != null ){
			params.put("merchantId",merchantId);
		}
		
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.SEARCH_TOPICS, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	
	/**
	 * 添加话题
	 * @param context
	 * @param content
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void addTopic(Context context, JSONObject content, Response.Listener<JSONObject> onSucListener,
								Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		// The caller builds the whole JSON body. The empty map, false and the body text feed the
		// URL builder, and the same object is posted. A null content throws a NullPointerException
		// here before anything is queued.
		String requestUrl = RequestUrl.getSolbeNoUrl(RequestUrl.ADD_TOPIC, params, false, content.toString());
		execPostJsonRequest(context, requestUrl, content, onSucListener, onErrListener);
	}
	
	/**
	 * 查询活动详情
	 * @param context
	 * @param activityId,活动id 必须
	 * @param userId             用户id 不需要
	 */
	public static void getActivityDetail(Context context, int activityId,String userId,
									  Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", "" + activityId);
		// The user id is put in as given, so a null userId becomes a null map value.
		params.put("userId", userId);
		
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_DETAIL,params,true,null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}

	/**
	 * 通过活动参加的用户，已参加
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param activityId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void findActivityJoinUser(Context context, int pageNo, int pageSize, int activityId,
									  Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener onErrListener) {

		Map<String, String> params = new HashMap<>();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		params.put("activityId", "" + activityId);

		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FIND_ACTIVITY_JOIN_USER, params, true, null);
		execGetRequest(context, url, onSucListener, onErrListener);
	}
	/**
	 * 参加活动
	 *
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void joinActivity(Context context, int activityId, String userId,
								   Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", "" + activityId);
		// "" + userId turns a null userId into the text "null". intro is always sent as an empty
		// string.
		params.put("userId", "" + userId);
		params.put("intro","");
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.JOIN_ACTIVITY, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}
	/**
	 * 取消参加活动
	 *
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void joinActivityCancel(Context context, int activityId, String userId,
								   Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener onErrListener) {
		// Converts the int id to text and delegates to the String overload, so both variants hit
		// the same endpoint.
		joinActivityCancel(context, ""+activityId, userId, onSucListener, onErrListener);
	}
	
	/**
	 * 取消参加活动
	 *
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void joinActivityCancel(Context context, String activityId, String userId,
										  Response.Listener<JSONObject> onSucListener,
										  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", activityId);
		params.put("userId", userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.JOIN_ACTIVITY_CANCEL, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}

	/**
	 * 收藏活动
	 *
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void favoriteActivity(Context context, int activityId, String userId,
								  Response.Listener<JSONObject> onSucListener,
								  Response.ErrorListener onErrListener) {
		// Favoriting and cancelling (below) send identical keys and differ only in endpoint.
		Map<String, String> params = new HashMap<>();
		params.put("activityId", "" + activityId);
		params.put("userId", userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FAVORITE_ACTIVITY, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}
	/**
	 * 取消收藏活动
	 *
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void cancelFavoriteActivity(Context context, int activityId, String userId,
											  Response.Listener<JSONObject> onSucListener,
											  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", "" + activityId);
		params.put("userId", userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.FAVORITE_CANCEL_ACTIVITY, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}
	/**
	 * 投诉活动
	 * @param context
	 * @param activityId
	 * @param userId
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void complainActivity(Context context, int activityId, String userId,
											  Response.Listener<JSONObject> onSucListener,
											  Response.ErrorListener onErrListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", "" + activityId);
		params.put("userId", userId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.COMPLAIN_ACTIVITY, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}
	
	/**
	 * 添加评论、回复
	 *
	 * @param context
	 * @param objId     所属对象id
	 * @param userId    用户id
	 * @param content   评论内容
	 * @param commentId 如果有，代表跟帖, 不大于0时不添加此节点
	 * @param type      类型
	 */
	public static void addComment(Context context, String objId, String userId,
								  String content,  int commentId, int type,
								  Response.Listener<JSONObject> onSucListener,
								  Response.ErrorListener onErrListener) {

		Map<String, String> params = new HashMap<>();
		params.put("objId", objId);
		params.put("userId", userId);
		params.put("content", content);
		// Only positive ids are added, e.g. 0 or -1 leave the commentId key out while 15 sends
		// "15".
		if (commentId > 0){
			params.put("commentId", "" + commentId);
		}
		params.put("type", "" + type);
		try {
			// Same JSON path as addPayRecord: the map becomes the posted body and its text goes to
			// the URL builder. A JSONException prints a trace and queues nothing.
			JSONObject jsonObject = VerifyUtil.getMapToJson(params);

			String requestUrl = RequestUrl.getSolbeNoUrl(
					RequestUrl.ADD_COMMENT, new HashMap<String, String>(), false, jsonObject.toString());
			execPostJsonRequest(context, requestUrl, jsonObject, onSucListener, onErrListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static void addComment(Context context, int objId, String userId,
								  String content,  int commentId, int type,
								  Response.Listener<JSONObject> onSucListener,
								  Response.ErrorListener onErrListener) {
		// Converts the int id to text and reuses the String overload, so the commentId rule
		// applies here too.
		addComment(context, "" + objId, userId, content, commentId, type, onSucListener, onErrListener);
	}

	/**
	 * @desc 删除评论、回复
	 * @param context
	 * @param commentId 评论id
	 */
	public static void deleteComment(Context context, String commentId,
									 Response.Listener<JSONObject> onSucListener,
								  Response.ErrorListener onErrListener) {
		// The comment id is sent as given, in the URL, with an empty POST body.
		Map<String, String> params = new HashMap<>();
		params.put("commentId", commentId);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.DELETE_COMMENT, params, true);
		execPostRequest(context, url, new HashMap<String, String>(), onSucListener, onErrListener);
	}
	/**
	 * 获得活动奖品，我的奖品列表
	 *
	 * @param context
	 * @param activityId
	 * @param roundIndex 第几轮
	 * @param pageNo     当前页
	 * @param pageSize   每页显示条数
	 * @param onSucListener
	 * @param eListener
	 */
	public static void rewardList(Context context, String activityId, String roundIndex, String userId,
								  String pageNo, String pageSize,
										  Response.Listener<JSONObject> onSucListener,
										  Response.ErrorListener eListener) {
		Map<String, String> params = new HashMap<>();
		params.put("activityId", activityId);
		// roundIndex and userId are both optional and are dropped when null or "". pageNo and
		// pageSize are already strings and are put in unchanged, even if null.
		if (!TextUtils.isEmpty(roundIndex)) {
			params.put("roundIndex", roundIndex);
		}
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		params.put("pageNo",pageNo);
		params.put("pageSize",pageSize);
		String url = RequestUrl.getSolbeNoUrl(RequestUrl.REWARDLIST, params, true, null);
		execGetRequest(context, url, onSucListener, eListener);
	}
	/**
	 * Single place where requests are queued. It is generic, so ObjectPostRequest,
	 * JsonObjectRequest and MultipartRequest all pass through it. The full URL is the tag, so two
	 * requests to the same URL share one tag.
	 */
	private static <T> void execRequest(Request<T> request, Context context, String tag){
		RequestManager.addRequest(request, tag);
	}
	
	private static void execPostRequest(Context context,String url,Map<String,String> params,
										Response.Listener<JSONObject> onSucListener,
										Response.ErrorListener onErrListener ){
		// params become the form body of the ObjectPostRequest. Every caller except login passes a
		// fresh empty map because its parameters are already in the URL.
		execRequest(new ObjectPostRequest(url, onSucListener, onErrListener, params), context, url);
	}
	/**
	 * 执行Get请求
	 *
	 * @param context           上下文
	 * @param url               请求url，同时作为tag
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void execGetRequest(Context context, String url, Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener onErrListener) {
		// A null JSON body makes Volley's JsonObjectRequest use GET.
		execRequest(new JsonObjectRequest(url, null, onSucListener, onErrListener), context, url);
	}
	/**
	 * 用Post方式提交Json字符串
	 * @param context 上下文
	 * @param url 请求url，同时作为tag
	 * @param jsonObject 请求参数，格式为Json
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void execPostJsonRequest(Context context, String url,
											   JSONObject jsonObject,
											   Response.Listener<JSONObject> onSucListener,
											   Response.ErrorListener onErrListener){
		// With a non-null body JsonObjectRequest uses POST and sends the object's text. A null
		// jsonObject would turn this into a GET.
		execRequest(new JsonObjectRequest(url, jsonObject, onSucListener, onErrListener), context, url);
	}
	
	/**
	 * 单文件上传
	 * @param context
	 * @param filePath
	 * @param listener
	 * @param onErrorListener
	 */
	public static void uploadFile(Context context, String filePath, final OnFileUploadListener listener,
			Response.ErrorListener onErrorListener){
		// Sends one file under the key files0, with module "sippingTea/sku" and folder "0". new
		// File does not check that the path exists.
		MultipartRequestParams params = new MultipartRequestParams();
		File file = new File(filePath);
		params.put("files"+ 0, file);
		String module = "sippingTea/sku";
		params.put("module", module);
		params.put("folder", "" + 0);
		uploadFileToServer(context, RequestUrl.UPLOAD_FILE_URL, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response>>>>>>>>" + response.toString());
				// success defaults to false when the key is missing, and url defaults to null. The
				// listener receives both even when success is false, while network or HTTP
				// failures go to onErrorListener instead.
				boolean issuccess = response.optBoolean("success",false);
				String url = response.optString("url", null);
				// With a null listener the parsed reply is simply dropped.
				if(listener != null){
					listener.onFileUploadSuccess(issuccess, url);
				}

			}

		}, onErrorListener);
	}
	
	/**
	 * 多文件上传，并压缩
	 * @param context
	 * @param filePathList
	 * @param listener
	 * @param onErrorListener
	 */
	public static void uploadFileWithCompress(Context context, List<String> filePathList,
			final OnFileUploadListener listener,Response.ErrorListener onErrorListener){
		MultipartRequestParams params = new MultipartRequestParams();
		// A null list adds no files, but module, folder and platform are still sent. Keys run from
		// files0 to files(n-1), e.g. three paths give files0, files1 and files2.
		if(filePathList != null){
			int size = filePathList.size();
			for(int i =0; i < size; i++){
				File file = new File(filePathList.get(i));
				params.put("files"+ i, file);
			}
		}
		// Uses a different module value from uploadFile and posts to the compressing upload URL.
		String module = "xincap";
		params.put("module", module);
		params.put("folder", "" + 0);
		uploadFileToServer(context, RequestUrl.UPLOAD_FILE_WITH_COMPRESS_URL, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response>>>>>>>>" + response.toString());
				boolean issuccess = response.optBoolean("success",false);
				String url = response.optString("url", null);
				if(listener != null){
					listener.onFileUploadSuccess(issuccess, url);
				}

			}

		}, onErrorListener);
	}
	
	private static void uploadFileToServer(Context context, String url, MultipartRequestParams params,
			Response.Listener<JSONObject> onSucListener, Response.ErrorListener onErrListener){
		// Adds platform to the caller's params object itself, so every upload carries it. The
		// MultipartRequest is tagged with the upload URL like the other requests.
		params.put("platform", ANDROID_PLATFORM);

		execRequest(new MultipartRequest(url, onSucListener, onErrListener, params), context, url);
	}
	
	/**
	 * 加载图片
	 *
	 * @param imageUrl          图片网络地址
	 * @param networkImageView  显示imageView
	 * @param defaultImageResId 默认图片
	 * @param errorImageResId   失败图片
	 */
	public static void loadImageByNetworkImageView(String imageUrl,
												   NetworkImageView networkImageView,
												   int defaultImageResId,
												   int errorImageResId) {
		// The default and error images are set before setImageUrl starts the load, so both are
		// already in place when the view first draws or a failure comes back.
		networkImageView.setDefaultImageResId(defaultImageResId);
		networkImageView.setErrorImageResId(errorImageResId);
		// Stores the URL as the view's tag, replacing any tag set on it elsewhere.
		networkImageView.setTag(imageUrl);
		networkImageView.setImageUrl(imageUrl, RequestManager.getImageLoader());
	}

	/**
	 * 加载图片
	 *
	 * @param imageUrl          图片网络地址
	 * @param networkImageView  显示imageView
	 * @param defaultImageResId 默认图片
	 */
	public static void loadImageByNetworkImageView(String imageUrl,
												   NetworkImageView networkImageView,
												   int defaultImageResId) {
		// Uses the default image for failures too.
		loadImageByNetworkImageView(imageUrl, networkImageView, defaultImageResId, defaultImageResId);
	}

	/**
	 * Load errors are ignored: nothing is saved and the caller is not told.
	 */
	public static void loadImageToSdcard(Context context,String imageUrl,final String userId){
		RequestManager.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				// Volley's ImageLoader can call onResponse first with a null bitmap when the image
				// is not cached, then again with the decoded one; the null check skips that first
				// call. The file is named after userId, e.g. userId 42 gives 42.png, and
				// splash_img_url records which URL it came from.
				Bitmap bmp = container.getBitmap();
				if (bmp != null){
					Util.saveBitmap(Util.getBaseSavePath(context), userId + ".png", bmp);
					XmlSaveUtils saveUtils = new XmlSaveUtils(context);
					saveUtils.set("splash_img_url", imageUrl);
				}
			}
		});
	}
}
