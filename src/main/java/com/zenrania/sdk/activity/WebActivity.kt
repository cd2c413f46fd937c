/*
 * Hosts the SDK's web app in a ChangersView and acts as its listener, doing on the device what the
 * page asks for: camera and QR capture, permission and location-settings prompts, status-bar
 * tinting, store reviews, debug info and closing. onStart drives startup by authenticating the
 * client, then the user, then push notifications if they are configured, and only then starts the
 * view once, after which later starts just reload it when the refresh interval has passed. Camera
 * and QR requests share one camera-permission launcher and the forQrCode field, and their results
 * go back to the view as base64 text or raw QR content. Location and activity permissions are
 * asked step by step through requestPermissionsCaringForOrder, and onRequestPermissionsResult
 * re-enters onRequestPermissions after a granted location step on Android 11 and above. Deep links
 * from onCreate and onNewIntent are stored in Prefs only when their host matches one of the two
 * API hosts.
 */
package com.zenrania.sdk.activity

import io.github.g00fy2.quickie.QRResult
import io.github.g00fy2.quickie.ScanQRCode

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import com.zenrania.sdk.R
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.DebugData
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.view.ChangersView
import com.zenrania.sdk.view.fixRotation
import com.zenrania.sdk.view.resizeAndCompressImageBeforeSend
import com.zenrania.sdk.view.showLongToast
import com.google.android.play.core.review.ReviewManagerFactory
import com.pusher.pushnotifications.PushNotifications

import de.solvaren.tracker.SolvaRen

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import statusbar.StatusBarColor

/**
 * Implements ChangersViewListener, so every override below is called by the ChangersView once
 * startWebApp has made this activity its listener.
 */
class WebActivity : AppCompatActivity(), ChangersView.ChangersViewListener {

    /**
     * Set by openCamera to a FileProvider URI for filesDir/cameraimage.jpg and read back in
     * onActivityResult; it stays null until the first openCamera call.
     */
    private var imageUri: Uri? = null
    val tag: String = WebActivity::class.java.simpleName

    /**
     * Cleared the first time onRequestPermissions runs on Android 11 and above, so the explanation
     * dialog shows at most once per activity instance; recreating the activity resets it to true.
     */
    private var isOnboarding = true

    /**
     * Reads the stored uuid: a null or blank one leads to a signup and returns the new uuid, or
     * null if signup failed; otherwise it logs in and returns the stored uuid whether or not login
     * worked. onStart ignores this value and checks Changers.isUserAuthenticated instead.
     */
    private suspend fun authenticateUser(): String? {
        val uuid = sharedPrefs().userToken.uuid
        Logger.logIfDebug(tag, "Will authenticate user: $uuid")
        Logger.logIfDebug(tag, "Existing uuid: $uuid")
        if (uuid.isNullOrBlank()) {
            Logger.logIfDebug(tag, "No uuid. Create a new user")
            return createNewUser()?.uuid
        } else {
            Logger.logIfDebug(tag, "Loggin user in: $uuid")
            // Only a successful login replaces the stored token; a failed one returns null and
            // leaves the old token in place.
            logUserIn(uuid)?.let {
                sharedPrefs().userToken = it
            }
            return uuid
        }
    }

    /**
     * Decodes the file behind imageUri through the content resolver; any exception is printed and
     * null is returned, which makes onActivityResult fall back to the intent's "data" extra.
     */
    private fun getBitmapFromUri(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return bitmap
    }

    /**
     * NotificationChannel exists only from API 26, so older devices return before any channel code
     * runs; the notification permission request follows channel creation.
     */
    override fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val channelName = getString(R.string.notification_channel_info)
        val channelDescription = Changers.appName
        // If building the channel with the app-name based id throws, a fixed id is used instead,
        // so a channel is still created.
        val channel = try {
            NotificationChannel(
                NOTIFICATION_CHANNEL_INFO,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        } catch (e: Exception) {
            NotificationChannel(
                "example.notification_channel_info",
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        }
        channel.description = channelDescription
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        requestNotificationPermission()
    }

    /**
     * Order of the branches matters: a granted background permission on API 30+ wins as "always",
     * then having neither coarse nor fine gives "denied", and anything else is "while_in_use".
     * Below API 30 "always" is never returned; e.g. on API 33 with fine granted and background
     * not, the result is "while_in_use".
     */
    private fun getGpsPermissionStatus(): String {
        return when {
            android11 && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                "always"
            }
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED -> {
                "denied"
            }
            else -> "while_in_use"
        }
    }

