package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/** Stand-in under the name the app calls: why Universal Image Loader could not load an image. */
public class b {
    final FailReason reason;

    public b(FailReason reason) {
        this.reason = reason;
    }
}
