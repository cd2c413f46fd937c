package changers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrania.sdk.activity.WebActivity;

import app.binding.ChangersFragmentBinding;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;

/**
 * The main screen's changers tab: opens the mobility SDK's web app once the consumer is signed in
 * to the SDK, signing in first where needed; a failed sign-in says so, and its button tries again.
 */
public class ChangersFragment extends BaseFragment {

    private ChangersFragmentBinding binding;

    /** Set when the tab is shown again and the web app should open again. */
    private boolean needsReload = true;

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ChangersFragmentBinding.inflate(inflater, container, false);
        binding.loginButton.setOnClickListener(v -> openWebApp());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            openWebApp();
        }
    }

    private void openWebApp() {
        MainApp app = (MainApp) requireActivity().getApplication();
        binding.errorText.setText("");
        if (app.getChangers() == null) {
            // Opens the web app once this sign-in has ended well; says so only when it failed.
            app.startChangers(() -> {
                if (!isAdded()) return;
                if (app.getChangers() == null) binding.errorText.setText(R.string.dlg_changers_error_message);
                else openWebApp();
            });
            return;
        }
        startActivity(new Intent(requireContext(), WebActivity.class));
    }
}
