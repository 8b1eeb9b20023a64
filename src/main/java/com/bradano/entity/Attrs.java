/*
 * Serializable holder for one named attribute and its values, keyed by a string id.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.Map;

public class Attrs implements Serializable{
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Maps value id to its Values entry.
	 */
	private Map<String, Values> value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Map<String, Values> getValue() {
		return value;
	}
	public void setValue(Map<String, Values> value) {
		this.value = value;
	}
}
