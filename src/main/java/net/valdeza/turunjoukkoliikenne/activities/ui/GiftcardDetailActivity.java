/*
 * Screen for entering a gift card number and PIN, either typed in or filled from a card reader
 * activity, and returning them to the caller as the activity result. onCreate wires the view
 * binding, two input validators and one shared text watcher that enables Save only while both
 * fields pass. The scan button appears only when a feature flag is on and the device has an NFC
 * adapter. Save returns the two strings as the "value" and "pin" extras with RESULT_OK, and back
 * returns RESULT_CANCELED with an empty intent.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.common.LocaleUtils;
import app.common.StatusBarHelper;
import app.config.FeatureFlags;
import app.binding.ActivityGiftcardDetailBinding;
import validation.InputValidator;

import net.valdeza.turunjoukkoliikenne.activities.FoliTravelCardReaderActivity;
import net.payiq.vilkku.R;

public class GiftcardDetailActivity extends AppCompatActivity  {
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, as registerForActivityResult requires. Reader results arrive in
     * onCardReaderResult.
     */
    private final ActivityResultLauncher<Intent> cardReaderLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCardReaderResult);
    private InputValidator cardValidator;
    private InputValidator pinValidator;
    private EditText cardInput;
    private EditText pinInput;
	
	private ActivityGiftcardDetailBinding binding;

    private void launchCardReader() {
        Intent intent = new Intent(this, FoliTravelCardReaderActivity.class);
        // SINGLE_TOP reuses the reader activity if it is already on top of the stack instead of
        // starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("foliGiftCard", true);
        cardReaderLauncher.launch(intent);
    }

    private void onCardReaderResult(ActivityResult result) {
        // Only an OK result that carries data and a non-null "card_number" extra fills the number
        // field; a cancelled or empty scan leaves the typed text as it was.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            String cardNumber = result.getData().getStringExtra("card_number");
            if (cardNumber != null) {
                binding.giftcardNumberEdit.setText(cardNumber);
            }
        }
    }
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        binding = ActivityGiftcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
		
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        // Save starts disabled, and the text watcher below is the only place that enables it.
        binding.buttonSave.setEnabled(false);

        cardValidator = new InputValidator(getString(R.string.gift_card_length_error), 17);
        pinValidator = new InputValidator(getString(R.string.gift_card_pin_length_error), 3);

        if(binding.giftcardTextlayout.getEditText() != null)
          cardInput = binding.giftcardTextlayout.getEditText();

        if(binding.giftcardPinTextlayout.getEditText() != null)
            pinInput = binding.giftcardPinTextlayout.getEditText();


        android.nfc.NfcAdapter nfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(this);
        
        // The scan button shows only when the "TRAVELCARD_NFC_READING" flag is on and
        // getDefaultAdapter returned an adapter; on devices without NFC the adapter is null, and
        // GONE removes the button from the layout.
        if(FeatureFlags.getInstance().isEnabled("TRAVELCARD_NFC_READING") && nfcAdapter!=null) {
            binding.buttonScanTc.setVisibility(View.VISIBLE);
        } else {
            binding.buttonScanTc.setVisibility(View.GONE);
        }

        String title = getResources().getString(R.string.add_gift_card_title);

        binding.toolbar.toolbarTitle.setText(title);
                
        binding.giftcardNumberEdit.requestFocus();

        cardValidator.attach(binding.giftcardNumberEdit);

        pinValidator.attach(binding.giftcardPinEdit);
		
        binding.buttonScanTc.setOnClickListener(this::onScanClicked);
        binding.buttonSave.setOnClickListener(this::onSubmit);
        
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Both validators are checked against their text layouts on every change to either
                // field, so editing one field can disable Save even though the other is still
                // valid. Because && short-circuits, the PIN is not validated while the card number
                // fails.
                if (cardValidator.validate(binding.giftcardTextlayout) && pinValidator.validate(binding.giftcardPinTextlayout)) {
                    binding.buttonSave.setEnabled(true);
                } else {
                    binding.buttonSave.setEnabled(false);
                }
            }
        };

        cardInput.addTextChangedListener(watcher);
        pinInput.addTextChangedListener(watcher);

        binding.giftcardNumberEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void onScanClicked(View v) {
        launchCardReader();
    }
	
    /**
     * Done, Next, or a hardware Enter key-down moves focus to the PIN field and reports the event
     * as handled. Any other action, including the Enter key-up, returns false so the default
     * editor handling runs.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            // Jump to the pin field
            binding.giftcardPinEdit.requestFocus();
            return true;
        }
        return false;
    }
	
    private void onSubmit(View v) {
        // The text is sent as typed; Save can only be pressed after both validators passed on the
        // latest text change.
        String book = binding.giftcardNumberEdit.getText().toString();
        String pin = binding.giftcardPinEdit.getText().toString();

        // Store the card number and pin inside the intent, to be passed back to the parent.
        Intent intent = new Intent();
        intent.putExtra("value", book);
        intent.putExtra("pin", pin);

        setResult(RESULT_OK, intent);
        // Return to the parent.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the current app language before any resources are read,
        // so the strings loaded in onCreate use that locale.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
