/*
 * Shows the order wizard layout with the app's status bar colour, adding no logic of its own.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.StatusBarHelper;

import net.payiq.vilkku.R;

public class OrderWizardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_wizard);
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
    }
}
