/*
 * Serializable order summary: order id, pay serial, state, add time, three amount fields, goods
 * name, image and goods total, all as strings, plus an evaluation flag. Every field has a plain
 * getter and setter; the class computes nothing and checks nothing.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Order implements Serializable{
	private static final long serialVersionUID = 1L;
	private String order_id;
	private String pay_sn;
	/**
	 * The state is a free string; no set of allowed values is enforced here.
	 */
	private String order_state;
	private String add_time;
	/**
	 * Order, consume and pd amounts are three separate strings; the class never sums or checks
	 * them against each other, and callers must parse them for arithmetic.
	 */
	private String order_amount;
	private String consume_amount;
	private String pd_amount;
	private String goods_name;
	private String goods_image;
	/**
	 * The goods total is a string too, not a number.
	 */
	private String total_goods;
	/**
	 * A boolean, so a record that never had it set reports false from isIf_evaluation.
	 */
	private boolean if_evaluation;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getPay_sn() {
		return pay_sn;
	}
	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}
	public String getOrder_state() {
		return order_state;
	}
	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}
	public String getConsume_amount() {
		return consume_amount;
	}
	public void setConsume_amount(String consume_amount) {
		this.consume_amount = consume_amount;
	}
	public String getPd_amount() {
		return pd_amount;
	}
	public void setPd_amount(String pd_amount) {
		this.pd_amount = pd_amount;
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
	public String getTotal_goods() {
		return total_goods;
	}
	public void setTotal_goods(String total_goods) {
		this.total_goods = total_goods;
	}
	public boolean isIf_evaluation() {
		return if_evaluation;
	}
	public void setIf_evaluation(boolean if_evaluation) {
		this.if_evaluation = if_evaluation;
	}
}
