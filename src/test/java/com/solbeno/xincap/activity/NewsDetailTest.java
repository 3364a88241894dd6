/*
 * Robolectric tests that drive the news detail screen and its comment list against the stub server
 * from Screens.server, with a user logged in before each test. Each test opens screens from
 * intents, clicks their views, and checks the text shown, toasts, the intents started and what the
 * server recorded. The open helper returns only once the title has text, so the assertions after
 * it read loaded data. The report helper answers the latest report dialog and waits for the
 * submission toast, after which server.complaints() holds the complaint as a colon-joined string.
 */
package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    /**
     * Both tests wait for this toast after confirming a report, and the report helper relies on it
     * to know the submission has finished.
     */
    private static final String COMPLAINT_TIPS = "您的举报已提交审核，我们会尽快处理";

    /**
     * Kept so the complaints that the screens post can be read back from the server after each
     * report.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
        Screens.login();
    }

    /**
     * Passes the id as a String extra named "id", then waits for the title view to get text, which
     * marks the item as loaded.
     */
    private static InfoDetailActivity open(String id) {
        InfoDetailActivity detail = Screens.open(InfoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("id", id));
        Screens.waitFor(() -> Screens.text(detail, R.id.textViewName).length() > 0);
        return detail;
    }

    /** Picks a reason in the report dialog and confirms it. */
    private static void report(int reason) {
        // The cast requires the latest dialog to be an AlertDialog, so that its list and its
        // positive button can be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reason is passed as both position and id to select that row: report(1) in the first
        // test records 广告骚扰, and report(2) in the second records 政治敏感.
        dialog.getListView().performItemClick(null, reason, reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only after the toast shows, so callers can check server.complaints() on the next
        // line.
        Screens.waitForToast(COMPLAINT_TIPS);
    }

    /**
     * Checks the loaded fields and the content url for id 1, toggles the favourite across fresh
     * openings, shares, and files a complaint with reason 1.
     */
    @Test
    public void newsDetailShowsTheItemKeepsTheFavouriteSharesAndTakesAComplaint() {
        InfoDetailActivity detail = open("1");
        assertEquals("社区中心本周末开放日", Screens.text(detail, R.id.textViewName));
        assertEquals("公告", Screens.text(detail, R.id.textViewType));
        assertEquals("社区编辑部", Screens.text(detail, R.id.name));
        assertEquals("活动", Screens.text(detail, R.id.label2));
        assertEquals("1", Screens.text(detail, R.id.textViewCommentCount));
        WebView page = detail.findViewById(R.id.webViewDetail);
        // Only the end of the url is checked, so the base address the app loads from does not
        // matter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/news/content?id=1"));

        // Each reopening shows what the server remembered.
        detail.findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("收藏成功");
        // A newly opened detail starts from the server's state, so the clicks alternate: 收藏成功,
        // then 取消收藏, then 收藏成功 again.
        open("1").findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("取消收藏");
        open("1").findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("收藏成功");

        // Sharing starts a chooser that wraps the real share intent in EXTRA_INTENT, and that
        // inner intent carries the title as its subject.
        detail.findViewById(R.id.infoShare).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("社区中心本周末开放日", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the path and the id are checked, because more query parameters follow the "&".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/news/shareNewsHtm?id=1&"));

        detail.findViewById(R.id.textViewComplain).performClick();
        report(1);
        assertTrue(server.complaints().contains("1:1:1:广告骚扰"));
    }

    /**
     * Opens the comment list from the detail, expects one existing comment, posts one and deletes
     * it, then reports the remaining one.
     */
    @Test
    public void commentsArePostedRefusedWhenEmptyDeletedAndReported() {
        open("1").findViewById(R.id.info_Comment).performClick();
        // This intent is reused later to open the list again after the deletion.
        Intent intent = Screens.started(ActivityCommentListActivity.class);
        ActivityCommentListActivity comments = Screens.open(ActivityCommentListActivity.class, intent);
        ListView list = comments.findViewById(R.id.pull_listView);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);

        View send = comments.findViewById(R.id.buttonSend);
        // An empty input is refused with a toast and no comment is added; the toast is read
        // without waiting.
        send.performClick();
        assertEquals("请输入您的评论", Screens.toast());
        ((EditText) comments.findViewById(R.id.editTextPublishComment)).setText("我也去");
        send.performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("发表评论成功！", Screens.toast());
        // The new comment comes first, so child 0 holds its text.
        assertEquals("我也去", Screens.text(list.getChildAt(0), R.id.textViewDescription));

        // On the posted comment, the first slot of the long-press menu reads 删除; on the comment
        // left afterwards, the same slot reads 举报.
        list.getChildAt(0).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("删除", Screens.text(menu.getWindow().getDecorView(), R.id.tv_content1));
        menu.findViewById(R.id.tv_content1).performClick();
        Screens.waitForToast("删除评论成功");
        // Opening the list again with the same intent shows the server's state: one comment left
        // after the deletion.
        ListView reloaded = Screens.open(ActivityCommentListActivity.class, intent)
                .findViewById(R.id.pull_listView);
        Screens.waitFor(() -> reloaded.getAdapter().getCount() == 1);

        reloaded.getChildAt(0).performLongClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals("举报", Screens.text(menu.getWindow().getDecorView(), R.id.tv_content1));
        menu.findViewById(R.id.tv_content1).performClick();
        report(2);
        assertTrue(server.complaints().contains("3:3:1:政治敏感"));
    }
}
