// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here. Only the members
// LocationActivity calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A plain light-green area; a marker shows as a red dot in the centre, where the map is centred.
 */
public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean mHasMarker;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDEECC);
        mPaint.setColor(0xFFDD3333);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHasMarker) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12 * getResources().getDisplayMetrics().density, mPaint);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
