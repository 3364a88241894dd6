// Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here. Only the members
// LocationActivity calls.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
