package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.AccountsAdapter;

import app.binding.ConsumerAccountsBinding;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.common.ErrorHelper;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;
import app.common.ToastHelper;

import app.net.DeviceUtils;

import androidx.activity.result.contract.ActivityResultContracts;

import app.core.PaymentSdk;

import app.model.ApiResponse;
import app.model.PaymentAccount;
import app.model.PaymentOptions;

import app.callback.ResponseCallback;

import app.security.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the consumer's payment accounts for selection or deletion. Selecting, or pressing back,
 * finishes with RESULT_OK and a SELECTED_ACCOUNT extra. The IQ_BONUS account is listed only when
 * the caller allows it and findBonusAccount finds one that covers bonusPrice.
 */
public class ConsumerAccountsActivity extends AppCompatActivity implements ResponseCallback {

    private ConsumerAccountsBinding binding;
    private CharSequence deleteTitle;
    private CharSequence listTitle;
    private boolean dontChangeDefault = false;

    // Parameters for bonus purposes:
    private boolean bonusAllowed = false;            // If true, then the bonus payment method is allowed to use and the price is proper one.
    /**
     * Stays -1 when the caller gives no allowed account list or no BONUSPRICE extra.
     */
    private double bonusPrice = -1;          // Price to compare against the bonus account's available amount
    private String[] allowedAccounts = null;         // String array of the allowed payment methods - affects page listing
    private PaymentAccount selectedAccount = null;   // Writes down the SELECTED account, so that onBackPressed() works correctly

