/*
 * Plain holder for a reward's id, sort, goods, intro and label strings.
 */
package com.solbeno.xincap.bean;

public class WinningReward {
	public String id;
	public String sort;
	public String goods;
	public String intro;
	public String label;
}
