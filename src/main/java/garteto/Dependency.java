package garteto;

/**
 * A library and its version.
 */
public interface Dependency {
    String getLibraryName();

    String getVersion();
}
