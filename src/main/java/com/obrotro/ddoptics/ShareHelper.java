package com.obrotro.ddoptics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares local files with other apps through the app's file provider.
 */
public class ShareHelper {
    /**
     * kind is the MIME type's first part, "video" or "image".
     */
    public static void share(Activity activity, ArrayList<String> paths, String kind) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(paths.get(0)));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(kind + "/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
