package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Stand-in under the name the app calls: Universal Image Loader's display options. */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** The options' builder. */
    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 ac(int loadingImage) {
            builder.showImageOnLoading(loadingImage);
            return this;
        }

        public a_2 ad(int emptyUriImage) {
            builder.showImageForEmptyUri(emptyUriImage);
            return this;
        }

        public a_2 ae(int failImage) {
            builder.showImageOnFail(failImage);
            return this;
        }

        public a_2 x(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 y(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 z(boolean considerExif) {
            builder.considerExifParams(considerExif);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public c_2 eM() {
            return new c_2(builder.build());
        }
    }
}
