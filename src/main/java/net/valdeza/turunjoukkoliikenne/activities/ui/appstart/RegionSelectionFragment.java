package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import adapters.RegionAdapter;

import app.core.PaymentSdk;

import base.BaseFragment;

import databinding.FragmentRegionSelectionBinding;
import databinding.LayoutLoadingBinding;

import app.dialog.ProgressDialogFragment;

import helpers.RegionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.payiq.vilkku.R;

import storage.SessionStore;

/**
 * Lists the regions from RegionConfig. Picking one reconfigures PaymentSdk for that region, then
 * either reloads it (region change) or reports step 3.
 */
public class RegionSelectionFragment extends BaseFragment {

    private FragmentRegionSelectionBinding binding;

    private LayoutLoadingBinding loadingBinding;

    private AppStartViewModel viewModel;

    /**
     * Copied from the view model each time the fragment is shown. It decides whether the close
     * button is shown and whether a selection triggers a reload.
     */
    private boolean isRegionChange;

    // available regions
    private ArrayList<Properties> regions = new ArrayList<Properties>();

    /**
     * Null whenever no progress dialog is showing. showProgress and dismissProgress rely on this.
     */
    private DialogFragment progressDialog;

    public RegionSelectionFragment() {
        isRegionChange = false;
        viewModel = null;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Replaces the region list built in onCreateView with all configured regions, with the current
     * region first.
     */
    private void showRegions() {
        String consumerRegion = PaymentSdk.getInstance().getRegion();
        Properties selected = RegionConfig.getInstance().getRegion(consumerRegion);

        String countryId = PaymentSdk.getInstance().getCountryId();
        Properties country = RegionConfig.getInstance().getRegion(countryId);

        regions = new ArrayList<>();
        regions.addAll(RegionConfig.getInstance().getRegions());

        // put the selected region first in the list
        for (int idx = 0; idx < regions.size(); idx++) {
            if (regions.get(idx).equals(selected)) {
                Collections.swap(regions, idx, 0);
                break;
            }
        }

        Context context = getContext();

        this.binding.regionList.setAdapter(new RegionAdapter(
                context,
                regions,
                country,
                selected
        ));

        // selected is captured once per adapter. onRegionSelected compares against it by
        // reference, so it must be the same instance RegionConfig returns from getRegions.
        this.binding.regionList.setOnItemClickListener((parent, view, index, rowid) -> onRegionSelected(selected, parent, view, index, rowid));
    }

    /**
     * Called when PaymentSdk has reloaded after a region change. It closes the progress dialog and
     * reports step -1.
     */
    private boolean onRegionReloaded() {
        dismissProgress();
        viewModel.getStep().o(-1);

        return false;
    }

    private void onRegionSelected(Properties selected, AdapterView<?> parent, View view, int index, long rowid) {
        Properties data = regions.get(index);

        // Choosing the current region counts as going back.
        if (data == selected) {
            onBackAction(); // cancel region switch if selected same

            return;
        }

        String regionId = data.getProperty("region");

        // store settings
        RegionConfig.getInstance().setRegion(data);

        String apiUrl = data.getProperty("api_url");
        String shopId = data.getProperty("shop_id");
        String shopPassword = data.getProperty("shop_password");
        String regionFile = data.getProperty("filename");

        // The session is cleared before PaymentSdk is configured with the new region's URL and shop
        // credentials.
        SessionStore.getInstance().clear();
        PaymentSdk.getInstance().configure(apiUrl, shopId, shopPassword);

        // update consumer info
        PaymentSdk.getInstance().setRegion(regionId);

        PaymentSdk.getInstance().setRegionFile(regionFile);

        // Only a region change reloads PaymentSdk, with a progress dialog until onRegionReloaded.
        // On first selection the flow moves on to step 3.
        if (this.isRegionChange) {
            showProgress();

            PaymentSdk.getInstance().reload(this::onRegionReloaded);
        } else {
            viewModel.getStep().o(3);
        }
    }

    public static RegionSelectionFragment newInstance() {
        RegionSelectionFragment fragment = new RegionSelectionFragment();

        Bundle args = new Bundle();
        args.putString("name", "region");
        fragment.setArguments(args);
        return fragment;
    }

    private void showProgress() {
        // At most one progress dialog is tracked. Nothing is shown while detached.
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                progressDialog = ProgressDialogFragment.showProgress(activity.getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean onView) {
        if (onView) {
            if (this.viewModel != null) {
                // The back-pressed flag is reset on every show so that an earlier back does not
                // carry over.
                this.viewModel.getBackPressed().o(false);
                this.isRegionChange = this.viewModel.isRegionChange();
            }
        }
    }

    @Override
    public void onBackAction() {
        // Back is forwarded only when the view model does not block it.
        if (! this.viewModel.isBackBlocked()) {
            this.viewModel.getBackPressed().o(Boolean.TRUE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = (new ViewModelProvider(activity)).get(AppStartViewModel.class);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        this.binding = FragmentRegionSelectionBinding.inflate(inflater, container, false);
        this.loadingBinding = this.binding.loadingLayout;

        View view = this.binding.getRoot();

        this.binding.loadingLayout.getRoot().setVisibility(View.GONE);
        this.binding.regionContent.setVisibility(View.VISIBLE);

        TextView loadingText = (TextView) view.findViewById(R.id.loadingText);
        this.loadingBinding.content.message.text.setText(R.string.app_loading);

        // isRegionChange comes from the last onVisibilityChanged. Until then it is false and the
        // close button is hidden.
        if (! this.isRegionChange) {
            this.binding.closeButton.setVisibility(View.GONE);
        }

        try {
            // The default region from the config is loaded from assets. A failure is only logged
            // and the screen still opens.
            String consumerRegion = PaymentSdk.getInstance().getConfig().getDefaultRegion();

            Context context = this.getContext();
            if (context != null) {
                AssetManager assets = context.getAssets();
                Properties localizationProperties = RegionConfig.getInstance().loadRegion(assets, consumerRegion);
                if (localizationProperties != null) {
                    regions.add(localizationProperties);
                }
            }
        } catch (Exception ex) {
            Log.e("RegionSelectionFragment", "onCreate ", ex);
        }

        // the list is only shown when there is a choice
        if (RegionConfig.getInstance().getRegions().size() > 1) {
            showRegions();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
