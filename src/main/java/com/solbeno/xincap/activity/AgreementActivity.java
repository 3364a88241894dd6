/*
 * Displays the user agreement layout under a fixed title, and the back button closes the screen.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.xincap.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((TextView) findViewById(R.id.common_title_text)).setText("用户协议");
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so finishing is the only action.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
