/*
 * Serializable attribute value with an id, a name and a checked marker, all strings, stored and
 * returned unchanged.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Values implements Serializable{
	private static final long serialVersionUID = 1L;
	private String attr_value_id;
	private String attr_value_name;
	/**
	 * The checked marker is a string, not a boolean, so callers compare it by text; it is null
	 * when unset.
	 */
	private String checked;
	public String getAttr_value_id() {
		return attr_value_id;
	}
	public void setAttr_value_id(String attr_value_id) {
		this.attr_value_id = attr_value_id;
	}
	public String getAttr_value_name() {
		return attr_value_name;
	}
	public void setAttr_value_name(String attr_value_name) {
		this.attr_value_name = attr_value_name;
	}
	public String getChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
}
