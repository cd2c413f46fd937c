/*
 * Formatting helpers for the app's screens: hex and byte-array conversion, money amounts,
 * durations, dates and times, account descriptions, travel card names and user-facing error text.
 * Every method is static, and most take a Context only to read string resources or the display
 * locale. Shared state is limited to the static formatters and the card-name table. TIME_FORMAT is
 * a single SimpleDateFormat: formatDateTimeFull and formatDateTimeShort reset its time zone to the
 * current default, and formatDateTimeWithTime later formats with it.
 */
package app.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.payiq.vilkku.R;

import app.model.ApiResponse;
import app.model.PaymentAccount;

public class FormatUtils {

    /**
     * Maps a travel card type code to the string resource id of its display name.
     * getTravelCardName matches keys exactly, including case, and a code that is not in the table
     * gets an empty name.
     */
    private static final HashMap<String, Integer> TRAVELCARD_NAMES = new HashMap<>();
    static {
        TRAVELCARD_NAMES.put("TURKUTC", R.string.travelcard_name_turku);
        TRAVELCARD_NAMES.put("TROIKA", R.string.travelcard_name_troika);
        TRAVELCARD_NAMES.put("TESTSUITE", R.string.travelcard_name_testsuite);
        TRAVELCARD_NAMES.put("PODOROZHNIK", R.string.travelcard_name_podorozhnik);
        TRAVELCARD_NAMES.put("VARELY", R.string.travelcard_name_seutuplus);
        TRAVELCARD_NAMES.put("UDOBNIY", R.string.travelcard_name_udobniy);
    }
    /**
     * Always prints two decimals and at least one integer digit, with the default locale's
     * separator and DecimalFormat's default HALF_EVEN rounding, so 5 gives 5.00 and 0.5 gives
     * 0.50.
     */
    public static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

    /**
     * Pads to at least two digits without truncating: 5 gives 05 and 123 stays 123. formatTimeDiff
     * uses it for its clock fields.
     */
    public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("#00");

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. Masking with 0xFF turns a
     * negative byte such as -1 into 255, which prints as FF with no sign. An empty array gives an
     * empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Joins a and then each argv array, in argument order, into one new array. The total length is
     * summed first so that Arrays.copyOf can size the result and copy a in one step: {1,2} with
     * {3} and {4,5} gives {1,2,3,4,5}. The inputs are not changed.
     */
    public static byte[] concatBytes(byte[] a, byte[]... argv) {
        int len = a.length;
        for (byte[] aArgv : argv) {
            len += aArgv.length;
        }
        // copyOf pads the tail with zeros, which the loop below overwrites.
        byte[] result = Arrays.copyOf(a, len);
        int off = a.length;
        for (byte[] x : argv) {
            System.arraycopy(x, 0, result, off, x.length);
            off += x.length;
        }
        return result;
    }

