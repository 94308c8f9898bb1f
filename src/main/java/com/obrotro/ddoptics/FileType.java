/*
 * Chooses how FileListAdapter records a checkbox change: FileItems or local paths.
 */
package com.obrotro.ddoptics;

public enum FileType {
    FTP_FILE_TYPE, LOCAL_FILE_TYPE
}
