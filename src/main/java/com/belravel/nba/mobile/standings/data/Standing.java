package com.belravel.nba.mobile.standings.data;

import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.common.android.xml.Node;

/**
 * A team's line of the standings (Team: ClientTeam, ConfRank and DivRank attributes, Group children).
 */
public class Standing extends StatsGroups {

	public boolean is_client_team;
	public int conf_rank;
	public int div_rank;

	public Standing(Node node) {
		super(node);
		is_client_team = node.getBooleanAttributeWithName("ClientTeam");
		conf_rank = Integer.parseInt(node.getAttributeWithName("ConfRank"));
		div_rank = Integer.parseInt(node.getAttributeWithName("DivRank"));
	}
}
