// Stand-in for eu.davidea:flexible-adapter's IExpandable (obfuscated as a.b): an item with sub items that can be expanded.
package eu.davidea.flexibleadapter.a;

import java.util.List;

public interface b<S> {

    /**
     * Whether the sub items are shown.
     */
    boolean c();

    void a(boolean expanded);

    /**
     * Expansion level, 0 for a top-level item.
     */
    int d();

    /**
     * The sub items.
     */
    List<S> e();
}
