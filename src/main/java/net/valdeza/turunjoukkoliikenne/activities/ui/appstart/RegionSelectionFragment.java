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

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import adapters.RegionAdapter;

import app.core.PaymentSdk;

import base.BaseFragment;

import app.binding.RegionSelectorBinding;
import app.common.AssetsPropertyReader;
import app.setup.ShopInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.payiq.vilkku.R;

/**
 * Lists the region files of the assets. Picking one points PaymentSdk at that region's backend,
 * then either reloads the shop (region change, state 12) or goes on to the splash (state 3).
 */
public class RegionSelectionFragment extends BaseFragment {

    private RegionSelectorBinding binding;

    private AppStartViewModel viewModel;

    /**
     * Copied from the view model each time the fragment is shown. It decides whether the close
     * button is shown and whether a selection triggers a reload.
     */
    private boolean isRegionChange;

    // available regions
    private ArrayList<Properties> regions = new ArrayList<Properties>();

    public RegionSelectionFragment() {
        isRegionChange = false;
        viewModel = null;
    }

    /** Hides the loading layer and shows the list again. */
    private void dismissProgress() {
        if (binding != null) {
            binding.appStarting.getRoot().setVisibility(View.GONE);
            binding.regionSelectorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the region list built in onCreateView with all configured regions, with the current
     * region first.
     */
    private void showRegions() {
        // The chosen region is the one whose file PaymentSdk keeps; none on the first start.
        String regionFile = PaymentSdk.getInstance().getConsumerSecret();
        Properties chosen = null;
        for (Properties region : AssetsPropertyReader.getInstance().getRegionList()) {
            if (regionFile != null && regionFile.equals(region.getProperty("filename"))) {
                chosen = region;
            }
        }
        final Properties selected = chosen;

        String countryId = PaymentSdk.getInstance().getCountryCode();
        Properties country = countryId == null ? null
                : AssetsPropertyReader.getInstance().findPropertiesForRegion(countryId.toUpperCase());

        regions = new ArrayList<>();
        regions.addAll(AssetsPropertyReader.getInstance().getRegionList());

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
        // reference, so it must be the same instance the region list holds.
        this.binding.regionList.setOnItemClickListener((parent, view, index, rowid) -> onRegionSelected(selected, parent, view, index, rowid));
    }

    /**
     * Called when PaymentSdk has reloaded after a region change. It closes the progress dialog and
     * reports step -1.
     */
    private boolean onRegionReloaded() {
        dismissProgress();
        viewModel.getPageAction().setValue(-1);

        return false;
    }

    private void onRegionSelected(Properties selected, AdapterView<?> parent, View view, int index, long rowid) {
        Properties data = regions.get(index);

        // Choosing the current region counts as going back.
        if (data == selected) {
            onBackPressed(); // cancel region switch if selected same

            return;
        }

        String regionFile = data.getProperty("filename");
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The session is cleared before PaymentSdk is pointed at the new region's URL and shop
        // credentials; the region file is stored for the next start.
        PaymentSdk.getInstance().clearSession();
        ShopInitializer.setRegion(context, regionFile);

        // Only a region change reloads PaymentSdk, with a progress dialog until onRegionReloaded.
        // On first selection the flow moves on to step 3.
        if (this.isRegionChange) {
            showProgress();

            PaymentSdk.getInstance().fetchServerAndShopInfo(r -> onRegionReloaded(), "force_skip_cache");
        } else {
            viewModel.getPageAction().setValue(3);
        }
    }

    public static RegionSelectionFragment newInstance() {
        RegionSelectionFragment fragment = new RegionSelectionFragment();

        Bundle args = new Bundle();
        args.putString("name", "region");
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the loading layer over the list while the shop reloads. */
    private void showProgress() {
        if (binding != null) {
            binding.regionSelectorView.setVisibility(View.GONE);
            binding.appStarting.getRoot().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVisibleChanged(boolean onView) {
        if (onView) {
            if (this.viewModel != null) {
                // The back-pressed flag is reset on every show so that an earlier back does not
                // carry over.
                this.viewModel.getBusy().setValue(false);
                this.isRegionChange = this.viewModel.isRegionChange();
            }
            if (binding != null) {
                binding.regionChangeWarning.setVisibility(isRegionChange ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app only on the first choice, not on a region change.
        if (! this.viewModel.isRegionChange()) {
            this.viewModel.getBusy().setValue(Boolean.TRUE);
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
        this.binding = RegionSelectorBinding.inflate(inflater, container, false);

        View view = this.binding.getRoot();

        this.binding.appStarting.getRoot().setVisibility(View.GONE);
        this.binding.regionSelectorView.setVisibility(View.VISIBLE);
        this.binding.appStarting.progressLayout.progressErrorText.loadingText.setText(R.string.app_loading);

        // isRegionChange comes from the last onVisibleChanged. Until then it is false and the
        // region change warning is hidden.
        if (! this.isRegionChange) {
            this.binding.regionChangeWarning.setVisibility(View.GONE);
        }

        try {
            // The default region from the config is loaded from assets. A failure is only logged
            // and the screen still opens.
            String consumerRegion = PaymentSdk.getInstance().getCountryCode();

            Context context = this.getContext();
            if (context != null) {
                AssetManager assets = context.getAssets();
                Properties localizationProperties = AssetsPropertyReader.getInstance().loadRegion(assets, consumerRegion);
                if (localizationProperties != null) {
                    regions.add(localizationProperties);
                }
            }
        } catch (Exception ex) {
            Log.e("RegionSelectionFragment", "onCreate ", ex);
        }

        // the list is only shown when there is a choice
        if (AssetsPropertyReader.getInstance().getRegionList().size() > 1) {
            showRegions();
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
