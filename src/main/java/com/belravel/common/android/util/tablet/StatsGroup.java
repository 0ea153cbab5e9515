package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * One row of a stats table: its Stat cells, column by column.
 */
public class StatsGroup extends ArrayList<SortStat> {

    public StatsGroup(Node node) {
        for (Node stat : node.getChildrenWithName("Stat")) add(new SortStat(stat));
    }
}
