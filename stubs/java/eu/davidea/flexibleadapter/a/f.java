// Stand-in for eu.davidea:flexible-adapter's IFilterable (obfuscated as a.f): an item that matches a filter text.
package eu.davidea.flexibleadapter.a;

public interface f {

    boolean a(String constraint);
}
