/*
 * Shows the user's account records in a sticky-header list with pull-to-refresh and load-more.
 * Each request asks getUserAccountRecords for a page of 10. requestMode records whether the
 * pending answer belongs to a refresh or a load-more, so the bus handler knows whether to replace
 * or append and which indicator to stop. Load-more is turned on only after a full page arrives.
 */
package com.peltevo.dc.activity;

import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.R;
import com.peltevo.dc.adapter.BillHeaderAdapter;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.BillBean;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.http.rdata.BillBeanList;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.widget.StickyHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单查询页面
 *
 */
public class BillActivity extends SwipeRefreshBaseActivity implements StickyHeaderListView.ListViewListener
{


    private final static String TAG = BillActivity.class.getSimpleName();

    private StickyHeaderListView listView;

    /**
     * All pages loaded so far; after each page the whole list is handed to the adapter.
     */
    private List<BillBean> bills;

    private BillHeaderAdapter adapter;

    // 1: 刷新模式, 2: 加载更多模式
    private int requestMode = 1;
    /**
     * Index of the last page loaded. A refresh resets it to 0, and each successful load-more
     * raises it by one.
     */
    private int pageIndex = 0;
    /**
     * Size of the newest non-empty page, used to decide whether another page can exist.
     */
    private int lastPageSize = 0;

    private void requestBills(boolean needLoading)
    {
        try
        {
            // Asks for the first page of 10 with no anchor record, the same request refreshData
            // makes but without a progress dialog.
            apiService.getUserAccountRecords(activityId, 10, 0, 0);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    @Override
    protected void initIntent()
    {
        bills = new ArrayList<>();
        adapter = new BillHeaderAdapter(this);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        setupActionBar();
        setTitle(R.string.bill_title);

        refreshLayout = findViewById(R.id.swipeRefresh);
        listView = findViewById(R.id.stickyListView);

        // Lets the swipe layout know the list is its scrolling child for the pull gesture.
        refreshLayout.setSwipeableChildren(R.id.stickyListView);
        listView.setAdapter(adapter);
        // Load-more stays off until a response brings a full page.
        listView.setPullLoadEnable(false);
        listView.setListViewListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.ac_ui_bill;
    }

    @Override
    protected void refreshData()
    {
        try
        {
            DialogUtils.showProgressIfAlive(this, R.string.bill_query);
            // First page, no anchor record, with a progress dialog shown only if the screen is
            // still alive.
            apiService.getUserAccountRecords(activityId, 10, 0, 0);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    /**
     * 设置刷新操作
     */
    @Override
    public void onRefresh()
    {
        super.onRefresh();
        // The mode is set before the request so the response is treated as a refresh.
        requestMode = 1;
        requestBills(true);
    }

    /**
     * 加载更多的模式设置
     */
    @Override
    public void onLoadMore()
    {
        requestMode = 2;
        try
        {
            // The next page is anchored on the last record held. Example: 10 bills and pageIndex 0
            // asks for page 1 after the 10th bill's id; with no bills the anchor is 0.
            int accountRecordId = ObjectUtils.isEmpty(bills) ? 0 : bills.get(bills.size() - 1).getAccountRecordId();
            apiService.getUserAccountRecords(activityId, 10, pageIndex + 1, accountRecordId);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent wrappedEvent)
    {
        // 关闭对话框
        DialogUtils.dismissProgress();

        Object object = wrappedEvent.value;
        if (object instanceof RData)
        {
            if (((RData) object).getViewId() != activityId)
            {
                return;
            }
        }

        if (object instanceof RetData)
        {
            RetData data = (RetData) object;
            if (data.getResult() == 0)
            {
                // A successful RetData carries no list and needs nothing more.
                return;
            }

            String errorMsg = errorMessages.getErrorMessage(data.getResult());
            DialogUtils.showToast(this, errorMsg);
            switch (data.getReqCode())
            {
                // Only failures of request code 205 stop the refresh or load-more indicator,
                // chosen by requestMode.
                case 205:
                    if (requestMode == 1)
                    {
                        showRefresh(false);
                    }
                    else if (requestMode == 2)
                    {
                        listView.stopLoadMore();
                    }
                    break;
            }
        }
        else if (object instanceof BillBeanList)
        {
            BillBeanList billList = (BillBeanList) object;
            // An empty page changes no data and only stops the active indicator.
            if (!ObjectUtils.isEmpty(billList.getBillList()))
            {
                if (requestMode == 1)
                {
                    // 刷新模式
                    showRefresh(false);
                    pageIndex = 0;
                    // A refresh replaces everything held so far.
                    bills.clear();
                }
                else if (requestMode == 2)
                {
                    // 加载更多模式
                    listView.stopLoadMore();
                    pageIndex++;
                }
                lastPageSize = billList.getBillList().size();
                bills.addAll(billList.getBillList());

                // 满一页时允许加载更多
                if (lastPageSize >= 10)
                {
                    listView.setPullLoadEnable(true);
                }
                else
                {
                    listView.setPullLoadEnable(false);
                }
                adapter.replaceItems(bills);
            }
            else
            {
                if (requestMode == 1)
                {
                    showRefresh(false);
                }
                else if (requestMode == 2)
                {
                    listView.stopLoadMore();
                }
            }
        }
        else if (object instanceof ErrorData)
        {
            ErrorData errorData = (ErrorData) object;
            String errorMsg = errorData.getInfo();
            DialogUtils.showToast(this, errorMsg);
            switch (errorData.getReqCode())
            {
                // Handled the same way as a failed RetData for code 205.
                case 205:
                    if (requestMode == 1)
                    {
                        showRefresh(false);
                    }
                    else if (requestMode == 2)
                    {
                        listView.stopLoadMore();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