    private fun getPowerSaverMode(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    /**
     * Fallback encoder used when resizing fails: JPEG at quality 50, then Base64.DEFAULT, whose
     * output contains line breaks.
     */
    private fun getStringImage(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imageBytes: ByteArray = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }

    /**
     * Mirror image of showLoading: the progress bar and the web view are never visible together
     * after either call.
     */
    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progres)!!.visibility = View.GONE
        findViewById<ChangersView>(R.id.changersView)!!.visibility = View.VISIBLE
    }

    /**
     * The URL is read before the host, but a link without data or host returns before anything is
     * stored; other hosts are ignored.
     */
    private fun handleDeepLink() {
        val deeplinkUrl = intent.data.toString()
        val deeplinkHost = intent.data?.host ?: return
        if (isDeepLinkHost(deeplinkHost, "api.production.example") ||
            isDeepLinkHost(deeplinkHost, "api.staging.example")) {
            Prefs(this).deeplinkUrl = deeplinkUrl
        }
    }

    /**
     * Case-insensitive and needs the dot, so "x.api.staging.example" matches while
     * "xapi.staging.example" does not.
     */
    private fun isDeepLinkHost(host: String, expected: String): Boolean =
        host.equals(expected, true) || host.endsWith(".$expected", true)

    /**
     * API 24+ takes the mode flag; older versions only have the one-argument overload.
     */
    @Suppress("DEPRECATION")
    private fun html(source: String): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        { Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {Html.fromHtml(source) }

    /**
     * Opens this app's details screen in system settings, reached from the QR denial dialog and
     * from requestPermissionCameraSettings.
     */
    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$packageName"),
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * imageUri is set before CameraActivity starts so the result handler can decode and rotate the
     * image; the result arrives under REQUEST_IMAGE_CAPTURE.
     */
    private fun openCamera() {
        val file = File(filesDir, "cameraimage.jpg")
        imageUri = FileProvider.getUriForFile(
            applicationContext,
            packageName + ".fileprovider",
            file,
        )
        startActivityForResult(
            Intent(this, CameraActivity::class.java),
            REQUEST_IMAGE_CAPTURE,
        )
    }

    /**
     * Launches only when the permission is missing; the launcher's callback is empty, so the
     * answer is not acted on here.
     */
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * A when takes the first matching branch, so each call sends a single request: on API 30+ fine
     * location before background before activity recognition. E.g. on API 33 with [FINE,
     * BACKGROUND, ACTIVITY] only FINE is asked; the result handler then calls onRequestPermissions
     * again for the next step.
     */
    private fun requestPermissionsCaringForOrder(requiredPemissions: Array<String>) {
        // On Android 11 and above, location and activity permissions are requested one at a time
        @Suppress("DEPRECATION")
        when {
            android11 &&
                requiredPemissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                requiredPemissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CHANGERS_PERMISSIONS,
                )
            }
            android11 &&
                requiredPemissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    REQUEST_CHANGERS_PERMISSIONS,
                )
            }
            android11 &&
                requiredPemissions.contains(Manifest.permission.ACTIVITY_RECOGNITION) -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    REQUEST_CHANGERS_PERMISSIONS,
                )
            }
            else -> {
                // The else branch asks for the whole array in one request.
                ActivityCompat.requestPermissions(
                    this,
                    requiredPemissions,
                    REQUEST_CHANGERS_PERMISSIONS,
                )
            }
        }
    }

    /**
     * A getter, so the SDK level is read on each use; true from API 30.
     */
    private val android11: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Launchers have to be registered before the activity reaches STARTED, which is why they are
     * created as field initializers.
     */
    private val requestNotificationPermissionLauncher  =
        registerForActivityResult(RequestPermission()) { }

    /**
     * Handles the camera permission answer: granted opens the scanner or the camera as forQrCode
     * says; denied for QR shows a dialog leading to app settings; denied for a photo tells the
     * view via cameraPermissionDenied.
     */
    private val requestPermissionLauncher  =
        registerForActivityResult(RequestPermission()) { isGranted ->
            if (isGranted) {
                // forQrCode holds whatever was last stored, including when this launcher is
                // started from the QR scanner's missing-permission result.
                if (forQrCode) showQrCodeScanner() else openCamera()
            } else {
                if (forQrCode) {
                    val (titleResId, messageResId) = if (forQrCode) {
                        arrayOf(R.string.qrcode_requires_camera_title, R.string.qrcode_requires_camera_message)
                    } else {
                        arrayOf(R.string.requires_camera_title, R.string.requires_camera_message)
                    }

                AlertDialog.Builder(this@WebActivity)
                        .setTitle(titleResId)
                        .setMessage(messageResId)
                        .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
                        .setPositiveButton(R.string.action_open_app_settings) { dialog, _ ->
                            openAppSettings()
                        dialog.dismiss()
                        }
                    .show()
                } else {
                    val changersView = findViewById<ChangersView>(R.id.changersView)!!
                    changersView.cameraPermissionDenied()
                }

            }
        }

    /**
     * Written by onCameraRequested only when permission has to be asked, and read in the launcher
     * callback; false by default.
     */
    private var forQrCode: Boolean = false

    /**
     * Shows an HTML-formatted disclosure first; only after OK are the permissions requested, and
     * the answer goes through onRequestPermissionsResult under REQUEST_CHANGERS_PERMISSIONS.
     */
    private fun showPermissionRationale(permissions: Array<String>) {
        val dialog =
            AlertDialog
                .Builder(this)

        dialog.setTitle(
            getString(R.string.permission_disclosure_autotracking_title)
        )

        dialog.setMessage(
            html(getString(R.string.permission_disclosure_autotracking_message))
        )

        dialog.setPositiveButton(getString(R.string.ok)){ d, _ ->
            d.dismiss()
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CHANGERS_PERMISSIONS)
        }

        dialog.show()
    }

    /**
     * The listener is set before start so that callbacks from the view during startup already
     * reach this activity; the view's coroutines use the activity's lifecycle scope.
     */
    fun startWebApp() {
        findViewById<ChangersView>(R.id.changersView)!!.apply {
            this.listener = this@WebActivity
            setScope(lifecycleScope)
            start()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_IMAGE_CAPTURE -> if (resultCode == RESULT_OK) {

                // Prefers the full image decoded from the file and falls back to the thumbnail in
                // the "data" extra.
                val imageBitmap = (getBitmapFromUri() ?: intent?.extras?.get("data")) as Bitmap
                findViewById<ProgressBar>(R.id.progres)!!.visibility = View.VISIBLE
                // The progress bar is shown on the main thread before rotation and encoding move
                // to the IO dispatcher.
                lifecycleScope.launch(Dispatchers.IO) {
                    val uri = imageUri
                    // Rotation is corrected only when a URI is known; otherwise imageFixed is null
                    // and the unrotated bitmap is used.
                    val imageFixed = if (uri != null) imageBitmap.fixRotation(uri, this@WebActivity) else null
                    // If resizing throws, the plain quality-50 encoding of the unrotated bitmap is
                    // sent instead.
                    val base64String: String = try {
                        resizeAndCompressImageBeforeSend(imageFixed ?: imageBitmap)
                    } catch (e: Exception) {
                        getStringImage(imageBitmap)
                    }

                    // Views may only be touched on the main thread, so the result and the progress
                    // bar are handled there.
                    launch(Dispatchers.Main) {
                        findViewById<ChangersView>(R.id.changersView)!!.apply {
                            returnImageAsBase64(base64String)
                        }
                        findViewById<ProgressBar>(R.id.progres)!!.visibility = View.GONE
                    }
                }
            }
            // The user answered the location settings request: the web app learns the new state.
            REQUEST_CHANGERS_LOCATION_SETTINGS ->
                findViewById<ChangersView>(R.id.changersView)!!.messageWebOfPermissionStatus(this)
        }
    }


    /**
     * The layout must be set before any findViewById; push notifications start only with a
     * non-blank instance id, and the web app itself starts later in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.changerssdk_activity_web)
        if (Changers.pusherInstanceId.isNotBlank()) {
            PushNotifications.start(this, Changers.pusherInstanceId)
        }
        handleDeepLink()
    }

    /**
     * Back first walks the web view's own history and closes the activity only when there is none.
     */
    override fun onBackPressed() {
        val changersView = findViewById<ChangersView>(R.id.changersView)!!
        if (changersView.canGoBack()) {
            changersView.goBack()
        } else {
            finish()
        }
    }

    /**
     * forQrCode is stored only on the request path; with permission already granted it is passed
     * straight through.
     */
    override fun onCameraRequested(forQrCode: Boolean) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.forQrCode = forQrCode
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            if (forQrCode) showQrCodeScanner() else openCamera()
        }
    }

    override fun onCloseWebApp() {
        finish()
    }

    /**
     * Shows the view's error code in the title and its message as body; OK only dismisses.
     */
    override fun onError(message: String, code: Int) {
        AlertDialog.Builder(this)
            .setTitle("Web App error: $code")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // onCreate does not run again for an existing instance, so deep links that arrive later
        // are picked up here, from the new intent.
        setIntent(intent)
        handleDeepLink()
    }

    /**
     * Three outcomes: permissions and location settings both fine means nothing to do; permissions
     * fine but settings not opens the system settings request, answered in onActivityResult;
     * otherwise permissions are requested.
     */
    override fun onRequestPermissions() {
        if (Changers.hasRequiredPermissions()) {
            if (Changers.hasRequiredLocationSettings()) return
            Logger.logIfDebug(tag, "request location settings")
            Changers.requestLocationSettings(
                this,
                REQUEST_CHANGERS_LOCATION_SETTINGS,
            )
            return
        }

        val requiredPemissions = Changers.requiredPemissions
        Logger.logIfDebug(tag, "request permissions: ${requiredPemissions.map {it}}")
        when {
            // The flag is cleared before the dialog shows, so a re-entry from the result handler
            // goes straight to the request.
            android11 && isOnboarding -> {
                isOnboarding = false
                AlertDialog
                    .Builder(this)
                    .setTitle(R.string.activate_automatic_tracking_title)
                    .setMessage(R.string.activate_automatic_tracking_copy)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        requestPermissionsCaringForOrder(requiredPemissions)
                    }.show()
            }

            else -> {
                requestPermissionsCaringForOrder(requiredPemissions)
            }
        }
    }

    /**
     * Requests cancelled by the user can return empty arrays; indexOf then gives -1, and the index
     * checks keep grantResults from being read out of range.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CHANGERS_PERMISSIONS -> {
                val foregroundPermissionRequested = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                val foregroundIndex = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
                val foregroundPermissionGranted =
                    (foregroundIndex >= 0) &&
                            (foregroundIndex < grantResults.size) &&
                            (grantResults[foregroundIndex] == PackageManager.PERMISSION_GRANTED)

                val backgroundPermissionRequested = permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                val backgroundIndex = permissions.indexOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                val backgroundPermissionGranted =
                    (backgroundIndex >= 0) &&
                            (backgroundIndex < grantResults.size) &&
                            (grantResults[backgroundIndex] == PackageManager.PERMISSION_GRANTED)

                // On API 30+ a granted fine or background location re-enters onRequestPermissions
                // to ask the next step; e.g. [FINE] with [GRANTED] on API 31 leads there. Any
                // other result is forwarded to the view.
                when {
                    android11 && foregroundPermissionRequested && foregroundPermissionGranted -> {
                        onRequestPermissions()
                    }
                    android11 && backgroundPermissionRequested && backgroundPermissionGranted -> {
                        onRequestPermissions()
                    }
                    else -> findViewById<ChangersView>(R.id.changersView)!!.onPermissionResults(permissions, grantResults, this)
                }
            }
        }
    }

    /**
     * Reports permission status on every resume so changes made in system settings reach the web
     * app; the view lookup is nullable and any exception is only printed.
     */
    override fun onResume() {
        super.onResume()
        Logger.logIfDebug("Resume", "Resume called")
        try {
            findViewById<ChangersView>(R.id.changersView)?.apply {
                messageWebOfPermissionStatus(this@WebActivity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // remember whether the web app has been started
    val initialized = AtomicBoolean(false)

    /**
     * Runs on each start: the first successful pass authenticates and loads the web app, while
     * later passes only reload when timeToRefresh says so.
     */
    override fun onStart() {
        super.onStart()

        lifecycleScope.launch {
            // Once initialized, nothing else in this method runs again for this instance.
            if (initialized.get()) {
                if (timeToRefresh()) {
                    runOnUiThread { findViewById<ChangersView>(R.id.changersView)!!.reload() }
                }
                return@launch
            }

            // Client authentication is tried once per start; on failure a toast shows and
            // initialized stays false, so the next onStart tries again.
            if (!Changers.isClientAuthenticated) {
                Logger.logIfDebug(tag, "CLIENT NOT AUTHENTICATED")
                requestClientToken()
                if (!Changers.isClientAuthenticated) {
                    runOnUiThread {
                        showLongToast("Client is not authenticated")
                    }
                    return@launch
                }
            }

            if (!Changers.isUserAuthenticated) {
                Logger.logIfDebug(tag, "USER NOT AUTHENTICATED")
                authenticateUser()
                // Without a user the web app can't start, as without a client above.
                if (!Changers.isUserAuthenticated) {
                    runOnUiThread {
                        showLongToast("User is not authenticated")
                    }
                    return@launch
                }
            }

            // Push authentication is a network call, so it runs on the IO dispatcher, and only
            // when an instance id is set.
            if (Changers.pusherInstanceId.isNotBlank()) {
                withContext(Dispatchers.IO) {
                    Changers.pusherAuthenticateUser()
                }
            }

            // launchWhenStarted waits while the activity is not STARTED; initialized and
            // lastRefreshed are set only after startWebApp, so the refresh interval counts from
            // this load.
            lifecycleScope.launchWhenStarted { // loads the web app
                startWebApp()
                initialized.set(true)
                Changers.sharedPrefs.lastRefreshed = System.currentTimeMillis()

                // Adding a referee
                withContext(Dispatchers.IO) {
                    // The referee call runs on IO after the web app has started, so it does not
                    // delay loading.
                    Changers.addReferee()
                }
            }
        }
    }

    /**
     * Checks isFinishing both before asking for the review info and again before launching the
     * flow, since the activity may close meanwhile; the flow's completion is ignored.
     */
    override fun onStoreReviewRequested() {
        if (isFinishing) return

        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Logger.logIfDebug(tag, "Something went well: ${task.result}")
                if (!isFinishing) {
                    val flow = reviewManager.launchReviewFlow(this, task.result)
                    flow.addOnCompleteListener { }
                } else {
                    Logger.e(tag, "Something went wrong: ${task.result}")
                }
            }
        }
    }

    /**
     * isAppearanceLightStatusBars makes the icons dark for a light background; any Throwable while
     * tinting is logged, not rethrown.
     */
    override fun onTintStatusBar(color: StatusBarColor) {
        @Suppress("LocalVariableName")
        val error_msg = "Cannot tint status bar icons"
        try {
            window.apply {
                WindowInsetsControllerCompat(this, decorView).isAppearanceLightStatusBars = color.isLight
                statusBarColor = color.color
            }
        } catch (e: Throwable) {
            Logger.e(
                tag,
                error_msg,
            )
        }
    }

    /**
     * Marks the token invalid in prefs, and logUserIn clears that mark again when a non-blank
     * token comes back; OK closes the activity.
     */
    override fun onTokenExpired() {
        sharedPrefs().tokenIsInvalid = true
        AlertDialog.Builder(this)
            .setTitle(R.string.web_app_error)
            .setMessage(R.string.auth_token_expired_message)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    override fun requestPermissionCameraSettings() {
        openAppSettings()
    }

    /**
     * Hides the web view behind the progress bar until hideLoading is called.
     */
    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progres)!!.visibility = View.VISIBLE
        findViewById<ChangersView>(R.id.changersView)!!.visibility = View.GONE
    }

    /**
     * Gathers device and tracking state and sends it to the view; DebugData takes positional
     * arguments, so their order must match its constructor.
     */
    override fun updateDebugInfo() {
        val powerSaver = getPowerSaverMode()
        val optimizedBatterySettings = findViewById<ChangersView>(R.id.changersView)!!
            .getBatteryOptimizationStatus(this)
        val device = Build.MANUFACTURER.uppercase() + " " + Build.MODEL
        val autoTrackingRunning = SolvaRen.getInstance().isTrackingActive
        val gpsStatus = getGpsPermissionStatus()
        val manualStopStatus = sharedPrefs().trackingSource == 11
        val version = Changers.appVersion
        val accessToken = sharedPrefs().solvaRenToken.accessToken.isNotEmpty()
        val os = Build.VERSION.SDK_INT.toString()
        val data = DebugData(powerSaver, optimizedBatterySettings, device, autoTrackingRunning, gpsStatus, manualStopStatus, version, "1.16.2", accessToken, os)
        val debugInfo = DebugInfo(data = data)
        findViewById<ChangersView>(R.id.changersView)!!.submitDebugInfo(debugInfo)
    }

    /**
     * Any Throwable from signup is logged and turned into null; this method does not write the new
     * token to prefs.
     */
    private suspend fun createNewUser(): UserToken? {
        return withContext(Dispatchers.IO) {
            try {
                Changers.signup().also {
                    Logger.logIfDebug(tag, "User uuid='${it.uuid}' created.")
                }
            } catch (t: Throwable) {
                Logger.e(tag, "Cannot create user. ERROR: $t")
                null
            }
        }
    }

    /**
     * A successful login with a non-blank token clears the invalid-token mark set by
     * onTokenExpired.
     */
    private suspend fun logUserIn(uuid: String): UserToken? {
        return withContext(Dispatchers.IO) {
            try {
                Changers.logUserIn(uuid).also {
                    Logger.logIfDebug(tag, "User uuid=${it.uuid} logged in successfully.")
                    if (it.token.isNotBlank()) {
                        sharedPrefs().tokenIsInvalid = false
                    }
                }
            } catch (t: Throwable) {
                Logger.e(tag, "Cannot create user. ERROR: $t")
                null
            }
        }
    }

    /**
     * onStart ignores the returned token and checks Changers.isClientAuthenticated afterwards.
     */
    private suspend fun requestClientToken(): ClientToken? {
        return withContext(Dispatchers.IO) {
            try {
                Changers.authenticateClient().also {
                    Logger.logIfDebug(tag, "Client token received")
                }
            } catch (t: Throwable) {
                Logger.e(tag, "Client cannot be authenticated: ", t)
                null
            }
        }
    }

    /**
     * Gives the same Prefs instance as Changers.sharedPrefs.
     */
    internal fun sharedPrefs(): Prefs {
        return Changers.sharedPrefs
    }

    /**
     * Starts the QR scanner with no extra setup; its result arrives in scanQrCodeLauncher.
     */
    private fun showQrCodeScanner() {
        scanQrCodeLauncher.launch(null)
    }

    /**
     * Success sends the raw QR value to the view, a cancel does nothing, a missing permission
     * starts the camera permission request and an error shows a toast.
     */
    val scanQrCodeLauncher =
        registerForActivityResult(ScanQRCode()) { result ->
            when (result) {
                is QRResult.QRSuccess -> {
                    val changersView = findViewById<ChangersView>(R.id.changersView)!!
                    changersView.sendQrCode(result.content.rawValue)
                }
                is QRResult.QRUserCanceled -> {
                    // scan cancelled by the user: nothing to do
                }
                is QRResult.QRMissingPermission -> {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                }
                is QRResult.QRError -> {
                    showLongToast(result.exception.localizedMessage)
                }
            }
        }

    /**
     * The difference must be strictly greater: with 3 hours, a gap of 10,800,000 ms gives false
     * and 10,800,001 ms gives true.
     */
    private fun timeToRefresh(): Boolean {
        return System.currentTimeMillis() - Changers.sharedPrefs.lastRefreshed > TimeUnit.HOURS.toMillis(REFRESH_INTERVAL_HOURS)
    }

    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can route
     * each answer.
     */
    companion object {
        val REQUEST_IMAGE_CAPTURE = 1
        private const val REQUEST_CHANGERS_PERMISSIONS = 100
        private const val REQUEST_CHANGERS_LOCATION_SETTINGS = 200

        private val NOTIFICATION_CHANNEL_INFO = "${Changers.appName}.notification_channel_info"
        private const val REFRESH_INTERVAL_HOURS = 3L

        /**
         * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this
         * activity in the task.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, WebActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }
}
