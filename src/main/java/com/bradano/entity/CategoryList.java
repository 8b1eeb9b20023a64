/*
 * Serializable record of a top-level category with its name, icon and list of child categories.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

public class CategoryList implements Serializable{
	private static final long serialVersionUID = 1L;
	private String gc_name;
	private String icon;
	/**
	 * Child categories in the order received; may be null when none were set.
	 */
	private List<CategoryChildList> child_list;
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
	public List<CategoryChildList> getChild_list() {
		return child_list;
	}
	public void setChild_list(List<CategoryChildList> child_list) {
		this.child_list = child_list;
	}
}
