package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.binding.ConsumerGetFileBinding;

import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.ToastHelper;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;

import app.model.ApiError;

import app.model.ApiResponse;
import app.model.ReceiptData;

import app.ui.WebExternalPageFragment;

import java.net.URI;
import java.util.ArrayList;

import net.payiq.vilkku.R;

/**
 * Shows a downloaded file, such as a receipt, in a web view. Screenshots are blocked, and the
 * screen can optionally offer printing.
 */
public class ConsumerGetFileWebViewActivity extends AppCompatActivity {
    private Context wrappedContext;
    private String webFragTag = "";

    public static class WebViewFragment extends WebExternalPageFragment
    {
        /**
         * @param url URL to navigate to
         * @return true if open was intercepted so that we don't navigate out from the app domain.
         */
        @Override protected boolean shouldInterceptUrl(String[] url) {
            StringBuilder urlString = new StringBuilder();
            for (String s : url) {
                urlString.append(s).append("/");
            }

            String targetUrlStr = urlString.toString();

            String requestedDomain = extractHost(targetUrlStr);
            String targetDomain = extractHost(targetUrl);

            Log.d("ConsuGetWebActivityy", "requestedDomain : " + requestedDomain +
            " targetDomain : " + targetDomain);

            // The hosts must match exactly. A subdomain of the inherited targetUrl host counts as
            // a different domain and opens externally.
            if (targetDomain != null && targetDomain.equals(requestedDomain))
                return false;

            // Open URLs of other domains in an external browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(targetUrlStr));
            startActivity(browserIntent);
            return true;
        }
        public String extractHost(String url)
        {
            try{
                URI uri = new URI(url);
                return uri.getHost();
            }
            catch  (Exception e)
            {
                Log.e("ConsuGetWebActivityy", "Error parsing URL ", e);
            }
            // If the URL cannot be parsed, an empty host is returned instead of throwing.
            return "";
        }
    }

    // View binder for the main layout
    private ConsumerGetFileBinding binding;

    //intent parameters
    private boolean showPrintButton = false;

    // View model for the whole functionality
    private FileViewModel viewModel;

    /**
     * This is assigned on first creation or looked up from the restored fragment, and
     * loadHtmlData and printReceipt both depend on it.
     */
    private WebExternalPageFragment webFragment = null ;

    // Spinner page shown while the file loads
    private final String loadingHtml = "<html><style>                                .loader {                              margin:auto;                           border: 20px solid #EEEEEE;                border-top: 20px solid #555555;        border-radius: 50%;                width: 200px;                          height: 200px;                         animation: spin 2s linear infinite;    }                                      @keyframes spin {                          0% { transform: rotate(0deg); }        100% { transform: rotate(360deg); }}                                      </style>                               <body><table width='100%' height='100%'><td><div class='loader'></div></td></table></body></html>";

    /**
     * Print the receipt
     */
    private void printReceipt()
    {
        // 0. Get service
        PrintManager printManager = (PrintManager) wrappedContext.getSystemService(PRINT_SERVICE);

        String name = this.getString(R.string.receipt) + " " + this.getString(R.string.app_name);

        //1. Create doc adapter from the web view
        PrintDocumentAdapter printAdapter = webFragment.getWebView().createPrintDocumentAdapter(name);

        //2. Create print attributes
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        // Use the A4 size
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

        //3. Print
        if (printManager != null)
            printManager.print(name, printAdapter, builder.build());
    }

    /**
     * State codes: 1 means loading, 2 means the file is ready, -1 means a request error and -2
     * means no file. Any other value, such as the initial 0, does nothing.
     */
    private void onFileState(Integer newFileState)
    {
        if (newFileState == null)
            return;
        switch (newFileState)
        {
            case -1:
                handleResponse(viewModel.getCurrentResponse());
                break;
            case 1:
                // Loading
                webFragment.loadHtmlData(loadingHtml);
                break;
            case 2:
                ApiResponse response = viewModel.getCurrentResponse();
                if (response.isSuccess())
                {
                    // Only the first receipt is shown. If it has no payload, the loading page
                    // stays on screen.
                    ArrayList<ReceiptData> receiptDatas = ((ArrayList<ReceiptData>) response.getData());
                    if (receiptDatas.size() > 0)
                    {
                        ReceiptData receiptData = receiptDatas.get(0);

                        if (receiptData != null && receiptData.getPayload() != null)
                        {
                            String text = new String(receiptData.getPayload());
                            webFragment.loadHtmlData(text);
                            webFragment.hideProgressBar();
                        }
                    }
                }
                else
                    handleResponse(response);
                break;
            // Closing the dialog finishes the activity.
            case -2:
                // No file
                ConfirmDialogFragment.
                        showResources(getSupportFragmentManager(), R.string.dlg_common_title_error,
                                R.string.error_file_not_found)
                        .setDismissListener(this::onErrorDialogDismissed);
                break;

        }
    }

