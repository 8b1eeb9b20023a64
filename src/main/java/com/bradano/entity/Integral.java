/*
 * Serializable entry with a remark, an update time and a price, all kept as strings and passed
 * through plain getters and setters unchanged.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Integral implements Serializable{
	private static final long serialVersionUID = 1L;
	private String remark;
	private String update_time;
	private String price;
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
