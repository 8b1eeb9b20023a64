/*
 * Serializable holder for one comment: author name, add time and text as strings, plus three
 * integer scores. Plain getters and setters only store and return these values, with no checks or
 * conversion.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Comment implements Serializable{
	private static final long serialVersionUID = 1L;
	private String member_name;
	private String add_time;
	private String content;
	/**
	 * The three scores are plain ints, so a score that was never set reads as 0, not null.
	 */
	private int score1;
	private int score2;
	private int score3;
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getScore1() {
		return score1;
	}
	public void setScore1(int score1) {
		this.score1 = score1;
	}
	public int getScore2() {
		return score2;
	}
	public void setScore2(int score2) {
		this.score2 = score2;
	}
	public int getScore3() {
		return score3;
	}
	public void setScore3(int score3) {
		this.score3 = score3;
	}
}
