/*
 * Tops up the user's balance in two steps. Pressing submit checks the typed amount and asks the
 * server, through VolleyHelper.addPayRecord, to create a record. The returned tradeNo and the
 * amount are then handed to the PayInstance singleton to start payment. The result comes back
 * later through the listener registered on that singleton in onCreate, which shows a status
 * message and, on the success status, adds the amount to App.mUser.money in memory and closes the
 * screen.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.airpay.PayInstance;
import com.solbeno.xincap.interfaces.IPayResultListener;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

//充值
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    private EditText payment_money = null;
    private TextView submit;

    private PayInstance mPayInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("充值");

        findViewById(R.id.back).setOnClickListener(this);
        payment_money = (EditText) findViewById(R.id.payment_money);
        submit = (TextView)findViewById(R.id.payment_submit);
        submit.setOnClickListener(this);

        //监听支付结果
        mPayInstance = PayInstance.getInstance();
        mPayInstance.setPayResultListener(new IPayResultListener() {
            @Override
            public void onPayResultListener(String resultStatus) {
                //支付成功之后，我们可以修改页面的信息
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    //当前余额
                    double money = Double.parseDouble(App.mUser.money);
                    //充值金额
                    final double rechargeMoney = Double.parseDouble(payment_money.getText()
                            .toString());
                    money += rechargeMoney;
                    App.mUser.money = "" + money;
                    finish();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
            break;

            case R.id.payment_submit:
                final String amount = payment_money.getText().toString();
                // The literal text "null" is rejected in the same way as an empty field.
                if (TextUtils.isEmpty(amount) || "null".equals(amount)) {
                    ToastUtils.show(mContext, "充值金额不能为空!", Toast.LENGTH_SHORT);
                } else if (!amount.matches("\\d+\\.?\\d*|\\.\\d+")) {
                    ToastUtils.show(mContext, "充值金额格式不正确!", Toast.LENGTH_SHORT);
                } else if (Double.parseDouble(amount) <= 0) {
                    ToastUtils.show(mContext, "充值金额不能小于零!", Toast.LENGTH_SHORT);
                } else {
                    VolleyHelper.addPayRecord(mContext, App.mUser.userId, amount,
                        new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (isSuccess(response)) {
                                // The server's content object supplies tradeNo. It is passed to
                                // pay as the order number, together with the original amount
                                // string.
                                JSONObject content = response.optJSONObject("content");
                                String tradeNo = content.optString("tradeNo");
                                //发起支付,最后一个参数是充值接口返回的订单号
                                System.out.println("tradeNo>>>>>>>>>>"+tradeNo);
                                PayInstance.getInstance().pay(mActivity,"心币充值","心币充值",amount,tradeNo);
                            }
                        }
                    }, errorListener);
                }
            break;
        }
    }
}
