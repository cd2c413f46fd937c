package motion

import time.TimeController

/** Step counts over a window; LocationModule builds it. */
class StepMonitor(private val timeController: TimeController, val window: Long, val threshold: Int)
