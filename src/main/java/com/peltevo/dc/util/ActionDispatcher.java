/*
 * Keeps a weak reference to the screen attached last and opens screens by page number from it.
 * dispatch looks the number up in pageClass and copies the bundle and the page number into an
 * Intent. It then starts that Intent for a result or plainly, or, when no screen is attached, from
 * the application context in a new task. The same reference supplies the Context for the version
 * name and for coordinate conversion. Notifications, confirm dialogs, dp conversion and time
 * differences don't need an attached screen.
 */
package com.peltevo.dc.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.log.DisplayUtils;
import com.peltevo.dc.callback.DialogConfirmListener;
import com.peltevo.dc.service.GotoMsgService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 页面路由：按页面编号打开界面（从当前界面启动），以及若干界面工具方法
 */
public enum ActionDispatcher {
    /**
     * The only value of the enum, so current and notificationId are shared across the whole app.
     */
    INSTANCE;

    public static int widthPixels;

    /**
     * Screens are named by string, so renaming a screen class breaks its page without a compile
     * error.
     */
    private static final String PKG = "com.peltevo.dc.activity.";
    /**
     * Channel id used only on Android O and later, where a notification must name a channel.
     */
    private static final String CHANNEL = "push";

    /**
     * Weak, so a destroyed screen can still be collected; it starts out empty.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Raised before each notification and used both as the notification id and as the
     * PendingIntent request code. The first id is 1, and each notification gets its own tap intent
     * instead of replacing an earlier one.
     */
    private int notificationId = 0;

    public void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * Clears the reference only when it still points at this activity, so detaching an older
     * screen after a newer one attached leaves the newer one in place.
     */
    public void detach(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /**
     * Returns false in every case.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /** Screen class for a page number, or null when the page is unknown. */
    static String pageClass(int page) {
        // Several numbers share one class (7, 21, 30 and 34), and any number not listed, such as
        // 2, gives null.
        switch (page) {
            case 1: return PKG + "HomeActivity";
            case 3: return PKG + "WebActivity";
            case 7:
            case 21:
            case 30:
            case 34: return PKG + "BikeFeedbackActivity";
            case 10: return PKG + "RechargeActivity";
            case 12: return PKG + "RecordDetailActivity";
            case 14: return PKG + "CertifyActivity";
            case 16: return PKG + "DepositActivity";
            case 17: return PKG + "AuthActivity";
            case 23: return PKG + "OpenBikeActivity";
            case 24: return PKG + "OpenCompleteActivity";
            case 25: return PKG + "PayChooseActivity";
            case 32: return PKG + "EditValueActivity";
            default: return null;
        }
    }

    public void dispatch(int page, Bundle bundle) {
        // -1 means the page is started without asking for a result.
        dispatch(page, bundle, -1);
    }

    /** requestCode >= 0 starts the page for a result of the current screen. */
    public void dispatch(int page, Bundle bundle, int requestCode) {
        String cls = pageClass(page);
        if (cls == null) {
            AppLog.logError("ActionDispatcher", "unknown page " + page);
            return;
        }
        Activity activity = current.get();
        // With no attached screen, the application context is used instead, which changes the
        // start path below.
        Context context = activity != null ? activity : appContext();
        Intent intent = new Intent().setClassName(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Set after the bundle is copied, so a "page" key in the bundle is overwritten. It is also
        // the only thing that tells apart pages that open the same class.
        intent.putExtra("page", page);
        if (page == 1) {
            // Brings an existing home screen to the front and finishes the screens above it,
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (activity == null) {
            // A non-activity context needs NEW_TASK to start a screen, and requestCode is ignored
            // on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public void startPage(int page, Bundle bundle) {
        dispatch(page, bundle, -1);
    }

    public void startPageForResult(int page, Bundle bundle, int requestCode) {
        dispatch(page, bundle, requestCode);
    }

    /**
     * 推送通知：点击后由 GotoMsgService 把应用带到前台，或打开 url
     */
    public void dispatch(Context context, String title, String content, String url) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        // Creating a channel that already exists does not add a second one, so doing it on every
        // notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int id = ++notificationId;
        Intent intent = new Intent(context, GotoMsgService.class).putExtra("url", url);
        // FLAG_UPDATE_CURRENT together with the unique request code keeps each notification's url
        // its own.
        PendingIntent tap = PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }

    public void showConfirmDialog(Activity activity, String title, String message,
                                  final DialogConfirmListener listener, @StringRes int buttonRes) {
        // A finishing activity can't show a dialog, so the call is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, the click only closes the dialog; the dialog is not
                        // cancelable, so the button is the only way out.
                        if (listener != null) {
                            listener.onConfirm((Dialog) dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        if (message != null) {
            builder.setMessage(message);
        }
        builder.show();
    }

    public int dpToPx(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public String getVersionName() {
        Context context = appContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure gives "" rather than an exception.
            return "";
        }
    }

    /** Minutes from start to end, both "yyyy-MM-dd HH:mm:ss"; 0 when either cannot be read. */
    public long getMinutesBetween(String start, String end) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Integer division truncates: 10:00:00 to 10:02:59 on the same day is 179000 ms, which
            // gives 2. An end before the start gives a negative result.
            return (format.parse(end).getTime() - format.parse(start).getTime()) / DateUtils.MINUTE_IN_MILLIS;
        } catch (Exception e) {
            return 0;
        }
    }

    /** GPS (WGS-84) point → AMap coordinates, null when it cannot be converted. */
    public DPoint convertPoint(double lat, double lng) {
        try {
            return new CoordinateConverter(appContext()).from(CoordinateConverter.CoordType.GPS)
                    .coord(new DPoint(lat, lng)).convert();
        } catch (Exception e) {
            return null;
        }
    }

    public DPoint convertToAmap(double lat, double lng) {
        return convertPoint(lat, lng);
    }

    /** AMap point → GPS (WGS-84) point. */
    public GpsPoint convertToGps(double lat, double lng) {
        return DisplayUtils.toGps(lat, lng);
    }

    private Context appContext() {
        Activity activity = current.get();
        // With no attached screen, falls back to the application held by MyApplication.
        return activity != null ? activity.getApplicationContext() : MyApplication.getInstance().getApplication();
    }
}
