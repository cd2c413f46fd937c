/*
 * Serves as the SDK's single entry point for authentication, tracking control and statistics, all
 * over blocking HTTP calls. with() must run first: it stores the application context, the Settings
 * credentials and the hosts read from the changers.properties asset, creates the Fuel manager and
 * can initialize the SolvaRen tracker. Requests are built with one of two header helpers, one
 * signed with the stored client token and one with the user token. Responses are parsed with the
 * shared Gson instance and kept in Prefs, so the client token must exist before login or signup,
 * and the user token before statistics, source or notification calls. startWithStats chains these
 * steps and ends in readTreesConfig, which turns statistics and remote config into widget models.
 */
package com.zenrania.sdk.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebStorage
import com.zenrania.sdk.R
import com.zenrania.sdk.model.ClientToken
import com.zenrania.sdk.model.Formatter
import com.zenrania.sdk.model.MobilityType
import com.zenrania.sdk.model.SolvaRenToken
import com.zenrania.sdk.model.NotificationCredentials
import com.zenrania.sdk.model.Profile
import com.zenrania.sdk.model.Statistics
import com.zenrania.sdk.model.TrackingSource
import com.zenrania.sdk.model.TrackingStatus
import com.zenrania.sdk.model.TransactionType
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.model.trees.EndioTreeConfig
import com.zenrania.sdk.model.trees.LargeWidgetModel
import com.zenrania.sdk.model.trees.ProjectStatistics
import com.zenrania.sdk.model.trees.TreesConfig
import com.zenrania.sdk.model.trees.WideDataModel
import com.zenrania.sdk.model.typeadapters.TrackingSourceAdapter
import com.zenrania.sdk.model.typeadapters.TransactionTypeAdapter
import com.zenrania.sdk.service.Logger
import com.zenrania.sdk.service.Prefs
import com.zenrania.sdk.webapi.ResponseData
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.result.Result
import com.google.gson.GsonBuilder
import com.google.gson.FieldNamingPolicy
import com.google.gson.reflect.TypeToken
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider
import de.solvaren.tracker.SolvaRen
import java.io.IOException
import java.io.Reader
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.Properties
import config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Kept as one process-wide object whose lateinit fields and manager stay unset until with() runs;
 * any member that reads them before that throws UninitializedPropertyAccessException.
 */
object Changers {
    /**
     * Sent as the x-app header on every request and in the Beams auth headers.
     */
    internal lateinit var appName: String
    internal lateinit var appDisplayName: String
    internal lateinit var appVersion: String
    /**
     * Read only by authenticateClient, which rejects blank values before building its request.
     */
    private lateinit var clientId: String
    private lateinit var clientSecret: String
    internal lateinit var pusherInstanceId: String

    /** The SDK's core and tracking hosts and its web app, from the setting file changers.properties in the assets. */
    internal lateinit var coreUrl: String
    /**
     * Besides the tracking requests here, with() also copies this value into AppConfig.trackingUrl
     * with a trailing slash added.
     */
    internal lateinit var trackingUrl: String
    internal lateinit var webAppUrl: String

    /**
     * The only sourceId that enableSource and disableSource act on; any other id makes both return
     * false without sending a request.
     */
    const val MOTION_TAG = 11

    const val env = "production"

    const val TAG = "com.zenrania.sdk"

    /**
     * Built on first use and shared by every parse and by the uuid quoting. The naming policy maps
     * camelCase fields to snake_case JSON keys, so accessToken reads and writes access_token.
     * serializeNulls writes null fields instead of dropping them, and the two adapters handle the
     * TrackingSource and TransactionType enums.
     */
    internal val gson by lazy {
        GsonBuilder()
            .serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(TrackingSource::class.java, TrackingSourceAdapter())
            .registerTypeAdapter(TransactionType::class.java, TransactionTypeAdapter())
            .create()
    }

    /**
     * Set by with() to the application context; getString calls go through ?. so a cleared
     * reference yields null text instead of a crash.
     */
    internal lateinit var contextRef: WeakReference<Context>

    /**
     * Created once from the first live context and reused afterwards, even if with() is later
     * called with another context. If the reference is empty it throws NotInitializedException,
     * and because Kotlin's lazy stores nothing when the initializer throws, the next access tries
     * again.
     */
    internal val sharedPrefs: Prefs by lazy {
        contextRef.get()?.let { Prefs(it) }
            ?: throw NotInitializedException()
    }

