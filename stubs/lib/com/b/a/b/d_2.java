package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/** Stand-in under the name the app calls: Universal Image Loader's ImageLoader. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 eN() {
        return INSTANCE;
    }

    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }

    /** Shows the image at the URI in the view, telling the listeners how it goes. */
    public void a(String uri, ImageView view, c_2 options, final com.b.a.b.f.c listener,
                  final com.b.a.b.f.b progress) {
        ImageLoader.getInstance().displayImage(uri, view, options.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                listener.a(imageUri, v);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                listener.a(imageUri, v, new com.b.a.b.a.b(reason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                listener.a(imageUri, v, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View v, int current, int total) {
                progress.a(imageUri, v, current, total);
            }
        });
    }
}
