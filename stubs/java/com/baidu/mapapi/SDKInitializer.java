// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer, which is not served here.
// Only the call the app makes; it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
