/*
 * Serializable row of an item name, a price string and content text, exposed through plain getters
 * and setters.
 */
package com.bradano.entity;

import java.io.Serializable;

public class ShopPrice implements Serializable{
	private static final long serialVersionUID = 1L;
	private String item;
	private String price;
	private String content;
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
