/*
 * Sorts File objects so directories come before files, each group ordered by name. It uses
 * String.compareTo, which is case-sensitive, so uppercase names come before lowercase ones.
 */
package com.obrotro.ddoptics;

import android.util.Log;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        // Any argument that is not a File throws ClassCastException.
        return compareFiles((File) o1, (File) o2);
    }

    public int compareFiles(File f1, File f2) {
        if ((!f1.isDirectory()) && (f2.isDirectory()))
            return 1;
        if ((!f2.isDirectory()) && (f1.isDirectory()))
            return -1;
        if ((f1.isDirectory()) && (f2.isDirectory()))
            return f1.getName().compareTo(f2.getName());
        if ((!f1.isDirectory()) && (!f2.isDirectory())) {
            return f1.getName().compareTo(f2.getName());
        }
        Log.e(getClass().getName(), "not match");
        return -100;
    }
}
