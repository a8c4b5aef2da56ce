// Stand-in for eu.davidea:flexible-adapter's IHeader: marks a header item.
package eu.davidea.flexibleadapter.items;

public interface IHeader {
}
