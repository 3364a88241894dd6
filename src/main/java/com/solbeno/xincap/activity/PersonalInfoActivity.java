/*
 * Shows another person's avatar, name and labels, taken from the url, name and labels extras of
 * the Intent that opened this screen. The labels string is split on commas, and each part becomes
 * a styled TextView added to label_layout in order.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.ViewUtil;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.CircleImageView;

/**
 * 个人信息：头像、名称和标签
 */
public class PersonalInfoActivity extends BaseActivity {
    private LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String labels = intent.getStringExtra("labels");
        String name = intent.getStringExtra("name");
        mLinearLayout = (LinearLayout) findViewById(R.id.label_layout);
        CircleImageView cicleImageView = (CircleImageView) findViewById(R.id.imageViewPic);
        TextView nameText = (TextView) findViewById(R.id.name);
        // The same default drawable is passed for both drawable arguments.
        VolleyHelper.loadImageByNetworkImageView(url, cicleImageView,
                R.drawable.home_master_default, R.drawable.home_master_default);
        nameText.setText(name);
        // When Util.checkNetString returns null for the labels value, the screen stops here,
        // showing only the avatar and name.
        if (Util.checkNetString(labels, null) == null)
            return;
        String[] label = labels.split(",");
        for (int i = 0; i < label.length; i++) {
            TextView textView = new TextView(mActivity);
            textView.setGravity(Gravity.CENTER);
            textView.setText(label[i]);
            // p is 2dp in pixels. That gives 10dp padding left and right and 2dp top and bottom;
            // at density 2 this is 20px and 4px. Each label also gets a 5dp right margin to keep
            // it apart from the next one.
            int p = (int) ViewUtil.dip2px(mContext, 2);
            textView.setPadding(p * 5, p, p * 5, p);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.rightMargin = (int) ViewUtil.dip2px(mContext, 5);
            textView.setLayoutParams(lp);
            textView.setTextColor(getResources().getColor(R.color.gray_text_color));
            textView.setBackgroundResource(R.drawable.cell_bg);
            mLinearLayout.addView(textView);
        }
    }

}
