/*
 * Shows the user's bought products as a vertical list, keeps one active item selected as the list
 * scrolls, and turns taps on an item's link into a stamp request, capture screen, pattern dialog,
 * barcode, web page, share sheet, map or repurchase flow. Data arrives through the activity-scoped
 * MainViewModel's transaction result or through onTransactionsLoaded, passes through showProducts
 * into ProductsRecyclerAdapter, and then updateButtons, showEmptyState and hideListState decide
 * whether the list, the empty view or the loading views are visible. Refreshes are requested by a
 * local broadcast, and each stamp outcome sends a cache-skipping refresh. The fields mIsBusy,
 * mIsCaptureActivityStarted, mLastStartStamp and skipNextResume are shared across these flows and
 * stop them from re-entering. When the page becomes active and has active products, brightness is
 * raised and the screen is held on. These are undone when the page turns inactive, is hidden or
 * has no active products.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.binding.ProductsListBinding;

import app.common.BrightnessHelper;
import app.common.CenterSnapHelper;
import app.common.FormatUtils;
import app.common.ScreenTimeoutGuard;
import app.common.ShopDetailsBuilder;

import app.core.PaymentSdk;

import dialog.ActionDialogFragment;
import app.dialog.ConfirmDialogFragment;
import app.dialog.PatternLockDialog;

import app.model.ApiResponse;
import app.model.Basket;
import app.model.BoughtProduct;

import app.security.AccountParser;
import app.parse.DateParser;
import app.security.Clock;

import app.user.LocalPreferences;

import app.config.FeatureFlags;
import app.callback.ApiCallback;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.valdeza.turunjoukkoliikenne.activities.CaptureActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.WebFragmentActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.payiq.vilkku.R;

import org.json.JSONObject;

/**
 * The BaseFragment overrides further down (createTransaction, onShow, onVisibilityChanged,
 * onStateChanged, setCallback, onTransactionsLoaded) are how the host drives this page. binding is
 * set in onCreateView, and most methods dereference it, so they expect the view to exist.
 */
public class ProductsListFragment extends BaseFragment {
    private static final String TAG = "ProductsListFragment";

    private ProductsRecyclerAdapter productsAdapter = null;
    private ProductsListBinding binding;
    private RecyclerView recyclerView = null; // The productDisplayList visible to the user.
    private FrameLayout fabButton = null; // The FAB button located at the bottom of the screen.
    private LinearLayout loadingProductsLayout = null;// The View that appears while the productDisplayList is loading.
    private CardView waitForProductsView = null;// The View that appears while the productDisplayList is loading.
    private LinearLayout emptyView = null;// The View shown when there are no products.
    private NfcAdapter nfcAdapter;
    private ActionDialogFragment barcodeDialog;
    /**
     * Set while a stamp request is in flight. fetchWithErrorDialog and startWithConfirm return
     * early while it is true, and the stampAsync callbacks are what clear it again.
     */
    private boolean mIsBusy = false;
    /**
     * Set by setCallback. onHelpButtonClick calls its onComplete.
     */
    private Callback mPageCallback;
    /**
     * One dialog instance reused for every pattern entry. showDrawArea sets its pattern data
     * before each show and calls setType only when a start stamp is required.
     */
    private final PatternLockDialog mDrawArea = new PatternLockDialog();
    /**
     * Set true the first time onStateChanged reports the page as active.
     */
    private boolean mIsPageActive = false;
    /**
     * Set true in onViewCreated, onStart and onResume, and false in onStop and onDestroy. onShow
     * switches to the loading views only while it is true.
     */
    private boolean mIsResumed = false;
    /**
     * Stops a second CaptureActivity launch, e.g. from a double tap. It is set just before launch
     * and cleared in onCaptureResult.
     */
    private boolean mIsCaptureActivityStarted = false;
    /**
     * Holds the last result of findSelectedPosition, where -1 means no position was found.
     */
    private int mSelectedPosition = -1;
    private  MainViewModel viewModel;
    /**
     * Created in onAttach and re-attached to the current activity in onStart. startNfcAndPolling
     * and stopNfcAndPolling use it to hold and release screen-on.
     */
    private ScreenTimeoutGuard screenTimeoutGuard;

    /**
     * Clock time of the most recent startStamp call, and 0 until the first one. startWithConfirm
     * ignores a new start within 5000 ms of it.
     */
    private long mLastStartStamp = 0;

    /**
     * Returns the view's height minus its distance from the window top. With a window y of 200 and
     * a height of 600 it gives 400. With y = -150 it gives 450, the part still below the window
     * top. Returns 0 when the view or the fragment's own view is null. findSelectedPosition uses
     * it to rank fully visible rows.
     */
    private int getVisibleHeight(View view) {
        if (view == null || getView() == null) return 0;
        int coord[] = new int[]{0, 0};
        view.getLocationInWindow(coord);
        if (coord[1] < 0)
            return view.getHeight() - Math.abs(coord[1]);
        return view.getHeight() - coord[1];
    }

    // Description: Refresh the ticket list.
    // Argument: None.
    // Return: None.
    private void refreshTickets() {
        // Uses force_cache with the view-refresh flag false. Stamp outcomes instead send
        // force_skip_cache with true. Called from onAttach, so a refresh is requested as soon as
        // the fragment attaches.
        sendRefreshBroadcast("force_cache", false);
    }

    // Description: Send a local broadcast requesting a refresh of the ticket list.
    // Argument: String cachePolicy which describes how the tickets should be cached.
    // Return: None.

