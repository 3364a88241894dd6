/*
 * Checks the personal centre on the main screen and the notifications screen after login. dot()
 * finds an on-screen row by its title and returns the visibility of its notification dot. The
 * first test uses it to see the notifications row dot while messages are unread and see it gone
 * once that screen has been opened. It also checks the user's name, labels and head image, and
 * that each row and the head start the right activity. The second test lists one account's three
 * notifications and shows the empty view for another account that has none.
 */
package com.solbeno.xincap.fragment;

import static com.solbeno.xincap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.activity.MainActivity;
import com.solbeno.xincap.activity.MyActivityActivity;
import com.solbeno.xincap.activity.MyCollectionActivity;
import com.solbeno.xincap.activity.MyTopicActivity;
import com.solbeno.xincap.activity.NotificationActivity;
import com.solbeno.xincap.activity.PersonalDataEditActivity;
import com.solbeno.xincap.activity.SystemSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @Before
    public void setUp() {
        // The returned server is not kept. The call is made only so the server is up before each
        // test.
        Screens.server();
    }

    /** The dot of the row with this title, which must be on screen. */
    private static int dot(ListView rows, String title) {
        // Only attached children are scanned, so a row scrolled off screen gives an AssertionError
        // rather than a visibility.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(text(row, R.id.personal_title))) {
                return row.findViewById(R.id.notification_dot).getVisibility();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theCentreShowsTheUserOpensEachRowAndDotsNewMessagesUntilRead() {
        MainActivity main = Screens.login();
        ListView rows = main.findViewById(R.id.personal_listview);
        // Five rows, one for each of the five screens the loop below opens.
        Screens.waitFor(() -> rows.getChildCount() == 5 && dot(rows, "通知") == View.VISIBLE);
        assertEquals("测试用户", text(main, R.id.personal_name));
        assertEquals("运动", text(main, R.id.personal_label1));
        assertEquals("音乐", text(main, R.id.personal_label2));
        // This user has two labels, so the third label view is GONE rather than blank.
        assertEquals(View.GONE, main.findViewById(R.id.personal_label3).getVisibility());
        // The head view's tag carries the loaded image URL, which must end with this user's image
        // path.
        assertTrue(main.findViewById(R.id.personal_head).getTag().toString().endsWith("/img/u1.png"));
        assertEquals(View.GONE, dot(rows, "设置"));

        main.findViewById(R.id.personal_head).performClick();
        Screens.started(PersonalDataEditActivity.class);
        Class<?>[] screens = {MyActivityActivity.class, MyTopicActivity.class, MyCollectionActivity.class,
                NotificationActivity.class, SystemSetActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Row i must open screens[i], so the array order has to match the row order.
            rows.performItemClick(rows.getChildAt(i), i, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (screens[i] == NotificationActivity.class) {
                // Opening the notifications screen marks the messages read, and the dot on that
                // row goes away.
                Screens.waitFor(() -> dot(rows, "通知") == View.GONE);
            }
        }

        // Back from editing down to one label, the others are hidden.
        App.mUser.selfLabel = "读书";
        // The user object is edited directly and the fragment's onResume is called by hand. With a
        // single label, the first label shows it and the second is hidden.
        main.getSupportFragmentManager().findFragmentById(R.id.personal_center_fragment).onResume();
        assertEquals("读书", text(main, R.id.personal_label1));
        assertEquals(View.GONE, main.findViewById(R.id.personal_label2).getVisibility());
    }

    @Test
    public void notificationsListTheUsersMessagesToTheLastPageOrTheEmptyView() {
        Screens.login();
        NotificationActivity screen = Screens.open(NotificationActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.pull_listView);
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("活动提醒", Screens.rows(list, R.id.notification_title).get(0));
        assertEquals("年度会员答谢会已开始签到", Screens.rows(list, R.id.notification_content).get(0));
        assertEquals("欢迎加入", Screens.rows(list, R.id.notification_title).get(2));
        assertEquals(View.GONE, screen.findViewById(R.id.textViewNoContent).getVisibility());
        PullToRefreshBase<?> pull = screen.findViewById(R.id.refreshScrollView);
        // Three messages fit on one page, so a pull-up finds no next page.
        Screens.pull(pull, true);
        assertEquals("已经是最后一页", Screens.toast());

        // The second account has no notifications.
        Screens.login("13800000001", "123456");
        NotificationActivity none = Screens.open(NotificationActivity.class, new Intent());
        // The list's count is also 0 before loading ends, so the test waits for the progress to
        // finish before checking the empty view.
        Screens.waitFor(() -> !none.isProgressShow());
        assertEquals(View.VISIBLE, none.findViewById(R.id.textViewNoContent).getVisibility());
        assertEquals(0, ((ListView) none.findViewById(R.id.pull_listView)).getAdapter().getCount());
    }
}
