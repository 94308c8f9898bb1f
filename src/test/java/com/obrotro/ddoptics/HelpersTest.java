package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The helpers that the app offers to callers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void permissionsAnswerWhetherGrantedAndRequestWhatIsMissing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionUtils.requestStoragePermission(activity, activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertFalse(PermissionUtils.requestNetworkPermission(activity, activity));
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionUtils.requestContactsPermission(activity, activity);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(7, request.requestedPermissions.length);

        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
        assertTrue(PermissionUtils.requestStoragePermission(activity, activity));
        assertTrue(PermissionUtils.requestNetworkPermission(activity, activity));
    }

    @Test
    public void formatSizeTruncatesToTheLargestUnitWithSeparators() {
        assertEquals("1,000", ExceptionUtil.formatSize(1000));
        assertEquals("2KB", ExceptionUtil.formatSize(2048));
        assertEquals("4MB", ExceptionUtil.formatSize(5000000));
        assertEquals("1,430MB", ExceptionUtil.formatSize(1500000000L));
    }

    @Test
    public void exitAppFinishesTheFirstRegisteredActivity() {
        Activity first = Robolectric.setupActivity(Activity.class);
        Activity second = Robolectric.setupActivity(Activity.class);
        ExceptionUtil.addActivity(first);
        ExceptionUtil.addActivity(second);
        AppTest.trapExit(ExceptionUtil::exitApp);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }
}
