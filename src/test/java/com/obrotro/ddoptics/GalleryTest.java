package com.obrotro.ddoptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.beringoptics.xeye.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The gallery's jobs on the save folder, opened from the main screen's file manager. */
public class GalleryTest extends AppTest {
    private LookbackActivity gallery;
    private GridView grid;

    static int position(LookbackActivity gallery, String name) {
        List<String> files = ReflectionHelpers.getField(gallery, "fileList");
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).endsWith("/" + name)) {
                return i;
            }
        }
        return -1;
    }

    private void openGallery() throws Exception {
        click(main, R.id.mBtnFileBrowser);
        click(latestDialog(), R.id.mLocalFile);
        gallery = follow(main, LookbackActivity.class);
        grid = gallery.findViewById(R.id.mLookbackGridView);
        idle();
    }

    static void pop(LookbackActivity gallery, int id) {
        PopupWindow popup = ReflectionHelpers.getField(gallery, "popupWindow");
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    private void snapshotInANewSecond() throws Exception {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(50);
        }
        click(main, R.id.mBtnSnapshot);
    }

    private void longPress(String name) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position(gallery, name), 0);
    }

    private Intent tap(String name) {
        grid.performItemClick(null, position(gallery, name), 0);
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void showsThumbnailsOfTheSavedMediaOrTheEmptyText() throws Exception {
        launch();
        openGallery();
        assertTrue(shown(gallery.findViewById(R.id.mLookbackTextViewEmpty)));
        gallery.finish();

        snapshotInANewSecond();
        snapshotInANewSecond();
        click(main, R.id.mBtnRecordMobile);
        click(main, R.id.mBtnRecordMobile);
        write(new File(MainActivity.saveDir, "notes.txt"), "not media");
        write(new File(MainActivity.saveDir, "clip2.MP4"), "no frame");
        openGallery();
        await(() -> grid.getAdapter().getCount() == 4);
        assertFalse(shown(gallery.findViewById(R.id.mLookbackTextViewEmpty)));
        // the pictures' own thumbnails, and the video icon where a video, in any case, gives none
        int[] expected = {R.drawable.video, -1, -1, R.drawable.video};
        for (int i = 0; i < 4; i++) {
            final ImageView thumbnail = grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
            await(() -> thumbnail.getDrawable() != null
                    && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.ic_stub);
            assertEquals(expected[i], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aSaveFolderThatCantBeListedShowsTheEmptyText() throws Exception {
        launch();
        deleteTree(new File(MainActivity.saveDir));
        write(new File(MainActivity.saveDir), "a file where the folder should be");
        openGallery();
        await(() -> shown(gallery.findViewById(R.id.mLookbackTextViewEmpty)));
    }

    @Test
    public void tapOpensAViewerThroughTheFileProvider() throws Exception {
        launch();
        write(new File(MainActivity.saveDir, "SHOT.PNG"), "png");
        write(new File(MainActivity.saveDir, "clip.mp4"), "mp4");
        openGallery();
        Intent picture = tap("SHOT.PNG");
        assertEquals(Intent.ACTION_VIEW, picture.getAction());
        assertEquals("image/*", picture.getType());
        assertEquals(Uri.parse("content://com.beringoptics.xeye.fileprovider/save/SHOT.PNG"), picture.getData());
        Intent video = tap("clip.mp4");
        assertEquals("video/*", video.getType());
        assertEquals("content", video.getData().getScheme());
    }

    @Test
    public void longPressDeletesSharesOrDeletesAllAfterConfirmation() throws Exception {
        launch();
        write(new File(MainActivity.saveDir, "a.jpg"), "a");
        write(new File(MainActivity.saveDir, "b.mp4"), "b");
        write(new File(MainActivity.saveDir, "c.jpg"), "c");
        openGallery();
        longPress("a.jpg");
        PopupWindow popup = ReflectionHelpers.getField(gallery, "popupWindow");
        popup.getContentView().findViewById(R.id.mPopDelete).performClick();
        assertFalse(new File(MainActivity.saveDir, "a.jpg").exists());
        // the rescan's list reaches the grid on the main thread only
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(gallery, "loadTask")).get();
        assertEquals(3, grid.getAdapter().getCount());
        idle();
        assertEquals(2, grid.getAdapter().getCount());

        longPress("b.mp4");
        pop(gallery, R.id.mPopShare);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("content://com.beringoptics.xeye.fileprovider/save/b.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        longPress("c.jpg");
        pop(gallery, R.id.mPopDeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, new File(MainActivity.saveDir).list((d, n) -> !n.equals("temp")).length);
        longPress("c.jpg");
        pop(gallery, R.id.mPopDeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new File(MainActivity.saveDir).list((d, n) -> !n.equals("temp")).length);
        assertTrue(shown(gallery.findViewById(R.id.mLookbackTextViewEmpty)));
    }
}
