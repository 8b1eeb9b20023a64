/*
 * Serializable record pairing a favourite's id with the Goods it refers to.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Collect implements Serializable{
	private static final long serialVersionUID = 1L;
	private String fav_id;
	private Goods goods;
	public String getFav_id() {
		return fav_id;
	}
	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}
	public Goods getGoods() {
		return goods;
	}
	public void setGoods(Goods goods) {
		this.goods = goods;
	}
}
