/*
 * A dialog that lists stations and reports the one the user taps. The station list travels through
 * the fragment arguments: newInstance stores it, onCreate reads it back and wraps it in the sort
 * adapter, and bindButterKnife attaches that adapter to the inflated list. On a tap, the station
 * at that position goes to the optional listener and the dialog closes. The width is the display
 * width less 40 dp, and the height wraps the content.
 */
package com.peltevo.dc.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.StationSortAdapter;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.base.ui.dialog.BaseDialogFragment;
import com.peltevo.dc.util.ActionDispatcher;

import java.util.ArrayList;

public class StationDialog extends BaseDialogFragment {

    private DisplayMetrics metrics;
    /**
     * Set in onBeforeBind and returned by getWidth and getHeight; both hold 0 until onBeforeBind
     * has run.
     */
    private int dialogWidth, dialogHeight;
    private TextView titleView;

    private ListView listView;

    /**
     * The adapter gets this same list instance, so a click position indexes it directly.
     */
    private ArrayList<StationBean> stations;
    private StationSortAdapter adapter;

    /**
     * May stay null; a tap then only closes the dialog.
     */
    private OnStationSelectedListener stationListener;

    public static StationDialog newInstance(ArrayList<StationBean> data) {
        StationDialog f = new StationDialog();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelableArrayList("stationList", data);
        f.setArguments(args);
        return f;
    }

    public void setOnStationSelectedListener(OnStationSelectedListener listener) {
        stationListener = listener;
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
        return R.layout.ac_ui_dialog_station;
    }

    @Override
    protected void onBeforeBind() {
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Subtracts 40 dp, converted to pixels, from the full display width in pixels.
        dialogWidth = metrics.widthPixels - ActionDispatcher.INSTANCE.dpToPx(40);
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
        // Assumes the dialog was built through newInstance; otherwise getArguments returns null
        // and this line throws.
        stations = getArguments().getParcelableArrayList("stationList");
        adapter = new StationSortAdapter(getActivity(), stations);
    }

    @Override
    protected void bindButterKnife(View v) {
        super.bindButterKnife(v);
        titleView = v.findViewById(R.id.tvTitle);

        listView = v.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position comes from the list backed by the adapter, which holds the same list,
            // so it is always in range here.
            StationBean bean = stations.get(position);
            if (stationListener != null)
                stationListener.onStationSelected(bean);
            dismiss();
        }
    };

    public interface OnStationSelectedListener {

        void onStationSelected(StationBean bean);
    }
}
