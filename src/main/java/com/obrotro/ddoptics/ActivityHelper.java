package com.obrotro.ddoptics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for the live view; each call goes before setContentView.
 */
public class ActivityHelper {
    /**
     * No title and no status bar, so the video fills the screen.
     */
    public static void applyWindowFlags(Context context, Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void applyScreenOn(Context context, Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The screen turns with the device: MainActivity handles portrait and landscape itself.
     */
    public static void applyOrientation(Context context, Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
