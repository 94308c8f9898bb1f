package com.obrotro.ddoptics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.beringoptics.xeye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import standin.DeviceStandIn;

/**
 * Starts the device stand-in at the app's device address, then the app as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected DeviceStandIn device;
    protected File ftpRoot;
    protected MainActivity main;

    @Before
    public void startDevice() throws Exception {
        // A new process: one storage path for the whole run, as the app's statics keep theirs.
        File storage = new File("target/phone-storage").getAbsoluteFile();
        deleteTree(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(FtpManager.class, "instance", null);
        FtpManager.containsMedia = false;
        ftpRoot = tmp.newFolder("ftp");
        device = DeviceStandIn.start(MainActivity.deviceHost, ftpRoot);
    }

    @After
    public void stopDevice() {
        if (main != null) {
            ReflectionHelpers.setField(main, "m_bExiting", true);
        }
        if (device != null) {
            device.stop();
        }
    }

    /** The phone's GL ES 2, which the live view needs, then the launcher activity. */
    protected MainActivity launch() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(info);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the storage permission request that the start makes
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the action with System.exit turned into a SecurityException, which is swallowed. */
    protected static void trapExit(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // the app's System.exit(0), kept from ending the test run
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Starts the next activity that the given one asks for, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** From the app's start, the file manager's remote browser, once it lists the device's files. */
    protected FtpBrowserActivity2 openRemoteBrowser() throws Exception {
        launch();
        click(main, R.id.mBtnFileBrowser);
        click(latestDialog(), R.id.mRomoteFile);
        FtpBrowserActivity2 browser = follow(main, FtpBrowserActivity2.class);
        await(() -> browser.getAdapter() != null);
        return browser;
    }
}
