/*
 * Plain data holder for one advertising slot: an id, a numeric type with a related type id, a
 * display position, an image url and a link url, each set through its setter.
 */
package com.solbeno.xincap.bean;

/**
 * 广告位
 */
public class Banner {

	private String id;
	private int type;
	private String typeId;
	private int position;
	private String imgUrl;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
