/*
 * Compares a freshly fetched alerts JSON document with the copy the view model has stored and
 * decides whether to flag that alerts are available. run() parses the response and reads the
 * stored copy on whatever worker thread executes it. Every LiveData update is posted to the view
 * model's main-thread handler, because setValue must run on the main thread.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class AlertsParseTask implements Runnable {
    final MainViewModel viewModel;
    final String json;

    AlertsParseTask(MainViewModel model, String response) {
        this.viewModel = model;
        this.json = response;
    }

    @Override
    public void run() {
        // A null or empty response ends the task with nothing posted.
        if (json == null || json.length() <= 0) {
            return;
        }

        JSONObject topObj = viewModel.parseJsonObject(json);

        if (topObj == null) {
            // a json parse error.
            Log.e("MainActivityVM", "parse json failed!");
            return;
        }

        JSONObject previousTopObj = viewModel.getAlertsJson();

        // With no stored document, or with a stored one that has no "alerts" array, the flag is
        // set without any comparison.
        if (previousTopObj == null) {
            viewModel.mainHandler.post(this::notifyFetchFailed);
            return;
        }

        JSONArray previousAlerts = previousTopObj.optJSONArray("alerts");

        // not set yet
        if (previousAlerts == null) {
            viewModel.mainHandler.post(this::notifyFirstAlerts);
            return;
        }

        JSONArray newAlerts = topObj.optJSONArray("alerts");

        // more alerts than before
        if (newAlerts != null && newAlerts.length() > previousAlerts.length()) {
            viewModel.mainHandler.post(this::notifyNewAlerts);
        }
    }

    private void notifyFirstAlerts() {
        viewModel.getAlertsAvailable().setValue(true);
    }

    private void notifyNewAlerts() {
        viewModel.getAlertsAvailable().setValue(true);
    }

    private void notifyFetchFailed() {
        viewModel.getAlertsAvailable().setValue(true);
    }
}
