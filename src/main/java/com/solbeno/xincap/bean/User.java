/*
 * Holds one user's session data, with a default set on each field at declaration. reset() puts
 * those defaults back and empties the navigation list, so one instance can be reused instead of
 * replaced. NavigationInfo is a small id and title pair kept in that list.
 */
package com.solbeno.xincap.bean;

import java.util.ArrayList;
import java.util.List;

public class User {
	public String userId = "";
	public String merchantLogoUrl;
	public String headPic = "";
	public String loginName = "";
	public boolean isLogin = false;
	public String selfLabel = "";
	public String mobile = "";
	public int sex = 2;
	public String selfCode = "";
	public boolean changeCode = false;
	public String inviteCode = "";
	public String merchantId = null;
	public String money = "0";
	public boolean mUpdateMerchantTitle=true;
	public List<NavigationInfo> mNavigationInfoList = new ArrayList<NavigationInfo>();

	public User() {}

	/**
	 * Reassigns each field to its declared default, except merchantLogoUrl, which keeps its value.
	 */
	public void reset() {
		userId = "";
		headPic = "";
		loginName = "";
		isLogin = false;
		selfLabel = "";
		mobile = "";
		money = "0";
		sex = 2;
		selfCode = "";
		changeCode = false;
		inviteCode = "";
		merchantId = null;
		mUpdateMerchantTitle = true;
		// Clears the list in place rather than replacing it, so any code holding this list sees it
		// emptied.
		mNavigationInfoList.clear();
	}

	public static class NavigationInfo {
		public String title;
		public String id;

		public NavigationInfo(String id, String title) {
			this.id = id;
			this.title = title;
		}
	}
}
