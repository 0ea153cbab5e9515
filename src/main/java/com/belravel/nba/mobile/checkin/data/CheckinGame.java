package com.belravel.nba.mobile.checkin.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A game of the check-in feed (Game: Id and Available attributes; Event, Date, Count, TriCode,
 * Result children), or a past check-in given in full.
 */
public class CheckinGame implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String event;
	public String date;
	public String count;
	public String location;
	public String service;
	public String triCode;
	public String result;
	public boolean available;

	public CheckinGame(Node node) {
		id = node.getAttributeWithName("Id");
		available = node.getBooleanAttributeWithName("Available");
		event = node.getTextForChild("Event");
		date = node.getTextForChild("Date");
		count = node.getTextForChild("Count");
		triCode = node.getTextForChild("TriCode");
		result = node.getTextForChild("Result");
	}

	public CheckinGame(String title, String place, String dateAndCount, String service, String triCode, String result) {
		this.event = title;
		this.location = place;
		this.date = dateAndCount;
		this.service = service;
		this.triCode = triCode;
		this.result = result;
	}
}
