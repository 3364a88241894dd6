/*
 * Exposes the build-configured invite code as a constant.
 */
package com.solbeno.xincap;

public class Setting {

    public static final String INVITE_CODE = BuildConfig.inviteCode;

    public Setting() {
    }
}
