/*
 * Serializable message record holding an image reference, a sender name, a time and content text,
 * all as strings. The getters and setters only store and return them, and each reads as null until
 * set.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Message implements Serializable{
	private static final long serialVersionUID = 1L;
	private String image;
	private String name;
	private String time;
	private String content;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
