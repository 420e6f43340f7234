/*
 * A type that gives an EntryKey and an EntryMeta for itself.
 */
package garteto;

public interface Cacheable {
    EntryKey getKey();

    EntryMeta getMeta();
}
