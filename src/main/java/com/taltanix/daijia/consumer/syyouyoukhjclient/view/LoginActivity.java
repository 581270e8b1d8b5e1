package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
}
