package cn.mellator.desktop.window.floating;

/**
 * Called from a binder thread, with the stored value parsed as a boolean.
 */
public interface DesktopWindowThemeChangedListener {

    /**
     * called when theme used by the current ui provider changed
     * @param isCurrentUsedThemeInstanceDesktopWindow whether current ui/theme belongs desktop window theme.
     */
    void onChanged(boolean isCurrentUsedThemeInstanceDesktopWindow);
}
