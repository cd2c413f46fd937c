/*
 * Runs queued requests strictly in order through RequestSender, starting each one only from the
 * previous one's callback. A success that passes its filter moves on to the next pending request.
 * A success that fails its filter, or any failure, ends the run and hands that response to the
 * final callback. After the last pass, the final callback receives the fallback from setFallback,
 * else the last response.
 */
package app.request;

import android.util.Pair;

import java.util.ArrayList;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.net.RequestSender;
import app.user.TrafficItemFilter;

/**
 * Queue to send requests. This is needed because
 * request must be send one after another.
 */
public class RequestChain
{
	private ArrayList<Pair<ApiRequest, TrafficItemFilter>> pending = new ArrayList<Pair<ApiRequest, TrafficItemFilter>>();

	private boolean filterSuccess;
	private TrafficItemFilter finalCallback;
	private int index = 0;
	private boolean started = false;

	/** Response delivered instead of the last one once every
	 * request in the queue has passed its filter. */
	private ApiResponse fallback = null;

	public RequestChain(TrafficItemFilter caller, boolean filterSuccess)
	{
		this.finalCallback = caller;
		this.filterSuccess = filterSuccess;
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


	private synchronized void sendNext(String reqName, final Pair<ApiRequest, TrafficItemFilter> pair)
	{
		RequestSender sender = new RequestSender(reqName, new ResponseCallback() {

			@Override
			public boolean onSuccess(final ApiResponse response)
			{
				if (pair.second.matches(response)) {
					// send next if exists
					final Pair<ApiRequest, TrafficItemFilter> nextPair = nextPending();
					if (nextPair == null) {
						if (fallback != null) {
							finalCallback.matches(fallback);
						} else {
							finalCallback.matches(response);
						}
					} else {
						sendNext(reqName, nextPair);
					}
				} else {
					finalCallback.matches(response);
				}
				return true;
			}

			@Override
			public boolean onFailure(final ApiResponse response)
			{
				finalCallback.matches(response);
				return true;
			}

		});

		sender.send(pair.first);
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
					// With filterSuccess false every successful response passes; otherwise only
					// status 1 passes.
					return !filterSuccess || input.getStatus() == 1;
				}
			};
		}
		pending.add(Pair.create(request, filter));
	}

	public synchronized void enqueueFirst(ApiRequest request, TrafficItemFilter filter)
	{
		if (filter == null) {
			filter = new TrafficItemFilter() {
				@Override
				public boolean matches(ApiResponse input)
				{
					return !filterSuccess || input.getStatus() == 1;
				}
			};
		}
		// Inserting at index places the request right after the ones already taken, so it runs
		// next, even while the chain is running.
		pending.add(index, Pair.create(request, filter));
	}

	public synchronized void start(String request)
	{
		// Later calls do nothing. The name passed here goes to every RequestSender in the run, and
		// an empty queue never calls the final callback.
		if (started) {
			return;
		}
		started = true;
		final Pair<ApiRequest, TrafficItemFilter> pair = nextPending();
		if (pair != null) {
			sendNext(request, pair);
		}
	}

	public synchronized void setFallback(ApiResponse fallback)
	{
		this.fallback = fallback;
	}

}
