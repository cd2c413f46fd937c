package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.AcceptPurchaseBinding;
import app.common.FormatUtils;
import app.model.PaymentAccount;
import app.model.Product;
import app.purchase.PurchaseObject;
import app.security.AccountParser;

/**
 * Asks the consumer to accept the purchase (PurchaseActivity, extras selected_account and
 * PURCHASEOBJECT): shows the product, its price with the account and the account; confirm answers
 * RESULT_OK, back answers RESULT_CANCELED.
 */
public class AcceptPurchaseActivity extends AppCompatActivity {

    private AcceptPurchaseBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AcceptPurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        PaymentAccount account = (PaymentAccount) getIntent().getSerializableExtra("selected_account");
        PurchaseObject purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        Product product = purchaseObject != null ? purchaseObject.getProduct() : null;
        if (product != null) {
            binding.shopDetailName.setText(product.getName());
            if (account != null) {
                double price = AccountParser.getPrice(product.getJson(), account.getAccountType());
                binding.shopDetailPrice.setText(FormatUtils.formatPrice(this, price, AccountParser.getUnit(product.getJson())));
            }
        }
        if (account != null) {
            binding.paymentMethodName.setText(FormatUtils.describeAccount(this, account));
        }
        binding.confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
