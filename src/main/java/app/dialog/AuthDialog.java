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
 * a cancel button that runs the given cancel action. The retained instance keeps them when the
 * screen turns; after the process was killed the texts come back from the saved state and cancel
 * only closes the dialog, as no authentication runs any more.
 */
public class AuthDialog extends DialogFragment {

    private String title;
    private String subtitle;
    private String cancel;
    private final Runnable onCancel;
    private DialogFingerPrintBinding binding;

    /** Used when the fragment manager restores the dialog after the process was killed. */
    public AuthDialog() {
        onCancel = this::dismiss;
    }

    public AuthDialog(String title, String subtitle, String cancel, Runnable onCancel) {
        this.title = title;
        this.subtitle = subtitle;
        this.cancel = cancel;
        this.onCancel = onCancel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("subtitle", subtitle);
        outState.putString("cancel", cancel);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title", title);
            subtitle = savedInstanceState.getString("subtitle", subtitle);
            cancel = savedInstanceState.getString("cancel", cancel);
        }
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
