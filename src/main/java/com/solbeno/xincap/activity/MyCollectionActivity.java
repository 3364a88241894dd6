/*
 * Shows the user's collections as up to four tabs (info, video, activity, topic), each backed by a
 * fragment in a ViewPager. The first up to four navigation entries of App.mUser give the tab
 * labels and choose the fragments in the same order; with no entries all four tabs and fragments
 * appear. initTabButton must run before initViewPager and setOnClickListener, since both use the
 * tab arrays it fills. A tab click highlights its tab and jumps the pager without animation, and a
 * swipe clears every highlight and then clicks the matching tab row, so both paths share the same
 * highlighting code.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.adapter.TabFragmentPagerAdapter;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.fragment.MyActivityFragment;
import com.solbeno.xincap.fragment.MyInfoFragment;
import com.solbeno.xincap.fragment.MyTopicFragment;
import com.solbeno.xincap.fragment.MyVideoFragment;
import com.solbeno.xincap.widget.ControlScrollViewPager;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Points at the most recently created instance. It is set in onCreate and cleared when that
     * instance is destroyed.
     */
    public static MyCollectionActivity mActivity;
    private ControlScrollViewPager mViewPager;
    private TabFragmentPagerAdapter mTabAdapter;

    /**
     * The three tab arrays are parallel: index i in each refers to the same tab and the same pager
     * page.
     */
    private ImageView[] mImgTabs;
    private TextView[] mBtnTabs;
    private RelativeLayout[] mRlTabs;

    private RelativeLayout[] mTitleLayoutArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);

        // Set before the views are built; onDestroy clears it only if it still points at this
        // instance, so a newer instance stays referenced.
        mActivity = this;
        initTabButton();

        initViewPager();
        setOnClickListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivity == this) {
            mActivity = null;
        }
    }

    /**
     * Runs before setCurrentItem, so the pager's current item is still the old tab: that one is
     * dimmed and the given image and text are highlighted.
     */
    private void changeButton(View imageView, View txBtn) {

        TextView tv = mBtnTabs[mViewPager.getCurrentItem()];
        ImageView tiao = mImgTabs[mViewPager.getCurrentItem()];

        tv.setTextColor(getResources().getColor(R.color.tab_unpress));
        tiao.setBackgroundResource(R.drawable.collection_unpress);

        ((TextView) txBtn).setTextColor(getResources().getColor(R.color.tab_press));
        ((ImageView) imageView).setBackgroundResource(R.drawable.collection_press);
    }

    private void initViewPager() {

        TextView title = (TextView) findViewById(R.id.common_title_text);
        title.setText("收藏");

        findViewById(R.id.back).setOnClickListener(this);

        mViewPager = (ControlScrollViewPager) findViewById(R.id.viewPagerMain);

        mTabAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());

        // Builds fragments from the same entries the tabs were built from, capped by the four tab
        // buttons: with six entries only the first four are used.
        int tabNum = App.mUser.mNavigationInfoList.size();
        if (tabNum > 0) {
            int count = Math.min(mBtnTabs.length, tabNum);
            for (int i = 0; i < count; i++) {
                User.NavigationInfo info = App.mUser.mNavigationInfoList.get(i);
                if (info.id.equals(NavigationType.INFO)) {//资讯
                    mTabAdapter.addFragment("资讯", new MyInfoFragment());
                }
                else if (info.id.equals(NavigationType.VIDEO)) {//视频
                    mTabAdapter.addFragment("视频", new MyVideoFragment());
                } else if (info.id.equals(NavigationType.ACTIVITY)) { // 活动
                    mTabAdapter.addFragment("活动", new MyActivityFragment());
                } else if (info.id.equals(NavigationType.TOPIC)) { // 话题
                    mTabAdapter.addFragment("话题", new MyTopicFragment());
                }
            }
        } else {
            mTabAdapter.addFragment("资讯", new MyInfoFragment());
            mTabAdapter.addFragment("视频", new MyVideoFragment());
            mTabAdapter.addFragment("活动", new MyActivityFragment());
            mTabAdapter.addFragment("话题", new MyTopicFragment());
        }
        // 手动控制是否能滑动

        mViewPager.setCanScroll(true);
        // Keeps two pages on each side alive; from page 1 or 2 this retains all four fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mTabAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Every tab is dimmed first, so only the one clicked below ends up highlighted.
                for (TextView tv : mBtnTabs) {
                    tv.setTextColor(getResources().getColor(R.color.tab_unpress));
                }

                for (ImageView tiao : mImgTabs) {
                    tiao.setBackgroundResource(R.drawable.collection_unpress);
                }

                // Guards positions past the four tab rows.
                if(mRlTabs.length > position){
                    // Routes through the tab's click handler so a swipe highlights the same way a
                    // tap does.
                    mRlTabs[position].performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1,
                                       int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    private void initTabButton() {
        // Exactly four fixed rows; the click wiring and the page listener index into them.
        mRlTabs = new RelativeLayout[4];
        mRlTabs[0] = (RelativeLayout) findViewById(R.id.ll1);
        mRlTabs[1] = (RelativeLayout) findViewById(R.id.ll2);
        mRlTabs[2] = (RelativeLayout) findViewById(R.id.ll3);
        mRlTabs[3] = (RelativeLayout) findViewById(R.id.ll4);
        mBtnTabs = new TextView[]{
                (TextView) findViewById(R.id.collection_info),
                (TextView) findViewById(R.id.collection_video),
                (TextView) findViewById(R.id.collection_activity),
                (TextView) findViewById(R.id.collection_interact)
        };
        mImgTabs = new ImageView[]{
                (ImageView) findViewById(R.id.collection_info_bg),
                (ImageView) findViewById(R.id.collection_video_bg),
                (ImageView) findViewById(R.id.collection_activity_bg),
                (ImageView) findViewById(R.id.collection_interact_bg)
        };

        // All rows are hidden first, then only those with a navigation entry are shown again.
        for (RelativeLayout rl : mRlTabs) {
            rl.setVisibility(View.GONE);
        }
        int tabNum = App.mUser.mNavigationInfoList.size();
        if (tabNum > 0) {
            int count = Math.min(mBtnTabs.length, tabNum);
            for (int i = 0; i < count; i++) {
                User.NavigationInfo info = App.mUser.mNavigationInfoList.get(i);
                // Labels come from the navigation titles, in list order.
                mBtnTabs[i].setText(info.title);
                mRlTabs[i].setVisibility(View.VISIBLE);
            }
        } else {
            // With no navigation entries all four rows show, keeping their layout labels.
            for (int i = 0; i < mBtnTabs.length; i++) {
                mRlTabs[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void setOnClickListener() {
        mRlTabs[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeButton(mImgTabs[0], mBtnTabs[0]);
                // Passing false switches the page without the scroll animation.
                mViewPager.setCurrentItem(0, false);
            }
        });
        mRlTabs[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeButton(mImgTabs[1], mBtnTabs[1]);
                mViewPager.setCurrentItem(1, false);
            }
        });
        mRlTabs[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeButton(mImgTabs[2], mBtnTabs[2]);
                mViewPager.setCurrentItem(2, false);
            }
        });
        mRlTabs[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                changeButton(mImgTabs[3], mBtnTabs[3]);
                mViewPager.setCurrentItem(3, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the back button is handled; it closes the screen.
            case R.id.back:
                finish();
                break;
        }
    }

}
