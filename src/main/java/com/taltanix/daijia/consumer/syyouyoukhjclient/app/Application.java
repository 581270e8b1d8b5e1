/*
 * Stores the running application in a static field during onCreate, so getContext returns null
 * until onCreate has run.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.app;

import android.content.Context;

/**
 * 应用基类，保存运行中的实例
 */
public class Application extends android.app.Application {
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
