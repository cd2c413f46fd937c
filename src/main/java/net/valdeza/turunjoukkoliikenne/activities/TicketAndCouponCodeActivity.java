/*
 * Offers two cards, one opening ReceiveShareCodeActivity and one opening CouponCodeActivity,
 * through a shared result launcher. Each open first runs handleNotLoggedIn, which stops on a
 * missing network with a toast and a delayed server ping. Then handleEmailNotVerified stops it
 * while the email is unverified. A successful result from either screen broadcasts a products-list
 * refresh. refreshPending keeps at most one ping scheduled at a time, and the ping's callback
 * clears it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.binding.TicketAndCouponCodeBinding;

import app.common.ToastHelper;

import app.core.PaymentSdk;

import app.model.ApiResponse;

import app.callback.ApiCallback;

import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.payiq.vilkku.R;

public class TicketAndCouponCodeActivity extends AppCompatActivity {

    private TicketAndCouponCodeBinding binding;
    LinearLayout ticketCodeCard;
    LinearLayout couponCodeCard;
    /**
     * Filled in onCreate because getString needs the activity's resources; used as the no-network
     * toast text.
     */
    private String webErrorMessage = "";
    /**
     * True from scheduling a ping until its callback returns, which suppresses further pings in
     * between.
     */
    private boolean refreshPending = false;
    private final ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        onTicketRefreshResult(result);
                    }
            );

    /**
     * Returns true, after showing a toast and scheduling a server ping, when the SDK reports no
     * network; the caller must then stop.
     */
    private boolean handleNotLoggedIn() {
        boolean hasNetwork = PaymentSdk.getInstance().hasNetwork();
        if(!hasNetwork) {
            ToastHelper.getInstance().showToast(
                    getApplicationContext(),
                    this.webErrorMessage,
                    -1,
                    0);
            scheduleRefreshReset();
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the email is unverified, which blocks the caller. The
     * pending-verification message appears only when the state view lists "emailverify"; otherwise
     * the block is silent.
     */
    private boolean handleEmailNotVerified() {
        boolean emailVerified = PaymentSdk.getInstance().isEmailVerified();
        if(!emailVerified) {
            List<String> pendingTasks =
                    PaymentSdk.getInstance().getApiClient().getStateView().getItems();
            boolean emailPending = pendingTasks.contains("emailverify");
            if(emailPending) {
                showMessage(getString(R.string.common_emailverify_pending));
            }
            return true;
        }
        return false;
    }

    /**
     * Static, so it broadcasts through the SDK's context. On RESULT_OK the broadcast carries a
     * scroll flag of true and the "cache_rules" cache policy.
     */
    private static void onTicketRefreshResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Log.e("TicketAndCouponCode", "goto the products page");
            Intent i = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            i.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID",true);
            i.putExtra("ProductsListFragment.CACHE_POLICY_ID","cache_rules");
            LocalBroadcastManager.getInstance(PaymentSdk.getInstance().getContext()).sendBroadcast(i);
        }
    }

    /**
     * The checks run in order and the first that blocks ends the call; the application context is
     * checked for null before the intent is built.
     */
    private void openCouponCode() {
        if (handleNotLoggedIn()) return;
        if (handleEmailNotVerified()) {
            return;
        }
        Context context = getApplicationContext();
        if (context == null) return;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both open methods share this launcher, so onTicketRefreshResult handles results from
        // either screen.
        resultLauncher.launch(intent);
    }

    private void openReceiveShareCode() {
        if (handleNotLoggedIn()) return;
        if (handleEmailNotVerified()) {
            return;
        }
        Context context = getApplicationContext();
        if (context == null) return;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ReceiveShareCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultLauncher.launch(intent);
    }

    /**
     * A second call while a ping is pending does nothing. For example, two taps 200 ms apart
     * schedule one ping, 500 ms after the first tap.
     */
    private void scheduleRefreshReset() {
        if (refreshPending) return;
        refreshPending = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refreshSession();
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webErrorMessage = getString(R.string.web_page_error);
        binding = TicketAndCouponCodeBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();
        setContentView(rootView);

        ticketCodeCard = findViewById(R.id.use_ticket_code_card_button);
        couponCodeCard = findViewById(R.id.use_coupon_code_card_button);

        ticketCodeCard.setOnClickListener(this::onTicketCodeClicked);
        couponCodeCard.setOnClickListener(this::onCouponCodeClicked);
    }

    private void onTicketCodeClicked(View view) {
        openReceiveShareCode();
    }

    private void onCouponCodeClicked(View view) {

        openCouponCode();
    }
    /**
     * Runs on the main looper once the 500 ms delay has passed; the callback only clears
     * refreshPending.
     */
    private void refreshSession() {
        PaymentSdk.getInstance().pingServerOnline(createRefreshCallback());
    }

    /**
     * Both onError and onComplete clear the flag, so either path allows the next refresh.
     */
    private ApiCallback createRefreshCallback() {
        return new ApiCallback() {
            @Override
            public void onError(ApiResponse response) {
                refreshPending = false;
            }

            @Override
            public void onComplete() {
                refreshPending = false;
            }
        };
    }

    /**
     * Uses the activity as context, while the no-network toast uses the application context; the
     * two -1 arguments go to ToastHelper as given.
     */
    public void showMessage(String message) {
        ToastHelper.getInstance().showToast(this, message, -1, -1);
    }
}
