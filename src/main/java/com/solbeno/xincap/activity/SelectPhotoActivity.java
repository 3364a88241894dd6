/*
 * Lets the user pick several gallery photos or take a new one. Paths of all images are read from
 * MediaStore, newest modified first, and shown in a grid of thumbnails with a mark on selected
 * items. Tapping toggles selection up to a limit passed in by the caller. "完成" returns the
 * selected paths with Constant.RESULT_PHOTO, while a photo taken here returns its single path with
 * Constant.RESULT_CAPTURE, so the caller can tell the two apart by result code.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.constants.Constant;
import com.solbeno.xincap.utils.AppUtil;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片：从相册多选，或拍照
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_CAPTURE = 1;

    /**
     * All image paths in display order; grid positions index into it.
     */
    private ArrayList<String> mPhotoList = new ArrayList<String>();
    /**
     * Selected paths in tap order; the contains check in onItemClick keeps duplicates out.
     */
    private ArrayList<String> mSelectedList = new ArrayList<String>();
    /**
     * Defaults to 1 when the extra is missing; at 0 or below nothing can be selected.
     */
    private int mMaxSelectCount;
    private String mCapturePath;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        mMaxSelectCount = getIntent().getIntExtra("max_select_item_count", 1);

        ((TextView) findViewById(R.id.common_title_text)).setText("选择图片");
        findViewById(R.id.back).setOnClickListener(this);
        TextView right = (TextView) findViewById(R.id.right);
        right.setText("完成");
        right.setTextColor(Color.BLACK);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        findViewById(R.id.take_photo).setOnClickListener(this);

        // Reads only the DATA column, which holds file paths, sorted so the newest modified images
        // come first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list, and so the grid, empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPhotoList.add(cursor.getString(0));
            }
            cursor.close();
        }

        GridView gridView = (GridView) findViewById(R.id.photo_grid);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPhotoList.get(position);
        // Toggle with a limit. Example: with a maximum of 3 and 3 already chosen, tapping a chosen
        // photo removes it, while tapping another one only shows the limit toast.
        if (mSelectedList.contains(path)) {
            mSelectedList.remove(path);
        } else if (mSelectedList.size() < mMaxSelectCount) {
            mSelectedList.add(path);
        } else {
            ToastUtils.showShort(mContext, "最多只能选择" + mMaxSelectCount + "张图片");
        }
        // Redraws the grid so the marks follow the selection.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right:
                Intent data = new Intent();
                // The list is returned even when empty, with RESULT_PHOTO either way.
                data.putStringArrayListExtra("filePath", mSelectedList);
                setResult(Constant.RESULT_PHOTO, data);
                finish();
                break;
            case R.id.take_photo:
                // A timestamp name, so each capture goes to a new file.
                mCapturePath = AppUtil.getBaseSavePath(mContext) + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturePath)));
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture keeps this screen open for further choosing.
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("filePath", mCapturePath);
            setResult(Constant.RESULT_CAPTURE, intent);
            finish();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        /**
         * 108dp converted to pixels, used as both thumbnail dimensions.
         */
        private int mSize = (int) ViewUtil.dip2px(mContext, 108);

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only a new row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_photo_item, parent, false);
            }
            // The thumbnail is decoded from the file each time a row is bound, and the mark is set
            // from the selection list each time, so a recycled row never keeps another photo's
            // mark.
            String path = mPhotoList.get(position);
            ((ImageView) convertView.findViewById(R.id.photo_img)).setImageBitmap(Util.getImageThumbnail(path, mSize, mSize));
            convertView.findViewById(R.id.photo_mark).setVisibility(mSelectedList.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
