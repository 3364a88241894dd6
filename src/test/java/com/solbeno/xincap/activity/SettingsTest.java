/*
 * Robolectric tests for the invitation code screen and the settings screens, both reached from
 * rows of the list on the screen that login returns, against the stub server. The invite test
 * turns on SystemSetting.sEnableInviteCode, a static flag, and tearDown turns it off so it does
 * not carry into other tests. qrCode decodes the image view's bitmap with ZXing, so the tests
 * check the code the QR image carries and not only the text shown. The settings test covers the
 * update check, the about page's contact fields, and the feedback form with its
 * remaining-character counter.
 */
package com.solbeno.xincap.activity;

import static com.solbeno.xincap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.SystemSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept to read the advice that the feedback form posts.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test, so it is reset after each test.
        SystemSetting.sEnableInviteCode = false;
    }

    /**
     * Copies the bitmap's pixels row by row into one int array of width times height, which
     * RGBLuminanceSource reads as ARGB. HybridBinarizer turns these pixels into the
     * black-and-white matrix that QRCodeReader decodes, and the decoded text is returned. Decoding
     * throws if no code is found, and the cast needs a BitmapDrawable.
     */
    private static String qrCode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void anInviteCodeOfFiveIsAcceptedAndTheOwnCodeShowsAndIsCustomisedOnce() throws Exception {
        SystemSetting.sEnableInviteCode = true;
        // 新朋友 has neither an invite code nor an own code yet
        ListView rows = Screens.login("13800000004", "123456").findViewById(R.id.personal_listview);
        // Row 3 of the personal list starts the invitation code screen.
        rows.performItemClick(null, 3, 3);
        MyInvitationCodeActivity invite = Screens.open(MyInvitationCodeActivity.class,
                Screens.started(MyInvitationCodeActivity.class));
        // With no invite code entered yet, the entry form shows and the QR block is hidden.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.code_submit_rl).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.code_erweima_ll).getVisibility());

        ((EditText) invite.findViewById(R.id.code_et)).setText("6688");
        // A four-digit code is refused at once with a toast, because the code must be exactly five
        // characters long.
        invite.findViewById(R.id.submit).performClick();
        assertEquals("请确认邀请码的长度为5位", Screens.toast());
        ((EditText) invite.findViewById(R.id.code_et)).setText("66888");
        // 66888 is accepted: the form hides and the user's own code 80005 appears, with a QR image
        // that decodes to invite-80005.
        invite.findViewById(R.id.submit).performClick();
        Screens.waitForToast("修改成功");
        assertEquals(View.GONE, invite.findViewById(R.id.code_submit_rl).getVisibility());
        assertEquals("80005", text(invite, R.id.code_content));
        assertEquals("invite-80005", qrCode(invite.findViewById(R.id.imgLogo)));

        // The custom button fills the editor with the current own code.
        invite.findViewById(R.id.code_custom).performClick();
        EditText own = invite.findViewById(R.id.code_content1);
        assertEquals("80005", own.getText().toString());
        own.setText("80001");
        // The server refuses 80001 as unavailable; 12345 is then accepted, shown and encoded in
        // the QR image, and the custom button is hidden afterwards.
        invite.findViewById(R.id.code_submit).performClick();
        Screens.waitForToast("该邀请码不可用");
        own.setText("12345");
        invite.findViewById(R.id.code_submit).performClick();
        Screens.waitForToast("修改成功");
        assertEquals("12345", text(invite, R.id.code_content));
        assertEquals(View.GONE, invite.findViewById(R.id.code_custom).getVisibility());
        assertEquals("invite-12345", qrCode(invite.findViewById(R.id.imgLogo)));

        // the next login brings the customised code, which can't be customised again
        rows = Screens.login("13800000004", "123456").findViewById(R.id.personal_listview);
        rows.performItemClick(null, 3, 3);
        invite = Screens.open(MyInvitationCodeActivity.class, Screens.started(MyInvitationCodeActivity.class));
        assertEquals("12345", text(invite, R.id.code_content));
        assertEquals(View.GONE, invite.findViewById(R.id.code_custom).getVisibility());
    }

    @Test
    public void settingsSendFeedbackShowTheContactAndCheckTheVersion() {
        ListView rows = Screens.login().findViewById(R.id.personal_listview);
        // The last row is found from the adapter's count, so the click works whatever number of
        // rows the list has.
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        SystemSetActivity settings = Screens.open(SystemSetActivity.class, Screens.started(SystemSetActivity.class));

        settings.findViewById(R.id.set_update).performClick();
        Screens.waitForToast("已是最新版本");

        settings.findViewById(R.id.set_about).performClick();
        AboutUsActivity about = Screens.open(AboutUsActivity.class, Screens.started(AboutUsActivity.class));
        // Waiting on the phone number marks the about data as loaded before the other fields are
        // read.
        Screens.waitFor(() -> text(about, R.id.textViewTel).equals("400-800-8888"));
        assertEquals("service@xincap.test", text(about, R.id.textViewEmail));
        assertEquals("幸福路88号社区中心", text(about, R.id.textViewAddress));
        assertEquals("心享社区是本地居民的活动与交流平台。", text(about, R.id.txtIntro));

        settings.findViewById(R.id.set_opinion).performClick();
        OpinionActivity opinion = Screens.open(OpinionActivity.class, Screens.started(OpinionActivity.class));
        // Empty feedback is refused with a toast. The counter starts at 300 and drops by the
        // length of the text: 300 minus the 6 characters of 希望多办活动 gives 294.
        opinion.findViewById(R.id.opinion_submit).performClick();
        assertEquals("请输入反馈内容", Screens.toast());
        assertEquals("300", text(opinion, R.id.opinion_num));
        ((EditText) opinion.findViewById(R.id.opinion_et)).setText("希望多办活动");
        assertEquals("294", text(opinion, R.id.opinion_num));
        opinion.findViewById(R.id.opinion_submit).performClick();
        Screens.waitForToast("提交成功");
        // A successful submission finishes the screen, and the server then holds exactly one
        // advice, written as "1:" followed by the text.
        assertTrue(opinion.isFinishing());
        assertEquals(Arrays.asList("1:希望多办活动"), server.advices());
    }
}
