package base;

import androidx.fragment.app.Fragment;

/**
 * A page of the app-start flow. AppStartActivity shows one page at a time and tells it two things:
 * that it was shown or hidden ({@link #onVisibleChanged}) and that back was pressed while it was
 * the current page ({@link #onBackPressed}). Both do nothing unless a page overrides them.
 */
public abstract class BaseFragment extends Fragment {

    /** The page was shown (true) or hidden (false) by the activity. */
    public void onVisibleChanged(boolean isVisible) {
    }

    /**
     * Back was pressed while this page was current. The activity finishes afterwards only when the
     * view model's exit-on-back flag holds true.
     */
    public void onBackPressed() {
    }
}
