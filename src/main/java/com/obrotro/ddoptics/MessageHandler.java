/*
 * Runs on the given Looper and dispatches each message by its what code to the static
 * FtpBrowserActivity2.instance. Codes 13 and 11 pass arg1 on to its results object, 12 splits a
 * text payload into two paths for showPasteBar, and other codes fall through.
 */
package com.obrotro.ddoptics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        int fileType = msg.arg1;
        switch (msg.what) {
            case 13:
                FtpBrowserActivity2.instance.results.handleListResult(fileType,
                        FtpBrowserActivity2.instance.rootPath);
                break;
            case 11:
                FtpBrowserActivity2.instance.results.handleResult(fileType);
                break;
            case 12:
                // the message text holds the source and destination separated by a newline
                String moveInfo = (String) msg.obj;
                // For example, "/a/x.txt\n/b" gives src "/a/x.txt" and dst "/b"; only the first
                // newline splits.
                if (moveInfo.contains("\n")) {
                    String src = moveInfo.substring(0, moveInfo.indexOf("\n"));
                    String dst = moveInfo.substring(moveInfo.indexOf("\n") + 1);
                    FtpBrowserActivity2.instance.showPasteBar(src, dst);
                } else {
                    Log.e("msg", "move file error");
                }
                break;
        }

        super.handleMessage(msg);
    }
}
