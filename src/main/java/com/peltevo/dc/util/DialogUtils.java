/*
 * Static helpers that show and close progress spinners, toasts and alert dialogs, holding the last
 * one of each kind in static fields so a later call can replace or dismiss it. Most show methods
 * first close the previous dialog of their kind. They then return without showing anything if the
 * context is an AppCompatActivity that is finishing or destroyed. The auto-tip dialogs schedule a
 * Timer that calls dismissDialog two seconds later. dismissDialog cancels any pending timer before
 * closing, so a dialog shown after it is not closed by an older timer. The keyboard helpers at the
 * end share no state with the rest.
 */
package com.peltevo.dc.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevo.dc.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {

    /**
     * Spinner last shown, null once dismissed; updateProgress writes its percentage into whichever
     * one is here.
     */
    private static ProgressDialog progressDialog;
    /**
     * Kept so the next toast can cancel this one, making toasts replace each other instead of
     * queueing.
     */
    private static Toast toast;
    /**
     * Shared by the confirm, two-button, auto-tip, station-tip and bike-number dialogs, so showing
     * any of them closes whichever of them is open.
     */
    private static AlertDialog currentDialog;
    /**
     * Set only by showConfirmWithCancel, so it lives beside currentDialog and is not closed by the
     * other show methods.
     */
    private static AlertDialog confirmDialog;
    private static AlertDialog tipDialog;
    /**
     * Timer and task of the pending auto-dismiss; both are null whenever none is pending.
     */
    private static Timer timer;
    private static DismissTimerTask dismissTask;

    /**
     * Runs on the Timer's background thread two seconds after scheduling and closes whatever
     * currentDialog holds at that moment.
     */
    private static class DismissTimerTask extends TimerTask {
        @Override
        public void run() {
            dismissDialog();
        }
    }

    /**
     * Contexts that are not an AppCompatActivity, such as an application context, always count as
     * alive.
     */
    private static boolean isActivityGone(Context context) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false, with no spinner shown, when the activity is gone, so the caller can tell
     * whether one is up; otherwise it behaves like showProgressWithResId.
     */
    public static boolean showProgressIfAlive(Context context, int messageResId) {
        // Dismissed before the activity check, so even a gone activity loses its old spinner.
        dismissProgress();
        if (isActivityGone(context)) {
            return false;
        }

        progressDialog = ProgressDialog.show(context, "", context.getString(messageResId), true, true);
        progressDialog.show();
        return true;
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * cancelable decides whether the back key can close the spinner.
     */
    public static void showProgress(Context context, int messageResId, boolean cancelable) {
        dismissProgress();
        if (isActivityGone(context)) {
            return;
        }

        progressDialog = ProgressDialog.show(context, "", context.getString(messageResId), cancelable, cancelable);
        progressDialog.show();
    }

    public static void showProgress(Context context, String message) {
        dismissProgress();
        if (isActivityGone(context)) {
            return;
        }

        progressDialog = ProgressDialog.show(context, "", message, true, true);
        progressDialog.show();
    }

    public static void showProgressWithResId(Context context, int messageResId) {
        dismissProgress();
        if (isActivityGone(context)) {
            return;
        }

        progressDialog = ProgressDialog.show(context, "", context.getString(messageResId), true, true);
        progressDialog.show();
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * getString runs before the empty check, so an unknown resource id throws
     * Resources.NotFoundException instead of being ignored.
     */
    public static void showToast(Context context, int messageResId) {
        showToastWithDuration(context, context.getString(messageResId), Toast.LENGTH_SHORT);
    }

    /**
     * An empty message returns before the old toast is cancelled, so it leaves any visible toast
     * on screen. A non-empty one cancels the old toast even when the activity then turns out to be
     * gone.
     */
    private static void showToastWithDuration(Context context, String message, int duration) {
        if (CommonUtils.isEmpty(message)) {
            return;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        if (isActivityGone(context)) {
            return;
        }

        toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * setCancelable(false) keeps the back key from closing it, so the user must press a button;
     * cancel only closes the dialog and positiveListener is the sole action hook.
     */
    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener positiveListener) {
        if (CommonUtils.isEmpty(message)) {
            return;
        }

        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, positiveListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        currentDialog = builder.create();
        currentDialog.show();
    }

    public static void showConfirm(Context context, int messageResId, DialogInterface.OnClickListener positiveListener) {
        showConfirm(context, context.getString(messageResId), positiveListener);
    }

    /**
     * Unlike showConfirm, the cancel button runs negativeListener; if that is null, the dialog
     * still closes on tap, as AlertDialog buttons do.
     */
    public static void showDialogWithButtons(Context context, String message,
                                             DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        if (CommonUtils.isEmpty(message)) {
            return;
        }

        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, positiveListener)
                .setNegativeButton(R.string.cancel, negativeListener);

        currentDialog = builder.create();
        currentDialog.show();
    }

    public static void showDialogWithButtons(Context context, int messageResId,
                                             DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        showDialogWithButtons(context, context.getString(messageResId), positiveListener, negativeListener);
    }

    public static void showAutoTip(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        if (CommonUtils.isEmpty(message)) {
            return;
        }

        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_tip, null);
        TextView messageView = dialogView.findViewById(R.id.tvMsg);
        TextView tipView = dialogView.findViewById(R.id.tvTime);

        // The 2 shown in the text matches the 2000 ms delay in scheduleAutoDismiss; changing one
        // means changing the other.
        long timeSeconds = 2L;
        String timeTip = context.getString(R.string.dialog_time_tip, timeSeconds);

        messageView.setText(message);
        tipView.setText(timeTip);
        builder.setView(dialogView)
                .setCancelable(true)
                .setOnDismissListener(dismissListener);

        currentDialog = builder.create();
        currentDialog.show();

        // Scheduled after show, so the two seconds count from when the dialog appears.
        scheduleAutoDismiss();
    }

    /**
     * Builds the same dialog as showAutoTip, but with the shared onDismissListener, so closing it
     * early cancels the timer. Any exception while building or showing it is printed and
     * swallowed.
     */
    public static void showAutoTipSafe(Context context, String message) {
        if (CommonUtils.isEmpty(message)) {
            return;
        }

        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_tip, null);
            TextView messageView = dialogView.findViewById(R.id.tvMsg);
            TextView tipView = dialogView.findViewById(R.id.tvTime);

            long timeSeconds = 2L;
            String timeTip = context.getString(R.string.dialog_time_tip, timeSeconds);

            messageView.setText(message);
            tipView.setText(timeTip);
            builder.setView(dialogView)
                    .setCancelable(true)
                    .setOnDismissListener(onDismissListener);

            currentDialog = builder.create();
            currentDialog.show();

            scheduleAutoDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString runs outside the try in showAutoTipSafe, so a bad resource id still throws.
     */
    public static void showAutoTipRes(Context context, int messageResId) {
        showAutoTipSafe(context, context.getString(messageResId));
    }

    public static void showAutoTip(Context context, int messageResId, DialogInterface.OnDismissListener dismissListener) {
        showAutoTip(context, context.getString(messageResId), dismissListener);
    }

    /**
     * Has no empty-message check. A null positiveText hides the positive button, while
     * negativeText and its listener are always applied. The buttons take plain View listeners, so
     * a tap closes nothing unless the listener does.
     */
    public static void showStationTip(Context context, String message, String positiveText,
                                      String negativeText, View.OnClickListener positiveListener,
                                      View.OnClickListener negativeListener) {
        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_station_tip, null);
        TextView messageView = dialogView.findViewById(R.id.tvMsg);
        Button negativeButton = dialogView.findViewById(R.id.btnCheck);
        Button positiveButton = dialogView.findViewById(R.id.btnBind);

        messageView.setText(message);

        if (positiveText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(positiveListener);
        }

        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);

        builder.setView(dialogView).setCancelable(true);
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Closes the spinner and every alert field held here, cancelling any pending auto-dismiss
     * through dismissDialog; a showing toast is left alone.
     */
    public static void dismissAll() {
        dismissProgress();
        dismissDialog();
        dismissConfirm();
        dismissTip();
    }

    public static void dismissDialog() {
        // Cancelled first so a pending auto-dismiss cannot fire on a dialog shown after this call.
        cancelAutoTip();
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static void dismissConfirm() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public static void dismissTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    public static void showBikeNoDialog(Context context) {
        dismissDialog();
        if (isActivityGone(context)) {
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bike_no, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCancelable(true);
        currentDialog = builder.create();
        currentDialog.show();
    }

    public static void updateProgress(final int percentage) {
        // Uploads report progress from their own thread; the dialog is changed on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // A value of 45 shows as 45%, replacing the earlier message; nothing happens
                    // if the spinner was dismissed before the post ran.
                    progressDialog.setMessage(percentage + "%");
                }
            }
        });
    }

    /**
     * Unlike showConfirm, this leaves currentDialog open and stores the new dialog in
     * confirmDialog, so both can be on screen and dismissConfirm closes this one.
     */
    public static void showConfirmWithCancel(Context context, String message,
                                             DialogInterface.OnClickListener positiveListener) {
        if (isActivityGone(context)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, positiveListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Used only by showAutoTipSafe, so a tip closed by hand there stops its timer.
     */
    private static DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            cancelAutoTip();
        }
    };

    /**
     * Does nothing when no auto-dismiss is pending.
     */
    public static void cancelAutoTip() {
        if (dismissTask != null) {
            dismissTask.cancel();
            dismissTask = null;
        }

        if (timer != null) {
            // Timer.cancel also stops the Timer's thread. This method also runs when the task
            // fires, through dismissDialog, so a fired timer shuts itself down.
            timer.cancel();
            timer = null;
        }
    }

    // Closes the current dialog after two seconds.
    private static void scheduleAutoDismiss() {
        cancelAutoTip();
        // A new Timer each time, since a cancelled Timer refuses further schedule calls with
        // IllegalStateException.
        timer = new Timer();
        dismissTask = new DismissTimerTask();
        timer.schedule(dismissTask, 2000L);
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public static void hideKeyboard(Dialog dialog) {
        if (dialog != null) {
            InputMethodManager inputManager = (InputMethodManager) dialog.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token to pass, so nothing is hidden.
            if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(
                        dialog.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
        }
    }
}
