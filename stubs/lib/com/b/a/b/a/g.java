package com.b.a.b.a;

/** Stand-in under the name the app calls: Universal Image Loader's task order. */
public enum g {
    LIFO
}
