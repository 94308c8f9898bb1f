/*
 * Shows file rows with an icon, a name, an info text and, for non-directory rows, a checkbox, and
 * records which rows are checked. The row maps are the caller's own list, read by key in getView.
 * Checkbox state lives in checkedStates by position, so recycled row views show the right state.
 * What else a toggle changes depends on fileType: FTP rows add or remove their FileItem in
 * checkedFiles, and local rows add or remove their path in ExceptionUtil.selectedLocalFiles.
 */
package com.obrotro.ddoptics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beringoptics.xeye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over rows built as maps with keys "file_name", "file_dir", "file_about", "file_image",
 * "file_path" and, for FTP rows, "ftp_file_info". Checkbox state is tracked per position.
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied, so positions here are the caller's
     * indexes.
     */
    private List<? extends Map<String, ?>> fileList;
    private List<FileItem> checkedFiles;
    private LayoutInflater inflater;
    /**
     * The constructor fills every position from 0 to size-1 with false. getView unboxes the value,
     * so a position missing from the map, such as a row added later, would throw
     * NullPointerException.
     */
    private Map<Integer, Boolean> checkedStates;
    private FileType fileType;

    private class ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView name;
        TextView info;
    }

    public FileListAdapter(Context context, List<Map<String, Object>> files,
                           boolean multiChoiceMode) {
        this.fileList = files;
        this.checkedFiles = new ArrayList<>();
        this.checkedStates = new HashMap<>();
        this.inflater = LayoutInflater.from(context);

        int size = files.size();
        for (int i = 0; i < size; i++)
            setItemChecked(i, false);
    }

    /**
     * toString is called on the stored value, so a row without "file_name" throws
     * NullPointerException.
     */
    public String getFileName(int position) {
        return this.fileList.get(position).get("file_name").toString();
    }

    @Override
    public int getCount() {
        return this.fileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; row data has to be read through
        // getFileName or the caller's list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void setItemChecked(int position, Boolean checked) {
        this.checkedStates.put(position, checked);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when no recycled one is given. Its child views are cached in
        // the tag, so scrolling avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.ftpbrowserfile_row, null);
            holder.icon = convertView.findViewById(R.id.fileImage);
            holder.name = convertView.findViewById(R.id.fileName);
            holder.checkBox = convertView.findViewById(R.id.fileCheckItem);
            holder.info = convertView.findViewById(R.id.fileInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row's box is set with no listener, so its earlier row's listener isn't told.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The stored state is applied on every bind because a recycled view still shows the
        // checkbox state of the row it last displayed.
        if (this.checkedStates.get(position))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
        // Directories get no visible checkbox and no listener, so they cannot be selected. The
        // "file_dir" value is turned to text and parsed, so only "true" in any case counts as a
        // directory.
        if (!Boolean.valueOf(this.fileList.get(position).get("file_dir").toString())) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox
                    .setOnCheckedChangeListener(new FileCheckListener(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.name.setText((String) this.fileList.get(position).get("file_name"));
        holder.info.setText((String) this.fileList.get(position).get("file_about"));
        // "file_image" must hold an Integer drawable id, or the cast throws.
        holder.icon.setBackgroundResource((Integer) this.fileList.get(position).get("file_image"));
        return convertView;
    }

    public void setFileType(FileType type) {
        this.fileType = type;
    }

    private class FileCheckListener implements
            CompoundButton.OnCheckedChangeListener {
        /**
         * The position captured when the row was bound, used to find the row map this box belongs
         * to.
         */
        private int pos;

        public FileCheckListener(int pos) {
            this.pos = pos;
        }

        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            // A switch on a null fileType throws NullPointerException, so setFileType must be
            // called before the first toggle.
            switch (FileListAdapter.this.fileType) {
                case FTP_FILE_TYPE:
                    FileItem fileItem = (FileItem) FileListAdapter.this.fileList.get(this.pos).get("ftp_file_info");
                    fileItem.setChecked(isChecked);
                    // remove uses FileItem equality, which is object identity because FileItem
                    // does not override equals; the same FileItem from the row map is always the
                    // one passed.
                    if (isChecked)
                        FileListAdapter.this.checkedFiles.add(fileItem);
                    else
                        FileListAdapter.this.checkedFiles.remove(fileItem);
                    FileListAdapter.this.setItemChecked(this.pos, isChecked);
                    break;
                // Local selections go to the shared ExceptionUtil.selectedLocalFiles list, keyed by
                // path, and to checkedStates.
                case LOCAL_FILE_TYPE:
                    String filePath = (String) FileListAdapter.this.fileList.get(this.pos).get("file_path");
                    FileListAdapter.this.setItemChecked(this.pos, isChecked);
                    if (isChecked) {
                        ExceptionUtil.selectedLocalFiles.add(filePath);
                        break;
                    }
                    // selectedLocalFiles is static and outlives this adapter, so paths checked
                    // under another adapter stay in it until cleared elsewhere.
                    ExceptionUtil.selectedLocalFiles.remove(filePath);
                    break;
            }
        }
    }

    /**
     * Returns the live list, not a copy; only FTP-mode toggles change it.
     */
    public List<FileItem> getCheckedFiles() {
        return this.checkedFiles;
    }
}
