// Stand-in for eu.davidea:flexible-adapter's ISectionable (obfuscated as a.c): an item that belongs to a header.
package eu.davidea.flexibleadapter.a;

public interface c {

    e c();

    void a(e header);
}
