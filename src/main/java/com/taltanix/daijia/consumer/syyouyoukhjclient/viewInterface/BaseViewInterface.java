/*
 * Contract each screen implements for a loading indicator, short messages and closing itself.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.viewInterface;

import android.content.Context;

/**
 * 每个界面都实现的基础视图接口
 */
public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}
