/*
 * Covers the topics tab, topic search and the videos tab on a logged-in main screen. The topics
 * test makes the first load fail, pulls to reload, checks the three category buttons, pages
 * through a failed request, and checks that a pause and resume starts the list again at page 1
 * before switching category. The search test covers the empty-key toast, paging and each new
 * search replacing the list. The videos test fetches the tab's page from the server and calls the
 * page's Android bridge with a link found in it to open a video.
 */
package com.solbeno.xincap.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.activity.MainActivity;
import com.solbeno.xincap.activity.SearchTopicsActivity;
import com.solbeno.xincap.activity.TopicDetailActivity;
import com.solbeno.xincap.activity.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    /**
     * The content text of each loaded row, in list order.
     */
    private static List<String> rows(ListView list) {
        return Screens.rows(list, R.id.textViewContent);
    }

    @Test
    public void topicsTabListsItsCategoriesPagesOnAndOpensATopic() {
        MainActivity main = Screens.login();
        // Set before the tab opens, so the tab's first list load fails and the list shows only its
        // empty-state header.
        server.failNext("/topic/listSketchTopic");
        View view = Screens.tab(main, R.id.indicator_three, InteractFragment.class).getView();
        PullToRefreshListView pull = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
        ListView list = pull.getRefreshableView();
        Screens.settle();
        // the empty-state header opens nothing
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        // Pulling down after the failure loads page 1 with its 10 topics.
        Screens.pull(pull, false);
        Screens.waitFor(() -> rows(list).size() == 10);
        int[] buttons = {R.id.radioButton0, R.id.radioButton1, R.id.radioButton2};
        String[] names = {"生活", "兴趣", "求助"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(names[i], Screens.text(view, buttons[i]));
            assertEquals(View.VISIBLE, view.findViewById(buttons[i]).getVisibility());
        }
        // Only three categories exist, so the fourth button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.radioButton3).getVisibility());

        // a failed next page is asked for again
        server.failNext("/topic/listSketchTopic");
        Screens.pull(pull, true);
        Screens.settle();
        Screens.pull(pull, true);
        // 10 + 2 rows means the failed page 2 was requested again. Index 11 is the last topic.
        Screens.waitFor(() -> rows(list).size() == 12);
        assertEquals("健身房开放时间", rows(list).get(11));
        // Header count + 11 is the twelfth topic, which opens a detail screen with int id 12.
        list.performItemClick(null, list.getHeaderViewsCount() + 11, 0);
        assertEquals(12, Screens.started(TopicDetailActivity.class).getIntExtra("id", -1));

        // back from the topic: the tab starts again at page 1 of the same category
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then resume through the instrumentation, as on return from the detail screen,
        // reloads the list to its first 10 rows.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Screens.waitFor(() -> rows(list).size() == 10);
        assertEquals(View.VISIBLE, view.findViewById(R.id.radioButton2).getVisibility());

        view.findViewById(R.id.radioButton1).performClick();
        // The second category holds just these two topics, and they replace the list.
        Screens.waitFor(() -> rows(list).equals(List.of("组队打羽毛球", "分享我的多肉")));
    }

    @Test
    public void searchRefusesAnEmptyKeyAndANewSearchReplacesTheResults() {
        MainActivity main = Screens.login();
        Screens.tab(main, R.id.indicator_three, InteractFragment.class).getView().findViewById(R.id.imageViewSearch).performClick();
        SearchTopicsActivity search = Screens.open(SearchTopicsActivity.class, Screens.started(SearchTopicsActivity.class));
        EditText key = (EditText) search.findViewById(R.id.editText);
        ListView list = (ListView) search.findViewById(R.id.pull_listView);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) search.findViewById(R.id.refreshScrollView);
        // The search action with an empty field is refused with a toast.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitForToast("请输入搜索关键字");

        key.setText("大家怎么看");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> rows(list).size() == 10);
        server.failNext("/topic/searchTopics");
        Screens.pull(pull, true);
        Screens.settle();
        Screens.pull(pull, true);
        // 10 + 6: the failed page 2 is asked for again and brings the last 6 results.
        Screens.waitFor(() -> rows(list).size() == 16);

        key.setText("钥匙");
        // The search button runs a new search the same way the IME action does. The one result
        // replaces the 16 rows instead of adding to them.
        search.findViewById(R.id.search).performClick();
        Screens.waitFor(() -> rows(list).equals(List.of("钥匙丢了求助")));
        // A single result means there is no second page.
        Screens.pull(pull, true);
        Screens.waitForToast("已经是最后一页");
        key.setText("梯子");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> rows(list).equals(List.of("谁家有梯子借用")));
    }

    @Test
    public void videosTabLoadsTheUsersVideoListAndItsLinksOpenTheVideo() throws Exception {
        MainActivity main = Screens.login();
        VideoFragment videos = (VideoFragment) Screens.tab(main, R.id.indicator_four, VideoFragment.class);
        WebView web = (WebView) videos.getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the base from the xincap.web system property plus the video list path,
        // with key 1.
        assertEquals(System.getProperty("xincap.web") + "/video/videoListHtm?key=1", page);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String html;
        // Robolectric's WebView renders nothing, so the test reads the page HTML from the server
        // itself.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the single-quoted argument of the first android.onItemClicked call in the page.
        Matcher link = Pattern.compile("android\\.onItemClicked\\('([^']+)'\\)").matcher(html);
        assertTrue(link.find());
        // The link sits in HTML, so &amp; is turned back into & before it is passed on.
        String url = link.group(1).replace("&amp;", "&");
        ((VideoFragment.JavascriptInterface) shadowOf(web).getJavascriptInterface("android")).onItemClicked(url);
        Intent intent = Screens.started(VideoDetailActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
        VideoDetailActivity detail = Screens.open(VideoDetailActivity.class, intent);
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.video_webview)).getLastLoadedUrl());
    }
}
