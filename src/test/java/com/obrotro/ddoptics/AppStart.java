package com.obrotro.ddoptics;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.beringoptics.xeye.R;

import org.junit.Test;

import java.io.File;

/**
 * The app's start (README): the device stand-in at the device's address, then the launcher
 * activity in Robolectric; prints what the main screen shows once the first link check answers.
 */
public class AppStart extends AppTest {
    @Override
    public void startDevice() throws Exception {
        ftpRoot = new File("target/device-ftp");
        if (!Boolean.getBoolean("device.down")) {
            device = standin.DeviceStandIn.start(MainActivity.deviceHost, ftpRoot);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        final ImageButton wifi = activity.findViewById(R.id.mBtnWifiOnOff);
        await(() -> shadowOf(wifi.getDrawable()).getCreatedFromResId() != R.drawable.wifi_disabled
                || !shown(activity.findViewById(R.id.mGlView)));
        int icon = shadowOf(wifi.getDrawable()).getCreatedFromResId();
        System.out.println("device " + MainActivity.deviceHost + ": "
                + (icon == R.drawable.wifi_disabled ? "unreachable" : "linked")
                + "; Wi-Fi icon " + activity.getResources().getResourceEntryName(icon)
                + "; live view " + (shown(activity.findViewById(R.id.mGlView)) ? "shown" : "hidden")
                + "; top bar " + (shown(activity.findViewById(R.id.ll_top_bg)) ? "shown" : "hidden")
                + "; bottom bar " + (shown(activity.findViewById(R.id.view_bottom)) ? "shown" : "hidden"));
    }
}
