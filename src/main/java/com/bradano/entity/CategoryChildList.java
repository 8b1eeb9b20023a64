/*
 * Serializable record of a child category: its id and name.
 */
package com.bradano.entity;

import java.io.Serializable;

public class CategoryChildList implements Serializable{
	private static final long serialVersionUID = 1L;
	private String gc_id;
	private String gc_name;
	public String getGc_id() {
		return gc_id;
	}
	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}
	public String getGc_name() {
		return gc_name;
	}
	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
}
