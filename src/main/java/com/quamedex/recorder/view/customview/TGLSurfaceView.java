package com.quamedex.recorder.view.customview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.huiying.cameramjpeg.UvcCamera;
import com.quamedex.recorder.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview of the desktop window: the camera draws its frames into this GL surface, as
 * in the floating preview. A "no signal" cover stands over it until a frame is drawn, and again
 * whenever sendNoSignalMessage(true) is called.
 */
public class TGLSurfaceView extends GLSurfaceView {
    private volatile boolean mNoSignal = true;

    public TGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                UvcCamera.getInstance().initGles(1280, 720);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                UvcCamera.getInstance().changeESLayout(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (UvcCamera.getInstance().drawESFrame() == 0 && mNoSignal) {
                    sendNoSignalMessage(false);
                }
            }
        });
        setBackgroundResource(R.color.pip_no_signal);
    }

    /**
     * Shows or takes away the cover, on the main thread; callable from any thread.
     */
    public void sendNoSignalMessage(final boolean noSignal) {
        mNoSignal = noSignal;
        post(new Runnable() {
            @Override
            public void run() {
                setBackgroundResource(noSignal ? R.color.pip_no_signal : 0);
            }
        });
    }
}
