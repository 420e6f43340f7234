package garteto;

/**
 * A library and its version: b() is the name, c() the version.
 */
public interface Dependency {
    String b();

    String c();
}
