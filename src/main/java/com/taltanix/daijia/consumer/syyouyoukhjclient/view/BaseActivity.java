/*
 * Base activity for the app's screens. It registers itself with AppManager in onCreate and removes
 * itself in onDestroy. Between onStart and onStop it listens for seven push actions, and each
 * sender must hold PUSH_PERMISSION. Each action opens an AlertDialog whose confirm button picks
 * the next screen from the saved login and agreement flags or from the name of the current
 * foreground activity. The alertDialog field keeps the latest order dialog so the next one can
 * dismiss it, and the dialog field keeps one loading HUD for reuse. The class also offers helpers
 * for preferences, toasts, snackbars, a translucent status bar and runtime permission checks.
 */
package com.taltanix.daijia.consumer.syyouyoukhjclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.syyouyoukhjclient.R;
import com.taltanix.daijia.consumer.syyouyoukhjclient.adapter.AppManager;
import com.taltanix.daijia.consumer.syyouyoukhjclient.app.Api;
import com.taltanix.daijia.consumer.syyouyoukhjclient.app.App;
import com.taltanix.daijia.consumer.syyouyoukhjclient.app.Application;
import com.taltanix.daijia.consumer.syyouyoukhjclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.syyouyoukhjclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.syyouyoukhjclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.syyouyoukhjclient.utils.Utils;
import com.taltanix.daijia.consumer.syyouyoukhjclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.syyouyoukhjclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 基类Activity配置项
 */

