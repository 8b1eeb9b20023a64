/*
 * Serializable record of an area: its id and name, plus a public select flag.
 */
package com.bradano.entity;

import java.io.Serializable;

public class City implements Serializable{
	private static final long serialVersionUID = 1L;
	private String area_id;
	private String area_name;
	/**
	 * Public, not serialized away, starting false; no accessor touches it.
	 */
	public boolean select = false;
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getArea_name() {
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
}
