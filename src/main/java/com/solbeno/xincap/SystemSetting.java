/*
 * Holds process-wide static switches for the coin and invite-code features, both off by default.
 */
package com.solbeno.xincap;

import android.content.Context;

public class SystemSetting {

    /*
    * 是否启用信C币
    * */
    public static boolean sEnableXincapCoin = false;

    /*
    * 是否启用邀请码
    * */
    public static boolean sEnableInviteCode = false;

    public static void init(Context context) {

    }
}
