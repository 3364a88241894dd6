/*
 * Tests the coin balance, its paged log and recharging under Robolectric against the replacement
 * server. setUp turns the coin feature on through a static flag. tearDown turns it off and
 * restores the stubbed PayTask status, since both statics outlive a single test. Recharge results
 * are driven by that status and checked through toasts, the server's recorded payments and the
 * balance shown after the screen resumes.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.SystemSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CoinTest {

    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
        SystemSetting.sEnableXincapCoin = true;
    }

    @After
    public void tearDown() {
        SystemSetting.sEnableXincapCoin = false;
        // Puts the stub status back so the change made in the recharge test does not reach later
        // tests.
        PayTask.sResultStatus = "6001";
    }

    /** Logs in and opens the coin screen from its row, the first in the personal centre. */
    private ActivityController<MyXincapCoinActivity> openCoins() {
        ((ListView) Screens.login().findViewById(R.id.personal_listview)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(MyXincapCoinActivity.class,
                Screens.started(MyXincapCoinActivity.class)).setup();
    }

    @Test
    public void theBalanceAndTheCoinLogPageUntilTheLastPage() throws Exception {
        MyXincapCoinActivity coins = openCoins().get();
        assertEquals("100.00", Screens.text(coins, R.id.money));
        ListView log = coins.findViewById(R.id.listview);
        // The first page holds ten records, and the eleventh arrives only with the next page.
        Screens.waitFor(() -> log.getAdapter().getCount() == 10);

        PullToRefreshBase<?> pull = coins.findViewById(R.id.refreshScrollView);
        Screens.pull(pull, true);
        Screens.waitFor(() -> log.getAdapter().getCount() == 11);
        Screens.pull(pull, true);
        // Pulling past the last page shows a toast and leaves the list at eleven rows, so the
        // empty page appends nothing.
        Screens.waitForToast("已经是最后一页");
        assertEquals(11, log.getAdapter().getCount());
    }

    @Test
    public void aCoinRecordWithNoTimeShowsABlankDate() {
        // This account has a single coin record with no time, which must render with an empty
        // date.
        Screens.login("13800000001", "123456");
        // Opened with an empty intent, because the screen works from the logged-in user.
        ListView log = Screens.open(MyXincapCoinActivity.class, new Intent()).findViewById(R.id.listview);
        Screens.waitFor(() -> log.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("邀请奖励"), Screens.rows(log, R.id.textViewRemark));
        assertEquals(Arrays.asList(""), Screens.rows(log, R.id.date));
    }

    @Test
    public void aRechargeIsRecordedAndOnlyAPaidOneGrowsTheBalance() {
        ActivityController<MyXincapCoinActivity> coins = openCoins();
        coins.get().findViewById(R.id.charge).performClick();
        PaymentActivity pay = Screens.open(PaymentActivity.class, Screens.started(PaymentActivity.class));
        EditText amount = pay.findViewById(R.id.payment_money);
        pay.findViewById(R.id.payment_submit).performClick();
        assertEquals("充值金额不能为空!", Screens.toast());
        amount.setText("0");
        pay.findViewById(R.id.payment_submit).performClick();
        assertEquals("充值金额不能小于零!", Screens.toast());
        amount.setText(".");
        pay.findViewById(R.id.payment_submit).performClick();
        assertEquals("充值金额格式不正确!", Screens.toast());
        // Empty, zero and a bare dot are each refused on the client with their own toast, and none
        // of them reaches the server.
        assertTrue(server.pays().isEmpty());

        amount.setText("50");
        pay.findViewById(R.id.payment_submit).performClick();
        Screens.waitForToast("支付失败");
        // The failed payment is still recorded on the server as "1:50", but the balance stays at
        // 100.00.
        assertEquals(Arrays.asList("1:50"), server.pays());
        assertEquals("100.00", App.mUser.money);

        PayTask.sResultStatus = "9000";
        pay.findViewById(R.id.payment_submit).performClick();
        Screens.waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        assertEquals(2, server.pays().size());
        // Pausing and resuming makes the screen show the new balance of 150. This value is
        // formatted as "150.0", not in the two-decimal form of the first load.
        coins.pause().resume();
        assertEquals("150.0", Screens.text(coins.get(), R.id.money));
    }
}
