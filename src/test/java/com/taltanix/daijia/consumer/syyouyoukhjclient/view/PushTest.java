/*
 * Sends push broadcasts through the application and checks how the started screen reacts. That
 * screen must show an AlertDialog, and its positive or negative button decides which screen opens
 * and whether the current one finishes. Each test stops a screen before starting the next, so only
 * one started screen answers a broadcast. Order pushes carry orderId 7 and orderType 1, and these
 * must reach the opened screen unchanged.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** 推送到达当前唯一启动的界面，返回它弹出的对话框 */
    private static AlertDialog push(Intent intent) {
        // Idling the main looper delivers the broadcast and lets the receiving screen build its
        // dialog before the dialog is read.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click runs whatever the button starts or finishes.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent order(String action) {
        return new Intent(action).putExtra("orderId", 7L).putExtra("orderType", 1);
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // Takes the next intent the screen started and checks its target class.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertOrder(Intent next) {
        assertEquals(7L, next.getLongExtra("orderId", 0));
        assertEquals(1, next.getIntExtra("orderType", 0));
    }

    @Test
    public void noticeAndActivityOpenAgreementLoginOrMessages() {
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        // The message extra is shown in the dialog; before isAgreed is set, the positive button
        // leads back to AgreementActivity.
        AlertDialog dialog = push(new Intent(BaseActivity.NEW_NOTICE_ARRIVED).putExtra("title", "通知").putExtra("message", "新消息"));
        assertEquals("新消息", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, BUTTON_POSITIVE);
        opened(activity, AgreementActivity.class);

        // With isAgreed set but no login, an activity push leads to LoginActivity.
        activity.getPreferencesEditor().putBoolean("isAgreed", true).apply();
        click(push(new Intent(BaseActivity.NEW_ACTIVITY_ARRIVED)), BUTTON_POSITIVE);
        opened(activity, LoginActivity.class);

        activity.getPreferencesEditor().putBoolean("login", true).apply();
        click(push(new Intent(BaseActivity.NEW_NOTICE_ARRIVED)), BUTTON_POSITIVE);
        // Each default is the opposite of the expected value, so each assertion fails if the
        // message extra is missing: true for a notice, false for an activity push.
        assertTrue(opened(activity, MessageNotifiActionActivity.class).getBooleanExtra("message", false));
        click(push(new Intent(BaseActivity.NEW_ACTIVITY_ARRIVED)), BUTTON_POSITIVE);
        assertFalse(opened(activity, MessageNotifiActionActivity.class).getBooleanExtra("message", true));
    }

    @Test
    public void acceptAndArriveOpenOrReopenTheRunningOrder() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // ORDER_ACCEPT on a screen other than the running order opens the running order and leaves
        // the current screen open.
        click(push(order(BaseActivity.ORDER_ACCEPT)), BUTTON_POSITIVE);
        assertOrder(opened(login.get(), OrderDetailRunning.class));
        assertFalse(login.get().isFinishing());
        // Stopping login keeps it from answering later broadcasts in this test.
        login.pause().stop();

        OrderDetailRunning running = Robolectric.setupActivity(OrderDetailRunning.class);
        // ORDER_ARRIVE on the running order itself opens a fresh OrderDetailRunning and finishes
        // the current one.
        click(push(order(BaseActivity.ORDER_ARRIVE)), BUTTON_POSITIVE);
        assertOrder(opened(running, OrderDetailRunning.class));
        assertTrue(running.isFinishing());
    }

    @Test
    public void confirmOpensPaymentAndClosesTheRunningOrder() {
        ActivityController<OrderDetailRunning> running = Robolectric.buildActivity(OrderDetailRunning.class).setup();
        AlertDialog dialog = push(order(BaseActivity.ORDER_CONFIRM));
        // The confirm dialog must not be cancelable, so one of its buttons decides the outcome.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, BUTTON_POSITIVE);
        assertOrder(opened(running.get(), PostPaid.class));
        assertTrue(running.get().isFinishing());
        running.pause().stop();

        ActivityController<OrderDetailRunning> cancelled = Robolectric.buildActivity(OrderDetailRunning.class).setup();
        // The negative button still finishes the running order but starts nothing.
        click(push(order(BaseActivity.ORDER_CONFIRM)), BUTTON_NEGATIVE);
        assertNull(shadowOf(cancelled.get()).getNextStartedActivity());
        assertTrue(cancelled.get().isFinishing());
        cancelled.pause().stop();

        PostPaid paying = Robolectric.setupActivity(PostPaid.class);
        // On PostPaid the confirm push neither opens another screen nor finishes the current one.
        click(push(order(BaseActivity.ORDER_CONFIRM)), BUTTON_POSITIVE);
        assertNull(shadowOf(paying).getNextStartedActivity());
        assertFalse(paying.isFinishing());
    }

    @Test
    public void cancelOpensOrRefreshesMyOrders() {
        ActivityController<OrderDetailRunning> running = Robolectric.buildActivity(OrderDetailRunning.class).setup();
        // ORDER_CANCEL forwards the serviceType extra to MyOrderActivity and closes the running
        // order.
        click(push(new Intent(BaseActivity.ORDER_CANCEL).putExtra("serviceType", "daijia")), BUTTON_POSITIVE);
        assertEquals("daijia", opened(running.get(), MyOrderActivity.class).getStringExtra("serviceType"));
        assertTrue(running.get().isFinishing());
        running.pause().stop();

        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity before = orders.get();
        // On MyOrderActivity the cancel push refreshes in place: the controller ends up holding a
        // new instance, and the old one starts nothing.
        click(push(new Intent(BaseActivity.ORDER_CANCEL)), BUTTON_POSITIVE);
        assertNotSame(before, orders.get());
        assertNull(shadowOf(before).getNextStartedActivity());
    }

    @Test
    public void finishedOpensTheReviewUnlessPaying() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // ORDER_FINISHED opens OrderDetailReview with the order extras.
        click(push(order(BaseActivity.ORDER_FINISHED)), BUTTON_POSITIVE);
        assertOrder(opened(login.get(), OrderDetailReview.class));
        login.pause().stop();

        PostPaid paying = Robolectric.setupActivity(PostPaid.class);
        // On PostPaid the finished push opens nothing.
        click(push(order(BaseActivity.ORDER_FINISHED)), BUTTON_POSITIVE);
        assertNull(shadowOf(paying).getNextStartedActivity());
    }
}
