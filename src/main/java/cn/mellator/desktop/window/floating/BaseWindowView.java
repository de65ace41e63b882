/*
 * Gives IWindowView implementations no-op callbacks plus the last position and size, read through
 * x(), y(), width() and height(). The controller sets a proxy, through which hide() is forwarded,
 * and calls sizeChanged or locationChanged.
 */
package cn.mellator.desktop.window.floating;

import android.view.View;

/**
 * you can implements IWindowView extends BaseWindowView when config windowViews metadata in manifest.
 */
public abstract class BaseWindowView implements IWindowView {

    private BaseWindowView mProxy;

    public BaseWindowView() {
    }

    @Override
    public void onShow(View container) {

    }

    @Override
    public void onHide(View container) {

    }

    @Override
    public void onSizeChanged(int x, int y, int width, int height) {

    }

    @Override
    public void onLocationChanged(int x, int y, int width, int height) {
    }

    @Override
    public void onDestroy(View container) {

    }

    public final void hide() {
        callProxyHide();
    }

    /**
     * Does nothing until the controller sets a proxy; WindowViewProxy overrides this to hide the
     * window itself.
     */
    void callProxyHide() {
        if (mProxy != null) {
            mProxy.hide();
        }
    }

    /**
     * Storing first makes x() to height() return the new values inside the callback; a call with
     * (10, 20, 300, 200) gives width() 300 there.
     */
    void sizeChanged(int x, int y, int width, int height) {
        update(x, y, width, height);
        onSizeChanged(x, y, width, height);
    }

    void locationChanged(int x, int y, int width, int height) {
        update(x, y, width, height);
        onLocationChanged(x, y, width, height);
    }

    /**
     * Written only by update, so all four values read 0 until the first show or geometry change.
     */
    private final int[] xy = new int[2];
    private final int[] wh = new int[2];

    public final int x() {
        return xy[0];
    }

    public final int y() {
        return xy[1];
    }

    public final int width() {
        return wh[0];
    }

    public final int height() {
        return wh[1];
    }

    void update(int x, int y, int width, int h) {
        xy[0] = x;
        xy[1] = y;

        wh[0] = width;
        wh[1] = h;
    }

    void setProxy(BaseWindowView proxy) {
        mProxy = proxy;
    }
}
