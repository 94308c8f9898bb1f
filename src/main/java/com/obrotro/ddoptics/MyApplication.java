package com.obrotro.ddoptics;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

public class MyApplication extends Application {

    public static MyApplication instance;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();

        initImageLoader(getApplicationContext());

        instance = this;
    }

    /**
     * Called from onCreate before instance is assigned, so code reached from here must not read
     * MyApplication.instance.
     */
    public static void initImageLoader(Context context) {
        e_2 config = new e_2.a_2(context).af(3)
                .eQ()
                .a(new com.b.a.a.a.b.c())
                .ag(50 * 1024 * 1024)
                .a(com.b.a.b.a.g.LIFO)
                .eR()
                .eS();

        d_2.eN().a(config);
    }
}
