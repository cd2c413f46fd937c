/*
 * Shows service alerts in a swipe-to-refresh list and lets the user pick one of three services
 * (bus, bike, boat) with mutually exclusive toggle buttons. Data arrives through showAlerts, which
 * hands the JSON to an AlertsAdapter. setPendingAlerts stores a tag filter that is applied again
 * whenever the adapter is created, refreshed or given new data. Pulling to refresh and creating
 * the view both call the registered RefreshCallback, and showAlerts turns the spinner off. Picking
 * a service puts that service's tag ahead of the alert categories in the adapter's sort order; if
 * no alert carries the tag, the adapter is detached and a dialog is shown instead.
 */
package alerts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.ServiceAlertsBinding;

import java.util.ArrayList;
import java.util.Arrays;

import net.payiq.vilkku.R;

import org.json.JSONObject;

public class AlertsFragment extends BaseAlertsFragment {

    private ServiceAlertsBinding binding;
    private AlertsAdapter adapter = null;
    /**
     * Kept so the filter can also reach an adapter created after setPendingAlerts runs; null means
     * no filter has been set, and the adapter's own filter is left untouched.
     */
    private ArrayList<String> pendingAlerts = null;

    private RefreshCallback listener;
    /**
     * Exactly one of these three flags is true after onCreateView and after every switch branch;
     * later clicks test these flags, not the drawables, so flags and backgrounds must be changed
     * together.
     */
    private Boolean busSelected = true;
    private Boolean bikeSelected = false;
    private Boolean boatSelected = false;
    /**
     * Category order that follows the chosen service tag; it is copied before each use so this
     * shared static list keeps its order.
     */
    private static final ArrayList<String> ALERT_CATEGORIES = new ArrayList<>(Arrays.asList("CATEGORY_EMERGENCY", "CATEGORY_CANCELLATIONS", "CATEGORY_ANNOUNCEMENT", "CATEGORY_GLOBAL"));


