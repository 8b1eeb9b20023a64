/*
 * Serializable record of one banner item: id, picture, price, category name and icon, all kept as
 * strings.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Banner implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * All fields are strings, so price is text and must be parsed before any arithmetic.
	 */
	private String id;
	private String pic;
	private String price;
	private String gc_name;
	private String icon;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGc_name() {
		return gc_name;
	}
	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
