/*
 * Robolectric tests of the events tab and the event detail screen against the stub server that
 * Screens starts before each test. They cover the paged event list: its statuses, a retried failed
 * page, the last-page toast, the empty view when the server is unreachable, and reloading after
 * the pager drops the tab. For an event's detail, they cover its fields, joining and cancelling
 * through the attend list, paging of the attend and comment lists, the favourite toggle, sharing
 * and reporting, and the comments and map screens. Tests reach server internals through the server
 * field or by reflection to add data, fail the next request on a path, and read recorded
 * complaints and favourites.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.fragment.ActivityFragment;
import com.solbeno.xincap.fragment.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * The stub server for the current test, kept so tests can fail requests and read what it
     * recorded.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    /** The events tab's list of the main screen. */
    private static PullToRefreshListView eventList(MainActivity main) {
        // Finds the main tab fragment, then searches its child fragments for the events tab. The
        // list view is taken from that tab's current view.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ActivityFragment) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.pull_listView);
            }
        }
        // Reached when the events tab fragment is not among the child fragments at that moment.
        throw new AssertionError("no events tab");
    }

    @Test
    public void eventsListPagesShowsStatusesAndOpensTheTappedEvent() {
        MainActivity main = Screens.login();
        // Waits until the second tab indicator carries the events label, which shows the tabs have
        // been built, before tapping it.
        Screens.waitFor(() -> "活动".equals(Screens.text(main, R.id.indicator_two)));
        main.findViewById(R.id.indicator_two).performClick();
        PullToRefreshListView ptr = eventList(main);
        ListView list = ptr.getRefreshableView();
        Screens.settle();
        // The first page holds ten events.
        assertEquals(10, Screens.rows(list, R.id.textViewName).size());
        // The header count offsets adapter positions for item clicks below.
        int h = list.getHeaderViewsCount();
        String[][] shown = {{"周末城市徒步", "可报名"}, {"亲子烘焙课", "报名额满"}, {"读书分享会", "报名截止"},
                {"春季摄影展", "活动结束"}, {"社区音乐节", "已报名"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], Screens.rows(list, R.id.textViewName).get(i));
            assertEquals(shown[i][1], Screens.rows(list, R.id.textViewStatus).get(i));
        }

        // A pull-up that fails asks for the same page next time.
        server.failNext("/activity/findByPage");
        // Pulling up with a failure queued leaves the list at ten. After settling, the next pull
        // must request page 2 again, and it brings the total to sixteen, so page 2 has six events.
        Screens.pull(ptr, true);
        Screens.settle();
        Screens.pull(ptr, true);
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewName).size() == 16);
        Screens.pull(ptr, true);
        Screens.waitForToast("已经是最后一页");

        // With h headers, position h+15 is the sixteenth event. Its id, 16, must be passed to the
        // detail screen.
        list.performItemClick(null, h + 15, 0);
        assertEquals(16, Screens.started(ActivityDetailActivity.class).getIntExtra("activityId", 0));

        // The pager drops the tab's view two tabs away; back there, the list starts again from page 1.
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(1, false);
        Screens.settle();
        // The list is looked up again because the old view is gone. It shows only the first page's
        // ten rows, not the sixteen loaded before.
        assertEquals(10, Screens.rows(eventList(main).getRefreshableView(), R.id.textViewName).size());
    }

    @Test
    public void eventsListShowsTheEmptyViewUntilItLoads() {
        Screens.login();
        // No way to the server: the list stays empty and says so.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // An empty non-proxy list means local hosts also go through that proxy, so the local stub
        // server cannot be reached either.
        System.setProperty("http.nonProxyHosts", "");
        ListView list;
        PullToRefreshListView ptr;
        try {
            ptr = eventList(Robolectric.buildActivity(MainActivity.class).setup().get());
            list = ptr.getRefreshableView();
            // The empty view is added as a second header, so a header count of 2 means the failed
            // load has been handled.
            Screens.waitFor(() -> list.getHeaderViewsCount() == 2);
        } finally {
            // The properties are cleared even if the wait fails, so later requests in this and
            // other tests reach the server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // Adapter position 1 is that empty-view header.
        assertEquals("暂无内容", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals(0, Screens.rows(list, R.id.textViewName).size());
        // A tap on the empty view opens nothing.
        list.performItemClick(null, 1, 0);

        // A pull-down, made now that the server is reachable, reloads the first page and removes
        // the empty-view header, leaving one header.
        Screens.pull(ptr, false);
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewName).size() == 10);
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void eventDetailShowsItsFieldsJoinsAndCancelsFromTheAttendList() {
        Screens.login();
        ActivityController<ActivityDetailActivity> c = Screens.event(1);
        ActivityDetailActivity screen = c.get();
        assertEquals("周末城市徒步", Screens.text(screen, R.id.textViewName));
        assertEquals("户外", Screens.text(screen, R.id.textViewType));
        assertEquals("运动户外周末", Screens.text(screen, R.id.textViewLabel0) + Screens.text(screen, R.id.textViewLabel1)
                + Screens.text(screen, R.id.textViewLabel2));
        // Joined and planned counts are shown in two views. Concatenated, they read as
        // joined/planned.
        assertEquals("2/30", Screens.text(screen, R.id.textViewJoinCount) + Screens.text(screen, R.id.textViewPlanCount));
        assertEquals("0元免费", Screens.text(screen, R.id.textViewFee) + Screens.text(screen, R.id.textViewFeeType));
        assertEquals("幸福路88号社区中心", Screens.text(screen, R.id.textViewAddress));
        assertEquals("报名", Screens.text(screen, R.id.textViewJoin));

        screen.findViewById(R.id.textViewJoin).performClick();
        // Tapping join opens the attend list. The intent is kept so that screen can be opened
        // after the detail has been checked.
        Intent attendIntent = Screens.started(AttendListActivity.class);
        c.pause().resume();
        Screens.waitFor(() -> "已报名".equals(Screens.text(screen, R.id.textViewJoin)));
        // The join count rises from 2 to 3 once the current user has joined.
        assertEquals("3", Screens.text(screen, R.id.textViewJoinCount));

        AttendListActivity attend = Screens.open(AttendListActivity.class, attendIntent);
        ListView joined = attend.findViewById(R.id.activity_listview);
        Screens.waitFor(() -> joined.getAdapter().getCount() == 3);
        // The current user appears as the third and last attendee.
        assertEquals("测试用户", Screens.rows(joined, R.id.textViewName).get(2));

        attend.findViewById(R.id.right).performClick();
        // The confirm button of the cancel dialog sends the cancellation. The attend list then
        // closes itself and the count goes back to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewRight).performClick();
        Screens.waitForToast("取消报名成功");
        assertTrue(attend.isFinishing());
        c.pause().resume();
        Screens.waitFor(() -> "报名".equals(Screens.text(screen, R.id.textViewJoin)));
        assertEquals("2", Screens.text(screen, R.id.textViewJoinCount));
    }

    /** Fails the list's next pull-up, then pulls up again. */
    private void pullAgainAfterAFailure(String path, PullToRefreshBase<?> list) {
        // The first pull fails on the path. settle() lets that failure finish so the second pull
        // starts after it.
        server.failNext(path);
        Screens.pull(list, true);
        Screens.settle();
        Screens.pull(list, true);
    }

    @Test
    public void attendListAndCommentsPageOnAfterAFailedPullUp() throws JSONException {
        // The stub server's own join and comment lists are read by reflection to lengthen event
        // 1's lists past one page.
        List<JSONObject> joins = ReflectionHelpers.getField(server, "mJoins");
        List<JSONObject> comments = ReflectionHelpers.getField(server, "mComments");
        synchronized (server) {
            for (int i = 0; i < 10; i++) {
                // Each join refers to event 1, with user ids cycling 2, 3, 4, 5 (i=5 gives 2+1=3).
                // Each comment has its own id, from 100 upward, and days from -1 down to -10.
                joins.add(new JSONObject().put("a", 1).put("u", 2 + i % 4));
                // These entries are added while holding the server object's lock.
                comments.add(new JSONObject().put("id", 100 + i).put("type", 0).put("objId", "1").put("userId", 2)
                        .put("content", "评论" + i).put("days", -1 - i));
            }
        }
        AttendListActivity attend = Screens.open(AttendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendListActivity.class).putExtra("id", 1));
        ListView joined = attend.findViewById(R.id.activity_listview);
        // Twelve joins exist (the two already there plus the ten added). The first page shows ten,
        // and the retried second page adds the remaining two.
        Screens.waitFor(() -> joined.getAdapter().getCount() == 10);
        pullAgainAfterAFailure("/activity/findActivityJoinUser", attend.findViewById(R.id.refreshScrollView));
        Screens.waitFor(() -> joined.getAdapter().getCount() == 12);

        ActivityCommentListActivity screen = Screens.open(ActivityCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCommentListActivity.class).putExtra("id", 1));
        ListView list = screen.findViewById(R.id.pull_listView);
        // Eleven comments exist: one from before and ten added. The retry after the failed pull-up
        // brings the eleventh.
        Screens.waitFor(() -> list.getAdapter().getCount() == 10);
        pullAgainAfterAFailure("/comment/findObjComment", screen.findViewById(R.id.refreshScrollView));
        Screens.waitFor(() -> list.getAdapter().getCount() == 11);
    }

    private static int collectIcon(ActivityDetailActivity screen) {
        // Reports which drawable resource the favourite button's background was created from, so
        // the on and off states can be told apart.
        return shadowOf(screen.findViewById(R.id.imageViewCollect).getBackground()).getCreatedFromResId();
    }

    @Test
    public void eventDetailFavouriteIsKeptOffAndOn() {
        Screens.login();
        ActivityDetailActivity screen = Screens.event(1).get();
        // Event 1 starts favourited for this user.
        assertEquals(R.drawable.collected, collectIcon(screen));
        screen.findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("取消收藏");
        // A fresh detail screen shows the change, so the unfavourite was stored on the server and
        // not just drawn on the old screen.
        ActivityDetailActivity again = Screens.event(1).get();
        assertEquals(R.drawable.collect, collectIcon(again));

        again.findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("收藏成功");
        assertEquals(R.drawable.collected, collectIcon(Screens.event(1).get()));
    }

    @Test
    public void eventDetailSharesAndReports() {
        Screens.login();
        ActivityDetailActivity screen = Screens.event(1).get();
        screen.findViewById(R.id.imageViewShare).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share tap starts a chooser, and the shared text is in the intent wrapped inside it.
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("/acvitity/shareActivityHtm?id=1&merchantId=1"));

        // Robolectric's WebView has no engine to pass the long press on: call the listener the screen set.
        View page = screen.findViewById(R.id.webViewDetail);
        // The long-press listener on the detail's web page opens the report dialog. Its first
        // entry files a report, which the server records as its first complaint.
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.waitForToast("您的举报已提交审核，我们会尽快处理");
        assertEquals("activity:1:1:", server.complaints().get(0));

        screen.findViewById(R.id.textViewComplain).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The complaint dialog is a choice list: item 1 is picked and then confirmed, giving a
        // second recorded complaint.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> server.complaints().size() == 2);
        assertEquals("0:1:1:广告骚扰", server.complaints().get(1));
    }

    @Test
    public void eventDetailOpensItsCommentsAndItsPlace() {
        Screens.login();
        ActivityDetailActivity screen = Screens.event(1).get();
        screen.findViewById(R.id.imageViewComment).performClick();
        ActivityCommentListActivity comments = Screens.open(ActivityCommentListActivity.class,
                Screens.started(ActivityCommentListActivity.class));
        ListView list = comments.findViewById(R.id.pull_listView);
        // Event 1 has exactly one comment.
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("期待这次徒步", Screens.rows(list, R.id.textViewDescription).get(0));

        screen.findViewById(R.id.textViewAddress).performClick();
        Intent place = Screens.started(LocationActivity.class);
        // The map screen gets the event's coordinates as double extras, compared to within 1e-9.
        assertEquals(31.2304, place.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(121.4737, place.getDoubleExtra("longitude", 0), 1e-9);
        LocationActivity location = Screens.open(LocationActivity.class, place);
        assertEquals("周末城市徒步", Screens.text(location, R.id.common_title_text));
        assertEquals("幸福路88号社区中心", Screens.text(location, R.id.location_address));
    }
}
