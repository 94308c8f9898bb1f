/*
 * Lets the user browse external storage from its root downward, check files, and leave with a
 * result. Each directory change rebuilds the row maps in buildFileList and installs a fresh
 * adapter in loadDirectory. Checked paths collect in ExceptionUtil.selectedLocalFiles, which is
 * cleared on create. Back, the home button and goToParentDirectory all keep the path at or below
 * rootPath.
 */
package com.obrotro.ddoptics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.beringoptics.xeye.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileBrowserActivity extends Activity implements
        AdapterView.OnItemClickListener {
    private Button homeButton;
    private Button parentButton;
    /**
     * Absolute path of the directory on screen, updated by every navigation step together with
     * loadDirectory.
     */
    private String path;
    private String rootPath;
    private ListView listView;
    private List<Map<String, Object>> fileList;
    private FileListAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftpbrowser_localfile_layout);
        initViews();
        // The list is static, so clearing it here drops selections left over from an earlier visit
        // to this screen.
        if (ExceptionUtil.selectedLocalFiles.size() > 0) {
            ExceptionUtil.selectedLocalFiles.clear();
        }
    }

    private void initViews() {
        // rootPath equals path only at the top level; onBackPressed and goToParentDirectory test
        // this with equals.
        this.rootPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        this.path = this.rootPath;

        this.listView = findViewById(R.id.LocalFilelist);
        // Must run after listView is found, since loadDirectory sets the adapter on it.
        loadDirectory(this.path, false);

        this.homeButton = findViewById(R.id.homeDir);
        this.parentButton = findViewById(R.id.parentDir);
        // One listener class serves both buttons and tells them apart by comparing the clicked
        // view.
        this.homeButton.setOnClickListener(new NavigationClickListener());
        this.parentButton.setOnClickListener(new NavigationClickListener());
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Each directory gets a new adapter, so its checkboxes start unchecked even when
     * selectedLocalFiles still holds paths checked elsewhere. checked is passed on as the
     * adapter's multiChoiceMode.
     */
    @SuppressWarnings("unchecked")
    private void loadDirectory(String path, boolean checked) {
        this.fileList = buildFileList(path);
        this.adapter = new FileListAdapter(getApplicationContext(),
                this.fileList, checked);
        this.adapter.setFileType(FileType.LOCAL_FILE_TYPE);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setSelection(0);
    }

    private List<Map<String, Object>> buildFileList(String directory) {
        // A directory that can't be listed (listFiles gives null) lists as empty.
        File[] fileList = new File(directory).listFiles();
        if (fileList == null)
            fileList = new File[0];

        // The entries are copied into a List so Collections.sort can order them with
        // FileComparator: directories first, then files, each by name.
        List<File> orgFileList = new ArrayList();
        for (File file : fileList)
            orgFileList.add(file);

        Collections.sort(orgFileList, new FileComparator());

        List<Map<String, Object>> files = new ArrayList(fileList.length);

        for (File file : orgFileList) {
            Map map = new HashMap();
            if (file.isDirectory()) {
                map.put("file_image", R.drawable.directory);
                map.put("file_dir", true);
            } else {
                map.put("file_image", R.drawable.file_doc);
                map.put("file_dir", false);
            }
            map.put("file_name", file.getName());
            map.put("file_path", file.getPath());
            // A new formatter is made for each file, giving a year-month-day date in the device's
            // default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date date = new Date(file.lastModified());
            // A length of 0 shows only the date. Otherwise the text is the size, five spaces, then
            // the date; for example, 2048 bytes gives "2KB" followed by the spaces and the date.
            map.put("file_about", (file.length() == 0L ? String.valueOf(dateFormat
                    .format(date)) : ExceptionUtil.formatSize(file.length())
                    + "     " + dateFormat.format(date)));
            files.add(map);
        }
        return files;
    }

    public void onBackPressed() {
        // At the root, back leaves the activity; below it, back goes one level up.
        if (this.path.equals(this.rootPath)) {
            finish();
        } else {
            goToParentDirectory();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (this.fileList != null) {
            // position indexes fileList directly, which matches the adapter's rows because both
            // come from the same loadDirectory call.
            String filePath = (String) this.fileList.get(position).get("file_path");
            File dir = new File(filePath);
            // Only readable, searchable directories are opened; anything else shows a short toast.
            if ((dir.canRead()) && (dir.canExecute()) && (dir.isDirectory())) {
                this.path = filePath;
                loadDirectory(this.path, false);
            } else
                Toast.makeText(this, "no dir", Toast.LENGTH_SHORT).show();
            // The parent button shows the current path, and it is reset even when the toast was
            // shown and the path did not change.
            this.parentButton.setText(this.path);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Group 1 holds only the upload item, enabled while at least one local file is checked.
        if (ExceptionUtil.selectedLocalFiles.size() == 0)
            menu.setGroupEnabled(1, false);
        else
            menu.setGroupEnabled(1, true);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 3 are the ones matched in onOptionsItemSelected.
        menu.add(1, 1, 0, "upload");
        menu.add(0, 3, 0, "exit");
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Result code 11 is set only by upload; exit finishes with no result set, which
                // the caller receives as RESULT_CANCELED.
                setResult(11);
                finish();
                break;
            case 3:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToParentDirectory() {
        String parentPath;
        File parentFile = new File(this.path).getParentFile();
        // Stops at rootPath even though the file system has higher parents; getParentFile is null
        // only at the file system root.
        if ((parentFile != null) && (!this.path.equals(this.rootPath))) {
            parentPath = parentFile.getAbsolutePath();
            this.path = parentPath;
            loadDirectory(parentPath, false);
            this.parentButton.setText(parentPath);
        } else {
            return;
        }
    }

    class NavigationClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.equals(homeButton)) {
                path = rootPath;
                loadDirectory(path, false);
            } else if (v.equals(parentButton)) {
                goToParentDirectory();
                // The text is set again here because goToParentDirectory returns without touching
                // it when already at the root.
                parentButton.setText(path);
            }
        }
    }
}
