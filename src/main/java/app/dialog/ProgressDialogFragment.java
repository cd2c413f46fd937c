/*
 * Shows a loading dialog with fixed title and message strings that cannot be cancelled, added
 * under the tag "ProgressDialog". A dismiss request made before the fragment is resumed is stored
 * in dismissPending, and onResume carries it out. Key events go to onBackKey, which reads the
 * static transaction, manager and callback fields.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.ProgressDialogBinding;

import net.payiq.vilkku.R;

public class ProgressDialogFragment extends androidx.fragment.app.DialogFragment {

   private boolean dismissPending = false;
   private static final FragmentTransaction fragmentListener = null; // Never assigned.
   private static final FragmentManager fragmentManager = null; // Never assigned.
   private static final BackCallback backListener = null; // Never assigned.
   private ProgressDialogBinding binding;

   @Override
   public void dismiss() {
      // Example: showProgress followed by dismiss() in the same UI pass finds isResumed() false
      // because the commit has not run yet, so only the flag is set, and the dialog closes once
      // onResume runs.
      if (this.isResumed()) {
         super.dismiss();
      } else {
         this.dismissPending = true;
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      binding = ProgressDialogBinding.inflate(LayoutInflater.from(getContext()));
      Dialog d = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
      d.setContentView(binding.getRoot());
      d.setCanceledOnTouchOutside(false);

      // Ensure we don't get dismissed for anything.
      d.setCancelable(false);
      try {
         d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      } catch (Exception ignored) {
      }

      // The dialog is not cancelable, so a false result here leaves the back key with no effect.
      d.setOnKeyListener((dialogInterface, i, keyEvent) -> onBackKey(dialogInterface, i, keyEvent));

      binding.textHeader.setText(R.string.dlg_loading_title);
      binding.text.setText(R.string.dlg_loading_message);

      return d;
   }

   private static boolean onBackKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
      // Releasing the back key removes the progress dialog and notifies the callback.
      Log.e("ProgressDialog", "onKey");

      if (i != KeyEvent.KEYCODE_BACK)
         return false;

      // We want to act on the key release.
      boolean keyRelease = keyEvent.getAction() == KeyEvent.ACTION_UP;

      if (keyRelease) {
         FragmentTransaction listener = fragmentListener;
         FragmentManager manager = fragmentManager;
         BackCallback backCallback = backListener;

         // A back-key release is consumed only when both the manager and the transaction are set.
         // Without a callback, it is consumed but nothing is removed.
         if (manager != null && listener != null) {
            if (backCallback != null) {
               Log.e("ProgressDialog", "back");

               Fragment frag = manager.findFragmentByTag("ProgressDialog");
               // Pops back-stack entries up to and including the one named "ProgressDialog". Then
               // it removes the fragment found by that tag and notifies the callback, in that
               // order.
               manager.popBackStack("ProgressDialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
               listener.remove(frag);
               backCallback.onBack();
            }

            return true;
         }
      }

      return false;
   }

   static public androidx.fragment.app.DialogFragment showProgress(FragmentManager manager) {
      ProgressDialogFragment pdf = new ProgressDialogFragment();
      // The tag matches the one onBackKey looks up. commitAllowingStateLoss avoids the exception a
      // plain commit throws after the activity has saved its state.
      manager.beginTransaction().add(pdf, "ProgressDialog").commitAllowingStateLoss();
      return pdf;

   }

   @Override
   public void onResume() {
      super.onResume();

      if (dismissPending)
         dismiss();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

}
