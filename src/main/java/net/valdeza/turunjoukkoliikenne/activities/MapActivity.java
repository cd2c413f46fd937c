/*
 * Shows one MapWebFragment filling the screen, with the toolbar hidden, and passes it the "url"
 * intent extra as its "target_url" argument. onStart tells the fragment it is visible.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.binding.SingleFragmentBinding;

import app.common.LocaleUtils;
import app.common.StatusBarHelper;

import app.ui.MapWebFragment;

import net.payiq.vilkku.R;

public class MapActivity extends AppCompatActivity {
    private SingleFragmentBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SingleFragmentBinding.inflate(getLayoutInflater());
        // May be null when the extra is absent; it is forwarded unchanged.
        String url = getIntent().getStringExtra("url");
        setContentView(binding.linearLayout);
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        binding.toolbar.toolbar.setVisibility(View.GONE);

        Fragment fragment;
        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so it is added only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            fragment = new MapWebFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, fragment).commit();

            Bundle bundle = new Bundle();
            bundle.putString("target_url", url);
            fragment.setArguments(bundle);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLanguage(newBase));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page loads when the fragment is told it shows, as a tab is in the main screen.
        MapWebFragment fragment = (MapWebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The null check covers a container that holds no fragment, so the cast is skipped instead
        // of failing.
        if (fragment != null)
            fragment.onVisibilityChanged(true);
    }
}
