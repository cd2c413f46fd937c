package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.MessageDialogBinding;

import net.payiq.vilkku.R;

/**
 * Dialog with an OK button and an optional Cancel button. Its settings live only in instance
 * fields set by the static show methods. None of them are written to a Bundle; the retained
 * instance keeps them across a configuration change.
 */
public class ConfirmDialogFragment extends androidx.fragment.app.DialogFragment {
   /**
    * True selects the title/message strings; false selects titleRes/messageRes.
    */
   private boolean useText;
   private int titleRes;
   private int messageRes;
   private String title;
   private String message;
   /**
    * 0 means the default OK/Cancel string is used for that button.
    */
   private int positiveButtonRes = 0;
   private int negativeButtonRes = 0;
   /**
    * Receives both button results and the cancel from onDismiss. Null means an OK-only dialog. It
    * is cleared after the first report, so it fires at most once.
    */
   private DialogInterface.OnClickListener positiveListener;
   private DialogInterface.OnDismissListener dismissListener;
   private MessageDialogBinding binding;

   private static final String logTag = "cd.b1";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // A configuration change closes the dialog only to show it again; nothing is reported.
      if (getActivity() != null && getActivity().isChangingConfigurations()) {
         return;
      }

      try {
         if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
            // Cleared so this listener runs only once per fragment.
            dismissListener = null;
         }

