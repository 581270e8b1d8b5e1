/*
 * Checks start-up wiring. The launcher intent opens AgreementActivity, and a started screen is
 * tracked by AppManager and installs CrashHandler. While started, it shows dialogs only for pushes
 * from this app. A crash is logged and handed on once.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.taltanix.daijia.consumer.syyouyoukhjclient.app.App;
import com.taltanix.daijia.consumer.syyouyoukhjclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.syyouyoukhjclient.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAndListensWhileStarted() throws Exception {
        App app = App.me();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AgreementActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class, launch).setup();
        AgreementActivity activity = controller.get();
        // The screen's mApp must be the same App instance that App.me returns.
        assertSame(app, activity.mApp);
        // setup must have pushed the screen onto the AppManager stack.
        assertEquals(AgreementActivity.class.getName(), Utils.getCurrentActivityName(activity));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        app.sendBroadcast(new Intent(BaseActivity.NEW_NOTICE_ARRIVED).putExtra("title", "通知"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        //别的应用发来的推送不予理会
        ShadowDialog.reset();
        // Installing a package lets createPackageContext return a context that sends broadcasts as
        // that package; dialogs were cleared first, so getLatestDialog reflects only this push.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("orderId", 7L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // After stop, pushes from this app are ignored too.
        controller.pause().stop();
        app.sendBroadcast(new Intent(BaseActivity.NEW_NOTICE_ARRIVED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // A second screen run through to destroy must leave the stack, so AgreementActivity is
        // current again.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        assertEquals(AgreementActivity.class.getName(), Utils.getCurrentActivityName(activity));
    }

    @Test
    public void crashIsLoggedAndHandedToTheFirstHandler() throws Exception {
        final List<Throwable> handed = new ArrayList<>();
        // A recording handler is installed first, so it is the earlier handler that both
        // CrashHandlers forward to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handed.add(ex);
            }
        });
        new CrashHandler(App.me());
        // The second CrashHandler wraps the first and must unwrap it, so the crash is recorded
        // once, not twice.
        new CrashHandler(App.me());
        RuntimeException crash = new RuntimeException("崩溃测试");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, handed.size());
        assertSame(crash, handed.get(0));
        // crash.log is opened for appending and may hold older traces, so only the presence of the
        // message is checked.
        String log = new String(Files.readAllBytes(new File(App.me().getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("崩溃测试"));
    }
}
