/*
 * Loads the alerts JSON from the shop address and caches it in alerts.json with a TIMESTAMP field.
 * It publishes the raw response string and a loading flag through two LiveData objects. refresh
 * serves the cached file when it is recent enough; otherwise it starts an HttpRequestTask whose
 * callback parses, publishes and saves the result. An empty response schedules a delayed retry on
 * the main looper, counted in retryCount. Once onCleared sets disposed, late callbacks and retries
 * are dropped.
 */
package alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.common.HttpRequestTask;

import java.io.File;

import app.core.PaymentSdk;

import org.json.JSONObject;

import app.security.Clock;

import app.config.AppSettings;

public class ServiceInfoViewModel extends ViewModel {
    private MutableLiveData<String> responseLiveData;

    private JSONObject cachedJson = null;
    private MutableLiveData<Boolean> loadingLiveData = null;
    /**
     * Set only in onCleared; callbacks and scheduleRetry check it so that nothing is published or
     * scheduled after the model is cleared.
     */
    private boolean disposed = false;
    private int retryCount = 0;
    private final Handler mainH = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so onCleared can cancel a pending retry with removeCallbacks.
     */
    private final Runnable mainStarter = this::retryRequest;

    /**
     * Reads the cache file at construction, so getCachedJson can answer before any refresh.
     */
    public ServiceInfoViewModel() {
        JSONObject json = loadCachedJson();
        if (json != null) {
            if (cachedJson == null) {
                cachedJson = json;
            }
        }
    }

    /**
     * Callback for the request started by refresh. Loading is cleared before the disposed check so
     * the flag does not stay true. Any non-empty body resets retryCount, even one that then fails
     * to parse. The string is published before TIMESTAMP is added, so observers get the server
     * text while the saved file and cachedJson carry the timestamp.
     */
    private boolean handleFreshResponse(String response) {
        getLoadingLiveData().setValue(false);
        if (disposed) {
            return true;
        }

        if (response != null && response.length() > 0) {
            retryCount = 0;
            JSONObject json = parseJson(response);
            if (json != null) {
                getResponseLiveData().setValue(response);
                cachedJson = json;

                final String timestamp = Clock.getInstance().getTimestamp();
                try {
                    json.put("TIMESTAMP", timestamp);
                } catch (Exception exc) {
                    Log.e("ServiceInfoViewModel", "exception putting timestamp into json", exc);
                }
                saveJson(json);
            } else {
                Log.e("ServiceInfoViewModel", "parse json failed!");
            }
        } else {
            // Empty response: retry later.
            scheduleRetry();
        }
        return false;
    }

    /**
     * Handles retried requests like handleFreshResponse, except that retryCount is reset only
     * after the body parses.
     */
    private boolean handleRetryResponse(String response) {
        getLoadingLiveData().setValue(false);
        if (disposed) {
            return true;
        }

        if (response != null && response.length() > 0) {
            JSONObject json = parseJson(response);
            if (json != null) {
                getResponseLiveData().setValue(response);
                cachedJson = json;

                final String timestamp = Clock.getInstance().getTimestamp();
                retryCount = 0;
                try {
                    json.put("TIMESTAMP", timestamp);
                } catch (Exception exc) {
                    Log.e("ServiceInfoViewModel", "exception putting timestamp into json", exc);
                }
                saveJson(json);
            } else {
                Log.e("ServiceInfoViewModel", "parse json failed!");
            }
        } else {
            // Empty response: retry later.
            scheduleRetry();
        }
        return false;
    }

    private void retryRequest() {
        new StringBuilder("onError request ").append(retryCount);

        retryCount++;
        getLoadingLiveData().setValue(true);
        HttpRequestTask task = new HttpRequestTask(PaymentSdk.getInstance().getShopAddress(),
                this::handleRetryResponse);
        task.setLoggingEnabled(false);
        task.start();
    }

