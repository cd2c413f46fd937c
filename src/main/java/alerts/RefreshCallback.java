package alerts;

/**
 * Children call onRefresh to ask their parent for a reload.
 */
public interface RefreshCallback
{
    /**
     * Request refresh from parent.
     */
    void onRefresh();
}
