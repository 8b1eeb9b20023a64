/*
 * Serializable product detail record. It holds an id, a name, a jingle text, four prices and the
 * ship province and city as strings, plus several spec maps and a list of mobile image strings.
 * Setters store the given map and list references directly, and getters return those same objects,
 * so a change made through either side shows on the other. Nothing is validated, and every
 * collection stays null until its setter is called.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Product implements Serializable{
	private static final long serialVersionUID = 1L;
	private String goods_id;
	private String goods_name;
	private String goods_jingle;
	/**
	 * Prices are strings here, as in the goods record, and need parsing before any arithmetic.
	 */
	private String goods_price;
	private String goods_marketprice;
	private String consume_price;
	private String service_price;
	private String ship_province;
	private String ship_city;
	/**
	 * Spec names keyed by string; the class does not check that these keys match those of the
	 * other spec maps.
	 */
	private Map<String, String> spec_name;
	/**
	 * A two-level map: each outer string key leads to an inner string-to-string map. A missing
	 * outer key gives null from get, so callers must check before reading the inner map.
	 */
	private Map<String, Map<String, String>> spec_value;
	private Map<String, String> spec_image;
	/**
	 * Spec list entries as plain string values, held apart from spec_list_mobile2.
	 */
	private Map<String, String> spec_list_mobile;
	/**
	 * Same key type as spec_list_mobile but with Spec objects as values; the two maps are stored
	 * independently and nothing keeps them in step.
	 */
	private Map<String, Spec> spec_list_mobile2;
	private Map<String, String> spec_not_open;
	/**
	 * Mobile image entries as strings, in list order.
	 */
	private List<String> goods_image_mobile;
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
	public String getGoods_jingle() {
		return goods_jingle;
	}
	public void setGoods_jingle(String goods_jingle) {
		this.goods_jingle = goods_jingle;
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
	public String getShip_province() {
		return ship_province;
	}
	public void setShip_province(String ship_province) {
		this.ship_province = ship_province;
	}
	public String getShip_city() {
		return ship_city;
	}
	public void setShip_city(String ship_city) {
		this.ship_city = ship_city;
	}
	public Map<String, String> getSpec_name() {
		return spec_name;
	}
	public void setSpec_name(Map<String, String> spec_name) {
		this.spec_name = spec_name;
	}
	public Map<String, Map<String, String>> getSpec_value() {
		return spec_value;
	}
	public void setSpec_value(Map<String, Map<String, String>> spec_value) {
		this.spec_value = spec_value;
	}
	public Map<String, String> getSpec_image() {
		return spec_image;
	}
	public void setSpec_image(Map<String, String> spec_image) {
		this.spec_image = spec_image;
	}
	public Map<String, String> getSpec_list_mobile() {
		return spec_list_mobile;
	}
	public void setSpec_list_mobile(Map<String, String> spec_list_mobile) {
		this.spec_list_mobile = spec_list_mobile;
	}
	public Map<String, Spec> getSpec_list_mobile2() {
		return spec_list_mobile2;
	}
	public void setSpec_list_mobile2(Map<String, Spec> spec_list_mobile2) {
		this.spec_list_mobile2 = spec_list_mobile2;
	}
	public Map<String, String> getSpec_not_open() {
		return spec_not_open;
	}
	public void setSpec_not_open(Map<String, String> spec_not_open) {
		this.spec_not_open = spec_not_open;
	}
	public List<String> getGoods_image_mobile() {
		return goods_image_mobile;
	}
	public void setGoods_image_mobile(List<String> goods_image_mobile) {
		this.goods_image_mobile = goods_image_mobile;
	}
}
