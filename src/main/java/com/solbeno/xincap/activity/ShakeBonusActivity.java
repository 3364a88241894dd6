/*
 * Runs a shake-to-draw lottery for the activity id passed in the "activityid" extra. A shake stops
 * the shake listener, starts a progress spin, sound and vibration, and asks the server for a
 * prize. The reply is posted to mHandler no sooner than two seconds after the shake, where message
 * 1 picks a result panel by the returned status and message 0 handles failure. Both paths then
 * show the bonus overlay and may start the listener again, but only while the screen is in front,
 * which mIsResumed tracks through onResume and onPause. Tapping the overlay hides it and every
 * result panel before the next draw.
 */
package com.solbeno.xincap.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.listener.ShakeListener;
import com.solbeno.xincap.volley.VolleyHelper;

import org.json.JSONObject;

public class ShakeBonusActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values compared against the reply's status field in mHandler; each nonzero code selects one
	 * result panel.
	 */
	private static final int NONE_BONUS = 0;
	
	// 活动还未开始
	private static final int BONUS_UNSTART = 5; 
	// 本轮结束
	private static final int BONUS_FINISHED = 10;
	// 恭喜中奖
	private static final int BONUS_ACHIEVE = 15;
	// 未中奖
	private static final int BONUS_UNACHIEVE = 20;
	// 已经中过奖
	private static final int BONUS_HAS_ACHIEVED = 25;

	/**
	 * Prefixes from the bonus string array, indexed by the reply's prize level when a prize is
	 * won.
	 */
	private String[] mArrayString;

	private TextView mTitle;

	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;

	// 显示奖品布局，包含背景、闪电、奖品字样
	private View mBonusLayout;
	// 显示奖品文字的布局
	private View mGetBonusLayout;
	// 获得奖品
	private TextView mGetBonusValue;

	// 闪电
	private ImageView mLight;
	// 请稍后
	private TextView mPleaseWait;

	// 显示活动还未开始
	private View mBonusUnstart;
	private TextView mBonusUnstartText;

	// 未中奖额布局
	private View mNoBonus;
	private View mNoBonusText;

	// 摇摇中
	private View mShakeContent;
	private TextView mTextViewContent;

	private ImageView mShakeProgress;

	private PopupWindow mPopupWindow;

	/** 摇一摇监听 */
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	/**
	 * Lottery id from the launching intent, sent with every draw request and handed to the
	 * winning-detail screen.
	 */
	private String mActivityId;
	/** 界面在前台时为 true；延迟到达的抽奖结果只在前台时重新开始摇一摇监听 */
	private boolean mIsResumed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_bonus);

		mArrayString = getResources().getStringArray(R.array.bonus);

		mActivityId = getIntent().getStringExtra("activityid");
		
		TextView tv = (TextView) findViewById(R.id.common_title_text);

		tv.setText("摇一摇抽奖");
		tv.setTextColor(getResources().getColor(R.color.white));

		// 返回
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.white_back);
		back.setOnClickListener(this);

		RelativeLayout rl = (RelativeLayout) tv.getParent();
		rl.setBackgroundColor(getResources().getColor(R.color.shake_color));
		View v = findViewById(R.id.common_divider);
		v.setVisibility(View.GONE);
		mLight = (ImageView) findViewById(R.id.light_layout);

		ImageView shakeImg = (ImageView) findViewById(R.id.shake_img);
		shakeImg.setImageResource(R.anim.shark_notice);

		mShakeProgress = (ImageView) findViewById(R.id.shake_progress);

		mBonusLayout = findViewById(R.id.bonus_layout);
		mBonusLayout.setOnClickListener(this);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		findViewById(R.id.textViewLotteryDetail).setOnClickListener(this);

		
		// 获得奖品
		mGetBonusLayout = findViewById(R.id.get_bonus_text_layout);

		mGetBonusValue = (TextView) findViewById(R.id.bonus_value);

		// 请稍后
		mPleaseWait = (TextView) findViewById(R.id.please_wait);

		// 活动还未开始
		mBonusUnstart = findViewById(R.id.bonus_not_start);
		mBonusUnstartText = (TextView) findViewById(R.id.bonus_unstart_text);

		// 没有中奖
		mNoBonus = findViewById(R.id.no_bonus);
		mNoBonusText = findViewById(R.id.unbonus_text_layout);

		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim();

				// The start time and the reply time are truncated to int in the same way, so their
				// difference still gives the elapsed milliseconds for a short wait.
				mStartTime = (int) System.currentTimeMillis();
				
				
				VolleyHelper.getAward(mContext, mActivityId,
						App.mUser.userId, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						Log.e("devuser", "arg0=" + arg0.toString());
						Message msg = Message.obtain();
						msg.obj = arg0;
						mVibrator.cancel();
						// Vibration stops as soon as any reply arrives. A successful reply is
						// posted as message 1 with the JSON, and any other reply as message 0.
						if (isSuccess(arg0)) {
							msg.what = 1;
						} else {
							msg.what = 0;
						}
						
						// 抽奖结果至少在摇动 2 秒后显示
						int dis = (int) System.currentTimeMillis() - mStartTime;
						
						// Example: a reply after 700 ms is posted 1300 ms later, and one after
						// 2500 ms is posted at once.
						if (dis > 2000)
							mHandler.sendMessage(msg);
						else
							mHandler.sendMessageDelayed(msg, 2000 - dis);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A request that fails on the network ends like a failed response.
						errorListener.onErrorResponse(volleyError);
						mHandler.sendEmptyMessage(0);
					}
				});

				// The listener stops right after the request is queued, so further shakes send no
				// second request until the handler starts it again.
				mShakeListener.stop();
				startVibrato(); // 开始 震动
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;

		// Listening runs only between onResume and onPause.
		if (null != mShakeListener)
			mShakeListener.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A failed request shows the bonus layout with no result panel and re-arms the shake
			// listener at once if the screen is in front; otherwise onResume does.
			case 0:
				
				stopAnimation();
				
				showBonusAnimation();

				mVibrator.cancel();
				if (mIsResumed)
					mShakeListener.start();
				break;
			case 1:
				JSONObject downObject = (JSONObject) msg.obj;
				JSONObject response = downObject.optJSONObject("content");

				// A missing status defaults to NONE_BONUS, which matches no case, so only the
				// light and scale animations run.
				int status = response.optInt("statu", NONE_BONUS);
				boolean nextRound = response.optBoolean("nextRound");
				String bonusValue = response.optString("awardName");
				int bonus = response.optInt("level", 0);

				switch (status) {
				case BONUS_UNSTART:
					mBonusUnstartText.setVisibility(View.VISIBLE);
					mBonusUnstartText.setText("抽奖活动未开始");

					mBonusUnstart.setVisibility(View.VISIBLE);
					break;
				// The finished and already-won cases reuse the not-started text view with their
				// own message, shown inside the no-bonus panel.
				case BONUS_FINISHED:
					mBonusUnstartText.setVisibility(View.VISIBLE);
					mBonusUnstartText.setText("本轮抽奖已结束");

					mNoBonus.setVisibility(View.VISIBLE);
					break;
				case BONUS_ACHIEVE:
					mGetBonusLayout.setVisibility(View.VISIBLE);

					// The text is the prefix for the prize level followed by the award name; level
					// 2, for example, uses the third string in the bonus array.
					mGetBonusValue.setText(mArrayString[bonus] + bonusValue);
					break;

				case BONUS_UNACHIEVE:
					mNoBonusText.setVisibility(View.VISIBLE);
					mNoBonus.setVisibility(View.VISIBLE);
					break;

				case BONUS_HAS_ACHIEVED:
					mBonusUnstartText.setVisibility(View.VISIBLE);
					mBonusUnstartText.setText("已经抽过奖");

					mNoBonus.setVisibility(View.VISIBLE);
					break;
				}

				// Result panels are only made visible here; tapping the overlay hides them again.
				stopAnimation();

				showBonusAnimation();


				// Without nextRound, or off screen, listening stays off until the next onResume.
				if (nextRound) {
					if (mIsResumed)
						mShakeListener.start();
					// The please-wait text is shown whenever another round follows, even when the
					// screen is not in front.
					mPleaseWait.setVisibility(View.VISIBLE);
				} else {
					mPleaseWait.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}

		};
	};

	private int mStartTime;

	/**
	 * 显示奖品动画
	 */
	private void showBonusAnimation() {
		// set bonus light animation

		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.light_rotate);
		mLight.startAnimation(anim);

		// set bonus value layout animation
		Animation ba = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ba.setDuration(200);
		ba.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mBonusLayout.setVisibility(View.VISIBLE);
			}
		});
		mBonusLayout.startAnimation(ba);

	}

	@Override
	public void onBackPressed() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}


	public void onClick(View v) {

		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.textViewLotteryDetail:
			intent.setClass(this, WinningDetailActivity.class);
			intent.putExtra("mActivityId", mActivityId);
			startActivity(intent);
			break;
		// Resets the overlay and every panel the handler may have shown, so the next result starts
		// from a blank overlay.
		case R.id.bonus_layout:
			mBonusLayout.setVisibility(View.GONE);
			mGetBonusLayout.setVisibility(View.GONE);
			mBonusUnstart.setVisibility(View.GONE);
			mNoBonus.setVisibility(View.GONE);
			mNoBonusText.setVisibility(View.GONE);
			mBonusUnstartText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始 动画
	 */
	public void startAnim() {
		Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shark_loading_cricl);
		mShakeProgress.startAnimation(loadAnimation);
	}

	/**
	 * 结束 动画
	 */
	public void stopAnimation() {
		mShakeProgress.clearAnimation();
	}

	/**
	 * 播放摇一摇声音并开始震动
	 */
	public void startVibrato() {
		// A new player is created for each shake and released when its sound ends.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.shake);
		mp.setLooping(false);
		// 播放完即释放，每次摇动都新建一个播放器
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();

		// The pattern waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms; -1 plays
		// it once without repeating.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 震动
	}

	/**
	 * Activity返回
	 * 
	 * @param v
	 */
	public void shake_activity_back(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag stops late replies from restarting the listener while another screen
		// is in front.
		mIsResumed = false;
		if (null != mShakeListener)
			mShakeListener.stop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != mShakeListener)
			mShakeListener.stop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (null != mShakeListener)
			mShakeListener.stop();

	}

}
