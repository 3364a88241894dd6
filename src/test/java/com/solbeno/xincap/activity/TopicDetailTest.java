/*
 * Robolectric tests, run against the stub server, of publishing a topic with pictures and of the
 * topic detail screen. The publishing test puts two pictures in the media store, then adds one
 * from the gallery, one from the camera and the second gallery picture. It deletes the camera
 * picture in the large view, publishes, and checks the topic and the sizes of its served pictures.
 * Results go back between screens through the result helper, and the intent for the large view
 * goes through delivered, so its extras are copied as they would be in a real launch. The other
 * tests open topic 1 with topic() and check its fields, its author, favouriting, sharing,
 * complaints and comments.
 */
package com.solbeno.xincap.activity;

import static com.solbeno.xincap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.fragment.InteractFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {

    /**
     * The device's media scanner, which Robolectric's media provider lacks. Starting the camera with
     * a file to fill scans that file (targetSdkVersion below 30); here the file keeps its file uri.
     */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /**
     * Kept so each test can read the complaints that the screens post.
     */
    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    /** A w x h picture at this path, as a camera or the gallery would leave it. */
    private static void picture(String path, int w, int h) throws IOException {
        // Fills the bitmap with a single opaque colour and writes it as a lossless PNG, so the
        // picture decodes back at w by h.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // The parent directories are created first, because FileOutputStream does not create
        // missing directories for the media store's or the camera's path.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A w x h picture in the device's gallery (the media store). */
    private static void galleryPicture(String name, int w, int h) throws IOException {
        // Inserts a row with a name and a MIME type, reads back the DATA path the media store gave
        // it, and writes the picture there, so the gallery finds both the row and a real file.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picture(cursor.getString(0), w, h);
        }
    }

    /** The intent as the system hands it to the next screen: its extras copied, not shared. */
    private static Intent delivered(Intent intent) {
        // Writing the intent to a parcel and reading it back gives an Intent with new extra
        // objects, so changes the receiver makes do not reach the sender's lists. The parcel is
        // recycled once it has been read.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands the finished screen's result back to the screen that started it with this intent. */
    private static void result(Activity from, Intent request, Activity to) {
        // The screen must already have finished, or its result code and intent would not be final.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The size of the picture the server serves at this url, "wxh". */
    private static String size(String url) throws IOException {
        // Decodes the downloaded picture. Its size, for example 40x30, lets the test tell pictures
        // apart without depending on the order the server lists them.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        }
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void publishingUploadsThePicturesThenTheTopicShowsInItsCategoryWithThem() throws IOException {
        // The two gallery pictures have different shapes, 40x30 and 30x40, so their served sizes
        // show which ones were published.
        galleryPicture("a.png", 40, 30);
        galleryPicture("b.png", 30, 40);
        // The third tab holds the interaction fragment, and the wait holds until its first
        // category button has text.
        View tab = Screens.tab(Screens.login(), R.id.indicator_three, InteractFragment.class).getView();
        Screens.waitFor(() -> ((TextView) tab.findViewById(R.id.radioButton1)).getText().length() > 0);
        tab.findViewById(R.id.imageViewPublish).performClick();
        PublishTopicActivity publish = Screens.open(PublishTopicActivity.class, Screens.started(PublishTopicActivity.class));
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        // Publishing checks the title first and then the content, and shows a toast while either
        // is empty.
        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("请输入标题");
        ((EditText) publish.findViewById(R.id.editTextTitle)).setText("楼顶花园开放了");
        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("请输入内容");
        ((EditText) publish.findViewById(R.id.editTextContent)).setText("周末一起去看看");
        // Chooses the category in which the topic is looked up at the end of the test.
        publish.findViewById(R.id.radioButton1).performClick();

        // from the gallery: one of its two pictures
        publish.findViewById(R.id.buttonUploadImage).performClick();
        Intent pick = Screens.started(SelectPhotoActivity.class);
        // Nine pictures may be picked at first; once one has been added, the limit passed on drops
        // to eight.
        assertEquals(9, pick.getIntExtra("max_select_item_count", 0));
        SelectPhotoActivity select = Screens.open(SelectPhotoActivity.class, pick);
        GridView photos = (GridView) select.findViewById(R.id.photo_grid);
        assertEquals(2, photos.getCount());
        // Picks position 1 of the two gallery pictures; the third pick takes position 0, so both
        // are used.
        photos.performItemClick(null, 1, 0);
        select.findViewById(R.id.right).performClick();
        result(select, pick, publish);
        Screens.waitFor(() -> grid.getCount() == 1);

        // with the camera
        publish.findViewById(R.id.buttonUploadImage).performClick();
        pick = Screens.started(SelectPhotoActivity.class);
        assertEquals(8, pick.getIntExtra("max_select_item_count", 0));
        select = Screens.open(SelectPhotoActivity.class, pick);
        select.findViewById(R.id.take_photo).performClick();
        // The camera intent names the file to fill in EXTRA_OUTPUT. The test writes a 50x50
        // picture there and returns RESULT_OK with no data, as a camera that wrote to that file
        // does.
        Intent capture = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        picture(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 50, 50);
        shadowOf(select).receiveResult(capture, Activity.RESULT_OK, null);
        result(select, pick, publish);
        Screens.waitFor(() -> grid.getCount() == 2);

        // the other gallery picture
        publish.findViewById(R.id.buttonUploadImage).performClick();
        pick = Screens.started(SelectPhotoActivity.class);
        select = Screens.open(SelectPhotoActivity.class, pick);
        ((GridView) select.findViewById(R.id.photo_grid)).performItemClick(null, 0, 0);
        select.findViewById(R.id.right).performClick();
        result(select, pick, publish);
        Screens.waitFor(() -> grid.getCount() == 3);

        // the camera's picture viewed large and deleted
        grid.performItemClick(null, 1, 0);
        Intent view = Screens.started(PublishTopicLargeImageActivity.class);
        // Handing over a copied intent means the deletion changes only the large view's own list,
        // and the publish screen learns of it only through the result.
        PublishTopicLargeImageActivity large = Screens.open(PublishTopicLargeImageActivity.class, delivered(view));
        assertEquals("2/3", text(large, R.id.common_title_text));
        large.findViewById(R.id.right_img).performClick();
        // Confirming the deletion in the dialog leaves two pictures, and the title then reads 2/2.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewRight).performClick();
        assertEquals("2/2", text(large, R.id.common_title_text));
        // Back finishes the large view, and its result brings the publish grid down to two
        // pictures.
        large.findViewById(R.id.back).performClick();
        result(large, view, publish);
        assertEquals(2, grid.getCount());

        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("发言成功");
        assertTrue(publish.isFinishing());

        // it shows first in its category, with the two gallery pictures
        tab.findViewById(R.id.radioButton1).performClick();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.pull_listView)).getRefreshableView();
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewContent).contains("楼顶花园开放了"));
        assertEquals("楼顶花园开放了", Screens.rows(list, R.id.textViewContent).get(0));
        // Skipping the header views makes this click land on the first topic row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TopicDetailActivity detail = Screens.open(TopicDetailActivity.class, Screens.started(TopicDetailActivity.class));
        GridView pictures = (GridView) detail.findViewById(R.id.gridView);
        Screens.waitFor(() -> pictures.getCount() == 2);
        pictures.performItemClick(null, 0, 0);
        List<String> urls = Screens.started(TopicLargeImageActivity.class).getStringArrayListExtra("image_url_list");
        // Sets are compared because the order of the urls is not fixed; the sizes show that the
        // 50x50 camera picture was dropped and both gallery pictures were uploaded.
        assertEquals(new HashSet<>(List.of("40x30", "30x40")), new HashSet<>(List.of(size(urls.get(0)), size(urls.get(1)))));
    }

    /** Topic 1 by 小林, as the topics tab opens it, once it has loaded. */
    private static TopicDetailActivity topic() {
        // The id is an int extra here, while the news detail takes a String id; the title is
        // waited on as the sign that the topic has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("id", 1);
        TopicDetailActivity detail = Screens.open(TopicDetailActivity.class, intent);
        Screens.waitFor(() -> text(detail, R.id.textViewTitle).equals("小区里的流浪猫"));
        return detail;
    }

    @Test
    public void topicDetailShowsItsFieldsPicturesAndTheAuthorsProfile() {
        Screens.login();
        TopicDetailActivity detail = topic();
        assertEquals("小林", text(detail, R.id.textViewName));
        assertEquals("生活", text(detail, R.id.textViewType));
        assertEquals("小区里的流浪猫，大家怎么看？", text(detail, R.id.textViewContent));
        GridView pictures = (GridView) detail.findViewById(R.id.gridView);
        assertEquals(2, pictures.getCount());
        pictures.performItemClick(null, 1, 0);
        Intent intent = Screens.started(TopicLargeImageActivity.class);
        assertEquals(2, intent.getStringArrayListExtra("image_url_list").size());
        // Clicking the second picture opens the large view at 2/2.
        assertEquals("2/2", text(Screens.open(TopicLargeImageActivity.class, intent), R.id.common_title_text));

        // Clicking the author's picture opens their profile.
        detail.findViewById(R.id.imageViewPic).performClick();
        PersonalInfoActivity author = Screens.open(PersonalInfoActivity.class, Screens.started(PersonalInfoActivity.class));
        assertEquals("小林", text(author, R.id.name));
        ViewGroup labels = (ViewGroup) author.findViewById(R.id.label_layout);
        assertEquals(2, labels.getChildCount());
        assertEquals("读书", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("旅行", ((TextView) labels.getChildAt(1)).getText().toString());
    }

    @Test
    public void topicDetailFavouritesSharesAndTakesAComplaint() {
        Screens.login();
        TopicDetailActivity detail = topic();
        detail.findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("收藏成功");
        // A fresh topic() loads from the server, so its collect button shows the collected
        // drawable; after the favourite is removed, another opening shows the plain one.
        // Backgrounds are compared by the resource id they were created from.
        TopicDetailActivity again = topic();
        Screens.waitFor(() -> shadowOf(again.findViewById(R.id.imageViewCollect).getBackground()).getCreatedFromResId() == R.drawable.collected);
        again.findViewById(R.id.imageViewCollect).performClick();
        Screens.waitForToast("取消收藏");
        Screens.waitFor(() -> shadowOf(topic().findViewById(R.id.imageViewCollect).getBackground()).getCreatedFromResId() == R.drawable.collect);

        detail.findViewById(R.id.imageViewShare).performClick();
        // The chooser's inner intent has text that ends in the share link; the part from "http" on
        // is compared with the web base given by the xincap.web system property.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        String url = text.substring(text.indexOf("http"));
        assertEquals(System.getProperty("xincap.web") + "/topic/shareTopicHtm?id=1&merchantid=1", url);

        detail.findViewById(R.id.textViewComplain).performClick();
        // Confirming without picking a reason records 色情低俗, and that is the only complaint the
        // server then holds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitForToast("您的举报已提交审核，我们会尽快处理");
        assertEquals(List.of("2:1:1:色情低俗"), server.complaints());
    }

    @Test
    public void commentsAreAddedAnsweredDeletedAndReported() {
        Screens.login();
        TopicDetailActivity detail = topic();
        ListView comments = (ListView) detail.findViewById(R.id.listView);
        EditText input = (EditText) detail.findViewById(R.id.editTextPublishComment);
        Screens.waitFor(() -> Screens.rows(comments, R.id.textViewDescription).equals(List.of("是的，它很亲人", "好可爱，我也喂过它")));
        input.setText("我也想领养");
        detail.findViewById(R.id.buttonSend).performClick();
        Screens.waitForToast("发表评论成功！");
        Screens.waitFor(() -> Screens.rows(comments, R.id.textViewDescription).get(0).equals("我也想领养"));

        // a reply to 阿杰's comment shows whom it answers
        comments.performItemClick(null, 2, 0);
        assertEquals("回复阿杰:", input.getHint().toString());
        input.setText("它叫什么名字");
        detail.findViewById(R.id.buttonSend).performClick();
        Screens.waitFor(() -> Screens.rows(comments, R.id.textViewDescription).get(0).equals("它叫什么名字"));
        assertEquals("阿杰", Screens.rows(comments, R.id.textViewRepliedName).get(0));

        // delete your own, report another's
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        Screens.waitForToast("删除评论成功");
        // Pulling reloads the comments, after which 我也想领养 is gone and the reply is still there.
        Screens.pull((PullToRefreshBase<?>) detail.findViewById(R.id.refreshScrollView), false);
        Screens.waitFor(() -> Screens.rows(comments, R.id.textViewDescription).equals(List.of("它叫什么名字", "是的，它很亲人", "好可爱，我也喂过它")));
        // Position 2 is now another user's comment; the first slot reports it, and confirming
        // records 3:1:1:色情低俗.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitForToast("您的举报已提交审核，我们会尽快处理");
        assertEquals(List.of("3:1:1:色情低俗"), server.complaints());
    }
}
