/*
 * Hosts MainFragment and PersonalCenterFragment inside a ScaleSlidePanelLayout. It decides whether
 * a touch belongs to the sliding pane, the ViewPager or the banner. For a logged-in user, each
 * onResume refreshes the unread-message dot and the merchant logo URL. It also refreshes the
 * merchant welcome data while App.mUser.mUpdateMerchantTitle is set. A second back press within
 * two seconds finishes the activity.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.fragment.MainFragment;
import com.solbeno.xincap.fragment.PersonalCenterFragment;
import com.solbeno.xincap.utils.Util;
import com.solbeno.xincap.utils.XmlSaveUtils;
import com.solbeno.xincap.volley.VolleyHelper;
import com.solbeno.xincap.widget.MainViewPager;
import com.solbeno.xincap.widget.ScaleSlidePanelLayout;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private ScaleSlidePanelLayout mScaleSlidePanelLayout;
	private PersonalCenterFragment mPersonalFragment;
	private MainFragment mainFragment;
	private boolean mHasGet = false;

	private MainViewPager mViewPager;
	/**
	 * Time of the last back press that showed the toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mScaleSlidePanelLayout = (ScaleSlidePanelLayout)findViewById(R.id.slidingpanel_layout);
		mScaleSlidePanelLayout.setOnInterceptListener(new ScaleSlidePanelLayout.OnInterceptListener() {

			@Override
			public boolean onInterceptTouchEvent(int x, int y) {
				boolean result = false;
				if (!mScaleSlidePanelLayout.isOpen()) {
					if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
						result =  true;
					} else if (mainFragment.isTouchBanner(x, y)) {
						result = true;
					}
				}
				return result;
			}

		});
		FragmentManager fm = getSupportFragmentManager();
		mainFragment = (MainFragment) fm.findFragmentById(R.id.main_fragment);
		mainFragment.setOnPersonalCenterClickListener(new MainFragment.OnPersonalCenterClickListener() {

			@Override
			public void OnPersonalCenterClick() {
				if (mScaleSlidePanelLayout.isOpen()) {
					mScaleSlidePanelLayout.closePane();
				} else {
					mScaleSlidePanelLayout.openPane();
				}

			}
		});
		mPersonalFragment = (PersonalCenterFragment) fm.findFragmentById(R.id.personal_center_fragment);

		mViewPager = (MainViewPager) findViewById(R.id.viewPager);
		mViewPager.setInterceptTouchEventListener(new MainViewPager.InterceptTouchEventListener() {

			@Override
			public boolean interceptTouchEvent(MotionEvent ev) {
				// Only page 0 asks the fragment whether the raw screen point is on the banner;
				// every other page returns false.
				int position = mViewPager.getCurrentItem();
				if (position == 0 && mainFragment != null) {
					return mainFragment.isTouchBanner((int) ev.getRawX(), (int) ev.getRawY());
				} else {
					return false;
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (App.mUser.isLogin) {
			VolleyHelper.getNewMessageCount(mContext, App.mUser.userId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (!isSuccess(response)) return;
					// "content" carries the unread count; any count above zero shows the dot, and
					// zero or a missing value hides it.
					int newsCount = response.optInt("content");
					if(newsCount > 0) {
						mPersonalFragment.showNotificationDot(true);						
					} else {
						mPersonalFragment.showNotificationDot(false);
					}
				}
			}, errorListener);

			if (App.mUser.mUpdateMerchantTitle) {
				VolleyHelper.getMerchantWelcomeUrl(this, App.mUser.userId, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (!isSuccess(response)) return;
						// The flag is cleared only on a successful answer, so a failed request is
						// tried again on the next onResume.
						App.mUser.mUpdateMerchantTitle = false;

						JSONObject contentObj = response.optJSONObject("content");
						String imageUrl = contentObj.optString("welcomePicUrl");
						String words = contentObj.optString("welcomeWords");
						String titleText = contentObj.optString("titleText");
						String titleColor = contentObj.optString("titleColor");
						String navigate = contentObj.optString("navigate");

						XmlSaveUtils saveUtils = new XmlSaveUtils(mContext);
						String oldImagePath = saveUtils.getShare().getString("splash_img_url", null);

						// Empty welcome words keep the splash text that is already stored.
						if (!Util.isEmptyString(words)) {
							saveUtils.set("splash_text", words);
						}

						mainFragment.setTitleAndLabel(titleText, navigate);
						mPersonalFragment.refreshListText();

						// The image is downloaded only when the new URL is non-empty and differs
						// from the stored one. For example, an old and new value of "a.png" means
						// no download.
						if (!Util.isEmptyString(imageUrl) && !imageUrl.equals(oldImagePath)) {
							VolleyHelper.loadImageToSdcard(mContext, imageUrl, App.mUser.userId);
						}

					}
				}, errorListener);
			}

			VolleyHelper.getAboutus(this, App.mUser.merchantId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (!isSuccess(response)) return;

					JSONObject contentObj = response.optJSONObject("content");
					// The logo URL becomes "" when the answer has no logoPic.
					App.mUser.merchantLogoUrl = contentObj.optString("logoPic", "");
				}
			}, errorListener);
		}
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	private void exitApp() {
		// If presses come at 10000 ms and 11500 ms, the second finishes the activity; a press at
		// 12500 ms would instead show the toast again and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
