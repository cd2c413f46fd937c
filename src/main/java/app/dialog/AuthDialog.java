package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.binding.DialogFingerPrintBinding;

/**
 * The fingerprint dialog of the legacy (pre-API 28) path of BiometricHandler: title, subtitle and
 * a cancel button that runs the given cancel action.
 */
public class AuthDialog extends DialogFragment {

    private final String title;
    private final String subtitle;
    private final String cancel;
    private final Runnable onCancel;
    private DialogFingerPrintBinding binding;

    public AuthDialog(String title, String subtitle, String cancel, Runnable onCancel) {
        this.title = title;
        this.subtitle = subtitle;
        this.cancel = cancel;
        this.onCancel = onCancel;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = DialogFingerPrintBinding.inflate(requireActivity().getLayoutInflater(), null, false);
        binding.titleText.setText(title);
        binding.subtitleText.setText(subtitle);
        binding.cancelButton.setText(cancel);
        binding.cancelButton.setOnClickListener(v -> onCancel.run());
        return new AlertDialog.Builder(requireActivity()).setView(binding.getRoot()).create();
    }

    /** A fingerprint that was read but not recognised: the description says so. */
    public void showFailure(Context context) {
        if (binding != null) {
            binding.descriptionText.setText(net.payiq.vilkku.R.string.android_use_biometric_to_unlock);
            binding.descriptionText.setVisibility(View.VISIBLE);
        }
    }
}
