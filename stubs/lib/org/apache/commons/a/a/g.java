package org.apache.commons.a.a;

import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;

/** Stand-in under the name the app calls: one entry of a listing, commons-net's FTPFile. */
public class g {
    private final FTPFile file;

    g(FTPFile file) {
        this.file = file;
    }

    static g[] of(FTPFile[] files) {
        g[] entries = new g[files.length];
        for (int i = 0; i < files.length; i++) {
            entries[i] = new g(files[i]);
        }
        return entries;
    }

    public String getName() {
        return file.getName();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long getSize() {
        return file.getSize();
    }

    /** The entry's time stamp. */
    public Calendar gZ() {
        return file.getTimestamp();
    }
}
