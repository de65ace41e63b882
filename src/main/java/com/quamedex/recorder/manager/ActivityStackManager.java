package com.quamedex.recorder.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open activities, newest on top. BaseActivity pushes itself on create and removes
 * itself on destroy.
 */
public class ActivityStackManager {
    private static final ActivityStackManager sManager = new ActivityStackManager();
    private final Stack<Activity> mActivities = new Stack<>();

    public static ActivityStackManager getManager() {
        return sManager;
    }

    public void push(Activity activity) {
        mActivities.push(activity);
    }

    public void remove(Activity activity) {
        mActivities.remove(activity);
    }
}