    /**
     * Example: the first empty reply posts a retry with retryCount 0, and retryRequest raises it
     * to 1. This repeats until the count reaches 5, when the next empty reply resets it to 0
     * instead of posting. So at most five retries, 10 seconds apart, follow one failed refresh.
     */
    private void scheduleRetry() {
        if (disposed) {
            return;
        }
        if (retryCount < 5) {
            mainH.postDelayed(mainStarter, 10000);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Returns null for null, empty or malformed input; callers log null as a parse failure and
     * schedule no retry for it.
     */
    private JSONObject parseJson(String response) {
        JSONObject jsonObject = null;
        if (response != null && !response.isEmpty()) {
            new StringBuilder("response: ").append(response);
            try {
                jsonObject = new JSONObject(response);
            } catch (Exception e) {
                Log.e("ServiceInfoViewModel", "Couldn't parse data as JSON");
            }
        }

        return jsonObject;
    }

    public MutableLiveData<String> getResponseLiveData() {
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
        return responseLiveData;
    }

    /**
     * Falls back to reading the file when nothing is held in memory, and still returns null if no
     * cache could be read.
     */
    public JSONObject getCachedJson() {
        if (cachedJson == null) {
            JSONObject json = loadCachedJson();
            if (json != null) {
                cachedJson = json;
            }
        }
        return cachedJson;
    }

    /**
     * While a request is running, this emits the current response again so observers are notified
     * without a second request being started.
     */
    public synchronized void refresh(boolean shortWindow) {
        if (disposed) {
            return;
        }

        final Boolean isLoading = getLoadingLiveData().getValue();
        if (isLoading != null && isLoading) {
            String latestJsonStr = getResponseLiveData().getValue();
            getResponseLiveData().setValue(latestJsonStr);
            return;
        }

        // Notify loading as started.
        getLoadingLiveData().setValue(true);

        // Load cached json
        JSONObject json = loadCachedJson();
        // Freshness uses the absolute age, so a timestamp ahead of the clock also counts. Example:
        // with shortWindow true, a cache 15 s old is fresh, while one 30 s old is not and a
        // request starts; without shortWindow the limit is 5 minutes.
        boolean jsonIsFresh = false;
        if (json != null) {
            String timestamp = json.optString("TIMESTAMP");
            long ts = Clock.parseUtc(timestamp);
            long now = Clock.getInstance().now();
            long delta = now - ts;

            if (shortWindow) {
                jsonIsFresh = Math.abs(delta) < 20000; // 20 seconds
            } else {
                jsonIsFresh = Math.abs(delta) < 5 * 60 * 1000; // 5 minutes
            }
        }

        final boolean isFreshOk = jsonIsFresh;
        if (isFreshOk) {
            cachedJson = json;
            String str = cachedJson.toString();

            getResponseLiveData().setValue(str);
            getLoadingLiveData().setValue(false);
            return;
        }

        // Loading stays true until handleFreshResponse clears it.
        HttpRequestTask task = new HttpRequestTask(PaymentSdk.getInstance().getShopAddress(),
                this::handleFreshResponse);
        task.setLoggingEnabled(false);
        task.start();
    }


    /**
     * Starts at false, so the loading check in refresh sees a definite value.
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
            loadingLiveData.setValue(false);
        }
        return loadingLiveData;
    }

    @Override
    protected void onCleared() {
        disposed = true;
        mainH.removeCallbacks(mainStarter);
        super.onCleared();
    }

    private JSONObject loadCachedJson() {
        return AppSettings.getInstance().readJson(getCacheFile());
    }

    private File getCacheFile() {
        return AppSettings.getInstance().getFile("alerts.json");
    }

    private void saveJson(JSONObject json) {
        AppSettings.getInstance().writeJson(getCacheFile(), json);
    }

    /**
     * Passes the context to HttpRequestTask's static init; refresh and retryRequest create
     * HttpRequestTask instances.
     */
    public void initialize(Context context) {
        HttpRequestTask.init(context);
    }
}
