package com.solbeno.xincap.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solbeno.xincap.R;
import com.solbeno.xincap.Screens;
import com.solbeno.xincap.fragment.InteractFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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

    private Server server;

    @Before
    public void setUp() {
        server = Screens.server();
    }

    /** A w x h picture at this path, as a camera or the gallery would leave it. */
    private static void picture(String path, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A w x h picture in the device's gallery (the media store). */
    private static void galleryPicture(String name, int w, int h) throws IOException {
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
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands the finished screen's result back to the screen that started it with this intent. */
    private static void result(Activity from, Intent request, Activity to) {
        assertEquals(true, from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The size of the picture the server serves at this url, "wxh". */
    private static String size(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        }
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void publishingUploadsThePicturesThenTheTopicShowsInItsCategoryWithThem() throws IOException {
        galleryPicture("a.png", 40, 30);
        galleryPicture("b.png", 30, 40);
        View tab = Screens.tab(Screens.login(), R.id.indicator_three, InteractFragment.class).getView();
        Screens.waitFor(() -> ((TextView) tab.findViewById(R.id.radioButton1)).getText().length() > 0);
        tab.findViewById(R.id.imageViewPublish).performClick();
        PublishTopicActivity publish = Screens.open(PublishTopicActivity.class, Screens.started(PublishTopicActivity.class));
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("请输入标题");
        ((EditText) publish.findViewById(R.id.editTextTitle)).setText("楼顶花园开放了");
        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("请输入内容");
        ((EditText) publish.findViewById(R.id.editTextContent)).setText("周末一起去看看");
        publish.findViewById(R.id.radioButton1).performClick();

        // from the gallery: the newest of the two
        publish.findViewById(R.id.buttonUploadImage).performClick();
        Intent pick = Screens.started(SelectPhotoActivity.class);
        assertEquals(9, pick.getIntExtra("max_select_item_count", 0));
        SelectPhotoActivity select = Screens.open(SelectPhotoActivity.class, pick);
        GridView photos = (GridView) select.findViewById(R.id.photo_grid);
        assertEquals(2, photos.getCount());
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
        PublishTopicLargeImageActivity large = Screens.open(PublishTopicLargeImageActivity.class, delivered(view));
        assertEquals("2/3", ((TextView) large.findViewById(R.id.common_title_text)).getText().toString());
        large.findViewById(R.id.right_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewRight).performClick();
        assertEquals("2/2", ((TextView) large.findViewById(R.id.common_title_text)).getText().toString());
        large.findViewById(R.id.back).performClick();
        result(large, view, publish);
        assertEquals(2, grid.getCount());

        publish.findViewById(R.id.textViewPublish).performClick();
        Screens.waitForToast("发言成功");
        assertEquals(true, publish.isFinishing());

        // it shows first in its category, with the two gallery pictures
        tab.findViewById(R.id.radioButton1).performClick();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.pull_listView)).getRefreshableView();
        Screens.waitFor(() -> Screens.rows(list, R.id.textViewContent).contains("楼顶花园开放了"));
        assertEquals("楼顶花园开放了", Screens.rows(list, R.id.textViewContent).get(0));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TopicDetailActivity detail = Screens.open(TopicDetailActivity.class, Screens.started(TopicDetailActivity.class));
        GridView pictures = (GridView) detail.findViewById(R.id.gridView);
        Screens.waitFor(() -> pictures.getCount() == 2);
        pictures.performItemClick(null, 0, 0);
        List<String> urls = Screens.started(TopicLargeImageActivity.class).getStringArrayListExtra("image_url_list");
        assertEquals(new HashSet<>(List.of("40x30", "30x40")), new HashSet<>(List.of(size(urls.get(0)), size(urls.get(1)))));
    }
}
