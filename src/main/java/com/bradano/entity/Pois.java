/*
 * Serializable record with a title, a phone, a contact name, a location array, a member id and an
 * address. Plain getters and setters store and return each value with no checks.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Pois implements Serializable{
	private static final long serialVersionUID = 1L;
	private String title;
	private String phone;
	private String contact_name;
	/**
	 * The location is a bare String array; its length and the order of its parts are not checked.
	 * The setter stores the caller's array reference and the getter returns that same array, so
	 * later edits to it are seen by both sides.
	 */
	private String[] location;
	private String member_id;
	private String address;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getContact_name() {
		return contact_name;
	}
	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}
	public String[] getLocation() {
		return location;
	}
	public void setLocation(String[] location) {
		this.location = location;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
