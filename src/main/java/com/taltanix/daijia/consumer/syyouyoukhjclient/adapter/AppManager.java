/*
 * Keeps one process-wide stack of live activities: addActivity pushes, removeActivity drops, and
 * the last pushed activity still present counts as current.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理存活的界面，栈顶为当前界面
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // Throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }
}
