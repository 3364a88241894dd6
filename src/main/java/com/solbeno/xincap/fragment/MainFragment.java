/*
 * Hosts four child fragments (info, activity, interact, video) in a ViewPager with a radio-button
 * tab bar, dividers and a sliding indicator. Tabs and pager stay in step: a tab click sets the
 * pager page, and a page selection checks the matching tab, notifies a listener and slides the
 * indicator. setTitleAndLabel rebuilds the tabs from a comma-separated list of "id:title" pairs,
 * refills the page list in that order and makes the adapter recreate its pages. After that, each
 * attached fragment reloads. Personal-center clicks and page selections are passed to optional
 * listeners set by the host.
 */
package com.solbeno.xincap.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.activity.MipcaActivityCapture;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.constants.NavigationType;
import com.solbeno.xincap.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager mViewPager;

	private TextView mTopTitle;
	private InfoFragment mInfoFragment;
	private ActivityFragment mActivityFragment;
	private InteractFragment mInteractFragment;
	private VideoFragment mVideoFragment;
	private RadioGroup mRadioGroup;
	private LinearLayout mLayoutIndicator;
	private View mIndicator;
	private View mIndicatorLayout;
	/**
	 * Index i is the button id of tab i. Page selection and setTitleAndLabel both rely on this
	 * order.
	 */
	private int[] mRadioIndicator = { R.id.indicator_one, R.id.indicator_two,
			R.id.indicator_three, R.id.indicator_four };
	// 多个RadioButton中间的分割线
	private int[] mIndicatorDividerId = { R.id.divider_one, R.id.divider_two,
			R.id.divider_three };
	/**
	 * Filled in the same order as mRadioIndicator.
	 */
	private List<RadioButton> mRadioButtonList = new ArrayList<>();
	/**
	 * Divider i sits between tab i and tab i+1, and is shown only when tab i+1 is.
	 */
	private List<View> mDividerList = new ArrayList<>();
	/**
	 * Last selected page, used as the indicator animation's starting point.
	 */
	private int mCurPos = 0;

	 /**
	  * The pager's data. Default order is info, activity, interact, video, and setTitleAndLabel
	  * rebuilds it.
	  */
	 private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	
	private ChildAdapter mChildAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mMainFragmentView = inflater.inflate(R.layout.main_fragment, null);
		mMainFragmentView.findViewById(R.id.personal_center_text)
				.setOnClickListener(this);
		mViewPager = (ViewPager) mMainFragmentView
				.findViewById(R.id.viewPager);
		// Child fragment manager because the pages live inside this fragment.
		mChildAdapter = new ChildAdapter(getChildFragmentManager());
		mRadioGroup = (RadioGroup) mMainFragmentView
				.findViewById(R.id.indicator_group);
		mInfoFragment = new InfoFragment();
		mFragmentList.add(mInfoFragment);
		mActivityFragment = new ActivityFragment();
		mFragmentList.add(mActivityFragment);
		mInteractFragment = new InteractFragment();
		mFragmentList.add(mInteractFragment);
		mVideoFragment = new VideoFragment();
		mFragmentList.add(mVideoFragment);

		mViewPager.setAdapter(mChildAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The position indexes the four-entry mRadioIndicator, so it must stay below 4.
				mRadioGroup.check(mRadioIndicator[position]);
				if (mOnPageSelectedListener != null) {
					mOnPageSelectedListener.OnPageSelected(position);
				}
				// Moves the indicator by its own width per page: with a width of 200, going from
				// page 0 to page 2 slides it from x=0 to x=400.
				doAnimation(mIndicatorLayout, mCurPos, position,
						mIndicatorLayout.getMeasuredWidth());
				mCurPos = position;
				Log.e("MainFragment", "onPageSelected");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mIndicator = mMainFragmentView.findViewById(R.id.iv_indicator);
		mIndicatorLayout = mMainFragmentView.findViewById(R.id.indicator_layout);
		mLayoutIndicator = (LinearLayout) mMainFragmentView
				.findViewById(R.id.layoutIndicator);
		mLayoutIndicator.setWeightSum(mFragmentList.size());

		mMainFragmentView.findViewById(R.id.scan).setOnClickListener(this);
		mTopTitle = (TextView) mMainFragmentView.findViewById(R.id.top_title);

		mRadioButtonList.add((RadioButton) mMainFragmentView
				.findViewById(R.id.indicator_one));
		mRadioButtonList.add((RadioButton) mMainFragmentView
				.findViewById(R.id.indicator_two));
		mRadioButtonList.add((RadioButton) mMainFragmentView
				.findViewById(R.id.indicator_three));
		mRadioButtonList.add((RadioButton) mMainFragmentView
				.findViewById(R.id.indicator_four));
		for (RadioButton button : mRadioButtonList) {
			button.setOnClickListener(this);
		}
		// Goes through onClick, so the pager is set to page 0.
		mRadioButtonList.get(0).performClick();

		// Stored in mIndicatorDividerId order so divider i-1 can be shown before tab i.
		mDividerList.add(mMainFragmentView.findViewById(mIndicatorDividerId[0]));
		mDividerList.add(mMainFragmentView.findViewById(mIndicatorDividerId[1]));
		mDividerList.add(mMainFragmentView.findViewById(mIndicatorDividerId[2]));

		return mMainFragmentView;
	}

	/**
	 * A title that checkNetString maps to null falls back to the app name. Labels like
	 * "x:News,y:Talk" set the tab texts and page order. An entry without a colon is skipped, but
	 * its tab slot index is still used up.
	 */
	public void setTitleAndLabel(String txtTitle, String txtLabel) {
		if (Util.checkNetString(txtTitle, null) != null) {
			mTopTitle.setText(txtTitle);
		} else {
			mTopTitle.setText(R.string.app_name);
		}
		if (Util.checkNetString(txtLabel, null) != null) {
			String[] labelArray = txtLabel.split(",");
			// Navigation info, pages, tabs and dividers are all reset before the rebuild, so
			// leftovers from a previous label string do not remain.
			App.mUser.mNavigationInfoList.clear();
			mFragmentList.clear();
			// 把所有的导航栏先隐藏
			for (RadioButton button : mRadioButtonList) {
				button.setVisibility(View.GONE);
			}
			//将分割线也隐藏
			for (View view : mDividerList) {
				view.setVisibility(View.GONE);
			}
			if (labelArray.length > 0) {
				int maxTabCount = 4; // 最多显示的tab个数
				// At most four entries are read; further entries are ignored.
				int length = Math.min(labelArray.length, maxTabCount);
				for (int i = 0; i < length; i++) {
					String label = labelArray[i];
					String[] split = label.split(":");
					if (split.length >= 2) {
						User.NavigationInfo navigationInfo = new User.NavigationInfo(split[0],
								split[1]);
						App.mUser.mNavigationInfoList.add(navigationInfo);
						RadioButton radioButton = (RadioButton) mRadioGroup
								.findViewById(mRadioIndicator[i]);
						radioButton.setText(navigationInfo.title);
						// A tab is shown even if its id matches none of the four types, but then
						// no page is added for it.
						if (navigationInfo.id.equals(NavigationType.ACTIVITY)) {
							mFragmentList.add(mActivityFragment);
						} else if (navigationInfo.id.equals(NavigationType.INFO)) {
							mFragmentList.add(mInfoFragment);
						} else if (navigationInfo.id.equals(NavigationType.TOPIC)) {
							mFragmentList.add(mInteractFragment);
						} else if (navigationInfo.id.equals(NavigationType.VIDEO)) {
							mFragmentList.add(mVideoFragment);
						}
						mRadioButtonList.get(i).setVisibility(View.VISIBLE);
						if (i > 0) {
							mDividerList.get(i - 1).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			mLayoutIndicator.setWeightSum(mFragmentList.size());
			Log.e("", "before mChildAdapter.notifyDataSetChanged();");
			// Because getItemPosition returns POSITION_NONE, every page is recreated to follow the
			// new mFragmentList order.
			mChildAdapter.notifyDataSetChanged();
			Log.e("", "after mChildAdapter.notifyDataSetChanged();");
		}

		// Also runs when the label is empty, using the existing list. Only fragments already
		// attached to an activity are reloaded.
		for (BaseFragment fragment : mFragmentList) {
			if (fragment.getActivity() != null) {
				fragment.reloadData();
			}
		}
	}

	/**
	 * Translates the view horizontally over 200 ms. setFillAfter keeps it at the end position
	 * after the animation.
	 */
	public void doAnimation(View v, int curPosition, int nextPosition, int width) {
		TranslateAnimation animation = new TranslateAnimation(curPosition
				* width, nextPosition * width, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The four tabs map to pages 0 to 3 in order.
		case R.id.indicator_one:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.indicator_two:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.indicator_three:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.indicator_four:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.personal_center_text:
			if (mOnPersonalCenterClickListener != null) {
				mOnPersonalCenterClickListener.OnPersonalCenterClick();
			}
			break;
		case R.id.scan:
			Intent intent = new Intent(mContext, MipcaActivityCapture.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads mFragmentList live, so the count and items change as soon as the list does.
	 */
	class ChildAdapter extends FragmentStatePagerAdapter {

		public ChildAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		/** 返回 POSITION_NONE，使 notifyDataSetChanged 时重新创建页面 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

	}

	public interface OnPageSelectedListener {
		public void OnPageSelected(int position);
	}

	public interface OnPersonalCenterClickListener {
		public void OnPersonalCenterClick();
	}

	private OnPersonalCenterClickListener mOnPersonalCenterClickListener;
	private OnPageSelectedListener mOnPageSelectedListener;

	public void setOnPersonalCenterClickListener(
			OnPersonalCenterClickListener listener) {
		mOnPersonalCenterClickListener = listener;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		mOnPageSelectedListener = listener;
	}

	/** 判断是否点击在 滚动图 区域内 */
	public boolean isTouchBanner(int x, int y) {
		// Always asks mInfoFragment, even after setTitleAndLabel has left it out of the pages.
		return mInfoFragment.isTouchBanner(x, y);
	}

}
