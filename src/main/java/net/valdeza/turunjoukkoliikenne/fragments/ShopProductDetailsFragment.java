/*
 * Product details screen that expands a product's display entries into a recycler view. Link taps
 * open maps, web links, the travel card list or user settings, or start a purchase. setProduct
 * must run after onCreateView, because it writes into the bound heading; it also stores the
 * product JSON that buy later turns into a Product. buy passes the product's own account only when
 * it can cover the IQ_BONUS price, and the SDK's consumer account otherwise. startPurchase then
 * picks the activity to launch, and each launcher's result either finishes the host activity or
 * runs buy again.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FragmentShopProductDetailsBinding;

import app.dialog.ConfirmDialogFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import app.common.ShopDetailsBuilder;

import java.util.HashMap;
import java.util.Set;

import net.valdeza.turunjoukkoliikenne.activities.AddConsumerAccountActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.PaymentSdk;

import app.model.PaymentAccount;
import app.model.Product;
import app.purchase.PurchaseObject;

import app.user.UserSession;

public class ShopProductDetailsFragment extends Fragment
{
    private FragmentShopProductDetailsBinding binding;

    final ShopItemAdapter adapter = new ShopItemAdapter();

    private JSONObject product = null;

    /**
     * The three launchers are registered in the constructor, as AndroidX requires. paymentLauncher
     * reports to onPurchaseResult and purchaseLauncher reports to onPaymentResult.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher;
    private final ActivityResultLauncher<Intent> purchaseLauncher;
    private final ActivityResultLauncher<Intent> addAccountLauncher;

    public ShopProductDetailsFragment()
    {
        this.paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPurchaseResult);
        this.addAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddAccountResult);
        this.purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPaymentResult);
    }

    private void onLinkClick(JSONObject object, int type, View view)
    {
        if(object == null)
            return;

        // Only entries with a link object react: the link type picks the action, and any other
        // type does nothing.
        JSONObject link = object.optJSONObject("link");
        if(link != null)
        {
            String linkType = link.optString("type");
            if(linkType != null)
            {
                if (linkType.equals("geo"))
                {
                    ShopDetailsBuilder.openMaps(getActivity(), link);
                }

                else if (linkType.equals("url"))
                {
                    ShopDetailsBuilder.openLink(getActivity(), link);
                }

                else if (linkType.equals("buy"))
                {
                    buy();
                }

                else if (linkType.equals("travelcard"))
                {
                    Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
                    startActivity(intent);
                }

                else if (linkType.equals("usersettings"))
                {
                    Intent intent = new Intent(getActivity(), SettingsUserInfoActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reached through paymentLauncher from the logged-in flow; it finishes the host activity
     * whatever the result code.
     */
    private void onPurchaseResult(ActivityResult result)
    {
        if(getActivity() != null)
            getActivity().finish();
    }

    /**
     * After the account screen returns OK, buy runs again and looks up both accounts afresh.
     */
    private void onAddAccountResult(ActivityResult result)
    {
        if(result.getResultCode() == Activity.RESULT_OK)
            buy();
    }

    /**
     * Reached through purchaseLauncher from the flow without login; only RESULT_OK closes the host
     * activity, so cancelling returns to the details.
     */
    private void onPaymentResult(ActivityResult result)
    {
        if(result.getResultCode() == Activity.RESULT_OK && getActivity() != null)
            getActivity().finish();
    }

    /**
     * The allowed account types are the keys of the product's price map, passed as a string array,
     * and the intent is launched only for the positive button.
     */
    private void onAddAccountChoice(Product selectedProduct, DialogInterface dialogInterface, int which)
    {
        Intent intent = new Intent(getActivity(), AddConsumerAccountActivity.class);
        Set<String> allowedAccounts = selectedProduct.getPrices().keySet();
        intent.putExtra("ALLOWED_ACCOUNTS", allowedAccounts.toArray(new String[allowedAccounts.size()]));

        if(which == DialogInterface.BUTTON_POSITIVE)
            addAccountLauncher.launch(intent);
    }

    private synchronized void startPurchase(PaymentAccount selectedAccount, Product selectedProduct)
    {
        boolean isVinka = false;

        // VINKA is detected by scanning the product's raw JSON flags for an exact "VINKA" entry,
        // with entries that cannot be read taken as empty strings.
        JSONArray flags = selectedProduct.getJson().optJSONArray("flags");
        if(flags != null)
        {
            for(int i = 0; i < flags.length(); i++)
            {
                String flag = flags.optString(i, "");
                if(flag.equals("VINKA"))
                {
                    isVinka = true;
                    break;
                }
            }
        }

        // Logged-in users go to the payment selection screen, or to the travel order wizard for
        // VINKA, with the account, the product and a new PurchaseObject; the account extra is sent
        // even when it is null.
        if(UserSession.getInstance().isLoggedIn())
        {
            Context context = getContext();
            Intent intent = new Intent();
            intent.setClass(context, SelectPaymentPrePurchaseActivity.class);

            // Travel order card wizard
            if(isVinka)
                intent.setClass(getActivity(), TravelOrderWizardActivity.class);

            intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            intent.putExtra("SELECTED_PRODUCTS", selectedProduct);
            intent.putExtra("PURCHASEOBJECT", new PurchaseObject(selectedProduct));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            paymentLauncher.launch(intent);
        }

        else
        {
            // Without login, a null account leads to a yes/cancel dialog offering to add an
            // account instead of starting a purchase.
            if(selectedAccount == null)
            {
                ConfirmDialogFragment.showWithButtons(getActivity().getSupportFragmentManager(), 0, R.string.details_dlg_buy_no_accounts_message,
                    R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel,
                    (dialog, whichButton) -> onAddAccountChoice(selectedProduct, dialog, whichButton));

                return;
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", new PurchaseObject(selectedProduct));

            // Use travelcard wizard, if VINKA tag
            if(isVinka)
            {
                intent.setClass(getActivity(), TravelOrderWizardActivity.class);
                // The product extra here is rebuilt from the stored JSON rather than reusing
                // selectedProduct.
                intent.putExtra("SELECTED_PRODUCTS", new Product(product));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("SELECTED_ACCOUNT", selectedAccount);

            purchaseLauncher.launch(intent);
        }
    }

    private synchronized void buy()
    {
        // Built from the JSON stored by setProduct, so setProduct must have run before any buy
        // link is tapped.
        Product selectedProduct = new Product(product);

        boolean canPayWithBonus = false;
        double iqBonus = 0;

        HashMap<String, Number> prices = selectedProduct.getPrices();
        // An IQ_BONUS price makes the product's own account eligible. For example, IQ_BONUS 5 with
        // 7 available uses that account, while 3 available, or no IQ_BONUS price at all, falls
        // back to the consumer account.
        if(prices.get("IQ_BONUS") != null)
        {
            canPayWithBonus = true;
            iqBonus = prices.get("IQ_BONUS").doubleValue();
        }

        String accountId = selectedProduct.getAccountNumber();
        PaymentAccount selectedAccount = PaymentSdk.getInstance().getApiClient().findAccount(accountId);

        // Use the preferred account only if the product has an IQ_BONUS price it can cover, otherwise the consumer account
        if(selectedAccount != null && canPayWithBonus && selectedAccount.getAvailable() >= iqBonus)
            startPurchase(selectedAccount, selectedProduct);
        else
            startPurchase(PaymentSdk.getInstance().getConsumerAccount(), selectedProduct);
    }

    public void setProduct(JSONObject productData)
    {
        this.product = productData;

        // Without a display array a default details section is built, and then the entries are
        // expanded against the product data.
        JSONArray listItems = productData.optJSONArray("display");
        if(listItems == null)
            listItems = ShopDetailsBuilder.buildShopDetailsSection();

        JSONArray builtShop = ShopDetailsBuilder.expandShopDetails(getContext(), listItems, productData);

        // Fill the initial heading
        String name = productData.optString("name", "");
        // A missing name leaves the heading empty.
        binding.shopDetailsHeading.setText(name);
        adapter.setData(productData, builtShop);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentShopProductDetailsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Go back when the heading is clicked
        binding.shopDetailsHeading.setOnClickListener(this::onBackClick);
        adapter.setItemClickListener(createLinkListener());

        binding.shopDetailsRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.shopDetailsRecyclerview.setAdapter(adapter);

        return view;
    }

    private void onBackClick(View view)
    {
        getActivity().onBackPressed();
    }

    public ShopItemAdapter.ShopItemClickListener createLinkListener()
    {
        // Each tap goes to onLinkClick, which ignores taps on entries without a link.
        return (object, type, view) -> onLinkClick(object, type, view);
    }
}
