package com.obrotro.ddoptics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beringoptics.xeye.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists image and video files from one directory in a thumbnail grid. Tapping opens a file in
 * another app. Long-pressing opens a popup to delete, share or copy files. When
 * FtpManager.containsMedia is true the listed directory is tempDir, otherwise saveDir.
 */
public class LookbackActivity extends Activity {

    /**
     * Options for every thumbnail load in GridAdapter.getView.
     */
    private DisplayImageOptions displayOptions;

    private GridView thumbGrid;
    private GridAdapter adapter;
    private PopupWindow popupWindow;
    private Button deleteButton;
    private Button deleteAllButton;
    private Button cancelButton;
    private Button shareButton;
    private Button downloadButton;
    private Button downloadAllButton;
    private TextView popupText;
    private RelativeLayout rootLayout;

    private List<String> fileList = new ArrayList<>();
    private final String tag = getClass().getName();
    /**
     * Index into fileList that the popup buttons act on. It is set by a tap or a long press before
     * the popup opens.
     */
    private int selectedIndex = 0;

    private FileListTask loadTask = null;
    /**
     * Directory that loadFiles scans and delete-all empties. onCreate switches it to tempDir in
     * remote mode.
     */
    private String sourceDir = MainActivity.saveDir;
    private String saveDir = MainActivity.saveDir;
    /**
     * Static and fixed at class load: the "temp" subdirectory of MainActivity.saveDir, which
     * clearTempDir can reach without an instance.
     */
    private static String tempDir = MainActivity.saveDir +"/"+ "temp";
    private GridView gridView;
    FtpManager ftpManager;
    private TextView emptyText;
    public Context mContext;
    /**
     * Static reference to the latest created activity, set in onCreate. onKeyUp finishes the
     * activity through it.
     */
    public static LookbackActivity instance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookback);
        mContext = this;
        instance = this;
        emptyText = findViewById(R.id.mLookbackTextViewEmpty);
        rootLayout = findViewById(R.id.mLookbackLayout);
        gridView = findViewById(R.id.mLookbackGridView);
        File saveDirFile = new File(saveDir);
        File tempDirFile = new File(tempDir);
        // mkdirs creates missing parents as well, so saveDir usually exists by the time of the
        // next check.
        if (!tempDirFile.exists()){
            tempDirFile.mkdirs();
        }
        if (!saveDirFile.exists()){
            saveDirFile.mkdir();
        }
        if (FtpManager.containsMedia) {
            // The remote browser's connection is open; the deletes below go through it.
            ftpManager = FtpManager.getInstance();
            ftpManager.bindLookback();
            sourceDir = tempDir;
        }

        // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha, which halves the memory of
        // decoded thumbnails.
        Bitmap.Config bmpConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(bmpConfig)
                .build();

        thumbGrid = findViewById(R.id.mLookbackGridView);
        adapter = new GridAdapter(this);
        thumbGrid.setAdapter(adapter);

        View popupView = LayoutInflater.from(this).inflate(R.layout.activity_pop, null);
        popupText = popupView.findViewById(R.id.mPopText);
        deleteButton = popupView.findViewById(R.id.mPopDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mDeleteFilePath = fileList.get(selectedIndex).substring(7);
                int mDeletePostion = fileList.get(selectedIndex).lastIndexOf("/");
                String mDeleteFileName = fileList.get(selectedIndex).substring(mDeletePostion +1);
                File file = new File(mDeleteFilePath);
                // If the local file is already gone, nothing is deleted remotely and the popup
                // stays open.
                if(!file.exists()){
                    return;
                }
                file.delete();
                if(FtpManager.containsMedia){
                    ftpManager.deleteRemote(mDeleteFileName);
                }

                // The rescan runs asynchronously, so the grid updates after the task finishes.
                loadFiles();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        deleteAllButton = popupView.findViewById(R.id.mPopDeleteAll);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed first so that the confirmation dialog shows on its own.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.delete_all_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                File file = new File(sourceDir);
                                if (!file.exists()){
                                    return;
                                }
                                // Only regular files directly in sourceDir are deleted, and
                                // subdirectories are left. In remote mode each deleted name is
                                // also passed to deleteRemote.
                                if (file.isFile()){
                                    file.delete();
                                }else if (file.isDirectory()){
                                    File[] files = file.listFiles();
                                    for (int j = 0 ; j < files.length ; j++){
                                        if (files[j].isFile()){
                                            String fileNameAll = files[j].getName();
                                            Log.e(tag,"mBtnPopDeleteAll"+fileNameAll);
                                            files[j].delete();
                                            if (FtpManager.containsMedia) {
                                                ftpManager.deleteRemote(fileNameAll);
                                            }
                                        }
                                    }
                                }
                                // The list is cleared here without a rescan, because sourceDir now
                                // holds no listed files.
                                fileList.clear();
                                adapter.notifyDataSetChanged();
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });

        downloadButton = popupView.findViewById(R.id.mDownLoad);
        // Copying only makes sense in remote mode, where the files sit in tempDir and the copies
        // go to saveDir.
        if (FtpManager.containsMedia) {
            downloadButton.setEnabled(true);
        }else {
            downloadButton.setEnabled(false);
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempFilePath = fileList.get(selectedIndex).substring(7);
                Log.e(tag,"mBtnDownLoad "+tempFilePath);
                int mSavePostion = fileList.get(selectedIndex).lastIndexOf("/");
                String fileName = fileList.get(selectedIndex).substring(mSavePostion +1);
                // The copy keeps the file name, so an existing file of that name in saveDir is
                // overwritten.
                if (copyFile(tempFilePath,saveDir+"/"+fileName)){
                    Toast.makeText(LookbackActivity.this, getString(R.string.dowload_complete),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(LookbackActivity.this, getString(R.string.download_failed),Toast.LENGTH_LONG).show();
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        downloadAllButton = popupView.findViewById(R.id.mDownLoadAll);
        if (FtpManager.containsMedia) {
            downloadAllButton.setEnabled(true);
        }else {
            downloadAllButton.setEnabled(false);
        }
        downloadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result of 0 means tempDir existed and every file was copied.
                if (copyDir(tempDir,saveDir) == 0){
                    Log.e(tag,"mTemFileDir+mSaveFileDir "+tempDir+saveDir);
                    Toast.makeText(LookbackActivity.this, getString(R.string.dowload_complete),Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(LookbackActivity.this, getString(R.string.download_failed),Toast.LENGTH_LONG).show();
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        cancelButton = popupView.findViewById(R.id.mPopCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        shareButton = popupView.findViewById(R.id.mPopShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                String filePath = fileList.get(selectedIndex).substring(7);
                int postion = fileList.get(selectedIndex).lastIndexOf("/");
                String filename = fileList.get(selectedIndex).substring(postion+1);
                File file = new File(filePath);
                // A missing file leaves the popup closed and shares nothing. Names with other
                // extensions are not shared either.
                if(!file.exists()) return;
                // This local list shadows the field fileList and holds only the selected path.
                ArrayList<String> fileList = new ArrayList<>();
                fileList.add(filePath);

                filename = filename.toLowerCase();
                if (filename.endsWith(".mp4")) {
                    ShareHelper.share(LookbackActivity.this, fileList, "video");
                } else if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".bmp")) {
                    ShareHelper.share(LookbackActivity.this, fileList, "image");
                }
            }
        });

        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it. Focusable lets it receive back-key events.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        thumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap records the index too, so the popup buttons later match the last tapped or
                // pressed cell.
                selectedIndex = position;
                String filePath = fileList.get(position);
                // Videos open as video, the listed pictures (.jpg, .png, .bmp) as image, in any case.
                if (!filePath.toLowerCase().endsWith(".mp4")) {
                    openImage(filePath);
                } else {
                    openVideo(filePath);
                }
            }
        });

        thumbGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows. The popup
                // shows the bare file name, centred on rootLayout.
                selectedIndex = position;
                int postion = fileList.get(position).lastIndexOf("/");
                String filename = fileList.get(position).substring(postion+1);
                popupText.setText(filename);
                popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
                return true;
            }
        });

        loadFiles();
    }

    /**
     * Copies the tree under FromfileDir into TofileDir, creating TofileDir and subdirectories as
     * needed. Returns -1 if the source is missing or a file copy fails, otherwise 0.
     */
    public int copyDir(String FromfileDir,String TofileDir){
        Log.e(tag,"fromFile+toFile "+FromfileDir+TofileDir);
        File filefrom = new File(FromfileDir);
        if (!filefrom.exists()){
            return -1;
        }
        // listFiles returns null for a path that is not a directory.
        File [] currentFiles = filefrom.listFiles();
        File fileTo = new File(TofileDir);
        if (!fileTo.exists()){
            fileTo.mkdirs();
        }
        int result = 0;
        // Each entry is copied even after an earlier one fails. A single failure in any depth of
        // subdirectories makes the result -1. Example: temp/a.jpg and temp/sub/b.mp4 become
        // save/a.jpg and save/sub/b.mp4.
        for (int i = 0; i < currentFiles.length; i++) {
            if (currentFiles[i].isDirectory()){
                if (copyDir(currentFiles[i].getPath()+"/",TofileDir+"/"+currentFiles[i].getName()+"/") != 0)
                    result = -1;
            }else{
                if (!copyFile(currentFiles[i].getPath(),TofileDir+"/"+currentFiles[i].getName()))
                    result = -1;
                Log.e(tag,"currentFiles[i].getPath() "+currentFiles[i].getPath());
                Log.e(tag,"toFile + currentFiles[i].getName() "+TofileDir+"/"+currentFiles[i].getName());
            }
        }
        return result;
    }

    /**
     * Streams the file through a 1 KiB buffer and overwrites toFile. Any exception, such as a
     * missing source or an unwritable target, gives false.
     */
    public boolean copyFile(String fromFile,String toFile){
        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop. Both streams close on leaving.
            while ((c = in.read(bt)) > 0){
                out.write(bt,0,c);
            }
            return true;
        } catch (Exception e){
            return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The temp copies are kept only while this activity lives in remote mode.
        if (FtpManager.containsMedia) {
            clearTempDir();
        }
        super.onDestroy();
    }

    public static void clearTempDir(){
        clearDir(new File(tempDir));
    }

    // deletes the files of the directory and of its subdirectories
    private static void clearDir(File files){
        // Directories themselves are kept, only emptied. A missing path or a plain file is left
        // alone.
        if (files.exists() && files.isDirectory()){
            for (File file : files.listFiles()) {
                if (file.isFile()){
                    file.delete();
                }else if (file.isDirectory()){
                    clearDir(file);
                }
            }
        }
    }


    /**
     * Each call starts a new task, and loadTask keeps only the latest. Every task updates the grid
     * when it finishes.
     */
    private void loadFiles() {
        loadTask = new FileListTask();
        loadTask.execute(sourceDir);
    }

    /**
     * Takes a directory path. The scan runs on a worker thread, and onPostExecute delivers the
     * list on the main thread.
     */
    private class FileListTask extends AsyncTask<String, Object, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            return scanFiles(params);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            showResult(result);
        }

        /**
         * Returns null for missing parameters or an empty or unlistable directory. Otherwise it
         * returns a new list, which showResult puts in the activity's fileList on the main thread.
         */
        protected List<String> scanFiles(String... params) {
            if (params == null || params.length == 0) return null;
            File workDir = new File(params[0]);
            if (!workDir.exists()) {
                // A missing directory is created, so a first visit shows the empty state.
                workDir.mkdir();
            }
            File[] files = workDir.listFiles();
            if (files == null || files.length == 0) {
                return null;
            } else {
                // The entries are sorted with FileComparator before filtering, so grid order
                // follows that comparator.
                Arrays.sort(files, new FileComparator());
                String filePath;
                String fileName;
                File file;
                List<String> found = new ArrayList<>();
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    // Subdirectories are skipped. Only .mp4, .jpg, .png and .bmp names pass, in
                    // any letter case.
                    if (file == null || !file.exists() || file.isDirectory()) continue;
                    fileName = file.getName().toLowerCase();
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".bmp")) {
                        filePath = "file://" + file.getAbsolutePath();
                        found.add(filePath);
                    }
                }
                return found;
            }
        }

        /**
         * A null result keeps the previous fileList but still hides the grid and shows the empty
         * text. For example, a directory that becomes empty gives null, and the old entries stay
         * in fileList while hidden.
         */
        protected void showResult(List<String> result) {
            if (result != null) {
                fileList = result;
            }
            adapter.notifyDataSetChanged();
            if (result != null && result.size() > 0) {
                emptyText.setVisibility(View.INVISIBLE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.INVISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches a cell's child views in the view's tag so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        ImageView thumbnail;
        ProgressBar progressBar;
    }

    /**
     * Reads the activity's fileList directly, so notifyDataSetChanged must follow any change to
     * that list.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item, and getItemId returns the position. Callers read fileList by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // A null view means no cell can be recycled, so a new one is inflated and tagged with
            // its holder.
            if (view == null) {
                view = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.thumbnail = view.findViewById(R.id.image);
                holder.progressBar = view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageLoader.getInstance().displayImage(fileList.get(position), holder.thumbnail, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load of an .mp4 shows the video drawable in place of the error
                    // image.
                    if (s != null && s.toLowerCase().endsWith(".mp4")) {
                        Bitmap imgPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.video)).getBitmap();
                        holder.thumbnail.setImageBitmap(imgPlay);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A loaded .mp4 thumbnail gets the play icon drawn over its centre.
                    if (s != null && s.toLowerCase().endsWith(".mp4")) {
                        Bitmap imgPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.media_play_new_normal)).getBitmap();
                        bitmap = drawWatermark(bitmap,imgPlay);
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int current, int total) {
                    // Percentage of bytes read. Example: 512 of 2048 gives 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            return view;
        }
    }

    /**
     * Builds a FileProvider content URI whose authority is the package name plus ".fileprovider".
     * It must match a provider the app declares, and the viewer receives read access to it.
     */
    public void openImage(String filePath){
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File imgTran = new File(filePath);
        Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", imgTran);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
    public void openVideo(String filePath) {
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "video/*");
        // Each app that can handle the intent is granted access explicitly. The set removes
        // duplicate package names.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Set<String> contextMenuPackageNames = new HashSet<>();
        for (ResolveInfo i : resInfoList) {
            contextMenuPackageNames.add(i.activityInfo.packageName);
        }
        for (String contextMenuPackageName : contextMenuPackageNames) {
            grantUriPermission(contextMenuPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(intent);
    }

    /**
     * Draws the watermark at the centre of source, scaled into the rectangle computed below.
     * Example: a 200x100 source and a 40x40 icon give x=80 and y=30, and the rectangle
     * (80,30,120,70).
     */
    private Bitmap drawWatermark(Bitmap source, Bitmap watermark) {
        // Canvas needs a mutable bitmap, so an immutable one is copied first.
        if (!source.isMutable()) {
            source = source.copy(Bitmap.Config.RGB_565, true);
        }

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(200);

        Canvas canvas = new Canvas(source);

        int x = (source.getWidth() - watermark.getWidth()) / 2;
        int y = (source.getHeight() - watermark.getHeight()) / 2;
        Rect targetArea = new Rect(x, y, (source.getWidth() + watermark.getWidth()) / 2, (source.getHeight() + watermark.getHeight()) / 2);
        canvas.drawBitmap(watermark, null, targetArea, null);
        canvas.save();
        canvas.restore();

        return source;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In remote mode Back empties tempDir, finishes this activity and returns ftpManager's own
        // handling of the key. Other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FtpManager.containsMedia){
                Log.e(tag,"FtpFileManage.containFiles"+FtpManager.containsMedia);
                clearTempDir();
                if (instance != null) {
                    instance.finish();
                }
                return ftpManager.onKeyUp(keyCode,event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
