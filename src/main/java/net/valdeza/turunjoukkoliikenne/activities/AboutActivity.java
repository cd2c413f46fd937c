package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.AboutBinding;
import app.common.StatusBarHelper;
import app.core.AppInfo;
import net.payiq.vilkku.R;

/**
 * The settings' "About the app" page: its title and the app's version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutBinding binding = AboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);
        binding.titleText.setText(R.string.about_app);
        binding.buildInfo.setText(AppInfo.versionName);
    }
}
