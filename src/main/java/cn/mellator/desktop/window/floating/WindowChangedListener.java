package cn.mellator.desktop.window.floating;

/**
 * Called from a binder thread with the launcher's new desktop window setting (null when its JSON
 * does not parse).
 */
public interface WindowChangedListener {

    void onChanged(WindowInfo info);
}
