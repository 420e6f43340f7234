/*
 * Declares three cache-handling constants; they carry no fields or behavior.
 */
package garteto;

public enum CachePolicy
{
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION;
    
    private CachePolicy() {
    }
}
