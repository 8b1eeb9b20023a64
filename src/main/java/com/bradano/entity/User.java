/*
 * Serializable holder for a member's profile and account summary: name, avatar, two account
 * values, values for orders by state, favorites, level and available predeposit. Every field is a
 * String, including the ones whose names suggest numbers, so any arithmetic needs parsing first.
 * Fields stay null until set.
 */
package com.bradano.entity;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable{

	private static final long serialVersionUID = 1L;
	private String member_name;
	private String member_avatar;
	private String service_account;
	private String consume_account;
	/**
	 * The order values are text; Integer.parseInt("3") gives 3, but null or "" throws
	 * NumberFormatException.
	 */
	private String order_nopay;
	private String order_noreceiving;
	private String order_noeval;
	private String count_favorites;
	private String member_level;
	/**
	 * Kept as the exact text received, with no numeric rounding or formatting applied here.
	 */
	private String available_predeposit;
	
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getMember_avatar() {
		return member_avatar;
	}
	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}
	public String getService_account() {
		return service_account;
	}
	public void setService_account(String service_account) {
		this.service_account = service_account;
	}
	public String getConsume_account() {
		return consume_account;
	}
	public void setConsume_account(String consume_account) {
		this.consume_account = consume_account;
	}
	public String getOrder_nopay() {
		return order_nopay;
	}
	public void setOrder_nopay(String order_nopay) {
		this.order_nopay = order_nopay;
	}
	public String getOrder_noreceiving() {
		return order_noreceiving;
	}
	public void setOrder_noreceiving(String order_noreceiving) {
		this.order_noreceiving = order_noreceiving;
	}
	public String getOrder_noeval() {
		return order_noeval;
	}
	public void setOrder_noeval(String order_noeval) {
		this.order_noeval = order_noeval;
	}
	public String getCount_favorites() {
		return count_favorites;
	}
	public void setCount_favorites(String count_favorites) {
		this.count_favorites = count_favorites;
	}
	public String getMember_level() {
		return member_level;
	}
	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}
	public String getAvailable_predeposit() {
		return available_predeposit;
	}
	public void setAvailable_predeposit(String available_predeposit) {
		this.available_predeposit = available_predeposit;
	}
}
