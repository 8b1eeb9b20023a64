/*
 * Serializable record of one cart line: cart and goods ids, name, unit price, quantity, image,
 * store id and line total, all as strings.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Cart implements Serializable{
	private static final long serialVersionUID = 1L;
	private String cart_id;
	private String goods_id;
	private String goods_name;
	private String goods_price;
	/**
	 * Quantity as text; parse before arithmetic.
	 */
	private String goods_num;
	private String goods_image;
	private String store_id;
	/**
	 * Line total as sent, not computed here from price and quantity.
	 */
	private String goods_total;
	/**
	 * Public flag with no accessor, starting false; being non-transient, it is serialized with the
	 * rest of the record.
	 */
	public boolean check = false;
	public String getCart_id() {
		return cart_id;
	}
	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
	public String getGoods_image() {
		return goods_image;
	}
	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public String getGoods_total() {
		return goods_total;
	}
	public void setGoods_total(String goods_total) {
		this.goods_total = goods_total;
	}
}
