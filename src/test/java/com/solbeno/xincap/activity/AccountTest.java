/*
 * Drives the account screens under Robolectric against the replacement server: registering with an
 * SMS code, logging in with wrong and right passwords, starting from a saved account, resetting
 * and changing the password, and logging out. Each test begins from a reset server and a
 * logged-out user. Screens are opened from the intents the app itself starts, so a broken
 * navigation link fails the test. Toasts and server state are the observed results.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.utils.XmlSaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Server server;

    @Before
    public void setUp() {
        // Runs before each test, so codes sent, changed passwords or a logged-in user from an
        // earlier test do not carry over.
        server = Screens.server();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for the toast it brings. */
    private static String click(Activity screen, int id) {
        // Clearing the last toast first means the wait below ends only on a toast this click
        // produced, not on one left from an earlier step.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Screens.waitFor(() -> Screens.toast() != null);
        return Screens.toast();
    }

    /** Logs in from the login screen and returns the toast. */
    private static String tryLogin(String mobile, String password) {
        // Each call opens a fresh login screen, so nothing typed in an earlier attempt remains.
        LoginActivity login = Screens.open(LoginActivity.class, new Intent());
        type(login, R.id.tel, mobile);
        type(login, R.id.password, password);
        return click(login, R.id.login);
    }

    /** The launcher of the intent, and the main screen its saved account opens. */
    private static MainActivity launch(Intent splash) {
        // The splash screen performs the saved-account login and starts the main screen.
        // Screens.started picks that intent out of the started-activity queue.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        return Screens.open(MainActivity.class, Screens.started(MainActivity.class));
    }

    @Test
    public void register() {
        LoginActivity login = Screens.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.right).performClick();
        RegistActivity regist = Screens.open(RegistActivity.class, Screens.started(RegistActivity.class));
        assertEquals("请输入手机号码", click(regist, R.id.validateCode));
        type(regist, R.id.tel, "1390000000");
        assertEquals("手机号码格式不正确", click(regist, R.id.validateCode));
        // The ten-digit number is refused on the client, so the server never records a code for
        // it.
        assertNull(server.verifyCode("1390000000"));
        type(regist, R.id.tel, "13900000009");
        // Sending the code is asynchronous, so the test polls the server until it has recorded
        // one, then types that same code.
        regist.findViewById(R.id.validateCode).performClick();
        Screens.waitFor(() -> server.verifyCode("13900000009") != null);

        // The agreement link is checked in passing. The registration screen is still driven
        // afterwards through its kept reference.
        regist.findViewById(R.id.TextPact).performClick();
        AgreementActivity pact = Screens.open(AgreementActivity.class, Screens.started(AgreementActivity.class));
        assertEquals("用户协议", Screens.text(pact, R.id.common_title_text));

        type(regist, R.id.username, "新邻居");
        type(regist, R.id.password, "abc123");
        type(regist, R.id.veri, server.verifyCode("13900000009"));
        assertEquals("注册成功", click(regist, R.id.confirm));
        // Successful registration starts the splash screen. Launching it with that intent logs a
        // user in, and the assertions show that user is the new account.
        launch(Screens.started(SplashActivity.class));
        assertTrue(App.mUser.isLogin);
        assertEquals("13900000009", App.mUser.mobile);
        assertEquals("新邻居", App.mUser.loginName);
    }

    @Test
    public void logIn() {
        assertEquals("密码错误", tryLogin("13800000000", "654321"));
        // A wrong password must leave the user logged out before the right one is tried.
        assertFalse(App.mUser.isLogin);
        assertEquals("登录成功", tryLogin("13800000000", "123456"));
        Screens.open(MainActivity.class, Screens.started(MainActivity.class));
        assertTrue(App.mUser.isLogin);
        assertEquals("1", App.mUser.userId);
        assertEquals("测试用户", App.mUser.loginName);
    }

    @Test
    public void startWithSavedAccount() {
        Screens.login();
        XmlSaveUtils save = new XmlSaveUtils(RuntimeEnvironment.getApplication());
        // Screens.login lets the splash fetch its greeting and store it in shared preferences.
        // Only the in-memory user is then cleared, so the next splash must rely on what was saved.
        Screens.waitFor(() -> "欢迎来到心享社区".equals(save.getShare().getString("splash_text", null)));
        App.mUser.reset();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This greeting comes from the preference the first launch stored, not from a fresh
        // request.
        assertEquals("欢迎来到心享社区", Screens.text(splash, R.id.splash_text));
        Screens.open(MainActivity.class, Screens.started(MainActivity.class));
        assertEquals("13800000000", App.mUser.mobile);
        assertTrue(App.mUser.isLogin);
    }

    @Test
    public void resetForgottenPassword() {
        LoginActivity login = Screens.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.forget_password).performClick();
        PasswordFindActivity find = Screens.open(PasswordFindActivity.class,
                Screens.started(PasswordFindActivity.class));
        type(find, R.id.tel, "13800000001");
        find.findViewById(R.id.validateCode).performClick();
        Screens.waitFor(() -> server.verifyCode("13800000001") != null);
        type(find, R.id.password, "654321");
        type(find, R.id.veri, server.verifyCode("13800000001"));
        assertEquals("密码重置成功", click(find, R.id.confirm));

        // After the reset, the app starts the splash, which logs in as the reset account. The
        // login attempt that follows confirms that the server accepts the new password.
        launch(Screens.started(SplashActivity.class));
        assertEquals("13800000001", App.mUser.mobile);
        assertEquals("登录成功", tryLogin("13800000001", "654321"));
    }

    @Test
    public void changePassword() {
        Screens.login().findViewById(R.id.personal_head).performClick();
        Screens.open(PersonalDataEditActivity.class, Screens.started(PersonalDataEditActivity.class))
                .findViewById(R.id.data_password).performClick();
        PasswordModifyActivity modify = Screens.open(PasswordModifyActivity.class, Screens.started(PasswordModifyActivity.class));
        type(modify, R.id.old_password, "123456");
        type(modify, R.id.password, "654321");
        type(modify, R.id.password_again, "654320");
        assertEquals("两次密码输入不一致，请重新输入", click(modify, R.id.right));
        // A mismatched confirmation is caught with a toast and keeps the screen open, whereas a
        // successful change finishes it.
        assertFalse(modify.isFinishing());

        type(modify, R.id.password, "654321");
        type(modify, R.id.password_again, "654321");
        assertEquals("修改密码成功", click(modify, R.id.right));
        assertTrue(modify.isFinishing());
        // The old password now fails and the new one works, so the change reached the server.
        assertEquals("密码错误", tryLogin("13800000000", "123456"));
        assertEquals("登录成功", tryLogin("13800000000", "654321"));
    }

    @Test
    public void logOutFromSettings() {
        MainActivity main = Screens.login();
        ListView rows = (ListView) main.findViewById(R.id.personal_listview);
        // The settings row is the last item in the personal list. performItemClick with a null
        // view invokes the list's item listener directly.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        SystemSetActivity set = Screens.open(SystemSetActivity.class, Screens.started(SystemSetActivity.class));
        set.findViewById(R.id.set_logout).performClick();

        LoginActivity login = Screens.open(LoginActivity.class, Screens.started(LoginActivity.class));
        // The login screen reached by logging out is shown without its back button.
        assertEquals(View.GONE, login.findViewById(R.id.back).getVisibility());
        assertFalse(App.mUser.isLogin);
        // A later launch goes to the login screen rather than the main screen, which shows the
        // logout also removed what the splash logs in with.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.started(LoginActivity.class);
        assertFalse(App.mUser.isLogin);
    }
}
