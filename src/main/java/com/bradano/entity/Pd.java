/*
 * Serializable log entry with a description, an add time and an amount, each kept as a string. The
 * lg_ prefixed getters and setters store and return them unchanged.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Pd implements Serializable{
	private static final long serialVersionUID = 1L;
	private String lg_desc;
	private String lg_add_time;
	private String lg_av_amount;
	public String getLg_desc() {
		return lg_desc;
	}
	public void setLg_desc(String lg_desc) {
		this.lg_desc = lg_desc;
	}
	public String getLg_add_time() {
		return lg_add_time;
	}
	public void setLg_add_time(String lg_add_time) {
		this.lg_add_time = lg_add_time;
	}
	public String getLg_av_amount() {
		return lg_av_amount;
	}
	public void setLg_av_amount(String lg_av_amount) {
		this.lg_av_amount = lg_av_amount;
	}
}
