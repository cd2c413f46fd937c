/*
 * Process-wide singleton that raises an activity window's brightness to a preset level at or above
 * the stored baseline, and can restore that baseline. storeOriginalBrightness captures the
 * baseline and picks a level, adjustBrightness applies it, and restoreBrightness reapplies the
 * stored original. All three share originalBrightness, systemBrightness and levelIndex.
 */
package app.common;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

public class BrightnessHelper {

    /**
     * -1 means no value; it equals WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which
     * storeOriginalBrightness compares against.
     */
    private float originalBrightness = -1;
    private float systemBrightness = -1;

    private int levelIndex = 0;
    /**
     * Must stay in ascending order, because selectLevel walks it upward.
     */
    final private ArrayList<Float> brightnessLevels = new ArrayList<>();

    private BrightnessHelper() {
        brightnessLevels.add(0.80f);
        brightnessLevels.add(1.00f);
    }

    /**
     * Picks the first level above the baseline, capped at the last one. With a baseline of 0.5,
     * the loop never runs and the index is 0. With 0.9, it moves to index 1 and stops at 1.00.
     * With 1.0, it reaches 2, which is out of range, so it steps back to 1. A missing baseline of
     * -1 gives 0.
     */
    private void selectLevel() {

        float originalValue = originalBrightness;
        // fall back to the system brightness when no original value is stored
        if (originalValue == -1f && systemBrightness > 0f) {
            originalValue = systemBrightness;
        }
        levelIndex = 0;
        float checkLevel = brightnessLevels.get(0);
        while (checkLevel <= originalValue) {
            ++levelIndex;
            if (levelIndex >= brightnessLevels.size()) {
                --levelIndex;
                break;
            }
            checkLevel = brightnessLevels.get(levelIndex);
        }
    }

    static private BrightnessHelper instance;
    /**
     * Created lazily on first call, so the stored state is kept across activities.
     */
    static public BrightnessHelper getInstance() {
        if (instance == null) {
            instance = new BrightnessHelper();
        }
        return  instance;
    }


    private void applyBrightness(Activity activity, float newBrightness) {
        try {
            if (activity != null) {
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = newBrightness;
                activity.getWindow().setAttributes(attributes);
                activity.getWindow().addFlags(4);
            }
        } catch (Exception e) {
            Log.e("BrightnessHelper", "Exception in setBrightness", e);

        }
    }

    /**
     * newBrightness is read before the comparison below, so a reselect there changes levelIndex
     * only for later calls; this call still applies the value already read.
     */
    public void adjustBrightness(final Activity activity) {

        if (levelIndex >= brightnessLevels.size()){
            // index out of range, select the level again
            selectLevel();
        }
        float newBrightness = brightnessLevels.get(levelIndex);

        float originalValue = originalBrightness;
        // fall back to the system brightness when no original value is stored
        if (originalValue == -1f && systemBrightness > 0f){
            originalValue = systemBrightness;
        }
        if (originalValue > newBrightness){
            // the stored brightness is above the chosen level, select again
            selectLevel();
        }

        applyBrightness(activity, newBrightness);
    }

    /**
     * If no original was captured, -1 is applied, which leaves the window to follow the system
     * setting.
     */
    public void restoreBrightness(Activity activity){
        applyBrightness(activity, originalBrightness);
    }


    /**
     * Should run before adjustBrightness, which otherwise uses level 0.
     */
    public void storeOriginalBrightness(Activity activity){

        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        // no original value yet: read the system brightness
        if (originalBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            try {
                // Dividing by 255.0f puts the setting on the window's fractional scale.
                // originalBrightness stays -1 on this branch, so every later call reads the system
                // value again.
                systemBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();

                // fall back to the window's brightness
                originalBrightness = localLayoutParams.screenBrightness;
            }
        } else {
            // an original value exists, take the window's current brightness
            originalBrightness = localLayoutParams.screenBrightness;
        }

        selectLevel();
    }

}
