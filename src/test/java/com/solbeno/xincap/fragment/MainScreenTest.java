/*
 * Drives the logged-in main screen under Robolectric against the server that setUp gets from
 * Screens.server(). One test checks the title, the four-tab pager, the tab indicator's slide, the
 * side panel toggle and the two-press back exit. Another loads the news list, opens each banner
 * page, pages through the list across a failed request, and checks that the list starts over after
 * the pager drops its view. A third stops the server and expects the no-connection toast. The
 * shared server field lets a test fail the next call to a path, or stop and restart the server.
 */
package com.solbeno.xincap.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.activity.ActivityDetailActivity;
import com.solbeno.xincap.activity.InfoDetailActivity;
import com.solbeno.xincap.activity.MainActivity;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.widget.ScaleSlidePanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Held so tests can call failNext, stop and restart on the same server the screens talk to.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    @Test
    public void mainScreenShowsTheMerchantsTabsAndPanelAndExitsOnSecondBack() {
        MainActivity main = Screens.login();
        TextView title = main.findViewById(R.id.top_title);
        Screens.waitFor(() -> "心享社区".contentEquals(title.getText()));
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("活动", Screens.text(main, R.id.indicator_two));

        // The indicator slides from the old tab to the new one.
        View indicator = main.findViewById(R.id.indicator_layout);
        // The width is read before the click because the slide's end position is compared with it:
        // going from tab one to tab two should move exactly one indicator width.
        int width = indicator.getMeasuredWidth();
        main.findViewById(R.id.indicator_two).performClick();
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                instanceof ActivityFragment);
        assertTrue(width > 0);
        // The animation is sampled at 0 ms and at 200 ms. X translation 0 at the start and the
        // full width at 200 ms (within 0.5 px) means the indicator starts at the old tab and has
        // reached the new one by 200 ms.
        assertEquals(0, slideX(indicator.getAnimation(), 0), 0.5);
        assertEquals(width, slideX(indicator.getAnimation(), 200), 0.5);

        ScaleSlidePanelLayout panel = main.findViewById(R.id.slidingpanel_layout);
        View me = main.findViewById(R.id.personal_center_text);
        me.performClick();
        // The panel's open state is only checked after the slide has run. The same click toggles,
        // so the second click below closes the panel again.
        slide(panel);
        assertTrue(panel.isOpen());
        me.performClick();
        slide(panel);
        assertFalse(panel.isOpen());

        // The first back press only shows the exit toast and leaves the activity running. The
        // second press, made while that toast is still current, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", Screens.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Lets the panel's slide run out; Robolectric draws no frames, so it computes the scroll once. */
    private static void slide(View panel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.computeScroll();
    }

    /**
     * Evaluates the animation as it stands `time` ms after a start at 0 and returns the X
     * translation from the resulting 3x3 matrix. initialize must run before getTransformation.
     * Zero sizes are passed because only the translation is read.
     */
    private static float slideX(Animation animation, long time) {
        Transformation t = new Transformation();
        animation.initialize(0, 0, 0, 0);
        animation.setStartTime(0);
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void newsListOpensBannersByTypeAndPagesUntilTheLast() throws Exception {
        MainActivity main = Screens.login();
        PullToRefreshListView refresh = main.findViewById(R.id.scrollListView);
        ListView list = refresh.getRefreshableView();
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The first page holds 10 rows.
        Screens.waitFor(() -> rows.getWrappedAdapter().getCount() == 10);

        // The banner is the last header view, and its first child is the pager of banner pages.
        ViewGroup banner = (ViewGroup) rows.getView(list.getHeaderViewsCount() - 1, null, list);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        // Moving to the middle of the three pages, with no animation, keeps its neighbours on both
        // sides as children, so the loop below can click all three.
        pages.setCurrentItem(1, false);
        // Keyed by target class. Each of the three banners must open a different activity; if two
        // opened the same one, the later entry would overwrite the first, and one of the gets
        // below would return null.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.put(next.getComponent().getClassName(), next);
        }
        assertEquals("1", opened.get(ActivityDetailActivity.class.getName()).getStringExtra("activityId"));
        assertEquals("1", opened.get(InfoDetailActivity.class.getName()).getStringExtra("id"));
        assertEquals("1", opened.get(TopicDetailActivity.class.getName()).getStringExtra("id"));

        // A pull-up that fails asks for the same page next time.
        server.failNext("/news/newslist");
        Screens.pull(refresh, true);
        Screens.settle();
        Screens.pull(refresh, true);
        Screens.waitFor(() -> rows.getWrappedAdapter().getCount() == 12);
        // With both pages loaded, a further pull-up only gives the last-page toast.
        Screens.pull(refresh, true);
        assertEquals("已经是最后一页", Screens.toast());

        // Skipping the header rows, position header count + 10 is the eleventh news row, whose id
        // is "11".
        list.performItemClick(null, list.getHeaderViewsCount() + 10, 0);
        assertEquals("11", Screens.started(InfoDetailActivity.class).getStringExtra("id"));

        // The pager drops the tab's view three tabs away; back there, the list starts again from page 1.
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Jumping three tabs away lets the pager drop the news tab's view, so the list is rebuilt
        // on return and must show only page 1's 10 rows.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        ListView again = ((PullToRefreshListView) main.findViewById(R.id.scrollListView)).getRefreshableView();
        Screens.settle();
        assertEquals(10, Screens.rows(again, R.id.textViewName).size());
    }

    @Test
    public void aTabSaysThereIsNoConnectionWhenTheServerIsDown() throws Exception {
        // Logged out, the main screen itself sends nothing, so every message comes from a tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView refresh = main.findViewById(R.id.scrollListView);
        // The server is stopped after the activity is built. Restarting it in finally keeps it
        // running for the next test even if the toast never appears.
        server.stop();
        try {
            Screens.pull(refresh, false);
            Screens.waitForToast("无网络连接，请检查网络");
        } finally {
            server.restart();
        }
    }
}
