/*
 * Collects a name and an ID card number and passes them to a listener once they pass its checks.
 * It extends DialogFragment directly instead of the shared base. onCreate reads the optional
 * prefill values, and onCreateView inflates and wires the layout. onStart then sizes and centres
 * the window each time the fragment starts. Confirm validates, hides the keyboard, notifies the
 * listener and dismisses; cancel only dismisses.
 */
package com.peltevo.dc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.peltevo.dc.R;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

public class VirtualOpenDialog extends DialogFragment {
    private EditText nameEdit, cardEdit;
    private Button cancelButton, confirmButton;

    /**
     * Empty unless the arguments supply values; a missing or null argument also reads as empty.
     */
    private String initialName = "", initialCardNo = "";

    private OnVirtualOpenListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    String name = nameEdit.getText().toString();
                    String card = cardEdit.getText().toString();
                    // The card must be non-empty and pass isValidIdCard. The name is only checked
                    // for emptiness.
                    if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(card)) {
                        DialogUtils.showToast(getActivity(), R.string.bind_input_empty);
                    } else if (!CommonUtils.isValidIdCard(card)) {
                        DialogUtils.showToast(getActivity(), R.string.bind_card_error);
                    } else {
                        DialogUtils.hideKeyboard(getDialog());
                        // With no listener set, valid input is dropped but the dialog still
                        // closes.
                        if (listener != null) {
                            listener.onVirtualOpenSubmit(name, card);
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
     * A null name or card number becomes an empty string in onCreate.
     */
    public static VirtualOpenDialog newInstance(String name, String cardNo) {
        VirtualOpenDialog dialog = new VirtualOpenDialog();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("cardNo", cardNo);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(OnVirtualOpenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);

        Bundle args = getArguments();
        if (args != null) {
            initialName = args.getString("name", "");
            initialCardNo = args.getString("cardNo", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature may only be requested before the dialog's content is set, which is why
        // this comes before anything else in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.ac_ui_dialog_virtual_open, container, false);

        nameEdit = view.findViewById(R.id.etName);
        cardEdit = view.findViewById(R.id.etCard);
        cancelButton = view.findViewById(R.id.btnCancel);
        confirmButton = view.findViewById(R.id.btnOK);

        // Prefill happens only when both values are non-empty; if just one is set, both fields
        // start blank.
        if (CommonUtils.isNotEmpty(initialName) && CommonUtils.isNotEmpty(initialCardNo)) {
            nameEdit.setText(initialName);
            cardEdit.setText(initialCardNo);
        }

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onStart() {
        // Runs after super.onStart, which shows the dialog, and reapplies the window size every
        // time the fragment starts.
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width minus dpToPx(40); a 1080-pixel screen where that returns 120
        // gives 960. Height wraps the content.
        layoutParams.width = metrics.widthPixels - ActionDispatcher.INSTANCE.dpToPx(40);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public interface OnVirtualOpenListener {
        void onVirtualOpenSubmit(String name, String cardNo);
    }
}
