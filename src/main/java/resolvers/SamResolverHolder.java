/*
 * Holds the given resolvers, cast to Iterable<Object>, together with a CacheKey-to-CacheValue
 * cache that the storage manager creates at construction.
 */
package resolvers;

import db.CacheValue;

import model.CacheKey;

import storage.Cache;
import storage.Storage;

public final class SamResolverHolder implements SamResolver {
    private final Cache<CacheKey, CacheValue> cache;

    private final Iterable<Object> resolvers;

    public SamResolverHolder(Storage storageManager, Iterable<? extends Object> samWithReceiverResolvers) {
        resolvers = (Iterable<Object>) samWithReceiverResolvers;
        cache = storageManager.createCache();
    }
}
