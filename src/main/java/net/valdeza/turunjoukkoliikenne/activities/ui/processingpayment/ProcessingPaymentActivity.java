/*
 * Runs one purchase for the account and product passed in the launching intent, driving the screen
 * from a SettlePaymentViewModel's LiveData streams. onCreate builds the view model and subscribes
 * to its redirect and billing payloads, result, stage and loading state. onStart starts the
 * payment once, resumes polling while the stage is 2, and replays any stored result. Each payload
 * URL opens either an external app or an embedded web fragment, depending on account type, while
 * stage changes update the status text. finishPurchase sets the activity result once, animates the
 * mark, then broadcasts the outcome locally and closes after a delay.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.model.ApiError;

import app.binding.ProcessingPaymentBinding;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.NetworkPolicy;

import app.common.ImageLoader;
import app.common.LocaleUtils;
import app.common.NetworkConnectivity;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.Product;

import net.payiq.vilkku.R;

import org.json.JSONObject;

import payment.SettlePaymentViewModelFactory;
import payment.WebPaymentFragment;

import app.request.ProductCount;

import app.security.LocationProvider;

public class ProcessingPaymentActivity extends AppCompatActivity {
    private PaymentAccount account = null;
    private List<ProductCount> productItems = null;
    private String productName = null;
    private String productId = null;
    /**
     * Mirrors the view model's loading flag and is carried through saved instance state.
     */
    private boolean mCheckingSign = false;
    /**
     * Set by updateStatus for any non-negative stage and by startPayment, and cleared by
     * finishPurchase; it stops startPayment from running twice and decides what the back button
     * does.
     */
    private boolean mPaymentStarted = false;
    private ProcessingPaymentBinding binding;
    /**
     * True from onStart until onDestroy; onQueryResult drops payloads while it is false.
     */
    private boolean active = false;
    /**
     * Keeps the first non-empty query code handed to startPaymentFlow.
     */
    private String mQueryCode = "";
    private Animation moveAnimation;
    private Animation fadeAnimation;
    private SettlePaymentViewModel viewModel;
    private ApiResponse mPurchaseResponse = null;
    private boolean mPaymentStatusAccepted = false;
    /**
     * Stage restored from saved state; onCreate uses it only when the view model's stage is null
     * or below 1.
     */
    private int mState = 0;

    /**
     * Makes finishPurchase report an outcome only once per activity instance, even if a result is
     * replayed from several lifecycle callbacks.
     */
    private boolean resultSent = false;

    /**
     * Sets the same -666 result code that finishPurchase uses on failure, with the response and
     * message as extras; used when the user backs out before a payment is running.
     */
    private void returnResult(ApiResponse purchaseResponse, String message) {
        Intent result = new Intent();
        result.putExtra("PURCHASE_RESPONSE", purchaseResponse);
        result.putExtra("PURCHASE_MESSAGE", message);
        setResult(-666, result);
    }

    /**
     * Maps a stage to the status text and indicators: 1 and 2 show the spinner, 3 shows the check
     * mark, 4 a red cross, 5 the bad-connection title, and 0 or any other value keeps the default
     * failure text. For example, state 4 with message "Timeout" shows the failure text, a newline,
     * then "Timeout".
     */
    private void updateStatus(int state, String message) {
        String text = getString(R.string.details_dlg_buy_failed_message);
        // Any non-negative stage, stage 0 included, counts as a started payment.
        if (state >= 0)
            mPaymentStarted = true;
        switch (state) {
            case 0:
                break;
            case 1:
            case 2:
                text = getString(R.string.processing_payment_text);
                binding.progressSpinner.progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Terminal states first drop the embedded web or waiting view so the progress
                // layout with the mark is visible.
                resetContainer();
                text = getString(R.string.payment_successful_text);
                String xxCh = getString(R.string.Check_mark);
                binding.checkMark.setText(xxCh);
                break;
            case 4:
                resetContainer();
                text = getString(R.string.details_dlg_buy_failed_message);
                String xx_ = getString(R.string.X_mark);
                binding.checkMark.setTextColor( androidx.core.content.ContextCompat.getColor(this, R.color.red));
                binding.checkMark.setText(xx_);
                break;
            case 5:
                resetContainer();
                text = getString(R.string.dlg_bad_connection_title);
                break;
        }

        if (message != null && !message.isEmpty())
            text += "\n" +  message;

        binding.progressText.setText(text);
    }

    /**
     * Synchronized, and guarded by mPaymentStarted, so overlapping calls start the flow at most
     * once.
     */
    private synchronized void startPayment() {
        if (mPaymentStarted)
            return;

        mPaymentStarted = true;

        // An OPERATOR account with no network fails at once: the spinner is shown, then
        // finishPurchase reports failure with the operator network message.
        if ("OPERATOR".equals( account.getAccountType()) && !NetworkConnectivity.isNetworkAvailable(this)) {
            updateStatus(1, null);
            finishPurchase(false, null, getString(R.string.dlg_operator_bad_network_message));
        } else {
            viewModel.getPurchaseStarted().observe(this, ProcessingPaymentActivity::onPurchaseStarted);
        }
    }

    /**
     * Removes any embedded fragment views and shows the progress layout again; called before every
     * terminal state and on cancel.
     */
    private void resetContainer() {
        binding.webContainer.removeAllViews();
        binding.webContainer.setVisibility(View.GONE);
        binding.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns an ApiError code into a localized message: -1 and 8194 prefer the server message and
     * fall back to the no-network text when it is null or empty, 27 passes the server message
     * through as is, and unknown codes get the generic failure text.
     */
    private String errorMessage(ApiError error) {
        Log.e("ProcessingPayment", "error:" + error.getMessage() + " error code: " + error.getCode());
        String message;

        switch (error.getCode()) {
            case -1:
            case 8194:
                message = error.getMessage() != null && !error.getMessage().isEmpty() ? error.getMessage() : getString(R.string.startup_no_network_no_user_msg);
                break;
            case 30:
                message = getString(R.string.dlg_bad_connection_title);
                break;
            case 1:
                message = getString(R.string.startup_no_network_no_user_msg);
                break;
            case 23:
                message = getString(R.string.error_in_payment_method);
                break;
            case 14:
                message = getString(R.string.details_dlg_buy_no_money_message);
                break;
            case 15:
                message = getString(R.string.details_dlg_invalid_product_message);
                PaymentSdk.getInstance().queryShopDetails(null, "force_skip_cache");
                // the product is invalid - reload the shop details bypassing the cache
                break;
            case 19:
                message = getString(R.string.details_dlg_buy_merchant_mismatch_message);
                break;
            case 20:
                message = getString(R.string.details_dlg_buy_account_no_reservation_message);
                break;
            case 27:
                message = error.getMessage();
                break;
            default:
                message = getString(R.string.details_dlg_buy_failed_message);
                break;
        }
        return message;
    }

    /**
     * Opens a payment URL outside the app, trying in turn a default handler, any browsable handler
     * for http URLs, then a new-task launch. A non-http URL with no handler leads to an install
     * prompt instead; otherwise a waiting screen replaces the progress layout.
     */
    private void openPaymentApp(String url) {
        Uri webpage = Uri.parse(url);
        Intent customTabsIntent = new Intent(Intent.ACTION_VIEW, webpage);

        // Verify it resolves
        PackageManager packageManager = getPackageManager();
        boolean isIntentSafe = packageManager.queryIntentActivities(customTabsIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        if (isIntentSafe) {
            startActivity(customTabsIntent);
        } else {
            // Only http(s) URLs get the browser fallbacks; any other scheme goes to the install
            // prompt below.
            if (url.startsWith("http")) {
                customTabsIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // http url -> open it in a browser
                List<ResolveInfo> activities = packageManager.queryIntentActivities(customTabsIntent, PackageManager.MATCH_ALL);
                boolean isBrowserAvailable = activities.size() > 0;

                if (isBrowserAvailable) {
                    startActivity(customTabsIntent);
                } else {
                    // Last attempt for http URLs; if no activity takes it, the screen is reset and
                    // the cancel query starts so the purchase ends.
                    customTabsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(customTabsIntent);
                    } catch (ActivityNotFoundException ex) {
                        if (ex.getMessage() != null) {
                            Log.e("ProcessingPayment", ex.getMessage());
                        }
                        resetContainer();
                        viewModel.startQuery(getString(R.string.cancel_purchase_message));
                    }
                }
            } else {
                // no app handles the link -> ask user to install the payment app
                String storeUri = "http://play.google.com/store/search?q=mobilepay&c=apps";
                // Default store search and message, replaced for the "PIVO" account type.
                int dlgMsgId = R.string.danske_bank_mobilepay_not_installed_install_now;
                if ("PIVO".equals(account.getAccountType())) {
                    storeUri = "http://play.google.com/store/search?q=pivo&c=apps";
                    dlgMsgId = R.string.pivo_not_installed_install_now;
                }
                // Effectively final copy so the dialog lambda can capture it.
                String finalStoreUri = storeUri;
                ConfirmDialogFragment.showWithResources(getSupportFragmentManager(), R.string.pay_operator_add_dlg_accept_title, dlgMsgId,
                        (dialog, which) -> ProcessingPaymentActivity.this.onInstallDialogResult(finalStoreUri, dialog, which));
                // Returns without the waiting screen; the dialog's result decides the next step.
                return;
            }
        }
        binding.webContainer.removeAllViews();

        String mtitle = getString(R.string.waiting_for_mobilepay_app);

        if ("PIVO".equals(account.getAccountType()))
            mtitle = getString(R.string.waiting_for_pivo);

        // Accounts whose type starts with "FPS_" get their own waiting title.
        if (account.getAccountType().startsWith("FPS_"))
            mtitle = getString(R.string.waiting_for_payment_FPS);

        // The title passed here takes precedence, since WaitingFragment reads a "title" argument
        // only when its title is empty.
        WaitingFragment fragment = new WaitingFragment(mtitle);
        binding.progressLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().add(R.id.webContainer, fragment).commit();
        fragment.setArguments(getIntent().getExtras());
        binding.webContainer.setVisibility(View.VISIBLE);
        binding.progressLayout.setVisibility(View.GONE);
        // The waiting screen's cancel button leads to cancelPurchase.
        fragment.setCancelListener(this::cancelPurchase);
    }

  /**
   * here we process PH_MOBILEPAY response, when mobile pay ph app redirect us.
   */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            try {
                Log.e("ProcessingPayment", "handleIntent");
                String appLinkAction = intent.getAction();
                String appLinkData = "";
                appLinkData = intent.getDataString();
                if (appLinkAction != null) {
                    if (appLinkAction.equals(Intent.ACTION_VIEW)) {
                        if (appLinkData != null) {
                            // Only links whose data holds both "SessionToken" and "PH_MOBILEPAY"
                            // switch the screen back to the progress layout; any other intent is
                            // left alone.
                            if (!appLinkData.contains("SessionToken") ||
                                    !appLinkData.contains("PH_MOBILEPAY"))
                                return;
                            // here it goes back to Wait for callback screen.
                            if (binding.webContainer != null && binding.progressLayout != null) {
                                binding.webContainer.setVisibility(View.GONE); //Make sure to hide here
                                binding.progressLayout.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("ProcessingPayment", "Exception handling intent!", ex);
            }
        }
    }

    /**
     * A positive answer opens the store search; with either answer the cancel query starts, so the
     * purchase is wound down either way.
     */
    private void onInstallDialogResult(String targetUri, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUri));
            startActivity(intent);
        }
        viewModel.startQuery(getString(R.string.cancel_purchase_message));
    }

    /**
     * Called from the waiting screen's cancel button.
     */
    private void cancelPurchase() {
        resetContainer();
        viewModel.startQuery(getString(R.string.cancel_purchase_message));
    }

    /**
     * Shared handler for redirect and billing payloads; it acts only while the stage is 2, the
     * activity is active and the payload is not null. If the stage has no value, unboxing throws
     * and the exception is logged, so nothing starts.
     */
    private void onQueryResult(JSONObject val) {
        try {
            if (viewModel != null && viewModel.getStage().getValue() == 2 && val != null && active) {
                String queryCode = val.optString("queryCode", "");
                String url = val.optString("url", "");
                startPaymentFlow(queryCode, url);
            }
        } catch (Exception ex) {
            Log.e("ProcessingPayment", "onChanged exception", ex);
        }
    }


    /**
     * On failure, builds the message from the response's ApiError; on success the message stays
     * empty and is not shown.
     */
    private void onPurchaseResult(PurchaseResult result) {
        try {
            mPurchaseResponse = result.response;
            String errorMessage = "";
            boolean purchaseSucceeded = result.succeeded;
            if (!purchaseSucceeded) {
                ApiError error = ApiError.from(mPurchaseResponse);
                errorMessage = errorMessage(error);
            }
            finishPurchase(purchaseSucceeded, mPurchaseResponse, errorMessage);

        } catch (Exception ex) {
            Log.e("ProcessingPayment", " ", ex);
        }
    }

    private void onStateChanged(Integer state) {
        try {
            updateStatus(state, null);
        } catch (Exception Ex) {
            Log.e("ProcessingPayment", " ", Ex);
        }
    }

    /**
     * A null value throws on unboxing and is only logged, leaving mCheckingSign unchanged.
     */
    private void onActiveChanged(Boolean active) {
        try {
            boolean isActive = active;
            mCheckingSign = isActive;
        } catch (Exception Ex) {
            Log.e("ProcessingPayment", " ", Ex);
        }
    }

    /**
     * Reports the outcome once: success shows stage 3 and sets RESULT_OK with the product id,
     * while failure logs a tracking event, shows stage 4 with the message and sets -666 with
     * response and message. The same intent is then broadcast locally after the mark animation and
     * a delay, and the activity finishes.
     */
    private void finishPurchase(boolean purchaseSucceeded, ApiResponse mPurchaseResponse, String message) {

        // Cleared before the resultSent check, so repeat calls still mark the payment as no longer
        // running.
        mPaymentStarted = false;

        if (resultSent)
            return;

        resultSent = true;

        Intent resultIntent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
        int delay = 0;

        if (purchaseSucceeded) {

            updateStatus(3, null);
            resultIntent.putExtra("WebShopFragment.PURCHASE_PRODUCT_ID", productId);
            resultIntent.putExtra("WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID");
            resultIntent.putExtra("PurchaseResultState", Activity.RESULT_OK);

            setResult(Activity.RESULT_OK, resultIntent);

            // Short pause after success; failure waits 4000 ms so the message can be read.
            delay = 1000;

        } else {
            PaymentSdk app = PaymentSdk.getInstance();
            app.getTrackingManagerValue().logEvent("payment_error", message);
            updateStatus(4, message);

            resultIntent.putExtra("PURCHASE_RESPONSE", mPurchaseResponse);
            resultIntent.putExtra("PURCHASE_MESSAGE", message);
            resultIntent.putExtra("PurchaseResultState", -666);

            setResult(-666, resultIntent);

            delay = 4000;
        }

        // The move and fade animations run together on the mark; their listener schedules the
        // broadcast and finish.
        AnimationSet s = new AnimationSet(true);
        s.addAnimation(moveAnimation);
        s.addAnimation(fadeAnimation);
        int finalDelay = delay;
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (binding.progressSpinner.progressBar != null)
                    binding.progressSpinner.progressBar.setVisibility(View.GONE);
                binding.checkMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs on the main looper after the delay; for a failure the screen closes about 4
                // s after the animation ends.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).sendBroadcast(resultIntent);
                            ProcessingPaymentActivity.this.finish();
                        }
                        , finalDelay
                );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        binding.checkMark.startAnimation(s);
    }

    /**
     * Sends app-based account types to openPaymentApp and all others to an embedded
     * WebPaymentFragment that loads the URL.
     */
    private void startPaymentFlow(String queryCode, String urlString) {
        // Only the first non-empty code is kept: receiving "A" and then "B" leaves "A".
        if (mQueryCode == null || mQueryCode.isEmpty())
            mQueryCode = queryCode;

        if ("PH_MOBILEPAY".equals(account.getAccountType()) || "PIVO".equals(account.getAccountType()) || account.getAccountType().startsWith("FPS_")) {
            openPaymentApp(urlString);
        } else {
            binding.webContainer.removeAllViews();
            WebPaymentFragment fragment = new WebPaymentFragment();
            binding.progressLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.webContainer, fragment).commit();
            fragment.setArguments(getIntent().getExtras());
            binding.webContainer.setVisibility(View.VISIBLE);
            binding.progressLayout.setVisibility(View.GONE);
            fragment.loadUrl(urlString);
        }
    }

    /**
     * Builds a one-entry list whose count is the product's item count, for example 3 items giving
     * ProductCount(product, 3); a null product leaves the fields null, so onStart will not start a
     * payment.
     */
    private void setProducts(Product product) {
        if (product != null) {
            productName = product.getName();
            productItems = new ArrayList<>();
            productId = product.getId();
            int cnt = product.getItems().size();
            ProductCount productCount = new ProductCount(product, cnt);
            productItems.add(productCount);
        }
    }

    @Override
    public void onBackPressed() {
        // With no payment running, backing out sets the failure result unless the status was
        // accepted, then closes as usual.
        if (!mPaymentStarted) {
            if (!mPaymentStatusAccepted) {
                resetContainer();
                returnResult(mPurchaseResponse, getString(R.string.details_dlg_buy_failed_message));
            }
            super.onBackPressed();
        } else {
            // While a payment runs, back only starts the cancel query at stage 2 with the web
            // container visible; otherwise it is ignored.
            if (viewModel != null && viewModel.getStage().getValue() == 2 && binding.webContainer.getVisibility() == View.VISIBLE) {
                viewModel.startQuery(getString(R.string.cancel_purchase_message));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so getString resolves in the app's chosen language.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflated before handleIntent, which touches the binding's views.
        binding = ProcessingPaymentBinding.inflate(getLayoutInflater());
        Log.e("ProcessingPayment", "onCreate");

        handleIntent(getIntent());


        if (savedInstanceState != null) {
            mPaymentStarted = savedInstanceState.getBoolean("mPaymentStarted", false);
            mPaymentStatusAccepted = savedInstanceState.getBoolean("mPaymentStatusAccept", false);
            mCheckingSign = savedInstanceState.getBoolean("isCheckingSign", false);
            mState = savedInstanceState.getInt("mState", 0);
        } else {
            mCheckingSign = false;
        }

        setContentView(binding.getRoot());

        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        ImageLoader.loadImage(this, binding.processingPaymentBackgroundImage, "background_main", NetworkPolicy.OFFLINE);

        account = (PaymentAccount) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        Product product = (Product) getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        String cardId = getIntent().getStringExtra("IDENTIFICATION_ID");

        if (product != null) {
            setProducts(product);
        }

        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        String finalUri = getString(R.string.mobilepay_call_uri);
        SettlePaymentViewModelFactory factory = new SettlePaymentViewModelFactory(account, product, finalUri, cardId);
        // The provider keeps the view model across configuration changes, so stage and result
        // survive recreation and are replayed below.
        viewModel = new ViewModelProvider(this, factory).get(SettlePaymentViewModel.class);

        // Both payload streams feed the same handler, which opens the payment URL.
        viewModel.getRedirectPayload().observe(this, this::onQueryResult);
        viewModel.getBillingPayload().observe(this, this::onQueryResult);
        viewModel.getResult().observe(this,  result -> onPurchaseResult(result));
        viewModel.getStage().observe(this, this::onStateChanged);
        viewModel.getLoadingState().observe(this, this::onActiveChanged);

        try {
            if (viewModel.getStage().getValue() != null) {
                updateStatus(viewModel.getStage().getValue(), null);
            }

            // Example: a null stage with a saved mState of 2 still marks the payment as started,
            // so onStart will not start it again.
            if (viewModel.getStage().getValue() != null && viewModel.getStage().getValue() >= 1) {
                mPaymentStarted = true;
            } else
                mPaymentStarted = mState >= 1 ? true : false;

            // A result stored before recreation is replayed; the message is computed either way
            // but shown only on failure.
            PurchaseResult result = viewModel.getResult().getValue();
            if (result != null) {
                mPurchaseResponse = result.response;
                boolean purchaseSucceeded = result.succeeded;
                String errorMessage;
                ApiError error = ApiError.from(mPurchaseResponse);
                errorMessage = errorMessage(error);
                finishPurchase(purchaseSucceeded, mPurchaseResponse, errorMessage);
            }
        } catch (Exception Ex) {
            Log.e("ProcessingPayment", " " + Ex);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ProcessingPayment", "onDestroy");
        active = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("ProcessingPayment", "onNewIntent");
        // Intents delivered to this existing instance go through the same link handling as the
        // launching intent.
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("ProcessingPayment", "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ProcessingPayment", "onResume");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mPaymentStarted", mPaymentStarted);
        outState.putBoolean("mPaymentStatusAccept", mPaymentStatusAccepted);
        outState.putBoolean("isCheckingSign", mCheckingSign);

        try {
            if (viewModel != null) {
                // If the stage has no value, unboxing throws and is logged, so mState is not saved
                // and restores as 0.
                outState.putInt("mState", viewModel.getStage().getValue());
            }
        } catch (Exception ex) {
            Log.e("ProcessingPayment", " " + ex);
        }
    }

    @Override
    protected synchronized void onStart() {
        super.onStart();
        Log.e("ProcessingPayment", "onStart");
        active = true;
        // Starts the location provider each time the activity becomes visible.
        LocationProvider.getInstance().start(this);

        // Starts only when onCreate received a product and account and no payment is marked as
        // started.
        if (!mPaymentStarted && productItems != null && account != null && productName != null) {
            startPayment();
        }

        if (viewModel != null) {
            // Polling is switched off in onStop and back on here.
            viewModel.setKeepPolling(true);
            try {
                // At stage 2 the query resumes and the stored-result replay is skipped.
                if (viewModel.getStage().getValue() == 2) {
                    viewModel.continueQuerying();
                    return;
                }
            } catch (Exception ex) {
                Log.e("ProcessingPayment", " " + ex);
            }

            PurchaseResult result = viewModel.getResult().getValue();
            if (result != null) {
                try {
                    mPurchaseResponse = result.response;
                    boolean purchaseSucceeded = result.succeeded;
                    String errorMessage;
                    ApiError error = ApiError.from(mPurchaseResponse);
                    errorMessage = errorMessage(error);
                    finishPurchase(purchaseSucceeded, mPurchaseResponse, errorMessage);

                } catch (Exception ex) {
                    Log.e("ProcessingPayment", " ", ex);
                }

            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ProcessingPayment", "onStop");
        // Stops polling while the screen is not visible.
        if (viewModel != null)
            viewModel.setKeepPolling(false);
    }

    private static void onPurchaseStarted(Boolean started) {
    }
}
