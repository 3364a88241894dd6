/*
 * Plain holder for one winning record: name, phone, time and prize.
 */
package com.solbeno.xincap.bean;

public class WinningDetail {
	public String name;
	public String phone;
	public String time;
	public String prizeName;
}
