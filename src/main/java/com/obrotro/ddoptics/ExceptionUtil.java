/*
 * Static helpers shared across screens. They cover a byte-size formatter, a registry of activities
 * used by exitApp, a stack-trace-to-text converter, and the selectedLocalFiles list shared by the
 * local browser and its adapter.
 */
package com.obrotro.ddoptics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ExceptionUtil {
    private static List<Activity> activities = new ArrayList<>();
    static List<String> selectedLocalFiles = new ArrayList<>();

    /**
     * Divides by 1024 at most twice, truncating, then groups the digits. For example, 5,000,000
     * gives 4882 then 4, so "4MB", and 1,500,000,000 gives "1,430MB". Values under 1024 get no
     * suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024L) {
            suffix = "KB";
            size /= 1024L;
            if (size >= 1024L) {
                suffix = "MB";
                size /= 1024L;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static void addActivity(Activity activity) {
        if (activity != null)
            activities.add(activity);
    }

    /**
     * Only the first registered activity is finished before System.exit ends the process, so the
     * loop body runs at most once.
     */
    public static void exitApp() {
        int len = activities.size();
        if (len > 0)
            while ((len > 0) && (activities.get(0) != null)) {
                activities.get(0).finish();
                System.exit(0);
            }
    }

    /**
     * Each frame becomes a line "Class.method  Nline" ending in CRLF; the exception's message and
     * cause are not included.
     */
    public static String getStackTraceText(Exception e) {
        String stackTraceText = "";
        StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; i < stack.length; i++)
            stackTraceText = stackTraceText + stack[i].getClassName() + "."
                    + stack[i].getMethodName() + "  "
                    + stack[i].getLineNumber() + "line\r\n";
        return stackTraceText;
    }
}
