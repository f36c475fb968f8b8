/*
 * Stand-in for Bugly Beta's download listener (com.tencent.bugly:crashreport_upgrade, left out of
 * the build): Beta's upgrade check reports its download through it.
 */
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    /** Progress: the task's status is DOWNLOADING; a null task means there is no upgrade. */
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
