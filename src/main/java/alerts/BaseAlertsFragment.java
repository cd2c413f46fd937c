/*
 * Abstract alerts fragment: subclasses must show alert JSON and accept a tag filter, while the
 * listener and refresh hooks default to doing nothing.
 */
package alerts;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseAlertsFragment  extends Fragment {
    abstract void showAlerts(JSONObject json);
    abstract void setPendingAlerts(ArrayList<String> filter);
    void setListener(RefreshCallback listener) {
    }

    void refreshAdapter() {
    }
}
