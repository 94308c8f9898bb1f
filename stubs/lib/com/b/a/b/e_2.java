package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Stand-in under the name the app calls: Universal Image Loader's configuration. */
public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The configuration's builder. */
    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 af(int threadPriority) {
            builder.threadPriority(threadPriority);
            return this;
        }

        public a_2 eQ() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a_2 a(com.b.a.a.a.b.c nameGenerator) {
            builder.diskCacheFileNameGenerator(nameGenerator);
            return this;
        }

        public a_2 ag(int diskCacheSize) {
            builder.diskCacheSize(diskCacheSize);
            return this;
        }

        public a_2 a(com.b.a.b.a.g order) {
            builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
            return this;
        }

        public a_2 eR() {
            builder.writeDebugLogs();
            return this;
        }

        public e_2 eS() {
            return new e_2(builder.build());
        }
    }
}
