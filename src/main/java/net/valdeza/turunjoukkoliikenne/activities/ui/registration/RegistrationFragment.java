/*
 * Base for the registration pager pages; it stores each page's position, where -1 means no
 * position has been assigned yet.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;

abstract class RegistrationFragment extends Fragment {
    private int pageIndex = -1;

    int getPageIndex() {
        return pageIndex;
    }

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
