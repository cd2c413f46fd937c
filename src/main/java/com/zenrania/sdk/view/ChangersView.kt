/*
 * Hosts the SDK web app in a WebView and connects it to native features. The page posts JSON
 * strings to the object registered as "Android"; postMessage parses each one, and handle
 * dispatches on its type to handlers for tokens, permissions, tracking sources, sharing, maps,
 * camera and e-mail. Replies go back through callJavascript, which posts a call to
 * window.getFromNativeApp onto the main thread. callJavascript, postOnUIThread and the location,
 * token and source coroutines all launch in the scope passed to setScope, so they do nothing until
 * setScope has been called. Persistent state is kept in Changers.sharedPrefs and in one saved-data
 * file, and UI-level effects go out through the nullable listener.
 */
package com.zenrania.sdk.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import com.zenrania.sdk.BuildConfig
import com.zenrania.sdk.R
import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.CameraImage
import com.zenrania.sdk.model.DebugInfo
import com.zenrania.sdk.model.InitData
import com.zenrania.sdk.model.Location
import com.zenrania.sdk.model.MessageType
import com.zenrania.sdk.model.PermissionData
import com.zenrania.sdk.model.QrCode
import com.zenrania.sdk.model.ShareBadgeMessage
import com.zenrania.sdk.model.ShareCodeMessage
import com.zenrania.sdk.model.TokenData
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.webapi.ShareInviteCodeMessage
import com.zenrania.sdk.webapi.toAddress
import com.zenrania.sdk.webapi.toShareBadgeMessage
import com.zenrania.sdk.webapi.toShareCodeMessage
import com.zenrania.sdk.webapi.toShareInviteCodeMessage
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.solvaren.tracker.SolvaRen
import java.io.File
import java.io.IOException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import statusbar.StatusBarColor

@SuppressLint("LogNotTimber")
class ChangersView : WebView {

    /**
     * Every constructor runs the property initializers (location client, result callback) after
     * the superclass constructor and then calls init, so those properties exist before the bridge
     * is registered.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    /**
     * Reports gps as granted only when both the permission check and the location-settings check
     * pass, and adds battery-optimization, as a list of one-entry maps. For example, both checks
     * passing on an exempt app gives [{gps: true}, {battery-optimization: false}].
     */
    fun onPermissionResults(permissions: Array<out String>, grantResults: IntArray, context: Context) {
        callJavascript(
            Changers.gson.toJson(
                PermissionData(
                    mapOf(
                        "gps" to (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()),
                        "battery-optimization" to getBatteryOptimizationStatus(context)
                    ).map { mapOf(it.toPair()) }
                )
            )
        )

        // Source 11 is enabled only when both checks pass; a failing check disables nothing here.
        if (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()) {
            enableSource(11)
        }
    }

    /**
     * Tells the page that no image is coming because camera permission is missing: image is null
     * and the flag is true.
     */
    fun cameraPermissionDenied() {
        callJavascript(
            Changers.gson.toJson(
                CameraImage(
                    image = null,
                    missing_camera_permission = true
                )
            )
        )
    }

