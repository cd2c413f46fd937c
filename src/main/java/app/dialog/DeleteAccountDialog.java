package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.binding.DeleteAccountDialogBinding;
import app.callback.ResponseCallback;
import app.common.ErrorHelper;
import app.core.PaymentSdk;
import app.model.ApiResponse;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

/**
 * Confirms deleting the consumer's account: with a PIN set, the PIN must be entered first. The
 * account is deleted on the server (consumer_delete_safe), the session logged out, and the app
 * starts over.
 */
public class DeleteAccountDialog extends DialogFragment implements ResponseCallback {

    private DeleteAccountDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = DeleteAccountDialogBinding.inflate(requireActivity().getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.setContentView(binding.getRoot());
        binding.titleText.setText(R.string.delete_account);
        binding.useBiometricButton.setVisibility(View.GONE);
        binding.warningText.setVisibility(View.GONE);
        if (!PaymentSdk.getInstance().isPinSet()) {
            binding.dotsLayout.setVisibility(View.GONE);
            binding.pinEditText.setVisibility(View.GONE);
        }
        final View[] dots = {binding.pinDot1, binding.pinDot2, binding.pinDot3, binding.pinDot4};
        binding.pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setBackgroundResource(i < s.length() ? R.drawable.dot_active : R.drawable.dot_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.okButton.setOnClickListener(this::onOkClicked);
        binding.cancelButton.setOnClickListener(v -> dismiss());
        return dialog;
    }

    private void onOkClicked(View view) {
        if (PaymentSdk.getInstance().isPinSet()) {
            int fails = PaymentSdk.getInstance().getApiClient().getAccountStatus(binding.pinEditText.getText().toString());
            if (fails != 0) {
                binding.warningText.setText(getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(fails)));
                binding.warningText.setVisibility(View.VISIBLE);
                binding.pinEditText.setText("");
                return;
            }
        }
        binding.okButton.setEnabled(false);
        PaymentSdk.getInstance().getApiClient().deleteConsumer(this);
    }

    @Override
    public boolean onSuccess(ApiResponse response) {
        FragmentActivity activity = getActivity();
        dismiss();
        if (activity != null) {
            activity.startActivity(new Intent(activity, AppStartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean onFailure(ApiResponse response) {
        binding.okButton.setEnabled(true);
        return getActivity() != null && ErrorHelper.handleError(getActivity().getSupportFragmentManager(), getActivity(), response);
    }
}
