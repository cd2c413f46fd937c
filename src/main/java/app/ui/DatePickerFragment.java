/*
 * Shows a date picker dialog preset to the current day and passes the chosen day to a registered
 * listener as a Calendar. onCreateDialog attaches an inner DateSetHandler, which reads the
 * listener set through setListener when the user confirms.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.payiq.vilkku.R;

public class DatePickerFragment extends DialogFragment {
    public interface DateSelectedListener {
        public void onDateSelected(Calendar calendar);
    }

    class DateSetHandler implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar date = Calendar.getInstance();
            // set(year, month, day) changes only the date fields, so the hour, minute and second
            // stay those of the moment the user confirmed; month is zero-based, as DatePicker
            // delivers it.
            date.set(year, month, day);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            dateFormat.format(date.getTime());
            // Without a listener the chosen date is dropped.
            if (listener != null) {
                listener.onDateSelected(date);
            }
        }
    }

    private DateSelectedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects for its initial
        // month.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.MaterialDatePickerTheme, new DateSetHandler(), year, month, day);
        return dpd;
    }

    public void setListener(DateSelectedListener listener) {
        this.listener = listener;
    }
}
