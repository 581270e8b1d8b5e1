/*
 * Refreshes by rebuilding the activity as a new instance through recreate.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {

    /**
     * 重新加载界面
     */
    public void onRefresh() {
        recreate();
    }
}
