/*
 * Hosts the layout's product details fragment and hands it the product JSON parsed from the
 * "Product" intent extra.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.common.LocaleUtils;

import net.valdeza.turunjoukkoliikenne.fragments.ShopProductDetailsFragment;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class ShopProductDetails extends AppCompatActivity {
    private JSONObject product = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_product_details);

        // Looked up after setContentView, which inflates the layout holding this fragment id.
        ShopProductDetailsFragment productDeatilsFragment =
                (ShopProductDetailsFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.shopdetailsfragment);

        // If the extra is missing or is not valid JSON, the error is logged and the fragment
        // receives null.
        try {
            Intent thisIntent = getIntent();
            String productStr = thisIntent.getExtras().getString("Product", "");
            product = new JSONObject(productStr);
        } catch(Exception e) {
            Log.e("ShopDetailActivity", "error when parsing product!", e);
        }
        productDeatilsFragment.setProduct(product);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context ctxWrapper = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(ctxWrapper);
    }

    /**
     * Treats a click on the given view as a back press.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
