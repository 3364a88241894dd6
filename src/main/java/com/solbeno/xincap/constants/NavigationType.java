/*
 * String codes "0" through "3", one for each of four navigation kinds.
 */
package com.solbeno.xincap.constants;

public class NavigationType {
	public static final String ACTIVITY = "0";
	public static final String INFO = "1";
	public static final String TOPIC = "2";
	public static final String VIDEO = "3";
}