    private synchronized void sendRefreshBroadcast(String cachePolicy, boolean force) {
        // The action and extra keys are the only link to whatever receiver is registered for this
        // local broadcast, so renaming them on one side alone stops the refresh.
        Intent refreshData = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
        // A null cachePolicy leaves the policy extra out, while the force flag is put in every
        // time.
        if (cachePolicy != null)
            refreshData.putExtra("ProductsListFragment.CACHE_POLICY_ID", cachePolicy);
        refreshData.putExtra("ProductsListFragment.REFRESH_VIEW_ID", force);

        // Uses the context held by PaymentSdk rather than getContext(), so sending does not depend
        // on the fragment still being attached, e.g. when a stampAsync callback arrives late.
        LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).sendBroadcast(refreshData);
    }

    /**
     * Restores the brightness and releases the screen-on hold taken by startNfcAndPolling. It runs
     * when the page goes inactive, is hidden, or becomes active with no active products.
     */
    private void stopNfcAndPolling() {
        BrightnessHelper.getInstance().restoreBrightness(getActivity());

        // The guard is null until onAttach has run.
        if(screenTimeoutGuard != null){
            screenTimeoutGuard.releaseScreenOn();
        }
    }

    /**
     * scrollToPositionWithOffset with 0 puts the item at the top edge of the list. Plain
     * scrollToPosition only brings it somewhere into view.
     */
    private void scrollToPosition(int index) {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) binding.productDisplayList.getLayoutManager();
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    /**
     * Activity result launchers have to be registered while the fragment is being constructed, so
     * both are field initialisers. onCaptureResult clears mIsCaptureActivityStarted.
     */
    private final ActivityResultLauncher<Intent> captureLauncher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);


    /**
     * onRepurchaseResult reads only the result code.
     */
    private final ActivityResultLauncher<Intent> repurchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRepurchaseResult);

    /**
     * Sends a stamp request with the given action string and no extra data map, and shows a
     * spinner on the tapped item. Unlike startStamp, it does no debounce and no stored-time reuse.
     * handleMethodLink passes the link's type as the stamp, so a selfstamp link with no method
     * sends "selfstamp".
     */
    private synchronized void fetchWithErrorDialog(View v, BoughtProduct product, String stamp) {
        // Drops the tap while an earlier request is in flight. Only the callbacks below and those
        // in startStamp reset the flag.
        if (mIsBusy)
            return;

        mIsBusy = true;
        // An exact class match, so the progress indicator appears only on a plain
        // DisplayTextLayout and not on a subclass.
        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout view = (DisplayTextLayout) v;
            view.clear();
            view.showProgress();
        }

        // The last argument is null here, whereas startStamp passes a map with timestamp and
        // reference.
        PaymentSdk.getInstance().stampAsync(new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse resp) {
                // Cleared before the dialog is shown, so the next tap can retry even when no
                // dialog appears.
                mIsBusy = false;
                // When the fragment is detached no dialog is shown, and the failure only clears
                // the busy flag.
                if (getActivity() != null) {
                    ConfirmDialogFragment.showWithText(
                            getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.dlg_common_title_error),
                            FormatUtils.errorMessage(resp, getActivity()),
                            this::onErrorDialogClick);
                }
                return true;
            }

            @Override
            public boolean onSuccess(ApiResponse resp) {
                mIsBusy = false;
                // Requests the cache-skipping refresh with the view flag set, the same request the
                // error dialog sends when dismissed.
                sendRefreshBroadcast("force_skip_cache", true);
                return true;
            }

            //handles click on error dialog
            private void onErrorDialogClick(DialogInterface dlg, int btn) {
                // Any button on the error dialog also asks for the cache-skipping refresh, so the
                // list reloads after a failure too.
                sendRefreshBroadcast("force_skip_cache", true);
            }
        }, product.getOwner().getId(), null, stamp, null, null);
    }

    // Description: Start the restart process, optionally with a confirm dialog.
    // Argument: View v is the display text layout containing the ticket,
    //           Product product is the product that is being restarted,
    //           Boolean stampIsRequired is whether to ask for confirmation first.
    // Return: None.

    private synchronized void startWithConfirm(View v, BoughtProduct product, boolean stampIsRequired) {
        // A tap during an in-flight stamp is ignored rather than queued.
        if (mIsBusy)
            return;

        if (getActivity() == null) {
            return;
        }

        // Debounce against repeated starts. With now = 12000 and mLastStartStamp = 8000 the diff
        // is 4000, which is under 5000, so the method returns. While mLastStartStamp is still 0
        // the check is skipped. Math.abs also catches a clock that has moved backwards.
        long stamp = Clock.getInstance().now();

        if (mLastStartStamp > 0) {
            long diff = Math.abs(stamp - mLastStartStamp);
            if (diff < 5000) {
                Log.d(TAG, "mLastStartStamp < 5 seconds: " + diff);
                return;
            }
        }

        // Only the positive button reaches startStamp, through onConfirmRestart. The debounce
        // above is not run again after the dialog.
        if (stampIsRequired) {
            ConfirmDialogFragment.showWithText(
                    getActivity().getSupportFragmentManager(), null,
                    getString(R.string.dialog_are_you_sure),
                    (dialog, which) -> onConfirmRestart(v, product, dialog, which));
        } else {
            startStamp(v, product);
        }
    }


    // Description: Show or hide the empty view.
    // Argument: None.
    // Return: None

    private void showEmptyState() {
        if (binding.productDisplayList == null || binding.emptyView == null || binding.waitForProductsView == null) return;
        // Nothing changes until both the adapter and the loading layout exist.
        if (productsAdapter != null && binding.loadingProductsLayout != null) {

            // With no active and no inactive items the list is hidden. The empty view is then
            // hidden when the SHOW_SHOP_BUTTON flag is on and shown when it is off.
            if (productsAdapter.getActiveCount() <= 0 && productsAdapter.getInactiveCount() <= 0) {
                binding.productDisplayList.setVisibility(View.GONE);

                if (productsAdapter.getInactiveCount() > 0)
                    binding.emptyView.setVisibility(View.VISIBLE);
                else
                if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                    binding.emptyView.setVisibility(View.GONE);
                } else {
                    binding.emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                binding.productDisplayList.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            }

            // Once the adapter exists, the loading views are hidden whichever branch ran, so this
            // call ends the loading state.
            binding.waitForProductsView.setVisibility(View.GONE);
            binding.loadingProductsLayout.setVisibility(View.GONE);
        }
    }

    // Description: Show the loading views and hide the productDisplayList and emptyView.
    // Argument: None.
    // Return: None.
    private void hideListState() {
        if (binding.productDisplayList == null || binding.emptyView == null || binding.waitForProductsView == null) return;
        if (binding.loadingProductsLayout != null) {
            binding.loadingProductsLayout.setVisibility(View.VISIBLE);
            binding.waitForProductsView.setVisibility(View.VISIBLE);
            binding.productDisplayList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens CaptureActivity for the product and shows a spinner on the tapped item. STAMP_ACTION =
     * start is added only when stampRequired is true.
     */
    private void openCapture(final View v, BoughtProduct boughtProduct, boolean stampRequired) {
        if (boughtProduct == null) {
            Log.e(TAG, "product is null, return");
            return;
        }

        // A second tap before onCaptureResult has run is only logged.
        if (mIsCaptureActivityStarted) {
            Log.e(TAG, "mCaptureActivityStarted, return");
            return;
        }
        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout view = (DisplayTextLayout) v;
            view.clear();
            view.showProgress();
        }
        Intent intent = new Intent(getContext(), CaptureActivity.class);

        intent.putExtra("product", boughtProduct);
        if (stampRequired)
            intent.putExtra("STAMP_ACTION", "start");
        mIsCaptureActivityStarted = true;
        // SINGLE_TOP reuses a CaptureActivity already on top instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        captureLauncher.launch(intent);
    }


    /**
     * Runs only when the scroll state is idle or settling, so nothing changes while the user
     * drags. A found position past the active items is clamped to the last active one: with 3
     * active items and a found position of 5, index 2 is selected. With exactly one active item,
     * index 0 is selected. With none, or when no position is found, the selection is left alone.
     */
    private void selectCenteredItem(RecyclerView v, int state) {
        if (v == null)
            return;

        int itemCount = productsAdapter.getActiveCount();
        final boolean smoothTransition = state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_SETTLING;

        if (smoothTransition)
            if (itemCount > 1) {
                mSelectedPosition = findSelectedPosition();
                if (mSelectedPosition != -1) {
                    // find the last active position
                    if (mSelectedPosition < itemCount) {
                        // just select visible item
                        productsAdapter.selectActive(mSelectedPosition);
                    } else {
                        // select last active item
                        productsAdapter.selectActive(itemCount - 1);
                    }
                }
            } else if (itemCount == 1) {
                productsAdapter.selectActive(0);
            }
    }

    /**
     * Converts the basket into BoughtProducts, hands them to the adapter, and then reselects and
     * updates the buttons. It passes history 3, which matches neither history branch in
     * updateButtons, so the expanded state stays as it was.
     */
    private void showProducts(Basket basket) {
        View a = getView();


        // Returns without touching the adapter when the fragment has no view, e.g. for an
        // onTransactionsLoaded call after onDestroyView.
        if (a == null) {
            Log.e(TAG, "View a is null. Just return.");
            return;
        }

        ArrayList<BoughtProduct> products = BoughtProduct.loadProducts(basket);
        // Taken before the placeholder below is added. updateButtons reads it to show the empty
        // state instead of the loading views.
        isListEmpty =  products == null || products.size() <= 0;
        // A null basket puts a PlaceholderTransaction at index 0. The loop stops a second
        // placeholder from being added when the loaded list already holds one.
        if (basket == null) {
            boolean placeholderFound = false;
            for (BoughtProduct item : products) {
                if (item instanceof PlaceholderTransaction) {
                    placeholderFound = true;
                    break;
                }
            }
            if (!placeholderFound)
                products.add(0, new PlaceholderTransaction());
        }
        productsAdapter.setProducts(products);

        // Passing SCROLL_STATE_IDLE runs the selection pass as if a scroll had just ended, so the
        // new data gets a selected item.
        selectCenteredItem(binding.productDisplayList, RecyclerView.SCROLL_STATE_IDLE);
        updateButtons(3);
    }


    // Description: Raise the screen brightness and keep the screen on.
    // Argument: None.
    // Return: None.

    private void startNfcAndPolling() {
        BrightnessHelper.getInstance().adjustBrightness(getActivity());
        // The guard is null until onAttach has run.
        if(screenTimeoutGuard != null){
            screenTimeoutGuard.holdScreenOn();
        }

    }


    /**
     * Starts a product with a stamp request whose time is pinned per product name. A start within
     * 600000 ms of the stored start reuses the stored time, so repeated attempts send the same
     * timestamp and reference. For example, with a stored 1000000 and now = 1300000, the diff is
     * 300000 and 1000000 is sent. At now = 1700000 the diff is 700000, so the new time is sent and
     * stored.
     */
    private synchronized void startStamp(View v, BoughtProduct product) {
        long stamp = Clock.getInstance().now();
        String productSkuStr = product.getProductName();
        String stampMapKey = "stamp_start" + productSkuStr;
        // Set here and cleared in both callbacks below. startWithConfirm and fetchWithErrorDialog
        // return early in between.
        mIsBusy = true;
        if (v.getClass() == DisplayTextLayout.class) {
            DisplayTextLayout view = (DisplayTextLayout) v;
            view.clear();
            view.showProgress();
        }

        // Stores the real clock time, even when the stored time is reused below, so the 5-second
        // debounce in startWithConfirm counts from this tap.
        mLastStartStamp = stamp;
        LocalPreferences localPreferences = PaymentSdk.getInstance().getApiClient().
                getCache();

        //Write the stamp time of the transaction stamp into storage.

        long stampTime = localPreferences.readLong(stampMapKey, -1);
        // readLong gives -1 when no time is stored, which skips the reuse and sends the current
        // time.
        if (stampTime > 0) {
            long diff = Math.abs(stamp - stampTime);
            Log.d(TAG, " stamp transaction diff: " + diff);
            if (diff < 600000) {
                //stamp inside valid human stamp time range
                stamp = stampTime;
            }
        }
        Log.d(TAG, "stamp_time: " + stampTime);
        String time = DateParser.format(stamp);
        // The reference is the product name, an underscore and the formatted time, so a reused
        // time also reproduces the same reference.
        String reference = productSkuStr + "_" + time;
        stampTime = stamp;
        // Writes back the time actually sent. When the stored time is reused, the ten-minute
        // window stays anchored to the first attempt.
        localPreferences.writeLong(stampMapKey, stampTime);

        HashMap<String, Object> optinalMap = new HashMap<String, Object>();
        optinalMap.put("timestamp", time);
        optinalMap.put("reference", reference);

        // Adds the key to the transaction_stamp_keys set. Adding a key already present leaves the
        // set unchanged.
        Set<String> set = localPreferences.readStringSet("transaction_stamp_keys");
        set.add(stampMapKey);
        localPreferences.writeStringSet("transaction_stamp_keys", set);

        PaymentSdk.getInstance().stampAsync(new ResponseCallback() {
            @Override
            public boolean onFailure(ApiResponse resp) {
                mIsBusy = false;
                if (getActivity() != null) {
                    ConfirmDialogFragment.showWithText(
                            getActivity().getSupportFragmentManager(),
                            getActivity().getResources().getString(R.string.dlg_common_title_error),
                            FormatUtils.errorMessage(resp, getActivity()),
                            this::onErrorDialogClick);
                }
                return true;
            }

            @Override
            public boolean onSuccess(ApiResponse resp) {
                mIsBusy = false;
                sendRefreshBroadcast("force_skip_cache", true);

                return true;
            }

            //handles click on error dialog
            private void onErrorDialogClick(DialogInterface dlg, int btn) {
                sendRefreshBroadcast("force_skip_cache", true);

            }
        }, product.getOwner().getId(), null, "start", null, optinalMap);
    }

    /**
     * Makes the NFC prompt one-shot. It is cleared the first time the dialog is about to show and
     * nothing here sets it back, so later checks do not prompt again.
     */
    private boolean isWaitingForNFC = true;

    // Description: Check if NFC is enabled in the settings and prompt the user to enable it if not enabled.
    // Argument: None.
    // Return: None.

    private void ensureNfcIsOn() {
        // No prompt on devices without an NFC adapter, because nfcAdapter is then null.
        if (isWaitingForNFC && nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                isWaitingForNFC = false;
                // A failure while showing the dialog is only logged. The flag is already cleared,
                // so there is no retry.
                try {
                    ConfirmDialogFragment.showWithButtons(
                            getParentFragmentManager(),
                            R.string.nfc_is_not_in_use,
                            R.string.nfc_goto_settings,
                            R.string.dlg_common_button_yes,
                            R.string.dlg_common_button_cancel,
                            this::onNfcSettingsChoice);
                } catch (Exception e) {
                    Log.e(TAG, "ensureNFCIsOn exception", e);
                }
            }
        }
    }

    /**
     * Shows the shared pattern dialog for the product under the show_draw_area tag.
     */
    private synchronized void showDrawArea(BoughtProduct item, boolean stampIsRequired) {
        if (item == null) {
            return;
        }

        if (stampIsRequired) {
            mDrawArea.setType("start");
        }

        mDrawArea.setPatternData(item);

        // Nothing is shown once the fragment is detached. The pattern data is still set on the
        // dialog.
        if (getActivity() != null) {
            mDrawArea.show(getActivity().getSupportFragmentManager(), "show_draw_area");
        }
    }


    // Description: Get the products shown in the productDisplayList.
    // Argument: None.
    // Return: ArrayList<BoughtProduct> products which is the list of products from the productDisplayList.
    private ArrayList<BoughtProduct> getProductItems() {
        if (null != productsAdapter) {
            return productsAdapter.getProducts();
        }
        return new ArrayList<>();
    }

    // Description: Count the number of product items/transactions in the productDisplayList.
    // Argument: None.
    // Return: Integer count of how many products are in the productDisplayList, returns 0 if none are found.
    private int countProductItems() {
        ArrayList<BoughtProduct> products = getProductItems();
        return null != products && products.size() > 0 ? products.size() : 0;
    }

    /**
     * Chooses the position to treat as selected. Whenever a partly visible first item exists, it
     * wins. The other branches run only when findFirstVisibleItemPosition gives -1.
     */
    private int findSelectedPosition() {
        if (binding.productDisplayList == null || productsAdapter == null) return -1;
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) binding.productDisplayList.getLayoutManager();
        if (mLayoutManager == null) {
            return -1;
        }
        int selectedPos = -1;
        int firstPos = mLayoutManager.findFirstVisibleItemPosition();
        int completeFirstPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        // This variable holds the last partly visible position, not the last fully visible one, so
        // the loop below runs from the first fully visible position to the last partly visible
        // one.
        int completeLastPos = mLayoutManager.findLastVisibleItemPosition();

        if (firstPos != -1) {
            selectedPos = firstPos;
        } else {
            if (completeFirstPos != -1 && completeLastPos != -1) {
                if (completeFirstPos == completeLastPos) {
                    selectedPos = completeFirstPos;
                } else {
                    // Among several candidates, the row with the largest getVisibleHeight wins.
                    // Ties keep the earlier row, because the comparison is strict.
                    int bestHeight = 0;
                    View prev = null;
                    for (int i = completeFirstPos; i <= completeLastPos; i++) {
                        // getChildAt takes a child index rather than an adapter position, so
                        // findViewByPosition is the fallback when it returns null.
                        View v = binding.productDisplayList.getChildAt(i);
                        if (v == null)
                            v = binding.productDisplayList.getLayoutManager().findViewByPosition(i);

                        // Returning the same View twice ends the scan with the first fully visible
                        // position selected.
                        if (prev == v) {
                            // avoid infinite loop
                            selectedPos = completeFirstPos;
                            break;
                        }

                        if (v != null) {
                            prev = v;
                            int h = getVisibleHeight(v);
                            if (h > bestHeight) {
                                bestHeight = h;
                                selectedPos = i;
                            }
                        } else {
                            Log.e(TAG, "failed to get child view");
                        }

                    }
                }
            } else {
                // When one of the two bounds is -1, the other is used if known. Otherwise -1 is
                // returned.
                if (completeFirstPos == -1) {
                    if (completeLastPos != -1) {
                        selectedPos = completeLastPos;
                    }
                } else {
                    selectedPos = completeFirstPos;
                }
            }
        }
        Log.d(TAG, "selected position: " + selectedPos);
        return selectedPos;
    }

    /**
     * Prefers the last fully visible position and falls back to the last partly visible one.
     * Returns -1 when neither is known or when the list or adapter is missing.
     */
    private int findLastVisiblePosition() {
        if (binding.productDisplayList == null || productsAdapter == null) return -1;
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) binding.productDisplayList.getLayoutManager();
        if (mLayoutManager == null) {
            return -1;
        }
        int selectedPos = -1;
        int completeLastPos = mLayoutManager.findLastCompletelyVisibleItemPosition();
        int lastPos = mLayoutManager.findLastVisibleItemPosition();

        if (completeLastPos == -1) {
            if (lastPos != -1) {
                Log.d(TAG, "findLastVisibleItemPosition: " + lastPos);
                selectedPos = lastPos;
            }
        } else {
            Log.d(TAG, "findLastCompletelyVisibleItemPosition: " + completeLastPos);
            selectedPos = completeLastPos;
        }
        return selectedPos;
    }

    /**
     * Routes on the product's barcode type name. x-consumergetfile opens the file viewer with the
     * payload as FILE_ID. x-url opens the payload in WebFragmentActivity. Any other type shows an
     * ActionDialogFragment built from the product and the item JSON.
     */
    private synchronized void openBarcodeOrWeb(JSONObject json, BoughtProduct product) {
        if (product == null) return;
        // equals is called on the type directly, so a product must have a non-null barcode type
        // name.
        String type = product.getBarcodeTypeName();

        if (type.equals("x-consumergetfile")) {
            String payload = product.getPayload();

            Intent consumerWebViewAction = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            consumerWebViewAction.putExtra("FILE_ID", payload);

            int priority = product.getPriority();
            // The priority is sent as TIME_SYNC_LIMIT_ID only when it is positive, so 0 or below
            // leaves the extra out.
            if (priority > 0)
                consumerWebViewAction.putExtra("TIME_SYNC_LIMIT_ID", priority);
            consumerWebViewAction.putExtra("WEB_FRAG_TAG_ID",
                    "ExtHtmlTicket");

            consumerWebViewAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(consumerWebViewAction);
        } else if (type.equals("x-url")) {
            String webUrl = product.getPayload();
            Intent webFragIntent = new Intent(getContext(), WebFragmentActivity.class);
            webFragIntent.putExtra("url", webUrl);
            webFragIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(webFragIntent);
        } else {
            // Kept so that onDetach can dismiss it. onBarcodeDismiss clears the reference.
            barcodeDialog = ActionDialogFragment.create(getActivity(),
                    getParentFragmentManager(),
                    product, json, this::onBarcodeDismiss);
        }
    }

    /**
     * Routes on the link JSON rather than the product. content-type x-consumergetfile opens the
     * file viewer with value as FILE_ID. Anything else, including a missing content-type that
     * optString turns into an empty string, opens value as a URL.
     */
    private synchronized void openWebLink(JSONObject json) {
        String mimeType = json.optString("content-type", "");
        if (mimeType.equals("x-consumergetfile")) {
            String fileUri = json.optString("value");
            Intent consumerWebViewAction = new Intent(getContext(), ConsumerGetFileWebViewActivity.class);
            consumerWebViewAction.putExtra("FILE_ID", fileUri);
            consumerWebViewAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(consumerWebViewAction);

        } else {

            // optString gives an empty string when value is missing, so the web screen then
            // receives an empty url.
            String webUrl = json.optString("value");

            Intent webFragIntent = new Intent(getContext(), WebFragmentActivity.class);
            webFragIntent.putExtra("url", webUrl);
            webFragIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(webFragIntent);
        }

    }

    /**
     * Opens RePurchaseActivity for the product with an order reference. Without a network
     * connection only an error dialog appears. The result comes back in onRepurchaseResult.
     */
    private void openFeedback(JSONObject json, BoughtProduct product) {
        if (!PaymentSdk.getInstance().hasNetwork()) {
            ConfirmDialogFragment.showResources(getParentFragmentManager(), 0, R.string.web_page_error);
        } else {
            try {
                FragmentActivity context = getActivity();
                if (context == null) return;

                String orderReference = json.optString("value");
                // An empty link value falls back to the id of the product's owner, the same id the
                // stamp requests use.
                if (orderReference.isEmpty()) {
                    orderReference = product.getOwner().getId();
                }

                Intent repurchaseActivity = new Intent();
                repurchaseActivity.setClass(context, RePurchaseActivity.class);
                repurchaseActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                repurchaseActivity.putExtra("PRODUCT", product);
                repurchaseActivity.putExtra("TRANSACTION_ID", orderReference);
                repurchaseLauncher.launch(repurchaseActivity);
            } catch (Exception e) {

            }
        }
    }

    // Description: Event listener for onActivityResult. Processes the result after starting CaptureActivity.
    // Argument: ActivityResult result.
    // Return: None.

    private void onCaptureResult(ActivityResult result) {
        // Cleared whatever the result code is, so the next capture can be launched.
        mIsCaptureActivityStarted = false;
        System.gc();
    }

    // Description: Event listener for onActivityResult. Processes the result after finishing the RePurchaseActivity.
    // Argument: ActivityResult result.
    // Return: None.

    private void onRepurchaseResult(ActivityResult result) {

        // A cancelled repurchase makes the next active-state change in onStateChanged skip its
        // brightness, NFC and button update once. It also keeps updateButtons from switching to
        // the empty state meanwhile.
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            skipNextResume = true;
        }
    }

    /**
     * Shows the list together with the loading layout and hides the wait and empty views.
     */
    private void onFabClick(View v) {
        binding.productDisplayList.setVisibility(View.VISIBLE);
        binding.waitForProductsView.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.GONE);
        binding.loadingProductsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pull-to-refresh goes through the view model with force_skip_cache. The answer comes back
     * through the observed transaction result into onDataLoaded, which stops the spinner.
     */
    private void onRefreshAction() {
        if(viewModel != null)
            viewModel.requestTransactions("force_skip_cache");
    }

    /**
     * Wired to historyButton. It shows the list frame, expands the history part, rebinds, jumps to
     * position 0 and selects it, and then shows the fabs.
     */
    private void onShopButtonClick(View v) {
        try {
            binding.listFrame.setVisibility(View.VISIBLE);
            binding.waitForProductsView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.GONE);
            productsAdapter.setHistoryExpanded(true);
            productsAdapter.notifyDataSetChanged();

            //show history from the first one
                binding.productDisplayList.scrollToPosition(0);
                productsAdapter.selectActive(0);
            if (null != productsAdapter) {
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.fabs.getRoot().setVisibility(View.GONE);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Wired to shopButton. It hands control to the page callback when one is set.
     */
    private void onHelpButtonClick(View v) {
        try {
            if (mPageCallback != null) {
                mPageCallback.onComplete();
            }
        } catch (Exception ignored) {

        }
    }



    // Description: Process an action on a transaction item, such as starting, sharing, opening a barcode or web link, or giving feedback.
    // Argument: View view - the fragment's root view, ListItem item - the clicked item, JSONObject itemJson - the item data holding the "link" action,
    //           View mainView, View barcodeView - views of the clicked item.
    // Return: None.

    private void onItemAction(View view, ProductsRecyclerAdapter.ListItem item, JSONObject itemJson, View mainView, View barcodeView) {


        // get boughtProduct
        BoughtProduct boughtProduct = item.getProduct();
        // The link action runs first. The barcode handling below skips a barcode the link already opened.
        JSONObject actionLink = itemJson.optJSONObject("link");

        // The switch needs both a product and a link object, and an unknown type does nothing.
        // start and start-confirm pass startStamp true. selfstamp passes false, so a selfstamp
        // link with no method reaches fetchWithErrorDialog with "selfstamp" as the stamp action.
        if (boughtProduct != null && actionLink != null) {
            String actionType = actionLink.optString("type");
            switch (actionType) {
                case "sharecode":
                    // The whole item JSON is passed, because shareTicketCode reads the nested link
                    // object itself.
                    shareTicketCode(itemJson);
                    break;
                case "url":
                    ShopDetailsBuilder.openLink(getActivity(), actionLink);
                    break;
                case "start":
                    handleMethodLink(actionLink, view, boughtProduct, true, false);
                    break;
                case "start-confirm":
                    handleMethodLink(actionLink, view, boughtProduct, true, true);
                    break;
                case "barcode":
                    openBarcodeOrWeb(itemJson, boughtProduct);
                    break;
                case "geo":
                    ShopDetailsBuilder.openMaps(getActivity(), actionLink);
                    break;
                case "selfstamp":
                    handleMethodLink(actionLink, view, boughtProduct, false, false);
                    break;
                case "webview":
                    openWebLink(actionLink);
                    break;
                case "feedback":
                    // Feedback opens only when the clicked item supplied a barcode view.
                    if (barcodeView != null) {
                        openFeedback(actionLink, boughtProduct);
                    }
                    break;
            }
        }

        // Opens the barcode when the item itself is of type "barcode" or its view already shows
        // one. A barcode item is not opened again when its link action already opened it.
        if (itemJson.optString("type").equals("barcode")) {
            // A barcode item is skipped here only when the switch above already opened it, i.e.
            // when it had a product and a link of type barcode.
            if (boughtProduct == null || actionLink == null || !actionLink.optString("type").equals("barcode"))
                openBarcodeOrWeb(itemJson, boughtProduct);
        } else {
            if (mainView instanceof DisplayTextLayout) {
                boolean wasBarcodeLoaded = ((DisplayTextLayout) mainView).isBarcodeLoaded();
                if (wasBarcodeLoaded) {
                    // open barcode
                    openBarcodeOrWeb(itemJson, boughtProduct);
                }
            }
        }

        // Scrolls the tapped item into view. A fresh RecyclerView.State is passed instead of the
        // list's own, and any exception is logged without stopping the tap.
        try {
            int pos = productsAdapter.indexOfItem(item);
            RecyclerView.LayoutManager mLayoutManager = binding.productDisplayList.getLayoutManager();
            if (mLayoutManager != null)
                mLayoutManager.smoothScrollToPosition(binding.productDisplayList, new RecyclerView.State(), pos);
        } catch (Exception e) {
            Log.e(TAG, "Exception in smoothScrollToPosition", e);
        }
    }

    // Description: Process the JSON object that passes the type of link and how the start function should behave (with an awaiting confirmation dialog or not).
    // Argument: JSONObject actionLink - Link JSON object with the desired type of action from item, View view - eg. the card parent that the item is a child of
    //           BoughtProduct product - the item being launched on, Boolean startStamp- Is the boolean for if a product requires stamp starting to activate.
    //           Boolean withConfirmation - whether to ask the user for confirmation first.
    // Return: None.

    private synchronized void handleMethodLink(JSONObject actionLink, View view, BoughtProduct product, boolean startStamp, boolean withConfirmation) {
        if (getActivity() == null) {
            return;
        }

        // method says how the user confirms the start. finger leads to the pattern dialog and
        // camera to CaptureActivity. When both are listed, finger wins because it is checked
        // first. An empty method goes to the plain stamp paths.
        String str = actionLink.optString("method", "");
        boolean usePin = false;
        boolean useCamera = false;

        if (!str.isEmpty()) {
            String[] methods = AccountParser.parseMethods(str);
            for (String method : methods) {
                if (method.equals("finger")) {
                    usePin = true;
                }
                if (method.equals("camera")) {
                    useCamera = true;
                }
            }
        }

        // With withConfirmation, the dialog's positive button leads to the same call the else
        // branch makes directly, via onStartConfirmed or onCaptureConfirmed.
        if (usePin) {
            if (withConfirmation) {
                ConfirmDialogFragment.showWithText(
                        getActivity().getSupportFragmentManager(), null,
                        getString(R.string.dialog_are_you_sure),
                        (dialog, which) -> onStartConfirmed(product, startStamp, dialog, which));
            } else {
                showDrawArea(product, startStamp);
            }
        } else if (useCamera) {
            if (withConfirmation) {
                ConfirmDialogFragment.showWithText(
                        getActivity().getSupportFragmentManager(), null,
                        getString(R.string.dialog_are_you_sure),
                        (dialog, which) -> onCaptureConfirmed(view, product, startStamp, dialog, which));
            } else {
                openCapture(view, product, startStamp);
            }
        } else {
            // With no method, startStamp true goes through startWithConfirm's busy check, debounce
            // and optional dialog. false sends the link's own type as the stamp action.
            if (startStamp) {
                startWithConfirm(view, product, withConfirmation);
            } else {
                String repStamp = actionLink.optString("type", "");
                fetchWithErrorDialog(view, product, repStamp);
            }
        }
    }

    // Description: Share the ticket code link through the system share sheet.
    // Argument: JSONObject link object that contains the "link" with the code and value to share.
    // Return: None.

    private synchronized void shareTicketCode(JSONObject link) {
        // The argument is the item JSON, and the share data sits in its nested link object.
        // Nothing is shared when that object is missing.
        JSONObject objectLink = link.optJSONObject("link");
        if (objectLink == null) {
            return;
        }

        String val = objectLink.optString("value");
        String key = objectLink.optString("code");

        // Sharing needs a non-empty code and an attached activity. The shared text and the chooser
        // title are both the link's value.
        if (!key.isEmpty() && getActivity() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_ticket_code));
            sendIntent.putExtra(Intent.EXTRA_TEXT, val);
            sendIntent.setType("text/plain");
            getResources().getString(R.string.share_ticket_code);
            Intent shareIntent = Intent.createChooser(sendIntent,
                    val);
            startActivity(shareIntent);
        }
    }

    // Description: Processing the received response with loaded basket/transactions.
    // Argument: ApiResponse response.
    // Return: None.

    private void onDataLoaded(ApiResponse response) {
        if (response != null) {

            // The refresh spinner stops whether or not a response arrived. Scrolling to 0 first
            // makes the reloaded list start at the top.
            binding.swiperefresh.setRefreshing(false);
            binding.productDisplayList.scrollToPosition(0);
            final Basket products = response.getData(Basket.class);
            showProducts(products);
        } else {
            binding.swiperefresh.setRefreshing(false);
        }
    }

    // Description: Look for a product that uses HCE NFC and make sure NFC is turned on.
    // Argument: None.
    // Return: None

    private void checkNfcForProducts() {
        {
            // Walks the current list and stops at the first product whose NFC mode matches. getNfc
            // must not return null for any product checked before the match.
            ArrayList<BoughtProduct> products = getProductItems();
            if (products.size() > 0) {
                for (int i = 0; i < products.size(); ++i) {
                    BoughtProduct product = products.get(i);
                    // Only this exact NFC mode string triggers the prompt, and one match is
                    // enough.
                    if (product.getNfc().equals("hce_kitkat_nfc-a_iso-dep")) {
                            ensureNfcIsOn();
                        break;
                    }
                }
            }
        }

    }




    // Description: Toggle the history part of the list.
    // Argument: None.
    // Return: None.

    private void toggleShopState() {
        // Expanding shows the fabs and scrolls to the first item after the last active one when it
        // exists. With last active index 2 and 5 items, 5 >= 4, so position 3 is shown. With 3
        // items, position 2 is shown. An index of -1 leaves the scroll alone.
        if (!productsAdapter.isHistoryExpanded()) {
            binding.fabs.getRoot().setVisibility(View.VISIBLE);
            productsAdapter.setHistoryExpanded(true);

            int lastIndex = productsAdapter.getLastActiveIndex();

            if (lastIndex != -1) {
                if (productsAdapter.getItemCount() >= lastIndex + 2) {
                    binding.productDisplayList.scrollToPosition(lastIndex + 1);
                } else {
                    binding.productDisplayList.scrollToPosition(lastIndex);
                }
            }
        } else {
            // Collapsing hides the fabs. When no active items remain, it falls back to the
            // empty-state views.
            binding.fabs.getRoot().setVisibility(View.GONE);
            productsAdapter.setHistoryExpanded(false);
            if (productsAdapter.getActiveCount() <= 0) {
                showEmptyState();
            }
        }
        // Rebinds in both branches, so the rows reflect the new expanded state.
        productsAdapter.notifyDataSetChanged();
    }

    /**
     * Down fab. It looks for the next expanded item after the selected one, puts it at the top and
     * selects it. When -1 comes back, nothing moves.
     */
    private void moveSelectorDown() {
        int pos;
        int position = productsAdapter.getSelectedIndex();
        if ((pos = productsAdapter.findNextExpanded(position + 1)) != -1) {
            Log.d(TAG, "moveSelectorDown: position " + pos);
            scrollToPosition(pos);
            productsAdapter.selectActive(pos);
        }
    }

    /**
     * Up fab. It looks for the previous expanded item before the selected one. It scrolls to pos +
     * 1 before checking, so when -1 comes back the list still goes to position 0. When an item is
     * found, the list then scrolls to it and selects it.
     */
    private void moveSelectorUp() {
        int pos;
        int position = productsAdapter.getSelectedIndex();
        pos = productsAdapter.findPreviousExpanded(position - 1);
        scrollToPosition(pos + 1);
        if (pos != -1) {
            Log.d(TAG, "moveSelectorUp: position " + pos);
            scrollToPosition(pos);
            productsAdapter.selectActive(pos);
        }
    }

    /**
     * True from scheduleFetch until the ping callback reports an error or completion, so repeated
     * onResume calls leave at most one fetch pending.
     */
    private boolean isFetchScheduled = false;

    /**
     * The handler is on the main looper, so fetchProducts runs on the UI thread 500 ms later
     * whatever thread called this.
     */
    public void scheduleFetch() {
        if (isFetchScheduled)
            return;

        isFetchScheduled = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::fetchProducts, 500);
    }

    /**
     * Counts only active products, unlike countProductItems, which counts every list item. Returns
     * 0 before the adapter exists.
     */
    public int getProductCount() {
        int count = 0;
        if (productsAdapter != null) {
            count = productsAdapter.getActiveCount();
        }
        return count;
    }


    @Override
    public BoughtProduct createTransaction() {
        BoughtProduct activeProduct = null;
        if (binding.productDisplayList != null && productsAdapter != null) {
            // Scrollable List view
            activeProduct = productsAdapter.getSelectedItem().getProduct();
            if (activeProduct == null) {
                ArrayList<ProductsRecyclerAdapter.ListItem> items = productsAdapter.getItemsSnapshot();
                // A negative position from findSelectedPosition is clamped to 0 and stored in
                // mSelectedPosition.
                if ((mSelectedPosition = findSelectedPosition()) < 0)
                    mSelectedPosition = 0;
                int selectedPosition = mSelectedPosition;
                int lastPosition = findLastVisiblePosition();
                if (lastPosition < 0) lastPosition = 0;

                // find the first complete visible item
                if (items != null && items.size() > 0 && items.size() > lastPosition) {
                    while (selectedPosition < lastPosition) {
                        if (!items.get(selectedPosition).isActive()) {
                            selectedPosition++;
                            continue;
                        }
                        break;
                    }
                }
            }
        }

        if (activeProduct != null) {
            Log.d(TAG, "Selected Active Product : " + activeProduct.getProductSku());
        }

        return activeProduct;
    }

    @Override
    public void onShow() {
        // When the page is shown while resumed, it switches to the loading views. The list returns
        // once updateButtons or showEmptyState runs on new data.
        Log.e(TAG, "handleFailed");
        if (mIsResumed) {
            hideListState();
        }
    }



    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding the page restores brightness and screen-on. Becoming visible does nothing here,
        // because onStateChanged handles raising them.
        super.onVisibilityChanged(visible);

        if (!visible) {
            stopNfcAndPolling();
        }
    }


    // Description: Called when the page becomes active or inactive. Updates brightness, screen-on state, the NFC check and the buttons.
    // Argument: boolean active - Whether the ProductsListFragment page is active.
    //           int history - The history state to apply.
    // Return: None.
    private boolean skipNextResume = false;

    @Override
    public void onStateChanged(boolean active, int history) {
        Log.d(TAG, "setActive: " + active + " history: " + history);

        if (active) {
            if (!mIsPageActive) {
                mIsPageActive = true;
            }

            // The adapter gets the list's current height as its reference. Before the first layout
            // that height is 0.
            if(productsAdapter != null){
                if(binding.productDisplayList != null) {
                    productsAdapter.setReferenceHeight(binding.productDisplayList.getHeight());
                }
            }

            // Fabs show when the last active index is at least 1, i.e. when there are at least two
            // items up to the last active one.
            if (null != productsAdapter && (productsAdapter.getLastActiveIndex() >= 1)) {
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.fabs.getRoot().setVisibility(View.GONE);

            }
            productsAdapter.notifyDataSetChanged();
            // The skip set by a cancelled repurchase is consumed by one active call, which then
            // does no brightness, NFC or button work.
            if (!skipNextResume) {
                // With active products, brightness and screen-on are raised and the NFC prompt may
                // show. Without any, both are restored.
                if (getProductCount() > 0) {
                    startNfcAndPolling();
                    checkNfcForProducts();
                }
                else {
                    stopNfcAndPolling();
                }
                updateButtons(history);
            } else {
                skipNextResume = false;
            }
        } else {
            stopNfcAndPolling();
        }
    }



    // Description: Update the buttons, the history state and the list views for the current products.
    private void updateButtons(int history) {
        // productsCount counts every list item, while count counts only active ones. The history
        // button follows the first; the fabs and the padding follow the second.
        int productsCount = countProductItems();
        int count = getProductCount();

        final boolean hasProducts = productsCount > 0;

        if(hasProducts){
            if(binding.historyButton != null){
                binding.historyButton.setVisibility(View.VISIBLE);
                if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                    binding.offlineViewErrorTxt.setVisibility(View.GONE);
                    binding.shopButton.setVisibility(View.GONE);
                }
            }

            // The up/down fabs show only with two or more active items.
            if (count > 1) {
                binding.fabs.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.fabs.getRoot().setVisibility(View.GONE);
            }

            if(productsAdapter != null) {
                // history 1 expands and 2 collapses. Any other value, such as the 3 passed by
                // showProducts, leaves the expanded state as it is.
                if (history == 1) {
                    productsAdapter.setHistoryExpanded(true);
                    productsAdapter.notifyDataSetChanged();
                } else if (history == 2) {
                    productsAdapter.setHistoryExpanded(false);
                    productsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no items, the history and empty views are hidden only when historyButton exists
            // in the layout.
            if(binding.historyButton != null){
                binding.historyButton.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.GONE);

                if (FeatureFlags.getInstance().isEnabled("SHOW_SHOP_BUTTON")) {
                    binding.offlineViewErrorTxt.setVisibility(View.GONE);
                    binding.shopButton.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        }

        // Padding is cleared unless there is exactly one active item, in which case the layout's
        // own padding stays.
        if (binding.productDisplayList != null && count != 1) {
            binding.productDisplayList.setPadding(0, 0, 0, 0);
        }

        //Show the product list if there are products or the loaded list is empty, otherwise the loading views.
        if(productsCount > 0 || isListEmpty){
            // A pending skipNextResume also holds back the switch to the list or empty state.
            if(!skipNextResume){
                showEmptyState();
            }
        }else{
            hideListState();
        }

    }

    @Override
    public void onAttach(Context context) {
        // The guard is created here, before any view exists, so onStart and the screen-on helpers
        // find it. getActivity already returns the host after super.onAttach.
        super.onAttach(context);

        screenTimeoutGuard = new ScreenTimeoutGuard();
        screenTimeoutGuard.attachActivity(getActivity());

        refreshTickets();
    }

    /**
     * Set in showProducts and false until the first load. It lets an empty loaded list show the
     * empty state instead of the loading views.
     */
    private boolean isListEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProductsListBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        final ViewGroup root = view.findViewById(R.id.root);
        // getLayoutTransition is null unless the layout gives root one. Enabling CHANGING also
        // animates size changes of the children, not only their adds and removes.
        LayoutTransition transition = root.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        binding.fabs.getRoot().setVisibility(View.GONE);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());


        binding.showProductsButton.setOnClickListener(this::onFabClick);

        binding.swiperefresh.setOnRefreshListener(this::onRefreshAction);

        binding.loadingProductsLayout.setVisibility(View.GONE);
        // Keeps four off-screen item views ready before they go back to the shared pool.
        binding.productDisplayList.setItemViewCacheSize(4);

        if (getActivity() != null)
            binding.productDisplayList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));

        // Uses the vertical manager below, which logs and swallows IndexOutOfBoundsException
        // during layout.
        binding.productDisplayList.setLayoutManager(new IgnoreErrorsLinearLayoutManager(getActivity()));

        // Turning off change animations stops changed rows from crossfading on every
        // notifyDataSetChanged.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) binding.productDisplayList.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        productsAdapter = new ProductsRecyclerAdapter();
        binding.productDisplayList.setAdapter(productsAdapter);


        new CenterSnapHelper().attachToRecyclerView(binding.productDisplayList);

        FormatUtils.tintDrawables(binding.historyButton.getCompoundDrawablesRelative(), ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        binding.historyButton.setOnClickListener(this::onShopButtonClick);

        FormatUtils.tintDrawables(binding.shopButton.getCompoundDrawablesRelative(), ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        binding.shopButton.setOnClickListener(this::onHelpButtonClick);

        binding.productDisplayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int mState) {
                super.onScrollStateChanged(recyclerView, mState);
                // Selection follows scrolling only through state changes, because onScrolled does
                // nothing.
                selectCenteredItem(recyclerView, mState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        binding.fabs.downFab.setOnClickListener(this::onDownClick);
        binding.fabs.upFab.setOnClickListener(this::onUpClick);

        productsAdapter.setHistoryToggleListener(this::onListChanged);
        // The root view is captured here and passed as onItemAction's first argument, which hands
        // it on to the stamp and capture paths.
        productsAdapter.setItemClickListener((item, actionLink, mainView, barcodeView) -> onItemAction(view, item, actionLink, mainView, barcodeView));
        // Before layout the height is 0. onStart and onStateChanged set it again later.
        productsAdapter.setReferenceHeight(binding.productDisplayList.getHeight());
        binding.productDisplayList.scrollToPosition(0);

        if (getActivity() != null) {
            // Scoped to the activity, so the result is shared with other users of MainViewModel.
            // It is observed with the view's lifecycle, so delivery stops along with the view.
            viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
            viewModel.getTransactionResult().observe(getViewLifecycleOwner(), this::onDataLoaded);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        mIsResumed = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the click listener and detaches the adapter, so neither keeps the destroyed view
        // and the lambda that captured it alive.
        if (productsAdapter != null) {
            productsAdapter.setItemClickListener(null);
        }
        if (binding.productDisplayList != null) {
            binding.productDisplayList.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // dismissAllowingStateLoss is used because the state may already be saved by the time
            // of detach. Errors are only logged.
            if (barcodeDialog != null) {
                barcodeDialog.dismissAllowingStateLoss();
            }
        } catch (Exception ignored) {
            Log.e(TAG, "Exception when dismissing barcode dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        // An offline ping is scheduled only when there is no network. It runs 500 ms later, at
        // most once at a time.
        if (!PaymentSdk.getInstance().hasNetwork()) {
            scheduleFetch();
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-attached on every start, so the guard works with the current activity.
        screenTimeoutGuard.attachActivity(getActivity());

        // Every start resets the list to the top with item 0 selected, after refreshing the
        // adapter's reference height.
        if (productsAdapter != null) {
            if (binding.productDisplayList != null) {
                productsAdapter.setReferenceHeight(binding.productDisplayList.getHeight());
                binding.productDisplayList.scrollToPosition(0);
                productsAdapter.selectActive(0);
            }
        }

        mIsResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        mIsResumed = false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIsResumed = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    // Description: Sets the callback of the page.
    // Argument: Callback callback.
    // Return: None.

    @Override
    public void setCallback(Callback callback) {
        this.mPageCallback = callback;
    }

    @Override
    public void onTransactionsLoaded(Basket basket) {
        showProducts(basket);
    }

    /**
     * A vertical, non-reversed manager. A layout pass that throws IndexOutOfBoundsException is
     * logged instead of propagating.
     */
    public static class IgnoreErrorsLinearLayoutManager extends LinearLayoutManager {

        IgnoreErrorsLinearLayoutManager(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBoundsException in RecyclerView");
            }
        }
    }

    private void onConfirmRestart(View view, BoughtProduct product, DialogInterface dialog, int buttonIndex) {
        // Only the positive button starts the stamp. Neither the busy flag nor the 5-second
        // debounce is checked again after the dialog.
        if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
            startStamp(view, product);
        }
    }

    private ApiCallback createFetchCallback() {
        // Both outcomes clear isFetchScheduled, so the next onResume can schedule again.
        return new ApiCallback() {
            @Override
            public void onError(ApiResponse resp) {
                isFetchScheduled = false;
            }

            @Override
            public void onComplete() {
                isFetchScheduled = false;
            }
        };
    }

    private void fetchProducts() {
        // Runs from the delayed handler in scheduleFetch. The callback resets the scheduling flag.
        PaymentSdk.getInstance().pingServerOffline(createFetchCallback());
    }

    private void onUpClick(View v) {
       moveSelectorUp();
    }

    private void onDownClick(View v) {
        moveSelectorDown();
    }

    private void onStartConfirmed(BoughtProduct product, boolean startStamp, DialogInterface dialog, int buttonIndex) {
        // The positive button shows the pattern dialog; other buttons do nothing.
        if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
            showDrawArea(product, startStamp);
        }
    }

    private void onCaptureConfirmed(View view, BoughtProduct product, boolean startStamp, DialogInterface dialog, int buttonIndex) {
        // The positive button opens CaptureActivity; other buttons do nothing.
        if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
            openCapture(view, product, startStamp);
        }
    }

    private void onBarcodeDismiss(DialogInterface dialog, int which) {
        // Clears the reference so that onDetach does not try to dismiss a dialog that has already
        // closed.
        barcodeDialog = null;
    }

    private void onNfcSettingsChoice(DialogInterface dialog, int result) {
        // Yes opens the wireless settings screen, where NFC can be turned on. Any other choice
        // leaves things as they are.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    private void onListChanged() {
        // Registered as the adapter's history toggle listener. Each call flips between the
        // expanded and collapsed history.
        toggleShopState();
    }

}
