/*
 * Plain holder for a topic's id, content, comments and creation time.
 */
package com.solbeno.xincap.bean;

public class MyTopic {
	public String id;
	public String content;
	public String comments;
	public String createTime;
}
