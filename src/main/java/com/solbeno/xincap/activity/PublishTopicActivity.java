/*
 * Builds and publishes a topic with a title, content, a category and up to nine images. Picked or
 * captured photos are scaled down, saved as new files under the app's save path and listed in
 * mTopicImagePath. That list feeds the thumbnail grid and the large-image viewer, and the viewer's
 * edited list comes back to replace it. Publishing checks the title and content, then either posts
 * right away or first uploads the images and posts with the URL string the upload returns.
 * mGalleryImageMap pairs each saved gallery copy with its source path and is trimmed when the
 * viewer returns a shorter list.
 */
package com.solbeno.xincap.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.constants.Constant;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.ViewUtil;
import com.solbeno.xincap.volley.VolleyHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult uses these request codes to tell the photo picker's result from the
     * large-image viewer's result.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 0;

    private static final int REQUEST_CODE_LARGE_IMAGE = 1;

    /**
     * Caps the images in one topic; it limits both how many the picker may return and how many
     * photoProcess adds to the list.
     */
    private static final int MAX_PHOTO_COUNT = 9;


    /**
     * The category id sent as "type"; it stays null when no categories are loaded.
     */
    private String mType;

    private GridView mGridView;

    private ImageAdapter mImageAdapter;

    private RadioGroup mRadioGroup;

    private EditText mEditTextTitle;

    private EditText mEditTextContent;

    private Button mButtonUploadImage;

    /**
     * Holds the paths of the scaled copies, not the originals, in the order the grid and the
     * viewer show them.
     */
    private ArrayList<String> mTopicImagePath = new ArrayList<>();

    /**
     * Keys are saved copy paths and values the gallery files they came from; captured photos get
     * no entry.
     */
    private HashMap<String, String> mGalleryImageMap = new HashMap<>();

    /**
     * Scales and saves a batch of gallery picks off the UI thread; the progress dialog stays up
     * from before the first file until the grid refreshes.
     */
    class ProcessImagesAsyncTask extends AsyncTask<Void, Integer, Void> {

        private List<String> mFilePathList;

        public ProcessImagesAsyncTask(List<String> filePathList) {
            mFilePathList = filePathList;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // release hashItem
            mGalleryImageMap.clear();

            // Files are handled in order; once nine images are listed, later files are still saved
            // but not added.
            for (String filePath : mFilePathList) {
                photoProcess(filePath, true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            closeProgress();
            // The grid is refreshed only after the whole batch is done.
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic_layout);

        // Defaults to the first loaded category, so a topic posted without touching the radio
        // group still has a type.
        if (App.mTopicCategoryList.size() > 0) {
            mType = App.mTopicCategoryList.get(0).id;
        }

        initView();
    }

    private void initView() {

        mEditTextTitle = (EditText) findViewById(R.id.editTextTitle);
        mEditTextContent = (EditText) findViewById(R.id.editTextContent);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Buttons 0 to 3 map by position to the first four loaded categories.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (App.mTopicCategoryList.size() == 0) {
                    return;
                }
                switch (checkedId) {
                    case R.id.radioButton0:
                        mType = App.mTopicCategoryList.get(0).id;
                        break;
                    case R.id.radioButton1:
                        mType = App.mTopicCategoryList.get(1).id;
                        break;
                    case R.id.radioButton2:
                        mType = App.mTopicCategoryList.get(2).id;
                        break;
                    case R.id.radioButton3:
                        mType = App.mTopicCategoryList.get(3).id;
                        break;
                    default:
                        break;
                }
            }
        });


        // The listener is registered before this call, so check() runs it and sets mType to the
        // first category as well.
        mRadioGroup.check(R.id.radioButton0);
        // Only as many buttons as there are categories get labels and are made visible; e.g. with
        // 3 categories and 4 buttons, the fourth is not touched here.
        int length = Math.min(App.mTopicCategoryList.size(), mRadioGroup.getChildCount());
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
            radioButton.setText(App.mTopicCategoryList.get(i).name);
            radioButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.textViewPublish).setOnClickListener(this);

        mButtonUploadImage = (Button) findViewById(R.id.buttonUploadImage);
        mButtonUploadImage.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.gridView);
        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets the full path list and the tapped position; the list it returns
                // replaces this one in onActivityResult.
                Intent intent = new Intent(mContext, PublishTopicLargeImageActivity.class);
                intent.putStringArrayListExtra("image_path_list", mTopicImagePath);
                intent.putExtra("current_item_index", position);
                startActivityForResult(intent, REQUEST_CODE_LARGE_IMAGE);
                parent.setSelection(AdapterView.INVALID_POSITION);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.textViewPublish:
                String strTitle = mEditTextTitle.getText().toString();
                if (TextUtils.isEmpty(strTitle)) {
                    ToastUtils.showShort(mContext, "请输入标题");
                    mEditTextTitle.requestFocus();
                    return;
                }
                String strContent = mEditTextContent.getText().toString();
                if (TextUtils.isEmpty(strContent)) {
                    ToastUtils.showShort(mContext, "请输入内容");
                    mEditTextContent.requestFocus();
                    return;
                }
                // With no images the post goes out at once. With images, publishTopic runs only
                // from the upload callback, and uploadImages shows its own progress dialog.
                if (mTopicImagePath.size() == 0) {
                    showProgress();
                    publishTopic(null);

                } else {
                    uploadImages();
                }
                break;
            case R.id.buttonUploadImage:
                // The picker is told how many images remain; e.g. with 4 held it may return up to
                // 5.
                if (mTopicImagePath.size() == MAX_PHOTO_COUNT) {
                    ToastUtils.showShort(mContext, "很抱歉，最多只能上传" + MAX_PHOTO_COUNT + "张图片");
                    return;
                }
                Intent intent = new Intent(mContext, SelectPhotoActivity.class);
                intent.putExtra("max_select_item_count", MAX_PHOTO_COUNT - mTopicImagePath.size());
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
                break;
        }
    }

    private void uploadImages() {

        showProgress();
        // On failure the progress dialog is closed here; on success it stays up while publishTopic
        // sends the post.
        VolleyHelper.uploadFileWithCompress(mContext, mTopicImagePath, new VolleyHelper.OnFileUploadListener() {
            @Override
            public void onFileUploadSuccess(boolean isSuccess, String orignUrl) {
                if (isSuccess) {
                    publishTopic(orignUrl);
                } else {
                    closeProgress();
                    ToastUtils.showShort(mContext, "图片上传失败");
                }

            }
        }, errorListener);
    }

    private void publishTopic(String orignUrl) {
        try {
            JSONObject obj = new JSONObject();
            // userId is cached as a string and sent as a number.
            obj.put("userId", Integer.parseInt(App.mUser.userId));

            if (orignUrl != null) {
                // The upload returns a comma-separated string, e.g. "a,b" becomes ["a","b"] under
                // picUrlList; the key is left out entirely when there are no images.
                String[] urlArray = TextUtils.split(orignUrl, ",");
                JSONArray array = new JSONArray();
                for (String url : urlArray) {
                    array.put(url);
                }

                obj.put("picUrlList", array);
            }

            obj.put("merchantId", App.mUser.merchantId);
            obj.put("content", mEditTextContent.getText().toString());
            obj.put("type", mType);//话题种类
            obj.put("name", mEditTextTitle.getText().toString());// 标题

            // The screen closes only on a successful reply; request errors go to the shared
            // errorListener.
            VolleyHelper.addTopic(mContext, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (isSuccess(jsonObject)) {
                        ToastUtils.showShort(mContext, "发言成功");
                        finish();
                    }
                }
            }, errorListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            //图库或拍照
            if (resultCode == Constant.RESULT_PHOTO) {
                Bundle bundle = data.getExtras();
                ArrayList<String> filePath = bundle.getStringArrayList("filePath");
                // Gallery results may hold several files, so they are processed in the background
                // task.
                new ProcessImagesAsyncTask(filePath).execute();


            } else if (resultCode == Constant.RESULT_CAPTURE) {
                String path = data.getStringExtra("filePath");
                // A capture is a single file processed on the UI thread, and it is not recorded in
                // mGalleryImageMap.
                photoProcess(path, false);
                mImageAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_CODE_LARGE_IMAGE) {

            // The viewer always returns its remaining paths under "filePath" from its finish().
            ArrayList<String> filePath = data.getStringArrayListExtra("filePath");


            // Drops mappings whose saved copy was deleted in the viewer; e.g. if the map holds a
            // and b and the viewer returns [b], only b's entry stays. Removing through the
            // iterator keeps the key-set walk valid.
            Set<String> set = mGalleryImageMap.keySet();
            Iterator<String> keyIterator = set.iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                boolean containsKey = false;

                for (String path : filePath) {
                    if (key.equals(path)) {
                        containsKey = true;
                        break;
                    }
                }

                if (!containsKey) {
                    keyIterator.remove();
                }
            }




            // The returned list becomes the new image list, in the viewer's order.
            mTopicImagePath.clear();
            mTopicImagePath.addAll(filePath);
            mImageAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a scaled copy of the image and appends its path when there is room; if saving throws,
     * the path is not added.
     */
    private void photoProcess(String path, boolean isFromGallery) {
        Bitmap thumbnail = decodeSampledBitmapFromResource(path, Constant.PHOTO_DIS_WIDTH, Constant.PHOTO_DIS_HEIGHT);
        Log.e("imgdebug1", "paths[i]=" + path);
        String baseUrl = AppUtil.getBaseSavePath(mContext);
        Log.e("imgdebug", "baseUrl=" + baseUrl);
        // The file name comes from the current time, so each save normally gets a new file.
        String imageName = getNowTime() + ".png";
        String savePath = baseUrl + imageName;
        try {
            File file = new File(baseUrl);
            // The folder must exist before the bitmap can be written; the mkdirs result is not
            // checked.
            file.mkdirs();
            Util.saveBitmap(savePath, thumbnail);
            // The file is saved before this check, so past the limit it is written but not listed.
            if (mTopicImagePath.size() < MAX_PHOTO_COUNT) {
                mTopicImagePath.add(savePath);
                if (isFromGallery) {
                    mGalleryImageMap.put(savePath, path);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中获取缩放图片
     */
    private Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image dimensions into options and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        Log.e("imgdebug", "options.outHeight=" + options.outHeight);
        Log.e("imgdebug", "options.outWidth=" + options.outWidth);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the reduced size chosen above.
        return BitmapFactory.decodeFile(pathName, options);
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        // No downsampling happens unless both dimensions exceed the target. For example, a
        // 4000x3000 image with a 1000x800 target gives ratios 4 and round(3.75)=4, so the sample
        // size is 4, about 1000x750.
        if (width > reqWidth && height > reqHeight) {

            // Sample by the larger of the rounded width and height ratios.
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int hegihtRatio = Math.round((float) height / (float) reqHeight);

            inSampleSize = Math.max(widthRatio, hegihtRatio);
        }

        return inSampleSize;
    }

    /**
     * 获取现在时间
     *
     * @return 时间字符串，格式 MMddHHmmssSS
     */
    @SuppressLint("SimpleDateFormat")
    private String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMddHHmmssSS");
        return dateFormat.format(date);
    }

    /**
     * Reads mTopicImagePath directly, so notifyDataSetChanged must follow every change to that
     * list.
     */
    class ImageAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public ImageAdapter() {
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mTopicImagePath.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are not looked up through getItem; the grid's click listener works from the
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the layout's root must be an ImageView for the cast
            // below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.topic_upload_image_layout, parent, false);
            }

            ImageView imageView = (ImageView) convertView;
            String filePath = mTopicImagePath.get(position);
            // A thumbnail is decoded each time a cell is bound, sized to 108dp square in pixels.
            final Bitmap bitmap = Util.getImageThumbnail(filePath, (int) ViewUtil.dip2px(mContext, 108.0F),
                    (int) ViewUtil.dip2px(mContext, 108.0F));
            imageView.setImageBitmap(bitmap);
            return convertView;
        }
    }
}
