/*
 * Takes a four-part unlock code for the lock passed in and reports it to a listener as one string.
 * Typing a character moves focus to the next field, and any change in the fourth field attempts
 * submission. The dialog's key listener steps backwards on delete. submitCode joins the four
 * fields when none is empty, notifies the listener and dismisses. A one-shot timer shows the
 * keyboard for the first field half a second after binding and is cancelled when the view is
 * destroyed.
 */
package com.peltevo.dc.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.base.ui.dialog.BaseDialogFragment;
import com.peltevo.dc.beans.LockBean;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LockCodeDialog extends BaseDialogFragment {

    private EditText code1Input, code2Input, code3Input, code4Input;
    private Button cancelButton, confirmButton;
    private TextView bikeIdView;
    /**
     * Read from the arguments in onCreate; when it is null, the bike id text is simply left unset.
     */
    private LockBean lockBean;

    private DisplayMetrics metrics;
    private int dialogWidth, dialogHeight;

    private OnCodeListener codeListener;

    /**
     * At most one timer exists at a time: scheduleFocusTask cancels the previous one first, and
     * onDestroyView cancels the last.
     */
    private Timer focusTimer;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    submitCode();
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
            }
        }
    };

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the press of delete is handled, not its release, so one keystroke acts once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {

                // Each branch clears the previous field and moves focus back to it. With focus on
                // the first field nothing changes, yet the press is still reported as handled
                // below.
                if (code2Input.hasFocus()) {
                    code1Input.setText("");
                    code1Input.requestFocus();
                } else if (code3Input.hasFocus()) {
                    code2Input.setText("");
                    code2Input.requestFocus();
                } else if (code4Input.hasFocus()) {
                    // Clearing the fourth field fires SubmitWatcher, so submitCode runs and, with
                    // a field now empty, shows the hint toast.
                    code4Input.setText("");
                    code3Input.setText("");
                    code3Input.requestFocus();
                }
                // Returning true marks every delete press as handled by the dialog. Clearing then
                // happens through the setText calls above.
                return true;
            }
            return false;
        }
    };

    public static LockCodeDialog newInstance(LockBean bean) {
        LockCodeDialog dialog = new LockCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lock", bean);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void submitCode() {
        String num1 = code1Input.getText().toString();
        String num2 = code2Input.getText().toString();
        String num3 = code3Input.getText().toString();
        String num4 = code4Input.getText().toString();
        // All four fields must be non-empty. For example, fields holding 1, 2, 3 and 4 give the
        // code "1234". If any field is empty, only a toast appears and the dialog stays open.
        if (CommonUtils.isEmpty(num1) || CommonUtils.isEmpty(num2) || CommonUtils.isEmpty(num3) || CommonUtils.isEmpty(num4)) {
            DialogUtils.showToast(getActivity(), R.string.dialog_lock_code_hint);
        } else {
            // With no listener set, the code is dropped but the dialog still dismisses.
            if (codeListener != null) {
                String code = num1 + num2 + num3 + num4;
                codeListener.onCodeEntered(code);
            }
            dismiss();
        }
    }

    private void scheduleFocusTask() {
        cancelFocusTask();
        focusTimer = new Timer();
        // The task runs once, 500 ms later, on the Timer's own thread rather than the UI thread.
        focusTimer.schedule(new FocusTask(), 500);
    }

    private void cancelFocusTask() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    @Override
    protected void bindButterKnife(View view) {
        super.bindButterKnife(view);

        bikeIdView = view.findViewById(R.id.tvBikeId);
        code1Input = view.findViewById(R.id.etNum1);
        code2Input = view.findViewById(R.id.etNum2);
        code3Input = view.findViewById(R.id.etNum3);
        code4Input = view.findViewById(R.id.etNum4);
        cancelButton = view.findViewById(R.id.btnCancel);
        confirmButton = view.findViewById(R.id.btnOK);

        if (lockBean != null) {
            bikeIdView.setText(lockBean.getBikeId());
        }

        code1Input.addTextChangedListener(new FocusWatcher(code2Input));
        code2Input.addTextChangedListener(new FocusWatcher(code3Input));
        code3Input.addTextChangedListener(new FocusWatcher(code4Input));
        code4Input.addTextChangedListener(new SubmitWatcher());

        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);

        getDialog().setOnKeyListener(keyListener);

        // Focus moves to the first field now; the keyboard follows when the timer fires.
        code1Input.requestFocus();
        scheduleFocusTask();
    }

    public void setCodeListener(OnCodeListener codeListener) {
        this.codeListener = codeListener;
    }

    @Override
    protected int getWidth() {
        return dialogWidth;
    }

    @Override
    protected int getHeight() {
        return dialogHeight;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_dialog_lock;
    }

    @Override
    protected void onBeforeBind() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dialogWidth = metrics.widthPixels;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance. With no arguments, getArguments() is null and this
        // line throws.
        lockBean = (LockBean) getArguments().getSerializable("lock");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelFocusTask();
    }

    private class FocusTask extends TimerTask {
        @Override
        public void run() {
            DialogUtils.showKeyboard(code1Input);
        }
    }

    private class FocusWatcher implements TextWatcher {
        private EditText nextField;

        public FocusWatcher(EditText nextField) {
            this.nextField = nextField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus advances only when the field holds exactly one character. Clearing a field, or
            // leaving two or more characters in it, keeps focus where it is.
            if (s.toString().length() == 1) {
                if (nextField != null) {
                    nextField.requestFocus();
                }
            }
        }
    }

    private class SubmitWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change to the fourth field, including it being cleared, so filling
            // that field completes the entry without pressing OK.
            submitCode();
        }
    }

    public interface OnCodeListener {
        void onCodeEntered(String code);
    }
}
