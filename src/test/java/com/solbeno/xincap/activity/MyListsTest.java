/*
 * Robolectric tests of the logged-in user's own lists against the stub server: their events, their
 * topics, and the favourites screen with one tab per navigation entry. A shared helper finds a row
 * by its text among the list's children on screen, long-presses a part of it with real touch
 * events, and checks that this opens a dialog and no tap-started activity. It then takes the
 * dialog's first choice and waits for the row to disappear. Each change is confirmed by reopening
 * the screen or by reading what the server holds. Failed page loads are retried with a second
 * pull-up.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.fragment.MyActivityFragment;
import com.solbeno.xincap.fragment.MyInfoFragment;
import com.solbeno.xincap.fragment.MyTopicFragment;
import com.solbeno.xincap.fragment.MyVideoFragment;
import com.solbeno.xincap.volley.VolleyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    /** The row on screen that shows this text, or null. */
    private static View row(ListView list, String text) {
        // Only the list's children on screen are searched, not the whole adapter, so a row that
        // has scrolled off is reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // A TextView matches when its text contains the search text, ignoring case. Any such
            // view makes this child the row.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Long-presses the row's part as a finger does, which must not also tap it, and takes the one
     * choice of the dialog it opens.
     */
    private static void longPressAndChoose(ListView list, String text, int part, String choice) {
        Screens.waitFor(() -> row(list, text) != null);
        View view = row(list, text).findViewById(part);
        // Earlier started activities are cleared so the check below sees only what this gesture
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        // A press at (1, 1) inside the view, with one pointer and no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The clock is advanced to twice the long-press timeout so the view's pending long-press
        // fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start, because a long press must not also count as a tap that opens the
        // row.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView first = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1);
        assertEquals(choice, first.getText().toString());
        first.performClick();
        // The choice is done when the row is no longer on screen.
        Screens.waitFor(() -> row(list, text) == null);
    }

    @Test
    public void myEventsLeavingOneWithRegistrationOpenRemovesIt() {
        Screens.login("13800000001", "123456");
        MyActivityActivity screen = Screens.open(MyActivityActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.pull_listView);
        // This user's list shows four events.
        Screens.waitFor(() -> list.getChildCount() == 4);
        assertEquals("已报名", Screens.text(row(list, "周末城市徒步"), R.id.activity_state));
        longPressAndChoose(list, "周末城市徒步", R.id.activity_rl, "退出活动");
        assertEquals("退出成功", Screens.toast());

        ListView again = Screens.open(MyActivityActivity.class, new Intent()).findViewById(R.id.pull_listView);
        // After the user leaves, reopening the screen gives one event fewer, and that event is
        // absent.
        Screens.waitFor(() -> again.getAdapter().getCount() == 3);
        assertNull(row(again, "周末城市徒步"));
    }

    @Test
    public void myTopicsListToTheLastPageAndDeletingOneRemovesIt() {
        Screens.login();
        MyTopicActivity screen = Screens.open(MyTopicActivity.class, new Intent());
        PullToRefreshListView pull = screen.findViewById(R.id.refreshListView);
        ListView list = pull.getRefreshableView();
        Screens.waitFor(() -> row(list, "组队打羽毛球") != null && row(list, "电梯维修什么时候结束") != null);
        // Both topics fit on the first page, so pulling up only shows the last-page toast.
        Screens.pull(pull, true);
        assertEquals("已经是最后一页", Screens.toast());

        longPressAndChoose(list, "电梯维修什么时候结束", R.id.topic_ll, "删除");
        assertEquals("删除成功", Screens.toast());
        ListView again = ((PullToRefreshListView) Screens.open(MyTopicActivity.class, new Intent())
                .findViewById(R.id.refreshListView)).getRefreshableView();
        Screens.waitFor(() -> row(again, "组队打羽毛球") != null);
        assertNull(row(again, "电梯维修什么时候结束"));
    }

    @Test
    public void myCollectionHasATabPerNavigationEntryAndRemovingAFavouriteRemovesIt() {
        Screens.login();
        // The collection screen builds its tabs from the user's navigation entries, which load
        // after login, so the test waits for all four.
        Screens.waitFor(() -> App.mUser.mNavigationInfoList.size() == 4);
        MyCollectionActivity screen = Screens.open(MyCollectionActivity.class, new Intent());
        ViewPager pager = screen.findViewById(R.id.viewPagerMain);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        int[] tabs = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4};
        int[] labels = {R.id.collection_info, R.id.collection_video, R.id.collection_activity, R.id.collection_interact};
        // Tab labels follow the navigation entries, and each page's fragment type matches its
        // label at the same index.
        String[] titles = {"资讯", "活动", "话题", "视频"};
        Class<?>[] kinds = {MyInfoFragment.class, MyActivityFragment.class, MyTopicFragment.class, MyVideoFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], Screens.text(screen, labels[i]));
            assertEquals(kinds[i], pages.getItem(i).getClass());
        }

        // Each list tab: its favourite goes from the tab and from the server.
        int[] lists = {R.id.pull_listView, R.id.pull_listView, R.id.refreshListView};
        int[] parts = {R.id.info_ll, R.id.activity_rl, R.id.topic_rl};
        String[] favourites = {"夏季防暑小贴士", "周末城市徒步", "早市哪家豆浆好喝"};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            // The list is inside the fragment that the adapter returns for page i. The topic page
            // uses a different view id from the other two.
            ListView list = ((PullToRefreshListView) pages.getItem(i).getView().findViewById(lists[i])).getRefreshableView();
            longPressAndChoose(list, favourites[i], parts[i], "取消收藏");
        }
        Screens.waitFor(() -> server.favorites().isEmpty());

        // With no navigation entries the four slots keep their own labels and pages.
        App.mUser.mNavigationInfoList.clear();
        pages = (FragmentPagerAdapter) ((ViewPager) Screens.open(MyCollectionActivity.class, new Intent())
                .findViewById(R.id.viewPagerMain)).getAdapter();
        assertEquals(4, pages.getCount());
        Class<?>[] slots = {MyInfoFragment.class, MyVideoFragment.class, MyActivityFragment.class, MyTopicFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(slots[i], pages.getItem(i).getClass());
        }
    }

    @Test
    public void aFailedPageOfFavouriteEventsIsAskedForAgain() {
        Screens.login();
        Screens.waitFor(() -> App.mUser.mNavigationInfoList.size() == 4);
        for (int id = 2; id <= 11; id++) {
            // Events 2 to 11 are favourited directly through the request helper with no-op
            // callbacks. settle() then lets all ten requests finish.
            VolleyHelper.favoriteActivity(RuntimeEnvironment.getApplication(), id, "1", r -> { }, e -> { });
        }
        Screens.settle();
        MyCollectionActivity screen = Screens.open(MyCollectionActivity.class, new Intent());
        PullToRefreshListView pull = ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewPagerMain))
                .getAdapter()).getItem(1).getView().findViewById(R.id.pull_listView);
        ListView list = pull.getRefreshableView();
        // Eleven favourite events exist. The first page shows ten, and the page retried after the
        // failure brings the eleventh.
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewName).size() == 10);

        server.failNext("/favorite/getMyActivityFavorites");
        Screens.pull(pull, true);
        Screens.settle();
        Screens.pull(pull, true);
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewName).size() == 11);
    }
}
