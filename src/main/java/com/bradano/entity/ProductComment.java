/*
 * Serializable product review: reviewer name, add time, content, goods id and goods name as
 * strings, an integer score and a list of image strings. Plain getters and setters hold the
 * values; the image list reference is stored and returned as given, not copied.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

public class ProductComment implements Serializable{
	private static final long serialVersionUID = 1L;
	private String geval_frommembername;
	private String geval_addtime;
	private String geval_content;
	private String geval_goodsid;
	private String geval_goodsname;
	/**
	 * The score is an int, so an unset score reads as 0; no range is enforced here.
	 */
	private int geval_scores;
	/**
	 * The image list stays null until set, so callers must handle null as well as an empty list.
	 */
	private List<String> geval_image;
	public String getGeval_frommembername() {
		return geval_frommembername;
	}
	public void setGeval_frommembername(String geval_frommembername) {
		this.geval_frommembername = geval_frommembername;
	}
	public String getGeval_addtime() {
		return geval_addtime;
	}
	public void setGeval_addtime(String geval_addtime) {
		this.geval_addtime = geval_addtime;
	}
	public String getGeval_content() {
		return geval_content;
	}
	public void setGeval_content(String geval_content) {
		this.geval_content = geval_content;
	}
	public String getGeval_goodsid() {
		return geval_goodsid;
	}
	public void setGeval_goodsid(String geval_goodsid) {
		this.geval_goodsid = geval_goodsid;
	}
	public String getGeval_goodsname() {
		return geval_goodsname;
	}
	public void setGeval_goodsname(String geval_goodsname) {
		this.geval_goodsname = geval_goodsname;
	}
	public int getGeval_scores() {
		return geval_scores;
	}
	public void setGeval_scores(int geval_scores) {
		this.geval_scores = geval_scores;
	}
	public List<String> getGeval_image() {
		return geval_image;
	}
	public void setGeval_image(List<String> geval_image) {
		this.geval_image = geval_image;
	}
}
