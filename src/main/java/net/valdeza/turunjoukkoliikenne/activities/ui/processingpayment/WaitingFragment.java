/*
 * Shows a titled waiting screen whose cancel button calls back to a registered listener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.binding.CancelPaymentTimeoutBinding;

public class WaitingFragment extends Fragment {

  private String title = "";
  private CancelPaymentTimeoutBinding binding;
  private CancelListener cancelListener = null;

  /**
   * A title given here wins over any "title" argument read in onCreate.
   */
  public WaitingFragment(String title) {
    this.title = title;
  }

  /**
   * Used when the framework recreates the fragment; the title then comes only from arguments and
   * no cancel listener is set.
   */
  public WaitingFragment() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      if (title.isEmpty()) {
        title = getArguments().getString("title", "");
      }
    }
  }

  public void setCancelListener(CancelListener listener) {
    this.cancelListener = listener;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    binding = CancelPaymentTimeoutBinding.inflate(inflater, container, false);
    RelativeLayout root = binding.getRoot();
    // An empty title keeps the layout's own text.
    if (!title.isEmpty()) {
      binding.timeoutTitle.setText(title);
    }
    View cancelButton = binding.cancelButton;
    cancelButton.setOnClickListener(this::onCancelClicked);
    return root;
  }

  /**
   * Does nothing when no listener has been set.
   */
  private void onCancelClicked(View view) {
    if (cancelListener != null) {
      cancelListener.onCancel();
    }
  }

  public interface CancelListener {
    void onCancel();
  }
}
