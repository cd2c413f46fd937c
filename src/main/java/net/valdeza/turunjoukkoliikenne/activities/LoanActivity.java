/*
 * Shows license terms from a ReceiptData extra in a web view and asks the user to accept them. The
 * OK button is enabled only while the agree checkbox is ticked; pressing it shows a progress
 * dialog and asks the API client to update the dictionary entry named by the "LicenseKey" extra. A
 * successful response is accepted only if its JSON keystore holds that key, which sets RESULT_OK
 * and closes the screen. Otherwise the error goes to ErrorHelper, with a generic loan error dialog
 * as the fallback. Cancel sets RESULT_CANCELED and closes.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.ActivityLoanBinding;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.common.StatusBarHelper;
import app.common.ErrorHelper;
import app.common.LocaleUtils;

import java.util.HashMap;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ApiResponse;
import app.model.ReceiptData;

import app.callback.ResponseCallback;

public class LoanActivity extends AppCompatActivity implements ResponseCallback {

    /**
     * Non-null only while a progress dialog is showing; showLoading and dismissLoading keep at
     * most one dialog open.
     */
    private DialogFragment loadingDialog;
    private String licenseKey;
    private ActivityLoanBinding binding;

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public boolean onFailure(ApiResponse response) {
        return handleLoanError(response);
    }

    /**
     * Callback for the dictionary update; it forwards only successful responses to onSuccess and
     * returns true in both cases.
     */
    private boolean onLicenseCheck(ApiResponse response) {
        if (response.isSuccess()) {
            onSuccess(response);
        }
        return true;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    /**
     * Both the success flag and a string stored under licenseKey in the "consumer_dict_keystore"
     * object are required. A missing object or key throws JSONException, which is printed and
     * leaves the content null, so the response is routed to onFailure.
     */
    @Override
    public boolean onSuccess(ApiResponse response) {
        dismissLoading();
        final String dictKey = "consumer_dict_keystore";
        String licenseFileContent = null;
        try {
            JSONObject keyStore = response.getJson().getJSONObject(dictKey);
            licenseFileContent = keyStore.getString(licenseKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response.isSuccess() && licenseFileContent != null) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else {
            return onFailure(response);
        }
    }

    /**
     * ErrorHelper gets the first chance to show the error; when it returns false, the generic loan
     * error dialog is shown instead. The response is always reported as handled.
     */
    public boolean handleLoanError(ApiResponse response) {
        dismissLoading();
        if (!ErrorHelper.handleError(getSupportFragmentManager(), this, response)) {
            ConfirmDialogFragment.showResources(getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.loan_dlg_error_message);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onCancelClick(null);
    }

    public void onCancelClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityLoanBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // OK stays disabled until the checkbox is ticked; tapping the surrounding layout toggles
        // the box, which runs onTermsChecked again.
        this.binding.btnOk.setEnabled(false);
        this.binding.cbAgree.setOnCheckedChangeListener((bView, checked) -> onTermsChecked(bView, checked));
        this.binding.agreeLayout.setOnClickListener(view-> onTermsToggle(view));

        // Precondition: the launching intent carries "LicenseKey" and a ReceiptData under
        // "ConsumerFile"; without them, getExtras() or the payload access below fails with a
        // NullPointerException.
        this.licenseKey = this.getIntent().getExtras().getString("LicenseKey");
        ReceiptData consumerLicenseFile = (ReceiptData) this.getIntent().getExtras().getSerializable("ConsumerFile");

        this.binding.webView.setBackgroundColor(Color.TRANSPARENT);
        this.binding.webView.setBackgroundResource(R.color.app_back_color);

        byte[] content = consumerLicenseFile.getPayload();
        String htmlText = "";
        if (content != null) {
            // A null payload shows an empty page; the bytes are decoded with the platform default
            // charset.
            htmlText = new String(content);
        }
        this.binding.webView.loadDataWithBaseURL("", htmlText, consumerLicenseFile.getSignature(), "UTF-8", "");
    }

    public void onOkClick(View view) {
        showLoading();
        HashMap<String, Object> requestLines = new HashMap<>(1);
        final String dateTimeMacro = "{timestamp}";
        // The single entry maps the license key to the literal "{timestamp}" value, and
        // "force_skip_cache" is passed as updateDict's third argument.
        requestLines.put(licenseKey, dateTimeMacro);
        PaymentSdk context = PaymentSdk.getInstance();
        context.getApiClient().updateDict(response -> onLicenseCheck(response), requestLines, "force_skip_cache");
    }

    private void onTermsChecked(CompoundButton buttonView, boolean isChecked) {
        this.binding.btnOk.setEnabled(isChecked);
    }

    private void onTermsToggle(View view) {
        this.binding.cbAgree.toggle();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }
}
