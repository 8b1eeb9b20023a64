/*
 * Serializable record of one bonus type held by the user: its name and amount, status, validity
 * dates and minimum order amount.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Bouns implements Serializable{
	private static final long serialVersionUID = 1L;
	private String type_name;
	/**
	 * Amounts and dates are kept as the strings received and are not parsed here.
	 */
	private String type_money;
	private String status;
	private String use_startdate;
	private String use_enddate;
	/**
	 * Minimum goods amount, as text, tied to this bonus.
	 */
	private String min_goods_amount;
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getType_money() {
		return type_money;
	}
	public void setType_money(String type_money) {
		this.type_money = type_money;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUse_startdate() {
		return use_startdate;
	}
	public void setUse_startdate(String use_startdate) {
		this.use_startdate = use_startdate;
	}
	public String getUse_enddate() {
		return use_enddate;
	}
	public void setUse_enddate(String use_enddate) {
		this.use_enddate = use_enddate;
	}
	public String getMin_goods_amount() {
		return min_goods_amount;
	}
	public void setMin_goods_amount(String min_goods_amount) {
		this.min_goods_amount = min_goods_amount;
	}
}
