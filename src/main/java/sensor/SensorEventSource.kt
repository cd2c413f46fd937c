package sensor

import android.hardware.SensorManager
import persistence.EventProcessor
import provider.EventDownsampling
import time.TimeController

/** Motion sensor readings in windows of [sampleCount] samples; LocationModule builds it. */
class SensorEventSource(
    private val sensorManager: SensorManager,
    private val eventDownsampling: EventDownsampling,
    private val eventProcessor: EventProcessor,
    private val timeController: TimeController,
    val sampleCount: Int
)
