package tracking;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

/**
 * Stand-in for Play services' fused location provider, which needs Google's services on the
 * device: getCurrentLocation answers with the given fix; the other members are not called.
 */
public final class FusedLocationStandIn {

    private FusedLocationStandIn() {
    }

    public static FusedLocationProviderClient at(Location fix) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
                FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getCurrentLocation")) {
                        return Tasks.forResult(fix);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
