/*
 * Runs an endlessly repeating fade animation on an ImageView as a loading indicator and announces
 * the start and end of loading for accessibility. The running flag pairs start and stop, so extra
 * calls to either are ignored until the other has run.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.payiq.vilkku.R;

public class LoadingIndicator  {

    private final Context context;
    private final ImageView view;
    private final Animation fadeOutAnimation;
    private final Animation fadeInAnimation;

    private boolean running = false;

    public LoadingIndicator(Context context, ImageView v) {
        this.context = context;
        this.view = v;
        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_from_alpha1to0);
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_1);
    }

    /**
     * Both loaded animations are fields reused on every start, so their repeat settings are simply
     * applied again, and AnimationSet(true) makes them share the set's interpolator. The view is
     * made visible in onAnimationRepeat, so a view that starts hidden appears only after the first
     * cycle.
     */
    public void start() {
        try {
            if (!running) {
                AnimationSet animationSet = new AnimationSet(true);
                fadeOutAnimation.setRepeatCount(Animation.INFINITE);
                fadeInAnimation.setRepeatCount(Animation.INFINITE);

                fadeOutAnimation.setRepeatMode(Animation.RESTART);
                fadeInAnimation.setRepeatMode(Animation.RESTART);
                animationSet.addAnimation(fadeOutAnimation);
                animationSet.addAnimation(fadeInAnimation);
                animationSet.setRepeatMode(Animation.RESTART);
                animationSet.setRepeatCount(Animation.INFINITE);
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
                running = true;
                view.announceForAccessibility(context.getResources().getString(R.string.app_loading));
                view.startAnimation(animationSet);
            }
        } catch (Exception e) {
            new StringBuilder().append("").append(e.getMessage());
        }
    }

    /**
     * Hides the view with GONE before clearing the animation, so the next start shows it again
     * only at its first repeat. Exceptions here and in start are swallowed.
     */
    public void stop() {
        try {
            if (running) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
                view.announceForAccessibility(context.getResources().getString(R.string.accessibility_loading_complete));
                running = false;
            }
        } catch (Exception e) {
            new StringBuilder().append("").append(e.getMessage());
        }
    }
}
