// Stand-in for eu.davidea:flexible-adapter's IExpandable: an item with sub items that can be expanded.
package eu.davidea.flexibleadapter.items;

import java.util.List;

public interface IExpandable<S> {

    /**
     * Whether the sub items are shown.
     */
    boolean isExpanded();

    void setExpanded(boolean expanded);

    /**
     * Expansion level, 0 for a top-level item.
     */
    int getExpansionLevel();

    /**
     * The sub items.
     */
    List<S> getSubItems();
}
