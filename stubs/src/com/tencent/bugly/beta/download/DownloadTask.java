/*
 * Stand-in for Bugly Beta's download task (com.tencent.bugly:crashreport_upgrade, left out of the
 * build): the state of the upgrade download that Beta.checkUpgrade runs.
 */
package com.tencent.bugly.beta.download;

public class DownloadTask {
    public static final int INIT = 0, COMPLETE = 1, DOWNLOADING = 2, FAILED = 5;

    private volatile int status = INIT;
    private volatile long savedLength, totalLength;

    public int getStatus() {
        return status;
    }

    public long getSavedLength() {
        return savedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void update(int status, long savedLength, long totalLength) {
        this.savedLength = savedLength;
        this.totalLength = totalLength;
        this.status = status;
    }
}
