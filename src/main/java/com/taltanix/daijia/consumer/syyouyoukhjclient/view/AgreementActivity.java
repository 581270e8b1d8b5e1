package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 用户协议（启动页）
 */
public class AgreementActivity extends BaseActivity {
}
