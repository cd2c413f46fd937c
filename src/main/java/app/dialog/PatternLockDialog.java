/*
 * Shows a full-screen dialog where the user draws a pattern to stamp a bought ticket. A detected
 * pattern of three or more cells is prefixed with "self_" and sent with the ticket owner's id and
 * the stamp type to PaymentSdk.stampAsync. The shared callback then shows an accepted or
 * invalid-ticket dialog, or a message for known error codes, and dismisses this dialog.
 * setPatternData must be called before the user draws, and setType can replace the default type.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.binding.DrawAreaDialogBinding;

import app.callback.ResponseCallback;

import app.core.PaymentSdk;

import app.model.ApiError;

import app.model.ApiResponse;
import app.model.BoughtProduct;

import java.util.HashMap;

import net.payiq.vilkku.R;

public class PatternLockDialog extends DialogFragment {

  /**
   * Set true once a pattern is submitted, after which every key event, back included, is consumed;
   * reset in onCreateDialog.
   */
  private boolean patternValid = false;
  private DrawAreaDialogBinding binding;

  /**
   * Sent as the stamp type; "stamp" unless setType changes it.
   */
  private String type = "stamp";

  public void setType(String type) {
    this.type = type;
  }

  private BoughtProduct patternData;
  /**
   * Static, so all instances share one map of cell sequences to direction labels.
   */
  public static final HashMap<String, String> gestureNames = new HashMap<String, String>();

  /**
   * Once detached, a response is ignored; otherwise every response ends by dismissing this
   * dialog, after the result dialog is shown on the activity's fragment manager.
   */
  private final ResponseCallback validationListener = new ResponseCallback() {
    @Override
    public boolean onSuccess(final ApiResponse response) {
      // A detached fragment ignores the response and still reports it handled.
      if (getActivity() == null) {
        return true;
      }
      if (response.isSuccess()) {
        ValidationAcceptedDialog validationCompleteDialog = new ValidationAcceptedDialog();
        // The ticket's SKU and validity times come from patternData, with the response's message
        // shown even on success.
        validationCompleteDialog.setTicketInfo(patternData.getProductSku(), patternData.getStartTime(),
          patternData.getEndTime(), ApiError.from(response).getMessage());
        validationCompleteDialog.show(getActivity().getSupportFragmentManager(), "validationComplete");
      } else {
        final String message = ApiError.from(response).getMessage();
        // Falls back to the default invalid-ticket text when the message is null or empty.
        final String message2 = (message == null || message.isEmpty())
          ? getActivity().getString(R.string.dialog_validation_denied_invalid_ticket_message)
          : message;
        TicketInvalidDialog validationcompleteDialog = new TicketInvalidDialog();
        validationcompleteDialog.setTicketInfo(patternData.getProductSku(), patternData.getStartTime(),
          patternData.getEndTime(), message2);
        validationcompleteDialog.show(getActivity().getSupportFragmentManager(), "validationComplete");
      }
      PatternLockDialog.this.dismiss();
      return true;
    }

    @Override
    public boolean onFailure(final ApiResponse response) {
      if (getActivity() == null) {
        return true;
      }
      // Codes 1, 10, 18 and 27 show a confirm dialog; any other code shows nothing but still
      // dismisses. Code 27 shows only a non-empty message.
      switch (response.getErrorCode()) {
        case 1:
          ConfirmDialogFragment.showResources(
            getActivity().getSupportFragmentManager(),
            R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
            .setDismissListener(this::onConnectionDismissed);
          break;
        case 10:
          ConfirmDialogFragment.showResources(
              getActivity().getSupportFragmentManager(),
              0, R.string.dlg_pin_invalid_message)
            .setDismissListener(this::onPinInvalidDismissed);
          break;
        case 18:
          ConfirmDialogFragment.showResources(
            getActivity().getSupportFragmentManager(),
            R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message)
            .setDismissListener(this::onEmailVerifyDismissed);
          break;
        case 27:
          String message = response.getMessage();
          if (message != null && !message.equals("")) {
            ConfirmDialogFragment.showText(
                getActivity().getSupportFragmentManager(), null, message)
              .setDismissListener(this::onMessageDismissed);
          }
          break;
      }
      PatternLockDialog.this.dismiss();
      return true;
    }

    private void onPinInvalidDismissed(DialogInterface dialog) {
    }

    private void onEmailVerifyDismissed(DialogInterface dialog) {
    }

    private void onMessageDismissed(DialogInterface dialog) {
    }

    // Dismisses again when the connection dialog closes, after the dismiss that already followed
    // showing it.
    private void onConnectionDismissed(DialogInterface dialog) {
      PatternLockDialog.this.dismiss();
    }
  };

  /**
   * put replaces values for existing keys, so the shared map keeps sixteen entries however many
   * instances are created.
   */
  public PatternLockDialog() {
    super();
    gestureNames.put("123", "horizontal from left");
    gestureNames.put("456", "horizontal from left");
    gestureNames.put("789", "horizontal from left");
    gestureNames.put("321", "horizontal from right");
    gestureNames.put("654", "horizontal from right");
    gestureNames.put("987", "horizontal from right");
    gestureNames.put("147", "vertical downward");
    gestureNames.put("258", "vertical downward");
    gestureNames.put("369", "vertical downward");
    gestureNames.put("741", "vertical upward");
    gestureNames.put("852", "vertical upward");
    gestureNames.put("963", "vertical upward");
    gestureNames.put("159", "diagonal downward");
    gestureNames.put("357", "diagonal downward");
    gestureNames.put("753", "diagonal upward");
    gestureNames.put("951", "diagonal upward");
  }

  /**
   * Without ticket data the dialog closes; patterns of two cells or fewer are ignored, e.g. "12"
   * is dropped while "123" is sent as "self_123".
   */
  private void submitPattern() {
    if (patternData == null) {
      PatternLockDialog.this.dismiss();
      return;
    }
    final String patternString = binding.patternView.getPatternString();
    if (patternString.length() <= 2) {
      return;
    }
    patternValid = true;

    final String pattern = "self_" + patternString;
    // The border is marked and the pattern cleared before the asynchronous call, so the user sees
    // the submit at once.
    markPatternWarn();
    binding.patternView.clearPattern();
    PaymentSdk.getInstance()
      .stampAsync(validationListener, patternData.getOwner().getId(),
        pattern, type, null, null);
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    binding = DrawAreaDialogBinding.inflate(LayoutInflater.from(getContext()));

    final Dialog dialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    DialogWindowHelper.applyFullscreenWindow(dialog);

    final View customView;
    // Reset so key events pass through again in a new dialog.
    patternValid = false;

    customView = binding.getRoot();
    dialog.setContentView(customView);
    DialogWindowHelper.hideStatusBar(dialog);
    binding.rootLayout.setOnClickListener(PatternLockDialog::onButtonClick);
    dialog.setOnKeyListener(this::onDialogKey);

    // Copies the current attributes so only width and height change.
    final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
    wmlp.copyFrom(dialog.getWindow().getAttributes());
    wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(wmlp);
    // Each detected pattern goes to submitPattern.
    binding.patternView.setOnPatternDetectedListener(this::submitPattern);
    return dialog;
  }

  /**
   * Consumes key events once a pattern has been submitted
   */
  private boolean onDialogKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
    return patternValid;
  }


  public void markPatternWarn() {
    binding.container.setBackgroundResource(R.drawable.pattern_warn_border);
  }

  /**
   * Must be called before a pattern is submitted; without it submitPattern only dismisses the
   * dialog.
   */
  public void setPatternData(final BoughtProduct patternTicketTokenData) {
    this.patternData = patternTicketTokenData;
  }

  /**
   * Root layout clicks do nothing.
   */
  private static void onButtonClick(final View v) {
  }
}
