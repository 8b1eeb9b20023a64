/*
 * Serializable record tying a goods id and a name to an email, consult content and a consult add
 * time, all stored as strings and passed through plain getters and setters.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Refer implements Serializable{
	private static final long serialVersionUID = 1L;
	private String goods_id;
	/**
	 * The getter and setter keep the cgoods_ spelling, so code that maps data by name must use it
	 * as it stands.
	 */
	private String cgoods_name;
	private String email;
	private String consult_content;
	private String consult_addtime;
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getCgoods_name() {
		return cgoods_name;
	}
	public void setCgoods_name(String cgoods_name) {
		this.cgoods_name = cgoods_name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getConsult_content() {
		return consult_content;
	}
	public void setConsult_content(String consult_content) {
		this.consult_content = consult_content;
	}
	public String getConsult_addtime() {
		return consult_addtime;
	}
	public void setConsult_addtime(String consult_addtime) {
		this.consult_addtime = consult_addtime;
	}
}
