// Stand-in for eu.davidea:flexible-adapter's IFilterable: an item that matches a filter text.
package eu.davidea.flexibleadapter.items;

public interface IFilterable {

    boolean filter(String constraint);
}
