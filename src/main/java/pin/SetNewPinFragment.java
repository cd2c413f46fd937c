package pin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartViewModel;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.PinEntryFragment;

/**
 * The new-PIN step of ChangePinActivity: the app start's new-PIN page (PinEntryFragment), whose
 * "done" page action (16) goes to the completion listener instead of the app start.
 */
public class SetNewPinFragment extends PinEntryFragment {

    public interface CompletionListener {
        void onComplete(boolean complete);
    }

    private CompletionListener completionListener;

    public static SetNewPinFragment newInstance() {
        return new SetNewPinFragment();
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        new ViewModelProvider(requireActivity()).get(AppStartViewModel.class).getPageAction().observe(this, action -> {
            if (action != null && action == 16 && completionListener != null) {
                completionListener.onComplete(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibleChanged(true);
    }
}
