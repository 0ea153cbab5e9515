/*
 * Parses the roster feed into its sections, one SortRosterSection per Section child of the node,
 * kept in the order the feed gives them.
 */
package com.belravel.nba.mobile.roster.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The roster feed: its sections.
 */
public class SortRosterData implements Serializable {

	public List<SortRosterSection> sections = new ArrayList<SortRosterSection>();

	public SortRosterData(Node node) {
		for (Node section : node.getChildrenWithName("Section")) sections.add(new SortRosterSection(section));
	}
}
