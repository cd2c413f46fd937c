package app.security;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The commands whose accepted replies may be answered from the cache.
 */
public class CacheRules {

    private static final CacheRules instance = new CacheRules();
    private final Set<String> cacheable = new HashSet<>(Arrays.asList(
            "serverinfo", "shopinfo", "consumerget", "consumertransaction", "consumershopproduct"));

    public static CacheRules getInstance() {
        return instance;
    }

    public boolean isCacheable(String command) {
        return cacheable.contains(command);
    }
}
