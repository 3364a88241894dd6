/*
 * Lets the user choose up to three personal labels from a list supplied by the server. onCreate
 * loads the list with VolleyHelper.getLabelList, marks the entries whose names appear in the
 * comma-separated "attention" extra, and shows the selected count out of three. onItemClick
 * toggles a label's state within that limit. The confirm button joins the selected names with
 * commas and saves them as the selfLabel field, updating App.mUser on success.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.adapter.PersonalLabelAdapter;
import com.solbeno.xincap.bean.PersonalLable;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//个人标签
public class PersonalLabelActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView btnBack;
    // 标题
    private TextView title;
    private TextView submit,attention_num;
    private ListView attention_listview;
    /**
     * data holds the preselected labels from the Intent; attentionData is the joined string built
     * when back or confirm is pressed.
     */
    private String data = "",attentionData = "";
    private PersonalLabelAdapter adapter;
    /**
     * Backing list shared with PersonalLabelAdapter. Its state flags are the selection, so any
     * change needs notifyDataSetChanged to appear on screen.
     */
    List<PersonalLable> list = new ArrayList<PersonalLable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_label);
        Intent it = this.getIntent();
        data = it.getStringExtra("attention");
        btnBack = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.common_title_text);
        title.setText("个人标签");
        submit = (TextView) findViewById(R.id.right);
        submit.setText("确定");
        submit.setTextColor(Color.BLACK);
        submit.setVisibility(View.VISIBLE);
        attention_num = (TextView) findViewById(R.id.attention_num);
        attention_listview = (ListView) findViewById(R.id.attention_listview);
        btnBack.setOnClickListener(this);
        submit.setOnClickListener(this);
        adapter = new PersonalLabelAdapter(this, list);
        attention_listview.setAdapter(adapter);
        attention_listview.setOnItemClickListener(this);
        VolleyHelper.getLabelList(this, "0",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parse errors are swallowed; the marking and counting below still run on
                        // whatever entries were already added.
                        try {
                            if (isSuccess(response)) {
                                JSONArray array = response.getJSONArray("content");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    // Every entry starts unselected; selection comes only from the
                                    // preselected names below.
                                    PersonalLable data = new PersonalLable();
                                    data.state = false;
                                    data.name = obj.optString("name");
                                    list.add(data);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        // Names must match exactly, and a name not in the list is ignored. For
                        // example, data "A,C" with list entries A and B marks only A.
                        if (!TextUtils.isEmpty(data)) {
                            String[] strs = data.split(",");
                            for (int i = 0; i < strs.length; i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (strs[i].equals(list.get(j).name)) {
                                        list.get(j).state = true;
                                    }
                                }
                            }
                        }
                        // The counter is worked out from the flags rather than tracked separately,
                        // so it includes the preselected entries.
                        int num = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).state) {
                                num++;
                            }
                        }
                        attention_num.setText(num+"/3");
                    }
                }, errorListener);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).state) {
                    attentionData += list.get(i).name + ",";
                }
            }
            if (attentionData.length() > 0) {
                attentionData = attentionData.substring(0, attentionData.length() - 1);
            }
            finish();
        } else if (v.equals(submit)) {
            // attentionData is reset so repeated taps do not append to an earlier result.
            attentionData = "";
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).state) {
                    attentionData += list.get(i).name + ",";
                }
            }
            // The trailing comma is removed, so "A,B," becomes "A,B". With nothing selected, no
            // request is sent and a message is shown instead.
            if (attentionData.length() > 0) {
                attentionData = attentionData.substring(0, attentionData.length() - 1);
                VolleyHelper.updateUserFields(mContext, App.mUser.userId, "selfLabel", attentionData,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (isSuccess(response)) {
                                    ToastUtils.showShort(mContext, "修改成功");
                                    // App.mUser.selfLabel is updated only after the server accepts
                                    // the value, so the edit screen shows it on its next onResume.
                                    App.mUser.selfLabel = attentionData;
                                    finish();
                                }
                            }
                        }, errorListener);
            } else {
                ToastUtils.showShort(mContext, "已选标签不能为空!");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The count is taken before the tap. Selecting is refused once three labels are already
        // chosen, while deselecting is always allowed. For example, with three chosen, tapping a
        // fourth only shows a message, and tapping a chosen one drops the count to two.
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).state) {
                num++;
            }
        }
        if (!list.get(position).state) {
            if (num >= 3) {
                ToastUtils.showLong(getApplicationContext(), "最多只能选择3个!");
            } else {
                if (list.get(position).state) {
                    list.get(position).state = false;
                } else {
                    list.get(position).state = true;
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            if (list.get(position).state) {
                list.get(position).state = false;
            } else {
                list.get(position).state = true;
            }
            adapter.notifyDataSetChanged();
        }
        // Counting again after the change keeps the counter text in step with the flags.
        int num2 = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).state) {
                num2++;
            }
        }
        attention_num.setText(num2+"/3");
    }
}
