/*
 * Hides or shows the soft keyboard. On API 30 and later it uses a view's WindowInsetsController;
 * below that it uses InputMethodManager with window soft-input flags. hideKeyboard swallows any
 * exception and showKeyboard any NullPointerException, so callers get no signal whether the
 * keyboard changed.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * On API 30 and later only refView is used and activity is ignored; a null refView or a null
     * insets controller means nothing is hidden.
     */
    public static void hideKeyboard(Activity activity, View refView) {
        try {
            // API 30+ (Android 11+)
            if (Build.VERSION.SDK_INT >= 30) {
                if (refView != null) {
                    WindowInsetsController insetsController = refView.getWindowInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.ime());
                    }
                }
                return;
            }

            // Below API 30
            if (activity == null) return;

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;

            // getCurrentFocus() can return null in some cases
            View targetView = activity.getCurrentFocus();

            // Fallback to provided refView if currentFocus is null
            if (targetView == null || targetView.getWindowToken() == null) {
                targetView = refView;
            }

            if (targetView == null || targetView.getWindowToken() == null) {
                // Last-resort fallback: content root view
                targetView = activity.findViewById(android.R.id.content);
            }
            // Setting the mode to ADJUST_RESIZE alone replaces the whole mode, which also clears
            // the STATE_ALWAYS_VISIBLE flag that forceShowKeyboard sets.
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * On API 30 and later the view takes focus before the IME is requested, since the keyboard
     * attaches to the focused input. Below API 30 a null inputView throws at requestFocus and the
     * call ends through the catch.
     */
    public static void showKeyboard(Activity activity, View inputView) {
        try {
            // API 30+ (Android 11+)
            if (Build.VERSION.SDK_INT >= 30) {
                if (inputView != null) {
                    inputView.requestFocus();
                    WindowInsetsController insetsController = inputView.getWindowInsetsController();
                    if (insetsController != null) {
                        insetsController.show(WindowInsets.Type.ime());
                    }
                }
                return;
            }

            // Below API 30
            if (activity == null) return;

            // Request focus first
            inputView.requestFocus();

            forceShowKeyboard(activity, inputView);
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * The window mode keeps STATE_ALWAYS_VISIBLE until something replaces it, as hideKeyboard does
     * below API 30; SHOW_IMPLICIT marks the request as not explicitly made by the user.
     */
    private static void forceShowKeyboard(Activity activity, View inputView) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            );
        }

        // Show keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