public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Holds the dialog opened by the accept, arrive, confirm and pay-complete receivers. Each of
     * those dismisses it before building its own, so at most one of those four dialogs is on
     * screen at a time. The cancel and notice dialogs are not stored here and are never dismissed
     * by a newer dialog.
     */
    AlertDialog alertDialog;
    String message = "";

    /**
     * Overwrites snackBar with the new instance and registers this activity as its click listener,
     * so a tap reaches onMessageClick, which clears and hides whichever snackbar was shown last.
     */
    public void snackBarShow(String message) {
        snackBar = new SnackBar.Builder(BaseActivity.this)
                .withOnClickListener(BaseActivity.this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }

    /**
     * 沉浸式通知栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // Runs only on Lollipop or later. The translucent flag lets content draw under the status
        // bar, and fitsSystemWindows on the first content child pads that child back below it.
        // Call this after setContentView; before that getChildAt(0) returns null and only the flag
        // is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //使同级别view能够正常显示主题颜色
            final ViewGroup mContentView = findViewById(android.R.id.content);
            final View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    /**
     * Passed as the broadcastPermission argument to every registerReceiver call in onStart, so a
     * broadcast for any of the actions below is delivered only from senders that hold this
     * permission.
     */
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.syyouyoukhjclient.permission.PUSH";

    /**
     * Each action string below is matched by one IntentFilter in onStart and paired with the
     * receiver field declared next to it.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.NEW_NOTICE_ARRIVED";

    /**
     * The receiver fields are replaced with new instances on every onStart, and onStop unregisters
     * exactly these instances, so the two calls must stay paired.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;

    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.NEW_ACTIVITY_ARRIVED";
    protected NewActivityBroadcastReceiver newActivityReceiver;

    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.ORDER_ACCEPT";
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;

    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.ORDER_ARRIVE";
    protected OrderArriveBroadcastReceiver orderArriveReceiver;

    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.ORDER_CONFIRM";
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;

    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.ORDER_CANCEL";
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;

    /**
     * The ORDER_FINISHED action is handled by OrderPayCompleteReceiver, not by a receiver named
     * after the action.
     */
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.syyouyoukhjclient.view.activity.ORDER_FINISHED";
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;

    /**
     * Filled only by the success callback in findOne, which also stamps it with the type that was
     * requested.
     */
    private ShenBuOrder mOrder;

    protected Application mApp;
    /**
     * Loading HUD, created lazily by the first showLoading call and reused after that.
     */
    ProgressHUD dialog;
    SnackBar snackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, which keeps AppManager's record in step with
        // the activity's lifetime.
        AppManager.getAppManager().addActivity(this);
        // Application.getContext() must return this app's Application subclass, otherwise the cast
        // throws ClassCastException.
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
        // Registration happens here and unregistration in onStop, so the receivers only fire while
        // the activity is started. A subclass that overrides onStart without calling super leaves
        // the fields unregistered, and the unregisterReceiver calls in onStop then fail.
        super.onStart();
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        registerReceiver(newNoticeReceiver, newNoticeFilter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter, PUSH_PERMISSION, null);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter, PUSH_PERMISSION, null);
    }

    /**
     * Maps the order type to a service endpoint: 0 designated driver, 1 private car, 2 freight, 3
     * in-city errand. Freight looks the order up by order id on a different path. Any other type
     * returns without a request and without showing the loading HUD.
     */
    private void findOnOrder(long orderID, int type) {
        if (type == 0) { //代驾
            findOne("http://api.service.example/api/daijia/findOne?", orderID, type);
        } else if (type == 1) {//专车
            findOne("http://api.service.example/api/zhuanche/findOne?", orderID, type);
        } else if (type == 2) { //货运
            findOne("http://api.service.example/api/freight/findByOrderId?", orderID, type);
        } else if (type == 3) { //市内跑腿
            findOne("http://api.service.example/api/errand/v2/orders/findOne?", orderID, type);
        }
    }

    /**
     * Shows the loading HUD, then asks Api to fetch the order. On success Gson turns the JSON
     * element into a ShenBuOrder, and the type comes from the caller's argument rather than from
     * the response. A failing or non-matching payload makes fromJson throw, or return null and
     * then fail at setType.
     */
    private void findOne(String urlHost, long orderId, final int type) {
        showLoading(BaseActivity.this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                // For example, findOnOrder(42, 1) ends here with mOrder parsed from the
                // private-car reply and with its type set to 1.
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    /**
     * Private preferences file "em", where the notice receivers read the "login" and "isAgreed"
     * flags. It is separate from App.me().getSharedPreferences(), which myCheckPermission uses.
     */
    public SharedPreferences getMyPreferences() {
        return this.getSharedPreferences("em", MODE_PRIVATE);
    }

    /**
     * Returns an editor that is not yet saved, hence the lint suppression. The caller must call
     * apply or commit, or the changes are lost.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }


    @Override
    public void showLoading(Context context) {
        // Skipped while finishing, because showing a dialog on a window that is going away can
        // throw. The context argument only matters when the HUD is first created; later calls
        // re-show the same HUD.
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else {
                if (!dialog.isShowing()) dialog.show();
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        // Dismisses only a HUD that is showing and only before finishing, so calling this twice,
        // or calling it before any showLoading, does nothing.
        if ((dialog != null && dialog.isShowing()) && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // Clears and hides the snackbar stored by the most recent snackBarShow, whichever one
        // produced the click.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the same seven instances that onStart created; each must still be registered
        // or unregisterReceiver throws IllegalArgumentException.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // Removed from AppManager before super.onDestroy, mirroring how onCreate adds the activity
        // after super.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the pushed title and message. On confirm it routes by two saved flags: without
     * agreement it opens AgreementActivity, with agreement and a login it opens
     * MessageNotifiActionActivity, and with agreement but no login it opens LoginActivity.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    // Agreement is checked before login, so a logged-in user who has not agreed
                    // still goes to AgreementActivity.
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            // true marks this as a notice; NewActivityBroadcastReceiver sends
                            // false for the same screen, and that flag is the only difference
                            // between the two receivers.
                            intent.putExtra("message", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same routing as NewNoticeBroadcastReceiver; only the "message" extra it passes differs.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            // false tells MessageNotifiActionActivity that an activity push, not a
                            // notice, opened it.
                            intent.putExtra("message", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Replaces any open order dialog with one for the accepted order. On confirm it opens
     * OrderDetailRunning with the order id and type from the push.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // Missing extras fall back to 0, so a push without "orderType" is treated as type 0.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // The check compares the foreground activity's class name, as reported by
                    // Utils, with OrderDetailRunning.
                    if (!currentName.equals(OrderDetailRunning.class.getName())) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Handles the driver-arrived push the same way the accept receiver does: it dismisses the
     * previous order dialog and opens OrderDetailRunning for the pushed order.
     */
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals(OrderDetailRunning.class.getName())) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        // finish() comes before startActivity, as in the accept receiver, so the
                        // running-detail screen being replaced is closed.
                        finish();
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * Order-confirm dialog. It cannot be cancelled by back or an outside tap, so the user must
     * pick a button.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Opens PostPaid with the order id and type unless PostPaid is already in
                    // front, which avoids a second payment screen.
                    if (!currentName.equals(PostPaid.class.getName())) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    // This check is separate from the one above: if the running-detail screen is
                    // in front, it is finished after PostPaid starts.
                    if (currentName.equals(OrderDetailRunning.class.getName())) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Cancelling still closes the running-detail screen, because the order has
                    // moved past that stage.
                    if (currentName.equals(OrderDetailRunning.class.getName())) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * This dialog is not stored in alertDialog and does not dismiss it, so it can stack over an
     * open order dialog. Its own dialog is not cancelable either.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Tests the type of this activity, unlike the name check below that tests the
                    // foreground activity. If this is MyOrderActivity it refreshes the list in
                    // place; otherwise it opens MyOrderActivity with the pushed serviceType.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("serviceType", serviceType);
                        startActivity(intent);
                    } else {
                        MyOrderActivity mMyOrderActivity = (MyOrderActivity) BaseActivity.this;
                        mMyOrderActivity.onRefresh();
                    }
                    // currentName is read before either branch runs, so this finish applies when
                    // the running-detail screen was in front at the time of the tap.
                    if (currentName.equals(OrderDetailRunning.class.getName())) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Handles ORDER_FINISHED. On confirm it opens OrderDetailReview for the order unless the
     * review screen or PostPaid is already in front.
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Both names are excluded, so a user on PostPaid is not pulled away to the
                    // review screen.
                    if (!currentName.equals(OrderDetailReview.class.getName()) && !currentName.equals(PostPaid.class.getName())) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailReview.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * The public void method with a View parameter matches the signature that an android:onClick
     * attribute in a layout needs.
     */
    public void backAction(View view) {
        finish();
    }

    /**
     * myCheckPermission calls perAccept only when every permission is already granted at call
     * time. After a request dialog, the outcome arrives through the activity's permission-result
     * callback instead.
     */
    public interface PermissionCallback {
        void perAccept();
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(String permissions[], String shouldShowStr, String refuseStr, int requestCode, View rootView, PermissionCallback callback) {
        // The loop ANDs each grant. For example, with camera granted and storage denied, canNext
        // ends false and perAccept is not called.
        int permissionInt[] = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(this,
                    permissions[i]);
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (canNext) {
            callback.perAccept();
        } else {
            // Only the first permission decides whether to show a rationale, so callers should put
            // the one that matters most first.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permissions[0]);
            Log.e("shouldShow", "" + shouldShow);
            // A rationale is due after an earlier denial. The snackbar's confirm action asks for
            // the whole array again with the same requestCode.
            if (shouldShow) {
                //用户拒绝权限之后
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG)
                        .setAction(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
                            }
                        }).show();

            } else {
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();

                //第一次请求或者永不再询问时
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                // With no rationale and the flag set, the earlier request was answered with "don't
                // ask again". The snackbar then offers the app's system settings page, because
                // requestPermissions would return without showing a dialog.
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG)
                            .setAction(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PackageManager packageManager = getPackageManager();
                                    String packageName = "";
                                    try {
                                        // Looks up this app's own package so the URI "package:"
                                        // plus its name opens the application-details screen for
                                        // this app.
                                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                        packageName = packageInfo.packageName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    Uri packageURI = Uri.parse("package:" + packageName);
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }).show();

                } else {
                    // First time for this request code: ask directly and set the flag at once, so
                    // a later call with no rationale takes the settings path.
                    requestPermissions(permissions, requestCode);
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }

            }
        }
    }

}
