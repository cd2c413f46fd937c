package de.solvaren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Collections;

import app.di.PendingIntentFactory;
import app.tracker.extensions.TrackerDatabaseKt;
import build.BuildManager;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;
import de.solvaren.tracker.internal.core.state.State;
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker;
import di.ServiceLocator;
import tracking.FusedLocationStandIn;
import tracking.GeofencingStandIn;
import tracking.TrackingServer;

/** The tracker started through its facade: gate, workers, Room store and upload to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SolvaRenTest {

    private Application app;
    private TrackingServer server;
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TrackingServer.start();
        Configuration config = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLocationEnabled(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SolvaRen.getInstance().initialize(app, new Notification(), events::add);
        SolvaRen.getInstance().setUserToken("tracker-token");
        Location fix = new Location("gps");
        fix.setLatitude(60.45);
        fix.setLongitude(22.27);
        ServiceLocator.Companion.get().setFusedLocationClient(FusedLocationStandIn.at(fix));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static void await(Supplier<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.get());
    }

    /** The types of the stored events, in order. */
    private List<String> stored() {
        List<String> types = new ArrayList<>();
        for (String payload : payloads()) {
            types.add(payload.replaceAll(".*\"type\":\"(\\w+)\".*", "$1"));
        }
        return types;
    }

    /** The stored events, in order. */
    private List<String> payloads() {
        List<String> types = new ArrayList<>();
        if (!new java.io.File(TrackerDatabaseKt.getTrackerDatabasePath(app)).exists()) return types;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TrackerDatabaseKt.getTrackerDatabasePath(app), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT payload FROM events ORDER BY id", null)) {
            while (c.moveToNext()) {
                types.add(c.getString(0));
            }
        } catch (android.database.sqlite.SQLiteException notYetCreated) {
            return types;
        } finally {
            db.close();
        }
        return types;
    }

    private int uniqueWorks(String name) throws Exception {
        int n = 0;
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()) {
            if (!info.getState().isFinished()) n++;
        }
        return n;
    }

    private void upload() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(EventBatchTransmitterWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        await(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void startRunsTheWorkersAndStopEndsThem() throws Exception {
        grantAll();
        SolvaRen.getInstance().start();
        ServiceLocator locator = ServiceLocator.Companion.get();
        assertTrue(SolvaRen.getInstance().isTrackingActive());
        assertEquals(State.Started, locator.getSession().getTrackingState());
        assertEquals(1, uniqueWorks("de.solvaren.tracker.internal.work.LocationCheckerWorker"));

        SolvaRen.getInstance().stop();
        assertFalse(SolvaRen.getInstance().isTrackingActive());
        assertEquals(State.Stopped, locator.getSession().getTrackingState());
        assertEquals(ToggleTracking.Reason.USER, locator.getSession().getInterruptionReason());
        assertEquals(0, uniqueWorks("de.solvaren.tracker.internal.work.LocationCheckerWorker"));
    }

    @Test
    public void withoutPermissionTheGateStopsTracking() throws Exception {
        SolvaRen.getInstance().start();
        ServiceLocator locator = ServiceLocator.Companion.get();
        assertFalse(SolvaRen.getInstance().hasRequiredPermissions());
        assertEquals(State.Stopped, locator.getSession().getTrackingState());
        assertEquals(ToggleTracking.Reason.PERMISSION, locator.getSession().getInterruptionReason());
        assertEquals(0, uniqueWorks("de.solvaren.tracker.internal.work.BatteryCheckerWorker"));
    }

    @Test
    public void batteryAndLocationAreRecordedUploadedAndRemoved() throws Exception {
        grantAll();
        SolvaRen.getInstance().start();
        await(() -> stored().contains("Battery") && stored().contains("Waypoint"));

        upload();
        await(() -> stored().isEmpty());
        List<String> sent = new ArrayList<>();
        for (org.json.JSONObject batch : server.batches()) {
            JSONArray list = batch.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) sent.add(list.getJSONObject(i).getString("type"));
        }
        assertTrue(sent.toString(), sent.contains("Battery") && sent.contains("Waypoint") && sent.contains("SDKSettings"));
        await(() -> events.stream().anyMatch(e -> e instanceof TransmissionEvent.Success));
    }

    /**
     * An activity transition from its pending intent is stored; its standby sets a geofence around the
     * last waypoint, leaving it ends standby, and stopping removes it.
     */
    @Test
    public void anActivityTransitionFromItsPendingIntentIsStoredAndItsStandbyWatchesAGeofence() throws Exception {
        grantAll();
        GeofencingStandIn geofencing = new GeofencingStandIn();
        ServiceLocator.Companion.get().setGeofencingClient(geofencing.client());
        SolvaRen.getInstance().start();
        await(() -> stored().contains("Waypoint"));
        Intent intent = shadowOf(new PendingIntentFactory().activityTransitionPendingIntent(app, new BuildManager()))
                .getSavedIntent();
        ActivityTransitionResult result = new ActivityTransitionResult(Collections.singletonList(new ActivityTransitionEvent(
                DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos())));
        SafeParcelableSerializer.serializeToIntentExtra(result, intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        app.sendBroadcast(intent);
        await(() -> stored().contains("ToggleStandby") && geofencing.geofences().size() == 1);
        assertEquals(60.45, geofencing.geofences().get(0).getLatitude(), 1e-6);

        Location away = new Location("gps");
        away.setLatitude(60.46);
        away.setLongitude(22.27);
        geofencing.moveTo(app, away);
        await(() -> stored().contains("GeofenceTrigger") && payloads().stream().anyMatch(p -> p.contains("\"toggle_standby_state\":false")
                && p.contains("\"toggle_standby_reason\":\"GEOFENCE\"")));
        SolvaRen.getInstance().stop();
        assertTrue(geofencing.geofences().isEmpty());
    }

    @Test
    public void aFailedUploadKeepsTheEvents() throws Exception {
        grantAll();
        SolvaRen.getInstance().start();
        await(() -> stored().contains("Waypoint"));
        for (int i = 0; i < 5; i++) server.failNext();
        upload();
        assertTrue(stored().contains("Waypoint"));
        await(() -> events.stream().anyMatch(e -> e instanceof TransmissionEvent.Error
                && ((TransmissionEvent.Error) e).getErrorCode() == 500));
    }
}
