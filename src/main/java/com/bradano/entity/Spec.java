/*
 * Serializable pairing of a goods id with a storage amount.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Spec implements Serializable{
	private static final long serialVersionUID = 1L;
	private String goods_id;
	/**
	 * An Integer, so it can be null; unboxing it to int in a caller would throw
	 * NullPointerException.
	 */
	private Integer storage;
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public Integer getStorage() {
		return storage;
	}
	public void setStorage(Integer storage) {
		this.storage = storage;
	}
	
}
