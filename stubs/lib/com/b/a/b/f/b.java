package com.b.a.b.f;

import android.view.View;

/** Stand-in under the name the app calls: Universal Image Loader's progress listener. */
public interface b {
    void a(String uri, View view, int current, int total);
}
