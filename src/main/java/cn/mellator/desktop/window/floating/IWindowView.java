package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.view.View;

/**
 * The view a launcher hosts in its desktop window. The class the manifest meta-data windowViews
 * names implements it (usually through BaseWindowView) and has a public no-argument constructor.
 */
public interface IWindowView {

    Context getContext();

    View onCreate();

    void onShow(View container);

    void onHide(View container);

    void onDestroy(View container);

    void onSizeChanged(int x, int y, int width, int height);

    void onLocationChanged(int x, int y, int width, int height);
}
