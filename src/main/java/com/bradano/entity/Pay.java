/*
 * Serializable wrapper around a single payment name string, read and written through one getter
 * and setter.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Pay implements Serializable{
	private static final long serialVersionUID = 1L;
	private String payment_name;
	public String getPayment_name() {
		return payment_name;
	}
	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
}
