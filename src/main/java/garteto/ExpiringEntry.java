/*
 * Immutable cache entry that bundles a payload with its key, metadata, an absolute expiry
 * timestamp and two limits; callers pass a timestamp to isExpiredAt to decide whether the entry is
 * stale.
 */
package garteto;

public class ExpiringEntry implements Cacheable {
    public final Payload payload;
    public final EntryKey key;
    public final long expiresAt;
    public final EntryMeta meta;
    public final int maxCount;
    public final int maxSize;

    public ExpiringEntry(long expiresAt, Payload payload, EntryKey key, EntryMeta meta, int maxSize, int maxCount) {
        this.expiresAt = expiresAt;
        this.payload = payload;
        this.key = key;
        this.meta = meta;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    @Override
    public EntryKey getKey() {
        return key;
    }

    @Override
    public EntryMeta getMeta() {
        return meta;
    }

    public Payload getPayload() {
        return payload;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * The comparison is strict: an entry with expiresAt 100 is still live at timestamp 100 and
     * counts as expired only from 101 on.
     */
    public boolean isExpiredAt(long timeStamp) {
        return expiresAt < timeStamp;
    }
}