    /**
     * Treats a list with at most one row as empty: getItemCount() of 1 shows the no-subjects panel
     * and hides the refresh layout, while 2 does the reverse. A null adapter falls into the else
     * branch and shows the list.
     */
    private void updateEmptyView() {
        if (adapter != null && adapter.getItemCount() <= 1) {
            if (binding.swipeRefresh != null) {
                // enable no subscription view
                binding.noSubjectsToFollow.getRoot().setVisibility(View.VISIBLE);
                binding.swipeRefresh.setVisibility(View.GONE);
            }
        } else {
            if (binding.swipeRefresh != null) {
                binding.swipeRefresh.setVisibility(View.VISIBLE);
            }

            // disable no subscription view
            if (binding.noSubjectsToFollow != null) {
                binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swipe-refresh handler; it does nothing until setListener has been called, and only
     * showAlerts stops the spinner.
     */
    private void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * The redraw lets getItemViewType switch the tapped row between the compact and full layouts.
     */
    private void onAlertItemClick(JSONObject alert, View view) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Click handler used when showAlerts has to create the adapter before onCreateView; like
     * onAlertItemClick, it only redraws the list.
     */
    private void onAlertDetailClick(JSONObject alert, View view) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Each branch runs only for a switch that is not already selected. The chosen switch is made
     * unclickable and the other two are re-enabled, so tapping the active service again does
     * nothing.
     */
    private void onServiceSwitchClicked(View view) {
        if (getActivity() != null) {
            if (binding.servicesButtons.servicesBusSwitch != null && binding.servicesButtons.servicesBikeSwitch != null && binding.servicesButtons.servicesBoatSwitch != null) {
                if (view.getId() == R.id.services_boat_switch && !boatSelected) {
                    binding.servicesButtons.servicesBikeSwitch.setClickable(true);
                    binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
                    bikeSelected = false;

                    binding.servicesButtons.servicesBusSwitch.setClickable(true);
                    binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
                    busSelected = false;

                    binding.servicesButtons.servicesBoatSwitch.setClickable(false);
                    binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_checked));
                    boatSelected = true;

                    // Example: choosing boat sets the sort tags to SERVICE_BOAT,
                    // CATEGORY_EMERGENCY, CATEGORY_CANCELLATIONS, CATEGORY_ANNOUNCEMENT,
                    // CATEGORY_GLOBAL, and setting the adapter again rebinds the list in that
                    // order.
                    if (adapter != null && adapter.hasAlertWithTag("SERVICE_BOAT")) {
                        ArrayList<String> sortTags = new ArrayList<>(ALERT_CATEGORIES);
                        sortTags.add(0, "SERVICE_BOAT");
                        adapter.setSortTags(sortTags);
                        binding.alertsList.setAdapter(adapter);
                    } else {
                        // Detaching the adapter empties the list but keeps the adapter's data, so
                        // a later service that has alerts can attach it again.
                        binding.alertsList.setAdapter(null);
                        showMessageDialog(R.string.no_boat_alerts).show();
                    }
                } else if (view.getId() == R.id.services_bike_switch && !bikeSelected) {
                    binding.servicesButtons.servicesBoatSwitch.setClickable(true);
                    binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
                    boatSelected = false;

                    binding.servicesButtons.servicesBusSwitch.setClickable(true);
                    binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
                    busSelected = false;

                    binding.servicesButtons.servicesBikeSwitch.setClickable(false);
                    binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_checked));
                    bikeSelected = true;

                    if (adapter != null && adapter.hasAlertWithTag("SERVICE_BIKE")) {
                        ArrayList<String> sortTags = new ArrayList<>(ALERT_CATEGORIES);
                        sortTags.add(0, "SERVICE_BIKE");
                        adapter.setSortTags(sortTags);
                        binding.alertsList.setAdapter(adapter);
                    } else {
                        binding.alertsList.setAdapter(null);
                        showMessageDialog(R.string.no_bike_alerts).show();
                    }
                } else if (view.getId() == R.id.services_bus_switch && !busSelected) {
                    binding.servicesButtons.servicesBikeSwitch.setClickable(true);
                    binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
                    bikeSelected = false;

                    binding.servicesButtons.servicesBoatSwitch.setClickable(true);
                    binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
                    boatSelected = false;

                    binding.servicesButtons.servicesBusSwitch.setClickable(false);
                    binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
                    busSelected = true;

                    if (adapter != null && adapter.hasAlertWithTag("SERVICE_BUS")) {
                        ArrayList<String> sortTags = new ArrayList<>(ALERT_CATEGORIES);
                        sortTags.add(0, "SERVICE_BUS");
                        adapter.setSortTags(sortTags);
                        binding.alertsList.setAdapter(adapter);
                    } else {
                        binding.alertsList.setAdapter(null);
                        showMessageDialog(R.string.no_bus_alerts).show();
                    }
                }
                // Runs after whichever branch fired, so the new ordering is shown from the top.
                binding.alertsList.scrollToPosition(0);
            }
        }
    }

    /**
     * Builds a one-button dialog but does not show it; the title is the given string resource and
     * the message line is hidden. The window feature is requested before setContentView, as
     * Android requires. If creating the dialog throws, the error is swallowed and null is
     * returned.
     */
    private Dialog showMessageDialog( int message_id) {
        Dialog messageDialog = null;
        try {
            messageDialog = new Dialog(getContext(), R.style.AppCompatDialogStyle);
            messageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            messageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception error) {
        }

        if (messageDialog != null) {
            messageDialog.setContentView(R.layout.ok_dialog);

            String titleMsg = getResources().getString(message_id);
            TextView textTitle = messageDialog.findViewById(R.id.text_title);
            textTitle.setText(titleMsg);

            TextView text = messageDialog.findViewById(R.id.text_message);
            if (text.getVisibility() == View.VISIBLE) {
                text.setVisibility(View.GONE);
            }

            // messageDialog is reassigned above and so cannot be captured by the lambda; this
            // final copy can.
            Dialog dialog = messageDialog;
            Button buttonOk = messageDialog.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(view -> dismissDialog(dialog, view));
        }

        return messageDialog;
    }

    private static void dismissDialog(Dialog messageDialog, View ok) {
        messageDialog.dismiss();
    }

    /**
     * Applies the stored filter again before refresh, so the refreshed list follows the latest
     * setPendingAlerts call; without an adapter it does nothing.
     */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            if (adapter != null && pendingAlerts != null) {
                adapter.setTagFilter(pendingAlerts);
            }
            adapter.refresh();
        }
    }

    /**
     * Stops the spinner first, even when the JSON is null, which is otherwise ignored.
     */
    @Override
    public void showAlerts(JSONObject json) {
        if (binding != null && binding.swipeRefresh != null) {
            binding.swipeRefresh.setRefreshing(false);
        }

        if (json != null) {
            // Creates the adapter lazily when data arrives before any view exists, so the JSON has
            // somewhere to go.
            if (adapter == null) {
                adapter = new AlertsAdapter(this::onAlertDetailClick);
            }
            adapter.setData(json);
            // The filter is applied after setData so that it acts on the new data.
            if (adapter != null && pendingAlerts != null) {
                adapter.setTagFilter(pendingAlerts);
            }
            // updateEmptyView reads binding fields, so it is skipped while no view exists.
            if (binding != null) {
                updateEmptyView();
            }
        }
    }

    /**
     * A null filter is stored but not passed to the adapter, so the adapter keeps whatever filter
     * it had.
     */
    @Override
    public void setPendingAlerts(ArrayList<String> filter) {
        pendingAlerts = filter;
        if (adapter != null && filter != null) {
            adapter.setTagFilter(filter);
        }
    }

    /**
     * Builds a new adapter for each view, wires the list and the refresh listener, then starts a
     * load by showing the spinner and calling the listener directly. Bus is reset to the selected
     * service every time, matching the initial flag values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceAlertsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        adapter = new AlertsAdapter(this::onAlertItemClick);
        if (pendingAlerts != null) {
            adapter.setTagFilter(pendingAlerts);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.alertsList.setLayoutManager(layoutManager);
        binding.alertsList.setAdapter(adapter);
        binding.swipeRefresh.setOnRefreshListener(this::notifyRefresh);

        // The bus-first sort order is set here only when a filter is pending; otherwise the
        // adapter keeps the order it starts with until a switch is tapped.
        if (adapter != null && pendingAlerts != null) {
            adapter.setTagFilter(pendingAlerts);
            ArrayList<String> sortTags = new ArrayList<>(ALERT_CATEGORIES);
            sortTags.add(0, "SERVICE_BUS");
            adapter.setSortTags(sortTags);
        }

        // The spinner is turned on before data is requested; with no listener yet, it stays on
        // until showAlerts runs.
        binding.swipeRefresh.setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }

        // disable no subscription view
        binding.noSubjectsToFollow.getRoot().setVisibility(View.GONE);

        binding.noSubjectsToFollow.noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));

        binding.servicesButtons.servicesBusSwitch.setOnClickListener(this::onServiceSwitchClicked);
        binding.servicesButtons.servicesBikeSwitch.setOnClickListener(this::onServiceSwitchClicked);
        binding.servicesButtons.servicesBoatSwitch.setOnClickListener(this::onServiceSwitchClicked);

        // Bus starts unclickable because it is already selected, the same rule the switch handler
        // keeps.
        binding.servicesButtons.servicesBusSwitch.setClickable(false);
        busSelected = true;
        bikeSelected = false;
        boatSelected = false;
        if (getActivity() != null) {
            binding.servicesButtons.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
            binding.servicesButtons.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
            binding.servicesButtons.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
        }

        return root;
    }

    /**
     * The listener is read on each swipe and in onCreateView, so it must be set before the view is
     * created for the first load to be requested.
     */
    @Override
    public void setListener(RefreshCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
