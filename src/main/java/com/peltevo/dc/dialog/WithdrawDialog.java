/*
 * Asks the user to confirm a withdrawal or cancel, and reports only a confirm to its listener.
 * bindButterKnife wires both buttons to one click handler, and setListener supplies the callback.
 * onBeforeBind sets the width to the screen width less dpToPx(40), with a wrapped height. Either
 * button closes the dialog. The callback takes no arguments, so the caller must already hold
 * whatever the confirm applies to.
 */
package com.peltevo.dc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltevo.dc.R;
import com.peltevo.dc.base.ui.dialog.BaseDialogFragment;
import com.peltevo.dc.util.ActionDispatcher;

public class WithdrawDialog extends BaseDialogFragment {

    private Button cancelButton, confirmButton;

    private DisplayMetrics metrics;
    private int dialogWidth, dialogHeight;

    /**
     * May stay null; confirm then only dismisses.
     */
    private OnWithdrawConfirmListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    // The callback runs first, then the dialog closes, whether or not a listener
                    // was set.
                    if (listener != null) {
                        listener.onWithdrawConfirm();
                    }
                    dismiss();
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
            }
        }
    };

    public static WithdrawDialog newInstance() {
        return new WithdrawDialog();
    }

    @Override
    protected void bindButterKnife(View view) {
        super.bindButterKnife(view);

        cancelButton = view.findViewById(R.id.btnCancel);
        confirmButton = view.findViewById(R.id.btnOK);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    public void setListener(OnWithdrawConfirmListener listener) {
        this.listener = listener;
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
        return R.layout.ac_ui_dialog_withdraw;
    }

    @Override
    protected void onBeforeBind() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080-pixel-wide screen with dpToPx(40) returning 120 gives a 960-pixel
        // dialog.
        dialogWidth = metrics.widthPixels - ActionDispatcher.INSTANCE.dpToPx(40);
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    public interface OnWithdrawConfirmListener {
        void onWithdrawConfirm();
    }
}
