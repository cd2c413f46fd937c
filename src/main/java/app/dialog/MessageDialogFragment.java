package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.OkDialogBinding;

import net.payiq.vilkku.R;

/**
 * Message dialog with a single OK button. A non-null positiveListener gets POSITIVE on OK, or
 * NEGATIVE for any other close.
 */
public class MessageDialogFragment extends androidx.fragment.app.DialogFragment {
   private boolean useText;
   private int titleRes;
   private int messageRes;
   private String title;
   private String message;
   private int positiveButtonRes = 0;
   private DialogInterface.OnClickListener positiveListener;
   private DialogInterface.OnDismissListener dismissListener;
   private OkDialogBinding binding;
   private static final String logTag = "cd.e1";

   public MessageDialogFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Keeps this instance across configuration changes, so the fields set by the static show
      // methods survive recreation.
      setRetainInstance(true);
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // A configuration change closes the dialog only to show it again; nothing is reported.
      if (getActivity() != null && getActivity().isChangingConfigurations()) {
         return;
      }

      if (dismissListener != null) {
         dismissListener.onDismiss(dialog);
         dismissListener = null;
      }

      // Reached only when the dialog closed without OK, since onPositiveClick clears the listener
      // first.
      if (positiveListener != null) {
         // Dismissed without a button press: report it as a cancel.
         positiveListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
         positiveListener = null;
         dismiss();
      }
   }

   /**
    * Clears the listener first so onDismiss reports nothing.
    */
   private void dismissOnClick(View v) {
      positiveListener = null;
      dismiss();
   }

   /**
    * Reports POSITIVE, then clears the listener so onDismiss adds no NEGATIVE report.
    */
   private void onPositiveClick(Dialog dialogHost, View v) {
      positiveListener.onClick(dialogHost, DialogInterface.BUTTON_POSITIVE);
      positiveListener = null;
      dismiss();

   }

   /**
    * titleRes 0 hides the title and messageRes 0 hides the message. Nothing is returned.
    */
   static public void showWithResources(FragmentManager manager, int titleRes, int messageRes, DialogInterface.OnClickListener positiveListener) {
      // Always used with string resources this one.
      MessageDialogFragment frag = new MessageDialogFragment();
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
   }

   // Show a dialog showing only a title.
   static public void showWithText(FragmentManager manager, String title, DialogInterface.OnClickListener positiveListener) {
      MessageDialogFragment frag = new MessageDialogFragment();
      frag.useText = true;
      frag.title = title;
      frag.positiveListener = positiveListener;

      try {
         FragmentTransaction tr = manager.beginTransaction();
         tr.add(frag, logTag).commitAllowingStateLoss();
      } catch (Exception xc) {
         Log.e(logTag, "Exception", xc);
      }
   }

   public static void showResources(FragmentManager manager, int dialogTitle, int dialogMessage) {
      // Shorthand for the simplest case.
      // Note that the 'null' here will mean also that no one is listening for the dismiss,
      // meaning that a simple message dialog only with 'ok' is shown.
      showWithResources(manager, dialogTitle, dialogMessage, null);
   }

   // This is the method where the actual dialog is created (not in onCreate()).
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      int showTitle;
      int showMessage;

      binding = OkDialogBinding.inflate(LayoutInflater.from(getContext()));

      Dialog d = new Dialog(getActivity(), R.style.AppCompatDialogStyle);

      d.setCanceledOnTouchOutside(false);

      try {
         d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      } catch (Exception xc) {
         // If this fails, we'll go on without it.
      }

      d.setContentView(binding.getRoot());

      // Default text to show on the buttons.
      int okText = R.string.dlg_common_button_ok;

      if (positiveButtonRes != 0)
         okText = positiveButtonRes;

      if (useText) {
         // Our custom title and message.
         if (title != null && !title.isEmpty()) {
            binding.textTitle.setVisibility(View.VISIBLE);
            binding.textTitle.setText(title);
         } else
            binding.textTitle.setVisibility(View.GONE);

         // Null or empty hides the message view instead of leaving an empty gap.
         if (message != null && !message.isEmpty()) {
            binding.textMessage.setVisibility(View.VISIBLE);
            binding.textMessage.setText(message);
         } else
            binding.textMessage.setVisibility(View.GONE);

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
         } else
            binding.textMessage.setVisibility(View.GONE);

         if (positiveButtonRes != 0) {
            okText = positiveButtonRes;
         }

      }

      String button1Text = getResources().getString(okText);

      // Looked up by id in the dialog content, not through the binding. It is only ever hidden; it
      // never gets text or a listener.
      Button bCancel = d.findViewById(R.id.buttonCancel);

      try {
         // Null listener: OK just closes and onDismiss reports nothing.
         if (this.positiveListener == null) {
            // No listener installed, this indicates that the user just wants the 'ok' dialog.
            // Make the cancel button invisible in this case.
            binding.okButton.setOnClickListener(v -> dismissOnClick(v));

            binding.okButton.setText(button1Text);
            bCancel.setVisibility(View.GONE);

         } else {
            binding.okButton.setText(getResources().getString(okText));

            binding.okButton.setOnClickListener(v -> onPositiveClick(d, v));

         }
      } catch (Exception xc) {
         // Ignored.
      }

      return d;
   }
}
