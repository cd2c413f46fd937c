package app.common;

import android.content.res.Configuration;

import app.core.PaymentSdk;

/**
 * Uses the theme mode stored in the app settings when one is set (2: light, 3: dark),
 * otherwise follows the system night mode.
 */

public class DarkThemeChecker {

    /**
     * Throws if PaymentSdk has no context yet.
     */
    public static boolean isDarkMode() {
        int value = PaymentSdk.getInstance().getContext().getResources().getConfiguration().uiMode;
        int nightModeFlags = value & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode;
        // Theme mode 2 forces light and 3 forces dark. Any other stored value, or none, follows
        // the system.
        if ( PaymentSdk.getInstance().getApiClient().hasThemeMode() ) {
            if ( PaymentSdk.getInstance().getApiClient().getCounter() == 2 ) {
                isDarkMode = false;
            } else if ( PaymentSdk.getInstance().getApiClient().getCounter() == 3 ) {
                isDarkMode = true;
            } else {
                isDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
            }
        } else {
            // UI_MODE_NIGHT_UNDEFINED counts as light mode.
            isDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        }
        return isDarkMode;
    }

}
