/*
 * Lists two pay methods, tagged alipay and wx, and returns the one tapped to the caller.
 * initIntent builds the adapter and marks the current choice. initViews then attaches that adapter
 * to the list, so the base class must call initIntent first. A tap puts the adapter's item in the
 * result and closes the screen.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevo.dc.R;
import com.peltevo.dc.adapter.PayAdapter;
import com.peltevo.dc.beans.PayBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay method chooser (page 25): shows the methods the recharge screen can pay with, the one given
 * in extra "pay" (a tag) checked, and returns the tapped one as Parcelable extra "pay".
 */
public class PayChooseActivity extends ExActivity implements AdapterView.OnItemClickListener {

    private PayAdapter adapter;

    @Override
    protected void initIntent() {
        List<PayBean> pays = new ArrayList<>();
        pays.add(new PayBean("alipay"));
        pays.add(new PayBean("wx"));
        adapter = new PayAdapter(this, pays);

        // With no extra the tag is null and no row is checked, since equals(null) is false; with
        // "wx" the loop checks position 1.
        String tag = getIntent().getStringExtra("pay");
        for (int i = 0; i < pays.size(); i++) {
            if (pays.get(i).getTag().equals(tag)) {
                adapter.setSelectedPosition(i);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.pay_choose_title);

        ListView listView = findViewById(R.id.lvPay);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_pay_choose;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The chosen PayBean itself goes back, not just its tag.
        data.putExtra("pay", adapter.getItem(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
