// Stand-in for eu.davidea:flexible-adapter's ISectionable: an item that belongs to a header.
package eu.davidea.flexibleadapter.items;

public interface ISectionable {

    IHeader getHeader();

    void setHeader(IHeader header);
}
