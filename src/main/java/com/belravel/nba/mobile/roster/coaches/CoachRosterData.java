/*
 * Parses the coaches feed into a list holding one Coach per Coach child, in feed order.
 */
package com.belravel.nba.mobile.roster.coaches;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The coaches feed.
 */
public class CoachRosterData extends ArrayList<Coach> {

	public CoachRosterData(Node node) {
		for (Node coach : node.getChildrenWithName("Coach")) add(new Coach(coach));
	}
}
