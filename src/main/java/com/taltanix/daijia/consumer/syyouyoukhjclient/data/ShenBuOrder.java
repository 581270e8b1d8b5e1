package com.taltanix.daijia.consumer.syyouyoukhjclient.data;

/**
 * 订单，由 Gson 从接口的 data 填充
 */
public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
