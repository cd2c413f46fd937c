/*
 * Declares queries on a store of string items: its state flags, a lookup by key prefix, and the
 * item list.
 */
package app.user;

import java.util.ArrayList;

public interface PreferenceStore {
    boolean isEnabled();
    boolean isReady();

    boolean hasKey(String prefix);

    String getPrefix();

    boolean isEmpty();

    ArrayList<String> getItems();

    boolean isDirty();
}