    // Parameter for the payment list:
    private HashMap<String, Number> paymentMethodPrices = null;
    private AccountsAdapter accountsAdapter;
    private boolean addingAccount = false;
    private DialogFragment progressDialog;
    /**
     * Registered during field initialisation, because result launchers must be registered before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> addAccountLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAddAccountResult(result));

    /**
     * Return the payment account to previous activity that called this activity
     */
    private void returnSelectedAccount(PaymentAccount account) {
        Intent data = new Intent();
        data.putExtra("SELECTED_ACCOUNT", account);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Fetch a single object of bonus account if eligible for the payment.
     *
     * @param price The price of the payment method
     * @return      The bonus payment method (null, if not eligible)
     */
    private PaymentAccount findBonusAccount(double price) {
        try {
            ArrayList<PaymentAccount> accounts = PaymentSdk.getInstance().getApiClient().getAccounts();
            PaymentAccount bonusAccount = null;
            boolean hasOtherAccounts = false;
            if (accounts != null) {
                for (PaymentAccount item : accounts) {
                    if (item == null) {
                        continue;
                    }
                    if (accounts.size() > 1) {
                        hasOtherAccounts = true;
                    }
                    if ("IQ_BONUS".equals(item.getAccountType())) {
                        bonusAccount = item;
                        break;  // The first bonus account is good enough!
                    }
                }
            }
            if (bonusAccount == null || hasOtherAccounts == false || bonusAccount.getAvailable() < price) {
                // If there are no bonus accounts, or only bonus accounts, or the available quantity
                // is less than the price, then the bonus is NOT the choice to make
                bonusAccount = null;
            }
            return bonusAccount;
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception on getBonusAccount!", e);
        }
        return null;
    }

    /**
     * Check PaymentAccount object list for proper bonus account if payment allows its use.
     * Otherwise remove the bonus account from the list if one exists there.
     *
     * @return ArrayList<PaymentAccount> copy of the original list without bonus account (if bonus not allowed)
     *                                   copy of the original list with bonus OK (if bonus allowed for this payment)
     */
    private ArrayList<PaymentAccount> filterAccounts(ArrayList<PaymentAccount> accounts) {
        ArrayList<PaymentAccount> accountsFiltered = new ArrayList<PaymentAccount>(accounts);
        if (bonusAllowed) {
            boolean hasBonus = false;
            for (PaymentAccount item : accountsFiltered) {
                if (item.getAccountType().equals("IQ_BONUS")) {
                    hasBonus = true;
                    break;
                }
            }
            if (hasBonus == false) {
                // Add the bonus account, if not there
                PaymentAccount bonus = findBonusAccount(bonusPrice);
                if (bonus != null) {
                    accountsFiltered.add(bonus);
                }
            }
        } else {
            // No bonus allowed. Remove bonus account from the list.
            ArrayList<PaymentAccount> toRemove = new ArrayList<>();
            for (PaymentAccount item : accountsFiltered) {
                if (item.getAccountType().equals("IQ_BONUS")) {
                    toRemove.add(item);
                }
            }
            accountsFiltered.removeAll(toRemove);
        }
        return accountsFiltered;
    }

    private void deleteAccount(PaymentAccount account) {
        // Compared by reference, so only the same instance as the remembered selection is cleared.
        if (account == selectedAccount) {
            // Forget the selected account if it is being deleted
            selectedAccount = null;
        }
        showProgress();
        // Deletion takes two server calls. moveAccountBack answers in onAccountRemoved, which then
        // calls deletePaymentAccount, answered in onDeleteAccountResponse.
        PaymentSdk.getInstance().moveAccountBack((response) -> {
            return onAccountRemoved(response);
        }, account, null);
    }

    /**
     * Status 1 means success. When the refreshed list is empty, edit mode is left and the icon,
     * tag, add button and title go back to list mode.
     */
    private boolean onDeleteAccountResponse(ApiResponse response) {
        if (response.getStatus() == 1) {
            JSONObject object = response.getJson();
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(object);
            ArrayList<PaymentAccount> accounts = filterAccounts(PaymentSdk.getInstance().getApiClient()
                    .getAccounts());
            accountsAdapter.setItems(accounts);
            PaymentAccount account = PaymentSdk.getInstance().getConsumerAccount();
            accountsAdapter.setSelectedAccount(account);

            if (accounts != null) {
                if (accounts.size() == 0) {
                    accountsAdapter.setEditing(false);
                    Drawable drawableDel = ContextCompat.getDrawable(this, R.drawable.ic_delete);
                    binding.accountsDeleteIcon.setImageDrawable(drawableDel);
                    binding.accountsDeleteIcon.setTag(R.drawable.ic_delete);
                    binding.btnAdd.setVisibility(View.VISIBLE);
                    binding.paymentMethodTitle.setText(listTitle);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Status 1 starts the second call and status 0 shows the error. Any other status returns false
     * and leaves the progress dialog open.
     */
    private boolean onAccountRemoved(ApiResponse response) {
        if (response.getStatus() == 1) {
            dismissProgress();
            // Update the accounts from the server
            PaymentSdk.getInstance().getApiClient().fetchConsumer((res) -> {
                return onDeleteAccountResponse(res);
            }, "force_skip_cache", EventLogger.createReference("user_update",
                    "delete payment account"), false);
            return true;
        } else if (response.getStatus() == 0) {
            dismissProgress();
            onFailure(response);
        }
        return false;
    }

    /**
     * addingAccount is reset whatever the result, so the add button works again. On RESULT_OK this
     * screen also finishes with RESULT_OK, but without a SELECTED_ACCOUNT extra.
     */
    private void onAddAccountResult(ActivityResult result) {
        addingAccount = false;
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onRemoveConfirmed(final PaymentAccount account, DialogInterface dialog,
                                   int id) {
        // Only the positive button deletes. deleteAccount calls showProgress again, and the null
        // check there keeps it to one dialog.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            showProgress();
            deleteAccount(account);
        }
    }

    private void onAddButtonClick(View view) {
        // Blocks a second launch of the add screen until onAddAccountResult runs.
        if (!addingAccount)
            onAddClick(view);
    }

    /**
     * The mode follows the adapter's editing state after it is toggled. The view tag always
     * mirrors the shown icon.
     */
    private void onEditToggleClick(Drawable drawableDel, Drawable
            drawableDone, View v) {
        binding.list.setAdapter(accountsAdapter);
        accountsAdapter.setEditing(!accountsAdapter.isEditing());

        // change icon from delete(de) to done
        if (accountsAdapter.isEditing()) {

            // toggle icon
            binding.accountsDeleteIcon.setImageDrawable(drawableDone);
            binding.accountsDeleteIcon.setTag(R.drawable.ic_done);
            // change title
            binding.paymentMethodTitle.setText(deleteTitle);
            // hide add account button
            binding.btnAdd.setVisibility(View.GONE);

        } else {
            // change icon from done to delete(de)
            binding.accountsDeleteIcon.setImageDrawable(drawableDel);
            binding.accountsDeleteIcon.setTag(R.drawable.ic_delete);
            // show add account button
            binding.btnAdd.setVisibility(View.VISIBLE);
            // change title
            binding.paymentMethodTitle.setText(listTitle);
        }
    }


    /**
     * At most one progress dialog; further calls do nothing until dismissProgress clears the
     * reference.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public boolean onSuccess(ApiResponse response) {
        // Dismissed before anything else, so every outcome, error included, closes the dialog.
        dismissProgress();
        JSONObject respObject = new JSONObject();
        JSONArray accountsArray = new JSONArray();
        try {
            respObject = response.getJson();
            accountsArray = respObject.getJSONArray("consumer_accounts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response.isSuccess()) {
            JSONObject object = response.getJson();
            // Save the accounts to the ApiClient
            PaymentSdk.getInstance().getApiClient().storeConsumerJson(object);
            ArrayList<PaymentAccount> accountsFiltered = filterAccounts(PaymentSdk.getInstance().getApiClient()
                    .getAccounts());
            accountsAdapter.setItems(accountsFiltered);
            PaymentAccount account = PaymentSdk.getInstance().getConsumerAccount();
            accountsAdapter.setSelectedAccount(account);
        } else {
            return onFailure(response);
        }
        return true;
    }

    /**
     * view may be null, because onStart calls this directly.
     */
    public void onAddClick(View view) {
        addingAccount = true;
        Intent i = new Intent(ConsumerAccountsActivity.this, AddConsumerAccountActivity.class);
        i.putExtra("ALLOWED_ACCOUNTS", allowedAccounts);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addAccountLauncher.launch(i);
    }

    /**
     * When the back button is pressed, the activity must always return an Intent that contains the
     * user selected account (whichever that may be).
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Falls back to the session's consumer account when nothing was picked or the picked
        // account was deleted.
        data.putExtra("SELECTED_ACCOUNT", selectedAccount == null ?
                PaymentSdk.getInstance().getConsumerAccount() : selectedAccount);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)
                    item.getMenuInfo();
            int pos = menuInfo.position;
            final PaymentAccount account = accountsAdapter.getItem(pos);
            ConfirmDialogFragment.showWithMessageRes(getSupportFragmentManager(),
                    R.string.pay_accounts_list_dlg_remowe_message,
                    (DialogInterface dialog, int id) -> onRemoveConfirmed(account, dialog, id));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConsumerAccountsBinding.inflate(getLayoutInflater());
        // All extras are optional. A missing ALLOWED_ACCOUNTS leaves the merchant's methods in
        // force and the bonus disabled.
        paymentMethodPrices = (HashMap< String, Number > ) getIntent().getSerializableExtra("PAYMENT_METHODS_WITH_PRICES");
        dontChangeDefault = getIntent().getBooleanExtra("DONT_CHANGE_DEFAULT", false);
        String[] tmpAllowedAccounts = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");

        // If no allowed methods are known, allow only those that are indeed allowed
        String[] merchantAllows = new String[0];
        PaymentOptions merchant = PaymentSdk.getInstance().getMerchant();

        if (merchant != null) {
            merchantAllows = merchant.getAllowedMethods();
        }

        // The caller's list is cut down to the methods the merchant also allows. Example: caller
        // {"A","B"} and merchant {"B","C"} give {"B"}. A null merchant list gives an empty result.
        if(tmpAllowedAccounts != null) {
            // Allowed accounts count, save what's allowed
            allowedAccounts = tmpAllowedAccounts;
            // Has to check if the bonus is allowed using the bonus account type in the array:
            bonusAllowed = false;

            // Bonus price
            bonusPrice = getIntent().getDoubleExtra("BONUSPRICE", -1);

            // The definition of allowed accounts will be based on the merchant's settings
            // Nothing can be incidentally allowed outside of the merchants scope
            ArrayList<String> definedAccounts = new ArrayList<>();

            for (String accountType : tmpAllowedAccounts) {
                if (accountType.equals("IQ_BONUS")) {
                    bonusAllowed = true;
                }
                if (merchantAllows != null) {
                    // Iterate over alloweds and add accounts that actually are allowed
                    for (String allowedMethod : merchantAllows) {
                        if (accountType.equals(allowedMethod)) {
                            definedAccounts.add(accountType);
                            break;
                        }
                    }
                }
            }
            allowedAccounts = definedAccounts.toArray(new String[0]);
        } else {
            allowedAccounts = merchantAllows;
        }

        // If bonus is potentially allowed (allowedAccounts contains the bonus account), check some more:
        if (bonusAllowed) {
            // Fetch the first bonus account eligible for the bonus price (if it exists as such). This
            // also checks if the customer has other accounts in use.
            PaymentAccount bonus = findBonusAccount(bonusPrice);
            if (bonus == null) {
                bonusAllowed = false;    // If no proper bonus, disable its use in paging
            }
        }

        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        deleteTitle = getResources().getString(R.string.delete_payment_account_title);
        listTitle = getResources().getString(R.string.pay_accounts_list_title);

        View.OnClickListener listener = (view) -> {
            onAddButtonClick(view);
        };
        binding.btnAdd.setOnClickListener(listener);

        Drawable drawableDone = ContextCompat.getDrawable(this, R.drawable.ic_done);
        Drawable drawableDe = ContextCompat.getDrawable(this, R.drawable.ic_delete);

        // set the current icon to delete
        binding.accountsDeleteIcon.setImageDrawable(drawableDe);
        binding.accountsDeleteIcon.setTag(R.drawable.ic_delete);

        binding.accountsDeleteIcon.setOnClickListener((v) -> {
            onEditToggleClick(drawableDe, drawableDone, v);
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.consumer_accounts, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        PaymentAccount account = accountsAdapter.getItem(info.position);
        if (!account.isEnabled()) {
            getMenuInflater().inflate(R.menu.sign_account, menu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make sure there IS network.
        if (!DeviceUtils.isConnected(this)) {
            ToastHelper.getInstance().showToast(this,
                    this.getString(R.string.no_network_message), -1, 0);
            finish();
        }


        ArrayList<PaymentAccount> accounts = PaymentSdk.getInstance().getApiClient().getAccounts();
        // The adapter is created in onStart, so it is null only if onStart returned early or
        // failed while building it.
        if (accountsAdapter != null && accounts != null) {
            accountsAdapter.setItems(filterAccounts(accounts));
            PaymentAccount account = PaymentSdk.getInstance().getConsumerAccount();
            accountsAdapter.setSelectedAccount(account);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ArrayList< PaymentAccount > accounts = PaymentSdk.getInstance().getApiClient().getAccounts();
        if (accounts == null) {
            // If somehow there are no accounts, then just back off
            return;
        }
        PaymentAccount account = PaymentSdk.getInstance().getConsumerAccount();

        // Use the bonus account instead, if it is eligible for the price
        if (bonusAllowed) {
            account = findBonusAccount(bonusPrice);
            if (account == null) {
                // If bonus not allowed, clear the flags
                bonusAllowed = false;
                // If no bonus account, then use the default account
                account = PaymentSdk.getInstance().getConsumerAccount();
            }
        }
        selectedAccount = account;       // If back button is pressed, this will be returned

        // If there are no payment accounts, launch add account activity
        try {
            int bonusAccountCount = 0;
            for (PaymentAccount item: accounts) {
                if (item.getAccountType().equals("IQ_BONUS")) {
                    // Bonus account found, increment
                    bonusAccountCount++;
                }
            }
            try {
                // Nothing to choose from: no accounts, or a single account that is a bonus
                // account. Example: one IQ_BONUS entry launches the add screen and finishes this
                // one.
                if (accounts.size() == 0 || (accounts.size() == 1 && bonusAccountCount == 1)) {
                    onAddClick(null);
                    finish();
                }
            } catch (Exception e) {
                String errorMassage = "" + e.getMessage();
                finish();
            }

            // Filter the list to remove the bonus account if not allowed
            ArrayList<PaymentAccount> accountsFiltered = filterAccounts(accounts);
            // The adapter shows the filtered list with the preselected account marked and knows
            // the allowed types and prices.
            accountsAdapter = new AccountsAdapter(this, accountsFiltered, allowedAccounts, account,
                    bonusAllowed, paymentMethodPrices, createAccountListener());
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception in filtering the list!", e);
        }

        try {
            if (accountsAdapter != null) {
                if (binding.list != null) {
                    binding.list.setLayoutManager(new LinearLayoutManager(this));
                }
                binding.list.setAdapter(accountsAdapter);
            }
        } catch (Exception e) {
            Log.e("AccountsActivity", "Exception when settings the adapter!", e);
        }
    }

    /**
     * May be called with no dialog showing. The reference is always cleared so showProgress can
     * open a new one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFailure(ApiResponse response) {
        return ErrorHelper.handleError(getSupportFragmentManager(), this, response);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(base));
    }

    public AccountsAdapter.AccountListener createAccountListener() {
            return new AccountsAdapter.AccountListener() {
                @Override
                public void onSelectClicked(final PaymentAccount account, View view) {
                    // Taps are ignored while editing or when the adapter refuses the account. With
                    // dontChangeDefault the account is returned at once. Otherwise the server
                    // first makes it the default through moveAccountForward.
                    if (accountsAdapter.canSelect(account) && !accountsAdapter.isEditing()) {
                        if (dontChangeDefault) {
                            // Do not change the default, just return the selected account
                            Intent data = new Intent();
                            selectedAccount = account;      // For onBackPressed()
                            data.putExtra("SELECTED_ACCOUNT", account);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            showProgress();
                            PaymentSdk.getInstance().moveAccountForward((response) -> {
                                return onSelectResponse(account, response);
                            }, account, "force_skip_cache");
                        }
                    }
                }

                private boolean onSelectResponse(final PaymentAccount account, ApiResponse response) {
                    // Only status 0 is treated as failure; any other status returns the account to
                    // the caller.
                    if (response.getStatus() == 0) {
                        dismissProgress();
                        return onFailure(response);
                    }

                    try {
                        // Return the selected account to the caller
                        returnSelectedAccount(account);
                    } catch (Exception e) {
                        Log.e("AccountsActivity", "Exception", e);
                    }

                    dismissProgress();
                    return true;
                }

                @Override
                public void onDeleteClicked(PaymentAccount account, View view) {
                    showProgress();
                    deleteAccount(account);
                }
            };
    }
}
