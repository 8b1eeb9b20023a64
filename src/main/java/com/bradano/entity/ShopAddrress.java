/*
 * Serializable record of a member's shop details: member id, company name, two address fields and
 * a contact name and phone, all as strings. Each has a plain getter and setter with no checks.
 */
package com.bradano.entity;

import java.io.Serializable;

public class ShopAddrress implements Serializable{
	private static final long serialVersionUID = 1L;
	private String member_id;
	private String company_name;
	/**
	 * The address is split across two independent fields; nothing joins them or checks that the
	 * detail matches the main address.
	 */
	private String company_address;
	private String company_address_detail;
	private String contacts_name;
	/**
	 * The phone is a string, so its format is neither checked nor normalised.
	 */
	private String contacts_phone;
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getCompany_address() {
		return company_address;
	}
	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}
	public String getCompany_address_detail() {
		return company_address_detail;
	}
	public void setCompany_address_detail(String company_address_detail) {
		this.company_address_detail = company_address_detail;
	}
	public String getContacts_name() {
		return contacts_name;
	}
	public void setContacts_name(String contacts_name) {
		this.contacts_name = contacts_name;
	}
	public String getContacts_phone() {
		return contacts_phone;
	}
	public void setContacts_phone(String contacts_phone) {
		this.contacts_phone = contacts_phone;
	}
}
