/*
 * Shows a previously bought ticket and lets the user buy it again, send feedback, or open its
 * receipt. onCreate reads a transaction id and a serialized BoughtProduct from the launching
 * intent. It fills in the name, description, price, VAT and history rows, decides which buttons
 * are enabled, and resolves the logo cache key that onResume uses to load the merchant logo. A
 * re-purchase runs checkConnection, then startPurchase (which shows progress and queries the
 * product), then onPurchaseResponse, which either hands off to openPurchase or to
 * handlePurchaseError. openPurchase finishes this screen and starts the next purchase step; the
 * fields set in onCreate are shared state read by every later handler.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import app.binding.RepurchaseActivityBinding;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.HistoryItem;
import app.common.LocaleUtils;
import app.common.MerchantLogoLoader;
import app.common.StatusBarHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.config.FeatureFlags;
import app.core.PaymentSdk;
import app.net.CacheRegistry;
import app.model.ApiError;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.BoughtProduct;
import app.model.Product;
import app.purchase.PurchaseObject;
import app.security.AccountParser;
import app.security.LocationProvider;
import app.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class RePurchaseActivity extends AppCompatActivity {
    private static final String TAG = "RePurchaseActivity";

    private RepurchaseActivityBinding binding;
    /**
     * Overwritten in onCreate by the TRANSACTION_ID extra, which can be null if the extra is
     * absent; it is only used as the "id" extra of the feedback intent.
     */
    private String transactionId = "";
    /**
     * Non-null only while a progress dialog is showing; showProgressDialog and
     * dismissProgressDialog use null as the flag, so at most one dialog is created at a time.
     */
    private DialogFragment progressDialog = null;

    /**
     * Deserialized from the PRODUCT extra; null means no product was passed, and every handler
     * then returns early or keeps its button disabled.
     */
    private BoughtProduct product = null;
    /**
     * The product's JSON object, read by the price, history and logo-key code; while it is null,
     * those steps are skipped.
     */
    private JSONObject productJson = null;

    private MerchantLogoLoader merchantLogoDownloader = null;
    /**
     * Stays empty unless onCreate resolves a key from productJson; an empty key makes
     * loadMerchantLogo show the launcher icon instead.
     */
    private String logoKey = "";

    /**
     * Callback executed when Logo download task is finished
     */
    final MerchantLogoLoader.LogoLoadCallback logoCallback = new MerchantLogoLoader.LogoLoadCallback() {
        // Nothing extra happens when a logo finishes loading; the callback is only passed through
        // to loadLogo.
        @Override
        public void onLoaded() {
        }
    };

    private void loadTicketDetails() {
        // Any parsing exception is swallowed, so the history table keeps its layout default and
        // the screen still opens.
        try {
            HistoryItem historyItem = HistoryItem.parse(this, productJson, product);
            if (historyItem != null) showHistory(historyItem.getPrice(), historyItem.getStartText(), historyItem.getEndText(), historyItem.getDuration());
        } catch (Exception e) { /* Do nothing */ }
    }

    private void updatePriceDisplay() {
        if (productJson != null) {
            String vat = AccountParser.getVat(productJson);
            String unit = AccountParser.getUnit(productJson);
            String priceString = AccountParser.getPrice(productJson);
            // An empty price string counts as zero, e.g. "" gives 0.0 and "2.5" gives 2.5 before
            // formatting with the unit.
            double price = priceString.length() > 0 ? Double.parseDouble(priceString) : 0.0D;
            String priceText = FormatUtils.formatPrice(this, price, unit);
            binding.productDescription.shopDetailPrice.setText(priceText);

            if (vat.length() > 0) {
                // With this flag on, the VAT line stays blank even when the product has a VAT
                // value.
                if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                    binding.productDescription.shopDetailVat.setText("");
                } else {
                    String vatDescription = getString(R.string.vat_string);
                    // Each "{vat}" placeholder in the resource string is replaced by the raw VAT
                    // value, e.g. a template containing "{vat}" with vat "10" shows "10" there.
                    vatDescription = vatDescription.replace("{vat}", vat);
                    binding.productDescription.shopDetailVat.setText(vatDescription);
                }
            } else {
                binding.productDescription.shopDetailVat.setText("");
            }
        }
    }

    /**
     * Returns true when the SDK reports a network. Otherwise it shows the bad-connection dialog
     * and returns false, and callers stop there; if showing the dialog fails, that is only logged
     * and false is still returned.
     */
    private boolean checkConnection() {
        if (!PaymentSdk.getInstance().hasNetwork()) {
            try {
                ConfirmDialogFragment.showResources(getSupportFragmentManager(), R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
                        .setDismissListener((dialog) -> onConnectionDialogDismissed(dialog));
            } catch (Exception ec) {
                Log.e(TAG, ec.getMessage());
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the shared loader once; if getInstance throws, the field stays null and is passed as
     * is to loadMerchantLogo in onResume.
     */
    private void initLogoDownloader(Context context) {
        if (merchantLogoDownloader == null) {
            Log.w(TAG, "MerchantLogoDownloader is not created, creating...");
            try {
                merchantLogoDownloader = MerchantLogoLoader.getInstance(context);
            } catch (Exception ec) {
            }
        }
    }

    private void tintIcons() {
        int color = ContextCompat.getColor(this, R.color.app_icons_tint_color);

        // The images are set again right before tinting so the filters below apply to these exact
        // drawables.
        binding.productDescription.validFromIcon.setImageResource(R.drawable.validfrom);
        binding.productDescription.validToIcon.setImageResource(R.drawable.validto);
        binding.productDescription.validityIcon.setImageResource(R.drawable.validity);
        binding.productDescription.amountIcon.setImageResource(R.drawable.amount);

        // SRC_IN keeps each icon's shape but replaces its colors with the tint color.
        binding.productDescription.validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The dismiss listeners below are empty, so closing any of these dialogs only closes it and
     * leaves the screen as it was.
     */
    private static void onConnectionDialogDismissed(DialogInterface dialog) {
    }

    private static void onRejectedDialogDismissed(DialogInterface dialog) {
    }

    private static void onErrorDialogDismissed(DialogInterface dialog) {
    }

    private static void onReloadDialogDismissed(DialogInterface dialog) {
    }

    /* Purchase handlers */
    private boolean onPurchaseResponse(BoughtProduct product, PurchaseObject po, ApiResponse response) {
        // Dismissed first so the progress dialog from startPurchase disappears on both success and
        // error; status 1 is the success case. The method always returns false.
        dismissProgressDialog();
        if (response.getStatus() == 1) {
            // Save product name to be used
            po.setProductName(product.getProductName());

            // Open purchases wizard
            openPurchase(po);
        } else handlePurchaseError(response);
        return false;
    }

    /**
     * Starts all sequence of purchase
     * @param product - product selected
     */
    private synchronized void startPurchase(BoughtProduct product) {
        // This dialog stays up until onPurchaseResponse dismisses it when the query answers.
        showProgressDialog();

        ArrayList<String> productList = new ArrayList<>();
        // The query is by SKU alone, as a one-element list; the product is captured in the lambda
        // so its name can be copied onto the returned purchase object.
        productList.add(product.getProductSku());
        PaymentSdk.getInstance().getGeolocation().queryProducts(productList, null, null, (po, response) -> onPurchaseResponse(product, po, response));
    }

    private void setHtmlText(String htmlText) {
        // API 24 and up needs the mode-flag overload; older versions fall back to the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.productDescription.productDesc.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        }
        else setHtmlTextLegacy(htmlText);
    }

    @SuppressWarnings("deprecation")
    private void setHtmlTextLegacy(String htmlText) {
        binding.productDescription.productDesc.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
    }

    private void setDefaultIcon() {
        Drawable ic = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        binding.productDescription.leftIcon.setImageDrawable(ic);
    }

    /* Public methods */
    public void showHistory(String price, String startText, String endText, String time) {
        // The table is made visible on every call. The valid-to and validity pair is shown only
        // with a non-empty duration, so an empty duration also hides the end date. Start and price
        // rows are only ever switched on here, never hidden, so when empty they keep their layout
        // default. A null argument throws on isEmpty, is logged, and leaves the rows already set.
        binding.productDescription.historyTable.setVisibility(View.VISIBLE);

        try {
            if (!time.isEmpty()) {
                binding.productDescription.validToText.setText(endText);
                binding.productDescription.validityText.setText(time);
                binding.productDescription.validToText.setVisibility(View.VISIBLE);
                binding.productDescription.validityText.setVisibility(View.VISIBLE);
                binding.productDescription.validToIcon.setVisibility(View.VISIBLE);
                binding.productDescription.validityIcon.setVisibility(View.VISIBLE);
            } else {
                binding.productDescription.validToText.setVisibility(View.GONE);
                binding.productDescription.validityText.setVisibility(View.GONE);
                binding.productDescription.validToIcon.setVisibility(View.GONE);
                binding.productDescription.validityIcon.setVisibility(View.GONE);
            }

            if (!startText.isEmpty()) {
                binding.productDescription.validFromText.setText(startText);
                binding.productDescription.validFromText.setVisibility(View.VISIBLE);
                binding.productDescription.validFromIcon.setVisibility(View.VISIBLE);
            }

            if (!price.isEmpty()) {
                binding.productDescription.amountText.setText(price);
                binding.productDescription.amountText.setVisibility(View.VISIBLE);
                binding.productDescription.amountIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in showHistory", e);
        }
    }

    public void loadMerchantLogo(MerchantLogoLoader merchantLogoDownloader, MerchantLogoLoader.LogoLoadCallback callback) {
        // The bitmap returned by loadLogo is used only if it is non-null with positive width and
        // height; otherwise, as with an empty key, the launcher icon is shown.
        if (!logoKey.isEmpty()) {
            Bitmap bitmap = merchantLogoDownloader.loadLogo(logoKey, binding.productDescription.leftIcon, 0L, callback);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) binding.productDescription.leftIcon.setImageBitmap(bitmap);
            else setDefaultIcon();
        } else {
            // Load default icon
            setDefaultIcon();
        }
    }

    /* Lifecycle */
    @Override
    public void onBackPressed()
    {
        // Returning result canceled
        setResult(RESULT_CANCELED);
        // RESULT_CANCELED replaces the RESULT_OK set at the end of onCreate, so the caller can
        // tell a back press from other exits.
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        binding = RepurchaseActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        try {
            // Any failure reading the extras, such as a cast error, is only logged; the fields
            // keep their defaults and the null-product paths below take over.
            transactionId = getIntent().getStringExtra("TRANSACTION_ID");
            product = (BoughtProduct) getIntent().getSerializableExtra("PRODUCT");
            if (product != null) productJson = product.getProductObject();
        } catch (Exception e) {
            Log.e(TAG, "Exception when getting Activity params", e);
        }

        // Placeholder shown until onResume swaps in the merchant logo or the launcher icon.
        binding.productDescription.leftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon));

        if (product != null) {
            // The product name may carry HTML markup, so it is rendered as spanned text like the
            // description.
            binding.productDescription.shopDetailName.setText(HtmlCompat.fromHtml(product.getProductName(), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            setHtmlText(product.getDescription());
        }
        binding.repurchaseButton.setOnClickListener(this::onPurchaseClick);
        binding.feedbackButton.setOnClickListener(this::onFeedbackClick);

        // The receipt button is shown only for a product whose owner is valid and that has either
        // a ticket group or a footnote. Both branches set it up the same way; onReceiptClick
        // decides what to open, and it prefers the footnote.
        if (product != null && product.getOwner() != null && product.getOwner().isValid()) {
            if (product.getTicketGroup() != null && product.getTicketGroup().length() > 0) {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else if (product.getFootnote() != null && product.getFootnote().length() > 0) {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else {
                binding.openReceiptButton.setVisibility(View.GONE);
                binding.openReceiptButton.setEnabled(false);
            }
        } else {
            binding.openReceiptButton.setVisibility(View.GONE);
            binding.openReceiptButton.setEnabled(false);
        }

        // Purchasing queries by the product id (sku), so without one the button is disabled.
        if (product == null || product.getProductSku() == null || product.getProductSku().length() == 0) {
            binding.repurchaseButton.setEnabled(false);
        }

        // Button compound drawables get the button icon color, while the detail icons use their
        // own tint in tintIcons.
        FormatUtils.tintDrawables(binding.repurchaseButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawables(binding.feedbackButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        FormatUtils.tintDrawables(binding.openReceiptButton.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        tintIcons();
        // These steps come after binding inflation and the extras read above, because they write
        // into views and read productJson.
        loadTicketDetails();
        initLogoDownloader(this);
        updatePriceDisplay();

        // Cache index for logo
        if (productJson != null)
            logoKey = MerchantLogoLoader.resolveCacheKey(AccountParser.getSellerKey(productJson), AccountParser.getIconCode(productJson));

        // OK is the default result, so the caller sees success unless onBackPressed overrides it.
        setResult(RESULT_OK);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Invoked when button "Feedback" is clicked
     * @param v - View
     */
    public void onFeedbackClick(View v) {
        // Feedback needs a network; without one only the connection dialog appears.
        if (!checkConnection()) return;

        try {
            Intent intent = new Intent(this, CustomerFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The default target is the single feedback screen with the transaction id. It is
            // replaced only when the feedback info has both "url" and "description" and the
            // account is not single-feedback. The replacement multi-feedback intent is a new one,
            // so it carries only ext_url and ext_description.
            intent.putExtra("id", transactionId);

            // Multi/Single Feedback
            ApiClient client = CacheRegistry.getApiClient();
            String language = PaymentSdk.getInstance().getCurrentLanguage();
            boolean single = AccountParser.hasSingleFeedback(client);

            HashMap<String, String> extParams = AccountParser.getFeedbackInfo(client, language);
            if (extParams != null && extParams.containsKey("url") && extParams.containsKey("description")) {
                if (!single) {
                    // Multi feedback
                    intent = new Intent(this, CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", extParams.get("url"));
                    intent.putExtra("ext_description", extParams.get("description"));
                } else {
                    // Single feedback
                    intent.putExtra("ext_url", extParams.get("url"));
                }
            }
            // Any exception while building or starting the intent is swallowed, and nothing opens.
            startActivity(intent);
        } catch (Exception ec) { /* Do nothing */ }
    }

    /**
     * Invoked when button "Re-purchase" is clicked
     * @param v - View
     */
    public synchronized void onPurchaseClick(View v) {
        // Three guards in order: network, product present, non-empty SKU. Only when all pass does
        // startPurchase run; the method is synchronized on the activity like startPurchase.
        if (!checkConnection()) return;
        if (product == null) return;

        // Check if the product id is available
        if (product.getProductSku() != null && product.getProductSku().length() != 0) {
            startPurchase(product);
        } else {
            return;
        }
    }

    /**
     * Invoked when button "Receipts" is clicked
     * @param v - View
     */
    public void onReceiptClick(View v) {
        if (product == null) return;

        // Open external link if available, otherwise the receipt in webview
        if (product.getFootnote() != null && product.getFootnote().length() > 0) {
            // The footnote is treated as a URI and handed to whichever app handles ACTION_VIEW for
            // it.
            Intent findIntent = new Intent(android.content.Intent.ACTION_VIEW);
            findIntent.setData(Uri.parse(product.getFootnote()));
            startActivity(findIntent);
        }
        // Only display HTML receipts type
        else {
            // The file id is the ticket group with a "receipt:" prefix, e.g. group "A1" gives
            // "receipt:A1".
            String accession = "receipt:" + product.getTicketGroup();

            Intent intent = new Intent(this, ConsumerGetFileWebViewActivity.class);
            intent.putExtra("WEB_FRAG_TAG_ID", "ExtHtmlReceipt");
            intent.putExtra("FILE_ID", accession);
            intent.putExtra("SHOW_PRINT_BUTTON", true);
            // setFlags replaces any flags already on the intent with SINGLE_TOP alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void showProgressDialog() {
        // If showProgress throws, the field stays null, so a later call tries again.
        if (progressDialog == null) {
            try {
                progressDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e(TAG, "Exception with progressDialog", e);
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Cleared even when already null, so the next showProgressDialog always creates a fresh
        // dialog.
        progressDialog = null;
    }

    /**
     * Analyses error code in API Response after purchase attempt and shows Dialog to user,
     * describing the error
     * @param response - API Response from purchase
     */
    public void handlePurchaseError(ApiResponse response) {
        // Code 1 re-checks the connection, which shows the connection dialog if the network is
        // down. Code 5 leaves everything to ErrorHelper. Code 27 shows the server's message only
        // when it is non-empty. Any other code calls ErrorHelper and may also show a dialog with a
        // derived login error text.
        ApiError error = response.getError();
        int errorCode = response.getErrorCode();

        switch (errorCode) {
            // We are missing an internet connection
            case 1:
                Log.e(TAG, "No connection " + errorCode);
                checkConnection();
                break;

            // Only let the error helper handle it
            case 5:
                ErrorHelper.handleError(getSupportFragmentManager(), this, response);
                break;

            // Rejected error, display error to user
            case 27: {
                Log.e(TAG, "rejected with message");
                // Reads error.getMessage() directly, so this branch expects the response to carry
                // an ApiError for code 27.
                if (error.getMessage() != null && !"".equals(error.getMessage())) {
                    String loginErrorText = error.getMessage();
                    try {
                        ConfirmDialogFragment.showText(getSupportFragmentManager(),
                                        getString(R.string.not_buyable_now),
                                        loginErrorText)
                                .setDismissListener((dialog) -> onRejectedDialogDismissed(dialog));
                    } catch (Exception ec) {
                        Log.e(TAG, ec.getMessage());
                    }
                }
                break;
            }

            // Handle default error
            default:
                Log.e(TAG, "Error code " + errorCode);
                try {
                    ErrorHelper.handleError(getSupportFragmentManager(), this, response);

                    // Show Dialog, if loaded content was not empty
                    String loginErrorText = ErrorHelper.getLoginErrorMessage(error, this);
                    if (loginErrorText != null && !"".equals(loginErrorText)) {
                        ConfirmDialogFragment.showText(getSupportFragmentManager(),
                                        getString(R.string.not_buyable_now),
                                        loginErrorText)
                                .setDismissListener((dialog) -> onErrorDialogDismissed(dialog));
                    }
                } catch (Exception ec) {
                    Log.e(TAG, ec.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // The logo is loaded on every resume, not only once in onCreate, so it is requested again
        // each time the screen returns to the foreground.
        super.onResume();

        // Load Merchant Logo
        loadMerchantLogo(merchantLogoDownloader, logoCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        // Location updates are started with this activity each time it becomes visible.
        LocationProvider.getInstance().start(this);
    }

    public void openPurchase(PurchaseObject po) {
        // A null object or an empty product list means the product can no longer be bought. A
        // local RELOAD_WEBSHOP broadcast lets in-app receivers refresh, then the not-buyable
        // dialog is shown and no screen is opened.
        if (po == null || po.getProducts().size() == 0) {
            // Send broadcast "RELOAD_WEBSHOP"
            Intent intent = new Intent("RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // Show not buyable dialog
            ConfirmDialogFragment.showResources(getSupportFragmentManager(), R.string.not_buyable_now, 0).setDismissListener((dialog) -> onReloadDialogDismissed(dialog));
            return;
        }

        // Open purchase screen
        if (UserSession.getInstance().isLoggedIn()) {
            // The last setClass wins: VINKA overrides payment selection, which overrides
            // PurchaseActivity. For example, no account and a VINKA flag leads to
            // TravelOrderWizardActivity.
            Intent intent = new Intent();
            intent.setClass(this, PurchaseActivity.class);

            if (po.getAccount() == null) {
                // No account set, select payment first
                intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
            }

            if (po.getProduct().getFlags().contains("VINKA")) {
                // Vinka products go to the travel order wizard
                intent.setClass(this, TravelOrderWizardActivity.class);
            }

            intent.putExtra("PURCHASEOBJECT", po);
            intent.putExtra("MessageText", po.getProduct().getMessage());
            intent.putExtra("SELECTED_PRODUCTS", po.getProduct());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // finish is called before starting the next screen, so this screen leaves the back
            // stack and back from the purchase flow does not return here.
            finish();
            startActivity(intent);
        } else {
            // When logged out, the target is PurchaseActivity, and only VINKA products get
            // SELECTED_PRODUCTS; this path checks the product for null before reading its flags.
            Intent intent = new Intent();
            intent.setClass(this, PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", po);

            Product prn = po.getProduct();
            if (prn != null && prn.getFlags().contains("VINKA")) {
                // Vinka products go to the travel order wizard
                intent.setClass(this, TravelOrderWizardActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", po.getProduct());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so this screen's resources and strings resolve in the app's
        // current language rather than the system default.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }
}
