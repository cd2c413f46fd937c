package tracking;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play services' geofencing client, which needs Google's services on the device:
 * addGeofences keeps the request's geofences with their pending intent, removeGeofences with that
 * pending intent drops them. moveTo is the device moving: as Play services does, it sends the
 * pending intent of the kept geofences that watch exits and whose circle the position lies outside,
 * with the geofencing event's extras. The other members are not called.
 */
public final class GeofencingStandIn {

    private final Map<PendingIntent, List<Geofence>> kept = new ConcurrentHashMap<>();

    public GeofencingClient client() {
        return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
                new Class<?>[] {GeofencingClient.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addGeofences")) {
                        kept.computeIfAbsent((PendingIntent) args[1], k -> new ArrayList<>())
                                .addAll(((GeofencingRequest) args[0]).getGeofences());
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeGeofences") && args[0] instanceof PendingIntent) {
                        kept.remove(args[0]);
                        return Tasks.forResult(null);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /** The geofences registered now. */
    public List<Geofence> geofences() {
        List<Geofence> all = new ArrayList<>();
        kept.values().forEach(all::addAll);
        return all;
    }

    /** The device is at the position: each kept exit geofence it lies outside of fires. */
    public void moveTo(Context context, Location position) throws PendingIntent.CanceledException {
        for (Map.Entry<PendingIntent, List<Geofence>> entry : kept.entrySet()) {
            ArrayList<byte[]> left = new ArrayList<>();
            for (Geofence geofence : entry.getValue()) {
                float[] distance = new float[1];
                Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
                        position.getLatitude(), position.getLongitude(), distance);
                if ((geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_EXIT) != 0
                        && distance[0] > geofence.getRadius()) {
                    left.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
                }
            }
            if (!left.isEmpty()) {
                entry.getKey().send(context, 0, new Intent()
                        .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                        .putExtra("com.google.android.location.intent.extra.geofence_list", left)
                        .putExtra("com.google.android.location.intent.extra.triggering_location", position));
            }
        }
    }
}
