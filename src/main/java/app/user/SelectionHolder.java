/*
 * Holds two string lists, one of selected tags and one of available tags.
 */
package app.user;

import java.util.ArrayList;

public class SelectionHolder {
    private ArrayList<String> selectedTags = new ArrayList<>();
    private ArrayList<String> availableTags = new ArrayList<>();

    public void reset() {
    }
}
