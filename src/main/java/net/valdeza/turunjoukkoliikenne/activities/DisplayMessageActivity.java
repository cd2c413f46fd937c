/*
 * Shows a message for a set time and then closes itself. onCreate reads the text, the timeout, the
 * check-mark flag and the status flag from the intent extras. onStart either plays the mark
 * animation next to the text or shows the text alone, and in both cases schedules finish after the
 * timeout. Back presses are ignored, so only these delayed calls close the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.binding.DisplayMessageBinding;

import app.common.StatusBarHelper;
import app.common.LocaleUtils;

import net.payiq.vilkku.R;

public class DisplayMessageActivity extends AppCompatActivity {

    private DisplayMessageBinding binding;
    private Animation inAnimation;
    private Animation outAnimation;
    private String displayText = "";
    private boolean checkMark = false;
    private boolean statusText = true;
    /**
     * Milliseconds before closing; 4000 when the extra is absent.
     */
    private int timeOut = 4000;

    /**
     * Shows a check mark, or a red X when statusText is false, and plays the move and fade
     * animations on it together. When the set ends, another finish is posted closeTime later, on
     * top of the one from setTimer. Both delays equal timeOut, and setTimer's delay counts from
     * onStart, so its finish comes first.
     */
    private void showResultAnimation(int closeTime) {

        binding.text.setText(displayText);
        binding.text.setVisibility(VISIBLE);
        String mark = getString(R.string.Check_mark);
        if (!statusText) {
            mark = getString(R.string.X_mark);
            binding.checkMark.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
        binding.checkMark.setText(mark);

        // Passing true makes the two animations share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(inAnimation);
        animationSet.addAnimation(outAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The mark becomes visible only once the animation starts.
                binding.checkMark.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Close the activity after the given delay once the animation ends
                new Handler(Looper.getMainLooper()).postDelayed(() -> finishActivity(), closeTime);
            }

            private void finishActivity() {

                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        binding.checkMark.startAnimation(animationSet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = DisplayMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.applyStatusBarColor(this, R.color.statusBarColor);

        binding.appBar.toolbarTitle.setText(R.string.app_name);

        // Load animations
        inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);

        // Hidden until onStart decides how to show it.
        binding.text.setVisibility(GONE);

        // getExtras() returns null when the intent carries no extras; the catch then leaves all
        // four fields at their defaults.
        try {
            displayText = this.getIntent().getExtras().getString("displayTxt", "");
            timeOut = this.getIntent().getExtras().getInt("timeOut", 4000);
            checkMark = this.getIntent().getExtras().getBoolean("checkMark", false);
            statusText = this.getIntent().getExtras().getBoolean("statusTxt", true);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (checkMark) {
            showResultAnimation(timeOut);
        } else {
            binding.text.setText(displayText);
            binding.text.setVisibility(VISIBLE);
        }

        setTimer();
    }

    private void setTimer(){
        Runnable checkMessageTimeout = () -> closeAfterTimeout();
        new Handler(Looper.getMainLooper()).postDelayed(checkMessageTimeout, timeOut);
    }

    private void closeAfterTimeout() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.wrapWithCurrentLanguage(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Left empty so the back key cannot dismiss the message before its timeout.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onStop() {
        super.onStop();
    }
}
