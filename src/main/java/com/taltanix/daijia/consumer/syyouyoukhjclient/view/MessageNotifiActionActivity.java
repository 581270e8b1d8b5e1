package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 消息通知
 */
public class MessageNotifiActionActivity extends BaseActivity {
}
