package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.common.FormatUtils;
import net.payiq.vilkku.R;

/** Shown when a pattern validation is accepted: the ticket, its validity and the server's words. */
public class ValidationAcceptedDialog extends DialogFragment {

    private String title = "";
    private long start;
    private long end;
    private String message = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putLong("start", start);
        outState.putLong("end", end);
        outState.putString("message", message);
    }

    public void setTicketInfo(String title, long start, long end, String message) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title", title);
            start = savedInstanceState.getLong("start", start);
            end = savedInstanceState.getLong("end", end);
            message = savedInstanceState.getString("message", message);
        }
        String validity = FormatUtils.formatDateTimeShort(requireContext(), start) + " - "
                + FormatUtils.formatDateTimeShort(requireContext(), end);
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message == null || message.isEmpty() ? validity : validity + "\n" + message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
