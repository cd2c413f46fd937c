package alerts;

/**
 * The service info tab tells its owner, on pause, that the alerts were seen.
 */
public interface ServiceInfoListener {
    void onRefresh();
}
