package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beringoptics.xeye.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The local picker that the remote browser's upload opens. */
public class LocalPickerTest extends AppTest {
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileListAdapter) list.getAdapter()).getFileName(i));
        }
        return names;
    }

    private static String info(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fileInfo)).getText().toString();
    }

    @Test
    public void browsesFromTheRootTicksFilesAndReturnsThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        StringBuilder kilo = new StringBuilder();
        for (int i = 0; i < 2048; i++) {
            kilo.append('k');
        }
        write(new File(root, "pick/z.txt"), kilo.toString());
        write(new File(root, "pick/a.txt"), "");
        write(new File(root, "pick/sub/inner.txt"), "in");
        FtpBrowserActivity2 browser = openRemoteBrowser();
        shadowOf(browser).clickMenuItem(1);
        LocalFileBrowserActivity picker = follow(browser, LocalFileBrowserActivity.class);
        ListView list = picker.findViewById(R.id.LocalFilelist);
        Menu menu = shadowOf(picker).getOptionsMenu();
        list.performItemClick(null, names(list).indexOf("pick"), 0);
        assertEquals(Arrays.asList("sub", "a.txt", "z.txt"), names(list));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("2KB     " + today, info(list, 2));
        assertEquals(today, info(list, 1));

        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("inner.txt"), names(list));
        picker.findViewById(R.id.parentDir).performClick();
        assertEquals(Arrays.asList("sub", "a.txt", "z.txt"), names(list));
        list.performItemClick(null, 0, 0);
        picker.onBackPressed();
        assertEquals(Arrays.asList("sub", "a.txt", "z.txt"), names(list));

        list.performItemClick(null, 1, 0);
        assertEquals("no dir", ShadowToast.getTextOfLatestToast());
        picker.onBackPressed();
        assertTrue(names(list).contains("pick"));
        list.performItemClick(null, names(list).indexOf("pick"), 0);
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.homeDir).performClick();
        assertTrue(names(list).contains("pick"));
        list.performItemClick(null, names(list).indexOf("pick"), 0);
        picker.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(1).isEnabled());
        View row = null;
        for (int i = 1; i < 3; i++) {
            row = list.getAdapter().getView(i, null, list);
            ((CheckBox) row.findViewById(R.id.fileCheckItem)).setChecked(true);
        }
        // the ticked row, scrolled out and back, is drawn again
        list.getAdapter().getView(2, row, list);
        assertTrue(((CheckBox) row.findViewById(R.id.fileCheckItem)).isChecked());
        picker.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(1).isEnabled());
        shadowOf(picker).clickMenuItem(1);
        assertEquals(11, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(new File(root, "pick/a.txt").getPath(), new File(root, "pick/z.txt").getPath()),
                ExceptionUtil.selectedLocalFiles);

        // storage that can't be listed opens an empty picker
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "unreadable").toPath());
        shadowOf(browser).clickMenuItem(1);
        ListView none = follow(browser, LocalFileBrowserActivity.class).findViewById(R.id.LocalFilelist);
        assertEquals(0, none.getAdapter().getCount());
    }
}
