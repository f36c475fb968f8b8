/*
 * Help screen with two tappable lists that both use this activity as their click listener.
 * initIntent builds the adapters before initViews attaches them. The grid pairs each entry of the
 * autoType array with an icon. The list shows the normalType strings. onItemClick tells the two
 * views apart by their id. Grid taps dispatch action codes 7 or 34. List taps dispatch action 3
 * with a web address and the tapped entry's text as the title.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.BindView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.CarModelAdapter;
import com.peltevo.dc.adapter.SelectableStringAdapter;
import com.peltevo.dc.beans.AutoModel;
import com.peltevo.dc.util.ActionDispatcher;

/**
 * 故障库
 */
public class ServiceActivity extends ExActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.gridview)
    GridView mGridView;

    @BindView(R.id.listView)
    ListView mListView;

    /**
     * Indexed in step with the autoType array, which must have no more entries than this array or
     * the loop in initIntent goes out of bounds.
     */
    private int[] icons = new int[]{R.drawable.feedback_report, R.drawable.feedback_illegal};
    private String[] types = null;

    private String[] normalTypes = null;

    private AutoModel[] autoModels = null;

    private CarModelAdapter autoAdapter = null;

    private SelectableStringAdapter normalAdapter = null;

    @Override
    protected void initIntent() {

        // Each grid model takes the icon and the string at the same index.
        types = getResources().getStringArray(R.array.autoType);
        autoModels = new AutoModel[types.length];

        for (int i = 0; i < types.length; i++) {
            autoModels[i] = new AutoModel(icons[i], types[i]);
        }

        autoAdapter = new CarModelAdapter(this, autoModels);

        normalTypes = getResources().getStringArray(R.array.normalType);

        normalAdapter = new SelectableStringAdapter(this, normalTypes);
        normalAdapter.setType(1);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setupActionBar();
        setTitle(R.string.service_title);

        mGridView.setAdapter(autoAdapter);
        mGridView.setOnItemClickListener(this);

        mListView.setAdapter(normalAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_service;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both views share this listener, so the parent's id selects which table of positions
        // applies.
        switch (parent.getId()) {
            case R.id.gridview:
                //故障报修
                switch (position) {
                    // Grid position 0 dispatches action 7 and position 1 dispatches action 34.
                    // Other positions do nothing.
                    case 0:
                        ActionDispatcher.INSTANCE.dispatch(7, null);
                        break;
                    case 1:
                        ActionDispatcher.INSTANCE.dispatch(34, null);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.listView:
                // Positions 0 to 2 each pick a help page. Any other position still dispatches
                // action 3, but with an empty "web_url".
                String webUrl = "";
                Bundle data = new Bundle();
                switch (position) {
                    case 0:
                        webUrl = "https://app.rideshare.example/service/lockQuestion.jsp";
                        break;
                    case 1:
                        webUrl = "https://app.rideshare.example/service/returnQuestion.jsp";
                        break;
                    case 2:
                        webUrl = "https://app.rideshare.example/service/rentStep.jsp";
                        break;
                    default:
                        break;
                }
                data.putString("web_url", webUrl);
                // The title is taken from the tapped entry, so position must lie within
                // normalTypes.
                data.putString("title", normalTypes[position]);
                ActionDispatcher.INSTANCE.dispatch(3, data);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
