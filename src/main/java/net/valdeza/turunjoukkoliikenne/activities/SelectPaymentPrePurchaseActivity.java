package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.binding.PaymentMethodItemBinding;
import app.common.FormatUtils;
import app.core.PaymentSdk;
import app.model.PaymentAccount;
import app.model.Product;
import app.purchase.PurchaseObject;
import net.payiq.vilkku.R;

/**
 * Lets the consumer pick the account to pay with among those the product allows (extras
 * SELECTED_PRODUCTS, SELECTED_ACCOUNT, MessageText, PURCHASEOBJECT). With ReturnToCaller the
 * choice goes back in SELECTED_ACCOUNT; otherwise the purchase screen opens with it.
 */
public class SelectPaymentPrePurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);

        Product product = (Product) getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        ArrayList<PaymentAccount> accounts = product != null
                ? PaymentSdk.getInstance().getApiClient().getAccountsByIds(product.getAllowedAccounts())
                : PaymentSdk.getInstance().getApiClient().getAccounts();
        for (PaymentAccount account : accounts) {
            View row = LayoutInflater.from(this).inflate(R.layout.payment_method_item, list, false);
            PaymentMethodItemBinding item = PaymentMethodItemBinding.bind(row);
            item.paymentMethodTitle.setText(FormatUtils.describeAccount(this, account));
            item.paymentMethodDescription.setText(FormatUtils.accountStatus(this, account));
            row.setOnClickListener(v -> onAccountSelected(account));
            list.addView(row);
        }
    }

    private void onAccountSelected(PaymentAccount account) {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_ACCOUNT", account);
        intent.putExtra("MessageText", getIntent().getStringExtra("MessageText"));
        if (getIntent().getBooleanExtra("ReturnToCaller", false)) {
            setResult(RESULT_OK, intent);
        } else {
            PurchaseObject purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
            if (purchaseObject == null) {
                purchaseObject = new PurchaseObject((Product) getIntent().getSerializableExtra("SELECTED_PRODUCTS"));
            }
            purchaseObject.setAccount(account);
            intent.setClass(this, PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", purchaseObject);
            startActivity(intent);
        }
        finish();
    }
}
