package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.beringoptics.xeye.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The remote browser's jobs, from the main screen's file manager, against the stand-in's FTP server. */
public class RemoteFilesTest extends AppTest {
    /**
     * Set by openRemote; every helper below reads it, so each test must open the browser first.
     */
    private FtpBrowserActivity2 browser;

    @Before
    public void remoteFiles() throws Exception {
        // a.txt is 5 bytes and b.txt 11; the download test resumes b.txt from a 3-byte local copy.
        write(new File(ftpRoot, "a.txt"), "alpha");
        write(new File(ftpRoot, "b.txt"), "bravo-bravo");
        write(new File(ftpRoot, "docs/inner.txt"), "inside");
        write(new File(ftpRoot, "pics/p1.jpg"), "picture one");
        write(new File(ftpRoot, "pics/p2.png"), "picture two");
    }

    private void openRemote() throws Exception {
        browser = openRemoteBrowser();
    }

    /**
     * Names in adapter position order, so an index into this list is the row position the clicking
     * helpers pass on.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < browser.getAdapter().getCount(); i++) {
            names.add(browser.getAdapter().getFileName(i));
        }
        return names;
    }

    private static Set<String> set(List<String> names) {
        return new HashSet<>(names);
    }

    /**
     * Compares as sets, so order and duplicates are ignored; the listing must hold exactly these
     * names before the wait ends.
     */
    private void awaitNames(String... names) throws Exception {
        await(() -> set(names()).equals(new HashSet<>(Arrays.asList(names))));
    }

    private void open(String name) {
        ((ListView) browser.findViewById(R.id.ftpList)).performItemClick(null, names().indexOf(name), 0);
    }

    /**
     * Builds a fresh row for the name's position and ticks its box; the later menu actions see the
     * tick only through that checkbox change, and the row is returned so a test can pass it back
     * as a recycled view.
     */
    private View tick(String name) {
        int position = names().indexOf(name);
        ListView list = browser.findViewById(R.id.ftpList);
        View row = browser.getAdapter().getView(position, null, list);
        ((CheckBox) row.findViewById(R.id.fileCheckItem)).setChecked(true);
        return row;
    }

    /**
     * Item ids as the tests use them: 1 upload, 2 download ticked, 3 delete ticked, 4 cut, 5 copy,
     * 6 jump to the top; idle runs the work the item queued.
     */
    private void menu(int id) {
        shadowOf(browser).clickMenuItem(id);
        idle();
    }

