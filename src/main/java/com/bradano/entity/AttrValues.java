/*
 * Serializable holder for one attribute value: its text, its attribute id and a selected flag, all
 * kept as Strings.
 */
package com.bradano.entity;

import java.io.Serializable;

public class AttrValues implements Serializable{
	/**
	 * A fixed UID keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String attr_value;
	private String attr_id;
	/**
	 * Selection is stored as a String, not a boolean, so callers compare text.
	 */
	private String selected;
	public String getAttr_value() {
		return attr_value;
	}
	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}
	public String getAttr_id() {
		return attr_id;
	}
	public void setAttr_id(String attr_id) {
		this.attr_id = attr_id;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
}
