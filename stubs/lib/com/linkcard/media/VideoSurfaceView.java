package com.linkcard.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the device maker's video view: a plain GLSurfaceView for OpenGL ES 2, on which
 * LinkVideoCore draws.
 */
public class VideoSurfaceView extends GLSurfaceView {
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }
}