    /// parameters

    // File ID
    private String fileId = "";

    //time sync limit
    private int timeSyncLimit = 0;


    /**
     * @brief attach context properly
     * @param newBase current context before attach
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The unwrapped context is kept before the locale wrapping, and printReceipt uses it to
        // get the print service.
        wrappedContext = newBase;
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }
    /**
     * API response handler. Nuff said
     * @param response the response to handle.
     */
    public void handleResponse(ApiResponse response)
    {
        // A handler for the error condition or read response
        ApiError error = response.getError();

        if (error != null)
        {
            // Code 1 means the device is on a network without data. The activity stays open and
            // the load is retried after 5000 ms, repeating until it succeeds or fails another way.
            if (error.getCode() == 1) {
                // This isn't an exception.
                // We're just connected to a non-data network

                ToastHelper.getInstance().showToast(this, getString(R.string.no_network_message), -1, 0);

                // Retry
                new Handler(Looper.getMainLooper()).postDelayed(this::reloadFile, 5000);

            }
            else
                ErrorHelper.handleError(getSupportFragmentManager(), this, response);
        }

        // No error information, end this activity
        if (error == null) {
            // The activity closes only when there is no error. After ErrorHelper or a retry, it
            // stays open.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate view binder
        binding = ConsumerGetFileBinding.inflate(getLayoutInflater());

        // Configure action bar
        ActionBar  actionBar = getSupportActionBar();

        if ( actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        // Get file ID and options from the intent
        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            fileId = extras.getString("FILE_ID", "");
            showPrintButton = extras.getBoolean("SHOW_PRINT_BUTTON", false);
            timeSyncLimit =  extras.getInt("TIME_SYNC_LIMIT_ID", 0);
            webFragTag = extras.getString("WEB_FRAG_TAG_ID", "");
        }
        else
        {
            // No extras -- should not happen
            Log.e("ConsuGetWebActivityy", " No extras!");
            finish();
        }

        if (fileId == null   || fileId.isEmpty())
        {
            // No file id
            Log.e("ConsuGetWebActivityy", " No file id!");

            // Return to the main activity
            finish();
        }

        setContentView(binding.getRoot());

        setSecureWindow();

        // The back button appears only for the "ExtHtmlTicket" fragment tag.
        if(!webFragTag.equals("ExtHtmlTicket"))
            binding.backButton.setVisibility(View.GONE);
        else
            binding.backButton.setOnClickListener(this::onBackClick);

        // On recreation the fragment manager restores the fragment, so adding it again here would
        // create a duplicate.
        if (savedInstanceState == null)
        {
            webFragment = new WebViewFragment();
            // Fragment arguments
            Bundle extras2 = new Bundle();
            extras2.putBoolean("set_user_login", false);
            extras2.putBoolean("hide_progress", true);
            extras2.putInt("time_sync_limit", timeSyncLimit);
            webFragment.setArguments(extras2);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, webFragment, this.webFragTag)
                    .setMaxLifecycle(webFragment, Lifecycle.State.RESUMED)
                    .commit();
        }
        else
        {
            webFragment = (WebExternalPageFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
        }

        // The language is passed before observing, so a language change clears the shared file
        // cache before any load.
        viewModel = new ViewModelProvider(this).get(FileViewModel.class);

        String domain = PaymentSdk.getInstance().getCurrentLanguage();
        viewModel.setDomain(domain);

        viewModel.getState().observe(this, this::onFileState);

        // Check if we wanted to show print button
        if (showPrintButton) {
            // Initialize print button event handler
            binding.printButton.setVisibility(View.VISIBLE);
            binding.printButton.setOnClickListener(this::onPrintClick);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu.
        return true; // we don't want the menu
    }

    @Override
    public void onResume() {
        super.onResume();

        // The file is requested on every resume. A valid cached copy avoids downloading it again.
        viewModel.loadFile(fileId);
    }

    private void reloadFile()
    {
        if (isDestroyed()) return;
        viewModel.loadFile(fileId);
    }


    @Override
    public void onStart(){
        super.onStart();
    }

    // Event handler for the back button
    private void onBackClick(View v)
    {
        onBackPressed();
    }

    private void onErrorDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Event handler for printing the message
     * @param v the print button, not used
     */
    private void onPrintClick(View v)
    {
        printReceipt();
    }
    // Prevent screenshots from the app
    private void setSecureWindow() {
        try {
            // FLAG_SECURE blocks screenshots and screen capture of this window. If it fails, the
            // error is logged and the file is still shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            Log.e("ConsuGetWebActivityy", "Could not set window flags", e);
        }
    }
}