    /**
     * Converts HTML to a Spanned, using the flag-taking overload from API 24 (N) and the older
     * single-argument form below it.
     */
    fun fromHtml(html: String?): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(html)
    }

    /**
     * Prefixes the raw base64 payload with a JPEG data-URI header, so "abc" is sent as
     * "data:image/jpg;base64,abc", with the permission flag left null.
     */
    fun returnImageAsBase64(string: String) {
        val gson = Changers.gson
        Log.e("Image", "Got this $string")
        val toJson = gson.toJson(
            CameraImage(image = "data:image/jpg;base64,$string", missing_camera_permission = null)
        )
        callJavascript(toJson)
    }

    /**
     * Must be called before the page can be messaged: every coroutine and main-thread post in this
     * view launches in this scope, and while none is set they are skipped.
     */
    fun setScope(lifecycleScope: CoroutineScope) {
        this.scope = lifecycleScope
    }

    /**
     * Loads the web app URL with freshly built auth and agent headers, the same ones Client
     * attaches when navigation stays on the SDK host.
     */
    fun start() {
        val headers = headers()
        Logger.logIfDebug(
            "com.zenrania.sdk",
            "loading ${Changers.webAppUrl} with headers $headers"
        )
        loadUrl(Changers.webAppUrl, headers)
    }

    /**
     * Starts the tracker when both location checks pass and stops it otherwise; the checks run on
     * the IO dispatcher, while startSolvaRen and stopSolvaRen post their work back to the main
     * thread.
     */
    private fun refreshSources() {
        scope?.launch {
            withContext(Dispatchers.IO) {
                if (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()) {
                    startSolvaRen()
                } else {
                    stopSolvaRen()
                }
            }
        }
    }

    /**
     * Builds the headers from the stored tokens on every call, so a token saved later is picked up
     * on the next load.
     */
    private fun headers(): Map<String, String> {
        // Each stored token is passed to its Changers verify function before any of its fields is
        // used.
        val clientToken = Changers.sharedPrefs.clientToken.also(Changers::verifyClientToken)
        val userToken = Changers.sharedPrefs.userToken.also(Changers::verifyUserToken)

        // The same agent string fills both x-agent and user-agent, matching the user agent set in
        // init.
        val agent = Changers.xAgent()
        // The second "Authorization" entry replaces the first one in the map.
        val headers = mapOf(
            "Authorization" to "${userToken.token} ${clientToken.accessToken}",
            "x-agent" to agent,
            "user-agent" to agent,
            "x-app" to Changers.appName,
            "Authorization" to "${clientToken.tokenType} ${clientToken.accessToken}"
        )
        // With a client tokenType of "Bearer" and accessToken "abc", the Authorization header sent
        // is "Bearer abc".
        return headers
    }

    /**
     * Forwards the debug info object to the page unchanged, serialized by the shared Gson
     * instance.
     */
    fun submitDebugInfo(data: DebugInfo) {
        callJavascript(
            Changers.gson.toJson(data)
        )
    }

    /**
     * Null until setScope runs; every launch here uses ?. on it, so nothing is launched while it
     * is null.
     */
    private var scope: CoroutineScope? = null
    /**
     * Assigned in init before it is registered with the WebView; it is lateinit because init, not
     * a property initializer, creates it.
     */
    private lateinit var webAppInterface: WebAppInterface

    /**
     * Installs a no-op chrome client, the Client navigation handler and the JS bridge; every
     * constructor calls it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        webChromeClient = object : WebChromeClient() {}
        webViewClient = Client()
        webAppInterface = WebAppInterface(context)
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            pluginState = WebSettings.PluginState.ON
            // Sets the user agent to the value that is also sent in the x-agent and user-agent
            // headers.
            userAgentString = Changers.xAgent()
        }
        // Exposes the bridge to page scripts as window.Android; only its @JavascriptInterface
        // methods can be called from the page.
        addJavascriptInterface(webAppInterface, "Android")
    }

    internal fun sendQrCode(qrCodeUrl: String, isGlobal: Boolean = false) {
        val json = Changers.gson.toJson(
            QrCode(
                if (isGlobal) "global_qrcode_url" else "qrcode_url",
                if (URLUtil.isHttpsUrl(qrCodeUrl) || URLUtil.isHttpUrl(qrCodeUrl)) qrCodeUrl else "https://$qrCodeUrl"
            )
        )
        callJavascript(json)
    }

    /**
     * Keeps SDK-host navigation inside the view with auth headers, sends other links out of the
     * app, and drives the listener's loading indicator.
     */
    inner class Client : WebViewClient() {

        /**
         * Pre-API-24 callback; both overrides reduce the request to its URL string and share one
         * decision.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return shouldOverrideUrlLoading(url)
        }

        /**
         * API 24+ callback, which passes a request object instead of a string.
         */
        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(
            webView: WebView,
            request: WebResourceRequest
        ): Boolean {
            return shouldOverrideUrlLoading(request.url.toString())
        }

        // Pages of the SDK host stay in the view with the auth headers; other links open externally.
        private fun shouldOverrideUrlLoading(url: String): Boolean {
            Logger.logIfDebug("SDK_EXAMPLE", "shouldOverrideUrlLoading() URL : $url")
            // Only hosts are compared, so any path or query on the SDK host stays in the view.
            // Returning true stops the WebView's own load, because the URL is reloaded here with
            // freshly built headers.
            return if (Uri.parse(url).host == Uri.parse("https://sdk.changers.com").host) {
                loadUrl(url, headers())
                true
            } else {
                // Every other host, including a URL with no host, is sent to the system as a view
                // intent.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (context != null) {
                    context.startActivity(intent)
                    true
                } else false
            }
        }

        /**
         * Shows the loading indicator at each page start, including reloads issued from
         * shouldOverrideUrlLoading.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            listener?.showLoading()
        }

        /**
         * Hides the indicator when the page finishes; with no listener set, both calls are
         * skipped.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            listener?.hideLoading()
        }
    }

    /**
     * Delivers a payload to the page by evaluating a call to window.getFromNativeApp on the main
     * thread. The json is embedded as a literal argument, so it must be a valid JS expression such
     * as a JSON object.
     */
    private fun callJavascript(json: String) {
        // For {"a":1} the evaluated script is (function() { window.getFromNativeApp({"a":1});
        // })().
        val messageExternal = "(function() {" +
                " window.getFromNativeApp($json); " +
                "})()"

        Logger.logIfDebug("com.zenrania.sdk", "JS: $messageExternal")

        // evaluateJavascript must run on the UI thread, and some callers run on the bridge thread
        // or the IO dispatcher; the script's return value only reaches resultCallback for logging.
        postOnUIThread {
            evaluateJavascript(
                messageExternal,
                resultCallback
            )
        }
    }

    /**
     * Bridge object whose annotated methods the WebView calls on its own background thread, not
     * the main thread; this is why most listener calls are posted through postOnUIThread.
     */
    inner class WebAppInterface(private val context: Context) {

        /**
         * Shows the page's text with the tracker's current active state appended on a second line.
         */
        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(
                context,
                "$toast\nTracking active? ${SolvaRen.getInstance().isTrackingActive}",
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Entry point for all page messages: the string must be a JSON object whose type field
         * names a MessageType.
         */
        @JavascriptInterface
        fun postMessage(message: String) {
            Logger.logIfDebug("com.zenrania.sdk", "GOT MESSAGE FROM WEB " + message)
            // Values stay as JsonElement so each handler reads only the fields it needs; malformed
            // JSON makes Gson throw here, before any dispatch.
            val map = Changers.gson.fromJson<Map<String, JsonElement>>(
                message,
                object : TypeToken<Map<String, JsonElement>>() {}.type
            )
            // A missing type, or one for which MessageType.from returns null, falls back to error,
            // so the message reaches the listener's onError.
            val type = MessageType.from(map["type"]?.asJsonPrimitive?.asString)
            handle(type ?: MessageType.error, map)

        }

        /**
         * Runs the handler for the type on the bridge thread, then logs the type and every map
         * entry. Most handlers that touch the listener or the page post their work to the main
         * thread themselves.
         */
        private fun handle(
            type: MessageType,
            map: Map<String, JsonElement>
        ) {
            when (type) {
                MessageType.requestStoreReview -> notifyListenerOfStoreReviewRequested()
                MessageType.requestCurrentLocation -> requestCurrentLocation()
                MessageType.requestPermission -> requestPermissionsIfNeeded(context, map)
                MessageType.saveData -> saveData(map)
                MessageType.shareReferral -> launchShareInviteAction(map)
                MessageType.shareVoucherCode -> launchShareAction(map)
                MessageType.tokenRequest -> notifyListenerOfTokenExpired()
                MessageType.initRequest -> initializeWebApp(context)
                MessageType.statusBar -> notifyListenerToolbarColorChanged(map)
                MessageType.close -> closeApp()
                // This view only ever sets the flag to true, here and in submitNewToken.
                MessageType.privacyPolicyAccepted -> Changers.sharedPrefs.privacyPolicyAccepted = true
                MessageType.shareBadge -> shareBadgeMessage(map.toShareBadgeMessage())
                MessageType.disableSource -> disableSource(map)
                MessageType.enableSource -> enableSource(map)
                MessageType.error -> notifyListenerOfError(map)
                MessageType.onboardingCompleted -> callGlobalQrCodeListener()
                MessageType.openGoogleMaps -> openGoogleMaps(map)
                MessageType.requestQrCodeScanner -> requestCamera(true)
                MessageType.updateToken -> saveUserToken(map)
                MessageType.requestNewToken -> submitNewToken(context)
                MessageType.requestOpenEmailApp -> openEmailApp()
                MessageType.notification -> updateNotificationPermissionStatus(map)
                // Unlike the posted callbacks, updateDebugInfo here and requestCamera's listener
                // call run directly on the bridge thread.
                MessageType.requestDebugInfo -> listener?.updateDebugInfo()
                MessageType.requestCameraImage -> requestCamera(false)
                else -> Logger.logIfDebug(
                    "com.zenrania.sdk",
                    "ERROR: UNHANDLED MESSAGE $type -> $map"
                )
            }
            // Logging happens after dispatch, so a handler that throws skips it.
            Logger.logIfDebug("com.zenrania.sdk", "TYPE: $type / MAP : {")
            map.forEach {
                Logger.logIfDebug("com.zenrania.sdk", "  ${it.key} - ${it.value}")
            }
            Logger.logIfDebug("com.zenrania.sdk", "}")
        }
    }

    /**
     * Deletes the saved web data file; a failure is printed and ignored, and a missing file is not
     * treated as an error.
     */
    private fun clearChangersData() {
        try {
            saveFile()?.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Internal and nullable; while it is null, every callback is skipped without error.
     */
    internal var listener: ChangersViewListener? = null

    /**
     * Fetches the last known fused location and sends it to the page as JSON; when the provider
     * has no location, the payload carries null coordinates.
     */
    private fun requestCurrentLocation() {
        scope?.launch {
            val async = async {
                getLastLocation()
            }
            val currentLocation = async.await()

            val toJson = Changers.gson.toJson(currentLocation)
            callJavascript(toJson)
        }
    }

    /**
     * Created during construction from the view's context and reused for every location request.
     */
    private val fusedLocationClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Only logs the value returned by each evaluated script.
     */
    private val resultCallback = ValueCallback<String> { s ->
        Logger.logIfDebug("com.zenrania.sdk", s.toString())
    }

    /**
     * Suspends until the last-location task's success listener resumes it; the permission check is
     * suppressed, so none is performed here.
     */
    @SuppressLint("MissingPermission")
    private suspend fun getLastLocation(): Location = suspendCoroutine { cont ->
        fusedLocationClient.lastLocation.addOnSuccessListener(LastLocationSuccessListener(cont))
    }

    /**
     * Forwards the request to the listener on the calling thread; isQrCode is true for a scanner
     * request and false for a plain camera image.
     */
    @SuppressLint("RestrictedApi")
    private fun requestCamera(isQrCode: Boolean) {
        listener?.onCameraRequested(isQrCode)
    }

    /**
     * Scans the requested permission names in order; the first battery-optimization or camera
     * entry triggers its own request and ends the call. For ["gps", "camera"], only the camera
     * settings request happens. With no camera or battery entry, including a missing array, the
     * gps path below runs.
     */
    private fun requestPermissionsIfNeeded(context: Context, map: Map<String, JsonElement>) {
        // The try catches a non-array permission field or non-string entries, which the Gson
        // accessors reject; such errors are only printed.
        try {
            val permissions = map["permission"]?.asJsonArray

            // A missing permission field gives size 0, so the loop is skipped.
            val size = permissions?.size() ?: 0
            for (i in 0 until size) {
                if (permissions?.get(i)?.asString == "battery-optimization") {
                    requestBatteryOptimization(context)
                    return
                }

                if (permissions?.get(i)?.asString == "camera") {
                    listener?.requestPermissionCameraSettings()
                    return
                }
            }

            // If the location checks already pass, source 11 is enabled and the page is told the
            // current status; otherwise the listener is asked on the main thread to start the
            // permission flow.
            if (Changers.hasRequiredPermissions() && Changers.hasRequiredLocationSettings()) {
                enableSource(11)
                messageWebOfPermissionStatus(context)
            } else {
                postOnUIThread {
                    listener?.onRequestPermissions()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs enableSourceJob in the view's scope; without a scope the request is dropped.
     */
    private fun enableSource(sourceId: Int) {
        scope?.launch {
            enableSourceJob(sourceId)
        }
    }

    /**
     * Reads source_id as an int; when it is absent nothing is enabled, and a non-numeric value
     * makes asInt throw.
     */
    private fun enableSource(map: Map<String, JsonElement>) {
        map["source_id"]?.asJsonPrimitive?.asInt?.let { sourceId ->
            enableSource(sourceId)
        }
    }

    /**
     * Tracking is stopped and its data cleared only when it is active. Source 11 is then
     * re-enabled and tracking started before restartSolvaRenJob runs on the IO dispatcher.
     */
    private fun restartSolvaRen() {
        if (SolvaRen.getInstance().isTrackingActive) {
            SolvaRen.getInstance().apply {
                stop()
                // clearData gets an empty callback, so the restart continues without waiting for
                // it to complete.
                clearData {}
            }
        }
        enableSource(11)
        startSolvaRen()
        scope?.launch(Dispatchers.IO) {
            restartSolvaRenAuthentication()
        }
    }

    /**
     * Unlike onPermissionResults, gps here reflects only the permission check, not location
     * settings, and the stored notification choice is included.
     */
    fun messageWebOfPermissionStatus(context: Context) {
        callJavascript(
            Changers.gson.toJson(
                PermissionData(
                    mapOf(
                        "gps" to Changers.hasRequiredPermissions(),
                        "notification" to Changers.sharedPrefs.allowNotifications,
                        "battery-optimization" to getBatteryOptimizationStatus(context)
                    ).map { mapOf(it.toPair()) }
                )
            )
        )
    }

    /**
     * Returns true while the app is still subject to battery optimization, that is, not on the
     * ignore list; false means it is exempt.
     */
    fun getBatteryOptimizationStatus(context: Context): Boolean {
        val pm =
            context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        return !pm.isIgnoringBatteryOptimizations(context.applicationContext.packageName)
    }

    /**
     * Answers the page's init request on the main thread in this order: init data, permission
     * status, a tracker refresh, then the stored source state and a debug-info update.
     */
    private fun initializeWebApp(context: Context) {
        postOnUIThread {
            messageWebWithInitData(context)
            messageWebOfPermissionStatus(context)
            refreshSources()

            // The stored source decides what the page is told; reporting 11 as enabled also starts
            // the tracker, and reporting it as disabled stops it.
            if (Changers.sharedPrefs.trackingSource == 11) {
                messageWebOfSourceEnabled(11)
            } else {
                messageWebOfSourceDisabled(11)
            }
            listener?.updateDebugInfo()
        }
    }

    /**
     * Any id other than 11 stops SolvaRen. messageWebOfSourceDisabled, by contrast, only stops it
     * for 11.
     */
    private fun messageWebOfSourceEnabled(sourceId: Int) {
        // Built as a raw string, so the page receives a JSON object literal with the id inlined,
        // for example source_id 11.
        callJavascript("{\"type\":\"source_enabled\", \"source_id\":$sourceId }")
        if (sourceId == 11) {
            startSolvaRen()
        } else {
            stopSolvaRen()
        }
    }

    /**
     * Both helpers only post to the main thread, so they also need the scope to be set.
     */
    private fun startSolvaRen() = postOnUIThread(::startSolvaRenCheck)

    private fun stopSolvaRen() = postOnUIThread(::stopSolvaRenAction)

    /**
     * Reports any id as disabled but stops the tracker only for 11.
     */
    private fun messageWebOfSourceDisabled(sourceId: Int) {
        callJavascript("{\"type\":\"source_disabled\", \"source_id\":$sourceId }")
        if (sourceId == 11) {
            stopSolvaRen()
        }
    }

    /**
     * Sends the initialize payload with the stored token, tracker timestamps, headers, privacy
     * flag, app info, features and the saved web data.
     */
    private fun messageWebWithInitData(context: Context) {

        // A missing or unreadable file, or content that is not a JSON object, yields null data
        // instead of failing.
        val data: JsonObject? = runCatching {
            saveFile()?.readText()?.let { jsonString ->
                Changers.gson.fromJson(jsonString, JsonObject::class.java)
            }
        }.getOrNull();
        Logger.logIfDebug("com.zenrania.sdk", "data: $data")

        // The init payload always reports notification and camera as granted, while gps reflects
        // only the permission check.
        callJavascript(
            Changers.gson.toJson(
                InitData(
                    token = Changers.sharedPrefs.userToken.token,
                    solvaren = InitData.SolvaRenData(
                        lastTransmitted = Changers.sharedPrefs.lastTrasmitted,
                        lastEvent = Changers.sharedPrefs.lastEvent
                    ),
                    headers = InitData.Headers(
                        xAgent = Changers.xAgent(),
                        xApp = Changers.appName
                    ),
                    ppAccepted = Changers.sharedPrefs.privacyPolicyAccepted,
                    env = "production",
                    type = "initialize",
                    data = data,
                    appName = Changers.appDisplayName,
                    appVersion = Changers.appVersion,
                    features = BuildConfig.FEATURES,
                    permission = mapOf(
                        "notification" to true,
                        "camera" to true,
                        "gps" to Changers.hasRequiredPermissions(),
                        "battery-optimization" to getBatteryOptimizationStatus(context)
                    ).map { mapOf(it.toPair()) }
                )
            ).also { msg ->
                Logger.logIfDebug("com.zenrania.sdk", "INIT DATA JSON: $msg")
            }
        )
    }

    /**
     * Turns an error message into a listener call with fallbacks. A missing message becomes the
     * text "null", a non-primitive message becomes empty, and a missing or non-numeric code
     * becomes -1, so {"type":"error"} yields onError("null", -1).
     */
    private fun notifyListenerOfError(map: Map<String, JsonElement>) {
        val message = try {
            map["message"]?.asJsonPrimitive?.asString ?: "null"
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
        val code = try {
            map["code"]?.asJsonPrimitive?.asInt ?: -1
        } catch (e: Throwable) {
            e.printStackTrace()
            -1
        }
        postOnUIThread {
            listener?.onError(message, code)
        }
    }

    /**
     * A missing source_id returns before anything is launched.
     */
    private fun disableSource(map: Map<String, JsonElement>) {
        val sourceId = map["source_id"]?.asJsonPrimitive?.asInt ?: return
        scope?.launch {
            disableSourceJob(sourceId)
        }
    }

    /**
     * Replaces the whole saved file with the data object's JSON text; messages without a data
     * field are ignored, and write errors are only logged.
     */
    private fun saveData(map: Map<String, JsonElement>) {
        val data = map["data"]?.asJsonObject ?: return
        try {
            saveFile()?.writeText(data.toString())
        } catch (e: Throwable) {
            Logger.logIfDebug("com.zenrania.sdk", "error: $e")
        }
    }

    /**
     * Ensures the webdata directory exists under the app's files directory and returns the
     * data.dat handle without creating the file, so readers must cope with the file not existing
     * yet.
     */
    private fun saveFile(): File? =
        try {
            val directory = File(context.filesDir, "webdata")
            directory.mkdirs()
            File(directory, "data.dat")
        } catch (e: Throwable) {
            Logger.e("com.zenrania.sdk", "cannot open file", e)
            null
        }

    /**
     * Needs both new_token and uuid; if either is missing, nothing changes. It stores the new
     * token, then deletes the saved web data and restarts tracking, so data saved under the old
     * user is not kept.
     */
    private fun saveUserToken(map: Map<String, JsonElement>) {

        val token = map["new_token"]?.asString ?: return
        val uuid = map["uuid"]?.asString ?: return

        Changers.sharedPrefs.userToken = UserToken(token, uuid)

        clearChangersData()
        restartSolvaRen()

        Logger.logIfDebug(
            "com.zenrania.sdk",
            "TOKEN: ${Changers.sharedPrefs.userToken.token}   ----   UUID: ${Changers.sharedPrefs.userToken.uuid}"
        )
    }

    /**
     * Runs the blocking signup on the IO dispatcher; a null result means it failed.
     */
    private suspend fun createNewUser(): UserToken? = withContext(Dispatchers.IO) {
        createNewUserRequest()
    }

    /**
     * Creates a fresh user after clearing the saved web data. When signup fails, the coroutine
     * stops with the data already deleted and nothing sent to the page.
     */
    private fun submitNewToken(context: Context) {
        scope?.launch {
            clearChangersData()
            val token = createNewUser() ?: return@launch
            Changers.sharedPrefs.userToken = token
            // A new user is marked as having accepted the privacy policy before the init data is
            // sent again.
            Changers.sharedPrefs.privacyPolicyAccepted = true
            // The page receives the new init data and then the token message before tracking
            // restarts.
            messageWebWithInitData(context)
            val json = Changers.gson.toJson(
                TokenData(newToken = Changers.sharedPrefs.userToken.token)
            )
            callJavascript(json)
            restartSolvaRen()
        }
    }

    /**
     * Sends a stored deep link once as the global QR code URL, then clears it, so later onboarding
     * messages send nothing.
     */
    private fun callGlobalQrCodeListener() {
        if (Changers.sharedPrefs.deeplinkUrl.isNotEmpty()) {
            sendQrCode(Changers.sharedPrefs.deeplinkUrl, true)
            Changers.sharedPrefs.deeplinkUrl = ""
        }
    }

    /**
     * Stores the page's notification choice when enabled is present; a channel is created only for
     * true, and false creates nothing.
     */
    private fun updateNotificationPermissionStatus(map: Map<String, JsonElement>) {
        map["enabled"]?.asBoolean?.let { allow ->
            Changers.sharedPrefs.allowNotifications = allow
            listener?.apply {
                if (allow) {
                    createNotificationChannel()
                }
            }
            Logger.logIfDebug(
                "com.zenrania.sdk",
                "Allow Notification: ${Changers.sharedPrefs.allowNotifications} "
            )
        }
    }

    /**
     * Opens the system prompt to exempt this package from battery optimization;
     * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
     */
    private fun requestBatteryOptimization(context: Context) {
        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse("package:${context.applicationContext.packageName}")
        }
        context.startActivity(intent)
    }

    /**
     * Posts a tint request only when value is present and StatusBarColor.from yields a color;
     * otherwise the message is dropped.
     */
    private fun notifyListenerToolbarColorChanged(map: Map<String, JsonElement>) {

        val string = map["value"]?.asJsonPrimitive?.asString
        val statusBarColor = string?.let {
            StatusBarColor.from(it).also { color ->
                Logger.logIfDebug("com.zenrania.sdk", "GOT COLOR $color")
            }
        }

        statusBarColor?.let {
            postOnUIThread {
                listener?.onTintStatusBar(it)
            }
        }
    }

    private fun notifyListenerOfTokenExpired() {
        postOnUIThread {
            listener?.onTokenExpired()
        }
    }

    private fun notifyListenerOfStoreReviewRequested() {
        postOnUIThread {
            listener?.onStoreReviewRequested()
        }
    }

    /**
     * A voucher with a QR code is shared as an image; otherwise it is shared as text.
     */
    private fun launchShareAction(map: Map<String, JsonElement>) {

        val shareCodeMessage = map.toShareCodeMessage()
        if (shareCodeMessage.qrCode != null) {
            shareQrCode(shareCodeMessage)
        } else {
            shareCode(shareCodeMessage)
        }
    }

    /**
     * Shares the message and the link as one text, joined by " \n ", through a chooser started on
     * the main thread.
     */
    private fun shareBadgeMessage(badgeMessage: ShareBadgeMessage) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "${badgeMessage.share_message} \n ${badgeMessage.share_link}"
        )
        intent.type = "text/*"
        val shareIntent = Intent.createChooser(
            intent, null /* dialog title optional */
        )
        postOnUIThread {
            context?.startActivity(shareIntent)
        }
        Logger.logIfDebug("com.zenrania.sdk", badgeMessage.toString())
    }

    /**
     * The plain-text extra holds only the voucher code, while the e-mail body goes in the HTML
     * extra as a Spanned.
     */
    private fun shareCode(shareCodeMessage: ShareCodeMessage) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareCodeMessage.voucherCode)
        intent.type = "text/*"
        intent.putExtra(
            Intent.EXTRA_HTML_TEXT,
            fromHtml(shareCodeMessage.email?.body)
        )
        val shareIntent = Intent.createChooser(
            intent, null /* dialog title optional */
        )
        postOnUIThread {
            context?.startActivity(shareIntent)
        }
        Logger.logIfDebug("com.zenrania.sdk", shareCodeMessage.toString())
    }

    /**
     * Loads the QR code image with Coil, writes it as a JPEG at quality 90 to share/qrcode.jpeg in
     * the external cache, and hands the file to the four-argument shareQrCode on the main thread.
     * Load errors are ignored.
     */
    private fun shareQrCode(shareCodeMessage: ShareCodeMessage) {
        val ctx = context ?: return
        Coil.imageLoader(ctx)
            .enqueue(
                ImageRequest.Builder(ctx).data(shareCodeMessage.qrCode).target(
                    onSuccess = { result ->
                        val bitmap = result.toBitmap()
                        try {
                            // The invite flow uses the same file name, so each share overwrites
                            // the previous image.
                            val cachePath = File(context.externalCacheDir, "share")
                            cachePath.mkdirs()
                            val file = File(cachePath, "qrcode.jpeg")
                            file.outputStream().use {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                            }
                            postOnUIThread { shareQrCode(ctx, file, this, shareCodeMessage) }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // A write failure only shows a toast, and nothing is shared.
                            Toast.makeText(context, R.string.image_share_error, Toast.LENGTH_SHORT)
                                .show()
                        }
                    },
                    onError = {
                        // do nothing
                    }
                ).build()
            )
    }

    /**
     * The text extra holds the message body and the referral link on separate lines; the HTML
     * extra is the body converted by fromHtml and flattened back to a String.
     */
    private fun shareInviteCode(inviteCodeMessage: ShareInviteCodeMessage) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "${inviteCodeMessage.shareMessage?.body}\n${inviteCodeMessage.userReferralLink}"
        )

        intent.type = "text/*"
        intent.putExtra(Intent.EXTRA_HTML_TEXT, fromHtml(inviteCodeMessage.shareMessage?.body).toString())

        val shareIntent = Intent.createChooser(
            intent, null /* dialog title optional */
        )
        postOnUIThread {
            context?.startActivity(shareIntent)
        }

        Logger.logIfDebug("com.zenrania.sdk", inviteCodeMessage.toString())
    }

    /**
     * Invite counterpart of shareQrCode: the same Coil load and the same cache file, handed to the
     * four-argument shareInviteQrCode on the main thread.
     */
    private fun shareInviteQrCode(inviteCode: ShareInviteCodeMessage) {
        val ctx = context ?: return
        Coil.imageLoader(ctx)
            .enqueue(
                ImageRequest.Builder(ctx).data(inviteCode.qrCode).target(
                    onSuccess = { result ->
                        val bitmap = result.toBitmap()
                        try {
                            val cachePath = File(context.externalCacheDir, "share")
                            cachePath.mkdirs()
                            val file = File(cachePath, "qrcode.jpeg")
                            file.outputStream().use {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                            }
                            postOnUIThread { shareInviteQrCode(ctx, file, this, inviteCode) }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            Toast.makeText(context, R.string.image_share_error, Toast.LENGTH_SHORT)
                                .show()
                        }
                    },
                    onError = {
                        // do nothing
                    }
                ).build()
            )
    }

    /**
     * Chooses by referral link, not by QR code: without a link the QR image is shared, and with
     * one the text is shared.
     */
    private fun launchShareInviteAction(map: Map<String, JsonElement>) {

        (map.toShareInviteCodeMessage()).let {
            Logger.logIfDebug("com.zenrania.sdk", it.toString())

            if (it.userReferralLink == null) {
                shareInviteQrCode(it)
            } else {
                shareInviteCode(it)
            }
        }
    }

    /**
     * Opens a map app at the address coordinates; if either coordinate is missing, nothing
     * happens.
     */
    private fun openGoogleMaps(map: Map<String, JsonElement>) {
        (map.toAddress()).let { address ->
            val latitude = address.coordinates?.latitude?.toDouble() ?: return
            val longitude = address.coordinates.longitude?.toDouble() ?: return

            // The 0,0 center plus a q query marks the point and uses the formatted address as its
            // label; for example, 52.5 and 13.4 give geo:0,0?q=52.5,13.4(label).
            val uriFormat =
                "geo:0,0?q=$latitude,$longitude(${address.formattedAddress})"
            val uri = Uri.parse(uriFormat)
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)

            // Without an app that handles geo URIs, startActivity throws and a toast says no map
            // app is installed.
            try {
                context.startActivity(mapIntent)
            } catch (e: Exception) {
                Toast.makeText(context, R.string.map_app_not_installed, Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun closeApp() {
        postOnUIThread {
            listener?.onCloseWebApp()
        }
    }

    /**
     * Builds a launcher intent restricted to e-mail apps and opens it through a chooser on the
     * main thread.
     */
    private fun openEmailApp() {
        val emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            postOnUIThread {
                context?.startActivity(Intent.createChooser(emailIntent, null))
            }
        } catch (ex: Exception) {
            Toast.makeText(context, ex.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs the action on Dispatchers.Main inside a coroutine of the view's scope; with no scope
     * set, the action is dropped silently.
     */
    private fun postOnUIThread(action: () -> Unit) {
        scope?.launch {
            runPostedAction(action)
        }
    }

    /**
     * Switches to the main dispatcher for the action and returns after the action completes.
     */
    private suspend fun runPostedAction(action: () -> Unit) {
        withContext(Dispatchers.Main) {
            action()
        }
    }

    /**
     * Calls the signup request synchronously; any Throwable is logged and turned into null, so
     * callers need no try.
     */
    private fun createNewUserRequest(): UserToken? {
        return try {
            val ut = Changers.signup()
            Logger.logIfDebug("com.zenrania.sdk", "User uuid='${ut.uuid}' created.")
            ut
        } catch (t: Throwable) {
            Logger.e("com.zenrania.sdk", "Cannot create user. ERROR: $t")
            null
        }
    }

    /**
     * Acts only for an authenticated user: it refreshes sources through Changers and tells the
     * page only when the stored source changed. A change from 1 to 11 sends source_enabled 11 and
     * starts tracking; a change from 11 to 1 sends source_disabled 1, which does not stop the
     * tracker because the id is not 11.
     */
    fun refreshSourcesState() {
        if (Changers.isUserAuthenticated) {
            val oldSrc = Changers.sharedPrefs.trackingSource
            Changers.refreshSources()
            val newSrc = Changers.sharedPrefs.trackingSource
            if(newSrc != oldSrc) {
                if (newSrc == 11) {
                    messageWebOfSourceEnabled(newSrc)
                } else {
                    messageWebOfSourceDisabled(newSrc)
                }
            }
        }
    }

    /**
     * Calls Changers.disableSource off the main thread, then applies the result on the main
     * dispatcher; refreshSources runs whether or not the call succeeded.
     */
    private suspend fun disableSourceJob(sourceId: Int) {
        withContext(Dispatchers.IO) {
            Changers.disableSource(sourceId)
        }.let { res ->
            withContext(Dispatchers.Main) {
                Logger.logIfDebug("com.zenrania.sdk", "result: $res")
                if (res) {
                    // On success, tracking falls back to source 1 and the SolvaRen tracker is
                    // stopped before the web side is told.
                    Changers.sharedPrefs.trackingSource = 1
                    SolvaRen.getInstance().stop()
                    messageWebOfSourceDisabled(sourceId)
                }
                refreshSources()
            }
        }
    }

    /**
     * Calls Changers.enableSource on the IO dispatcher, then on the main dispatcher waits 20
     * seconds before applying a success; if the scope is cancelled during the wait, nothing is
     * stored or sent.
     */
    private suspend fun enableSourceJob(sourceId: Int) {
        withContext(Dispatchers.IO) {
            Changers.enableSource(sourceId)
        }.let { res ->
            withContext(Dispatchers.Main) {
                Logger.logIfDebug("com.zenrania.sdk", "result: $res")
                // delay suspends without blocking the main thread, so the stored source and the
                // page message come 20,000 ms after the result.
                delay(20000)
                if (res) {
                    Changers.sharedPrefs.trackingSource = sourceId
                    messageWebOfSourceEnabled(sourceId)
                }
                refreshSources()
            }
        }
    }

    /**
     * Gives other SDK code in the module the same suspending last-location lookup that page
     * requests use.
     */
    internal suspend fun deferredCurrentLocation() = getLastLocation()

    /**
     * Callbacks for the host of this view. Most are invoked on the main thread through
     * postOnUIThread, and showLoading and hideLoading come from WebViewClient callbacks.
     * createNotificationChannel, onCameraRequested, requestPermissionCameraSettings and
     * updateDebugInfo can be called from the bridge thread.
     */
    interface ChangersViewListener {
        fun createNotificationChannel()

        fun hideLoading()

        fun onCameraRequested(isQrCode: Boolean)

        fun onCloseWebApp()

        fun onError(message: String, code: Int)

        fun onRequestPermissions()

        fun onStoreReviewRequested()

        fun onTintStatusBar(color: StatusBarColor)

        fun onTokenExpired()

        fun requestPermissionCameraSettings()

        fun showLoading()

        fun updateDebugInfo()
    }
}
