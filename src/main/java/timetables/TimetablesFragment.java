package timetables;

import app.ui.WebPageFragment;

/**
 * The timetables tab: a web page on the shop info's timetables URL, given as "target_url".
 */
public class TimetablesFragment extends WebPageFragment {
}
