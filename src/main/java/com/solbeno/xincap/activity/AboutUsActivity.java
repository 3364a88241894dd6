/*
 * Shows the merchant's about-us page. onCreate inflates the layout, binds the views in initView,
 * then fetches the page data once through VolleyHelper. On a successful reply the response's
 * content object fills the logo, intro, hotline, email and address views. On an unsuccessful reply
 * the server's msg is shown as a toast. Network failures go to the inherited errorListener, and
 * the back button closes the screen.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "AboutUsActivity";

    private ImageView btnBack;
    private NetworkImageView imgLogo;
    private TextView txtIntro;
    private TextView mTextViewTel;
    private TextView mTextViewEmail;
    private TextView mTextViewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
        loadNetData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.common_title_text)).setText("关于我们");
        btnBack = (ImageView) findViewById(R.id.back);
        imgLogo = (NetworkImageView) findViewById(R.id.imgLogo);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        btnBack.setOnClickListener(this);
        mTextViewTel = (TextView) findViewById(R.id.textViewTel);
        mTextViewEmail = (TextView) findViewById(R.id.textViewEmail);
        mTextViewAddress = (TextView) findViewById(R.id.textViewAddress);
    }

    public void loadNetData() {
        // The request uses the merchantId of App.mUser as it stands when the screen opens.
        VolleyHelper.getAboutus(this, App.mUser.merchantId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, response.toString());

                if (isSuccess(response)) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("content");
                        // A null or missing logoPic leaves the logo view as the layout set it;
                        // otherwise the image loads with about_us_bg passed as its fallback
                        // drawable.
                        if (!jsonObject.isNull("logoPic")) {
                            VolleyHelper.loadImageByNetworkImageView(jsonObject.getString("logoPic"), imgLogo, R.drawable.about_us_bg);
                        }
                        // The intro is cleared rather than left showing layout text when content
                        // is null or missing.
                        if (!jsonObject.isNull("content")) {
                            txtIntro.setText(jsonObject.getString("content"));
                        } else {
                            txtIntro.setText("");
                        }

                        // optString with an empty default turns a missing key into an empty string
                        // before Util.checkNetString runs. A JSONException earlier in this block
                        // is only printed, so views not yet set keep their old text.
                        mTextViewTel.setText(Util.checkNetString(jsonObject.optString("hotline", ""), ""));
                        mTextViewEmail.setText(Util.checkNetString(jsonObject.optString("email", ""), ""));
                        mTextViewAddress.setText(Util.checkNetString(jsonObject.optString("address", ""), ""));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // If msg is missing, the exception is printed and the toast is shown with a
                    // null message.
                    String errorMessage = null;
                    try {
                        errorMessage = response.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(mContext, errorMessage, Toast.LENGTH_LONG);
                }
            }
        }, errorListener);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.equals(btnBack)) {
            finish();
        }
    }
}
