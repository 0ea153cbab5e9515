package com.belravel.nba.mobile.statistics.data;

import com.belravel.common.android.model.CardData;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

/**
 * A player with his stats rows (Player: Id, LastName, ImageUrl and ClickthroughURL attributes, Group children).
 */
public class StatisticsPlayer extends StatsGroups {

	public String id;
	public String lastName;
	public String imageUrl;
	public int sectionOrder;
	public boolean isHeader;
	public CardData cardData;

	public StatisticsPlayer(Node node) {
		super(node);
		id = node.getAttributeWithName("Id");
		lastName = node.getAttributeWithName("LastName");
		imageUrl = node.getAttributeWithName("ImageUrl");
		cardData = new CardData(node);
	}

	public CardData getCardData() {
		return cardData;
	}
}
