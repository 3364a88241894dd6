// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here. Only the members
// LocationActivity calls.
package com.baidu.mapapi.model;

public class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
