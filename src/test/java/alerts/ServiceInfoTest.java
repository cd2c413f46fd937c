package alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.ImageLoader;
import app.config.AppSettings;
import app.core.PaymentSdk;
import app.dialog.ImageDialog;
import app.model.ApiResponse;
import backend.Backend;
import net.valdeza.turunjoukkoliikenne.activities.BackendTest;
import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ImageZoomActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoManageSubjectsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoSearchActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;

/** The service info tab, its interests screens and the image zoom against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A consumer logged in by an earlier test class may have left another language.
        PaymentSdk.getInstance().getApiClient().setLanguage("en");
        AppSettings.getInstance().remove("srvInfoSelections");
        File cached = AppSettings.getInstance().getFile("alerts.json");
        cached.delete();
        ImageLoader.init(app);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Also lets the clock on, for Picasso's batching thread.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private void fetchShopInfo() throws InterruptedException {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        PaymentSdk.getInstance().fetchServerAndShopInfo(r -> answer.compareAndSet(null, r), "force_skip_cache");
        waitFor("shop info", () -> answer.get() != null);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The row titles of a tab's alert list, top first. */
    private static List<String> titles(View tab) {
        RecyclerView list = tab.findViewById(R.id.alerts_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    private ServiceInfoFragment openTab(ActivityController<FragmentActivity> host) {
        ServiceInfoFragment tab = new ServiceInfoFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // As the main screen does when the tab is chosen.
        tab.onVisibilityChanged(true);
        return tab;
    }

    private static ViewPager pager(ServiceInfoFragment tab) {
        return (ViewPager) ((ViewGroup) tab.requireView().findViewById(R.id.container)).getChildAt(0);
    }

    private static View page(ServiceInfoFragment tab, int i) {
        ViewPager pager = pager(tab);
        pager.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).requireView();
    }

    @Test
    public void theTabShowsTheAlertsInTheirTabsFilteredByCategory() throws Exception {
        fetchShopInfo();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ServiceInfoFragment tab = openTab(host);
        waitFor("tabs", () -> pager(tab).getAdapter().getCount() == 3);
        assertEquals("Traffic announcements", pager(tab).getAdapter().getPageTitle(0));
        assertEquals("News", pager(tab).getAdapter().getPageTitle(1));
        assertEquals("My alerts", pager(tab).getAdapter().getPageTitle(2));
        View traffic = page(tab, 0);
        waitFor("traffic rows", () -> titles(traffic).size() == 2);
        // Bus first: the bus emergency, then the boat cancellation; the news and the untagged alert stay out.
        assertEquals(Arrays.asList("Line 7 not running", "Water bus cancelled"), titles(traffic));
        List<String> shown = texts(traffic, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("7") && shown.contains("Disruption") && shown.contains("Cancelled"));
        assertEquals(Arrays.asList("New timetables"), titles(page(tab, 1)));
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.noService).getVisibility());
    }

    @Test
    public void aServiceSwitchSortsItsAlertsFirstAndATappedRowExpandsWithItsImage() throws Exception {
        fetchShopInfo();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ServiceInfoFragment tab = openTab(host);
        waitFor("tabs", () -> pager(tab).getAdapter().getCount() == 3);
        View traffic = page(tab, 0);
        waitFor("traffic rows", () -> titles(traffic).size() == 2);
        traffic.findViewById(R.id.services_boat_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Water bus cancelled", "Line 7 not running"), titles(traffic));
        // A service without alerts detaches the list and says so.
        traffic.findViewById(R.id.services_bike_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(((RecyclerView) traffic.findViewById(R.id.alerts_list)).getAdapter());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains("There are no bike alerts."));
        ShadowDialog.getLatestDialog().dismiss();
        traffic.findViewById(R.id.services_bus_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Line 7 not running", "Water bus cancelled"), titles(traffic));
        RecyclerView list = traffic.findViewById(R.id.alerts_list);
        assertNull(list.getChildAt(0).findViewById(R.id.message));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(0);
        assertEquals("Road closed.", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image1).getVisibility());
        row.findViewById(R.id.scale_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        TouchImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        waitFor("the image in the dialog", () -> big.getDrawable() != null);
    }

    @Test
    public void anInterestChosenInTheSearchShowsUnderMyAlerts() throws Exception {
        fetchShopInfo();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ServiceInfoFragment tab = openTab(host);
        waitFor("tabs", () -> pager(tab).getAdapter().getCount() == 3);
        assertEquals(new ArrayList<String>(), titles(page(tab, 2)));

        ServiceInfoManageSubjectsActivity manage = Robolectric.buildActivity(ServiceInfoManageSubjectsActivity.class).setup().get();
        Button categories = manage.findViewById(R.id.subj_button5);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals("Categories", categories.getText().toString());
        manage.findViewById(R.id.subj_button4).performClick();
        Intent search = Shadows.shadowOf(manage).getNextStartedActivity();
        assertEquals(Arrays.asList("tags_subjects"), search.getStringArrayListExtra("SI_SUBJECT"));
        assertEquals("Select Subjects", search.getStringExtra("SI_HINT"));

        ActivityController<ServiceInfoSearchActivity> searching =
                Robolectric.buildActivity(ServiceInfoSearchActivity.class, search).setup();
        RecyclerView subjects = searching.get().findViewById(R.id.si_list_view);
        CheckBox line1 = subjects.getChildAt(0).findViewById(R.id.title);
        assertEquals("Line 1", line1.getText().toString());
        line1.performClick();
        searching.pause().stop();
        assertEquals(Arrays.asList("line-1"), AppSettings.getInstance().getValue("srvInfoSelections"));

        page(tab, 0);
        View mine = page(tab, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Line 1 on a detour"), titles(mine));
    }

    @Test
    public void withoutTheServiceTheCardOffersRetryAndRetryLoads() throws Exception {
        fetchShopInfo();
        backend.stop();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ServiceInfoFragment tab = openTab(host);
        ShadowLooper.idleMainLooper();
        View root = tab.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.noService).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.button).getVisibility());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("The service cannot be reached right now.", ((TextView) root.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.button).getVisibility());

        backend = Backend.start();
        ServiceInfoViewModel model = new ViewModelProvider(host.get()).get(ServiceInfoViewModel.class);
        waitFor("the failed retry", () -> !model.getLoadingLiveData().getValue());
        root.findViewById(R.id.button).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.button).getVisibility());
        waitFor("tabs after retry", () -> pager(tab).getAdapter().getCount() == 3);
        assertEquals(View.GONE, root.findViewById(R.id.noService).getVisibility());
    }

    /** A tab the service info fills before its view exists takes the alerts without failing. */
    @Test
    public void aTabFilledBeforeItsViewExistsTakesTheAlerts() throws Exception {
        JSONObject json = new JSONObject("{\"alerts\":[],\"tag_groups\":{}}");
        for (BaseAlertsFragment tab : new BaseAlertsFragment[] {new AlertsFragment(), new AlertsFragment2(), new InterestsFragment()}) {
            tab.showAlerts(json);
        }
    }

    /** An alert without a validity period is still listed under its title. */
    @Test
    public void anAlertWithoutAValidityPeriodShowsItsTitle() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        AlertsFragment tab = new AlertsFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.showAlerts(new JSONObject("{\"alerts\":[{\"tags\":[\"SERVICE_BUS\"],\"en\":{\"header\":\"Line 3 delayed\"}}],\"tag_groups\":{}}"));
        waitFor("the row", () -> titles(tab.requireView()).size() == 1);
        assertEquals(Arrays.asList("Line 3 delayed"), titles(tab.requireView()));
    }

    @Test
    public void theZoomScreenShowsItsImageAndADoubleTapTogglesTheZoom() throws Exception {
        Intent intent = new Intent(app, ImageZoomActivity.class).putExtra("ImageUrl", backend.url() + "/images/roadworks.png");
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        TouchImageView image = zoom.findViewById(R.id.imageView);
        waitFor("the image", () -> image.getDrawable() != null);
        doubleTap(image);
        assertEquals(2f, image.getCurrentZoom(), 0f);
        Thread.sleep(600);
        doubleTap(image);
        assertEquals(1f, image.getCurrentZoom(), 0f);
    }

    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 50, t + 100, t + 150}) {
            int action = at == t || at == t + 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 5, 5, 0));
        }
    }
}