    /**
     * Parses pairs of hex digits, upper or lower case, into bytes, so "0A1f" gives {0x0A, 0x1F}.
     * An odd length is logged and returns null rather than throwing, so callers must check for
     * null.
     */
    public static byte[] hexToBytes(String s) throws IllegalArgumentException {
        int len = s.length();
        if (len % 2 == 1) {
            Log.e("FormatUtils", "Hex string must have even number of characters");
            return null;
        }
        byte[] data = new byte[len / 2]; // Allocate 1 byte per 2 hex characters
        for (int i = 0; i < len; i += 2) {
            // Convert each character into a integer (base-16), then bit-shift into place
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Builds a one- or two-line account title. It starts with the localized account type name and
     * a space, then adds either a newline and the label, when one is set, or the remaining balance
     * in parentheses for a limited account. The label wins over the balance, and an account with
     * neither gets only the name and the trailing space.
     */
    public static String describeAccount(Context context, PaymentAccount account) {
        if (account == null) {
            return context.getResources().getString(R.string.account_name_none);
        }
        StringBuilder result = new StringBuilder();
        result.append(PaymentTypeResources.getInstance().getAccountName(account.getAccountType(), context)).append(" ");
        String label = account.getLabel();
        if (label != null && !label.equals("")) {
            result.append("\n");
            result.append(account.getLabel());
        } else if (account.isLimited()) {
            String balanceLeft = context.getResources().getString(R.string.account_left);
            // account_left holds a [left] placeholder, which is replaced with the amount as
            // formatAmount prints it.
            balanceLeft = balanceLeft.replace("[left]", FormatUtils.formatAmount(account.getAvailable()));
            result.append(" (").append(balanceLeft).append(")");
        }
        return result.toString();
    }


    /**
     * Applies the color to every non-null drawable both as a tint and as an SRC_IN color filter;
     * SRC_IN keeps the drawable's alpha shape and replaces its own colors. Null entries are
     * skipped.
     */
    public static void tintDrawables(Drawable[] drawables, int color) {
        for (Drawable drawable: drawables){
            if (drawable != null) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Renders a duration in seconds with at most two units, largest first, and never shows
     * seconds. Over three days shows days only; one to three days adds whole hours; under a day
     * shows hours and minutes; under an hour shows minutes only. Zero parts are dropped, so
     * anything under 60 seconds gives an empty string. Example: 200000 s is 2 days (172800 s) with
     * 27200 s left, which is 7 hours and 33 minutes; it prints 2 days and 7 hours, and the minutes
     * are left out.
     */
    public static String formatValidity(Context context, long validitySeconds) {
        String mins = " " + context.getResources().getString(R.string.capt_minuts_abr_short);
        String hours = " " + context.getResources().getString(R.string.capt_hours_abr);
        String days = " " + context.getResources().getString(R.string.capt_days_abr_short);
        // Splits the total into whole days, then whole hours of the remainder, then whole minutes
        // of what is left after those hours.
        long d = TimeUnit.SECONDS.toDays(validitySeconds);
        long s = validitySeconds - TimeUnit.DAYS.toSeconds(d);
        long h = TimeUnit.SECONDS.toHours(s);
        long m = TimeUnit.SECONDS.toMinutes(s - TimeUnit.HOURS.toSeconds(h));
        String result = "";
        if (d > 3) {
            result = d + days;
        } else if (d > 0 && d <= 3) {
            result = d + days + ((h > 0) ? (" " + h + hours) : "");
        } else if (h > 0) {
            result = h + hours + ((m > 0) ? (" " + m + mins) : "");
        } else if (m > 0) {
            result = m + mins;
        }
        return result;
    }

    /**
     * Numeric date with year from the system formatter, then a 24-hour HH:mm:ss time from the
     * shared TIME_FORMAT, whatever the user's 12/24-hour setting.
     */
    public static String formatDateTimeWithTime(Context context, long timestamp) {
        String date = DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR);
        return date + " " + TIME_FORMAT.format(new Date(timestamp));
    }

    public static String formatDateTimeFull(Context context, long timestamp) {
        // Resets the shared TIME_FORMAT to the current default zone. This method formats with its
        // own time format below, so the reset only affects later formatDateTimeWithTime calls.
        TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        // Follows the user's 12/24-hour preference, unlike formatDateTimeWithTime.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String date = DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR);
        return date + " " + timeFormat.format(new Date(timestamp));
    }

    /**
     * Day and month without the year, then the time in the user's 12/24-hour format.
     */
    public static String formatDateTimeShort(Context context, long timestamp) {
        TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String date = DateUtils.formatDateTime(context, timestamp,  DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NO_YEAR);
        return date + " " + timeFormat.format(new Date(timestamp));
    }

    /**
     * One shared instance declared below the methods. Static initializers run in textual order at
     * class load, so it is ready before any method runs. Its zone is set at load and refreshed by
     * formatDateTimeFull and formatDateTimeShort.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", java.util.Locale.ENGLISH);
    static {
        TIME_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Clock-style H:MM:SS for an elapsed time. Because it passes toDays as true, whole days are
     * not printed and the hours wrap at 24.
     */
    public static String formatHms(long elapsedMillis) {
        return formatElapsed(elapsedMillis, true);
    }

    /**
     * Integer division drops leftover milliseconds, and hours are always taken modulo 24. The days
     * prefix is written only when toDays is false and at least one full day has passed. Example:
     * 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, which gives 1d 1:01:01 with toDays
     * false but 1:01:01 with toDays true.
     */
    public static String formatElapsed(long elapsedMillis, boolean toDays) {
        long secondsTotal = elapsedMillis / 1000L;
        long seconds = secondsTotal % 60L;
        long minutes = (secondsTotal / 60L) % 60L;
        long hoursTotal = secondsTotal / 3600L;
        long hours = hoursTotal % 24L;
        long days = hoursTotal / 24L;
        if (toDays || days <= 0) {
            return String.format(java.util.Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(java.util.Locale.ENGLISH, "%dd %d:%02d:%02d", days, hours, minutes, seconds);
    }

    /**
     * Numeric date with year and no time, in the device's date order.
     */
    public static String formatDate(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Rounds to cents, half up, through BigDecimal.valueOf, which starts from the double's
     * shortest decimal string, so 2.345 gives 2.35. It then prints two decimals with the context
     * locale's separator. With no currency the number stands alone; otherwise a space and the
     * symbol CurrencyFormatter returns for the code follow.
     */
    public static String formatPrice(Context context, double amount, String currency) {
        Double d = BigDecimal.valueOf(amount) .setScale(2, RoundingMode.HALF_UP).doubleValue();
        if (currency == null || currency.length() == 0) {
            return String.format(getLocale(context), "%.2f", d);
        }
        String c = new CurrencyFormatter().getCurrencySymbol(currency);
        return String.format(getLocale(context), "%.2f", d) + " " + c;
    }

    /**
     * Returns the amount string as given, without reformatting it, followed by a space and the
     * currency symbol for unit. An empty amount, a numeric value of zero or less, or a missing
     * unit gives an empty string. An amount that does not parse is only logged and is still shown.
     */
    public static String formatPriceWithUnit(String amount, String unit) {
        if (amount.isEmpty()) {
            return "";
        }
        try {
            double value = Double.valueOf(amount);
            if (value <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("FormatUtils", "Error checking price");
        }
        if (unit == null || unit.isEmpty()) {
            return "";
        }
        String c = new CurrencyFormatter().getCurrencySymbol(unit);
        return amount + " " + c;
    }

    /**
     * Splits a millisecond span into an optional leading day count and three two-digit clock
     * fields. Going by the variables as named: mm holds seconds modulo 60, hh minutes modulo 60,
     * days hours modulo 24, and ss whole days. Example: 90061000 ms gives mm 1, hh 1, days 1 and
     * ss 1, printed as 1, the days suffix and a space, then 01:01:01. Without a context the suffix
     * is the letter d.
     */
    public static String formatTimeDiff(Context context, long timestampMillis) {
        long d = timestampMillis / 1000;
        int mm = (int) d % 60;
        int hh = (int)((timestampMillis / 60000)%60);
        int days  = (int)((timestampMillis / 3600000)%24);
        // Subtracting the within-day parts leaves an exact multiple of 86400 seconds, so the
        // division yields whole days: (90061 - 3600 - 60 - 1) / 86400 = 1.
        int ss = (int)((d-days*3600-hh*60-mm)/(60*60*24));
        StringBuilder builder = new StringBuilder();
        if (ss > 0) {
            builder.append(ss);
            if (context != null) {
                builder.append(context.getResources().getString(R.string.capt_days_abr_short));
            } else {
                builder.append('d');
            }
            builder.append(' ');
        }
        builder.append(TWO_DIGIT_FORMAT.format(days));
        builder.append(':');
        builder.append(TWO_DIGIT_FORMAT.format(hh));
        builder.append(':');
        builder.append(TWO_DIGIT_FORMAT.format(mm));
        return builder.toString();
    }

    /**
     * The literal pattern {timediff} selects formatTimeDiff. Any other string is used as a
     * SimpleDateFormat pattern, applied in UTC with the context locale, so 3723000 ms with
     * HH:mm:ss prints 01:02:03 with no device-zone shift. An invalid pattern is logged and gives
     * an empty string.
     */
    public static String formatWithPattern(Context context, String pattern, long timestampMillis) {
        if (pattern.equals("{timediff}")) {
            return formatTimeDiff(context, timestampMillis);
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale(context));
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.format(new Date(timestampMillis));
            } catch (Exception e) {
                Log.e("FormatUtils", "formatTimeDiff e:" + e.getMessage());
                return "";
            }
        }
    }

    /**
     * Short status line: the label when it is not empty, otherwise the formatBalanceLeft text for
     * a limited account, otherwise an empty string. Unlike describeAccount, it leaves out the
     * account type name.
     */
    public static String accountStatus(Context context, PaymentAccount account) {
        StringBuilder s = new StringBuilder();
        if (!account.getLabel().isEmpty()) {
            s.append(account.getLabel());
        } else if (account.isLimited()) {
            String balanceText = formatBalanceLeft(context, account.getAvailable());
            if (!balanceText.isEmpty()) {
                s.append(balanceText);
            }
        }
        return s.toString();
    }

    /**
     * Returns the first configured locale on Android N and later, and the single legacy locale
     * field before that.
     */
    public static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Maps an API error code to user-facing text. Code 30 gives an empty string. Code 27 passes
     * the server message through, or gives an empty string when there is none. Codes 5, 8193, 10,
     * 18, 4 and 1 each give a fixed string resource. Any other code returns the message of
     * response.getError() directly.
     */
    public static String errorMessage(ApiResponse response, Context context) {
        int errCode = response.getErrorCode();
        StringBuilder errorMessage = new StringBuilder();
        switch (errCode) {
            case 30:
                errorMessage.append("");
                break;
            case 27:
                if (response.getMessage() == null || "".equals(response.getMessage())) {
                    errorMessage.append("");
                } else {
                    errorMessage.append(response.getMessage());
                }
                break;
            case 5:
            case 8193:
                errorMessage = new StringBuilder()
                        .append(context.getResources().getString(R.string.dlg_login_failed_message));
                break;
            case 10:
                errorMessage.append(context.getResources().getString(R.string.dlg_pin_invalid_message));
                break;
            case 18:
                errorMessage.append(context.getResources().getString(R.string.dlg_need_verify_email_message));
                break;
            case 4:
                errorMessage.append(context.getResources().getString(R.string.dlg_message_security_error_message));
                break;
            case 1:
                errorMessage.append(context.getResources().getString(R.string.dlg_bad_connection_title));
                break;
            default:
                String errorText = response.getError().getMessage();
                return errorText;
        }
        return errorMessage.toString();
    }

    /**
     * A positive balance gives "<label>: 12.50". Zero or less shows the account_left text, with
     * the amount in place of its placeholder, in parentheses with a leading space.
     */
    public static String formatBalanceLeft(Context context, double available) {
        StringBuilder sb = new StringBuilder();
        String amount = formatAmount(available);
        if (available > 0) {
            sb.append(context.getResources().getString(R.string.account_value_left));
            sb.append(": ").append(amount);
        } else {
            String balanceLeft = context.getResources().getString(R.string.account_left);
            balanceLeft = balanceLeft.replace("[left]", amount);
            sb.append(" (").append(balanceLeft).append(")");
        }
        return sb.toString();
    }

    /**
     * Unknown or null card types, and a resource id that fails to resolve, both give an empty
     * string instead of an exception.
     */
    public static String getTravelCardName(String cardType, Context context) {
        String result = "";
        if (TRAVELCARD_NAMES.containsKey(cardType)) {
            Integer boxedId = TRAVELCARD_NAMES.get(cardType);
            int resId = boxedId;
            try {
                result = context.getResources().getString(resId);
            } catch (Exception e) {
                Log.e("FormatUtils", "No resource found!");
                result = "";
            }
        }
        return result;
    }

    /**
     * Uses the shared PRICE_FORMAT, so the result has no currency symbol. Unlike formatPrice, it
     * follows the default locale rather than the context's.
     */
    public static String formatAmount(double amount) {
        return PRICE_FORMAT.format(amount);
    }

    /**
     * Medium-length date and time in the JVM's default locale and time zone, independent of any
     * Context.
     */
    public static String formatDateTimeMedium(long timestamp) {
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(timestamp));
        return date;
    }

    /**
     * Same account type name lookup that describeAccount starts with.
     */
    public static String localize(Context context, String accountType) {
        return PaymentTypeResources.getInstance().getAccountName(accountType, context);
    }

}
