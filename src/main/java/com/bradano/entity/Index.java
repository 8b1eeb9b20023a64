/*
 * Plain data holder for one category entry with its id, name and images, advertising and promotion
 * strings, and a list of promote keywords. It is not Serializable, unlike the other entities. If a
 * default Gson reads it, each JSON key must equal a field name exactly, such as cat_id. Every
 * field stays null until its setter runs or a parser fills it.
 */
package com.bradano.entity;

import java.util.List;

public class Index {
	private String cat_id;
	private String cat_name;
	private String cat_imgs;
	private String images_adv;
	private String advertise;
	/**
	 * The only list field; it is null when never set, so callers should check before iterating.
	 */
	private List<String> promote_keywords;
	private String images_promote;
	private String advertise_promote;
	private String small_img;
	
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getCat_imgs() {
		return cat_imgs;
	}
	public void setCat_imgs(String cat_imgs) {
		this.cat_imgs = cat_imgs;
	}
	public String getImages_adv() {
		return images_adv;
	}
	public void setImages_adv(String images_adv) {
		this.images_adv = images_adv;
	}
	public String getAdvertise() {
		return advertise;
	}
	public void setAdvertise(String advertise) {
		this.advertise = advertise;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<String> getPromote_keywords() {
		return promote_keywords;
	}
	/**
	 * Keeps the given reference without copying it; later changes to the caller's list affect this
	 * entry.
	 */
	public void setPromote_keywords(List<String> promote_keywords) {
		this.promote_keywords = promote_keywords;
	}
	public String getImages_promote() {
		return images_promote;
	}
	public void setImages_promote(String images_promote) {
		this.images_promote = images_promote;
	}
	public String getAdvertise_promote() {
		return advertise_promote;
	}
	public void setAdvertise_promote(String advertise_promote) {
		this.advertise_promote = advertise_promote;
	}
	public String getSmall_img() {
		return small_img;
	}
	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}
}
