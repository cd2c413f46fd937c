/*
 * Shows a help page for a topic passed in the launching intent, inside one link fragment in a
 * single container. The fragment gets a "help" command whose parameter joins the topic and the
 * SDK's current language. After recreation, the restored fragment is looked up instead of being
 * created again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import app.common.LocaleUtils;
import app.core.PaymentSdk;
import app.ui.ExternalLinkFragment;

import net.payiq.vilkku.R;

public class HelpActivity extends AppCompatActivity {
    private ExternalLinkFragment fragment = null;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context before super makes this activity's resources use the current
        // language.
        Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String topic = intent.getStringExtra("HELP_TOPIC");
        // Without the extra, the literal "topic" is used, so the parameter becomes "topic/"
        // followed by the language.
        if(topic == null)
            topic = "topic";

        setContentView(R.layout.activity_single_fragment);

        // Only on first creation: the fragment manager restores the fragment itself after
        // recreation, so adding it again would stack a duplicate.
        if(savedInstanceState == null) {

            fragment = new ExternalLinkFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();

            PaymentSdk appManager = PaymentSdk.getInstance();
            String lang = appManager.getCurrentLanguage();

            Bundle apiData = new Bundle();
            apiData.putString("command", "help");
            apiData.putBoolean("set_user_login", false);
            // For example, topic "tickets" with language "fi" gives "tickets/fi".
            apiData.putString("command_params", topic + "/" + lang);

            fragment.setArguments(apiData);
        } else {
            /// Restored fragment after recreation
            fragment = (ExternalLinkFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if(fragment != null)
            fragment.onVisibilityChanged(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
