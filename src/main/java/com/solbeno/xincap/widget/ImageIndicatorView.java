/*
 * Combines a ViewPager with a dot row laid over its bottom centre. A setup call stores a copy of
 * the image list and whether entries are urls or file paths; show then builds a new adapter from
 * that copy, jumps to the clamped current index and rebuilds one dot per image. Page changes
 * update the dot colours and the item-change listener. Auto-play is a runnable on the view's
 * handler that loop starts, touches pause and resume, and detaching from the window stops.
 */
package com.solbeno.xincap.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.xincap.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager with a row of dots, from network urls or local files, with optional auto-play.
 * Call a setupLayoutBy... method, then show().
 */
public class ImageIndicatorView extends FrameLayout {

    public interface OnItemChangeListener {
        void onPosition(int position, int count);
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    private static final int DOT_SELECTED_COLOR = 0xFFFFFFFF;
    private static final int DOT_NORMAL_COLOR = 0x80808080;

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;

    private List<String> mImageList = new ArrayList<String>();
    private boolean mIsUrl;
    /**
     * Placeholder and error image; 0 means none.
     */
    private int mDefaultResId;
    /**
     * The wanted index before show, the shown page afterwards, since onPageSelected keeps it
     * current.
     */
    private int mCurrentIndex;

    private OnItemChangeListener mOnItemChangeListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Created on the thread that builds the view, normally the main thread, where the runnable's
     * pager calls must run.
     */
    private Handler mHandler = new Handler();
    private boolean mBroadcastEnable;
    /**
     * MAX_VALUE means practically endless play.
     */
    private int mBroadcastTimes = Integer.MAX_VALUE;
    /**
     * Delay before the first auto turn after loop; the period is the gap between turns and the
     * wait after a touch or reattach.
     */
    private long mBroadcastDelay;
    private long mBroadcastPeriod = 3000;
    // Pages turned by auto-play since loop(); it stops after mBroadcastTimes rounds.
    private int mBroadcastCount;
    /**
     * True from loop until the runnable stops itself; touch and attach handling only restart play
     * while it is set. Detaching does not clear it, so play resumes on reattach.
     */
    private boolean mLooping;

