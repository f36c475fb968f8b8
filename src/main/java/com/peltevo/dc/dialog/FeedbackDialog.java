/*
 * Shows a bottom-aligned list of feedback choices loaded from a string array and turns a tap into
 * an action dispatch. onCreate takes the host activity and builds the adapter. bindButterKnife
 * attaches that adapter and the listeners to the found views. onBeforeBind makes the dialog as
 * wide as the screen. Tapping any row, or the cancel text, closes the dialog.
 */
package com.peltevo.dc.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.activity.ExActivity;
import com.peltevo.dc.adapter.SelectableStringAdapter;
import com.peltevo.dc.base.ui.dialog.BaseDialogFragment;
import com.peltevo.dc.interfaces.DebouncedClickListener;
import com.peltevo.dc.util.ActionDispatcher;

public class FeedbackDialog extends BaseDialogFragment {
    private ListView listView;
    private TextView cancelView;

    /**
     * Set by casting getActivity() in onCreate, so the host must be an ExActivity or the cast
     * throws.
     */
    private ExActivity activity;
    private DisplayMetrics metrics;
    private int dialogWidth, dialogHeight;
    private SelectableStringAdapter adapter;

    private DebouncedClickListener cancelClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.tvCancel:
                    dismiss();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the first two rows dispatch, with codes 7 and 30. Any later row in the array
            // dispatches nothing but still dismisses.
            switch (position) {
                case 0:
                    ActionDispatcher.INSTANCE.dispatch(7, null);
                    break;
                case 1:
                    ActionDispatcher.INSTANCE.dispatch(30, null);
                    break;
            }
            dismiss();
        }
    };

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @Override
    protected void bindButterKnife(View view) {
        super.bindButterKnife(view);

        listView = view.findViewById(R.id.listView);
        cancelView = view.findViewById(R.id.tvCancel);

        // Relies on onCreate having run first, since that is where adapter is built.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        cancelView.setOnClickListener(cancelClickListener);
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
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_dialog_feedback;
    }

    @Override
    protected void onBeforeBind() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full screen width with no side margin, unlike the centred dialogs that subtract a
        // margin.
        dialogWidth = metrics.widthPixels;
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (ExActivity) getActivity();
        setStyle(STYLE_NORMAL, R.style.dialog);

        String[] strings = activity.getResources().getStringArray(R.array.feedback);
        adapter = new SelectableStringAdapter(activity, strings);
    }
}
