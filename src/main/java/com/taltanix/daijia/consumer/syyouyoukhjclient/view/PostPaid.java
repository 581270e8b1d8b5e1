package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 订单支付
 */
public class PostPaid extends BaseActivity {
}
