package com.belravel.nba.mobile.gimbal;

import java.io.Serializable;

/**
 * Content that the location SDK delivered at a place. GimbalManager keeps the list of them in the
 * app's file gimbal_messages.ser.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String description;
	public String url;

	public Message(String title, String description, String url) {
		this.title = title;
		this.description = description;
		this.url = url;
	}
}
