package com.belravel.nba.mobile.checkin.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A team of a game open for check-in (Name attribute).
 */
public class CheckinTeam implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;

	public CheckinTeam(Node node) {
		name = node.getAttributeWithName("Name");
	}
}
