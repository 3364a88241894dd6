/*
 * Shared app constants: two result codes, four category label strings, two string keys and a photo
 * size of 960 by 1280.
 */
package com.solbeno.xincap.constants;

public class Constant {
	/**
	 * Codes 10 and 11 differ, so callers can tell photo from capture.
	 */
	public static final int RESULT_PHOTO = 10;
	public static final int RESULT_CAPTURE = 11;
	public static final String VIDEO = "视频";
	public static final String ACTIVITY = "活动";
	public static final String INFO = "资讯";
	public static final String INTERACT = "话题";
	/**该字段是保存第一次启动*/
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String SELECT_CITY = "select_city";
    
    public static final int PHOTO_DIS_HEIGHT=960;
    public static final int PHOTO_DIS_WIDTH=1280;
}
