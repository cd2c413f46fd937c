/*
 * Shop screen that loads a product tree from the payment SDK into a recycler view, lets the user
 * drill into categories, and turns a product tap into a product query and then a purchase
 * activity. onStart loads the shop, skipping the cache only the first time. A response with error
 * code 1 is retried after ten seconds, and other failures go to handleError. Category taps store
 * the chosen category and show its heading, and tapping the heading re-selects it. A progress
 * dialog covers each product request and closes when the response arrives.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ErrorHelper;
import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;
import app.model.ApiResponse;
import app.model.Product;
import app.security.AccountParser;
import app.user.UserSession;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.payiq.vilkku.R;

import org.json.JSONObject;

import app.model.ApiError;

import app.purchase.PurchaseObject;

public class ShopFragment extends Fragment
{
    /**
     * Non-null when we're navigated in the product hierarchy
     */
    private JSONObject shopData = null;

    /*
     * Display spinner while shop is being loaded
     */
    private ProgressBar progressSpinner = null;

    /**
     * Progress dialog shown while products are requested
     */
    private DialogFragment loadingDialog = null;

    /**
     * The first load of the shop skips the cache, later loads on start may use it
     */
    private boolean initialLoad = true;

    /**
     * This is the adapter that contains the shop data shown in the recycler view
     */
    private final ShopAdapter adapter = new ShopAdapter();

    public ShopFragment()
    {
        // Required empty public constructor
    }

    /**
     * The dialog appears only when the SDK reports no network; any exception while showing it is
     * logged and swallowed.
     */
    private void showBadConnectionDialog()
    {
        if(!PaymentSdk.getInstance().hasNetwork())
        {
            try
            {
                ConfirmDialogFragment dialog = ConfirmDialogFragment.showResources(getActivity().getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message);
                dialog.setDismissListener(di -> onConnectionDialogDismiss(di));
            }
            catch (Exception e)
            {
                Log.e("ShopFragment", e.getMessage());
            }
        }
    }

    /**
     * Handles each shop load. Status 1 with JSON fills the adapter. Status 0 with error code 1
     * schedules a retry. Any other status except 1 hides the spinner and goes through handleError.
     */
    private boolean onShopResponse(boolean reload, ApiResponse response)
    {
        if(response.getStatus() == 1)
        {
            // This local shadows the shopData field, so loading the shop never changes the current
            // category.
            JSONObject shopData = response.getJson();
            if (shopData != null)
            {
                adapter.setData(shopData);
                // The spinner stays visible when the data yields no items.
                if(adapter.getItemCount() > 0)
                    progressSpinner.setVisibility(View.GONE);
            }
        }

        // Retry later when there was no connection
        if(response.getStatus() == 0 && response.getErrorCode() == 1)
        {
            // The retry repeats with the same reload flag, so a forced cache skip stays forced,
            // and it happens again every 10000 ms for as long as this error keeps coming back.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryLoad(reload), 10000);
        }
        // Any other failure stops the spinner and is shown like a failed product request.
        else if(response.getStatus() != 1)
        {
            progressSpinner.setVisibility(View.GONE);
            handleError(response);
        }

        return true;
    }

    /**
     * The loading dialog closes first, so it goes away on both success and failure; status 1
     * continues to openPurchase with the queried object.
     */
    private boolean onProductResponse(PurchaseObject purchaseObject, ApiResponse response)
    {
        dismissLoadingDialog();

        if(response.getStatus() == 1)
        {
            // Proceed with buying
            openPurchase(purchaseObject);
        }

        else
            handleError(response);

        return false;
    }

    /**
     * When a button is clicked react to shop navigation and product purchases
     * @param object The JSON object representing the button
     * @param type The shop entry type, 0 for a category button
     */
    private void onItemClick(JSONObject object, int type, View view)
    {
        if(object != null)
        {
            // Type 0 is a category: it becomes the current shopData, its name goes into the
            // heading and the adapter switches to it. Any other type is treated as a product and
            // queried by its id alone.
            if(type == 0)
            {
                shopData = object;
                shopMainHeading.setVisibility(View.VISIBLE);
                String category = AccountParser.getId(shopData);
                String name = AccountParser.getName(shopData);
                categoryHeading.setText(name);

                adapter.selectCategory(category);
            }

            else
            {
                // optString yields an empty string when id is absent, and that empty string is
                // still sent as the single product id.
                String productId = object.optString("id");
                ArrayList<String> products = new ArrayList<>();
                products.add(productId);

                requestProducts(products);
            }
        }
    }

    private void requestProducts(final ArrayList<String> products)
    {
        showLoadingDialog();
        // The response arrives later through onProductResponse, which closes the dialog opened
        // here.
        PaymentSdk.getInstance().getGeolocation().queryProducts(products, null, null, (purchaseObject, apiResponse) -> onProductResponse(purchaseObject, apiResponse));
    }

    /**
     * Heading row and its category label, bound in onCreateView and updated by onItemClick and
     * refreshHeading.
     */
    private LinearLayout shopMainHeading;
    private TextView categoryHeading;

    // Listeners

    private static void onRetryDialogDismiss(DialogInterface dialog)
    {

    }

    /*
     This routine shows a loading dialog only if it is not yet shown.
     */
    public void showLoadingDialog()
    {
        // The null check stops repeated requests from stacking dialogs; if showing fails,
        // loadingDialog stays null, so the next request tries again.
        if(loadingDialog == null)
        {
            try
            {
                loadingDialog = ProgressDialogFragment.showProgress(getActivity().getSupportFragmentManager());
            }
            catch (Exception e)
            {
                Log.e("ShopFragment", e.getMessage());
            }
        }
    }

    /**
     * Dismiss product loading dialog
     */
    public void dismissLoadingDialog()
    {
        if(loadingDialog != null)
            loadingDialog.dismiss();

        // Cleared even when it was already null, so the next showLoadingDialog can open a new
        // dialog.
        loadingDialog = null;
    }

    /**
     * The stored category is re-selected in the adapter and the adapter's result is kept. The
     * heading stays visible only when that result has an id that is neither null nor the text
     * "null"; otherwise it is hidden.
     */
    public synchronized void refreshHeading()
    {
        if(shopData == null)
            return;

        String categoryId = AccountParser.getId(shopData);
        // shopData takes the adapter's result, which may be null, and a null result makes later
        // calls return early.
        shopData = adapter.selectCategory(categoryId);
        boolean validCategory = false;
        if(shopData != null)
        {
            String id = AccountParser.getId(shopData);
            validCategory = (id != null && !id.equals("null"));
        }

        if(validCategory)
        {
            shopMainHeading.setVisibility(View.VISIBLE);
            String name = AccountParser.getName(shopData);
            categoryHeading.setText(name);
        }

        else
        {
            shopMainHeading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // The adapter gets the context here and again on each start.
        adapter.setContext(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.shop_recyclerview);
        shopMainHeading = view.findViewById(R.id.shop_main_heading);
        progressSpinner = view.findViewById(R.id.progressSpinner);
        categoryHeading = view.findViewById(R.id.shop_category_heading);

        if (recyclerView != null)
        {
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

        // The heading starts hidden until a category is chosen.
        shopMainHeading.setVisibility(View.GONE);
        shopMainHeading.setOnClickListener(this::onHeadingClick);
        // Item clicks reach onItemClick with the entry's JSON, its type and the view.
        adapter.setItemClickListener((object, type, view1) -> onItemClick(object, type, view1));
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        adapter.setContext(getContext());
        // initialLoad is true only on the first start, so only that load skips the cache, and each
        // later start reloads with the cache allowed.
        loadShop(initialLoad);
        initialLoad = false;
    }

    public void loadShop(boolean reload)
    {
        progressSpinner.setVisibility(View.VISIBLE);
        // A null mode leaves cache use to the SDK; the spinner is shown before every request,
        // retries included.
        String mode = reload ? "force_skip_cache" : null;
        PaymentSdk.getInstance().getProducts(response -> onShopResponse(reload, response), mode);
    }

    public void openPurchase(PurchaseObject purchaseObject)
    {
        // A missing object or an empty product list broadcasts RELOAD_WEBSHOP locally and shows
        // the not-buyable dialog instead of opening a purchase.
        if(purchaseObject == null || purchaseObject.getProducts().size() == 0)
        {
            Intent intent = new Intent("RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            ConfirmDialogFragment dlgConfirm = ConfirmDialogFragment.showResources(getActivity().getSupportFragmentManager(), R.string.not_buyable_now, 0);
            dlgConfirm.setDismissListener(di -> onRetryDialogDismiss(di));
            return;
        }

        // For a logged-in user the target class is picked by successive overrides.
        // PurchaseActivity is the default. The payment selection screen replaces it when no
        // account is set. The travel order wizard replaces both when the product has the VINKA
        // flag.
        if(UserSession.getInstance().isLoggedIn())
        {
            Intent buyIntent = new Intent();
            buyIntent.setClass(getActivity(), PurchaseActivity.class);

            // Select a card from list if we don't have a preferred or selected one
            if(purchaseObject.getAccount() == null)
                buyIntent.setClass(getActivity(), SelectPaymentPrePurchaseActivity.class);

            // Use travelcard wizard, if VINKA tag
            if(purchaseObject.getProduct().getFlags().contains("VINKA"))
                buyIntent.setClass(getActivity(), TravelOrderWizardActivity.class);

            buyIntent.putExtra("PURCHASEOBJECT", purchaseObject);
            buyIntent.putExtra("MessageText", purchaseObject.getProduct().getMessage());
            buyIntent.putExtra("SELECTED_PRODUCTS", purchaseObject.getProduct());
            // SINGLE_TOP keeps a second copy from starting when the target activity is already on
            // top of the stack.
            buyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(buyIntent);
        }

        else
        {
            // Use travelcard wizard, if VINKA tag
            Intent buyIntent = new Intent();
            // Without login, only PurchaseActivity or the VINKA wizard is used, there is no
            // account selection step and no message text extra; the selected product is attached
            // only for the wizard.
            buyIntent.setClass(getActivity(), PurchaseActivity.class);
            buyIntent.putExtra("PURCHASEOBJECT", purchaseObject);

            Product product = purchaseObject.getProduct();
            if(product != null && product.getFlags().contains("VINKA"))
            {
                buyIntent.setClass(getActivity(), TravelOrderWizardActivity.class);
                buyIntent.putExtra("SELECTED_PRODUCTS", purchaseObject.getProduct());
            }


            buyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(buyIntent);
        }
    }

    private static void onConnectionDialogDismiss(DialogInterface dialog)
    {
    }

    private static void onRejectedDialogDismiss(DialogInterface dialog)
    {
    }

    private static void onNotBuyableDialogDismiss(DialogInterface dialog)
    {
    }

    /**
     * Maps error codes to dialogs. Code 1 shows the connection dialog, but only when the network
     * is down. Code 27 shows the error message when it is not empty. Any other code goes to
     * ErrorHelper and then also shows a message that is not empty.
     */
    public void handleError(ApiResponse response)
    {
        ApiError error = response.getError();
        int errorCode = response.getErrorCode();
        switch(errorCode)
        {
            // No connection
            case 1:
                Log.e("ShopFragment", "No connection " + errorCode);
                showBadConnectionDialog();
                break;

            // Rejected with a message
            case 27:
                Log.e("ShopFragment", "rejected with message");
                // A rejection without message text shows nothing beyond the log line.
                if(error.getMessage() != null && !"".equals(error.getMessage()))
                {
                    String message = error.getMessage();
                    try
                    {
                        ConfirmDialogFragment dlg = ConfirmDialogFragment.showText(getActivity().getSupportFragmentManager(), getString(R.string.not_buyable_now), message);
                        dlg.setDismissListener(di -> onRejectedDialogDismiss(di));
                    }
                    catch (Exception e)
                    {
                        Log.e("ShopFragment", e.getMessage());
                    }
                }

                break;

            default:
                Log.e("ShopFragment", "Error code " + errorCode);

                try
                {
                    // ErrorHelper runs first, and a message that is not empty then gets its own
                    // dialog; an exception from either step is logged and ends this branch.
                    ErrorHelper.handleError(getActivity().getSupportFragmentManager(), getActivity(), response);
                    if(error.getMessage() != null && !"".equals(error.getMessage()))
                    {
                        String message = error.getMessage();
                        ConfirmDialogFragment dlg = ConfirmDialogFragment.showText(getActivity().getSupportFragmentManager(), getString(R.string.not_buyable_now), message);
                        dlg.setDismissListener(di -> onNotBuyableDialogDismiss(di));
                    }
                }
                catch (Exception e)
                {
                    Log.e("ShopFragment", e.getMessage());
                }
                break;
        }
    }

    private void retryLoad(boolean skip)
    {
        loadShop(skip);
    }

    // Refresh the category heading when it's clicked
    private void onHeadingClick(View button)
    {
        // refreshHeading rechecks the stored category and hides the heading if the adapter no
        // longer resolves it.
        refreshHeading();
    }
}
