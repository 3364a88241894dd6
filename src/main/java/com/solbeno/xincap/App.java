/*
 * Application subclass that sets up the request manager, the Baidu map SDK and SystemSetting when
 * the process starts, and holds the current user, topic categories and a name as static state
 * shared across screens.
 */
package com.solbeno.xincap;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.solbeno.xincap.bean.TopicCategory;
import com.solbeno.xincap.bean.User;
import com.solbeno.xincap.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    public static User mUser = new User();

    public static List<TopicCategory> mTopicCategoryList = new ArrayList<>();

    public static String mAlignName;

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.init(this.getApplicationContext());
        SDKInitializer.initialize(this);
        SystemSetting.init(this);
    }
}
