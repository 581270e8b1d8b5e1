/*
 * Application subclass that adds a typed accessor for the running instance and a private shared
 * preferences file named "app".
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.app;

import android.content.SharedPreferences;

/**
 * 清单中的应用类
 */
public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }
}
