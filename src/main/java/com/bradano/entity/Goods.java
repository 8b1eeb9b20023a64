/*
 * Serializable record of one goods item: a numeric id beside a string goods id, a name, an image,
 * four price strings and a store id. Each field has a matching getter and setter, and nothing is
 * computed or validated.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Goods implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The int id is kept apart from the string goods_id; the class never converts or links one to
	 * the other.
	 */
	private int id;
	private String goods_id;
	private String goods_name;
	private String goods_image;
	/**
	 * All four prices are strings, so any arithmetic or comparison needs parsing by the caller; an
	 * unset price is null rather than zero.
	 */
	private String goods_price;
	private String goods_marketprice;
	private String consume_price;
	private String service_price;
	private String store_id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getGoods_image() {
		return goods_image;
	}
	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_marketprice() {
		return goods_marketprice;
	}
	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}
	public String getConsume_price() {
		return consume_price;
	}
	public void setConsume_price(String consume_price) {
		this.consume_price = consume_price;
	}
	public String getService_price() {
		return service_price;
	}
	public void setService_price(String service_price) {
		this.service_price = service_price;
	}
	public String getStore_id() {
		return store_id;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
}
