/*
 * Reports the fully qualified class name of the top activity in the AppManager stack, and throws
 * when that stack is empty.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.utils;

import android.content.Context;

import com.taltanix.daijia.consumer.syyouyoukhjclient.adapter.AppManager;

public class Utils {

    /**
     * 当前界面的类名
     */
    public static String getCurrentActivityName(Context context) {
        return AppManager.getAppManager().currentActivity().getClass().getName();
    }
}
