/*
 * Base for dialog fragments that close themselves eight seconds after their dialog is built and
 * that swallow the back key. onCreateDialog starts the timer thread, styles the dialog and sets
 * the subclass's getLayoutId() layout as its content.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import net.payiq.vilkku.R;

public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      new DismissTimer().start();
      Dialog dialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
      installKeyListener(dialog);
      // The window feature must be requested before setContentView, or Android throws.
      dialog.requestWindowFeature(STYLE_NO_TITLE);
      DialogWindowHelper.applyFullscreenWindow(dialog);
      dialog.setContentView(getLayoutId());

      DialogWindowHelper.hideStatusBar(dialog);

      return dialog;
   }

   protected abstract int getLayoutId();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   // Dismisses the dialog after eight seconds.
   protected class DismissTimer extends Thread {
      protected DismissTimer() {
      }

      @Override
      public void run() {
         try {
            Thread.sleep(8000L);
         } catch (InterruptedException ex) {
            // An interrupt only ends the wait early: the dismiss below still runs.
            ex.printStackTrace();
         }

         // The activity is null once the fragment is detached, and then nothing is dismissed.
         Activity myActivity = BaseDialogFragment.this.getActivity();
         if (myActivity != null) {
            myActivity.runOnUiThread(BaseDialogFragment.this::dismissAllowingStateLoss);
         }

      }
   }
   
   private static boolean isBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
       // True consumes both the back key-down and key-up events; other keys return false and get
       // default handling.
       return keyCode == KeyEvent.KEYCODE_BACK;
   }

   // Consumes the back key so it does not close the dialog.
   void installKeyListener(Dialog dialog) {
       dialog.setOnKeyListener((dialogInterface, keyCode, event) -> isBackKey(dialogInterface, keyCode, event));
   }
}
