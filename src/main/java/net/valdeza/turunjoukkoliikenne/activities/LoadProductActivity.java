/*
 * Shows a loading screen while a server ping with location runs through PaymentSdk, and offers a
 * retry button when the ping reports an error. ProductLoadTask is posted to the main looper and
 * keeps two flags for in-flight and finished state; startLoading, reached from the retry button's
 * click handler, checks them so that a second ping does not start while one is running. An error
 * posts showNoAccessError back to the main thread, which shows the no-access text, hides the
 * spinner and shows the retry button, while completion only updates the flags. The result stays
 * RESULT_CANCELED as set in onCreate.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.ConsumerLoginFragmentBinding;

import app.common.StatusBarHelper;
import app.common.LocaleUtils;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

import app.model.ApiResponse;

import app.callback.ApiCallback;

public class LoadProductActivity extends AppCompatActivity {

    /**
     * A single task instance is reused, so its flags carry over between retries.
     */
    private final ProductLoadTask loadTask = new ProductLoadTask();
    private ConsumerLoginFragmentBinding binding;

    private void showNoAccessError() {
        String message = getResources().getString(R.string.no_access_to_the_service);
        showMessage(message);
        binding.progressLayout.progressSpinner.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Skips only while a ping is in flight (loading true and loaded false); before the first run
     * both flags are false, so the task is posted.
     */
    private void startLoading() {
        if (this.loadTask.loaded == true || this.loadTask.loading != true) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            binding.progressLayout.progressErrorText.loadingText.setText(R.string.loading_products);
            binding.noNetworkRetryButton.setVisibility(View.GONE);
            binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
            binding.progressLayout.progressSpinner.getRoot().setVisibility(View.VISIBLE);
            // Because the task is posted to the main looper, run executes on the main thread after
            // this method returns.
            mainHandler.post(loadTask);
        }
    }

    private void showMessage(String message) {

        binding.progressLayout.progressErrorText.loadingText.setText(message);
        binding.progressLayout.progressErrorText.loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = ConsumerLoginFragmentBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        setTitle(R.string.app_name);
        binding.progressLayout.progressErrorText.loadingText.setText(R.string.loading_products);
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onPause() {
        Log.e("LoadProductActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("LoadProductActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Layout click handler for the retry button, and the only caller of startLoading here.
     */
    public void onNoNetClick(View view) {
        startLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private class ProductLoadTask implements Runnable {

        boolean loading = false;
        boolean loaded = false;

        @Override
        public void run() {

            // The flags are set before the ping, so startLoading ignores a second click made while
            // it runs.
            this.loading = true;
            this.loaded = false;
            PaymentSdk pq = PaymentSdk.getInstance();
            pq.pingServerWithLocation(new ApiCallback() {
                @Override
                public void onError(ApiResponse apiResponse) {
                    loaded = true;
                    loading = false;
                    // The UI update is posted to the activity's main looper rather than run on the
                    // callback's thread.
                    Handler handler = new Handler(LoadProductActivity.this.getMainLooper());
                    handler.post(() -> notifyNoAccess(LoadProductActivity.this));
                }

                @Override
                public void onComplete() {
                    loaded = true;
                    loading = false;
                }

                private static void notifyNoAccess(LoadProductActivity context) {
                    context.showNoAccessError();
                }
            });
        }
    }
}
