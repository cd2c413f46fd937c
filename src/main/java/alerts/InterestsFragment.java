/*
 * Shows only the alerts whose tags match the user's chosen interests, which are read from
 * AppSettings under "srvInfoSelections". Each onResume loads the choices into the tag filter again
 * and refreshes the list, so changes made in the manage-subjects screen opened by the button
 * appear on return. Data arrives through showAlerts after the fragment asks its RefreshCallback,
 * both on create and on swipe. Clicks on alerts reach listeners that do nothing.
 */
package alerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.FragmentServiceUserchoiceBinding;
import app.common.FormatUtils;
import app.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoManageSubjectsActivity;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class InterestsFragment extends BaseAlertsFragment {

    private AlertsAdapter adapter = null;
    private FragmentServiceUserchoiceBinding binding;
    private RefreshCallback refreshCallback;
    private ArrayList<String> tagFilter;

    /**
     * SINGLE_TOP reuses the activity when it is already at the top of the stack instead of
     * starting a second copy.
     */
    private void openManageSubjects() {
        Intent intent = new Intent(getActivity(), ServiceInfoManageSubjectsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }

    /**
     * Returns a new list copied from the stored value, which is cast to List<String>. With nothing
     * stored the list is empty, and an empty filter hides every alert.
     */
    private ArrayList<String> loadSelectedInterests() {
        ArrayList<String> interestsList = new ArrayList<String>();
        List<String> selectedServiceIds = new ArrayList<String>();
        // Note that data can be null.
        Object data = AppSettings.getInstance().getValue("srvInfoSelections");
        if (data != null) {
            selectedServiceIds = (List<String>) data;
            interestsList = new ArrayList<String>(selectedServiceIds.size());
        }
        interestsList.addAll(selectedServiceIds);
        return interestsList;
    }

    /**
     * getItemCount is 0 without alerts and at least 2 with them because of the footer, so a count
     * of 1 or less means the list is empty.
     */
    private void updateEmptyState() {
        if (this.adapter != null && this.adapter.getItemCount() <= 1) {
            if(binding.swipeRefresh != null){
                binding.swipeRefresh.setVisibility(View.GONE);
                binding.noSubjectsToFollow.setVisibility(View.VISIBLE);
            }
        } else {
            if(binding.swipeRefresh != null){
                binding.swipeRefresh.setVisibility(View.VISIBLE);
                binding.noSubjectsToFollow.setVisibility(View.GONE);
            }
        }
    }

    private void requestRefresh() {
        if (this.refreshCallback != null) {
            this.refreshCallback.onRefresh();
        }
   }

    /**
     * Reads the interests from settings on every call, so the filter follows the latest saved
     * choices. The empty state is updated here and not in showAlerts.
     */
    @Override
    public void refreshAdapter() {
        if (this.adapter != null) {
            this.setPendingAlerts(this.loadSelectedInterests());
            adapter.refresh();
            if (binding != null) {
                this.updateEmptyState();
            }
        }
    }

    @Override
    public void setPendingAlerts(ArrayList<String> alerts) {
        this.tagFilter = alerts;
        if (this.adapter != null && this.tagFilter != null) {
            this.adapter.setTagFilter(this.tagFilter);
        }
    }

    /**
     * Unlike refreshAdapter, this leaves the empty-state views as they are.
     */
    @Override
    public void showAlerts(final JSONObject data) {
        if (binding != null && binding.swipeRefresh != null) {
            binding.swipeRefresh.setRefreshing(false);
        }
        if (data != null) {
            if (adapter == null) {
                this.adapter = new AlertsAdapter((object1, view) -> {
                    this.ignoreAlertSelect(object1, view);
                });
            }
            adapter.setData(data);
            final AlertsAdapter adapter = this.adapter;
            if (adapter != null && this.tagFilter != null) {
                adapter.setTagFilter(tagFilter);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentServiceUserchoiceBinding.inflate(inflater, container, false);
        View root = this.binding.getRoot();
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        // An adapter made by an earlier showAlerts is kept, so its data survives when the view is
        // created again.
        if (this.adapter == null) {
            this.adapter = new AlertsAdapter((object, view) -> {
                this.ignoreAlertClick(object, view);
            });
        }
        if (this.tagFilter != null) {
            this.adapter.setTagFilter(this.tagFilter);
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        binding.alertsList.setLayoutManager(layoutManager);
        binding.alertsList.setAdapter(this.adapter);
        binding.noSubjectsToFollow.setVisibility(View.GONE);
        binding.swipeRefresh.setOnRefreshListener(() -> {
            this.requestRefresh();
        });
        binding.manageSubjectsButton.setOnClickListener(this::onManageClick);
        // The button's drawables are tinted only when the fragment is attached to an activity.
        if (getActivity() != null) {
            FormatUtils.tintDrawables(
                    binding.manageSubjectsButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(getActivity(), R.color.app_button_icon_color));
        }
        binding.swipeRefresh.setRefreshing(true);
        if (this.refreshCallback != null) {
            this.refreshCallback.onRefresh();
        }
        binding.noSubjectsTxt.setText(R.string.no_interests);
        return root;
    }

    /**
     * On first display this runs after onCreateView, so the stored interests are applied once the
     * adapter exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.refreshAdapter();
    }

    private void onManageClick(View view) {
        this.openManageSubjects();
    }

    /**
     * The adapter has already rebound the row and toggled its selection before calling this. Since
     * nothing here notifies the adapter, the layout change appears at the next full refresh.
     */
    private static void ignoreAlertClick(JSONObject alert, View item) {
    }

    private static void ignoreAlertSelect(JSONObject alert, View item) {
    }

    @Override
    public void setListener(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
