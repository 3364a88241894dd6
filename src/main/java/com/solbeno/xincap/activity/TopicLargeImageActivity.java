/*
 * Shows a read-only pager of image URLs passed in by the caller, opening at a given index with the
 * position in the title. The indicator dots are hidden, and the page-change listener rewrites the
 * title as "n/count". Without a URL list the pager is never set up and the title stays empty.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.xincap.R;
import com.solbeno.xincap.widget.ImageIndicatorView;

import java.util.ArrayList;

/**
 * 话题大图：只读浏览网络图片
 */
public class TopicLargeImageActivity extends BaseActivity implements View.OnClickListener {

    private ImageIndicatorView mImageIndicatorView;

    private TextView mTextViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_large_image);
        findViewById(R.id.back).setOnClickListener(this);
        mTextViewTitle = (TextView) findViewById(R.id.common_title_text);

        mImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
        // The dots are hidden because the title already shows the position.
        mImageIndicatorView.setIndicatorVisible(false);
        mImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
            @Override
            public void onPosition(int position, int count) {
                // position is zero-based: position 0 of 5 shows "1/5".
                mTextViewTitle.setText((position + 1) + "/" + count);
            }
        });
        ArrayList<String> imageUrlList = getIntent().getStringArrayListExtra("image_url_list");
        // Defaults to the first image when no index is passed.
        int curItemIndex = getIntent().getIntExtra("current_item_index", 0);
        if (imageUrlList != null) {
            // The drawable resource is passed along with the URLs when the pager is built.
            mImageIndicatorView.setupLayoutByImageUrl(imageUrlList, R.drawable.default_activity_detail_small_img);
            mImageIndicatorView.setCurrentItem(curItemIndex);
            mImageIndicatorView.show();
            // Sets the initial title from the requested index: index 2 of 4 images shows "3/4".
            mTextViewTitle.setText((curItemIndex + 1) + "/" + imageUrlList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
