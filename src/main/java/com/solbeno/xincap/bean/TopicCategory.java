/*
 * Plain holder for a topic category's id and name.
 */
package com.solbeno.xincap.bean;

public class TopicCategory {
	public String id;
	public String name;
}
