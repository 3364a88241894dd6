/*
 * Shows an event location: the name as the title, the address as text, and a Baidu map centred on
 * the coordinates with a marker. The map view is created in code and added into a frame, and the
 * activity lifecycle is forwarded to it.
 */
package com.solbeno.xincap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.solbeno.xincap.R;

/**
 * 活动地点：名称、地址和地图上的标记
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ((TextView) findViewById(R.id.common_title_text)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.location_address)).setText(getIntent().getStringExtra("address"));

        // With NaN as the default, a missing extra behaves the same as an explicit NaN.
        double latitude = getIntent().getDoubleExtra("latitude", Double.NaN);
        double longitude = getIntent().getDoubleExtra("longitude", Double.NaN);
        FrameLayout mapLayout = (FrameLayout) findViewById(R.id.location_map);
        mMapView = new MapView(this);
        // The map view is created and added even when it is hidden, so the lifecycle forwarding
        // below always has a view to call.
        mapLayout.addView(mMapView);
        // The detail screen passes NaN when the activity has no coordinates: only the address shows.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            // Hiding the frame leaves only the address on screen.
            mapLayout.setVisibility(View.GONE);
        } else {
            LatLng point = new LatLng(latitude, longitude);
            BaiduMap map = mMapView.getMap();
            // Centres on the point; the zoom level stays at the map's default.
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
            // The marker uses the launcher icon as its image.
            map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to receive onResume, onPause and onDestroy from its activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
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
