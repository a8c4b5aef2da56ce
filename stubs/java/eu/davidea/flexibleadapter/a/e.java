// Stand-in for eu.davidea:flexible-adapter's IHeader (obfuscated as a.e): marks a header item.
package eu.davidea.flexibleadapter.a;

public interface e {
}
