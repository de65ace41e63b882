/*
 * Adds no members to EmptyLaunchActivity; all its behavior is inherited.
 */
package cn.mellator.desktop.window.floating;

public class EmptyLaunchWindowActivity extends EmptyLaunchActivity {
}
