/*
 * Declares a single accessor that reports a description as text.
 */
package garteto;

public interface LibraryInfo {
    String getDescription();
}
