/*
 * Abstract fragment that holds paging state (page size, index, total count) and a title, and gives
 * empty hooks for load, refresh, visibility, state and error events that subclasses may override.
 * The setters only store values, which the matching getters return unchanged.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.Fragment;

import app.model.Basket;
import app.model.BoughtProduct;

public abstract class BaseFragment extends Fragment {
    private int pageSize;
    private int pageIndex;
    private int totalCount;
    private String title;

    public synchronized void onError(String st) {
    }

    public int getPageSize() {
        return pageSize;
    }

    public void onLoadStart() {
    }

    public void onLoadEnd() {
    }

    public void onTransactionsLoaded(Basket basket) {
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns a new, empty BoughtProduct on each call; subclasses may override this to build their
     * own.
     */
    public BoughtProduct createTransaction() {
        return new BoughtProduct();
    }

    public void setPageSize(int pageSize1) {
        this.pageSize = pageSize1;
    }

    public void setPageIndex(int pageIndex1) {
        this.pageIndex = pageIndex1;
    }

    void setCallback(final Callback callback) {
    }

    public synchronized void onRefresh() {
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void onShow() {
    }

    public boolean hasPendingLoad() {
        return false;
    }

    public void onHide() {
    }

    public void onVisibilityChanged(boolean toVisible) {
    }

    public synchronized void setTargetUrl(String url) {
    }

    public void onStateChanged(boolean expand, int state) {

    }

    /**
     * Single-method completion hook taken by setCallback, which ignores it in this base class.
     */
    public interface Callback {
        void onComplete();
    }
}
