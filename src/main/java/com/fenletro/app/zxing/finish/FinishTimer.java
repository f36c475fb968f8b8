/*
 * Finishes an activity after 300 seconds unless the countdown is restarted. The constructor starts
 * the first countdown. Each scheduleFinish() call cancels the pending task and schedules a new
 * FinishListener on a single daemon-threaded executor, and stop() cancels the pending task and
 * shuts the executor down.
 */
package com.fenletro.app.zxing.finish;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class FinishTimer {
  public static final FinishTimerCompanion companion = new FinishTimerCompanion();

  private static final long timeoutSeconds = 300;
  private final ScheduledExecutorService executor;
  private Activity activity;
  private ScheduledFuture<?> pendingTask;

  public static final class FinishTimerCompanion {
    private final long getTimeoutSeconds() {
      return FinishTimer.timeoutSeconds;
    }

    private FinishTimerCompanion() {}
  }

  private final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable){
      Thread thread = new Thread(runnable);
      // A daemon thread does not keep the JVM alive while a countdown is pending.
      thread.setDaemon(true);
      return thread;
    }

    public DaemonThreadFactory() {
    }
  }

    private void cancelPending() {
        if (this.pendingTask != null) {
            if(this.pendingTask != null){
                // Passing true interrupts the task if it is already running.
                pendingTask.cancel(true);
            }
          this.pendingTask = null;
        }
    }

  // Restarts the countdown after which the activity is finished
public void scheduleFinish() {
      this.cancelPending();
      this.pendingTask = this.executor.schedule(new FinishListener(this.activity), companion.getTimeoutSeconds(), TimeUnit.SECONDS);
   }

   public void stop() {
      this.cancelPending();
      // After shutdown the executor rejects new tasks, so scheduleFinish must not be called once
      // stop has run.
      this.executor.shutdown();
   }

  public FinishTimer(Activity activity) {
      this.executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
      this.activity = activity;

      this.scheduleFinish();
  }
}
