/*
 * Shows a draft topic's images full screen, one at a time, with a "current/total" title. The user
 * can delete the image shown after confirming in a dialog. The path list from the intent is edited
 * in place, and finish() returns it. The caller therefore gets whatever remains, even an empty
 * list.
 */
package com.solbeno.xincap.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.DialogUtils;
import com.solbeno.xincap.widget.ImageIndicatorView;

import java.util.ArrayList;

public class PublishTopicLargeImageActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> mImagePathList = null;

    private ImageIndicatorView mImageIndicatorView = null;

    private TextView mTextViewTitle;

    /**
     * Any message delivered here closes the progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgress();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic_large_image);
        findViewById(R.id.back).setOnClickListener(this);
        mTextViewTitle = (TextView) findViewById(R.id.common_title_text);


        mImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
        mImageIndicatorView.setIndicatorVisible(false);
        mImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
            @Override
            public void onPosition(int position, int count) {
                // position is zero-based, e.g. index 0 of 3 images shows "1/3".
                mTextViewTitle.setText((position + 1) + "/" + count);
            }
        });
        mImagePathList = getIntent().getStringArrayListExtra("image_path_list");
        int curItemIndex = getIntent().getIntExtra("current_item_index", 0);
        // Without a list, the viewer, the title and the delete button are not set up.
        if (mImagePathList != null) {
            mImageIndicatorView.setupLayoutByImagePath(mImagePathList, 0);
            mImageIndicatorView.setCurrentItem(curItemIndex);
            mImageIndicatorView.show();
            mTextViewTitle.setText((curItemIndex + 1) + "/" + mImagePathList.size());
            ImageView imageViewDelete = (ImageView) findViewById(R.id.right_img);
            imageViewDelete.setImageResource(R.drawable.del);
            imageViewDelete.setOnClickListener(this);
        }
    }

    /**
     * Every close that goes through finish(), including the back button and deleting the last
     * image, returns the current list with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("filePath", mImagePathList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public void loadNetData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_img:
                DialogUtils.showTwoButtonDialogWithoutTitle(this, "要删除这张照片吗？", "取消",
                        null, "确定", new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(Dialog dialog) {
                                // The view is rebuilt after removal because it still lays out the
                                // old list.
                                int index = mImageIndicatorView.getCurrentIndex();
                                mImagePathList.remove(index);

                                if (mImagePathList.size() == 0) {
                                    finish();
                                } else {
                                    // Keeps the index in range. Deleting the last of 3 images
                                    // (index 2) leaves 2, so the index becomes 1 and the title
                                    // reads "2/2". Deleting the middle one keeps index 1, which
                                    // now shows the image that came after it.
                                    index = Math.min(index, (mImagePathList.size() - 1));
                                    mTextViewTitle.setText((index + 1) + "/" + mImagePathList.size());
                                    mImageIndicatorView.setupLayoutByImagePath(mImagePathList, 0);
                                    mImageIndicatorView.setCurrentItem(index);
                                    mImageIndicatorView.show();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

}
