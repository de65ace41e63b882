/*
 * Text view that sizes and paints itself to the exact glyph bounds of its text, dropping font
 * padding and line spacing. Measure and draw both refresh the shared bounds from the current text
 * and text size before using them.
 */
package com.quamedex.recorder.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ClearPaddingTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    public ClearPaddingTextView(Context context) {
        super(context);
    }

    public ClearPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearPaddingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = calculateTextParams();
        int l = mBounds.left;
        int b = mBounds.bottom;

        // Shift the text so its glyph bounds start at the view's origin, without font padding
        mBounds.offset(-mBounds.left, -mBounds.top);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getCurrentTextColor());
        // With the measure example, l is 2 and b is 8, and the shifted bottom is 38, so x is -2
        // and the baseline y is 30, which puts the glyph top at 0. super.onDraw is never called,
        // so only this single unwrapped run is drawn.
        canvas.drawText(text, -l, mBounds.bottom - b, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateTextParams();
        // Example: bounds with left 2, top -30, right 102 and bottom 8 give a 100 by 38 view;
        // empty text gets width 0.
        setMeasuredDimension(mBounds.right - mBounds.left, -mBounds.top + mBounds.bottom);
    }

    private String calculateTextParams() {
        final String text = getText().toString();
        final int textLength = text.length();
        mPaint.setTextSize(getTextSize());
        mPaint.getTextBounds(text, 0, textLength, mBounds);
        if (textLength == 0) {
            mBounds.right = mBounds.left;
        }
        return text;
    }
}
