/*
 * Parses the entry list and the current day of the year from an XML node, keeping entries in
 * document order.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class Garden366Data extends ArrayList<Garden366Day>
{
	private static final long serialVersionUID = 8666166939389463076L;

	private static final String NODE_EVENT	 			= "Event";
	private static final String NODE_CURRENT_DAY		= "CurrentDayOfYear";
	
	public Integer currentDayOfYear = 1;
	
	/**
	 * Constructor
	 * @param node XML node
	 */
	public Garden366Data(Node node)
	{
		super(node.countChildrenWithName(NODE_EVENT));
		
		try
		{
			// A missing or non-numeric day is logged and leaves the default of 1.
			currentDayOfYear = Integer.parseInt(node.getTextForChild(NODE_CURRENT_DAY));
		}
		catch (Exception e) 
		{
			DLog.e("Error parsing day of year", e);
		}
		
		for (Node event : node.getChildrenWithName(NODE_EVENT))
			super.add(new Garden366Day(event));
	}
}
