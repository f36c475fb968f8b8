/*
 * Collects a name, a card number and an ID number and hands them to a listener only after checks
 * pass. newInstance stores an optional name and card number in the arguments, and onCreate reads
 * them. bindButterKnife finds the views, attaches the two validators as text watchers and prefills
 * the fields. The confirm handler checks emptiness, then the name validator, then the card
 * validator; only on success does it hide the keyboard, notify the listener and dismiss.
 * onBeforeBind sizes the dialog from the screen width.
 */
package com.peltevo.dc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltevo.dc.R;
import com.peltevo.dc.base.ui.dialog.BaseDialogFragment;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.validation.impl.CardFieldValidator;
import com.peltevo.dc.validation.impl.NameFieldValidator;

public class BindCardDialog extends BaseDialogFragment {
    private OnBindSubmitListener listener;

    private TextInputEditText nameInput, cardInput, idInput;
    private Button cancelButton, confirmButton;
    private NameFieldValidator nameWatcher;
    private CardFieldValidator cardWatcher;

    private DisplayMetrics metrics;
    private int dialogWidth, dialogHeight;

    /**
     * Empty by default. onCreate replaces them from the arguments, and a missing or null argument
     * reads as an empty string.
     */
    private String initialName = "", initialCardNo = "";

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    String name = nameInput.getText().toString();
                    String card = cardInput.getText().toString();
                    String idNo = idInput.getText().toString();
                    // The ID number is only checked for emptiness, while name and card go on to
                    // their validators. Only the first failure is shown as a toast, and the dialog
                    // stays open.
                    if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(card) || CommonUtils.isEmpty(idNo)) {
                        DialogUtils.showToast(getActivity(), R.string.bind_input_empty);
                    } else if (!nameWatcher.validate()) {
                        DialogUtils.showToast(getActivity(), R.string.error_invalid_name);
                    } else if (!cardWatcher.validate()) {
                        DialogUtils.showToast(getActivity(), R.string.error_invalid_card);
                    } else {
                        DialogUtils.hideKeyboard(getDialog());
                        // With no listener set, valid input is discarded but the dialog still
                        // dismisses.
                        if (listener != null) {
                            listener.onBindSubmit(name, card, idNo);
                        }
                        dismiss();
                    }
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Either value may be null; onCreate's getString default turns a null into an empty string.
     */
    public static BindCardDialog newInstance(String name, String cardNo) {
        BindCardDialog dialog = new BindCardDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("cardNo", cardNo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void bindButterKnife(View view) {
        super.bindButterKnife(view);

        nameInput = view.findViewById(R.id.inputName);
        cardInput = view.findViewById(R.id.inputCard);
        idInput = view.findViewById(R.id.inputIC);
        cancelButton = view.findViewById(R.id.btnCancel);
        confirmButton = view.findViewById(R.id.btnOK);

        nameWatcher = new NameFieldValidator(nameInput);
        nameInput.addTextChangedListener(nameWatcher);
        cardWatcher = new CardFieldValidator(cardInput);
        cardInput.addTextChangedListener(cardWatcher);

        // Prefill is all or nothing: if only one initial value is non-empty, both fields start
        // blank. Because the watchers are added first, they also see the prefilled text.
        if (CommonUtils.isNotEmpty(initialName) && CommonUtils.isNotEmpty(initialCardNo)) {
            nameInput.setText(initialName);
            cardInput.setText(initialCardNo);
        }

        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);
    }

    public void setListener(OnBindSubmitListener listener) {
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
        return R.layout.ac_ui_dialog_bind;
    }

    @Override
    protected void onBeforeBind() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is the screen width less dpToPx(40). For example, a 1080-pixel screen where that
        // call returns 120 gives 960. Height wraps the content.
        dialogWidth = metrics.widthPixels - ActionDispatcher.INSTANCE.dpToPx(40);
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);

        Bundle args = getArguments();
        if (args != null) {
            initialName = args.getString("name", "");
            initialCardNo = args.getString("cardNo", "");
        }
    }

    public interface OnBindSubmitListener {
        void onBindSubmit(String name, String cardNo, String idNo);
    }
}
