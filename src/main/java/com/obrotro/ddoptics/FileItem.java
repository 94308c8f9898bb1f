/*
 * Holds one row of a file listing. It has a display name and a server name, size, date, path and
 * permissions as strings, a directory flag, the FTPFile it came from, and a checked flag. A new
 * item starts unchecked and not a directory; every other field is null until set.
 */
package com.obrotro.ddoptics;

import org.apache.commons.net.ftp.FTPFile;

public class FileItem {
    /**
     * Changed by FileListAdapter when the row's checkbox toggles in FTP mode.
     */
    private boolean checked;
    private boolean directory;
    private FTPFile ftpFile;
    private String fileName;
    private String size;
    private String date;
    private String path;
    private String permissions;
    private String remoteName;

    public FileItem() {
        this.directory = false;
        this.checked = false;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * FileListAdapter calls this from its checkbox listener in the same step that adds the item
     * to, or removes it from, its checked list, so the flag and the list change together.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public FTPFile getFtpFile() {
        return this.ftpFile;
    }

    public void setFtpFile(FTPFile ftpFile) {
        this.ftpFile = ftpFile;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The name as the server gives it, for server commands; getFileName is the name to show.
     */
    public String getRemoteName() {
        return this.remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }
}
