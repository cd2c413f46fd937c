package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.LoadingScreenBinding;

import base.BaseFragment;

import net.payiq.vilkku.R;

/**
 * The page shown while the app-start flow waits for a logout (states 17 and 18): the logo, a
 * spinner and the loading text. Back does nothing here.
 */
public class LoadingFragment extends BaseFragment {

    public static LoadingFragment newInstance() {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("name", "loading");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_screen, container, false);
        LoadingScreenBinding binding = LoadingScreenBinding.bind(view);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        binding.progressErrorText.loadingText.setText(R.string.app_loading);
        binding.progressErrorText.loadingText.setVisibility(View.VISIBLE);
        binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        return view;
    }
}
