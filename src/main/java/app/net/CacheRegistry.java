package app.net;

import app.config.AppSettings;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.SupportInfo;
import app.request.ApiRequest;
import app.security.Clock;

/**
 * Reads the cached replies: the server and shop info and whatever a request may take from the
 * cache instead of the network.
 */
public class CacheRegistry {

    private static final long MAX_AGE_MS = 5 * 60 * 1000L;

    public static ApiResponse getResponse(String requestName) {
        return AppSettings.getInstance().getResponse(requestName);
    }

    public static ApiResponse getServerInfo() {
        return getResponse("serverinfo");
    }

    public static ApiResponse getShopInfo() {
        return getResponse("shopinfo");
    }

    /** When the named reply was cached, or 0 when it is not. */
    public static long getUpdateTime(String requestName) {
        ApiResponse cached = getResponse(requestName);
        return cached == null ? 0 : cached.getTimestamp();
    }

    /** The shop's settings from the cached shop info, or null before it is fetched. */
    public static ApiClient getClient() {
        ApiResponse shopInfo = getShopInfo();
        return shopInfo == null ? null : shopInfo.getData(ApiClient.class);
    }

    public static ApiClient getApiClient() {
        return getClient();
    }

    public static SupportInfo getSupportInfo() {
        ApiClient client = getClient();
        return client == null ? null : client.getSupportInfo();
    }

    /** The cached reply a request may use instead of sending, or null. */
    public static ApiResponse getCached(ApiRequest request) {
        if (request.getRequestName() == null || !request.shouldUseCache()) {
            return null;
        }
        ApiResponse cached = getResponse(request.getRequestName());
        // Under the cache rules a reply is reused for five minutes; force_cache takes any age.
        if (cached != null && "cache_rules".equals(request.getCacheMode())
                && Clock.getInstance().now() - cached.getTimestamp() > MAX_AGE_MS) {
            return null;
        }
        return cached;
    }
}
