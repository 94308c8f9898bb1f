package com.linkcard.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device maker's native video library, which streams the device's live video. It
 * decodes no stream: as the view's renderer it fills the view with one colour while playing; a
 * snapshot writes a plain placeholder JPEG and a recording writes a placeholder file, each at the
 * path given, returning 0 when the file was written and -1 when it could not be.
 */
public class LinkVideoCore implements GLSurfaceView.Renderer {
    private String host;
    private volatile boolean playing;
    private OutputStream recording;

    public void sysinit2(String host) {
        this.host = host;
    }

    public void sysuninit() {
        stopRecord();
        playing = false;
        host = null;
    }

    public void startPlayback() {
        playing = true;
    }

    public void stopPlayback() {
        playing = false;
    }

    public int snapshot(String path) {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 80, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public int startRecord(String path) {
        try {
            recording = new FileOutputStream(path);
            recording.write(("placeholder recording of " + host + "\n").getBytes("UTF-8"));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void stopRecord() {
        if (recording == null) {
            return;
        }
        try {
            recording.close();
        } catch (IOException e) {
            // the placeholder file stays as written
        }
        recording = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (playing) {
            GLES20.glClearColor(0.1f, 0.2f, 0.4f, 1f);
        } else {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
