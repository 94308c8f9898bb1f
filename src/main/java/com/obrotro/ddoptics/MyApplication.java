/*
 * Sets up the process-wide Universal Image Loader when the application starts and keeps a static
 * reference to the application object. onCreate calls initImageLoader, which configures the
 * singleton ImageLoader used by LookbackActivity's grid. That singleton must be initialized before
 * displayImage is called.
 */
package com.obrotro.ddoptics;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {

    public static MyApplication instance;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(getApplicationContext());

        instance = this;
    }

    public static void initImageLoader(Context context) {
        // Priority 3 lowers the loader threads. One size per image is cached in memory, and the
        // disk cache uses MD5 names up to 50 MiB (52,428,800 bytes). LIFO loads the newest
        // requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }
}
