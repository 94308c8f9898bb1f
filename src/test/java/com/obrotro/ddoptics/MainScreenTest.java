package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beringoptics.xeye.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

import standin.DeviceStandIn;

/** The main screen's jobs, against the device stand-in. */
public class MainScreenTest extends AppTest {
    /**
     * Gives the drawable resource id the button's image was created from, as Robolectric's shadow
     * records it, so tests compare R.drawable ids rather than Drawable objects.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Lists files in saveDir whose names start with prefix; File.listFiles gives null, not an
     * empty array, when saveDir is not a directory, so callers use it only after launch has made
     * the folder.
     */
    private File[] saved(String prefix) {
        return new File(MainActivity.saveDir).listFiles((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void startOpensTheLiveViewLinkedToTheDevice() throws Exception {
        // An RSSI of -60 is what this test expects the screen to show as wifi_3; the connection
        // info is set before launch.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf(wifi).setConnectionInfo(info);
        launch();
        // The top bar hiding is the sign this test waits on that the device link came up, and the
        // live view checks only hold after it.
        await(() -> !shown(main.findViewById(R.id.ll_top_bg)));
        assertTrue(shown(main.findViewById(R.id.mGlView)));
        assertEquals(R.drawable.wifi_3, icon(R.id.mBtnWifiOnOff));
        assertTrue(new File(MainActivity.saveDir).isDirectory());
        // Index 1 of the last permission request must be the write-storage permission, so
        // reordering the permissions the activity asks for breaks this check.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void startsOnApi27WithNoActiveNetwork() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // SDK_INT is a static field shared by every test in the JVM; it is set to API 27 (O_MR1)
        // only for launch, and the finally sets it back even if launch throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            launch();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // With no active network, the activity's ssid field holds the text unknown id.
        assertEquals("unknown id", ReflectionHelpers.getField(main, "ssid"));
    }

    @Test
    public void deviceDownShowsTheDisabledIconAndTheBars() throws Exception {
        launch();
        await(() -> !shown(main.findViewById(R.id.ll_top_bg)));
        device.stop();
        device = null;
        await(() -> icon(R.id.mBtnWifiOnOff) == R.drawable.wifi_disabled);
        assertTrue(shown(main.findViewById(R.id.ll_top_bg)));
        assertTrue(shown(main.findViewById(R.id.view_bottom)));
        assertFalse(shown(main.findViewById(R.id.mGlView)));
    }

    @Test
    public void playPauseIconFollowsPlayback() {
        launch();
        // The first click starts playback, so the button then offers pause; the second click
        // pauses and the play icon returns.
        click(main, R.id.mBtnPlayPause);
        assertEquals(R.drawable.btn_pause, icon(R.id.mBtnPlayPause));
        click(main, R.id.mBtnPlayPause);
        assertEquals(R.drawable.btn_play, icon(R.id.mBtnPlayPause));
    }

    @Test
    public void recordWritesAVideoWithTheTimerRunning() throws Exception {
        launch();
        TextView timer = main.findViewById(R.id.mRecorderTimer);
        click(main, R.id.mBtnRecordMobile);
        // One file appears at once on the click, named video_ followed by 14 digits and .mp4;
        // snapshots use the same pattern with img_ and .jpg.
        assertEquals(1, saved("video_").length);
        assertTrue(saved("video_")[0].getName().matches("video_\\d{14}\\.mp4"));
        // While recording, the timer reads hours, minutes and seconds; once stopped it is hidden
        // and reset to the shorter 00:00 form, so the asserts expect two formats.
        await(() -> timer.getText().toString().equals("00:00:01"));
        assertTrue(shown(timer));
        click(main, R.id.mBtnRecordMobile);
        assertFalse(shown(timer));
        assertEquals("00:00", timer.getText().toString());
    }

    @Test
    public void recordAndSnapshotRefusedGiveTheirToasts() throws Exception {
        launch();
        // File.delete removes a directory only when it is empty, so this relies on nothing being
        // saved yet; without the folder, recording and snapshot both fail with their own toasts,
        // and the timer must stay hidden.
        new File(MainActivity.saveDir).delete();
        click(main, R.id.mBtnRecordMobile);
        awaitToast(main.getString(R.string.ftsr));
        assertFalse(shown(main.findViewById(R.id.mRecorderTimer)));
        click(main, R.id.mBtnSnapshot);
        awaitToast(main.getString(R.string.fttp));
    }

    @Test
    public void snapshotWritesAJpegWithTheShutterSound() throws Exception {
        launch();
        click(main, R.id.mBtnSnapshot);
        awaitToast(main.getString(R.string.success));
        File[] pictures = saved("img_");
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().matches("img_\\d{14}\\.jpg"));
        // A JPEG starts with the bytes 0xFF 0xD8, so the first two bytes show that image data was
        // written.
        try (FileInputStream in = new FileInputStream(pictures[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The SoundPool is read from the activity's soundPool field by reflection, and its shadow
        // records which raw resources were played.
        SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.camera_click));
    }

    @Test
    public void wifiInfoShowsTheDeviceVersionAndSerial() throws Exception {
        launch();
        // The Wi-Fi info dialog appears asynchronously, so the test waits until an alert dialog is
        // showing before reading its text views.
        click(main, R.id.mBtnWifiOnOff);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Dialog info = latestDialog();
        assertEquals(DeviceStandIn.VERSION, ((TextView) info.findViewById(R.id.mWiFiDialogTextDeviceVersion)).getText().toString());
        assertEquals(DeviceStandIn.HWID, ((TextView) info.findViewById(R.id.mWiFiDialogTextHardwareSN)).getText().toString());
        assertEquals("unknown id", ((TextView) info.findViewById(R.id.mWiFiDialogTextSSID)).getText().toString());
    }

    /**
     * Opens the settings dialog, clicks one of its buttons and returns the dialog that click
     * opened; latestDialog is read twice because the second read sees the newer dialog.
     */
    private Dialog setting(int button) {
        click(main, R.id.mBtnSetting);
        click(latestDialog(), button);
        return latestDialog();
    }

    private void enter(Dialog dialog, int field, String text, int ok) {
        ((EditText) dialog.findViewById(field)).setText(text);
        click(dialog, ok);
    }

    private void awaitRebootPromptAndConfirm() throws Exception {
        await(() -> main.getString(R.string.tip_reboot_device).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> device.reboots == 1);
    }

    @Test
    public void newWifiNameReachesTheDeviceThenReboots() throws Exception {
        launch();
        enter(setting(R.id.mSettingDialogBtnUpdateSSID), R.id.mUpdateSSIDDialogEditSSID, "CamNet_2", R.id.mUpdateSSIDDialogBtnOk);
        awaitToast(main.getString(R.string.ssws));
        assertEquals("CamNet_2", device.ssid);
        awaitRebootPromptAndConfirm();
    }

    @Test
    public void badWifiNamesGiveTheirToastAndSendNothing() throws Exception {
        launch();
        for (String name : new String[]{"Cam Net", "", "123456789012345678901234567890123"}) {
            enter(setting(R.id.mSettingDialogBtnUpdateSSID), R.id.mUpdateSSIDDialogEditSSID, name, R.id.mUpdateSSIDDialogBtnOk);
            awaitToast(main.getString(R.string.ftsws_length));
        }
        assertEquals(DeviceStandIn.FACTORY_SSID, device.ssid);
    }

    @Test
    public void newWifiPasswordReachesTheDeviceThenReboots() throws Exception {
        launch();
        // 1234567 is 7 characters, one under the 8 minimum, so ftswp_length shows and the factory
        // password stays; pass word 16 chr is exactly 16, the maximum, and spaces are accepted in
        // passwords though not in names.
        enter(setting(R.id.mSettingDialogBtnUpdatePWD), R.id.mUpdatePWDDialogEditPwd, "1234567", R.id.mUpdatePWDDialogBtnOk);
        awaitToast(main.getString(R.string.ftswp_length));
        assertEquals(DeviceStandIn.FACTORY_PASSWORD, device.password);
        enter(setting(R.id.mSettingDialogBtnUpdatePWD), R.id.mUpdatePWDDialogEditPwd, "pass word 16 chr", R.id.mUpdatePWDDialogBtnOk);
        awaitToast(main.getString(R.string.sswp));
        assertEquals("pass word 16 chr", device.password);
        awaitRebootPromptAndConfirm();
    }

    @Test
    public void syncSetsTheDeviceClock() throws Exception {
        launch();
        setting(R.id.mSettingDialogBtnSyncTime);
        awaitToast(main.getString(R.string.sts));
        assertTrue(device.clock.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void factoryResetAfterConfirmation() throws Exception {
        launch();
        device.ssid = "Renamed";
        setting(R.id.mSettingDialogBtnFactoryReset);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Renamed", device.ssid);
        setting(R.id.mSettingDialogBtnFactoryReset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(main.getString(R.string.success_f_r));
        assertEquals(DeviceStandIn.FACTORY_SSID, device.ssid);
    }

    @Test
    public void connectOpensTheWifiSettings() {
        launch();
        click(main, R.id.connect_wifi);
        // The button starts an Intent with the system Wi-Fi settings action, which
        // getNextStartedActivity takes off Robolectric's queue.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOnVideoTogglesTheBottomBarWhichHidesItself() {
        launch();
        View bar = main.findViewById(R.id.view_bottom);
        View video = main.findViewById(R.id.mGlView);
        long now = SystemClock.uptimeMillis();
        // The bar starts shown, so the first touch on the video hides it and the second shows it
        // again; each event is an ACTION_DOWN at (1, 1) with no meta state.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shown(bar));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shown(bar));
        // Running five seconds of the main looper must hide the bar again with no further touch.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(shown(bar));

        // A landscape configuration copied from the current one must hide the connect bar.
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(landscape);
        assertFalse(shown(main.findViewById(R.id.connect_bar)));
    }

    @Test
    public void backAsksToExitAndYesStopsAndEnds() throws Exception {
        launch();
        // Recording is started first so the confirmed exit has a recording to stop, which the
        // hidden timer afterwards shows.
        click(main, R.id.mBtnRecordMobile);
        main.onBackPressed();
        // The negative button keeps the activity; idle lets any queued work run before checking
        // that it is not finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button ends the activity; the queued work runs through trapExit, and
        // afterwards the video core's host field must be null.
        trapExit(AppTest::idle);
        assertTrue(main.isFinishing());
        assertFalse(shown(main.findViewById(R.id.mRecorderTimer)));
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(main, "m_VideoCore"), "host"));
    }

    @Test
    public void fileManagerLocalOpensTheGallery() {
        launch();
        // The file manager dialog carries the FileManager title, and its local button starts
        // LookbackActivity.
        click(main, R.id.mBtnFileBrowser);
        Dialog manager = latestDialog();
        assertEquals(main.getString(R.string.FileManager), ((TextView) manager.findViewById(R.id.title)).getText().toString());
        click(manager, R.id.mLocalFile);
        assertEquals(LookbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