    /**
     * Replaced with a new FuelManager on every with() call. All calls below use its blocking
     * response functions, so each method waits on the network in the caller's thread.
     */
    private lateinit var manager: FuelManager

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    internal fun authenticateClient(
    ): ClientToken {
        if (clientId.isBlank()) {
            throw IllegalArgumentException("clientId cannot be null")
        }

        if (clientSecret.isNullOrBlank()) {
            throw IllegalArgumentException("clientSecret cannot be null")
        }

        val payload = """{
            "grant_type": "client_credentials",
            "client_id": $clientId,
            "client_secret": "$clientSecret",
            "scope": "*"
        } """.trimIndent()

        val request =
            manager.post("$coreUrl/api/oauth/token")
                .header(headers(null))
                .body(payload)
        Logger.logIfDebug(TAG, "${request.method} ${request.url}")
        // Fuel returns a request, response and result triple; only the result is kept, so the HTTP
        // status is seen only through whether Fuel reports Success or Failure.
        val result = request.responseString().third
        return when (result) {
            is Result.Success -> {
                val token = gson.fromJson(result.value, ClientToken::class.java)
                sharedPrefs.clientToken = token
                token
            }
            is Result.Failure -> {
                throw result.error.exception
            }
        }
    }

    /**
     * Starts with a fixed SDK label and appends the http.agent system property, falling back to
     * getDefaultUserAgent when that property is unset. The same value fills both x-agent and
     * user-agent.
     */
    internal fun xAgent() =
        "Android.v1.16.2(292) SDK - ${System.getProperty(
            "http.agent",
            getDefaultUserAgent()
        )} "

    /**
     * Empty when no user token is stored, so the Beams Authorization header then carries only the
     * Bearer prefix.
     */
    private val authToken: String
        get() {
            return if (isUserAuthenticated) {
                sharedPrefs.userToken.token
            } else ""
        }

    /**
     * Builds a Dalvik-style agent string. The release is appended directly after the Android text,
     * so java.vm.version 2.1.0, release 13, model X and build id ABC yield Dalvik/2.1.0 (Linux; U;
     * Tracker SDK for Android13; X Build/ABC).
     */
    internal fun getDefaultUserAgent(): String {
        return StringBuilder(64)
            .apply {
                append("Dalvik/")
                append(System.getProperty("java.vm.version"))
                append(" (Linux; U; Tracker SDK for Android")

                val version = Build.VERSION.RELEASE
                if (version.isNotEmpty()) {
                    append(version)
                } else {
                    // default to "1.0"
                    append("1.0")
                }

                // The model is added only on release builds, whose codename is REL; preview builds
                // leave it out.
                if ("REL" == Build.VERSION.CODENAME) {
                    val model = Build.MODEL
                    if (model.isNotEmpty()) {
                        append("; ")
                        append(model)
                    }
                }

                val id = Build.ID
                if (id.isNotEmpty()) {
                    append(" Build/")
                    append(id)
                }
                append(")")
            }.toString()
    }

    /**
     * Read only for a debug log in pusherAuthenticateUser; empty when no user token is stored.
     */
    private val notificationUserId: String
        get() {
            return if (isUserAuthenticated) {
                sharedPrefs.userToken.uuid
            } else ""
        }

    @JvmStatic
    fun clear() {
        // Prefs are cleared first, so a later SolvaRen or WebStorage failure still leaves them
        // empty. Any exception is printed, not rethrown.
        try {
            sharedPrefs.clear()
            SolvaRen.getInstance().clearData { }
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Defaults to the localized treeLabel text, the formatted value and km. When the project has
     * both amount and goal, and amount reaches goal after toInt on both, the goal_reached string
     * is used instead, so amount 150 with goal 150 shows the goal text.
     */
    private fun getTreeLabel(
        project: ProjectStatistics?,
        nextTreeValue: Double,
    ): String {
        var label =
            "${contextRef.get()?.getString(R.string.treeLabel)} ${Formatter.getFormattedDecimal(
                nextTreeValue
            )} km"
        if (project != null) {
            if (project.amount != null && project.goal != null && project.amount!!.toInt() >= project.goal!!.toInt()) {
                label = contextRef.get()
                    ?.getString(
                        R.string.goal_reached,
                        project.goal.toString()
                    )
                    .toString()
            }
        }
        return label
    }

    /**
     * Posts every MobilityType code to the disconnect endpoint with user-token headers. Success
     * returns true after the step below, and failure is logged and returns false.
     */
    internal fun disableSource(
        sourceId: Int,
    ): Boolean {
        when (sourceId) {
            MOTION_TAG -> {
                // The codes are joined with commas and placed into the JSON list unquoted, so
                // codes 1, 2 and 3 give list [ 1,2,3 ].
                val activityIds =
                    MobilityType.values().map { it.code }.joinToString(",")

                val body =
                    """{ "data": { "list": [ $activityIds ] } }"""
                val result =
                    manager.post("$trackingUrl/api/motion-tag/disconnect")
                        .header(
                            headers(
                                sharedPrefs.userToken
                            )
                        )
                        .body(body)
                        .responseString().third
                when (result) {
                    is Result.Success -> {
                        val response = result.value
                        // The counterpart of enableSource storing it: without a token the view
                        // does not start the tracker again.
                        sharedPrefs.solvaRenToken = SolvaRenToken("", "")
                        return true
                    }
                    is Result.Failure -> {
                        Logger.e(
                            TAG,
                            "Cannot enable source $sourceId",
                            result.error.exception
                        )
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * Runs in two steps: authenticate returns a SolvaRen token, then connect registers all
     * MobilityType codes. Both requests carry user-token headers, so a missing user token throws
     * before anything is sent.
     */
    internal fun enableSource(
        sourceId: Int,
    ): Boolean {
        if (sourceId != MOTION_TAG) {
            return false
        }
        // The user token signs both requests, and its uuid is placed quoted into the JSON body.
        val token = sharedPrefs.userToken
        val body =
            """{ "data": { "uuid": [ ${gson.toJson(token.uuid)} ] } }"""
        val request =
            manager
                .post("$trackingUrl/api/motion-tag/authenticate")
                .header(headers(token))
                .body(body)
        Logger.logIfDebug(TAG, "${request.method} ${request.url}")
        val result = request.responseString().third
        when (result) {
            is Result.Success -> {
                val response = result.value
                // The anonymous TypeToken subclass keeps the generic argument at runtime so Gson
                // can build ResponseData<SolvaRenToken>; the token itself is read from its data
                // field.
                val data: ResponseData<SolvaRenToken> =
                    gson.fromJson(response, object : TypeToken<ResponseData<SolvaRenToken>>() {}.type)
                // The SolvaRen token is stored before the connect call. It stays stored even if
                // connect then fails.
                sharedPrefs.solvaRenToken = data.data

                val activityIds =
                    MobilityType.values().map { it.code }.joinToString(",")

                val bodyEnabling =
                    """{ "data": { "list": [ $activityIds ] } }"""
                val enableResult =
                    manager.post("$trackingUrl/api/motion-tag/connect")
                        .header(headers(token))
                        .body(bodyEnabling)
                        .responseString().third
                when (enableResult) {
                    is Result.Success -> {
                        val enableResponse = enableResult.value
                        return true
                    }
                    is Result.Failure -> {
                        // Unlike a failure of the authenticate step, which returns false, a
                        // connect failure is logged and then rethrown, so callers must expect an
                        // exception from this branch.
                        Logger.e(
                            TAG,
                            "Cannot enable source $sourceId",
                            enableResult.error.exception
                        )
                        throw enableResult.error.exception
                    }
                }
            }
            is Result.Failure -> {
                Logger.e(
                    TAG,
                    "Cannot enable source $sourceId",
                    result.error.exception
                )

                return false
            }
        }
    }

    /**
     * Reuses the stored client token when its access token is non-empty and authenticates the
     * client otherwise. It then posts the uuid to the login endpoint and stores and returns the
     * resulting user token. Request failures rethrow Fuel's exception.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun logUserIn(uuid: String): UserToken {
        //start client if is not authenticated
        val clientToken = if (sharedPrefs.clientToken.accessToken.isNotEmpty()) {
            sharedPrefs.clientToken
        } else {
            authenticateClient()
        }
        if (clientToken == null) {
            throw IOException("An error occurred")
        }

        // gson.toJson quotes and escapes the uuid, so abc becomes "abc" and a quote inside it
        // becomes \".
        val payload = "{ \"uuid\":${gson.toJson(uuid)} } "

        // Reading prefs again picks up the token that authenticateClient just saved.
        // verifyClientToken throws UnauthenticatedClientException if its access token or type is
        // blank.
        val token = sharedPrefs.clientToken
        verifyClientToken(token)

        val request =
            manager.post("$coreUrl/api/login")
                .header(headers(token))
                .body(payload)

        Logger.logIfDebug(TAG, "${request.method} ${request.url}")

        val result = request.responseString().third
        return when (result) {
            is Result.Success -> {
                val response = result.value
                val data: ResponseData<UserToken> =
                    gson.fromJson(response, object : TypeToken<ResponseData<UserToken>>() {}.type)
                this.saveUserToken(
                    data.data
                )
                data.data
            }
            is Result.Failure -> {
                throw result.error.exception
            }
        }
    }

    @JvmStatic
    fun requestLocationSettings(activity: Activity, requestCode: Int) {
        SolvaRen.getInstance().requestRequiredLocationSettings(activity, requestCode)
    }

    /**
     * Calls clearToken on the prefs and stores a user token with an empty token string and the
     * given uuid. isUserAuthenticated then reads false, so the next startWithStats calls logUserIn
     * with this uuid.
     */
    @JvmStatic
    fun setUuid(
        uuid: String,
    ) {
        sharedPrefs.clearToken()

        Logger.logIfDebug(TAG, "UUID $uuid")

        this.sharedPrefs.userToken = UserToken("", uuid)

        sharedPrefs.tokenIsInvalid = true
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun signup(): UserToken {
        val token = sharedPrefs.clientToken
        verifyClientToken(token)

        val request =
            manager.post("$coreUrl/api/user")
                .header(
                    headers(token)
                )
                .body("{}")
        Logger.logIfDebug(TAG, "${request.method} ${request.url}")

        val result = request.responseString().third
        return when (result) {
            is Result.Success -> {
                val response = result.value
                val data: ResponseData<UserToken> =
                    gson.fromJson(response, object : TypeToken<ResponseData<UserToken>>() {}.type)
                this.saveUserToken(
                    data.data
                )
                this.addReferee()
                data.data
            }
            is Result.Failure -> {
                throw result.error.exception
            }
        }
    }

    /**
     * runBlocking on the IO dispatcher blocks the calling thread until every request has finished.
     * Each authentication step is skipped when its token is already stored, so later runs go
     * straight to readTreesConfig. The result is null when the config request fails.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun startWithStats(
        applicationContext: Application,
        settings: Settings,
    ): EndioTreeConfig? = runBlocking(Dispatchers.IO) {
        // initializeMT is false here, so SolvaRen is not initialized on this path. The client
        // token must exist before logUserIn, because the login request is signed with it.
        Changers.with(applicationContext, settings, false)
        if (sharedPrefs.clientToken.accessToken.isEmpty()) {
            authenticateClient()
        }
        // The stored uuid, for example one saved by setUuid, is the login key; a stored user token
        // skips login.
        if (sharedPrefs.userToken.token.isEmpty()) {
            logUserIn(sharedPrefs.userToken.uuid)
        }
        readTreesConfig()
    }

    /**
     * Both parts are needed because the Authorization header is built as token type, a space, then
     * access token.
     */
    internal fun verifyClientToken(token: ClientToken) {
        if (token.accessToken.isNullOrBlank() || token.tokenType.isNullOrBlank()) {
            throw UnauthenticatedClientException()
        }
    }

    /**
     * Requires both the token and the uuid, so the placeholder token that setUuid stores, with its
     * empty token string, fails here.
     */
    internal fun verifyUserToken(token: UserToken) {
        if (token.token.isNullOrBlank() || token.uuid.isNullOrBlank()) {
            throw UnauthenticatedUserException()
        }
    }

    /**
     * Checks only the access token. The empty token that disableSource stores fails this check,
     * which is how startTracking refuses to start after a disconnect.
     */
    private fun verifySolvaRenToken(token: SolvaRenToken) {
        if (token.accessToken.isNullOrBlank()) {
            throw UnauthenticatedUserException()
        }
    }

    /**
     * Can be called again; every call overwrites the credentials, hosts and context and builds a
     * fresh manager. It returns the object so calls can be chained.
     */
    @JvmStatic
    fun with(
        applicationContext: Application,
        settings: Settings,
        initializeMT: Boolean = true,
    ): Changers {
        this.contextRef = WeakReference(applicationContext)

        this.appName = settings.appName
        this.appDisplayName = settings.displayName
        this.appVersion = settings.version

        clientId = settings.clientId
        clientSecret = settings.clientSecret
        this.pusherInstanceId = settings.pusherInstanceId

        // AssetManager.open throws if the asset is missing. A missing core, tracking or webapp key
        // gives null, which throws at its assignment to the non-null field.
        val hosts = Properties().apply { applicationContext.assets.open("changers.properties").use { load(it) } }
        coreUrl = hosts.getProperty("core")
        trackingUrl = hosts.getProperty("tracking")
        webAppUrl = hosts.getProperty("webapp")
        AppConfig.trackingUrl = "$trackingUrl/"

        manager = FuelManager()
        // Only here is the tracker initialized with the notification from Settings; startWithStats
        // passes false and skips this block.
        if (initializeMT) {
            SolvaRen.getInstance().initialize(applicationContext, settings.notification, SolvaRenCallback)
            SolvaRen.getInstance().setWifiOnlyDataTransfer(false)
        }
        return this
    }

    /**
     * Does nothing while the stored refereeId is blank. On success it clears the stored id so the
     * referral is sent only once, while a failure is logged and keeps the id for a later call.
     */
    fun addReferee() {
        if (refereeId.isNotBlank()) {
            // trimMargin strips each line up to the | sign, and the id goes in unquoted, so id 42
            // gives {, "referee_id": 42 and } on three lines.
            val payload = """{
                    |"referee_id": $refereeId
                    |}""".trimMargin()

            val request =
                manager.post("$coreUrl/api/user-referral/add-referee")
                    .header(headers(sharedPrefs.userToken))
                    .body(payload)
            Logger.logIfDebug(TAG, "${request.method} ${request.url}")
            val result = request.responseString().third
            when (result) {
                is Result.Success -> {
                    Logger.logIfDebug(TAG, "add referee success: ${result.value}")
                    setRefereeId("")
                }
                is Result.Failure -> {
                    Logger.e(TAG, "add referee error", result.error)
                }
            }
        }
    }

    fun setRefereeId(value: String) {
        sharedPrefs.refereeId = value
    }

    /**
     * Passing null omits Authorization; authenticateClient does this because no token exists yet.
     * A non-null token is verified first and throws UnauthenticatedClientException when
     * incomplete.
     */
    private fun headers(
        openAuthToken: ClientToken?,
    ): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers["Content-Type"] = "application/json; utf-8"
        headers["x-agent"] = xAgent()
        headers["user-agent"] = xAgent()
        headers["x-app"] = appName
        headers["Accept"] = "application/json"

        openAuthToken?.let {
            verifyClientToken(it)
            headers["Authorization"] = it.tokenType + " " + it.accessToken
        }

        // Add locale
        val locale = Locale.getDefault()
        // Built from the default locale: language, a hyphen, lowercased country, the language
        // again and en. German in Germany gives de-de,de,en.
        val acceptLanguage = String.format(
            Locale.US,
            "%s-%s,%s,en",
            locale.language,
            locale.country.lowercase(locale),
            locale.language
        )
        headers["Accept-Language"] = acceptLanguage

        return headers
    }

    /**
     * Unlike the client variant it adds no Accept-Language header. The map is built first, but
     * verifyUserToken then throws UnauthenticatedUserException for a blank token or uuid, so no
     * headers are returned and the caller's request is never sent.
     */
    private fun headers(
        userToken: UserToken,
    ): Map<String, String> {
        val headers = mutableMapOf(
            "Content-Type" to "application/json; utf-8",
            "x-agent" to xAgent(),
            "user-agent" to xAgent(),
            "x-app" to appName,
            "Accept" to "application/json",
            "Authorization" to " Bearer " + userToken.token
        )
        verifyUserToken(userToken)
        return headers
    }

    /**
     * Both checks are passed straight to the SolvaRen instance, so they need the tracker
     * initialized through with().
     */
    @JvmStatic
    fun hasRequiredLocationSettings(): Boolean {
        return SolvaRen.getInstance().hasRequiredLocationSettings()
    }

    @JvmStatic
    fun hasRequiredPermissions(): Boolean {
        return SolvaRen.getInstance().hasRequiredPermissions()
    }

    fun startTracking() {
        // The SolvaRen token comes from enableSource(); without it this throws
        // UnauthenticatedUserException and tracking is not started.
        verifySolvaRenToken(sharedPrefs.solvaRenToken)
        SolvaRen.getInstance().setUserToken(sharedPrefs.solvaRenToken.accessToken)
        SolvaRen.getInstance().start()
    }

    fun stopTracking() {
        SolvaRen.getInstance().stop()
    }

    /**
     * Stores the value as given, with no parsing or validation; updateLastTransmitted does the
     * same for its own key.
     */
    fun updateLastEvent(time: String) {
        sharedPrefs.lastEvent = time
    }

    fun updateLastTransmitted(time: String) {
        sharedPrefs.lastTrasmitted = time
    }

    @SuppressLint("ApplySharedPref")
    private fun saveUserToken(token: UserToken) {
        this.sharedPrefs.userToken = token
    }

    /**
     * Fetches the current profile and stores its id, or 0 when the id field is absent, plus
     * pusher_user_id as NotificationCredentials. The request gets client-token headers first and
     * user-token headers afterwards, so both tokens must be present or a verify call throws. A
     * failed response is only logged, leaving the earlier credentials in place.
     */
    internal fun getNotificationCredentials(
    ) {
        val request = manager.get(
            "$coreUrl/api/user/me"
        )
        val token = sharedPrefs.clientToken
        verifyClientToken(token)

        val clientRequest = request.header(headers(token))
        Logger.logIfDebug(TAG, "${clientRequest.method} ${clientRequest.url}")
        val totalRequest =
            clientRequest.header(headers(sharedPrefs.userToken))

        val result = totalRequest.responseObject(object : ResponseDeserializable<ResponseData<Profile>> {
            override fun deserialize(content: Reader) =
                gson.fromJson<ResponseData<Profile>>(
                    content,
                    object : TypeToken<ResponseData<Profile>>() {}.type
                )
        }).third
        when (result) {
            is Result.Success -> {
                val data = result.value

                this.sharedPrefs.notificationCredentials = 
                    NotificationCredentials(
                        (data.data.user["id"]?.asInt ?: 0),
                        (data.data.user["pusher_user_id"]?.asString)
                    )
                
                Logger.logIfDebug(TAG, data.toString())
                Logger.logIfDebug(TAG, sharedPrefs.notificationCredentials.toString())
                Logger.logIfDebug(
                    TAG,
                    "GOT /profile/sdk response: [[[${data.data.user["pusher_user_id"]?.asString}]]]"
                )
            }
            is Result.Failure -> {
                Logger.e(
                    TAG,
                    "CANNOT GET PROFILE: ",
                    result.error.exception
                )
            }
        }
    }

    /**
     * Passed to PushNotifications.setUserId and only logs whether the Beams user authentication
     * succeeded or failed.
     */
    object PushNotificationAuthCallback : BeamsCallback<Void, PusherCallbackError> {
        override fun onSuccess(vararg values: Void) {
            Logger.logIfDebug(TAG, "User authenticated to pusher")
        }

        override fun onFailure(error: PusherCallbackError) {
            Logger.e(
                TAG,
                "Cannot authenticate user to pusher: ${error.message}",
                error.cause
            )
        }
    }

    /**
     * Refreshes the notification credentials and uses their id both in the Beams token URL and as
     * the Beams user id. If that refresh fails, the previously stored id is used. The
     * Authorization value is computed once here, so the getter sends this token even if the user
     * token changes later, until this method runs again. clearAllState runs before setUserId so
     * earlier Beams state is reset.
     */
    internal fun pusherAuthenticateUser() {
        //notifications users re-authentication
        getNotificationCredentials()

        val surl =
            "$coreUrl/api/beams/token/${sharedPrefs.notificationCredentials.id}"
        val sAuthToken = "Bearer " + authToken

        Logger.logIfDebug(TAG, "NOTIFICATIONS USER ID $notificationUserId")
        Logger.logIfDebug(TAG, "NOTIFICATIONS USER TOKEN present: ${authToken.isNotEmpty()}")
        Logger.logIfDebug(TAG, "NOTIFICATIONS App NAME $appName")

        val beamsTokenProvider = BeamsTokenProvider(
            surl, // URL on your backend that hosts the auth endpoint
            object : AuthDataGetter {
                override fun getAuthData(): AuthData {
                    val headers = hashMapOf(
                        "x-app" to appName,
                        "Authorization" to sAuthToken,
                        "Content-Type" to "application/json",
                        "X-Agent" to xAgent(),
                        "User-Agent" to getDefaultUserAgent()
                    )
                    Logger.logIfDebug(TAG, "NOTIFICATIONS HEADERS ${headers.keys}")
                    return AuthData(headers = headers)
                }
            }
        )
        PushNotifications.clearAllState()
        PushNotifications.setUserId(
            sharedPrefs.notificationCredentials.id.toString(),
            beamsTokenProvider,
            PushNotificationAuthCallback
        )
        Logger.logIfDebug(TAG, "NOTIFICATIONS BEAM TOKEN PROVIDER $beamsTokenProvider")
        val userInterestsSetup = PushNotifications.getDeviceInterests()
        Logger.logIfDebug(TAG, "NOTIFICATIONS USER SETUP $userInterestsSetup")
    }

    /**
     * Same value as uuid; it can be non-empty while isUserAuthenticated is false, for example
     * right after setUuid.
     */
    val trackingUuid
        get() = sharedPrefs.userToken.uuid

    /**
     * Guards the Forbidden retry in readStatistics so it goes only one level deep; the finally
     * block resets it even when signup throws.
     */
    private var isRetryingStatistics = false

    /**
     * Fetches statistics with user-token headers and parses the body directly as Statistics, not
     * wrapped in ResponseData. A missing user token throws from headers before any request. Other
     * failures are logged and give null.
     */
    fun readStatistics(
    ): Statistics? {
        val request =
            manager.get("$trackingUrl/api/statistics/sdk")
                .header(headers(sharedPrefs.userToken))
        Log.e("Curl", "${request.method} ${request.url}")
        val result = request.responseObject(object : ResponseDeserializable<Statistics> {
            override fun deserialize(content: Reader) =
                gson.fromJson<Statistics>(content, object : TypeToken<Statistics>() {}.type)
        }).third
        return when (result) {
            is Result.Success -> {
                val data = result.value
                Logger.logIfDebug(TAG, data.toString())
                Logger.logIfDebug(
                    TAG,
                    "GOT Response For  $trackingUrl/api/statistics/sdk : $data"
                )
                data
            }
            is Result.Failure -> {
                Logger.e(
                    TAG,
                    "CANNOT GET :$trackingUrl/api/statistics/sdk",
                    result.error.exception
                )
                // A failure whose message contains "Forbidden" calls signup() to obtain a fresh
                // user token, then repeats the read with it once. If signup fails, its exception
                // propagates out of this call.
                if (!isRetryingStatistics && result.error.exception.message?.contains("Forbidden") == true) {
                    isRetryingStatistics = true
                    try {
                        signup()
                        return readStatistics()
                    } finally {
                        isRetryingStatistics = false
                    }
                }

                null
            }
        }
    }

    /**
     * Statistics are read first and may be null; every value taken from them then falls back to 0
     * or 0.0. The config request is signed with the client token, and its failure is logged and
     * returns null.
     */
    fun readTreesConfig(): EndioTreeConfig? {
        val activityStatistics = readStatistics()

        val request =
            manager.get(
                "$coreUrl/api/endios/config",
            )

        val token = sharedPrefs.clientToken
        verifyClientToken(token)

        val totalRequest =
            request.header(headers(token))
        Log.e("Curl", "${totalRequest.method} ${totalRequest.url}")
        val result = totalRequest.responseObject(object : ResponseDeserializable<TreesConfig> {
            override fun deserialize(content: Reader) =
                gson.fromJson<TreesConfig>(
                    content,
                    object : TypeToken<TreesConfig>() {}.type
                )
        }).third
        when (result) {
            is Result.Success -> {
                val data = result.value
                Logger.logIfDebug(
                    TAG,
                    "GOT Response For  $coreUrl/api/endios/config : $data"
                )

                // Falls back to 5000.0 when the config omits the value; the difference below is
                // the progress already made toward the next coin.
                val co2ToCoin = data.co2_needed_to_coin ?: 5000.0
                val co2ForNextRecoin = activityStatistics?.user?.co2ForNextRecoin ?: 0.0
                val userCurrentEnsoValue = co2ToCoin - co2ForNextRecoin
                val ensoValueInterval = co2ToCoin / 10

                // Picks one of eleven images by progress toward the next coin. The range
                // 1..co2ToCoin is split into ten bands of width co2ToCoin/10. With co2ToCoin 5000
                // and co2ForNextRecoin 3800, the value is 1200 and the interval is 500, so
                // values above 1000 up to 1500 select image_3. Values below 1 or above co2ToCoin
                // fall through to image_0.
                val calculatedCoinImage: String? = when {
                    1.0 <= userCurrentEnsoValue && userCurrentEnsoValue <= ensoValueInterval ->
                        data.coin_images.image_1?.image_mobile

                    ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 2 * ensoValueInterval ->
                        data.coin_images.image_2?.image_mobile

                    2 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 3 * ensoValueInterval ->
                        data.coin_images.image_3?.image_mobile

                    3 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 4 * ensoValueInterval ->
                        data.coin_images.image_4?.image_mobile

                    4 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 5 * ensoValueInterval ->
                        data.coin_images.image_5?.image_mobile

                    5 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 6 * ensoValueInterval ->
                        data.coin_images.image_6?.image_mobile

                    6 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 7 * ensoValueInterval ->
                        data.coin_images.image_7?.image_mobile

                    7 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 8 * ensoValueInterval ->
                        data.coin_images.image_8?.image_mobile

                    8 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= 9 * ensoValueInterval ->
                        data.coin_images.image_9?.image_mobile

                    9 * ensoValueInterval < userCurrentEnsoValue && userCurrentEnsoValue <= co2ToCoin ->
                        data.coin_images.image_10?.image_mobile

                    else -> {
                        data.coin_images.image_0?.image_mobile
                    }
                }


                // The plural coin name is used only above one, so 0 and 1 recoins take the
                // singular and 2 takes the plural.
                val providedRecoins = activityStatistics?.user?.recoins?.toInt() ?: 0
                // The message divides co2ForNextRecoin by 1000 before formatting, so 3800 is
                // passed as 3.8.
                val enso = LargeWidgetModel(
                    contextRef.get()?.getString(
                        R.string.co2_saved_header,
                        "${if (providedRecoins > 1) data.coin_name.plural else data.coin_name.singular}: ${providedRecoins}"
                    ),
                    calculatedCoinImage ?: "",
                    contextRef.get()?.getString(
                        R.string.co2_saved_message,
                        Formatter.getFormattedDecimal((activityStatistics?.user?.co2ForNextRecoin ?: 0.0) / 1000)

                    )
                )

                // With cost_type 1 the user's units_left is scaled by 0.001, so 2500 becomes 2.5;
                // any other cost type uses units_left unchanged, and a missing value gives 0.0.
                val costType = activityStatistics?.charity?.treePlanting?.project?.cost_type
                val isProjectActive = costType == 1
                val cubicMeters =
                    if (isProjectActive) activityStatistics?.charity?.treePlanting?.project?.user?.units_left?.times(
                        0.001
                    ) ?: 0.0
                    else (activityStatistics?.charity?.treePlanting?.project?.user?.units_left)
                        ?: 0.0

                // The header joins the your_trees text, the user's tree count, or 0, and qm; the
                // label comes from getTreeLabel with the same scaled value that is passed next.
                val leaveFoot = WideDataModel(
                    "${contextRef.get()?.getString(R.string.your_trees)} ${
                        activityStatistics?.charity?.treePlanting?.user?.trees ?: "0"
                    } qm",
                    getTreeLabel(
                        activityStatistics?.charity?.treePlanting?.project,
                        cubicMeters
                    ),
                    cubicMeters,
                    "km",
                    activityStatistics?.charity?.treePlanting?.project?.cost_per_unit ?: 0.0,
                    activityStatistics?.charity?.treePlanting?.project?.user?.units ?: 0.0

                )

                // The raw statistics are returned with both widget models so callers can read
                // values the models do not carry.
                return EndioTreeConfig(enso, leaveFoot, activityStatistics)
            }
            is Result.Failure -> {
                Logger.e(
                    TAG,
                    "CANNOT GET :$coreUrl/api/endios/config",
                    result.error.exception
                )
            }
        }
        return null
    }

    /**
     * displayName defaults to appName and version to 1.0. pusherInstanceId has no default and
     * follows defaulted parameters, so Kotlin callers name it unless they pass every earlier
     * argument.
     */
    data class Settings(
        val appName: String,
        val clientId: String,
        val clientSecret: String,
        val notification: Notification,
        val displayName: String = appName,
        val version: String = "1.0",
        val pusherInstanceId: String
    )

    /**
     * Thrown by sharedPrefs when the context reference is empty on first access.
     */
    class NotInitializedException : IllegalStateException(
        "Tracker SDK must be configured by calling Changers.with()"
    )

    /**
     * Thrown by verifyUserToken and verifySolvaRenToken.
     */
    class UnauthenticatedUserException : IllegalStateException(
        "You must log user in with Changers.login() or register a new user with Changers.signup()"
    )

    /**
     * Thrown by verifyClientToken when the access token or token type is blank.
     */
    class UnauthenticatedClientException : IllegalStateException(
        "You need to call first Changers.authenticateClient(clientId: String, clientSecret: String)"
    )

    /**
     * Builds a new array on each read from the permissions the SolvaRen instance reports as
     * denied.
     */
    @JvmStatic
    val requiredPemissions: Array<String>
        get() = SolvaRen.getInstance().deniedRequiredPermissions.toTypedArray()

    /**
     * Lists the user's tracking sources and keeps only entries whose activity code belongs to a
     * MobilityType. If any kept entry comes from a source other than MOTION_TAG, the stored source
     * becomes MANUAL; otherwise, including an empty list, it becomes MOTION_TAG. A failure is only
     * logged and keeps the stored value.
     */
    internal fun refreshSources() {
        val request =
            manager.get("$trackingUrl/api/tracking-source/list/")
                .header(
                    headers(sharedPrefs.userToken)
                )
        val result = request.responseObject(object : ResponseDeserializable<ResponseData<ArrayList<TrackingStatus>>> {
            override fun deserialize(content: Reader) =
                gson.fromJson<ResponseData<ArrayList<TrackingStatus>>>(
                    content,
                    object : TypeToken<ResponseData<ArrayList<TrackingStatus>>>() {}.type
                )
        }).third
        when (result) {
            is Result.Success -> {
                val data = result.value
                Logger.logIfDebug(TAG, data.toString())

                val filteredActivities =
                    data.data.filter { list -> list.activityId.code in MobilityType.values().map { it.code } }
                var isManualTrackingActive = false

                if (!filteredActivities.isNullOrEmpty()) {
                    isManualTrackingActive =
                        filteredActivities.map { it.sourceId != TrackingSource.MOTION_TAG }.any { it }
                }

                if (isManualTrackingActive) {
                    sharedPrefs.trackingSource = TrackingSource.MANUAL.code
                } else sharedPrefs.trackingSource = TrackingSource.MOTION_TAG.code
            }
            is Result.Failure -> {
                Logger.e(
                    TAG,
                    "Cannot list tracking sources: ",
                    result.error.exception
                )
            }
        }
    }

    /**
     * Checks only the access token, so this can be true while verifyClientToken still throws for a
     * blank token type.
     */
    val isClientAuthenticated: Boolean
        get() = !sharedPrefs.clientToken.accessToken.isNullOrBlank()

    val isUserAuthenticated: Boolean
        get() = !sharedPrefs.userToken.token.isNullOrBlank()

    val uuid: String
        get() = sharedPrefs.userToken.uuid

    /**
     * Filled by setRefereeId and cleared by addReferee after a successful post.
     */
    val refereeId: String
        get() = sharedPrefs.refereeId
}
