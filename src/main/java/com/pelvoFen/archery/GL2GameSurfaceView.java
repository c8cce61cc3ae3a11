package com.pelvoFen.archery;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Hosts the renderer on an OpenGL ES 2 context and hands it every touch on the GL thread.
 */
public class GL2GameSurfaceView extends GLSurfaceView {
    private GL2GameSurfaceRenderer renderer;

    public GL2GameSurfaceView(Context context, GL2GameSurfaceRenderer renderer) {
        super(context);
        this.renderer = renderer;
        setEGLContextClientVersion(2);
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view recycles its event, so the GL thread gets a copy of its own.
        final MotionEvent copy = MotionEvent.obtain(event);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onTouchEvent(copy);
                copy.recycle();
            }
        });
        return true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderer.onSurfaceDestroyed();
        super.surfaceDestroyed(holder);
    }
}
