/*
 * Shows one custom IWindowView as a system overlay window, driven through
 * IFloatingWindowController calls. init loads the view class by name and wraps it in
 * WindowViewProxy, which forwards lifecycle and geometry calls and routes the view's own hide()
 * back to this controller. show lazily builds a WindowContainer holding the view's root, then adds
 * it to the WindowManager or updates its layout; sizeChanged, locationChanged and
 * invalidateVisibleRegion move the window only while it is attached. init must run first, since
 * every other call uses the proxy, and WindowContainer clips drawing to the last region it was
 * given.
 */
package cn.mellator.desktop.window.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

class DefaultFloatingWindowController implements IFloatingWindowController {
    private Context mContext;

    private WindowViewProxy mWindowViewProxy;

    /**
     * Written by windowView() and cleared by destroy(); null means the next show builds a new
     * container.
     */
    private volatile WindowContainer mWindowViewContainer;
    private WindowManager mWM;
    private WindowManager.LayoutParams mLp;
    /**
     * Measured once, when windowView() first builds the container, and read only by
     * updateLayoutParams.
     */
    private int statusBarHeight = 0;

    public DefaultFloatingWindowController(Context context) {
        mContext = context;
    }

    @Override
    public void init(String windowViewImplName) throws RemoteException {
        // Returns null for an empty name, leaving mWindowViewProxy as it was; a missing or wrongly
        // typed class throws from here, outside the try below.
        Class<? extends IWindowView> viewClass = FloatingUtil.tryFetchCustomImpl(windowViewImplName, IWindowView.class);
        if (viewClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is rethrown
                // keeping only its message.
                IWindowView view = viewClass.newInstance();
                mWindowViewProxy = new WindowViewProxy(view);
                // Lets a BaseWindowView's own hide() reach WindowViewProxy.callProxyHide and so
                // remove the window.
                if (view instanceof BaseWindowView) {
                    ((BaseWindowView) view).setProxy(mWindowViewProxy);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        // Also passes when an empty name follows an earlier successful init, since the old proxy
        // is kept.
        if (mWindowViewProxy == null) {
            throw new IllegalArgumentException("please add metaData in manifest.(key = windowViews)");
        }
    }

    /**
     * Builds the container on first use: asks the view for its root via onCreate, fills the
     * container with it and reads the status bar height. If the container exists but has no child,
     * onCreate runs again to refill it; otherwise the existing container is returned unchanged.
     */
    private WindowContainer windowView() {
        if (mWindowViewContainer == null) {
            Context windowViewContext =  mWindowViewProxy.getContext();
            mWindowViewContainer = new WindowContainer(windowViewContext, mWindowViewProxy);
            mWindowViewContainer.windowView = mWindowViewProxy.onCreate();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mWindowViewContainer.addView(mWindowViewContainer.windowView, lp);

            statusBarHeight = FloatingUtil.getStatusBarHeight(windowViewContext);
        } else if (mWindowViewContainer.getChildCount() == 0){
            mWindowViewContainer.windowView = mWindowViewProxy.onCreate();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mWindowViewContainer.addView(mWindowViewContainer.windowView, lp);
        }
        return mWindowViewContainer;
    }

    private WindowManager wm() {
        if (mWM == null) {
            mWM = (WindowManager) mWindowViewProxy.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWM;
    }

    /**
     * Built once and reused, so updateLayoutParams changes this same object on every call.
     */
    private WindowManager.LayoutParams layoutParams() {
        if (mLp == null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // Window type depends on API level: TYPE_SYSTEM_OVERLAY up to 22, TYPE_PHONE for 23 to
            // 25, and the raw value 2037 from 26 on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = 2037;
            }
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.format = PixelFormat.TRANSLUCENT;
            // FLAG_NOT_FOCUSABLE keeps key input with other windows, and the two layout flags let
            // x and y be screen coordinates that may reach past its edges.
            lp.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            mLp = lp;
        }
        return mLp;
    }

    @Override
    public final void show(int x, int y, int width, int height) throws RemoteException {
        // Updating first gives a BaseWindowView its geometry before onCreate runs inside
        // windowView() on the first show.
        mWindowViewProxy.update(x, y, width, height);

        WindowContainer root = windowView();
        WindowManager.LayoutParams lp = updateLayoutParams(x, y, width, height);
        // A container detached by hide() is added again, which fires onShow through
        // onAttachedToWindow; an attached one only gets the new layout.
        if (root.getParent() == null) {
            wm().addView(root, lp);
        } else {
            wm().updateViewLayout(root, lp);
        }
    }

    @Override
    public final IBinder asBinder() {
        throw new IllegalStateException("You can not call this method.");
    }

    @Override
    public final void hide() throws RemoteException {
        // Keeps the container and its child, so a later show re-adds the same view without calling
        // onCreate again.
        if (mWindowViewContainer != null && mWindowViewContainer.getParent() != null) {
            wm().removeView(mWindowViewContainer);
            mWindowViewProxy.onHide(mWindowViewContainer.windowView);
        }
    }

    @Override
    public final void destroy() throws RemoteException {
        // Stays null when the container is not attached, so onDestroy then receives null.
        View windowView = null;
        if (mWindowViewContainer != null && mWindowViewContainer.getParent() != null) {
            wm().removeView(mWindowViewContainer);
            windowView = mWindowViewContainer.windowView;
        }
        // The container holds the destroyed view; a later init and show build a new one.
        mWindowViewContainer = null;
        mWindowViewProxy.onDestroy(windowView);
    }

    @Override
    public final void sizeChanged(int x, int y, int width, int height) throws RemoteException {
        // The window moves only when attached, but the geometry is forwarded either way, so the
        // view's stored values stay current while hidden.
        updateLayout(x, y, width, height);
        mWindowViewProxy.sizeChanged(x, y, width, height);
    }

    @Override
    public final void locationChanged(int x, int y, int width, int height) throws RemoteException {
        updateLayout(x, y, width, height);
        mWindowViewProxy.locationChanged(x, y, width, height);
    }

    @Override
    public void invalidateVisibleRegion(int left, int top, int right, int bottom) throws RemoteException {
        // Skipped while hidden or destroyed; attaching later resets the region to the full
        // container.
        if (isWindowViewContainerAttached()) {
            windowView().invalidateVisibleRegion("ipcCall", left, top, right, bottom);
        }
    }

    private boolean isWindowViewContainerAttached() {
        return mWindowViewContainer != null && mWindowViewContainer.getParent() != null;
    }

    private void updateLayout(int x, int y, int width, int height) {
        updateLayout(updateLayoutParams(x, y, width, height));
    }

    private void updateLayout(WindowManager.LayoutParams params) {
        WindowContainer root = windowView();
        ViewParent parent = root.getParent();
        if (parent != null) {
            wm().updateViewLayout(root, params);
        }
    }

    /**
     * Fills the shared params object with position and size and returns it for addView or
     * updateViewLayout.
     */
    private WindowManager.LayoutParams updateLayoutParams(int x, int y, int width, int height) {
        WindowManager.LayoutParams lp = layoutParams();
        lp.x = x;
        lp.y = y;
        // True only when FLAG_LAYOUT_IN_SCREEN is missing from lp.flags; then y drops by the
        // status bar, e.g. y 100 with a 72-pixel bar gives 28.
        if ((lp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != (lp.flags)) {
            lp.y -= statusBarHeight;
        }
        lp.width = width;
        lp.height = height;

        return lp;
    }

    /**
     * Root view handed to the WindowManager, wrapping the custom view. left, top, right and bottom
     * start at 0, so nothing is drawn until attach, a size change or invalidateVisibleRegion sets
     * a non-empty region.
     */
    private class WindowContainer extends FrameLayout {
        private WindowViewProxy windowViewProxy;
        private View windowView;

        private int left, top, right, bottom;

        public WindowContainer(Context context, WindowViewProxy windowViewProxy) {
            super(context);
            this.windowViewProxy = windowViewProxy;
            // A FrameLayout skips draw() by default; clearing that flag makes the framework call
            // the draw override below, so the clip applies.
            setWillNotDraw(false);
        }

        @Override
        protected void onAttachedToWindow() {
            ViewParent parent = getParent();
            if (parent != null) {
                super.onAttachedToWindow();
                if (windowView != null) {
                    windowViewProxy.onShow(windowView);
                    // Skips the reset while the size is still 0, as on a first attach;
                    // onSizeChanged sets the region once layout gives a size.
                    if (getWidth() !=0 && getHeight() != 0) {
                        invalidateVisibleRegion("onAttachedToWindow", 0, 0, getWidth(), getHeight());
                    }
                }
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Any size change resets the clip to the whole container, dropping a smaller region
            // set earlier over IPC.
            invalidateVisibleRegion("onSizeChanged", 0, 0, getWidth(), getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            // After invalidateVisibleRegion with 0, 0, 200, 100, only that 200 by 100 corner of
            // the window is drawn.
            canvas.clipRect(left, top, right, bottom);
            super.draw(canvas);
        }

        void invalidateVisibleRegion(String reason, int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;

            invalidate();
        }
    }

    /**
     * Sits between the controller and the custom view: lifecycle calls pass straight to mTarget,
     * and geometry calls take the BaseWindowView path when mTarget extends it.
     */
    private class WindowViewProxy extends BaseWindowView {

        private IWindowView mTarget;

        public WindowViewProxy(IWindowView target) {
            this.mTarget = target;
        }

        @Override
        public Context getContext() {
            return mTarget.getContext();
        }

        @Override
        public View onCreate() {
            return mTarget.onCreate();
        }

        @Override
        public void onShow(View container) {
            mTarget.onShow(container);
        }

        @Override
        public void onHide(View container) {
            mTarget.onHide(container);
        }

        @Override
        public void onDestroy(View container) {
            mTarget.onDestroy(container);
        }

        /**
         * Reached from a BaseWindowView target's hide(), through its callProxyHide and this
         * proxy's final hide(); it removes the window via the controller, which then calls onHide.
         */
        @Override
        public void callProxyHide() {
            Log.e("WindowViewProxy", "hide: ");
            try {
                DefaultFloatingWindowController.this.hide();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        void sizeChanged(int x, int y, int width, int height) {
            // A BaseWindowView target stores the values before its callback; a plain IWindowView
            // only gets the callback.
            if (mTarget instanceof BaseWindowView) {
                ((BaseWindowView) mTarget).sizeChanged(x, y, width, height);
            } else {
                mTarget.onSizeChanged(x, y, width, height);
            }
        }

        @Override
        void locationChanged(int x, int y, int width, int height) {
            if (mTarget instanceof BaseWindowView) {
                ((BaseWindowView) mTarget).locationChanged(x, y, width, height);
            } else {
                mTarget.onLocationChanged(x, y, width, height);
            }
        }

        @Override
        void update(int x, int y, int width, int h) {
            // Only a BaseWindowView target keeps geometry, so other targets ignore this call.
            if (mTarget instanceof BaseWindowView) {
                ((BaseWindowView) mTarget).update(x, y, width, h);
            }
        }
    }
}
