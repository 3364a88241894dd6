/*
 * Holds a label name and a boolean state that starts false.
 */
package com.solbeno.xincap.bean;

public class PersonalLable {
	public String name;
	public boolean state = false;
}
