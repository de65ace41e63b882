/*
 * Gives a TextView press feedback by drawing it at 30% opacity while pressed and fully opaque
 * otherwise.
 */
package cn.mellator.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PressTextView extends TextView {
    private float PRESS_ALPHA = 0.3f;

    public PressTextView(Context context) {
        super(context);
    }

    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so releasing the press restores full opacity.
        setAlpha(isPressed()? PRESS_ALPHA : 1.0f);
    }
}
