package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The stats rows (Group children) of one table entry, a player or a section's header, with the
 * table's primary column: the columns up to it stay fixed while the others scroll. The first group
 * is the one shown and sorted by.
 */
public class StatsGroups extends ArrayList<StatsGroup> {

    private int primaryColumn;

    public StatsGroups(Node node) {
        for (Node group : node.getChildrenWithName("Group")) add(new StatsGroup(group));
        if (node.hasAttributeWithName("PrimaryColumn")) primaryColumn = Integer.parseInt(node.getAttributeWithName("PrimaryColumn"));
    }

    public int getPrimaryColumn() {
        return primaryColumn;
    }

    public StatsGroup getCurrentGroup() {
        return get(0);
    }
}
