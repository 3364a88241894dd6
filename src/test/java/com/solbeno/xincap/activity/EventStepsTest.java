/*
 * Robolectric tests that walk a user through the steps that follow joining an event: QR sign-in,
 * the questionnaire, and the shake lottery with its winners page. A stub server started before
 * each test answers the screens' requests. Each step begins on the event's detail screen, whose
 * join button text names the step. The test taps that button, opens the screen it started, drives
 * it (a fake camera frame, taps on questions, accelerometer events), and checks the result.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.listener.ShakeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The steps of an event after joining: sign-in by QR code, the questionnaire, the shake lottery. */
@RunWith(RobolectricTestRunner.class)
public class EventStepsTest {

    @Before
    public void setUp() {
        // Each test starts against a fresh stub server, so server-side state such as sign-ins,
        // answers and draws never carries over between tests.
        Screens.server();
    }

    /** The event's detail, whose button offers the next step. */
    private static ActivityController<ActivityDetailActivity> detail(int id, String button) {
        // Opens the detail screen for the event id and checks that the join button shows the
        // expected step text. A wrong event state fails here, before the step is tried.
        ActivityController<ActivityDetailActivity> c = Screens.event(id);
        assertEquals(button, Screens.text(c.get(), R.id.textViewJoin));
        return c;
    }

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] frame(String text, Camera.Size size) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
        // samples, so the buffer is width*height*3/2. For example, a 640x480 preview gives 307200
        // luma bytes plus 153600 chroma bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value. Only the luma plane is overwritten below, so the chroma
        // part stays grey.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module (dark) becomes luma 0 and an unset one becomes 255, which gives a
                // black-on-white code the size of the preview.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Taps 签到 and shows the scanner's camera the event's QR code. */
    private static void scan(ActivityDetailActivity detail, int eventId, boolean questionnaire) throws WriterException {
        detail.findViewById(R.id.textViewJoin).performClick();
        Intent intent = Screens.started(MipcaActivityCapture.class);
        // The default is the opposite of the expected value, so the assertion also fails when the
        // extra is missing rather than passing on a default.
        assertEquals(questionnaire, intent.getBooleanExtra("is_set_question", !questionnaire));
        MipcaActivityCapture capture = Screens.open(MipcaActivityCapture.class, intent);
        // Reads the scanner's camera field by reflection so that a frame can be fed through the
        // shadow camera's preview callback, as if the lens had seen the code.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // The encoded text is just the event id in decimal, taken from the preview size the
        // scanner configured.
        shadowOf(camera).invokePreviewCallback(frame("" + eventId, camera.getParameters().getPreviewSize()));
        // The scan is accepted only when the success toast appears and the scanner finishes
        // itself.
        Screens.waitForToast("签到成功");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void signInByQrCode() throws WriterException {
        Screens.login();
        ActivityController<ActivityDetailActivity> c = detail(5, "签到");
        scan(c.get(), 5, false);
        // Cycles the detail through pause and resume, as on returning from the scanner. The test
        // then waits for the button to read the signed-in state instead of checking it at once.
        c.pause().resume();
        Screens.waitFor(() -> "已签到".equals(Screens.text(c.get(), R.id.textViewJoin)));
    }

    /**
     * Waits until the questionnaire container holds exactly this many child views and returns it.
     * The count differs between the editable form and the read-only view.
     */
    private static ViewGroup questions(QuestionResearchActivity screen, int views) {
        ViewGroup content = screen.findViewById(R.id.question_content);
        Screens.waitFor(() -> content.getChildCount() == views);
        return content;
    }

    @Test
    public void questionnaireOpensAfterSignInIsKeptAndReopensReadOnly() throws WriterException {
        // Logs in as an account and event 14, a pair whose sign-in is expected to carry the
        // questionnaire flag.
        Screens.login("13800000002", "123456");
        ActivityController<ActivityDetailActivity> c = detail(14, "签到");
        scan(c.get(), 14, true);
        Intent intent = Screens.started(QuestionResearchActivity.class);
        assertEquals("14", intent.getStringExtra("activityid"));
        QuestionResearchActivity form = Screens.open(QuestionResearchActivity.class, intent);
        // The editable form has four children: three questions and, at index 3, the view whose
        // click submits.
        ViewGroup content = questions(form, 4);
        // The first question takes one choice. The second takes both its first and third options,
        // so it accepts more than one. The third gets free text.
        content.getChildAt(0).findViewById(R.id.rb_1).performClick();
        content.getChildAt(1).findViewById(R.id.rb_0).performClick();
        content.getChildAt(1).findViewById(R.id.rb_2).performClick();
        ((EditText) content.getChildAt(2).findViewById(R.id.edit_content)).setText("多办亲子活动");
        content.getChildAt(3).performClick();
        Screens.waitForToast("感谢您的问卷提交！");
        assertTrue(form.isFinishing());

        c.pause().resume();
        Screens.waitFor(() -> "问卷".equals(Screens.text(c.get(), R.id.textViewJoin)));
        c.get().findViewById(R.id.textViewJoin).performClick();
        intent = Screens.started(QuestionResearchActivity.class);
        // A missing "editable" extra would default to true and fail, so the flag must be sent
        // explicitly as false.
        assertFalse(intent.getBooleanExtra("editable", true));
        // The read-only view shows only the three questions, with no submit view.
        content = questions(Screens.open(QuestionResearchActivity.class, intent), 3);
        // Entry i is question i/3, option i%3. For example, i=4 is the second question's middle
        // option and must be unchecked, while i=3 and i=5 are checked. This matches the choices
        // made above.
        boolean[] shown = {false, true, false, true, false, true};
        for (int i = 0; i < shown.length; i++) {
            CompoundButton choice = content.getChildAt(i / 3).findViewById(new int[] {R.id.rb_0, R.id.rb_1, R.id.rb_2}[i % 3]);
            // The choice's own label is the failure message, so a mismatch names the option.
            assertEquals(choice.getText().toString(), shown[i], choice.isChecked());
            assertFalse(choice.isEnabled());
        }
        assertEquals("多办亲子活动", Screens.text(content.getChildAt(2), R.id.edit_content));
    }

    /**
     * Taps the lottery button on the event's detail screen and builds the lottery screen from the
     * intent that tap started, taking it through setup.
     */
    private static ActivityController<ShakeBonusActivity> lottery(int eventId) {
        detail(eventId, "抽奖").get().findViewById(R.id.textViewJoin).performClick();
        return Robolectric.buildActivity(ShakeBonusActivity.class, Screens.started(ShakeBonusActivity.class)).setup();
    }

    /** Shakes the phone and waits for the result panel with this id. */
    private static View shake(ShakeBonusActivity screen, int panel) {
        // Tapping the panel first puts the screen into its waiting-for-shake state.
        screen.findViewById(R.id.bonus_layout).performClick();
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The phone lies still for two seconds, then is shaken.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two readings, first at rest, then with x jumping by 20 while z stays near gravity. The
        // jump between consecutive readings is what counts as the shake.
        for (float x : new float[] {0, 20}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
        }
        View shown = screen.findViewById(panel);
        // The result may be posted with a delay, so the main looper is advanced in 100 ms steps
        // until the panel is visible.
        Screens.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shown.getVisibility() == View.VISIBLE;
        });
        return shown;
    }

    /** The phone lies still for two seconds, then is shaken. */
    private static void shakeOnce(SensorManager sensors) {
        // Same sensor sequence as shake(), but with no tap beforehand and no waiting on a result
        // panel.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (float x : new float[] {0, 20}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 9.8f}).build());
        }
    }

    @Test
    public void aShakeAfterAFailureOrLeavingIsHandled() {
        // Gives every data source an empty media info so the shadow media player accepts any
        // source the screen sets instead of rejecting it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so getDefaultSensor finds one and the screen can attach its
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeBonusActivity.class).putExtra("activityid", "999");
        ActivityController<ShakeBonusActivity> c = Robolectric.buildActivity(ShakeBonusActivity.class, intent).setup();
        // The screen's listener, read by reflection, is used to check registration on the sensor
        // manager across the lifecycle.
        ShakeListener listener = ReflectionHelpers.getField(c.get(), "mShakeListener");
        // A shake whose request fails on the network can be followed by another.
        Screens.server().failNext("/activity/signAward");
        shakeOnce(sensors);
        Screens.settle();
        // The listener is still attached after the failed request, which is what allows the second
        // shake below.
        assertTrue(shadowOf(sensors).hasListener(listener));
        shakeOnce(sensors);
        // The reply (no such event) is held back until two seconds after the shake; the user leaves first.
        Handler results = ReflectionHelpers.getField(c.get(), "mHandler");
        // A message with what 0 in the screen's handler marks the delayed reply as pending, so the
        // screen is left while it is still queued.
        Screens.waitFor(() -> results.hasMessages(0));
        c.pause().stop();
        // Three seconds is past the two-second hold, so the queued reply is delivered while the
        // screen is stopped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Once stopped, the screen has detached its listener and the late reply did not reattach
        // it.
        assertFalse(shadowOf(sensors).hasListener(listener));
        c.start().resume();
        // Starting and resuming attaches the same listener again.
        assertTrue(shadowOf(sensors).hasListener(listener));
    }

    @Test
    public void shakeLotteryShowsEachAwardStatusAndTheWinners() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // As in the test above, the lottery needs an accelerometer and a shadow media player that
        // accepts its sources.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Screens.login("13800000003", "123456");

        ShakeBonusActivity screen = lottery(15).get();
        // Event 15's lottery has not started, so the shake shows the not-started text panel.
        assertEquals("抽奖活动未开始", ((TextView) shake(screen, R.id.bonus_unstart_text)).getText().toString());

        ActivityController<ShakeBonusActivity> c = lottery(16);
        // Event 16 gives the no-prize panel first. After a pause and resume, a second shake
        // reports that the round has ended.
        shake(c.get(), R.id.unbonus_text_layout);
        c.pause().resume();
        assertEquals("本轮抽奖已结束", ((TextView) shake(c.get(), R.id.bonus_unstart_text)).getText().toString());

        c = lottery(7);
        // Event 7 gives the prize panel. Its value is checked, then a repeat shake after resume
        // reports that the user has already drawn.
        shake(c.get(), R.id.get_bonus_text_layout);
        assertEquals("特等奖电影票", Screens.text(c.get(), R.id.bonus_value));
        c.pause().resume();
        assertEquals("已经抽过奖", ((TextView) shake(c.get(), R.id.bonus_unstart_text)).getText().toString());

        c.get().findViewById(R.id.textViewLotteryDetail).performClick();
        WinningDetailActivity winners = Screens.open(WinningDetailActivity.class, Screens.started(WinningDetailActivity.class));
        View page = winners.getWindow().getDecorView();
        Screens.waitFor(() -> "电影票".equals(Screens.text(page, R.id.winning_money)));
        winners.findViewById(R.id.winning_ll).performClick();
        // Tapping the round selector opens a popup window, taken as the application's latest one.
        PopupWindow rounds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView roundList = rounds.getContentView().findViewById(R.id.popuwindow_listview);
        assertEquals("第1轮", Screens.text(roundList.getAdapter().getView(0, null, roundList), R.id.popuwindow_tv));
        // Choosing the first round loads its winners, which are then read from the list adapter's
        // first row.
        roundList.performItemClick(null, 0, 0);
        ListView list = winners.findViewById(R.id.winning_listview);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Name, masked phone and prize are joined with single spaces so one assertion covers the
        // whole row.
        assertEquals("晓雨 138****0003 电影票", Screens.text(row, R.id.winning_name) + " " + Screens.text(row, R.id.winning_phone) + " "
                + Screens.text(row, R.id.winning_prize));
    }
}
