/*
 * Shows all alerts in a pull-to-refresh list backed by AlertsAdapter. onCreateView builds the
 * adapter and the list, shows the spinner and asks the RefreshCallback from setListener for data.
 * The host then passes the JSON to showAlerts, which loads it into the adapter, applies the stored
 * tag filter again and switches between the list and the empty message. A swipe asks the callback
 * again.
 */
package alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.ServiceInfoBinding;

import java.util.ArrayList;

import net.payiq.vilkku.R;

import org.json.JSONObject;

public class AlertsFragment2 extends BaseAlertsFragment {

    private AlertsAdapter adapter = null;
    private ServiceInfoBinding binding;
    private RefreshCallback refreshCallback;
    private ArrayList<String> tagFilter;

    /**
     * getItemCount is 0 with no alerts and at least 2 otherwise because of the footer row, so a
     * count of 1 or less means there is nothing to show.
     */
    private void updateEmptyState() {
        if (this.adapter != null && this.adapter.getItemCount() <= 1) {
            if(binding.swipeRefresh != null){
                binding.noSubjectsToFollow.getRoot().setVisibility(View.VISIBLE);
                binding.swipeRefresh.setVisibility(View.GONE);
            }
        } else {
            if (binding.swipeRefresh != null) {
                binding.swipeRefresh.setVisibility(View.VISIBLE);
            }
            if (binding.noSubjectsToFollow != null) {
                binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
            }
        }
    }

    private void notifyRefresh() {
        if (this.refreshCallback != null) {
            this.refreshCallback.onRefresh();
        }
    }

    /**
     * Setting the filter again re-runs setData on the kept document, then every row is rebound;
     * refresh and notifyDataSetChanged both signal a full change.
     */
    @Override
    public void refreshAdapter() {
        if (this.adapter != null) {
            final AlertsAdapter adapter = this.adapter;
            if (adapter != null && this.tagFilter != null) {
                adapter.setTagFilter(this.tagFilter);
            }
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner is stopped even when data is null.
     */
    @Override
    public void showAlerts(final JSONObject data) {
        if (binding != null && binding.swipeRefresh != null) {
            binding.swipeRefresh.setRefreshing(false);
        }
        if (data != null) {
            // Creates an adapter when none exists yet, with a listener that rebinds every row so
            // the expanded row takes its new layout.
            if (this.adapter == null) {
                this.adapter = new AlertsAdapter((object1, view) -> {
                    this.onAlertDetailClicked(object1, view);
                });
            }
            // setData followed by setTagFilter filters the same document twice, and the second
            // pass is the one shown.
            adapter.setData(data);
            final AlertsAdapter adapter = this.adapter;
            if (adapter != null && this.tagFilter != null) {
                adapter.setTagFilter(this.tagFilter);
            }
            if (binding != null) {
                updateEmptyState();
            }
        }
    }

    /**
     * The filter is kept so that an adapter created later can be given it.
     */
    @Override
    public void setPendingAlerts(ArrayList<String> alerts) {
        this.tagFilter = alerts;
        if (this.adapter != null && this.tagFilter != null) {
            this.adapter.setTagFilter(this.tagFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ServiceInfoBinding.inflate(inflater, container, false);
        View root = this.binding.getRoot();
        // Always a new adapter, replacing one made by an earlier showAlerts; its data comes from
        // the refresh requested below.
        this.adapter = new AlertsAdapter((object, view) -> {
            this.onAlertClicked(object, view);
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        binding.alertsList.setLayoutManager(layoutManager);
        binding.alertsList.setAdapter(this.adapter);
        if (this.adapter != null && this.tagFilter != null) {
            this.adapter.setTagFilter(this.tagFilter);
        }
        binding.swipeRefresh.setOnRefreshListener(() -> {
            this.notifyRefresh();
        });
        // The spinner stays on until showAlerts stops it.
        binding.swipeRefresh.setRefreshing(true);
        if (this.refreshCallback != null) {
            this.refreshCallback.onRefresh();
        }
        binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
        binding.noSubjectsToFollow.noSubjectsText.setText(this.getString(R.string.no_messages_available_at_the_moment));
        return root;
    }

    /**
     * A full rebind lets the clicked row switch between the small and large layouts after the
     * holder has updated selectedPosition.
     */
    private void onAlertClicked(JSONObject alert, View item) {
        this.adapter.notifyDataSetChanged();
    }

    private void onAlertDetailClicked(JSONObject alert, View item) {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setListener(final RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
