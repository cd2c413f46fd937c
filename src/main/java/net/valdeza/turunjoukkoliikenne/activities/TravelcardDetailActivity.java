/*
 * Shows a form to add or edit a travel card: number, nickname and card type, with save, delete and
 * optional NFC scanning. The card to edit is looked up by the id from the intent, first among
 * cards the metrics alias already holds and otherwise by loading them from the server, and the
 * found JSON fills the form. Saving maps the spinner position back to a card type and passes the
 * fields to the alias; a successful save or delete closes the screen, and failures go to the
 * shared error handler. One progress dialog at a time covers pending calls.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.TravelcardDetailBinding;

import app.common.ErrorHelper;
import app.common.FormatUtils;
import app.common.KeyboardUtils;
import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.core.PaymentSdk;

import app.dialog.ConfirmDialogFragment;
import app.dialog.ProgressDialogFragment;

import app.config.FeatureFlags;

import app.tracking.CardParser;

import java.util.ArrayList;

import net.payiq.vilkku.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ApiResponse;

public class TravelcardDetailActivity extends AppCompatActivity {

    private TravelcardDetailBinding binding;
    /**
     * Id of the card to edit from the intent; null, empty or "ADD_CARD" means a new card is being
     * added.
     */
    private String cardId = null;
    /**
     * Progress dialog currently shown, or null; showProgress opens at most one at a time.
     */
    private DialogFragment loadingDialog;
    /**
     * JSON of the card being edited; null for a new card and until the card is found, and delete
     * does nothing while it is null.
     */
    private JSONObject cardJson;
    /**
     * Registered at construction so the card reader's result can be delivered; handled by
     * onCardReaderResult.
     */
    private final ActivityResultLauncher<Intent> cardReaderLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onCardReaderResult(result));

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TravelcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        this.cardId = getIntent().getStringExtra("SELECTED_CARD_ID");
        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on devices without NFC, so the scan button shows only
        // when the device has NFC and the feature flag is on.
        if (FeatureFlags.getInstance().isEnabled("TRAVELCARD_NFC_READING") && nfcAdapter != null) {
            binding.buttonScanTc.setVisibility(View.VISIBLE);
        } else {
            binding.buttonScanTc.setVisibility(View.GONE);
        }
        String title = getResources().getString(R.string.add_travel_card_title);
        binding.toolBar.toolbarTitle.setText(title);
        binding.travelcardNumberEdit.requestFocus();
        // disable delete button if user want to add new card.
        if(this.cardId == null || this.cardId.length() == 0 || this.cardId.equals("ADD_CARD")) {
            binding.buttonDelete.setVisibility(View.GONE);
        }
        final TravelcardDetailActivity activity = this;
        binding.buttonScanTc.setOnClickListener((View v) ->
                activity.onScanClicked(v));
        binding.buttonSave.setOnClickListener((View v) ->
                activity.onSaveClicked(v));
        binding.buttonDelete.setOnClickListener((View v) ->
                activity.onDeleteClicked(v));
        binding.travelcardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // On the first run cardJson is still null, so only the type spinner is filled; onStart or
        // onCardsLoaded call this again once the card is known.
        this.populateForm();
        binding.travelcardNumberEdit.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) ->
                activity.onEditorAction(textView, actionId, event));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean loadCard = true;
        // Runs only for an existing card not yet found. The alias's cached cards are searched
        // first; if the cache is empty or lacks the card, all cards are loaded from the server.
        if(cardJson == null && cardId != null && !cardId.equals("ADD_CARD")) {
            JSONArray cards = PaymentSdk.getInstance().getMetricsAlias().getCards();
            if(cards.length() > 0) {
                cardJson = CardParser.findCard(cardId, cards);
                if (cardJson != null) {
                    populateForm();
                    loadCard = false;
                }
            }
            if (loadCard) {
                showProgress();
                final TravelcardDetailActivity activity = this;
                PaymentSdk.getInstance().getMetricsAlias().loadCards((JSONArray jsonArray, ApiResponse error)
                        -> activity.onCardsLoaded(jsonArray, error));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onSaveClicked maps the spinner's selected position back to the same index among the types
     * that have a spinner entry.
     * Types whose display name is empty get no spinner entry.
     */
    private void populateForm() {
        final ArrayList<String> cardTypes = PaymentSdk.getInstance().getMetricsAlias().getCardTypes();
        if(binding.travelcardTypeSpinner != null) {
            final ArrayList<String> cardNameTypes = new ArrayList<>();
            for(String type: cardTypes) {
                final String n = FormatUtils.getTravelCardName(type, this);
                if(!n.isEmpty()) {
                    cardNameTypes.add(n);
                }
            }
            ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout_item, cardNameTypes);
            binding.travelcardTypeSpinner.setAdapter(locationAdapter);
        }
        // With at most one card type the spinner is fixed at position 0 and hidden.
        if (cardTypes.size() <= 1 && binding.travelcardTypeSpinner != null) {
                binding.travelcardTypeSpinner.setSelection(0);
                binding.travelcardTypeSpinner.setEnabled(false);
                binding.travelcardTypeSpinner.setVisibility(View.GONE);
        }
        if (cardJson == null) return;
        String cardId = cardJson.optString("id", "");
        String name = PaymentSdk.getInstance().getMetricsAlias().getCardName(cardId);
        String type = cardJson.optString("type", "");
        String number = cardJson.optString("number", "");
        if(!number.isEmpty()) {
            binding.travelcardNumberEdit.clearFocus();
        }
        binding.travelcardNumberEdit.setText(number);
        binding.travelcardNameEdit.setText(name);
        final ArrayList<String> shownTypes = getShownCardTypes();
        // Looks for the card's type among the shown types, whose indexes match the spinner
        // entries; when found it is selected and locked so an existing card's type cannot be
        // changed. An unknown type leaves the selection as it is.
        int x = 0;
        int c = shownTypes.size();
        while (x < c) {
            if (shownTypes.get(x).contentEquals(type)) {
                binding.travelcardTypeSpinner.setSelection(x);
                binding.travelcardTypeSpinner.setEnabled(false);
                break;
            }
            x++;
        }
    }


    /**
     * Same filter as populateForm, so index i here is the type behind spinner entry i. Example:
     * types A, B, C where B has an empty display name give the spinner [A, C], and position 1 maps
     * to C.
     */
    private ArrayList<String> getShownCardTypes() {
        final ArrayList<String> shown = new ArrayList<>();
        for (String type : PaymentSdk.getInstance().getMetricsAlias().getCardTypes()) {
            if (!FormatUtils.getTravelCardName(type, this).isEmpty()) {
                shown.add(type);
            }
        }
        return shown;
    }

    private void confirmDelete(final String cardId) {
        final TravelcardDetailActivity activity = this;
        ConfirmDialogFragment.showWithResources(getSupportFragmentManager(), R.string.dialog_are_you_sure, 0,
                (DialogInterface dialog, int which) -> activity.onDeleteConfirmed(cardId, dialog, which));
    }

    private boolean isNoCardError(final ApiResponse error) {
        // Codes 5, 30 and 8193 count as no-card errors; onSaveResult hides the invalid-number
        // label for them before showing the error.
        final int errorType = error.getErrorCode();
        return  errorType == 5 ||
                errorType == 30 ||
                errorType == 8193;
    }

    public void showProgress() {
        if (this.loadingDialog == null) {
            this.loadingDialog = ProgressDialogFragment.showProgress(getSupportFragmentManager());
        }
    }

    public void hideProgress() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        // The field is cleared even when no dialog was shown, so the next showProgress opens a
        // fresh one.
        this.loadingDialog = null;
    }

    private void openCardReader() {
        // The reader returns the scanned number as the card_number extra.
        Intent readerIntent = new Intent(this, FoliTravelCardReaderActivity.class);
        readerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        cardReaderLauncher.launch(readerIntent);
    }

    private void onScanClicked(final View view) {
        openCardReader();
    }

    private void onDeleteClicked(final View view) {
        // The id comes from the loaded card JSON rather than from the intent, so delete works only
        // after the card has been found.
        if (cardJson == null) return;
        final String cardId = cardJson.optString("id", "");
        if (cardId != null) {
            confirmDelete(cardId);
        }
    }

    private void onDeleteConfirmed(final String cardId, final DialogInterface dialog, final int which) {
        // Only the positive button deletes; any other choice closes the dialog without a call.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            removeCard(cardId);
        }
    }

    private void onSaveClicked(final View view) {
        final String nickName = binding.travelcardNameEdit.getText().toString();
        final String number = binding.travelcardNumberEdit.getText().toString();
        final int selectedCardTypePos = binding.travelcardTypeSpinner.getSelectedItemPosition();
        final ArrayList<String> cardTypes = getShownCardTypes();
        // Returns without saving when no spinner item is selected (position -1) or the position
        // has no matching shown type.
        if (selectedCardTypePos < 0) return;
        String selectedCardType = null;
        if (cardTypes.size() > selectedCardTypePos) {
            selectedCardType = cardTypes.get(selectedCardTypePos);
        }
        if (selectedCardType == null) return;
        showProgress();
        final TravelcardDetailActivity activity = this;
        PaymentSdk.getInstance().getMetricsAlias().saveCard(nickName, number, selectedCardType, (boolean success, ApiResponse error)
                -> activity.onSaveResult(success, error));
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done, Next, or an Enter key-down hides the keyboard and takes focus off the number
        // field; returning true consumes the action.
        if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                (actionId == EditorInfo.IME_ACTION_NEXT) ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN)) {
            KeyboardUtils.hideKeyboard(this, binding.travelcardNumberEdit);
            binding.travelcardNumberEdit.clearFocus();
            return true;
        }
        return false;
    }

    private void onSaveResult(final boolean success, final ApiResponse error) {
        hideProgress();
        if (success) {
            finish();
        } else {
            // Without an error object only the invalid-number label is shown; with one the label
            // is hidden again for no-card codes and the error is handled.
            binding.travelcardInvalid.setVisibility(View.VISIBLE);
            if (error != null) {
                if (isNoCardError(error)) {
                    binding.travelcardInvalid.setVisibility(View.GONE);
                }
                ErrorHelper.handleError(getSupportFragmentManager(), this, error);
            }
        }
    }

    private void onCardsLoaded(final JSONArray jsonArray, final ApiResponse error) {
        hideProgress();
        if (error != null) {
            ErrorHelper.handleError(getSupportFragmentManager(), this, error);
        } else {
            // If no card matches the id, cardJson stays null and the form shows only the type
            // list; the next onStart searches again.
            cardJson = CardParser.findCard(cardId, jsonArray);
            populateForm();
        }
    }

    private void onCardReaderResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK &&
                activityResult.getData() != null) {
            final Intent data = activityResult.getData();
            String cardNumber = data.getStringExtra("card_number");
            // Only the number field is filled; a non-OK result or a missing card_number leaves the
            // form unchanged.
            if(cardNumber != null) {
                binding.travelcardNumberEdit.setText(cardNumber);
            }
        }
    }

    void removeCard(String cardId) {
        showProgress();
        final TravelcardDetailActivity activity = this;
        // Shows progress until onDeleteResult, which closes the screen on success.
        PaymentSdk.getInstance().getMetricsAlias().deleteCard(cardId, (boolean success, ApiResponse error) -> activity.onDeleteResult(success, error));
    }

    private void onDeleteResult(final boolean success, final ApiResponse error) {
        hideProgress();
        if (success) {
            finish();
        } else if(error != null) {
            ErrorHelper.handleError(getSupportFragmentManager(), this, error);
        }
    }
}
