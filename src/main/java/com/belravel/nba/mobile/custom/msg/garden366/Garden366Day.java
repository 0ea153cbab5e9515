package com.belravel.nba.mobile.custom.msg.garden366;

import com.belravel.common.android.xml.Node;

/**
 * One day of the Garden 366 feed (Event: Day attribute, the day of the year; Date, Text and
 * ImageUrl children).
 */
public class Garden366Day {

	public Integer dayOfYear;
	public String date;
	public String text;
	public String imageUrl;

	public Garden366Day(Node node) {
		dayOfYear = Integer.valueOf(node.getAttributeWithName("Day"));
		date = node.getTextForChild("Date");
		text = node.getTextForChild("Text");
		imageUrl = node.getTextForChild("ImageUrl");
	}
}
