/*
 * Handles a tap on a push notification. If a running task's top activity belongs to the app's
 * package, it brings that activity to the front. Otherwise it opens the url extra with
 * ACTION_VIEW. It stops itself after each start and returns START_NOT_STICKY.
 */
package com.peltevo.dc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.peltevo.dc.util.AppLog;

import java.util.List;

public class GotoMsgService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        AppLog.logDebug("jordan2", "$$$$$$Msg Click");
        if (bundle != null) {
            String url = bundle.getString("url");
            Intent intentMain = getPackageManager().getLaunchIntentForPackage("com.peltevo.dc");
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Checks at most 20 tasks; on newer Android versions this call reports only the
            // caller's own tasks.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(20);

            for (int i = 0; i < runningTasks.size(); i++) {
                if ("com.peltevo.dc".equals(runningTasks.get(i).topActivity.getPackageName())) {
                    String name = runningTasks.get(i).topActivity.getClassName();
                    intentMain.setAction(Intent.ACTION_MAIN);
                    intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        // Targets the reported top activity class, so the existing screen is
                        // brought forward rather than the launcher activity. If the class cannot
                        // be loaded, the launch intent keeps its own component.
                        intentMain.setComponent(new ComponentName(this, Class.forName(name)));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // NEW_TASK is needed because a service has no activity task to start from.
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intentMain);
                    stopSelf();
                    // Returns on the first match, so the url is not opened when the app already
                    // has a task.
                    return Service.START_NOT_STICKY;
                }
            }

            try {
                // Reached only when no app task is found. A null or unparseable url makes the
                // launch fail inside the try, and nothing opens.
                Uri uri = Uri.parse(url);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when the intent has no extras, so the service just stops.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

}
