package display;

import org.json.JSONObject;

/**
 * A row drawn from one entry of the server's display JSON. shouldShow tells whether the entry's
 * rules (show, toggle_at, timers) show it now; refresh re-evaluates them.
 */
public interface DisplayItem {

    void setDisplayField(JSONObject displayField);

    boolean shouldShow();

    void hide();

    void show();

    default boolean refresh() {
        return shouldShow();
    }
}
