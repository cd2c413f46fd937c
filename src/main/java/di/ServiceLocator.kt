package di

import android.app.Application
import app.di.AppModule
import app.di.LocationModule
import app.di.NetworkModule
import app.di.PendingIntentFactory
import app.di.SystemServicesModule
import app.inject.StateServiceInjector
import app.transmission.Compressor
import app.transmission.EventBatchTransmitter
import battery.BatteryMonitor
import build.BuildManager
import context.ContextProvider
import de.solvaren.tracker.internal.services.state.StateForegroundService
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver
import de.solvaren.tracker.internal.work.BatteryCheckerWorker
import de.solvaren.tracker.internal.work.EventBatchTransmitterWorker
import de.solvaren.tracker.internal.work.LocationCheckerWorker
import de.solvaren.tracker.internal.work.OnDemandTransmitterWorker
import de.solvaren.tracker.internal.work.TrackerCheckerWorker
import debug.Debugger
import ff.GeofenceEventExtractor
import identity.IdGenerator
import identity.Identifier
import messaging.Messenger
import monitor.LocationModeReceiverRegistrar
import monitor.LocationSettingsChecker
import monitor.NetworkState
import monitor.PermissionManager
import monitor.PowerState
import monitor.TrackingGate
import notification.NotificationServiceManager
import persistence.EventProcessor
import secrets.SecretsManager
import state.StateController
import we.ActivityTransitionResultExtractor

/**
 * Builds the tracker's objects from the app/di modules, one of each, and sets the fields of the
 * workers, receivers and the service that ask for them.
 */
class ServiceLocator(application: Application) {
    private val appModule = AppModule(application)
    private val locationModule = LocationModule()
    private val systemServices = SystemServicesModule()
    private val pendingIntents = PendingIntentFactory()

    val application = appModule.getApplication()
    val buildManager = BuildManager()
    val session = appModule.createSession()
    val timeController = appModule.createTimeController()
    val eventBus = appModule.createEventBus()
    val messenger = Messenger(eventBus)
    val debugger = Debugger()
    val contextProvider = ContextProvider()
    val jsonConverter = appModule.createLocationStore()
    val trackerDatabase by lazy {
        appModule.createTrackerDatabase(application, appModule.createDatabaseBuilder(application), SecretsManager())
    }
    val dataStore by lazy { appModule.createDataStore(trackerDatabase, contextProvider) }
    val eventProcessor by lazy { EventProcessor(dataStore, jsonConverter, messenger, contextProvider) }
    val permissionManager = PermissionManager(application, buildManager)
    val locationSettingsChecker =
        LocationSettingsChecker(systemServices.getLocationManager(application), systemServices.createPlatformHelper())
    val powerState = PowerState(application, systemServices.getPowerManager(application))
    val networkState = NetworkState(systemServices.getConnectivityManager(application))
    val locationModeReceiverRegistrar = LocationModeReceiverRegistrar(application, appModule.createSessionStore())
    val stateController by lazy {
        StateController(
            application, session, { appModule.createWorkManager(application) }, eventProcessor, eventBus, timeController,
            { activityRecognitionClient }, { pendingIntents.activityTransitionPendingIntent(application, buildManager) },
            { geofencingClient }, { pendingIntents.geofencePendingIntent(application, buildManager) }, { orientationMonitor.lastWaypoint }
        )
    }
    val trackingGate = TrackingGate(permissionManager, locationSettingsChecker, { stateController }, session)
    val idGenerator = IdGenerator(session)
    var fusedLocationClient = locationModule.getFusedLocationProviderClient(application)
    var activityRecognitionClient = locationModule.getActivityRecognitionClient(application)
    var geofencingClient = locationModule.getGeofencingClient(application)
    val orientationMonitor = locationModule.createOrientationMonitor(timeController)
    val transmitter by lazy {
        EventBatchTransmitter(
            NetworkModule().createTrackerApi(), dataStore, jsonConverter, networkState, Compressor(),
            Identifier(session), idGenerator, eventBus, timeController, messenger, debugger
        )
    }
    private val notificationServiceManager = NotificationServiceManager()

    fun inject(worker: BatteryCheckerWorker) {
        worker.application = application
        worker.timeController = timeController
        worker.messenger = messenger
        worker.constructor = BatteryMonitor(session)
        worker.eventProcessor = eventProcessor
        worker.contextProvider = contextProvider
        worker.batteryIntentFilter = pendingIntents.batteryChangedFilter()
    }

    fun inject(worker: LocationCheckerWorker) {
        worker.eventProcessor = eventProcessor
        worker.client = fusedLocationClient
        worker.stateController = stateController
        worker.statusManager = trackingGate
        worker.timeController = timeController
        worker.messenger = messenger
        worker.sleepModule = orientationMonitor
    }

    fun inject(worker: TrackerCheckerWorker) {
        worker.timeController = timeController
        worker.messenger = messenger
        worker.statusManager = trackingGate
    }

    fun inject(worker: EventBatchTransmitterWorker) {
        worker.application = application
        worker.timeController = timeController
        worker.transmitter = transmitter
        worker.trackerDatabase = trackerDatabase
        worker.messenger = messenger
        worker.settingsManager = session
    }

    fun inject(worker: OnDemandTransmitterWorker) {
        worker.timeController = timeController
        worker.transmitter = transmitter
        worker.settingsManager = session
        worker.messenger = messenger
    }

    internal fun inject(receiver: ActivityTransitionReceiver) {
        receiver.resultExtractor = ActivityTransitionResultExtractor()
        receiver.eventBus = eventBus
    }

    internal fun inject(receiver: GeofenceScannerReceiver) {
        receiver.eventExtractor = GeofenceEventExtractor()
        receiver.eventBus = eventBus
        receiver.timeController = timeController
        receiver.debugger = debugger
    }

    internal fun inject(service: StateForegroundService) {
        StateServiceInjector.injectPrimary(service, notificationServiceManager)
        StateServiceInjector.injectSecondary(service, timeController)
    }

    companion object {
        private var instance: ServiceLocator? = null

        /** Builds the tracker once per application; later calls keep the first. */
        fun init(application: Application): ServiceLocator =
            instance?.takeIf { it.application === application } ?: ServiceLocator(application).also { instance = it }

        fun get(): ServiceLocator = instance!!
    }
}
