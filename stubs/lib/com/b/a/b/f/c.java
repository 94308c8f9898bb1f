package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b;

/** Stand-in under the name the app calls: Universal Image Loader's loading listener. */
public interface c {
    /** Loading started. */
    void a(String uri, View view);

    /** Loading failed. */
    void a(String uri, View view, b failReason);

    /** Loading done. */
    void a(String uri, View view, Bitmap bitmap);
}
