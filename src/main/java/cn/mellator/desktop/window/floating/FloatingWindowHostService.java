/*
 * Adds no members to FloatingWindowService; all its behavior is inherited.
 */
package cn.mellator.desktop.window.floating;

public class FloatingWindowHostService extends FloatingWindowService {
}
