package app.parse;

import org.json.JSONObject;

import app.json.RequestExecutor;

/**
 * Executor for commands whose reply carries no data object, only the status.
 */
public class NullTransactionParser extends RequestExecutor {
    @Override
    protected Object parseData(JSONObject json) {
        return null;
    }
}
