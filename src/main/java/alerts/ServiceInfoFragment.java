/*
 * Builds a tabbed pager of alert lists from the "SERVICE_INFO_TABS" preference list and fills each
 * tab with JSON held by a ServiceInfoViewModel shared at activity scope. onCreateView sets up the
 * pager, adapter and live-data observer, then either builds and binds the tabs from cached JSON or
 * shows a loading state and arms a 10-second timeout. New data goes through onDataReceived to
 * bindData, which creates the tabs on first data, pushes the JSON into every tab and cancels the
 * timeout. If the timeout fires with nothing cached, a no-access message and a retry button
 * appear. Tabs ask for fresh data through refreshCallback, and onLoadEnd cancels the timeout,
 * detaches the tabs and empties the tab list.
 */
package alerts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.config.FeatureFlags;

import app.binding.FragmentServiceInfoBinding;

import app.dialog.BackCallback;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.payiq.vilkku.R;

import org.json.JSONObject;

import app.config.AppSettings;

public class ServiceInfoFragment extends BaseFragment {
    /**
     * Pages and their count come from the outer fragment's fragments list and tabCount, so
     * populateTabs must update both before calling notifyDataSetChanged.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The int is the FragmentStatePagerAdapter behavior flag; onCreateView passes 1, which is
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
         */
        public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, int i) {
            super(fragmentManager, i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Codes other than 0, 1 and 2 are skipped, as in populateTabs; i counts known codes only.
            int intValue = -1;
            int pos = 0;
            // Example: with the list [0, 5, 2] and i = 1, code 0 takes position 0, code 5 is
            // skipped, and code 2 matches position 1, so the title is the news string.
            for (Integer num : FeatureFlags.getPreferences().readList("SERVICE_INFO_TABS")) {
                int code = num.intValue();
                if (code == 0 || code == 1 || code == 2) {
                    if (pos == i) {
                        intValue = code;
                        break;
                    }
                    pos++;
                }
            }
            if (intValue == 0) {
                return ServiceInfoFragment.this.getString(R.string.alerts_own);
            }
            if (intValue == 1) {
                return ServiceInfoFragment.this.getString(R.string.alerts_traffic_announcements);
            }
            // A position past the last known code leaves intValue at -1, and that tab gets a null
            // title.
            if (intValue != 2) {
                return null;
            }
            return ServiceInfoFragment.this.getString(R.string.alerts_news);
        }

        @Override
        public int getCount() {
            // This reads tabCount rather than fragments.size(), so the count changes only where
            // tabCount is assigned: in populateTabs and in onCreateView.
            return ServiceInfoFragment.this.tabCount;
        }

        @Override
        public Fragment getItem(int i) {
            // i must be a valid index into fragments; the pager asks only for positions below
            // getCount.
            return (Fragment) ServiceInfoFragment.this.fragments.get(i);
        }
    }

    private FragmentServiceInfoBinding binding;
    private ServiceInfoListener listener;
    private TabPagerAdapter tabAdapter = null;
    private CustomViewPager viewPager = null;
    private final List<Fragment> fragments = new ArrayList<>();
    private int tabCount = 0;
    private ServiceInfoViewModel viewModel = null;
    private final boolean enabled = false;
    /**
     * Becomes true on the first visible call of onVisibilityChanged and is never reset.
     */
    private boolean activated = false;
    /**
     * Bound to the main looper, so the timeout runs onTimeout on the UI thread, where the binding
     * views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The posted timeout task, or null when none is pending. While it is non-null, scheduleTimeout
     * posts nothing, so at most one timeout waits at a time.
     */
    private Runnable pendingRefresh;
    /**
     * Invoked from onPause to forward to the parent listener. It does nothing when no listener was
     * set or after onLoadEnd cleared it.
     */
    private final BackCallback pauseCallback = new BackCallback() {
        @Override
        public void onBack() {
            if (listener != null)
                listener.onRefresh();
        }
    };

    /**
     * Handed to every tab, so a refresh request from any tab forces a reload of the shared view
     * model.
     */
    private final RefreshCallback refreshCallback  = () -> requestRefresh();

    /**
     * Rebuilds the tabs in preference-list order. Code 0 gives an interests tab seeded with the
     * saved selections, code 1 gives the announcements tab with five categories, and code 2 gives
     * the news tab with news and other. Other codes are ignored and duplicates give duplicate
     * tabs, so [1, 0] yields announcements, then interests. tabAdapter must already exist, which
     * onCreateView ensures.
     */
    private void populateTabs() {
        BaseAlertsFragment fragment;
        // Clearing first keeps repeated calls from appending a second set of tabs.
        fragments.clear();
        for (Integer num : FeatureFlags.getPreferences().readList("SERVICE_INFO_TABS")) {
            int intValue = num.intValue();
            if (intValue != 0) {
                if (intValue != 1) {
                    if (intValue == 2) {
                        AlertsFragment2 alertsFragment2 = new AlertsFragment2();
                        alertsFragment2.setListener(refreshCallback);
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add("CATEGORY_NEWS");
                        arrayList.add("CATEGORY_OTHER");
                        alertsFragment2.setPendingAlerts(arrayList);
                        fragments.add(alertsFragment2);

                    }
                } else {
                    AlertsFragment alertsFragment = new AlertsFragment();
                    BaseAlertsFragment alertsFragment3 = alertsFragment;
                    alertsFragment.setListener(refreshCallback);
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    arrayList2.add("CATEGORY_EMERGENCY");
                    arrayList2.add("CATEGORY_GLOBAL");
                    arrayList2.add("CATEGORY_CANCELLATION");
                    arrayList2.add("CATEGORY_CANCELLATIONS");
                    arrayList2.add("CATEGORY_ANNOUNCEMENT");
                    fragment = alertsFragment3;
                    alertsFragment3.setPendingAlerts(arrayList2);
                    fragments.add(fragment);
                }
            } else {
                InterestsFragment interestsFragment = new InterestsFragment();
                fragment = interestsFragment;
                interestsFragment.setListener(refreshCallback);
                fragment.setPendingAlerts(loadSelections());
                fragments.add(fragment);
            }
        }
        // tabCount is set before the notify so the adapter sees the new page count.
        tabCount = fragments.size();
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the list stored under "srvInfoSelections" into a new ArrayList. When nothing is
     * stored, the result is empty.
     */
    private ArrayList<String> loadSelections() {
        ArrayList<String> arrayList = new ArrayList<>();
        List<String> arrayList2 = new ArrayList<>();
        Object value = AppSettings.getStore().getValue("srvInfoSelections");
        if (value != null) {
            arrayList2 = (List) value;
            arrayList = new ArrayList<>(arrayList2.size());
        }
        arrayList.addAll(arrayList2);
        return arrayList;
    }

    // Shows the no-service message if no data has arrived after 10 seconds.
    private void scheduleTimeout() {
        // A timeout already waiting is left in place rather than restarted.
        if (pendingRefresh == null) {
            pendingRefresh = createTimeoutTask();
            handler.postDelayed(pendingRefresh, 10000L);
        }
    }

    /**
     * Acts only while the text shows the no-access message, which only onTimeout sets. Clicks in
     * any other state are ignored.
     */
    private void onRetryClick(View view) {
        if (binding.textView.getText().toString().equals(getString(R.string.no_access_to_the_service))) {
            viewModel.refresh(true);
            binding.button.setVisibility(View.GONE);
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
            binding.textView.setText(R.string.app_loading);
            // onTimeout already nulled pendingRefresh, so this posts a fresh 10-second timeout.
            scheduleTimeout();
        }
    }

    /**
     * Null or empty JSON leaves the UI as it is, and the timeout still fires. Only bound data
     * cancels it.
     */
    private void onDataReceived(String str) {
        // A JSON parse error is caught and logged, which leaves the loading state and any pending
        // timeout as they were.
        try {
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.length() > 0) {
                    binding.noService.setVisibility(View.GONE);
                    binding.button.setVisibility(View.GONE);
                    binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
                    binding.textView.setText(R.string.app_loading);
                    bindData(jsonObject);
                    // The timeout is cancelled only after a bind, so the no-access message cannot
                    // replace tabs that now show data.
                    if (!(handler == null || pendingRefresh == null)) {
                        handler.removeCallbacks(pendingRefresh);
                        pendingRefresh = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ServiceInfoFragment", "", e);
        }
    }

    /**
     * Shows the failure state only if the view model still has no cached JSON. Either way it
     * clears pendingRefresh so a later scheduleTimeout can post again.
     */
    private void onTimeout() {
        if (viewModel.getCachedJson() == null) {
            binding.textView.setText(R.string.no_access_to_the_service);
            binding.noService.setVisibility(View.VISIBLE);
            binding.progressSpinner.getRoot().setVisibility(View.GONE);
            binding.button.setVisibility(View.VISIBLE);
            binding.button.setText(R.string.startup_no_network_retry_button_text);
        }
        pendingRefresh = null;
    }

    /**
     * Ignores null or empty JSON, and also ignores calls made before onCreateView created the
     * adapter. The tabs are created lazily on the first real data, and then each tab in order
     * receives showAlerts and refreshAdapter.
     */
    private void bindData(JSONObject jSONObject) {
        if (jSONObject != null && jSONObject.length() > 0 && fragments != null && tabAdapter != null) {
            if (fragments.size() == 0) {
                binding.noService.setVisibility(View.GONE);
                populateTabs();
            }
            int i = 0;
            while (i < fragments.size()) {
                try {
                    // A tab that is not a BaseAlertsFragment, or that fails while showing alerts,
                    // throws into the catch below. The loop then returns, so later tabs stay
                    // unrefreshed.
                    BaseAlertsFragment alertsFragment = (BaseAlertsFragment) tabAdapter.getItem(i);
                    alertsFragment.showAlerts(jSONObject);
                    alertsFragment.refreshAdapter();
                    tabAdapter.notifyDataSetChanged();
                    i++;
                } catch (Exception e) {
                    Log.e("ServiceInfoFragment", "", e);

                    return;
                }
            }
        }
    }

    /**
     * Tears down the tab state: it cancels the timeout, removes each tab's refresh listener so
     * tabs can no longer trigger reloads, drops the parent listener and removes the pager's page
     * views.
     */
    @Override
    public void onLoadEnd() {
        if (!(handler == null || pendingRefresh == null)) {
            handler.removeCallbacks(pendingRefresh);
            pendingRefresh = null;
        }
        for (Fragment fragment : fragments) {
            BaseAlertsFragment alertsFragment = (BaseAlertsFragment) fragment;
            if (alertsFragment != null) {
                alertsFragment.setListener(null);
            }
        }
        fragments.clear();
        listener = null;
        viewPager.removeAllViews();
    }

    /**
     * On becoming visible, forces a refresh. If nothing is cached yet, it shows loading and arms
     * the timeout. It then binds whatever is cached, and bindData ignores a null value.
     */
    @Override
    public void onVisibilityChanged(boolean z) {
        if (z) {
            if (!activated) {
                activated = true;
            }
            if (viewModel != null) {
                viewModel.refresh(true);
            }
            if (viewModel.getCachedJson() == null) {
                binding.button.setVisibility(View.GONE);
                binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
                binding.textView.setText(R.string.app_loading);
                binding.noService.setVisibility(View.VISIBLE);
                scheduleTimeout();
            }
            bindData(viewModel.getCachedJson());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = FragmentServiceInfoBinding.inflate(layoutInflater, viewGroup, false);
        ConstraintLayout constraintLayout = binding.getRoot();
        binding.noService.setVisibility(View.GONE);
        binding.textView.setText(R.string.app_loading);
        binding.button.setVisibility(View.GONE);
        binding.button.setOnClickListener(view -> onRetryClick(view));
        binding.container.removeAllViews();
        // The pager is created in code and given a generated id, because FragmentStatePagerAdapter
        // attaches its page fragments to a container by view id.
        viewPager = new CustomViewPager(requireActivity(), null);
        viewPager.setId(View.generateViewId());
        binding.container.addView(viewPager);
        binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), 1);
        // Keeps the pager's state out of the parent hierarchy's saved state, so tabs are rebuilt
        // from the view model rather than restored.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setPagingEnabled(true);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabAdapter);
        // The fragment instance can outlive its view, so the tab list and count are reset before a
        // fresh pager uses them.
        fragments.clear();
        tabCount = 0;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        binding.pageTabs.setupWithViewPager(viewPager);
        // Scoped to the activity, so cached JSON survives this fragment's view being recreated.
        viewModel = new ViewModelProvider(getActivity()).get(ServiceInfoViewModel.class);
        // The observer is bound to the view lifecycle and stops delivering once the view is
        // destroyed.
        viewModel.getResponseLiveData().observe(getViewLifecycleOwner(), str -> onDataReceived(str));
        viewModel.initialize(getActivity());
        // Cached data lets the tabs appear at once, with no loading state and no timeout.
        if (viewModel.getCachedJson() != null) {
            populateTabs();
            bindData(viewModel.getCachedJson());
        } else {
            binding.textView.setText(R.string.app_loading);
            binding.button.setVisibility(View.GONE);
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
            binding.noService.setVisibility(View.VISIBLE);
            scheduleTimeout();
        }

        return constraintLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onLoadEnd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onLoadEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause asks the parent listener, if one is set, to refresh.
        pauseCallback.onBack();

    }

    private void requestRefresh()
    {
        viewModel.refresh(true);

    }
    private Runnable createTimeoutTask() {
        return () -> onTimeout();
    }

    /**
     * The listener receives onRefresh on every pause until onLoadEnd clears it.
     */
    public void setListener(ServiceInfoListener serviceInfoListener) {
        listener = serviceInfoListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
