/*
 * Shows customer feedback options as swipeable tabbed pages. Each item parsed from the API
 * client's item list in the current language becomes either an embedded web page for its URL or a
 * dispute form tied to the id passed in the launching intent. onCreate builds the pager, parses
 * the items and then fills the fragment list. The inner adapter serves those prebuilt fragments
 * and takes its tab titles and page count from the activity's items, fragments and pageCount
 * fields, so the three must stay in step index by index. Link pages are told they are visible when
 * they are selected, and page 0 is also told through a resume callback.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.binding.CustomerFeedbackBinding;

import app.ui.DisputeFormFragment;
import app.ui.ExternalLinkFragment;
import app.ui.WebExternalPageFragment;

import app.common.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

import app.core.PaymentSdk;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ApiClient;

import app.net.CacheRegistry;

public class CustomerMultiFeedbackActivity extends AppCompatActivity {

    private CustomerFeedbackBinding binding;
    /**
     * Read from the "id" extra and left empty when the intent has no extras; every form page gets
     * this value.
     */
    private String feedbackId = "";
    /**
     * Position i holds the page for items.get(i); the adapter hands out these exact instances.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    CustomViewPager viewPager = null;
    private FeedbackPagerAdapter pagerAdapter = null;
    private ArrayList<FeedbackItem> items = new ArrayList<>();
    /**
     * The count the adapter reports; it stays 0 until populateFragments has filled the list.
     */
    private int pageCount = 0;

    /**
     * Rebuilds every page from items and then notifies the adapter, so pagerAdapter must already
     * exist. pageCount is zeroed first and set only once the list is complete, so getCount never
     * reports pages that have not been built yet.
     */
    private void populateFragments() {
        fragments.clear();
        pageCount = 0;
        for (FeedbackItem item : items) {
            if (item.hasUrl) {
                ExternalLinkFragment fragment = new ExternalLinkFragment();
                fragment.setLoadListener(new WebExternalPageFragment.LoadStateListener() {
                    @Override
                    public void onLoadStateChanged(int i) {

                    }

                    // Whichever link page reports that it resumed, only page 0 is marked visible,
                    // and only when the first item is a link; the other pages get their visibility
                    // call from onPageSelected.
                    @Override
                    public void onResumed() {
                        if (items.get(0).hasUrl)
                            ((WebExternalPageFragment) fragments.get(0)).onVisibilityChanged(true);
                    }
                });
                Bundle bun = new Bundle();
                // The URL can be empty when the item had a "url" key but no text for the current
                // language.
                bun.putString("target_url", item.url);
                fragment.setArguments(bun);
                fragments.add(fragment);
            } else {
                DisputeFormFragment fragment = DisputeFormFragment.newInstance(feedbackId);
                fragments.add(fragment);
            }
        }
        pageCount = fragments.size();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * One parsed entry; hasUrl tells populateFragments which kind of page to build.
     */
    private static class FeedbackItem {
        public String title = "";
        public String category = "";
        public Boolean hasUrl = false;
        public String url = "";
    }

    /**
     * Reads title and URL from per-language objects keyed by the language code, defaulting to
     * empty strings. Entries that are not JSON objects are skipped, so item positions can differ
     * from array positions. Example with language "fi":
     * {"category":"c","description":{"fi":"Palaute"},"url":{"en":"..."}} gives title "Palaute",
     * hasUrl true and url "", because hasUrl only checks that the key exists.
     */
    private ArrayList<FeedbackItem> parseFeedbackItems(JSONArray jsonItems, String language) {
        ArrayList<FeedbackItem> result = new ArrayList<>();

        if(jsonItems == null || jsonItems.length()<=0){
            return result;
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonObject;
            jsonObject = jsonItems.optJSONObject(i);
            if (jsonObject != null) {
                FeedbackItem item = new FeedbackItem();
                item.category = jsonObject.optString("category", "");
                JSONObject jDescription = jsonObject.optJSONObject("description");
                if (jDescription != null && jDescription.length()>0) {
                    item.title = jDescription.optString(language, "");
                }
                item.hasUrl = jsonObject.has("url");
                JSONObject jUrl = jsonObject.optJSONObject("url");
                if (jUrl != null && jUrl.length()>0) {
                    item.url = jUrl.optString(language, "");
                }
                result.add(item);
            }

        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = CustomerFeedbackBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            feedbackId = extras.getString("id", "");
        }

        // The pager is created in code and given a generated id, because a fragment pager adapter
        // needs a container id to attach its page fragments to.
        binding.container.removeAllViews();
        viewPager = new CustomViewPager(this, null);
        viewPager.setId(View.generateViewId());
        binding.container.addView(viewPager);
        pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager());

        ApiClient api = CacheRegistry.getClient();
        PaymentSdk context = PaymentSdk.getInstance();
        String language = context.getCurrentLanguage();
        items = parseFeedbackItems(api.getItems(), language);

        // Keeps the pager out of the parent's view-state save and restore; its pages come from
        // populateFragments each time onCreate runs.
        viewPager.setSaveFromParentEnabled(false);

        viewPager.setPagingEnabled(true);

        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedIndex) {
                // Relies on fragments.get(i) being the page for items.get(i), so the fragment for
                // a link item is an ExternalLinkFragment.
                if (items.get(selectedIndex).hasUrl) {
                    if (fragments != null && fragments.size() > 0) {
                        ((ExternalLinkFragment) fragments.get(selectedIndex)).onVisibilityChanged(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Tab labels come from getPageTitle, that is, from each item's title.
        binding.pageTabs.setupWithViewPager(viewPager);

        // Must run after items is parsed and the adapter is created, because it reads the first
        // and notifies the second.
        populateFragments();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class FeedbackPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        FeedbackPagerAdapter(FragmentManager fm) {
            // Behavior flag 1 lets only the current page's fragment reach the resumed state.
            super(fm, 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).title;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than creating a new one, so the list must stay
            // filled while the adapter uses it.
            return fragments.get(position);
        }
    }
}
