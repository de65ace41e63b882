package com.quamedex.recorder.adas.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quamedex.recorder.adas.bean.DrawInfo;

/**
 * Transparent surface over the camera preview on which each ADAS result is drawn. isDraw holds
 * while the surface exists.
 */
public class SVDrawRectangle extends SurfaceView implements SurfaceHolder.Callback {
    private volatile boolean isDraw;
    private final Paint mPaint = new Paint();

    public SVDrawRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public boolean isDraw() {
        return isDraw;
    }

    /**
     * Clears the last result and frames the view: green once the camera's calibration can be
     * trusted, yellow while it is still calibrating.
     */
    public void processResult(DrawInfo info) {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mPaint.setColor(info.config != null && info.config.isCalibCredible == 1 ? Color.GREEN : Color.YELLOW);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isDraw = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDraw = false;
    }
}
