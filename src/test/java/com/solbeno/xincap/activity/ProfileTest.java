/*
 * A Robolectric test that edits the logged-in user's picture, nickname, sex and labels through the
 * edit screen and its sub-screens, against the stub server. It then logs in again to confirm the
 * server kept each change. The edit screen is built with an ActivityController so it can be paused
 * and resumed, and its fields are checked after that. Robolectric does not launch started
 * activities, so the test opens each sub-screen from the intent it was started with and forwards
 * results by hand with receiveResult. App.mUser is the shared state read after the upload and
 * after the second login.
 */
package com.solbeno.xincap.activity;

import static com.solbeno.xincap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Only the server is prepared here, because the test itself logs in and clicks on the
        // screen that login returns.
        Screens.server();
    }

    /** Clicks the edit screen's field and opens the screen it starts. */
    private static <T extends Activity> T open(Activity edit, int field, Class<T> screen) {
        // Screens.started picks up the intent the click started, and Screens.open launches it as
        // the given screen.
        edit.findViewById(field).performClick();
        return Screens.open(screen, Screens.started(screen));
    }

    @Test
    public void theUserChangesPictureNicknameSexAndLabels() throws Exception {
        // Clicking the head on the screen that login returns starts the edit screen.
        Screens.login().findViewById(R.id.personal_head).performClick();
        // Built with a controller instead of Screens.open, so it can be paused and resumed near
        // the end of the test.
        ActivityController<PersonalDataEditActivity> controller =
                Robolectric.buildActivity(PersonalDataEditActivity.class, Screens.started(PersonalDataEditActivity.class)).setup();
        PersonalDataEditActivity edit = controller.get();
        assertEquals("测试用户", text(edit, R.id.data_name));
        assertEquals("男", text(edit, R.id.data_sex));

        // A picture from the album is shrunk to a file, uploaded, saved as headPic and shown.
        edit.findViewById(R.id.data_head).performClick();
        // The edit screen starts the chooser for a result, and this request is kept so the
        // chooser's result can be handed back to it.
        ShadowActivity.IntentForResult choose = shadowOf(edit).getNextStartedActivityForResult();
        ChooseImageActivity chooser = Screens.open(ChooseImageActivity.class, choose.intent);
        // tv_content2 starts an ACTION_PICK, which is the album path.
        chooser.findViewById(R.id.tv_content2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 40 by 30 PNG in a temp file serves as the album's picture, and its file uri is
        // returned as the pick result.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The chooser finishes once it gets the picture, and its result code and intent are
        // forwarded to the edit screen by hand.
        assertTrue(chooser.isFinishing());
        shadowOf(edit).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The upload is done when headPic holds a server path containing /img/up/, and that same
        // value must be the tag of the head view.
        Screens.waitFor(() -> App.mUser.headPic.contains("/img/up/"));
        String picture = App.mUser.headPic;
        assertEquals(picture, edit.findViewById(R.id.data_head).getTag());

        PersonalNicknameActivity nickname = open(edit, R.id.data_name, PersonalNicknameActivity.class);
        EditText name = nickname.findViewById(R.id.nickname_et);
        // An empty nickname is refused with a toast and the screen stays open; a non-empty one is
        // saved and the screen finishes.
        name.setText("");
        nickname.findViewById(R.id.right).performClick();
        assertEquals("昵称不能为空!", Screens.toast());
        name.setText("新名字");
        nickname.findViewById(R.id.right).performClick();
        Screens.waitFor(nickname::isFinishing);

        // Choosing female is stored as sex 0, as the check after the second login shows.
        PersonalSexActivity sex = open(edit, R.id.data_sex, PersonalSexActivity.class);
        sex.findViewById(R.id.sex_female).performClick();
        sex.findViewById(R.id.right).performClick();
        Screens.waitFor(sex::isFinishing);

        // The server's labels, the user's own marked; at most three; the chosen ones are saved.
        PersonalLabelActivity labels = open(edit, R.id.data_label, PersonalLabelActivity.class);
        // Six labels come from the server, and the count 2/3 shows that the user already has two
        // of them chosen.
        ListView list = labels.findViewById(R.id.attention_listview);
        Screens.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("2/3", text(labels, R.id.attention_num));
        // Position 2 makes three chosen and position 3 would make four, which is refused with a
        // toast; position 0 was chosen and is cleared, which leaves 2/3.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        assertEquals("最多只能选择3个!", Screens.toast());
        list.performItemClick(null, 0, 0);
        assertEquals("2/3", text(labels, R.id.attention_num));
        labels.findViewById(R.id.right).performClick();
        Screens.waitFor(labels::isFinishing);

        // The fields are read after a pause and a resume, and by then they show what the
        // sub-screens saved.
        controller.pause().resume();
        assertEquals("新名字", text(edit, R.id.data_name));
        assertEquals("女", text(edit, R.id.data_sex));
        assertEquals("音乐,读书", text(edit, R.id.data_label));

        // The server kept all four: logging in again reads them back.
        App.mUser.reset();
        Screens.login();
        assertEquals("新名字", App.mUser.loginName);
        assertEquals(0, App.mUser.sex);
        assertEquals("音乐,读书", App.mUser.selfLabel);
        assertEquals(picture, App.mUser.headPic);
    }
}
