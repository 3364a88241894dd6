// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here. Only the members
// LocationActivity calls.
package com.baidu.mapapi.map;

public class BaiduMap {

    private final MapView mMapView;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(MarkerOptions options) {
        mMapView.mHasMarker = true;
        mMapView.invalidate();
    }
}
