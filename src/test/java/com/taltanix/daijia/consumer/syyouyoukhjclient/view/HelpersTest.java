/*
 * Checks the helper methods that screens inherit from BaseActivity, using LoginActivity and
 * PostPaid. It covers the tap-to-hide message bar, the loading dialog, toasts and closing a
 * screen. It also covers the permission check, which may explain, request or send the user to
 * settings, and the translucent status bar.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.syyouyoukhjclient.R;
import com.taltanix.daijia.consumer.syyouyoukhjclient.app.App;
import com.taltanix.daijia.consumer.syyouyoukhjclient.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Advances the main looper by one second of fake time so that delayed work, such as showing a
     * snackbar, runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void snackBarShowsTheMessageAndHidesOnTap() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.snackBarShow("已复制");
        shadowOf(Looper.getMainLooper()).idle();
        // The message view comes from the snackbar library that snackBarShow uses, not from the
        // design support Snackbar that the permission check uses.
        TextView message = activity.findViewById(com.github.mrengineer13.snackbar.R.id.snackMessage);
        assertEquals("已复制", message.getText().toString());
        assertTrue(message.isShown());

        //显示 2 秒，点击后 0.5 秒内收起
        activity.onMessageClick(null);
        // Advancing exactly 500 ms checks that hiding completes within that bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(message.isShown());
    }

    @Test
    public void loadingToastAndBack() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.showLoading(activity);
        // showLoading is expected to create a ProgressHUD whose text is the please_wait string.
        ProgressHUD hud = (ProgressHUD) ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals(activity.getString(R.string.please_wait), ((TextView) hud.findViewById(R.id.message)).getText().toString());
        activity.hideLoading(activity);
        assertFalse(hud.isShowing());
        activity.showLoading(activity);
        // A second showLoading reuses the same dialog instead of creating another.
        assertSame(hud, ShadowDialog.getLatestDialog());
        assertTrue(hud.isShowing());

        activity.showMessage(activity, "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        // backAction is called with null and is expected to finish the screen; finishActivity on
        // another screen must do the same.
        activity.backAction(null);
        assertTrue(activity.isFinishing());
        PostPaid other = Robolectric.setupActivity(PostPaid.class);
        other.finishActivity();
        assertTrue(other.isFinishing());
    }

    @Test
    public void permissionCheckAcceptsExplainsRequestsOrOpensSettings() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ViewGroup root = activity.findViewById(android.R.id.content);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        final int[] accepted = {0};
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted[0]++;
            }
        };

        // First case: when a rationale is due, the first message appears as a snackbar, and
        // nothing is requested until its action is clicked.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        activity.myCheckPermission(permissions, "需要定位权限", "请在设置中开启定位", 5, root, callback);
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertSnack(root, "需要定位权限").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code passed in, 5, must come back on the request together with the same
        // permission array.
        assertEquals(5, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
        idle();

        // Second case: with no rationale on the first try, permissions are requested at once, and
        // for request code 6 the flag notFirstLocPer6 is stored.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        activity.myCheckPermission(permissions, "需要定位权限", "请在设置中开启定位", 6, root, callback);
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer6", false));

        // Third case: the same code again with no rationale, so the stored flag leads to the
        // second message, whose action opens this app's details settings page.
        activity.myCheckPermission(permissions, "需要定位权限", "请在设置中开启定位", 6, root, callback);
        idle();
        assertSnack(root, "请在设置中开启定位").performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // None of the denied paths may call perAccept.
        assertEquals(0, accepted[0]);

        // Once the permission is granted, perAccept must run synchronously, with no looper idling
        // before the check.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.myCheckPermission(permissions, "需要定位权限", "请在设置中开启定位", 6, root, callback);
        assertEquals(1, accepted[0]);
    }

    /** 检查 Snackbar 的文字，返回它的按钮 */
    private static View assertSnack(ViewGroup root, String text) {
        // Reads the design support Snackbar's text and action views from the given root.
        TextView message = root.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(text, message.getText().toString());
        return root.findViewById(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void stateBarIsTranslucentAndContentFitsSystemWindows() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        activity.setStateBar();
        // Checks that the translucent-status flag bit is set on the window and that the content
        // view is marked to fit system windows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }
}
