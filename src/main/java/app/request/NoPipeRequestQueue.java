/*
 * Sends queued API requests strictly one after another, answering each from CacheRegistry when it
 * can and otherwise posting the built body with an HttpTask. Each response goes through that
 * request's filter. A pass moves on to the next pending request; a fail ends the run by handing
 * that response to the final callback. After the last pass, the final callback gets the fallback
 * if one is set, else the last response. start runs the queue only once, and index only moves
 * forward through nextPending.
 */
package app.request;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import app.callback.TextCallback;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import app.config.AppSettings;
import app.net.CacheRegistry;
import app.net.HttpTask;
import app.parse.ApiParams;
import app.security.Clock;
import app.user.TrafficItemFilter;

public class NoPipeRequestQueue
{
	private ArrayList<Pair<ApiRequest, TrafficItemFilter>> pending = new ArrayList<Pair<ApiRequest, TrafficItemFilter>>(); 

	private boolean filterSuccess;
	private TrafficItemFilter finalCallback;
	private int index = 0;
	private boolean started = false;

	/** Response delivered instead of the last one once every
	 * request in the queue has passed its filter. */
	private ApiResponse fallback = null;

	public NoPipeRequestQueue(TrafficItemFilter caller, boolean filterSuccess)
	{
		this.finalCallback = caller;
		this.filterSuccess = filterSuccess;
	}

	/**
	 * The Clock is synced from every parsed body. Only status 1 responses are linked to the
	 * request and cached under its request name. Any exception is logged, and whatever result
	 * exists is returned; it is null if parsing itself failed.
	 */
	private ApiResponse buildResponse(final ApiRequest request, final String text)
	{
		ApiResponse result = null;
		try {

			String reqName = request.getRequestName();
			result = ApiParams.parseResponse(request, text);

			JSONObject json = new JSONObject(text);
			Clock.getInstance().sync(json);

			if (result.getStatus() == 1) {
				// attach the request to the response
				result.setRequest(request);
				// save the cached response
				AppSettings.getInstance().cacheResponse(reqName, result);
			}
		} catch (Exception e) {
			Log.e("ApiMsgQNoPipe", "buildResponse " + e);
		}
		return result;
	}

	/**
	 * Returns null, after logging, when the built body is not valid JSON.
	 */
	private JSONObject parseBody(final ApiRequest request)
	{
		JSONObject result = null;
		try {
			result = new JSONObject(request.build());
		} catch (Exception e) {
			Log.e("ApiMsgQNoPipe", e.getMessage());
		}
		return result;
	}

	private synchronized Pair<ApiRequest, TrafficItemFilter> nextPending()
	{
		if (pending.size() > index) {
			Pair<ApiRequest, TrafficItemFilter> retval = pending.get(index);
			index++;
			return retval;
		}
		return null;
	}

	private synchronized void dispatch(String reqName, final Pair<ApiRequest, TrafficItemFilter> pair)
	{
		final ApiRequest request = pair.first;
		final TrafficItemFilter filter = pair.second;

		HttpTask task = null;

		// On a cache hit the response is marked accept and the queue moves on within this call. On
		// a miss it moves on later, from the task's text callback.
		final ApiResponse apiResponse = CacheRegistry.getCached(request);
		if (apiResponse == null) {

			task = new HttpTask(parseBody(request), new TextCallback() {
					@Override
					public void onText(final String text)
					{
						final ApiResponse response = buildResponse(request, text);
						if (filter.matches(response)) {
							// send next if exists
							final Pair<ApiRequest, TrafficItemFilter> nextPair = nextPending();
							if (nextPair == null) {
								if (fallback != null) {
									finalCallback.matches(fallback);
								} else {
									finalCallback.matches(response);
								}
							} else {
								dispatch(reqName, nextPair);
							}
						} else {
							finalCallback.matches(response);
						}
					}
				});
		} else {
			apiResponse.setRequest(request);
			apiResponse.setState("accept");
			if (filter.matches(apiResponse)) {
				final Pair<ApiRequest, TrafficItemFilter> nextPair = nextPending();
				if (nextPair == null) {
					if (fallback != null) {
						finalCallback.matches(fallback);
					} else {
						finalCallback.matches(apiResponse);
					}
				} else {
					dispatch(reqName, nextPair);
				}
			} else {
				finalCallback.matches(apiResponse);
			}
		}

		// A task exists only on a cache miss. If prepare or execute throws, the error is
		// logged and the final callback receives null.
		if (task != null) {
			try {
				task.prepare(PaymentSdk.getInstance().getAppUrl(), 6 * 1000, false, reqName);
				task.execute();
			} catch (Exception e) {
				Log.e("ApiMsgQNoPipe", "Exception when executing", e);
				finalCallback.matches(null);
			}
		}
	}

	public synchronized void enqueue(ApiRequest request)
	{
		enqueueWithFilter(request, null);
	}

	public synchronized void enqueueWithFilter(ApiRequest request, TrafficItemFilter filter)
	{
		if (filter == null) {
			filter = new TrafficItemFilter() {
				@Override
				public boolean matches(ApiResponse input)
				{
					// Null responses always pass, so a body that failed to parse does not stop the
					// queue. With filterSuccess false, every response passes.
					return input == null || !filterSuccess || input.getStatus() == 1;
				}
			};
		}
		pending.add(Pair.create(request, filter));
	}

	public synchronized void start(String request)
	{
		// Later calls are ignored, and an empty queue never reaches the final callback. The name
		// given here is reused for every request in the run.
		if (started) {
			return;
		}
		started = true;
		final Pair<ApiRequest, TrafficItemFilter> pair = nextPending();
		if (pair != null) {
			dispatch(request, pair);
		}
	}
}
