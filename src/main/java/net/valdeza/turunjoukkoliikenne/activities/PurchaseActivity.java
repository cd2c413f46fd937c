/*
 * Shows one product for purchase, lets the user choose variant options and a payment account, and
 * hands the purchase to an acceptance screen and then a processing screen. onCreate reads the
 * PurchaseObject and any account from the launch intent. It then runs resolveSelectedAccount,
 * refreshUi, updateProductDisplay, buildOptionViews and updateOptionViews in that order to pick an
 * account, fill the screen and narrow the variants to one product. A main-thread Handler
 * re-queries product data on a timer, and each successful reply schedules the next query. The
 * flags canPurchase, purchaseInProgress and paymentStarted gate the purchase button so repeated
 * taps cannot launch a purchase twice.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import app.binding.PurchaseActivityBinding;


import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.LocaleUtils;
import app.common.MerchantLogoLoader;
import app.common.NetworkConnectivity;
import app.common.PaymentTypeResources;
import app.common.StatusBarHelper;

import app.config.FeatureFlags;

import androidx.activity.result.contract.ActivityResultContracts;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import display.DisplayItem;

import app.model.PaymentAccount;
import app.model.Product;
import app.model.ApiResponse;

import app.purchase.PurchaseObject;

import app.request.ApiRequest;

import app.security.AccountParser;
import app.security.Clock;
import app.security.LocationProvider;

import app.ui.OptionDialogFragment;

import app.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.views.OptionView;
import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity {
    private PurchaseActivityBinding binding;
    /**
     * Current payment account. It may be null, a linked account, a placeholder built in
     * loadAccountFromExtras, or a synthetic FREE_PRODUCT account made by resolveSelectedAccount.
     * refreshUi clears it when the product has no price for its account type.
     */
    private PaymentAccount selectedAccount = null;
    private String messageText = null;
    /**
     * The product being bought. It is always assigned together with productObject, which holds its
     * JSON.
     */
    private Product selectedProduct = null;
    JSONObject productJson = null;
    /**
     * Set only by refreshUi. It is true when the last refresh found an account, a product and a
     * buyable state, and onPurchaseClick checks it before launching acceptance.
     */
    private boolean canPurchase = false;
    /**
     * Set when the acceptance screen is launched and cleared when its result arrives in
     * onProcessingPaymentResult, so a second tap in between is ignored.
     */
    private boolean purchaseInProgress = false;
    /**
     * Set in startPayment when the processing screen is launched and cleared at the end of
     * onPurchaseCompleted. While it is true, both onPurchaseClick and startPayment return early.
     */
    private boolean paymentStarted = false;
    private DialogFragment progressDialog = null;
    private JSONObject productObject = null;
    /**
     * When true, resolveSelectedAccount first tries the account tied to the product. It is turned
     * off once a non-IQ_BONUS account arrives from the extras, or any account arrives from the
     * selection screen.
     */
    private boolean autoSelectAccount = true;
    private MerchantLogoLoader merchantLogoDownloader = null;
    /**
     * Holds the key from MerchantLogoLoader.resolveCacheKey for the product's seller key and icon
     * code, not a formatted price. onMerchantLogoReady acts only when it is non-empty.
     */
    private String priceText = "";
    private String externalShopLogo = null;
    private String externalShopId = null;
    private String identificationId = null;
    /**
     * Price for each account type for selectedProduct. resolveSelectedAccount and refreshUi read
     * it without a null check whenever a product is selected.
     */
    private HashMap<String, Number> productPrices;
    private ImageView merchantLogo;
    /**
     * Time of the last product load. scheduleProductRefresh reads it once the server's refresh
     * time has passed.
     */
    private long lastRefreshTime = 0L;
    /**
     * The latest runnable posted by scheduleProductRefresh; cancelProductRefresh removes only this
     * one from the handler.
     */
    private Runnable refreshRunnable;
    private PurchaseObject purchaseObject;
    private boolean buyable = true;
    /**
     * One OptionView per variant option, in the option array's order. buildOptionViews rebuilds
     * the list and updateOptionViews matches entries by option key.
     */
    private final ArrayList<OptionView> optionViews = new ArrayList<>();
    /**
     * Chosen value object for each option key; each entry's value field narrows the variant list.
     * buildOptionViews does not clear this map, so choices survive a rebuild after a refresh.
     */
    private final HashMap<String, JSONObject> selectedOptions = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed product refresh runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Limits the scroll animation in onStart to the first start.
     */
    private boolean hasScrolled = false;

    private final ActivityResultLauncher<Intent> selectPaymentLauncher;
    private final ActivityResultLauncher<Intent> processingPaymentLauncher;
    private final ActivityResultLauncher<Intent> acceptPurchaseLauncher;


    /**
     * The launchers are registered in the constructor because AndroidX requires registration
     * before the activity starts. Results from the processing screen (processingPaymentLauncher)
     * go to onAcceptPurchaseResult and then onPurchaseCompleted. Results from the acceptance
     * screen (acceptPurchaseLauncher) go to onProcessingPaymentResult, which starts payment on
     * success.
     */
    public PurchaseActivity() {
        selectPaymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSelectPaymentResult);
        processingPaymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAcceptPurchaseResult);
        acceptPurchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onProcessingPaymentResult);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the current language before the activity attaches to it, so
        // resource strings looked up here use that locale.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    /**
     * Takes the initial account from the SELECTED_ACCOUNT extra. If none is passed, the merchant
     * allows one method or two methods including IQ_BONUS, and the user is not logged in, a
     * placeholder of the first listed type with account number ADD is used. Auto-selection is then
     * turned off, so resolveSelectedAccount does not prefer the product's own account.
     */
    private void loadAccountFromExtras() {
        try {
            Bundle bc = getIntent().getExtras();
            if (bc != null) {
                selectedAccount = (PaymentAccount) bc.getSerializable("SELECTED_ACCOUNT");

                if (selectedAccount != null) {
                    // A passed IQ_BONUS account leaves auto-selection on, so
                    // resolveSelectedAccount may still replace it.
                    if (!selectedAccount.getAccountType().equals("IQ_BONUS"))
                        autoSelectAccount = false;
                } else {
                    PaymentSdk payiQ = PaymentSdk.getInstance();
                    List<String> list = payiQ.getMerchant().getAllowedMethodsList();
                    // For allowed methods [X] or [X, IQ_BONUS] this branch is taken. For [X, Y] it
                    // is not, and selectedAccount stays null.
                    if (list.size() == 1 || (list.size() == 2 && list.contains("IQ_BONUS"))) {
                        if (!UserSession.getInstance().isLoggedIn()) {
                            PaymentAccount account = new PaymentAccount();
                            account.setAccountType(list.get(0));
                            account.setAccountNumber("ADD");
                            selectedAccount = account;
                            autoSelectAccount = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading extras falls back to the SDK's consumer account.
            Log.e("PurchaseActivity", "exception when loading extras", e);
            selectedAccount = PaymentSdk.getInstance().getConsumerAccount();
        }
    }

    /**
     * The cast holds because this listener is set only in createOptionView.
     */
    private void onOptionClick(View view) {
        OptionView optionView = (OptionView) view;
        showOptionDialog(optionView.option, optionView.selectedValue);
    }

    /**
     * A result code of -1 is Activity.RESULT_OK. On success the returned account replaces the
     * current one and auto-selection is turned off. messageText is re-read from this activity's
     * own launch intent, not from the result. On cancel, an account is resolved only if none is
     * selected. The UI is refreshed in both cases.
     */
    private void onSelectPaymentResult(ActivityResult activityResult) {
        if (activityResult.getData() != null && activityResult.getResultCode() == -1) {
            Bundle extras = activityResult.getData().getExtras();
            if (extras != null) {
                PaymentAccount account = (PaymentAccount) extras.getSerializable("SELECTED_ACCOUNT");
                autoSelectAccount = false;
                messageText = getIntent().getStringExtra("MessageText");
                selectedAccount = account;
            }
        } else {
            if (selectedAccount == null) {
                resolveSelectedAccount();
            }
        }

        refreshUi();
    }

    /**
     * Receives the acceptance screen's result, as wired in the constructor. purchaseInProgress is
     * cleared first so a declined acceptance lets the user tap again; on RESULT_OK the payment
     * starts.
     */
    private void onProcessingPaymentResult(ActivityResult activityResult) {
        purchaseInProgress = false;
        if (activityResult.getResultCode() == -1)
            startPayment();
    }

    /**
     * Receives the processing screen's result and passes its data intent, which may be null, to
     * onPurchaseCompleted.
     */
    private void onAcceptPurchaseResult(ActivityResult activityResult) {
        onPurchaseCompleted(activityResult.getData());
    }

    /**
     * SINGLE_TOP reuses a HelpActivity already on top instead of stacking another one; the topic
     * goes in the HELP_TOPIC extra.
     */
    private void openHelp(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("HELP_TOPIC", "purchase");
        startActivity(intent);
    }

    private void onPaymentButtonClick(View view) {
        openSelectPayment();
    }

    /**
     * Animates scrollY from its current value to the scroll view's bottom coordinate over one
     * second. It then marks the scroll done so onStart does not repeat it.
     */
    private void animateScrollToBottom() {
        final View scrollView = binding.scrollView;
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom());
        animator.setDuration(1000); // Duration in milliseconds (1 second)
        animator.start();
        hasScrolled = true;
    }

    /**
     * Stores the chosen value under the option's key, replacing any earlier choice. It then
     * re-runs variant matching, which may switch or clear the selected product.
     */
    private void onOptionSelected(JSONObject optionObject, JSONObject itemObject) {
        String optionKey = optionObject.optString("key");
        selectedOptions.put(optionKey, itemObject);
        updateOptionViews();
    }

    /**
     * Callback from queryProducts. On success the new PurchaseObject replaces the current one, the
     * load time is stamped, the screen and options are rebuilt, and the next refresh is scheduled,
     * so successful replies form a repeating cycle. On failure nothing is scheduled from here and
     * the error goes to ErrorHelper. The progress dialog is dismissed in both branches.
     */
    private boolean onProductsLoaded(final PurchaseObject purchaseObject, ApiResponse apiResponse) {
        if (apiResponse.isSuccess()) {
            this.purchaseObject = purchaseObject;
            lastRefreshTime = Clock.getInstance().now();

            resolveSelectedAccount();
            refreshUi();
            updateProductDisplay();
            buildOptionViews();
            updateOptionViews();
            scheduleProductRefresh();

            dismissProgressDialog();
        } else {
            dismissProgressDialog();
            ErrorHelper.handleError(getSupportFragmentManager(), this, apiResponse);
        }
        return true;
    }

    /**
     * Shows the progress dialog, then asks the geolocation client for the listed product ids, with
     * the shop and identification ids from the launch intent. The reply arrives in
     * onProductsLoaded, which dismisses the dialog.
     */
    private void requestProductData(ArrayList<String> list) {
        showProgressDialog();
        PaymentSdk.getInstance().getGeolocation().queryProducts(list, externalShopId, identificationId, (purchaseObject, apiResponse) -> onProductsLoaded(purchaseObject, apiResponse));
    }

    /**
     * Opens the option picker with the option definition, the current value, and the variants
     * still compatible with the other chosen options. A pick is routed to onOptionSelected.
     */
    private void showOptionDialog(JSONObject optionObject, JSONObject itemObject) {
        String optionKey = optionObject.optString("key");
        OptionDialogFragment loanOptionDialogFragment = new OptionDialogFragment();
        loanOptionDialogFragment.configure(optionObject, itemObject, getOptionsFor(optionKey));
        loanOptionDialogFragment.setListener((JSONObject jsonObject, JSONObject jsonObject2) -> {
            onOptionSelected(jsonObject, jsonObject2);
        });
        loanOptionDialogFragment.show(getSupportFragmentManager(), "options");
    }

    /**
     * Posts a delayed product query, with delays in milliseconds as passed to postDelayed. If the
     * PurchaseObject's refresh time lies ahead, the delay is the time left. If it has passed, the
     * delay depends on how long ago the last load was. Without a recorded load, the preset 100 000
     * ms exceeds 30 000, giving a 2 s delay.
     */
    private synchronized void scheduleProductRefresh() {
        // Stays empty when the PurchaseObject has no products and no current product; the empty id
        // is then queried.
        String packageId = "";
        if (purchaseObject != null) {
            long refreshTime = purchaseObject.getRefreshTime();
            final long now = Clock.getInstance().now();

            long delta = refreshTime - now;

            if (delta <= 0) {
                if (lastRefreshTime > 0)
                    delta = now - lastRefreshTime;
                else {
                    delta = 100 * 1000;
                }

                // Example: refresh time passed and last load 45 000 ms ago gives a 2 000 ms delay;
                // last load 10 000 ms ago gives 30 000 ms.
                if (delta > 30 * 1000)
                    delta = 2 * 1000;
                else
                    delta = 30 * 1000;
            }

            Product selectedProduct = purchaseObject.getProduct();
            ArrayList<Product> allProducts = purchaseObject.getProducts();


            // The first product's id is the fallback; the current product's id replaces it below
            // when there is one.
            if (purchaseObject != null && allProducts != null && allProducts.size() > 0) {
                packageId = allProducts.get(0).getId();
            }


            if (selectedProduct != null && purchaseObject != null && purchaseObject.getProduct() != null) {
                packageId = purchaseObject.getProduct().getId();
            }

            //Load product data from backend
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(packageId);
            // The runnable captures the list, so the id chosen now is the one queried when it
            // fires.
            refreshRunnable = () -> {
                requestProductData(arrayList);
            };
            // Each call posts a new runnable; refreshRunnable keeps only the latest one for
            // cancelProductRefresh.
            handler.postDelayed(refreshRunnable, delta);
        }
    }

    /**
     * Shows the caller's message under the fixed buy-failed title. The message is null when the
     * result intent carried no PURCHASE_MESSAGE extra.
     */
    private void showBuyFailedDialog(String message) {
        String title = getString(R.string.details_dlg_buy_failed_message);

        ConfirmDialogFragment.showText(getSupportFragmentManager(), title, message);
    }

    /**
     * Null targets are ignored, so optional views from the binding can be passed directly.
     */
    private void setTextAndShow(TextView target, String value) {
        if (target != null) {
            target.setText(value);
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text as well as hiding it, so a view made visible elsewhere shows no stale value.
     */
    private void hideText(TextView target) {
        if (target != null) {
            target.setText("");
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onProcessingPaymentResult after acceptance succeeds. With no account it reopens
     * account selection instead. Otherwise it disables the button and sets paymentStarted before
     * launching processing, so repeated calls return early until onPurchaseCompleted clears the
     * flag.
     */
    private synchronized void startPayment() {
        if (paymentStarted)
            return;

        if (selectedAccount == null) {
            openSelectPayment();
        } else {
            binding.purchaseButton.setEnabled(false);
            paymentStarted = true;
            Intent intent = new Intent();
            intent.setClass(this, ProcessingPaymentActivity.class);
            intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            intent.putExtra("SELECTED_PRODUCTS", selectedProduct);
            if (identificationId != null)
                intent.putExtra("IDENTIFICATION_ID", identificationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            processingPaymentLauncher.launch(intent);
        }
    }

    /**
     * Removes the pending refresh so no product query fires after leaving or during a purchase.
     * Does nothing when none is pending.
     */
    private void cancelProductRefresh() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    /**
     * Refreshes buyability, logo key, prices, name and info text from productObject, then
     * re-resolves the account and refreshes the UI. Returns at once when no product is selected,
     * leaving the earlier content in place.
     */
    private void updateProductDisplay() {
        if (productObject == null)
            return;

        // A product without a buyable field counts as not buyable. refreshUi also reads this flag.
        buyable = productObject.optBoolean("buyable", false);
        if (!buyable) {
            binding.purchaseButton.setEnabled(false);
            String buyableReason = productObject.optString("buyable_reason", "");
            // PaymentTypeResources turns the reason code into display text. An empty code shows
            // nothing, and the message view keeps what it held.
            if (!buyableReason.isEmpty()) {
                String buyableReasonText = PaymentTypeResources.getInstance().getErrorText(buyableReason, this);
                setTextAndShow(binding.notBuyableMessage, buyableReasonText);
            }
        } else {
            hideText(binding.notBuyableMessage);
            binding.purchaseButton.setEnabled(true);
        }

        // selectedProduct is non-null here, because it is always assigned together with
        // productObject, which was checked above.
        JSONObject productJson = selectedProduct.getJson();

        // Storing the logo cache key in priceText is what lets onMerchantLogoReady act.
        priceText = MerchantLogoLoader.resolveCacheKey(AccountParser.getSellerKey(productJson), AccountParser.getIconCode(productJson));
        // Prices are taken from the current product, so resolveSelectedAccount below compares
        // against the right product after a variant switch.
        productPrices = selectedProduct.getPrices();


        onMerchantLogoReady(merchantLogoDownloader, logoListener);

        if (productObject != null) {
            // -------------- name --------------
            String name = productObject.optString("name", "");
            PaymentTypeResources.setHtmlText(name, binding.productName.shopDetailName);

            // --------------Info text --------------
            String infoText = AccountParser.getInfoText(productObject);
            if (infoText.length() > 0) {
                binding.productInfo.productDescription.productDesc.setVisibility(View.VISIBLE);
                // Newlines become <br/> because the text is rendered as HTML, where plain newlines
                // would collapse.
                infoText = infoText.replace("\n", "<br/>");
                PaymentTypeResources.setHtmlText(infoText, binding.productInfo.productDescription.productDesc);
            } else {
                hideText(binding.productInfo.productDescription.productDesc);
            }

            // Runs after prices are updated, so a variant switch can change the chosen account.
            resolveSelectedAccount();
            refreshUi();
        }
    }

    /**
     * Rebuilds the extras area from the product's payment_display array. Text and image entries
     * are inflated and bound, line entries are only inflated, and non-object entries or entries of
     * any other type are skipped. With no array the area is hidden.
     */
    private void showPaymentDisplayItems(JSONObject productObject) {
        // Clear the existing view
        binding.productInfo.productDescription.displayExtrasLayout.removeAllViews();

        // Retrieve the JSON array
        JSONArray paymentDisplay = productObject.optJSONArray("payment_display");

        if (paymentDisplay != null) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Check each item in the JSON array
            binding.productInfo.productDescription.displayExtrasLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < paymentDisplay.length(); i++) {
                // Parse the JSON object
                JSONObject jsonItem = paymentDisplay.optJSONObject(i);

                // A missing inflater skips every entry, leaving the container visible but empty.
                if (jsonItem == null || li == null)
                    continue;

                String type = jsonItem.optString("type", "");

                View view = null;
                DisplayItem l = null;

                // Create the view based on the type
                switch (type) {
                    case "text":
                        view = li.inflate(R.layout.display_text, binding.productInfo.productDescription.displayExtrasLayout, false);
                        l = (DisplayTextLayout) view;
                        ((DisplayTextLayout) l).bind(jsonItem, null, merchantLogoDownloader, null, i, null);
                        break;
                    case "line":
                        view = li.inflate(R.layout.display_line, binding.productInfo.productDescription.displayExtrasLayout, false);
                        l = (DisplayLineLayout) view;
                        break;
                    case "image":
                        view = li.inflate(R.layout.display_image, binding.productInfo.productDescription.displayExtrasLayout, false);
                        l = ((DisplayImageLayout) view);
                        ((DisplayImageLayout) l).bind(jsonItem, merchantLogoDownloader, null);
                        break;
                    // Here continue moves to the next array entry, not just out of the switch.
                    default:
                        // Unknown type, skip this item
                        continue;
                }

                // Set layout parameters and add the view to the container
                if (l != null) {
                    // Each entry fills the width and wraps its content height, stacked in array
                    // order.
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    binding.productInfo.productDescription.displayExtrasLayout.addView(view);
                    l.show();
                }
            }
        } else {
            // If there's no payment_display array, hide the container
            binding.productInfo.productDescription.displayExtrasLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the price, VAT, duration and uses text, then fills in what applies. The price follows
     * the selected account's type, so one product can show different prices per payment method.
     * With no account, the payment-method prompt replaces the price. An empty price string clears
     * the extras and hides every timer layout.
     */
    private void updatePriceViews() {
        hideText(binding.purchaseTotalView.shopDetailPrice);
        hideText(binding.purchaseTotalView.shopDetailVat);
        hideText(binding.productInfo.productDescription.durationText);
        hideText(binding.productInfo.productDescription.usesText);

        hideText(binding.purchaseTotalView.shopDetailPrice);
        hideText(binding.purchaseTotalView.shopDetailVat);

        if (productObject != null) {
            String priceCacheKey = AccountParser.getPrice(productObject);
            String unitText = AccountParser.getUnit(productObject);
            String vatText = AccountParser.getVat(productObject);

            if (priceCacheKey.length() > 0) {
                if (selectedAccount != null) {
                    String logoCacheKey = selectedAccount.getAccountType();
                    double price = AccountParser.getPrice(productObject, logoCacheKey);

                    String priceText = FormatUtils.formatPrice(this, price, unitText);

                    // Book price text
                    setTextAndShow(binding.purchaseTotalView.shopDetailPrice, priceText);

                    if (vatText.length() > 0) {
                        // The HIDE_VAT_ELEMENTS flag hides the VAT line even when the product has
                        // a VAT value.
                        if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                            hideText(binding.purchaseTotalView.shopDetailVat);
                        } else {
                            String vatInfo = getString(R.string.vat_string);
                            // The {vat} placeholder in the resource string is replaced by the
                            // product's VAT text.
                            vatInfo = vatInfo.replace("{vat}", vatText);
                            setTextAndShow(binding.purchaseTotalView.shopDetailVat, vatInfo);
                        }
                    } else
                        hideText(binding.purchaseTotalView.shopDetailVat);
                } else {
                    String paymentMsg = getString(R.string.pay_type_choice_title);
                    setTextAndShow(binding.purchaseDetails.paymentMethodTitle, paymentMsg);
                    hideText(binding.purchaseTotalView.shopDetailPrice);
                    hideText(binding.purchaseTotalView.shopDetailVat);
                }

                if (!AccountParser.isValidityHidden(productObject)) {
                    long validityAmount = AccountParser.getDuration(productObject);
                    // Only a positive duration fills and shows the duration row; zero or less
                    // leaves it as it was.
                    if (validityAmount > 0) {
                        // Validity
                        String livliveAikaText = FormatUtils.formatValidity(this, validityAmount);
                        setTextAndShow(binding.productInfo.productDescription.durationText, livliveAikaText);
                        binding.productInfo.productDescription.durationLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Display extras are shown only when the product has a price string.
                showPaymentDisplayItems(productObject);
            } else {
                binding.productInfo.productDescription.displayExtrasLayout.removeAllViews();
                hideText(binding.purchaseTotalView.shopDetailPrice);
                hideText(binding.purchaseTotalView.shopDetailVat);
                binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
                binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);
                binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows each chosen value on its OptionView, then narrows the variants of purchaseObject's
     * current product by each chosen key and value in turn. If exactly one variant remains and a
     * product has its id, the selection switches to that product. Otherwise the product is cleared
     * and no price is shown.
     */
    private void updateOptionViews() {
        Product defaultProduct = purchaseObject.getProduct();
        if (defaultProduct == null)
            return;

        JSONObject defaultProductObject = defaultProduct.getJson();
        JSONArray optionArray = AccountParser.getOptions(defaultProductObject);
        JSONArray matchArray = AccountParser.getVariants(defaultProductObject);

        if (optionArray == null)
            return;

        if (matchArray == null)
            return;

        JSONArray filtered = null;
        // Example: selections zone=AB and age=adult with variants {id 1, zone AB, age adult} and
        // {id 2, zone AB, age child}. Filtering by zone keeps both, then by age keeps id 1.
        // HashMap key order does not matter, since each pass keeps only entries matching every key
        // so far.
        for (String key : selectedOptions.keySet()) {
            JSONObject option = selectedOptions.get(key);
            if (option != null) {
                String value = option.optString("value");
                for (OptionView optionView : optionViews) {
                    String optionKey = optionView.option.optString("key");
                    if (key.equals(optionKey)) {
                        // Show the selected value on the matching view
                        optionView.selectedValue = option;
                        optionView.refresh();
                        break;
                    }
                }

                if (filtered == null)
                    filtered = filterOptionsByValue(key, value, matchArray);
                else
                    filtered = filterOptionsByValue(key, value, filtered);
            }
        }

        // A single match whose id matches no product leaves the current selection untouched.
        if (filtered != null && filtered.length() == 1) {
            String id = filtered.optJSONObject(0).optString("id");
            for (Product product : purchaseObject.getProducts()) {
                if (product.getId().equals(id)) {
                    purchaseObject.setProduct(product);
                    productObject = product.getJson();
                    selectedProduct = product;
                    resolveSelectedAccount();
                    refreshUi();
                    updateProductDisplay();
                    return;
                }
            }
            return;
        }

        // Reached with zero or several matching variants, or with no selections at all, when
        // filtered stays null. After this purchaseObject has no current product, so this method
        // and buildOptionViews return early and getOptionsFor returns an empty array until a
        // product is set again.
        purchaseObject.setProduct(null);
        productObject = null;
        selectedProduct = null;

        resolveSelectedAccount();
        refreshUi();
        updateProductDisplay();
    }

    /**
     * Chooses the payment account in three steps. First, with auto-selection on, it takes the
     * product's own account if it has a non-zero price for its type, can cover that price and is
     * not a default account. Second, it drops the current account if that account cannot cover its
     * price, is a default account or is IQ_BONUS. Third, if no step saw a priced account, it takes
     * the first linked non-IQ_BONUS, non-default account with a price it can cover.
     */
    private void resolveSelectedAccount() {
        // Stays true until an account type with a price for this product has been seen, and
        // decides whether the fallback search runs.
        boolean foundWithoutDefault = true;

        if (autoSelectAccount && selectedProduct != null) {
            PaymentSdk  payiqApiClient = PaymentSdk.getInstance();
            PaymentAccount defaultAccount = payiqApiClient.getApiClient().findAccount(selectedProduct.getAccountNumber());

            // Check for default account first
            if (defaultAccount != null) {
                Number numPrice = productPrices.get(defaultAccount.getAccountType());
                if (numPrice != null) {
                    double price = numPrice.doubleValue();
                    if (price != 0) {
                        if (defaultAccount.hasEnoughFor(price)) {
                            if (!defaultAccount.isDefaultAccount()) {
                                selectedAccount = defaultAccount;
                                return;
                            }
                        }
                    }
                    // A priced product account that failed the checks still stops the fallback
                    // search below.
                    foundWithoutDefault = false;
                }
            }
        }

        PaymentAccount account = selectedAccount;

        if (account != null && selectedProduct != null) {
            String selectionKey = account.getAccountType();
            // An account whose type has no price for this product is left alone here; refreshUi
            // then clears it.
            if (productPrices.containsKey(selectionKey)) {
                Number numPrice = productPrices.get(selectedAccount.getAccountType());
                if (numPrice != null) {
                    double price = numPrice.doubleValue();

                    // Example: a price of 3.0 for the account's type that the account cannot cover
                    // drops it. An IQ_BONUS account is dropped whatever its balance.
                    if (!selectedAccount.hasEnoughFor(price) || selectedAccount.isDefaultAccount() || "IQ_BONUS".equals(selectedAccount.getAccountType())) {
                        selectedAccount = null;
                    } else {
                        foundWithoutDefault = false;
                    }
                }
            }
        }

        if (foundWithoutDefault && selectedProduct != null) {
            // Figure out the best fallback account!
            PaymentSdk payiq = PaymentSdk.getInstance();
            ArrayList<PaymentAccount> linkedAccounts = payiq.getApiClient().getAccounts();
            if (linkedAccounts != null) {
                // Accounts are tried in the order the API client returns them, and the first
                // acceptable one wins. If none qualifies, selectedAccount keeps its value from the
                // second step.
                for (int i = 0; i < linkedAccounts.size(); i++) {
                    PaymentAccount account2 = linkedAccounts.get(i);

                    String selectionKey = account2.getAccountType();
                    if (productPrices.containsKey(selectionKey)) {
                        if ("IQ_BONUS".equals(account2.getAccountType()))
                            continue;

                        Number numPrice = productPrices.get(account2.getAccountType());
                        if (numPrice != null) {
                            double price = numPrice.doubleValue();

                            if (account2.hasEnoughFor(price)) {
                                if (!account2.isDefaultAccount()) {
                                    selectedAccount = account2;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // When a priced account was seen, a zero-priced product replaces the account with a
            // synthetic FREE_PRODUCT one. It also adds a 0.0 price for that type, so refreshUi
            // finds a price and keeps the account.
            if (selectedProduct != null && (String.valueOf(selectedProduct.getPrice()) != null) && selectedProduct.getPrice() == 0) {
                PaymentAccount free = new PaymentAccount();
                free.setAccountNumber(selectedProduct.getAccountNumber());
                free.setAccountType("FREE_PRODUCT");
                free.setDefaultAccount(false);
                selectedAccount = free;
                productPrices.put("FREE_PRODUCT", 0.0);
            }
        }
    }

    /**
     * Returns the SDK's network state. When offline, it shows a connection dialog whose dismissal
     * finishes this activity, so the caller must stop.
     */
    private boolean checkConnection() {
        PaymentSdk payiQ = PaymentSdk.getInstance();
        boolean hasConn = payiQ.hasNetwork();

        if (!hasConn) {
            ConfirmDialogFragment fragment = ConfirmDialogFragment.showResources(getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message);

            fragment.setDismissListener((dialog) -> {
                finish();
            });
        }

        return hasConn;
    }

    private static void onLogoRefreshed() {
    }

    /**
     * If getInstance throws, the loader stays null and display items are bound with null.
     */
    private void createLogoDownloader(Context context) {
        // Just in case, create a logo loader
        if (merchantLogoDownloader == null) {
            Log.w("PurchaseActivity", "MerchantLogoDownloader is not created, creating...");
            try {
                merchantLogoDownloader = MerchantLogoLoader.getInstance(context);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the message for the account selection screen from pin_reason_purchase, replacing
     * [price] with the product price for the selected account's type. With no account selected,
     * the consumer account's type is used instead. Returns an empty string when there is no
     * product or product JSON.
     */
    private String getPinReason() {
        String pinReason = "";

        if (selectedProduct != null) {
            JSONObject product = selectedProduct.getJson();
            if (product != null) {
                pinReason = getString(R.string.pin_reason_purchase);
                PaymentAccount account = selectedAccount;
                if (account == null)
                    account = PaymentSdk.getInstance().getConsumerAccount();
                String accountType = account != null ? account.getAccountType() : "";

                String unitText = AccountParser.getUnit(product);
                double balanceAmount = AccountParser.getPrice(product, accountType);
                double price = balanceAmount;

                String priceText = FormatUtils.formatPrice(this, price, unitText);

                pinReason = pinReason.replace("[price]", priceText);
            }
        }

        return pinReason;
    }

    /**
     * messageText is filled even without a product, but the selection screen opens only when there
     * is one. The result comes back in onSelectPaymentResult.
     */
    void openSelectPayment() {
        if (messageText == null)
            messageText = getPinReason();

        if (selectedProduct == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
        intent.putExtra("ReturnToCaller", true);
        intent.putExtra("MessageText", messageText);
        intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
        intent.putExtra("SELECTED_PRODUCTS", selectedProduct);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        selectPaymentLauncher.launch(intent);
    }

    /**
     * Cancels the pending product refresh before leaving, so no query or progress dialog starts
     * after the screen is gone.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        cancelProductRefresh();
        super.onBackPressed();
    }

    /**
     * Parses the launch extras before any view logic, because the account and product setup below
     * reads the fields they fill. A parse failure is logged and leaves the fields at their
     * defaults. The initial display at the end runs only when both a PurchaseObject and product
     * JSON were read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PurchaseActivityBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        //-----------------------------------------------------------------------------------------
        try {
            lastRefreshTime = Clock.getInstance().now();
            Intent intent = getIntent();
            messageText = intent.getStringExtra("MessageText");

            loadAccountFromExtras();
            // The PURCHASEOBJECT extra supplies the current product; selectedProduct and
            // productObject both come from it.
            purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");

            if (purchaseObject != null) {
                selectedProduct = purchaseObject.getProduct();

                if (purchaseObject.getProduct() != null) {
                    productJson = purchaseObject.getProduct().getJson();
                }
            }

            if (selectedProduct != null)
                productObject = selectedProduct.getJson();

            externalShopLogo = getIntent().getStringExtra("ExternalShopLogo");
            externalShopId = getIntent().getStringExtra("ExternalShopId");
            identificationId = getIntent().getStringExtra("IdentificationId");
        } catch (Exception ex) {
            Log.e("PurchaseActivity", "Exception parsing params", ex);
        }



        //------------Action bar settings
        // View Help
        binding.purchaseButton.setOnClickListener(this::onPurchaseClick);

        View helpButton = binding.appBar.helpButton;
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener((v) -> {
                openHelp(v);
            });
        }
        // End Action bar settings


        //------------TextViews
        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO")) {
            binding.secondaryProductLogo.setVisibility(View.VISIBLE);
        } else {
            binding.secondaryProductLogo.setVisibility(View.GONE);
        }

        //Center the name text in smaller area
        binding.productName.leftIcon.setVisibility(View.GONE);
        binding.productName.shopDetailName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Uniform auto-size with default bounds lets a long name shrink to fit the centred area.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.productName.shopDetailName, 1);
        //Enable top info clicks
        binding.productInfo.productDescription.productDesc.setLinksClickable(true);
        // LinkMovementMethod makes links in the HTML info text clickable.
        binding.productInfo.productDescription.productDesc.setMovementMethod(LinkMovementMethod.getInstance());



        //------------ImageViews
        ImageView view1 = binding.productInfo.productDescription.durationIcon;
        if (view1 != null) {
            view1.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }

        view1 = merchantLogo;
        if (view1 != null) {
            view1.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }

        //Timer icons
        view1 = binding.productInfo.productDescription.validFromIcon;
        if (view1 != null) {
            view1.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }

        //Timer texts shown if needed
        binding.productInfo.productDescription.durationLayout.setVisibility(View.GONE);
        binding.productInfo.productDescription.validityLayout.setVisibility(View.GONE);
        binding.productInfo.productDescription.usesLayout.setVisibility(View.GONE);

        if (selectedProduct != null) {
            // productPrices must be set before resolveSelectedAccount and refreshUi run with a
            // product, since both read it without a null check.
            productPrices = selectedProduct.getPrices();    // Product prices
        }

        if (messageText == null)
            messageText = getPinReason();

        binding.purchaseDetails.paymentView.setOnClickListener((v) -> {
            onPaymentButtonClick(v);
        });

        createLogoDownloader(this);
        if (productObject != null && purchaseObject != null) {
            priceText = MerchantLogoLoader.resolveCacheKey(AccountParser.getSellerKey(productObject), AccountParser.getIconCode(productObject));

            // Same sequence as onProductsLoaded but without scheduling; onStart schedules the
            // first refresh.
            resolveSelectedAccount();
            refreshUi();
            updateProductDisplay();
            buildOptionViews();
            updateOptionViews();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("PurchaseActivity", "onDestroy");

        super.onDestroy();
    }

    /**
     * Launches the acceptance screen after a series of guards. They require network, a selected
     * account, canPurchase, no payment running, network again for OPERATOR accounts, and no
     * acceptance already open. The refresh timer is cancelled so a product reload cannot change
     * the selection while the purchase is under way.
     */
    public synchronized void onPurchaseClick(View v) {
        if (!checkConnection())
            return;

        if (selectedAccount == null) {
            return;
        }

        if (!canPurchase) {
            return;
        }

        if (paymentStarted)
            return;

        if ("OPERATOR".equals(selectedAccount.getAccountType())) {
            boolean networkAvailable = NetworkConnectivity.isNetworkAvailable(this);

            if (!networkAvailable) {
                ConfirmDialogFragment.showResources(getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.dlg_operator_bad_network_message);
                return;
            }
        }

        if (this.purchaseInProgress)
            return;

        this.purchaseInProgress = true;

        cancelProductRefresh();

        // A fresh request id is generated and stored on selectedProduct before the acceptance
        // screen opens.
        ApiRequest.refreshRequestId();
        String requestId = ApiRequest.getRequestId();
        selectedProduct.setRequestId(requestId);

        //---------------
        Intent intent = new Intent();
        intent.setClass(this, AcceptPurchaseActivity.class);
        // The account goes under the lowercase key selected_account, unlike the SELECTED_ACCOUNT
        // key used with the other screens.
        intent.putExtra("selected_account", selectedAccount);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        if (externalShopLogo != null)
            intent.putExtra("ExternalShopLogo", externalShopLogo);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        acceptPurchaseLauncher.launch(intent);
    }

    /**
     * Brings the payment method area and purchase button in line with selectedAccount,
     * selectedProduct and buyable, and recomputes canPurchase. An account with no price for its
     * type is cleared first, so the rest of the method treats it as unselected.
     */
    public void refreshUi() {
        onMerchantLogoReady(merchantLogoDownloader, logoListener);

        if (selectedAccount != null && selectedProduct != null) {
            String balanceText = FormatUtils.describeAccount(this, selectedAccount);
            setTextAndShow(binding.purchaseDetails.paymentMethodTitle, balanceText);

            Number numPrice = productPrices.get(selectedAccount.getAccountType());
            if (numPrice == null)
                selectedAccount = null;
        }

        // Only this branch sets canPurchase to true and shows the account's logo, localized type
        // and status text.
        if (selectedAccount != null && selectedProduct != null && this.buyable) {

            int logoResId = PaymentTypeResources.getInstance().getLogoResource(selectedAccount.getAccountType());

            Drawable drawable = null;
            // A resource id of 0 means no logo, so the icon is cleared.
            if (logoResId != 0)
                drawable = ContextCompat.getDrawable(PurchaseActivity.this, logoResId);
            binding.purchaseDetails.paymentMethodIcon.setImageDrawable(drawable);
            binding.purchaseDetails.paymentMethodIcon.clearColorFilter();

            setTextAndShow(binding.purchaseDetails.paymentMethodTitle, FormatUtils.localize(PurchaseActivity.this, selectedAccount.getAccountType()));

            String balanceText = FormatUtils.accountStatus(this, selectedAccount);

            if (balanceText.isEmpty()) {
                hideText(binding.purchaseDetails.paymentMethodDescription);
            } else {
                setTextAndShow(binding.purchaseDetails.paymentMethodDescription, balanceText);
            }

            canPurchase = true;

            binding.purchaseButton.setEnabled(true);
            updatePriceViews();
        } else {
            // Without a usable account, the tinted generic wallet icon replaces the account logo
            // and the method texts are hidden.
            Drawable drawable = ContextCompat.getDrawable(PurchaseActivity.this, R.drawable.ic_wallet);
            binding.purchaseDetails.paymentMethodIcon.setImageDrawable(drawable);
            binding.purchaseDetails.paymentMethodIcon.setColorFilter(ContextCompat.getColor(PurchaseActivity.this, R.color.app_icons_tint_color));

            hideText(binding.purchaseDetails.paymentMethodTitle);
            hideText(binding.purchaseDetails.paymentMethodDescription);

            binding.purchaseButton.setEnabled(false);
            canPurchase = false;

            updatePriceViews();

            // buyable becomes false only in updateProductDisplay, which reads it from
            // productObject.
            if (!buyable) {
                binding.purchaseButton.setEnabled(false);
                String buyableReason = productObject.optString("buyable_reason", "");
                if (!buyableReason.isEmpty()) {
                    String buyableReasonText = PaymentTypeResources.getInstance().getErrorText(buyableReason, PurchaseActivity.this);
                    setTextAndShow(binding.notBuyableMessage, buyableReasonText);
                }
            } else {
                binding.notBuyableMessage.setVisibility(View.GONE);
                binding.purchaseButton.setEnabled(true);
            }
        }

        // Whatever the branches did, the button ends up disabled when no account is selected.
        if (selectedAccount == null)
            binding.purchaseButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * Each time the activity becomes visible, this starts location updates, refreshes the UI and
     * schedules a product refresh. The scroll to the bottom runs once, 200 ms after the first
     * start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("PurchaseActivity", "onStart");

        LocationProvider.getInstance().start(this);

        refreshUi();
        scheduleProductRefresh();

        if (!hasScrolled)
            binding.scrollView.postDelayed(() -> animateScrollToBottom(), 200);
    }

    /**
     * Only one progress dialog exists at a time. If showing fails, the field stays null and a
     * later call tries again.
     */
    public void showProgressDialog() {
        if (progressDialog == null ) {
            try {
                progressDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
            } catch (Exception ex) {
                Log.e("PurchaseActivity", "Exception with progressDialog", ex);
            }
        }
    }

    /**
     * The field is reset after dismissal so the next showProgressDialog creates a new dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = null;
    }

    private void onLogoDone() {
    }

    public void onMerchantLogoReady(MerchantLogoLoader merchantLogoLoader, MerchantLogoLoader.LogoLoadCallback callback) {
        if (!priceText.isEmpty())
            onLogoDone();
    }

    /**
     * Returns a new array holding the objects in items whose field named key equals value as a
     * string. Missing fields count as empty, non-object entries are dropped, and items is not
     * modified. Example: key zone and value AB over [{zone AB}, {zone B}] returns [{zone AB}].
     */
    public JSONArray filterOptionsByValue(String key, String value, JSONArray items) {
        JSONArray filtered = new JSONArray();

        for (int i = 0; i < items.length(); i++) {
            JSONObject obj = items.optJSONObject(i);
            if (obj != null) {
                String objValue = obj.optString(key, "");
                if (objValue.equals(value)) {
                    filtered.put(obj);
                }
            }
        }

        return filtered;
    }

    /**
     * Lists the variants the option dialog may offer for optionKey. Here optionArray holds the
     * variants and matchArray the options, the reverse of updateOptionViews. With more than one
     * option, variants are filtered by every other option's chosen value, leaving optionKey's own
     * choice out so all its values stay reachable. Returns null when no other option has a chosen
     * value.
     */
    public JSONArray getOptionsFor(String optionKey) {
        Product defaultProduct = purchaseObject.getProduct();
        if (defaultProduct == null)
            return new JSONArray();

        JSONObject defaultProductObject = defaultProduct.getJson();
        JSONArray optionArray = AccountParser.getVariants(defaultProductObject);
        JSONArray matchArray = AccountParser.getOptions(defaultProductObject);

        String thisOptionKey = optionKey;
        JSONArray filtered = null;

        // Example: with options zone and age and age=adult chosen, editing zone yields only
        // variants whose age is adult. With a single option, every variant is returned.
        if (matchArray.length() > 1) {
            HashMap<String, JSONObject> selectedOptions = new HashMap<>(this.selectedOptions);
            selectedOptions.remove(thisOptionKey);

            for (String key : selectedOptions.keySet()) {
                JSONObject option = selectedOptions.get(key);
                if (option != null) {
                    String value = option.optString("value");
                    if (filtered == null)
                        filtered = filterOptionsByValue(key, value, optionArray);
                    else
                        filtered = filterOptionsByValue(key, value, filtered);
                }
            }

        } else {
            filtered = optionArray;
        }
        return filtered;
    }

    /**
     * Inflates an OptionView for one option and picks the value it shows. An existing choice in
     * selectedOptions wins. Otherwise it uses the value from filter when filter is non-empty (none
     * if filter lacks the key), or else the option's first value. A new pick is written to
     * selectedOptions so updateOptionViews matches with it. Returns null when no inflater is
     * available.
     */
    OptionView createOptionView(JSONObject option, HashMap<String, JSONObject> filter) {
        OptionView view = null;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            view = (OptionView) inflater.inflate(R.layout.view_variant_option, binding.productVariantLayout.variantOptionsLayout, false);

        if (view == null)
            return null;

        view.option = option;

        String optionKey = option.optString("key");
        if (!selectedOptions.containsKey(optionKey)) {
            JSONArray values = option.optJSONArray("values");
            if (values != null && values.length() > 0) {

                JSONObject selectedValue = null;
                if (filter.size() > 0)
                    selectedValue = filter.get(optionKey);
                else
                    selectedValue = values.optJSONObject(0);

                if (selectedValue != null) {
                    view.selectedValue = selectedValue;
                    selectedOptions.put(optionKey, selectedValue);
                }
            }
        } else {
            view.selectedValue = selectedOptions.get(optionKey);
        }

        view.refresh();
        view.setOnClickListener(this::onOptionClick);
        return view;
    }

    /**
     * Rebuilds the option row from purchaseObject's current product. If the PurchaseObject names a
     * requested purchase id that matches a variant, each option is preselected with that variant's
     * value. If any option lacks a matching value, nothing is preselected and options default to
     * their first value. Options already chosen keep their value.
     */
    public void buildOptionViews() {
        Product defaultProduct = purchaseObject.getProduct();
        if (defaultProduct == null)
            return;

        JSONArray optionArray = AccountParser.getOptions(defaultProduct.getJson());
        JSONArray matchArray = AccountParser.getVariants(defaultProduct.getJson());

        binding.productVariantLayout.variantOptionsLayout.removeAllViews();
        optionViews.clear();

        if (optionArray == null)
            return;

        if (matchArray == null)
            return;

        String purchaseId = purchaseObject.getRequestedPurchaseId();
        JSONObject targetObject = null;

        // Check for 'requested purchase id'
        if (purchaseId != null && !purchaseId.isEmpty()) {
            // If several variants carry the requested id, the last one wins.
            for (int i = 0; i < matchArray.length(); i++) {
                JSONObject obj = matchArray.optJSONObject(i);
                if (obj != null) {
                    String id = obj.optString("id");
                    if (purchaseId.equals(id))
                        targetObject = obj;
                }
            }
        }

        HashMap<String, JSONObject> filteredSelectedOptions = new HashMap<>();
        boolean allTrue = true;

        if (targetObject != null)
            for (int i = 0; i < optionArray.length(); i++) {
                JSONObject option = optionArray.optJSONObject(i);
                if (option != null) {
                    String optionKey = option.optString("key");
                    JSONArray optionValues = option.optJSONArray("values");
                    boolean trueMatch = false;

                    if (optionValues != null) {
                        // Example: requested variant {id p2, zone AB} and option zone with values
                        // [{value A}, {value AB}] preselects the AB entry for zone.
                        String itemKey = targetObject.optString(optionKey);
                        if (!itemKey.isEmpty()) {
                            for (int j = 0; j < optionValues.length(); j++) {
                                JSONObject optionItem = optionValues.optJSONObject(j);
                                String value = optionItem.optString("value");
                                if (!value.isEmpty() && value.equals(itemKey)) {
                                    filteredSelectedOptions.put(optionKey, optionItem);
                                    trueMatch = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!trueMatch) {
                        allTrue = false;
                        break;
                    }
                }
            }

        // Preselection is all or nothing: a partial match is discarded.
        if (!allTrue)
            filteredSelectedOptions.clear();


        for (int i = 0; i < optionArray.length(); i++) {
            JSONObject option = optionArray.optJSONObject(i);
            if (option != null) {
                OptionView view = createOptionView(option, filteredSelectedOptions);
                binding.productVariantLayout.variantOptionsLayout.addView(view);
                optionViews.add(view);
            }
        }
    }


    final MerchantLogoLoader.LogoLoadCallback logoListener = () -> {
        onLogoRefreshed();
    };

    /**
     * Handles the processing screen's result. State -1 returns RESULT_OK with the same intent to
     * this activity's caller and finishes. State -666 shows an error from the PURCHASE_RESPONSE
     * extra. Any other state, including the default -123 when no intent or extras came back, only
     * resets paymentStarted.
     */
    public void onPurchaseCompleted(Intent bc) {
        int purchaseResultState = -123;

        if (bc != null) {
            Bundle extras = bc.getExtras();
            if (extras != null)
                purchaseResultState = extras.getInt("PurchaseResultState", -123);
        }

        if (purchaseResultState == -1) {
            setResult(RESULT_OK, bc);
            finish();
        }

        // bc is non-null here, since the state stays at -123 when it is null.
        if (purchaseResultState == -666) {
            ApiResponse response = (ApiResponse) bc.getSerializableExtra("PURCHASE_RESPONSE");
            String error = bc.getStringExtra("PURCHASE_MESSAGE");

            if (response != null) {
                // Error codes 5 and 30 go to ErrorHelper; any other code shows the buy-failed
                // dialog with the PURCHASE_MESSAGE text. With no response object, nothing is
                // shown.
                switch (response.getErrorCode()) {
                    case 5:
                    case 30:
                        ErrorHelper.handleError(getSupportFragmentManager(), this, response);
                        break;
                    default:
                        showBuyFailedDialog(error);
                }

            }

        }

        // Reset on every outcome, including after finish for state -1, so startPayment can run
        // again.
        paymentStarted = false;
    }
}
