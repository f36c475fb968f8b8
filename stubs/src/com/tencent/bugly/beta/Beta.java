/*
 * Stand-in for Bugly's Beta (com.tencent.bugly:crashreport_upgrade), whose upgrade service needs
 * Bugly's servers, so the AAR is left out of the build. installTinker is a plain stand-in (the Tinker
 * loader is the real library). checkUpgrade does its work from a local upgrade source that two
 * system properties name: "bikeshare.upgrade.version" (the newer version code) and
 * "bikeshare.upgrade.apk" (its APK file on this machine). A version newer than the app's is
 * downloaded (copied) into the app's cache in steps, each reported to the registered listener, then
 * completed; a missing file fails; no newer version answers with no task (up to date).
 */
package com.tencent.bugly.beta;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Beta {
    private static final int STEP = 8192;

    private static DownloadListener listener;
    private static DownloadTask strategyTask;

    public static void installTinker(Object applicationLike) {
    }

    public static synchronized void registerDownloadListener(DownloadListener downloadListener) {
        listener = downloadListener;
    }

    public static synchronized void unregisterDownloadListener() {
        listener = null;
    }

    public static synchronized DownloadTask getStrategyTask() {
        return strategyTask;
    }

    private static synchronized DownloadListener listener() {
        return listener;
    }

    public static void checkUpgrade() {
        Context context = Bugly.applicationContext;
        String apk = System.getProperty("bikeshare.upgrade.apk");
        int version;
        try {
            version = Integer.parseInt(System.getProperty("bikeshare.upgrade.version", "0").trim());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (context == null || apk == null || version <= installedVersion(context)) {
            DownloadListener l = listener();
            if (l != null) {
                l.onReceive(null);
            }
            return;
        }
        final File from = new File(apk);
        final File to = new File(context.getCacheDir(), "upgrade-" + version + ".apk");
        final DownloadTask task = new DownloadTask();
        synchronized (Beta.class) {
            strategyTask = task;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task, from, to);
            }
        }, "upgrade-download").start();
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void download(DownloadTask task, File from, File to) {
        long total = from.length(), saved = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[STEP];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                saved += n;
                task.update(DownloadTask.DOWNLOADING, saved, total);
                DownloadListener l = listener();
                if (l != null) {
                    l.onReceive(task);
                }
            }
        } catch (IOException e) {
            task.update(DownloadTask.FAILED, saved, total);
            DownloadListener l = listener();
            if (l != null) {
                l.onFailed(task, -1, e.getMessage());
            }
            return;
        }
        task.update(DownloadTask.COMPLETE, saved, total);
        DownloadListener l = listener();
        if (l != null) {
            l.onCompleted(task);
        }
    }
}
