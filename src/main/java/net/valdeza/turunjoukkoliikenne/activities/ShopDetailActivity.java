/*
 * Shows one shop product, parsed from the JSON string in the "Product" extra, with its name, the
 * price for the current consumer account type, VAT text and info rows, and runs the purchase flow
 * from the buy button. buyProduct feeds startPurchase. That method sends a logged-in user to
 * payment selection, offers to add an account when there is no consumer account, and otherwise
 * opens PurchaseActivity directly or first queries the server through createOrder and
 * handlePurchaseResponse. The product field is read throughout these steps. createOrder shows the
 * progress dialog and handlePurchaseResponse dismisses it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.binding.ListItemShopSingleDetailBinding;
import app.binding.ShopDetailBinding;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.Product;
import app.purchase.PurchaseObject;

import app.security.AccountParser;
import app.user.UserSession;

import app.model.ApiError;

import app.net.CacheRegistry;

import app.config.FeatureFlags;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends AppCompatActivity {

    private ShopDetailBinding binding;
    /**
     * Replaced on each createInfoRow call, so it refers only to the most recently inflated row.
     */
    private ListItemShopSingleDetailBinding rowBinding;
    /**
     * Parsed in onCreate and stays null if the extra is missing or is not valid JSON; addInfoRows,
     * buildPurchaseMessage and buyProduct read it again later.
     */
    private JSONObject product = null;
    /**
     * Non-null only while a progress dialog is showing, so showProgress can skip showing a second
     * one.
     */
    private DialogFragment progressDialog = null;
    private final ActivityResultLauncher<Intent> purchaseLauncher;
    private final ActivityResultLauncher<Intent> selectPaymentLauncher;

    private final ActivityResultLauncher<Intent> addAccountLauncher;

    /**
     * All three launchers are registered in the constructor, which meets
     * registerForActivityResult's rule that registration happen before the activity reaches
     * STARTED.
     */
    public ShopDetailActivity() {
        purchaseLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPurchaseResult
        );

        selectPaymentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPaymentResult
        );

        addAccountLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onAccountAdded
        );
    }


    /**
     * Closes this screen whatever result code payment selection returns, a cancel included.
     */
    private void onPaymentResult(ActivityResult activityResult)
    {
        finish();
    }

    /**
     * Only a successful purchase closes the screen; any other result leaves the product shown.
     */
    private void onPurchaseResult(ActivityResult activityResult) {

        if(activityResult.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    /**
     * On success the buy flow restarts, and buyProduct reads the consumer account again instead of
     * reusing the earlier missing one.
     */
    private void onAccountAdded(ActivityResult activityResult) {
        if(activityResult.getResultCode() == RESULT_OK) {
            buyProduct();
        }
    }

    /**
     * These dismiss handlers are empty, so closing the matching dialogs triggers nothing further.
     */
    private static void onConnectionRetryDismissed(DialogInterface dialog) {
    }

    private static void onRejectedDismissed(DialogInterface dialog) {
    }

    private static void onErrorDismissed(DialogInterface dialog) {
    }

    private static void onNotBuyableDismissed(DialogInterface dialog) {
    }


    /**
     * The intent is built for any button, but only the positive button launches it.
     */
    private void onAddAccountDialogClick(
            Product selectedProducts,
            DialogInterface dialog,
            int which) {

        Intent authIntent = new Intent(
                ShopDetailActivity.this,
                AddConsumerAccountActivity.class
        );

        // Prepare allowed accounts BEFORE sending intent
        Set<String> allowedAccountsSet = new HashSet<>(selectedProducts.getAllowedAccounts());

        // Copying through a HashSet drops duplicate account names, and the array follows the set's
        // order, not the list's.
        authIntent.putExtra(
                "ALLOWED_ACCOUNTS",
                allowedAccountsSet.toArray(new String[0])
        );

        if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
            addAccountLauncher.launch(authIntent);
        }
    }

    /**
     * The progress dialog shown here is dismissed at the start of handlePurchaseResponse, whatever
     * the response.
     */
    private void createOrder(ArrayList<String> productIds, PaymentAccount selectedAccount, String messageText) {

        showProgress();

        PaymentSdk.getInstance().queryShopProducts(
                null,
                productIds,
                null,
                null,
                response -> handlePurchaseResponse(this, messageText, selectedAccount, response)
        );
    }


    /**
     * Acts only for a logged-in user: the button is disabled and relabelled when no allowed
     * payment method other than "IQ_BONUS" has a price in the product. For example, allowed
     * methods {"IQ_BONUS", "A"} with a price only for IQ_BONUS disables it, while a price for "A"
     * keeps it enabled. Logged-out users keep the button as laid out.
     */
    private void updateBuyButtonState(JSONObject details) {
        if (UserSession.getInstance().isLoggedIn()) {
            HashMap<String, Number> accountBalances = new Product(details).getPrices();
            String[] allowedAccounts = CacheRegistry.getApiClient().getPaymentOptions().getAllowedMethods();
            boolean hasAmountBalance = false;
            for (String identifier : allowedAccounts) {
                if (!identifier.equals("IQ_BONUS") && accountBalances.get(identifier) != null) {
                    hasAmountBalance = true;
                }
            }
            if (!hasAmountBalance) {
                binding.shopDetailBuyButton.setEnabled(false);
                binding.shopDetailBuyButton.setText(getString(R.string.requires_login_registration));
            }
        }
    }


    /**
     * Synchronized on the activity, so overlapping calls run one at a time; the route depends
     * first on login state, then on whether an account is given.
     */
    private synchronized void startPurchase(PaymentAccount selectedAccount, Product selectedProducts) {

        String messageText = buildPurchaseMessage();

        // Logged-in users choose a payment method first; the message, the account and the product
        // travel as extras.
        if (UserSession.getInstance().isLoggedIn()){
            Intent payIntent = new Intent();
            payIntent.setClass(
                    ShopDetailActivity.this,
                    SelectPaymentPrePurchaseActivity.class
            );
            payIntent.putExtra("MessageText", messageText);
            payIntent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            payIntent.putExtra("SELECTED_PRODUCTS", selectedProducts);
            selectPaymentLauncher.launch(payIntent);
        } else {
            // With no consumer account the user is asked whether to add one; a positive answer
            // opens AddConsumerAccountActivity, and a successful result returns to buyProduct.
            if (selectedAccount == null) {
                ConfirmDialogFragment.showWithButtons(
                        getSupportFragmentManager(),
                        0,
                        R.string.details_dlg_buy_no_accounts_message,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        (dialog, which)-> onAddAccountDialogClick(selectedProducts, dialog, which)
                );
            }else {
                Intent purchaseIntent = new Intent();
                purchaseIntent.setClass(ShopDetailActivity.this, PurchaseActivity.class);
                purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                purchaseIntent.putExtra("MessageText", messageText);
                purchaseIntent.putExtra("SELECTED_ACCOUNT", selectedAccount);
                JSONObject products = selectedProducts.getJson();
                // A product whose JSON has content is bought directly. An empty JSON object sends
                // only its id through createOrder, which asks the server for the product before
                // PurchaseActivity opens.
                if (products.length() > 0) {
                    purchaseIntent.putExtra("PURCHASEOBJECT", new PurchaseObject(selectedProducts));
                    purchaseLauncher.launch(purchaseIntent);
                } else {
                    ArrayList<String> productIds = new ArrayList<>();
                    productIds.add(selectedProducts.getId());
                    createOrder(productIds, selectedAccount, messageText);
                }
            }
        }
    }


    /**
     * Wraps the current product JSON and the SDK's consumer account and starts the purchase;
     * startPurchase handles a null account.
     */
    private void buyProduct(){
        Product p = new Product(product);
        PaymentAccount accountDetails = PaymentSdk.getInstance().getConsumerAccount();
        startPurchase(accountDetails, p);
    }

    /**
     * Appends up to three rows: the description when it is non-empty, the validity duration when
     * it is zero or more, and the date range when the product has one and its span is zero or
     * more. Duration and span are read from the product field, which onCreate also passes in as
     * details. A formatting failure is logged and that row is left out.
     */
    private void addInfoRows(LinearLayout productDetailsLayout, JSONObject details) {
        String productDesc = details.optString("description", "");
        if (productDesc.length() > 0) {
            productDetailsLayout.addView(createInfoRow(productDesc, R.drawable.ic_info_black_24dp));
        }

        long validitySecs = AccountParser.getDuration(product);
        if (validitySecs >= 0) {
            try {
                String formattedValidity = FormatUtils.formatValidity(this, validitySecs);
                productDetailsLayout.addView(createInfoRow(formattedValidity, R.drawable.validity));
            }catch (Exception e) {
                Log.e("ShopDetailActivity", "Exception parsing validitysecs");
            }
        }
        boolean isDateRange = AccountParser.hasDateRange(details);
        if(isDateRange) {
            long dateSecs = AccountParser.getDateRangeSecs(product);
            if (dateSecs >= 0) {
                try {
                    String formattedDate = FormatUtils.formatValidity(this, dateSecs);
                    productDetailsLayout.addView(createInfoRow(formattedDate, R.drawable.ic_date_range));
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", "Exception parsing validitysecs");
                }
            }
        }
    }


    /**
     * The bad-connection dialog appears only when the SDK reports no network; with a network
     * present nothing is shown.
     */
    private void showConnectionError() {
        boolean haveNetwork = PaymentSdk.getInstance().hasNetwork();
        if(!haveNetwork) {
            try {
                ConfirmDialogFragment dlg = ConfirmDialogFragment.showResources(
                        getSupportFragmentManager(),
                        R.string.dlg_bad_connection_title,
                        R.string.dlg_bad_connection_message);

                dlg.setDismissListener(dialog -> onConnectionRetryDismissed(dialog));
            }catch(Exception e) {
                Log.e("ShopDetailActivity", e.getMessage());
            }
        }
    }

    /**
     * Inflates a fresh row with the given text and drawable resource and returns its root; the
     * caller attaches it.
     */
    private View createInfoRow(String text, int resourceIndex) {

        // each row needs its own view, a view can only have one parent
        rowBinding = ListItemShopSingleDetailBinding.inflate(getLayoutInflater());
        LinearLayout infoRowItem = rowBinding.getRoot();

        rowBinding.description.setText(text);
        rowBinding.icon.setImageDrawable(
                ContextCompat.getDrawable(this, resourceIndex)
        );

        return infoRowItem;
    }

    /**
     * Builds the PIN prompt by putting the price for the current account type, or for "" when
     * there is no consumer account, in place of every "[price]" in the reason string.
     */
    private String buildPurchaseMessage() {
        String reasonText = getString(R.string.pin_reason_purchase);
        PaymentAccount accountDetails = PaymentSdk.getInstance().getConsumerAccount();

        String currency = AccountParser.getUnit(product);

        String accountId;
        if (accountDetails != null) {
            accountId = accountDetails.getAccountType();
        } else {
            accountId = "";
        }

        double price = AccountParser.getPrice(product, accountId);
        String formattedPrice = FormatUtils.formatPrice(this, price, currency);

        reasonText = reasonText.replace("[price]", formattedPrice);

        return reasonText;
    }

    /**
     * Dismisses the progress dialog first, whatever the outcome. Status 1 with non-empty data and
     * a non-empty "product" array hands off to PurchaseActivity and returns true; an empty array
     * shows the not-buyable dialog and returns false; anything else, or a failure while reading,
     * goes to handleError and returns false.
     */
    private boolean handlePurchaseResponse(Context context,
                                                    String baseMsg,
                                                    PaymentAccount payAcc,
                                                    ApiResponse response) {
        boolean needsRetry = false;
        dismissProgress();
        if (response.getStatus() == 1) {
            JSONObject data = response.getJson();
            data.toString();
            JSONArray products;

            if (data.length() > 0) {
                try {
                    products = data.getJSONArray("product");
                    if (products.length() == 0) {
                        try {
                            // Local listeners are told to reload the webshop before the user sees
                            // that the product cannot be bought now.
                            Intent i = new Intent("RELOAD_WEBSHOP");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            ConfirmDialogFragment dlg = ConfirmDialogFragment.showResources(
                                    getSupportFragmentManager(),
                                    R.string.not_buyable_now,
                                    0);
                            dlg.setDismissListener(dialog -> onNotBuyableDismissed(dialog));
                        } catch (Exception e) {
                            Log.e("ShopDetailActivity", e.getMessage());
                        }
                        return needsRetry;
                    }
                    Intent iBuy = new Intent();
                    iBuy.setClass(context, PurchaseActivity.class);
                    iBuy.putExtra("PURCHASEOBJECT", new PurchaseObject(data, null));
                    iBuy.putExtra("MessageText", baseMsg);
                    iBuy.putExtra("SELECTED_ACCOUNT", payAcc);
                    iBuy.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // finish() only schedules this activity to close, so the startActivity call
                    // after it still runs from this context.
                    finish();
                    startActivity(iBuy);
                    return true;
                } catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
            }
        }
        handleError(response);
        return needsRetry;
    }

    /**
     * Shows at most one progress dialog; if showing fails, progressDialog stays null and a later
     * call tries again.
     */
    public void showProgress() {
        if (progressDialog == null) {
            try {
                progressDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e("ShopDetailActivity", e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ShopDetailBinding.inflate(getLayoutInflater());
        rowBinding = ListItemShopSingleDetailBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // A missing extra or bad JSON is only logged, and product stays null for the reads below.
        try {
            Intent thisIntent = getIntent();
            String productStr = thisIntent.getExtras().getString("Product", "");
            product = new JSONObject(productStr);
        } catch(Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }
        binding.shopDetailsHeadingLayout.setOnClickListener(
                view -> onBackClicked(view)
        );
        String name = product.optString("name", "");
        binding.shopDetailName.setText(name);
        binding.shopDetailsHeading.setText(name);
        // The string price only decides whether a price is shown; the amount displayed is the
        // price for the account type, looked up with "" when there is no consumer account.
        String price = AccountParser.getPrice(product);
        String currency = AccountParser.getUnit(product);
        String vat = AccountParser.getVat(product);
        if (price.length() > 0) {
            PaymentAccount accountDetails = PaymentSdk.getInstance().getConsumerAccount();

            String accountId;
            if (accountDetails != null) {
                accountId = accountDetails.getAccountType();
            } else {
                accountId = "";
            }

            double priceValue = AccountParser.getPrice(product, accountId);
            String priceStr = FormatUtils.formatPrice(this, priceValue, currency);
            binding.shopDetailPrice.setText(priceStr);
        } else {
            binding.shopDetailPrice.setText("");
        }

        // VAT text is shown only when the product has VAT and the HIDE_VAT_ELEMENTS flag is off;
        // every "{vat}" in the template is replaced.
        if (vat.length() > 0) {
            if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                binding.shopDetailVat.setText("");
            } else {
                String vatStr = getString(R.string.vat_string);
                vatStr = vatStr.replace("{vat}", vat);
                binding.shopDetailVat.setText(vatStr);
            }
        } else {
            binding.shopDetailVat.setText("");
        }

        binding.shopDetailBuyButton.setOnClickListener(
                view -> onBuyClicked(view)
        );

        // Info rows and the buy-button state are set last, once product and the bindings are in
        // place.
        addInfoRows(binding.shopProductDetailsLayout, product);
        updateBuyButtonState(product);
    }

    /**
     * The field is always cleared, even when no dialog was showing, so the next showProgress can
     * show one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Code 1 goes to the network check, and code 27 shows the server's message only when it is
     * non-empty. Any other code goes to ErrorHelper and then also shows the server's message when
     * there is one.
     */
    public void handleError(ApiResponse response) {
        ApiError error = response.getError();
        int code = response.getErrorCode();
        switch (code) {
            case 1:
                Log.e("ShopDetailActivity", "No connection " + code);
                showConnectionError();
                break;
            case 27:
                Log.e("ShopDetailActivity", "rejected with message");
                if (error.getMessage() != null && !"".equals(error.getMessage())) {
                    String msg = error.getMessage();
                    try {
                        ConfirmDialogFragment dlg = ConfirmDialogFragment.showText(
                                getSupportFragmentManager(),
                                getString(R.string.not_buyable_now),
                                msg);
                        dlg.setDismissListener(dialog -> onRejectedDismissed(dialog));
                    }catch (Exception e) {
                        Log.e("ShopDetailActivity", e.getMessage());
                    }
                }
                break;
            default:
                Log.e("ShopDetailActivity", "Error code " + code);
                try {
                    ErrorHelper.handleError(
                            getSupportFragmentManager(),
                            ShopDetailActivity.this,
                            response);
                    if (error.getMessage() != null && !"".equals(error.getMessage())) {
                        String msg = error.getMessage();
                        ConfirmDialogFragment dlg = ConfirmDialogFragment.showText(
                                getSupportFragmentManager(),
                                getString(R.string.not_buyable_now),
                                msg);
                        dlg.setDismissListener(dialog -> onErrorDismissed(dialog));
                    }
                }catch (Exception e) {
                    Log.e("ShopDetailActivity", e.getMessage());
                }
                break;
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onBuyClicked(View view) {
        buyProduct();
    }

    /**
     * The base context is wrapped by LocaleUtils before it reaches super, so every resource lookup
     * in this activity goes through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context ctxWrapper = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(ctxWrapper);
    }
}