    /**
     * Calls the long-click listener directly and returns the dialog it showed; its items differ by
     * row type, as used here: on a file 0 renames, on a folder 0 deletes and 1 downloads.
     */
    private AlertDialog longPress(String name) {
        ListView list = browser.findViewById(R.id.ftpList);
        list.getOnItemLongClickListener().onItemLongClick(list, null, names().indexOf(name), 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsFoldersFirstOpensOneBackOrRootGoesUpThenCloses() throws Exception {
        openRemote();
        awaitNames("docs", "pics", "a.txt", "b.txt");
        // Folders come first, in either order, before the files.
        assertEquals(set(Arrays.asList("docs", "pics")), set(names().subList(0, 2)));
        open("docs");
        awaitNames("inner.txt");
        // The title shows the current path with a trailing slash.
        assertEquals("/docs/", browser.getTitle().toString());
        // Back from docs returns one level up.
        back(browser);
        awaitNames("docs", "pics", "a.txt", "b.txt");
        assertEquals("/", browser.getTitle().toString());
        open("docs");
        awaitNames("inner.txt");
        // Item 6 jumps from docs straight to the top listing.
        menu(6);
        awaitNames("docs", "pics", "a.txt", "b.txt");
        // Back at the top closes the browser and disconnects the shared FtpManager client.
        back(browser);
        assertTrue(browser.isFinishing());
        await(() -> !FtpManager.client.isConnected());
    }

    @Test
    public void uploadsTwoLocalFilesResumingAPartialCopy() throws Exception {
        // big is 500 characters of 0123456789 repeated; the 10-byte remote two.txt is a partial
        // upload, so resuming from offset 10 must give the 10 Xs followed by big from index 10,
        // 500 bytes in all.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            big.append(i % 10);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "up");
        write(new File(folder, "one.txt"), "first file");
        write(new File(folder, "two.txt"), big.toString());
        write(new File(ftpRoot, "two.txt"), "XXXXXXXXXX");
        openRemote();
        menu(1);
        // The request Intent is taken before following the picker, so receiveResult can answer
        // that exact request.
        Intent request = shadowOf(browser).peekNextStartedActivityForResult().intent;
        LocalFileBrowserActivity picker = follow(browser, LocalFileBrowserActivity.class);
        ListView files = picker.findViewById(R.id.LocalFilelist);
        // Opens the up folder in the picker, then ticks its first two rows, one.txt and two.txt,
        // its only entries.
        files.performItemClick(null, LocalPickerTest.names(files).indexOf("up"), 0);
        for (int i = 0; i < 2; i++) {
            ((CheckBox) files.getAdapter().getView(i, null, files).findViewById(R.id.fileCheckItem)).setChecked(true);
        }
        shadowOf(picker).clickMenuItem(1);
        assertTrue(picker.isFinishing());
        // The result carries null data, so the picked files reach the browser without the result
        // Intent.
        shadowOf(browser).receiveResult(request, shadowOf(picker).getResultCode(), null);
        awaitNames("docs", "pics", "a.txt", "b.txt", "one.txt", "two.txt");
        assertEquals("first file", read(new File(ftpRoot, "one.txt")));
        assertEquals("XXXXXXXXXX" + big.substring(10), read(new File(ftpRoot, "two.txt")));
    }

    @Test
    public void downloadsTheTickedFilesResumingAPartialCopyAndAFolder() throws Exception {
        // a 3 GiB video, already downloaded whole
        try (RandomAccessFile remote = new RandomAccessFile(new File(ftpRoot, "long.mp4"), "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, over the int maximum of 2,147,483,647, so sizes
            // must be handled as long; the local copy of the same length must count as complete.
            remote.setLength(3L << 30);
        }
        openRemote();
        awaitNames("docs", "pics", "a.txt", "b.txt", "long.mp4");
        // A 3-byte local b.txt makes the download resume at offset 3: YYY plus vo-bravo from the
        // 11-byte remote file gives YYYvo-bravo, length 11, which the wait checks; a.txt has no
        // local copy and comes whole.
        write(new File(MainActivity.saveDir, "b.txt"), "YYY");
        try (RandomAccessFile local = new RandomAccessFile(new File(MainActivity.saveDir, "long.mp4"), "rw")) {
            local.setLength(3L << 30);
        }
        tick("long.mp4");
        tick("a.txt");
        tick("b.txt");
        menu(2);
        await(() -> new File(MainActivity.saveDir, "a.txt").exists()
                && new File(MainActivity.saveDir, "b.txt").length() == 11);
        assertEquals("alpha", read(new File(MainActivity.saveDir, "a.txt")));
        assertEquals("YYYvo-bravo", read(new File(MainActivity.saveDir, "b.txt")));
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 on a folder downloads it; its file lands directly in saveDir, not under a docs
        // folder.
        shadowOf(longPress("docs")).clickOnItem(1);
        assertEquals("inside", read(new File(MainActivity.saveDir, "inner.txt")));
    }

    @Test
    public void deletesTheTickedFilesAndAFolderWithAllItHolds() throws Exception {
        openRemote();
        awaitNames("docs", "pics", "a.txt", "b.txt");
        // This ticked row is handed back below as the convertView for docs; docs survives the
        // delete, so the reused view's tick must not carry over to the folder.
        View row = tick("a.txt");
        tick("b.txt");
        // the ticked row's view, scrolled out, comes back for the folder's row
        browser.getAdapter().getView(names().indexOf("docs"), row, browser.findViewById(R.id.ftpList));
        menu(3);
        awaitNames("docs", "pics");
        assertFalse(new File(ftpRoot, "a.txt").exists());
        assertFalse(new File(ftpRoot, "b.txt").exists());
        // Item 0 on a folder deletes it with its contents, and the success toast text is fixed in
        // English.
        shadowOf(longPress("docs")).clickOnItem(0);
        awaitNames("pics");
        assertFalse(new File(ftpRoot, "docs").exists());
        assertEquals("delete file success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesAFileAndAnEmptyNameRenamesNothing() throws Exception {
        openRemote();
        awaitNames("docs", "pics", "a.txt", "b.txt");
        // An empty name shows the name isn't null toast and renames nothing; c.txt then replaces
        // a.txt and keeps its content.
        shadowOf(longPress("a.txt")).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("name isn't null", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ftpRoot, "a.txt").exists());
        shadowOf(longPress("a.txt")).clickOnItem(0);
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("c.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNames("docs", "pics", "b.txt", "c.txt");
        assertEquals("alpha", read(new File(ftpRoot, "c.txt")));
    }

    @Test
    public void cutAndCopyTheTickedFilesPasteInAnotherFolder() throws Exception {
        openRemote();
        awaitNames("docs", "pics", "a.txt", "b.txt");
        tick("a.txt");
        // Cut shows the paste bar; pasting in docs moves a.txt there and hides the bar.
        menu(4);
        assertTrue(shown(browser.findViewById(R.id.pasteBar)));
        open("docs");
        awaitNames("inner.txt");
        browser.findViewById(R.id.paste).performClick();
        awaitNames("inner.txt", "a.txt");
        assertFalse(new File(ftpRoot, "a.txt").exists());
        assertFalse(shown(browser.findViewById(R.id.pasteBar)));
        // c.txt is written straight into ftpRoot and shows once back reloads the top listing.
        write(new File(ftpRoot, "c.txt"), "charlie");
        back(browser);
        awaitNames("docs", "pics", "b.txt", "c.txt");
        tick("b.txt");
        // Copy leaves the source in place, unlike cut.
        menu(5);
        open("docs");
        awaitNames("inner.txt", "a.txt");
        browser.findViewById(R.id.paste).performClick();
        awaitNames("inner.txt", "a.txt", "b.txt");
        assertEquals("bravo-bravo", read(new File(ftpRoot, "docs/b.txt")));
        assertTrue(new File(ftpRoot, "b.txt").exists());

        // a file gone from the device before the paste is not copied
        back(browser);
        awaitNames("docs", "pics", "b.txt", "c.txt");
        tick("c.txt");
        menu(5);
        // c.txt is removed on the server after the copy is marked but before the paste, which then
        // copies nothing.
        new File(ftpRoot, "c.txt").delete();
        open("docs");
        awaitNames("inner.txt", "a.txt", "b.txt");
        browser.findViewById(R.id.paste).performClick();
        back(browser);
        awaitNames("docs", "pics", "b.txt");
        assertFalse(new File(ftpRoot, "docs/c.txt").exists());
    }

    @Test
    public void aFolderOfMediaOpensTheGalleryInRemoteMode() throws Exception {
        // video is 12345 characters of 0 to 6 repeated; the 5000-character copy already in
        // saveDir/temp must be completed to the full file as the gallery caches pics.
        StringBuilder video = new StringBuilder();
        for (int i = 0; i < 12345; i++) {
            video.append(i % 7);
        }
        write(new File(ftpRoot, "pics/clip.mp4"), video.toString());
        openRemote();
        File cache = new File(MainActivity.saveDir, "temp");
        write(new File(cache, "clip.mp4"), video.substring(0, 5000));
        awaitNames("docs", "pics", "a.txt", "b.txt");
        open("pics");
        LookbackActivity gallery = follow(browser, LookbackActivity.class);
        GridView grid = gallery.findViewById(R.id.mLookbackGridView);
        // pics holds p1.jpg, p2.png and clip.mp4, so the grid has three items.
        await(() -> grid.getAdapter().getCount() == 3);
        assertEquals("picture one", read(new File(cache, "p1.jpg")));
        assertEquals(video.toString(), read(new File(cache, "clip.mp4")));

        // Positions and popup clicks come from GalleryTest; download copies one item to saveDir,
        // download all copies the rest, and delete removes p2.png on the server.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, GalleryTest.position(gallery, "p1.jpg"), 0);
        GalleryTest.pop(gallery, R.id.mDownLoad);
        assertEquals("picture one", read(new File(MainActivity.saveDir, "p1.jpg")));
        GalleryTest.pop(gallery, R.id.mDownLoadAll);
        assertEquals("picture two", read(new File(MainActivity.saveDir, "p2.png")));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, GalleryTest.position(gallery, "p2.png"), 0);
        GalleryTest.pop(gallery, R.id.mPopDelete);
        await(() -> !new File(ftpRoot, "pics/p2.png").exists());

        // Closing the gallery empties the cache folder, and the browser still lists the top
        // folder, since opening pics led to the gallery instead.
        back(gallery);
        assertTrue(gallery.isFinishing());
        assertEquals(0, cache.list().length);
        awaitNames("docs", "pics", "a.txt", "b.txt");
    }

    @Test
    public void connectFailsWithTheStandInDownOrAWrongPassword() throws Exception {
        launch();
        assertFalse(FtpManager.getInstance().connect(MainActivity.deviceHost, "21", "123", "wrong"));
        device.stop();
        device = null;
        click(main, R.id.mBtnFileBrowser);
        click(latestDialog(), R.id.mRomoteFile);
        awaitToast("connect failed.");
    }
}
