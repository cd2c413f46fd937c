package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.AddConsumerAccountsBinding;
import app.binding.PaymentMethodItemBinding;
import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.PaymentTypeResources;
import app.common.StatusBarHelper;
import app.core.PaymentSdk;
import app.dialog.ProgressDialogFragment;
import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.PaymentOptions;
import net.payiq.vilkku.R;

/**
 * Adds a payment account: a row per type of ALLOWED_ACCOUNTS (else the merchant's methods); the
 * tapped type is added to the consumer and the screen finishes with RESULT_OK.
 */
public class AddConsumerAccountActivity extends AppCompatActivity {

    private DialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddConsumerAccountsBinding binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        binding.appbar.toolbarTitle.setText(R.string.pay_accounts_list_title);
        String[] types = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");
        PaymentOptions merchant = PaymentSdk.getInstance().getMerchant();
        if (types == null && merchant != null) {
            types = merchant.getAllowedMethods();
        }
        for (int i = 0; types != null && i < types.length; i++) {
            final String type = types[i];
            View view = getLayoutInflater().inflate(R.layout.payment_method_item, binding.addPaymentMethodLayout, false);
            PaymentMethodItemBinding row = PaymentMethodItemBinding.bind(view);
            row.paymentMethodIcon.setImageResource(PaymentTypeResources.getInstance().getLogoResource(type));
            row.paymentMethodTitle.setText(PaymentTypeResources.getInstance().getAccountName(type, this));
            row.paymentMethodDescription.setText(PaymentTypeResources.getInstance().getPayTypeDescription(type, this));
            row.accountLayout.setOnClickListener(v -> addAccount(type));
            binding.addPaymentMethodLayout.addView(view);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

    private void addAccount(String type) {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
        PaymentSdk.getInstance().registerConsumer(this::onAccountAdded, new PaymentAccount(type, null, null), "force_skip_cache");
    }

    private boolean onAccountAdded(ApiResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (!response.isSuccess()) {
            return ErrorHelper.handleError(getSupportFragmentManager(), this, response);
        }
        setResult(RESULT_OK);
        finish();
        return true;
    }
}
