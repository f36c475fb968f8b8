/*
 * Shows the app's version name and turns Bugly Beta download events into the state of a progress
 * button. The listener registered in initIntent passes each DownloadTask to handleDownloadTask,
 * which maps its status to a message code and posts it to downloadHandler, so the button is only
 * changed from the handler's thread. The handler sets the button text and percentage and keeps the
 * downloading flag, and that flag decides whether a button click starts an upgrade check. The
 * listener is unregistered in onDestroy.
 */
package com.peltevo.dc.activity;

import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.widget.ProgressButton;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class AboutActivity extends ExActivity implements ProgressButton.ProgressButtonListener {
    private MyApplication application;
    private ProgressButton progressButton;
    /**
     * Set true only by a progress message and false by the newest, complete or failed messages.
     */
    private boolean downloading = false;


    /**
     * Depends on application having been set in initIntent, because the handler calls this.
     */
    private String getResourceString(int res) {
        return application.getApplication().getResources().getString(res);
    }

    /**
     * Message codes: 1 carries an Integer percentage in obj, 0 means no task, 3 means complete and
     * 4 means failed.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Integer downloadProgress = (Integer) msg.obj;
                    progressButton.setText(getResourceString(R.string.update_progress));
                    progressButton.setProgress(downloadProgress);
                    progressButton.refresh();
                    downloading = true;
                    break;
                case 0:
                    progressButton.setProgress(0);
                    progressButton.setText(getResourceString(R.string.update_newest));
                    progressButton.refresh();
                    downloading = false;
                    break;
                case 3:
                    progressButton.setProgress(0);
                    progressButton.setText(getResourceString(R.string.update_success));
                    progressButton.refresh();
                    downloading = false;
                    break;
                case 4:
                    progressButton.setProgress(0);
                    progressButton.setText(getResourceString(R.string.update_fail));
                    progressButton.refresh();
                    downloading = false;
                    break;
            }
        }
    };

    /**
     * Used for codes that carry a payload, which today is only the progress percentage.
     */
    private void sendUpdateMessage(int type, Object obj) {
        Message msg = downloadHandler.obtainMessage();

        msg.what = type;
        msg.obj = obj;
        downloadHandler.sendMessage(msg);
    }

    /**
     * A null task reports code 0 (up to date). A status other than downloading, complete or failed
     * posts nothing, so the button keeps its last state.
     */
    private void handleDownloadTask(DownloadTask task) {
        if (task == null) {
            sendStatusMessage(0);
        } else {
            switch (task.getStatus()) {
                // downloading
                case DownloadTask.DOWNLOADING:
                    // Multiplying before dividing keeps the integer result from dropping to 0. For
                    // example, 2,500,000 saved of 10,000,000 gives 250,000,000 / 10,000,000 = 25.
                    // A total of 0 reports 0 rather than dividing by zero.
                    sendUpdateMessage(1, task.getTotalLength() == 0 ? 0 : (int) (task.getSavedLength() * 100 / task.getTotalLength()));
                    break;
                // complete
                case DownloadTask.COMPLETE:
                    sendStatusMessage(3);
                    break;
                // failed
                case DownloadTask.FAILED:
                    sendStatusMessage(4);
                    break;
            }
        }
    }

    /**
     * Same as sendUpdateMessage but leaves obj empty, for codes that need no payload.
     */
    private void sendStatusMessage(int type){
        Message msg = downloadHandler.obtainMessage();
        msg.what = type;
        downloadHandler.sendMessage(msg);
    }

    /**
     * All three callbacks take the same path, so the button follows the task's own status and not
     * which callback fired.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onReceive(DownloadTask downloadTask) {
            handleDownloadTask(downloadTask);
        }

        @Override
        public void onCompleted(DownloadTask downloadTask) {
            handleDownloadTask(downloadTask);
        }

        @Override
        public void onFailed(DownloadTask downloadTask, int code, String message) {
            handleDownloadTask(downloadTask);
        }
    };

    @Override
    protected void initIntent() {
        application = MyApplication.getInstance();
        Beta.registerDownloadListener(downloadListener);
    }


    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setToolbarTitle(getString(R.string.about_title));
        TextView textView = findViewById(R.id.tv_about_versioncode);
        textView.setText(ActionDispatcher.INSTANCE.getVersionName());
        progressButton = findViewById(R.id.progressButton);
        progressButton.setOnProgressButtonClickListener(this);
        // Sets the button's first state from any task Beta already has. With no task this shows
        // the up-to-date text.
        handleDownloadTask(Beta.getStrategyTask());
    }

    @Override
    public void onProgressButtonClick() {
        // While a download is reported as running, clicks are ignored so a second upgrade check is
        // not started.
        if (!downloading) {
            Beta.checkUpgrade();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_about;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is torn down so no more download events reach this
        // screen's handler.
        Beta.unregisterDownloadListener();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
