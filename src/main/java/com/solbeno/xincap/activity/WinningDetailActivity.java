/*
 * Shows one activity's winning result for the current user and the list of winners, chosen by the
 * "mActivityId" intent extra. onCreate binds the views, hands the shared winners list to the
 * adapter and loads the first round with getData(null). Each response fills the award header,
 * rebuilds rewardList (drawn by initData), rebuilds the round labels in popList and the round ids
 * in mRoundList, and appends winners to list before refreshing the adapter. Tapping winning_ll
 * opens a drop-down of popList. Picking a round clears list and calls getData with the id at the
 * same index of mRoundList, so the two round lists must stay index-aligned.
 */
package com.solbeno.xincap.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.adapter.PopuWindowAdapter;
import com.solbeno.xincap.adapter.WinningDetailAdapter;
import com.solbeno.xincap.bean.WinningDetail;
import com.solbeno.xincap.bean.WinningReward;
import com.solbeno.xincap.utils.TimeUtil;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinningDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnBack;
    private TextView winning_level;
    private TextView winning_money;
    private TextView winning_time;
    private LinearLayout ll_one;
    private LinearLayout ll_two;
    private LinearLayout ll_three;
    private LinearLayout ll_other;
    private TextView one;
    private TextView two;
    private TextView three;
    private TextView other;
    private TextView winning_one;
    private TextView winning_two;
    private TextView winning_three;
    private TextView winning_other;
    private NoScrollListView winning_listview;

    private PopupWindow popupwindow;
    private WinningDetailAdapter adapter;
    private LinearLayout winning_ll;
    private TextView winning_content;
    /**
     * Holds the 1-based position of the last round picked, as text: choosing the third entry
     * stores "3".
     */
    private String roundIndex = "";
    private int pageNo = 1;

    private TextView winning_prompt;

    private String mActivityId;

    private TextView mPromptText;

    private String pageSize = "20";
    /**
     * Round labels shown in the picker; entry i belongs to the round id at index i of mRoundList.
     */
    List<String> popList = new ArrayList<String>();
    /**
     * The same list instance is held by the adapter, so it is changed in place and then the
     * adapter is notified.
     */
    List<WinningDetail> list = new ArrayList<WinningDetail>();
    List<WinningReward> rewardList = new ArrayList<WinningReward>();

    private ArrayList<String> mRoundList = new ArrayList<String>();

    /**
     * Level names indexed directly by the level numbers in the response, so a level of 2 shows the
     * third entry of R.array.bonus.
     */
    private String[] mArrayString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_winning_detail);

        ((TextView) findViewById(R.id.common_title_text)).setText("中奖详情");
        // Loaded before the first request so the response handler can index it.
        mArrayString = getResources().getStringArray(R.array.bonus);

        mActivityId = getIntent().getStringExtra("mActivityId");

        // mPromptText and winning_prompt below are bound to the same view id.
        mPromptText = (TextView) findViewById(R.id.winning_prompt);
        btnBack = (ImageView) findViewById(R.id.back);
        winning_level = (TextView) findViewById(R.id.winning_level);
        winning_money = (TextView) findViewById(R.id.winning_money);
        winning_time = (TextView) findViewById(R.id.winning_time);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        one = (TextView) findViewById(R.id.one);
        winning_one = (TextView) findViewById(R.id.winning_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        two = (TextView) findViewById(R.id.two);
        winning_two = (TextView) findViewById(R.id.winning_two);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        three = (TextView) findViewById(R.id.three);
        winning_three = (TextView) findViewById(R.id.winning_three);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        other = (TextView) findViewById(R.id.other);
        winning_other = (TextView) findViewById(R.id.winning_other);
        winning_ll = (LinearLayout) findViewById(R.id.winning_ll);
        winning_content = (TextView) findViewById(R.id.winning_content);
        winning_listview = (NoScrollListView) findViewById(R.id.winning_listview);
        winning_prompt = (TextView) findViewById(R.id.winning_prompt);

        btnBack.setOnClickListener(this);
        winning_ll.setOnClickListener(this);
        // The adapter reads list directly, so getData's later appends show after
        // notifyDataSetChanged.
        adapter = new WinningDetailAdapter(this, list);
        winning_listview.setAdapter(adapter);
        // The first load sends a null round id; later loads send an id taken from mRoundList.
        getData(null);
    }

    /**
     * Fills up to four tier rows from rewardList in order; any fifth or later tier is not shown. All
     * rows are hidden first, so a shorter list on a later load hides the extra rows.
     */
    private void initData() {
        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.GONE);
        ll_three.setVisibility(View.GONE);
        ll_other.setVisibility(View.GONE);
        if (rewardList.size() > 0) {
            ll_one.setVisibility(View.VISIBLE);
            one.setText(rewardList.get(0).label);
            winning_one.setText(rewardList.get(0).goods);
        }
        if (rewardList.size() > 1) {
            ll_two.setVisibility(View.VISIBLE);
            two.setText(rewardList.get(1).label);
            winning_two.setText(rewardList.get(1).goods);
        }
        if (rewardList.size() > 2) {
            ll_three.setVisibility(View.VISIBLE);
            three.setText(rewardList.get(2).label);
            winning_three.setText(rewardList.get(2).goods);
        }
        if (rewardList.size() > 3) {
            ll_other.setVisibility(View.VISIBLE);
            other.setText(rewardList.get(3).label);
            winning_other.setText(rewardList.get(3).goods);
        }
    }

    /**
     * Requests award data for the current user, this activity and roundId, then rebuilds the
     * header, reward tiers and round lists on the response. Winners are appended to list, so a
     * caller loading another round clears list first, as onItemClick does.
     */
    public void getData(String roundId) {
        showProgress();
        VolleyHelper.getAwardUserList(mContext, App.mUser.userId, mActivityId, roundId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On an unsuccessful response nothing on screen is changed.
                        if (isSuccess(jsonObject)) {
                            JSONObject mJsonObject = jsonObject.optJSONObject("content");
                            boolean award = mJsonObject.optBoolean("award");
                            // The award flag picks which of the two layouts is visible; the header
                            // fields are filled only when it is true.
                            if (award) {
                                String awardName = mJsonObject.optString("awardName", "");
                                int awardLevel = mJsonObject.optInt("awardLevel");
                                String time = mJsonObject.optString("createTime", null);
                                String msgString = mJsonObject.optString("msg", "");
                                mPromptText.setText(msgString);
                                winning_level.setText(mArrayString[awardLevel]);
                                // The time is shown only when checkNetString returns non-null; the
                                // string is then parsed as a long, which throws on non-numeric
                                // text.
                                if (Util.checkNetString(time, null) != null)
                                    winning_time.setText(TimeUtil.longFormat2(Long.parseLong(time)));

                                winning_money.setText(awardName);
                                findViewById(R.id.award_info_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.unbonus_ind_layout).setVisibility(View.GONE);

                            } else {
                                findViewById(R.id.award_info_layout).setVisibility(View.GONE);
                                findViewById(R.id.unbonus_ind_layout).setVisibility(View.VISIBLE);
                            }
                            // Cleared before refilling so tiers from an earlier round do not
                            // remain.
                            rewardList.clear();
                            JSONArray listActAward = mJsonObject.optJSONArray("listActAward");
                            WinningReward reward;
                            JSONObject mJson;
                            for (int i = 0; i < listActAward.length(); i++) {
                                mJson = listActAward.optJSONObject(i);
                                reward = new WinningReward();
                                reward.id = mJson.optString("id");
                                reward.label = mArrayString[mJson.optInt("level")];
                                reward.goods = mJson.optString("awardName");
                                rewardList.add(reward);
                            }

                            // Runs after rewardList is fully rebuilt, because it hides every tier
                            // row and then shows one per entry.
                            initData();
                            JSONObject roundJson;

                            JSONArray listRound = mJsonObject.optJSONArray("listRound");
                            // Both round lists are cleared and refilled in the same loop to keep
                            // their indexes matched. An entry with index "2" and roundId "r9"
                            // gives the label 第2轮 at the same index as "r9".
                            mRoundList.clear();
                            popList.clear();
                            int roundCount = listRound.length();
                            for (int i = 0; i < roundCount; i++) {
                                roundJson = listRound.optJSONObject(i);
                                popList.add("第" + roundJson.optString("index") + "轮");
                                mRoundList.add(roundJson.optString("roundId"));
                            }
                            JSONArray listUser = mJsonObject.optJSONArray("listUser");
                            for (int i = 0; i < listUser.length(); i++) {
                                mJson = listUser.optJSONObject(i);
                                WinningDetail info = new WinningDetail();
                                info.name = mJson.optString("userName");
                                String phone = mJson.optString("phone");
                                // mask the middle digits of the phone number
                                if (phone != null) {
                                    StringBuilder maskedPhone = new StringBuilder(phone);
                                    // Positions 3 to 6 are replaced, so "13812345678" becomes
                                    // "138****5678". Numbers of seven characters or fewer are left
                                    // as they are.
                                    if (maskedPhone.length() > 7) {
                                        for (int j = 3; j < 7; j++) {
                                            maskedPhone.setCharAt(j, '*');
                                        }
                                    }
                                    phone = maskedPhone.toString();
                                }
                                String createTime = mJson.optString("createTime");

                                String data;
                                // org.json's optString turns a JSON null into the text "null", so
                                // that case gets a blank time just like a missing field.
                                if (TextUtils.isEmpty(createTime) || "null".equals(createTime)) {
                                    data = "";
                                } else {
                                    long createTimeMillis = Long.parseLong(createTime);
                                    data = TimeUtil.longFormat5(createTimeMillis);
                                }
                                info.time = data;
                                info.phone = phone;
                                info.prizeName = mJson.optString("awardName");
                                list.add(info);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, errorListener);


    }

    /**
     * Shows contentView in a popup directly below view, as wide as view.
     */
    @SuppressWarnings("deprecation")
    public void showPopuwindow(View contentView, View view) {
        popupwindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        // Focus, outside touch and a background drawable together let a tap outside the popup
        // dismiss it.
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        // Read at show time, after layout, so the popup matches the anchor's measured width.
        int viewWidth = view.getWidth();
        popupwindow.setWidth(viewWidth);

        popupwindow.showAsDropDown(view);
    }


    /**
     * Handles a pick in the round popup; pos indexes both popList and mRoundList.
     */
    public class SelectListViewItem2 implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            winning_content.setText(popList.get(pos));
            roundIndex = "" + (pos + 1);
            // Cleared before the request because getData only appends winners.
            list.clear();
            getData(mRoundList.get(pos));
            popupwindow.dismiss();
        }

    }

    /**
     * The back button closes the screen. A tap on winning_ll builds a new popup over the current
     * popList each time.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) {
            finish();
            // 返回事件逻辑
        } else if (v.equals(winning_ll)) {

            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.popupwindow, null);
            ListView listview = (ListView) view
                    .findViewById(R.id.popuwindow_listview);
            listview.setOnItemClickListener(new SelectListViewItem2());
            PopuWindowAdapter arrayAdapter1 = new PopuWindowAdapter(this, popList);
            listview.setAdapter(arrayAdapter1);
            showPopuwindow(view, winning_ll);

        }
    }


}
