package app.inject

import android.app.Application
import debug.Debugger
import tracking.TrackingConfig

/** The tracker's state for one tracking config; StateProviderFactory builds it. */
class StateProvider(val application: Application, val debugger: Debugger, val trackingConfig: TrackingConfig)
