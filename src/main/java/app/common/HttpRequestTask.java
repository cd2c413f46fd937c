/*
 * Runs one HTTP request for a fixed URL on a background pool and reports the outcome on the main
 * thread. start queues performRequest, which calls HttpClient.execute, checks that the first
 * returned element is "ok", that the body is non-empty and that the status is HTTP 200, then posts
 * the body to the ResultCallback. Every other outcome posts the error path instead, which calls
 * the same callback with whatever result held, possibly null.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.security.HttpClient;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpRequestTask {

	private final String url;
    private final ResultCallback callback;
	private final boolean cancelled = false;
	private final HttpClient client;
	private final Executor executor;
	{
		// Each task owns its own pool of 2 to 4 threads with an unbounded queue; start shuts it
		// down right after submitting, so the queued request still runs but a second start is
		// rejected with RejectedExecutionException.
		executor = new ThreadPoolExecutor(2, 4, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	}
	/**
	 * Set to 1 on any failure path; it never goes back to 0, and nothing here reads it outside
	 * performRequest.
	 */
	private int status = 0;
	
	private static void runRequest(HttpRequestTask task) {
		task.performRequest();
	}
	
	protected void performRequest(String... params) {

		// The timeout of 70000 is applied again before each request, in whatever unit HttpClient
		// uses.
		client.setTimeout(70000);

		String result = null;
		try {
			
			List<String> resultResponse      = client.execute(url);
			
			// execute returns a list whose first element is a status word; only "ok" makes the
			// second element the body, otherwise result stays null.
			if(resultResponse.get(0).equals("ok")) result = resultResponse.get(1);

			if (result != null && result.length() > 0) {
				
				int responseStatus = client.getStatusCode();
				if (responseStatus == HttpURLConnection.HTTP_OK) {

					
					final String okResult = result;
					// The callback runs on the main looper, so it may touch views; the background
					// thread returns right after posting.
					new Handler(Looper.getMainLooper()).post(
							() -> deliverResult(okResult)
					);

					return;
				}
			} else if(client.getErrorMessage() != null){
				// is error...
				status = 1;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			status = 1;
		}
		
		if(status == 0)
			status = 1;
		
		// Carries null when execute didn't return "ok", or the body when the HTTP status wasn't
		// 200, so the callback can't tell success from failure by value alone.
		final String errorResult = result;
		new Handler(Looper.getMainLooper()).post(
				() -> deliverError(errorResult)
		);

	}

	public HttpRequestTask(String url, ResultCallback callback) {
		// The client polls shouldStop to decide whether to abort; here it always sees cancelled as
		// false.
		client = new HttpClient(this::shouldStop);
		this.url = url;
		this.callback = callback;
	}
	
	private boolean shouldStop() {
		return cancelled;
	}
	
	public static void init(Context context) {
		HttpClient.initialize(context);
	}
	
	public void start() {
		executor.execute(() -> runRequest(HttpRequestTask.this));
		((ThreadPoolExecutor) executor).shutdown();
	}
	
	protected void notifyCallback(String data) {
		// The boolean returned by onResult is ignored.
		callback.onResult(data);
	}
	
	private void deliverResult(String data) {
        notifyCallback(data);
	}
	
	private void deliverError(String data) {
        notifyCallback(data);
	}
	
	public void setLoggingEnabled(boolean loggingEnabled) {
		client.setLoggingEnabled(loggingEnabled);
	}

}
