/*
 * Supplies Play services location clients, a sensor event source and motion monitors. Window
 * lengths, thresholds and sampling rates come from AppConfig at call time, and the shared
 * TimeController is passed into each time-based component. Each method builds or fetches a new
 * object per call.
 */
package app.di

import android.app.Application
import android.hardware.SensorManager
import app.sleep.LocationHelper
import config.AppConfig
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices
import sensor.SensorEventSource
import persistence.EventProcessor
import provider.EventDownsampling
import motion.OrientationMonitor
import motion.StepMonitor
import time.TimeController

class LocationModule {
    fun getGeofencingClient(application: Application): GeofencingClient =
        LocationServices.getGeofencingClient(application)

    fun getFusedLocationProviderClient(application: Application): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    fun getActivityRecognitionClient(application: Application): ActivityRecognitionClient =
        ActivityRecognition.getClient(application)

    /**
     * The last argument is the number of samples in one sensor window: the window duration divided
     * by the sample period (1 / frequency), which equals duration times frequency. For example, a
     * duration of 2 at frequency 50 gives a period of 0.02 and 100 samples. toInt truncates toward
     * zero, so any fraction is dropped.
     */
    fun createSensorEventSource(
        sensorManager: SensorManager,
        eventDownsampling: EventDownsampling,
        eventProcessor: EventProcessor,
        timeController: TimeController
    ): SensorEventSource = SensorEventSource(
        sensorManager, eventDownsampling, eventProcessor, timeController, AppConfig.sensorWindowDuration().div(
            1.0 / AppConfig.sensorFrequency()
        ).toInt()
    )

    /**
     * Step and orientation monitors work the same way: a window and a threshold from AppConfig,
     * judged against the shared TimeController.
     */
    fun createStepMonitor(timeController: TimeController): StepMonitor =
        StepMonitor(
            timeController,
            AppConfig.stepWindow(),
            AppConfig.stepThreshold()
        )

    fun createOrientationMonitor(timeController: TimeController): OrientationMonitor =
        OrientationMonitor(
            timeController,
            AppConfig.orientationWindow(),
            AppConfig.orientationThreshold()
        )

    fun createLocationHelper(): LocationHelper = LocationHelper()
}
