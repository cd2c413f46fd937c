/*
 * Hosts one WebPageFragment that shows the URL from the url intent extra, with the action bar
 * title hidden and resources in the app's current language.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ui.WebPageFragment;

import app.common.LocaleUtils;

import net.payiq.vilkku.R;

public class WebFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // May be null when the extra is absent; it is passed on unchanged as target_url.
        String url = getIntent().getStringExtra("url");

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        setContentView(R.layout.activity_single_fragment);

        // After recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new WebPageFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

            // commit only schedules the transaction, so these arguments are in place before the
            // fragment is created.
            Bundle args = new Bundle();
            args.putString("target_url", url);
            fragment.setArguments(args);
        }



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // super.attachBaseContext(newBase) manipulates
        // the context Android assigns to your activity.
        // And now this context is wrapped to proper one
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