    private Runnable mBroadcastRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            // Stops when disabled, with fewer than two pages, or after times rounds of count
            // pages, e.g. times 2 and 3 pages stop after 6 turns; the long product keeps the
            // default MAX_VALUE times count from overflowing int.
            if (!mBroadcastEnable || count < 2 || mBroadcastCount >= (long) mBroadcastTimes * count) {
                mLooping = false;
                return;
            }
            mBroadcastCount++;
            // The modulo wraps the last page back to the first, e.g. page 2 of 3 goes to 0.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            mHandler.postDelayed(this, mBroadcastPeriod);
        }
    };

    public ImageIndicatorView(Context context) {
        this(context, null);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(mIndicatorLayout, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentIndex on the shown page, so swipes and auto-play both move the
                // dots.
                mCurrentIndex = position;
                updateIndicator();
                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onPosition(position, mViewPager.getAdapter().getCount());
                }
            }
        });
    }

    public void setupLayoutByImageUrl(List<String> urlList, int defaultResId) {
        setup(urlList, defaultResId, true);
    }

    public void setupLayoutByImagePath(List<String> pathList, int defaultResId) {
        setup(pathList, defaultResId, false);
    }

    private void setup(List<String> list, int defaultResId, boolean isUrl) {
        // Copied, so later changes to the caller's list do not reach the pages.
        mImageList = new ArrayList<String>(list);
        mDefaultResId = defaultResId;
        mIsUrl = isUrl;
    }

    /**
     * Applied by the next show().
     */
    public void setCurrentItem(int index) {
        mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void show() {
        // Clamped to the list, e.g. index 5 with 3 images gives 2, and any index with no images
        // gives 0.
        int index = Math.max(0, Math.min(mCurrentIndex, mImageList.size() - 1));
        // A fresh adapter each time makes the pager rebuild every page from the current setup.
        mViewPager.setAdapter(new ImagePagerAdapter(mImageList, mIsUrl, mDefaultResId));
        mViewPager.setCurrentItem(index, false);
        mCurrentIndex = index;
        // Dots are rebuilt to match the image count; updateIndicator then applies the colours.
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < mImageList.size(); i++) {
            View dot = new View(getContext());
            // 6 dp dots with 3 dp on each side, leaving 6 dp between neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            mIndicatorLayout.addView(dot, params);
        }
        updateIndicator();
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicatorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setBroadcastEnable(boolean enable) {
        // Read by the runnable on each turn, so turning it off stops play at the next turn.
        mBroadcastEnable = enable;
    }

    /**
     * Number of rounds through all images that auto-play makes.
     */
    public void setBroadCastTimes(int times) {
        // e.g. 0 ends play at the first run without turning a page.
        mBroadcastTimes = times;
    }

    /**
     * New values apply to the next post; a run already waiting keeps its old delay.
     */
    public void setBroadcastTimeIntevel(long delay, long period) {
        mBroadcastDelay = delay;
        mBroadcastPeriod = period;
    }

    /**
     * Starts auto-play again from the first delay.
     */
    public void loop() {
        // Removing any pending run first keeps only one chain of turns alive.
        mHandler.removeCallbacks(mBroadcastRunnable);
        mBroadcastCount = 0;
        mLooping = true;
        // Play does not really start until this posted run finds the enable flag set and at least
        // two pages.
        mHandler.postDelayed(mBroadcastRunnable, mBroadcastDelay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto-play pauses while a finger is down, and waits a full period after it lifts.
        if (mLooping) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Removed rather than flagged, so nothing runs while the finger is down.
                mHandler.removeCallbacks(mBroadcastRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mBroadcastRunnable);
                mHandler.postDelayed(mBroadcastRunnable, mBroadcastPeriod);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a play interrupted by detaching, after one full period.
        if (mLooping) {
            mHandler.removeCallbacks(mBroadcastRunnable);
            mHandler.postDelayed(mBroadcastRunnable, mBroadcastPeriod);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the handler would keep posting the runnable, and holding the view, after it
        // leaves the window.
        mHandler.removeCallbacks(mBroadcastRunnable);
        super.onDetachedFromWindow();
    }

    private void updateIndicator() {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            // A new oval is made per dot on each change, so selected and normal colours never
            // share a drawable.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == mCurrentIndex ? DOT_SELECTED_COLOR : DOT_NORMAL_COLOR);
            mIndicatorLayout.getChildAt(i).setBackground(drawable);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, e.g. 6 dp at density 2.625 is 15.75 + 0.5 = 16.25, giving
        // 16.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds one page view: a network image for urls, a decoded file for paths, both reporting
     * taps with the position fixed at creation.
     */
    private View createPage(List<String> imageList, boolean isUrl, int defaultResId, final int position) {
        ImageView imageView;
        if (isUrl) {
            NetworkImageView networkImageView = new NetworkImageView(getContext());
            networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With 0 the view keeps no placeholder or error image.
            if (defaultResId != 0) {
                networkImageView.setDefaultImageResId(defaultResId);
                networkImageView.setErrorImageResId(defaultResId);
            }
            // Loading goes through the shared loader, so RequestManager.init must have run, and
            // images land in its memory cache.
            networkImageView.setImageUrl(imageList.get(position), RequestManager.getImageLoader());
            imageView = networkImageView;
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = imageList.get(position);
            // Sampled down to about the screen size.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first decode reads only the size, without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // The sample doubles while halving again still leaves a side at least the screen's,
            // e.g. a 4000 x 3000 file on a 1080 x 1920 screen gets 2 and decodes at 2000 x 1500.
            while (options.outWidth / (sample * 2) >= dm.widthPixels
                    || options.outHeight / (sample * 2) >= dm.heightPixels) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            if (imageView.getDrawable() == null && defaultResId != 0) {
                imageView.setImageResource(defaultResId);
            }
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(v, position);
                }
            }
        });
        return imageView;
    }

    /**
     * Keeps its own list, so a later setup does not change the pages shown until show().
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private final List<String> mList;
        private final boolean mListIsUrl;
        private final int mListDefaultResId;

        ImagePagerAdapter(List<String> list, boolean isUrl, int defaultResId) {
            mList = list;
            mListIsUrl = isUrl;
            mListDefaultResId = defaultResId;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(mList, mListIsUrl, mListDefaultResId, position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the pager drop pages beyond its offscreen limit;
            // instantiateItem builds them again when needed, decoding files again.
            container.removeView((View) object);
        }
    }
}
