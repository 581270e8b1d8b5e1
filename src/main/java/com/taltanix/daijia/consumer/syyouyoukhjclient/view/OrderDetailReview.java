package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 订单评价
 */
public class OrderDetailReview extends BaseActivity {
}