         // Every button path clears positiveListener before calling dismiss(). So this branch runs
         // only when the dialog closed some other way, such as the back key. Clearing it before
         // dismiss() keeps a re-entrant onDismiss from reporting twice.
         if (positiveListener != null) {
            // Dismissed without a button press: report it as a cancel.
            positiveListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            positiveListener = null;
            dismiss();
         }
      } catch (Exception xc) {
         Log.e(logTag, "exception onDismiss", xc);
      }

   }

   /**
    * OK-only path: clears the listener first so onDismiss reports nothing.
    */
   private void dismissOnClick(View v) {
      positiveListener = null;
      dismiss();

   }

   /**
    * Reports POSITIVE, then clears the listener so the onDismiss caused by dismiss() adds no
    * NEGATIVE report.
    */
   private void onPositiveClick(Dialog dialogHost, View v) {
      positiveListener.onClick(dialogHost, DialogInterface.BUTTON_POSITIVE);
      positiveListener = null;
      dismiss();

   }

   /**
    * Wired only when positiveListener is non-null.
    */
   private void onNegativeClick(Dialog dialogHost, View v) {
      positiveListener.onClick(dialogHost, DialogInterface.BUTTON_NEGATIVE);
      positiveListener = null;
      dismiss();

   }

   public void setDismissListener(DialogInterface.OnDismissListener dl) {
      this.dismissListener = dl;
   }

   /**
    * titleRes 0 hides the title. Returns the fragment even when showing it threw; the exception is
    * only logged.
    */
   static public ConfirmDialogFragment showWithResources(FragmentManager manager, int titleRes, int messageRes, DialogInterface.OnClickListener positiveListener) {
      // Always used with string resources this one.
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = false;
      frag.titleRes = titleRes;
      frag.messageRes = messageRes;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }

      return frag;
   }

   // Shorthand version with only message resource.
   static public ConfirmDialogFragment showWithMessageRes(FragmentManager manager, int messageRes, DialogInterface.OnClickListener positiveListener) {
      // Always used with string resources this one.
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = false;
      frag.titleRes = 0;
      frag.messageRes = messageRes;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }

      return frag;
   }

   // Show a dialog with custom title and message.
   static public ConfirmDialogFragment showWithText(FragmentManager manager, String title, String message, DialogInterface.OnClickListener positiveListener) {
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = true;
      frag.title = title;
      frag.message = message;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }

      return frag;
   }

   /**
    * The last String argument is not read.
    */
   static public ConfirmDialogFragment showWithTextAndExtra(FragmentManager manager, String title, String message, DialogInterface.OnClickListener positiveListener, String unused) {
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = true;
      frag.title = title;
      frag.message = message;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }

      return frag;
   }

   /**
    * Button ids of 0 fall back to the default OK/Cancel strings. Nothing is returned.
    */
   static public void showWithButtons(FragmentManager manager, int titleRes, int messageRes, int positiveButtonText, int negativeButtonText, DialogInterface.OnClickListener positiveListener) {
      // Always used with string resources this one.
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = false;
      frag.titleRes = titleRes;
      frag.messageRes = messageRes;
      frag.positiveButtonRes = positiveButtonText;
      frag.negativeButtonRes = negativeButtonText;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }
   }

   static public void showWithTextAndButtons(FragmentManager manager, String title, String message, int positiveButtonText, int negativeButtonText, DialogInterface.OnClickListener positiveListener) {
      ConfirmDialogFragment frag = new ConfirmDialogFragment();
      frag.useText = true;
      frag.title = title;
      frag.message = message;
      frag.positiveButtonRes = positiveButtonText;
      frag.negativeButtonRes = negativeButtonText;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }
   }

   /**
    * With a null listener the dialog shows only OK, and closing it reports nothing.
    */
   public static ConfirmDialogFragment showResources(FragmentManager manager, int dialogTitle, int dialogMessage) {
      // Shorthand for the simplest case.
      // Note that the 'null' here will mean also that no one is listening for the dismiss,
      // meaning that a simple message dialog only with 'ok' is shown.
      return showWithResources(manager, dialogTitle, dialogMessage, null);
   }

   public static ConfirmDialogFragment showText(FragmentManager manager, String dialogTitle, String dialogMessage) {
      // Shorthand for the simplest case.
      // Note that the 'null' here will mean also that no one is listening for the dismiss,
      // meaning that a simple message dialog only with 'ok' is shown.
      return showWithText(manager, dialogTitle, dialogMessage, null);
   }

   /**
    * Instance method that does not use this. It creates and shows a new fragment, and source goes
    * to an argument that is not read.
    */
   public ConfirmDialogFragment showTextWithExtra(String dialogTitle, String dialogMessage, String source, FragmentManager manager) {
      // Shorthand for the simplest case.
      // Note that the 'null' here will mean also that no one is listening for the dismiss,
      // meaning that a simple message dialog only with 'ok' is shown.
      return showWithTextAndExtra(manager, dialogTitle, dialogMessage, null, source);
   }

   // This is the method where the actual dialog is created (not in onCreate()).
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      int showTitle;
      int showMessage;

      binding = MessageDialogBinding.inflate(LayoutInflater.from(getContext()));

      Dialog d = new Dialog(getActivity(), R.style.AppCompatDialogStyle);

      // Only outside touches are ignored. Back still closes the dialog, and onDismiss reports that
      // as a cancel.
      d.setCanceledOnTouchOutside(false);

      try {
         d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         // requestFeature must run before setContentView below, or it throws. Failure here only
         // loses the transparent background or the no-title feature.
         d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      } catch (Exception xc) {
         // If this fails, we'll go on without it.
      }

      d.setContentView(binding.getRoot());

      // Default text to show on the buttons.
      int okText = R.string.dlg_common_button_ok;
      int cancelText = R.string.dlg_common_button_cancel;

      if (positiveButtonRes != 0)
         okText = positiveButtonRes;

      if (negativeButtonRes != 0)
         cancelText = negativeButtonRes;

      if (useText) {
         // Our custom title and message.
         if (title != null && !title.isEmpty()) {
            binding.textTitle.setVisibility(View.VISIBLE);
            binding.textTitle.setText(title);
         } else
            binding.textTitle.setVisibility(View.GONE);

         binding.textMessage.setText(message);
      } else {
         // Set up resource based text and hide the title view if no resource id provided.
         if (titleRes != 0) {
            showTitle = titleRes;
            binding.textTitle.setText(getResources().getString(showTitle));
         } else {
            binding.textTitle.setVisibility(View.GONE);
         }
         if (messageRes != 0) {
            showMessage = messageRes;

            try {
               binding.textMessage.setText(getResources().getString(showMessage));
            } catch (Exception xc) {
               // A missing message resource leaves the message empty.
            }
         }

         if (positiveButtonRes != 0) {
            okText = positiveButtonRes;
         }

         if (negativeButtonRes != 0) {
            cancelText = negativeButtonRes;
         }

      }

      // okText and cancelText must be valid string ids. getString throws outside any try here, so
      // an invalid id stops the dialog from being created.
      String button1Text = getResources().getString(okText);
      String button2Text = getResources().getString(cancelText);

      binding.buttonCancel.setText(button2Text);

      try {
         // Null listener: OK just closes, Cancel is hidden, and onDismiss reports nothing.
         if (positiveListener == null) {
            // No listener installed, this indicates that the user just wants the 'ok' dialog.
            // Make the cancel button invisible in this case.
            binding.buttonOk.setOnClickListener(v -> dismissOnClick(v));

            binding.buttonOk.setText(button1Text);
            binding.buttonCancel.setVisibility(View.GONE);
         } else {
            binding.buttonOk.setText(getResources().getString(okText));

            // The lambdas capture d, so the callbacks receive this Dialog as their
            // DialogInterface.
            binding.buttonOk.setOnClickListener(v -> onPositiveClick(d, v));

            binding.buttonCancel.setText(getResources().getString(cancelText));

            binding.buttonCancel.setOnClickListener(v -> onNegativeClick(d, v));

         }
      } catch (Exception xc) {
         // Ignored.
      }

      return d;

   }

}
