/*
 * Shows the ride history in a paged list built on BaseListActivity, whose listView, pageIndex,
 * totalCount, finishLoad and mode checks it uses. refreshData and onLoadMore ask
 * apiService.getRecord for pages of 10. The bus handler drops events from other screens, then
 * replaces or appends records by mode and tells finishLoad how the page ended. Tapping a row
 * dispatches action 12 with that ride.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.R;
import com.peltevo.dc.adapter.RecordAdapter;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.ActivityHelper;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RecordBeanList;
import com.peltevo.dc.http.rdata.RetData;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行记录
 *
 */
public class CarRecordActivity extends BaseListActivity implements AdapterView.OnItemClickListener
{

    /**
     * The same list is handed to the adapter in initViews. The response handler changes it in
     * place and then calls notifyDataSetChanged.
     */
    private List<RecordBean> records;

    private RecordAdapter adapter;

    /**
     * 数据初始化处理
     */
    @Override
    protected void initIntent()
    {
        records = new ArrayList<>();
        adapter = new RecordAdapter(this);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        lastState = ActivityHelper.getState(this);
        setupActionBar();
        setToolbarTitle(getString(R.string.record_title));


        listView.setAdapter(adapter);
        adapter.setItems(records);
        listView.setOnItemClickListener(this);
    }

    /**
     * 刷新数据的处理
     */
    @Override
    protected void refreshData()
    {
        try
        {
            // 数据第一次加载
            apiService.getRecord(activityId, 10, 0, 0);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    /**
     * 加载更多的处理
     */
    @Override
    public void onLoadMore()
    {
        // The base class's load-more handling runs before the request.
        super.onLoadMore();
        try
        {
            // Anchored on the last record held. Example: 23 records and pageIndex 2 ask for page 3
            // after the 23rd record's ID; an empty list uses 0.
            int id = records.size() == 0 ? 0 : records.get(records.size() - 1).getID();
            apiService.getRecord(activityId, 10, pageIndex + 1, id);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    /**
     * 网络请求结果的处理
     */
    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent wrappedEvent)
    {
        Object object = wrappedEvent.value;

        // 关闭对话框
        DialogUtils.dismissProgress();

        // 扩展的View ID
        if (object instanceof RData)
        {
            if (((RData) object).getViewId() != activityId)
            {
                return;
            }
        }

        String errorMsg = null;
        if (object instanceof RetData)
        {
            RetData data = (RetData) object;
            if (data.getResult() == 0)
            {
                // A successful RetData carries no records and is ignored.
                return;
            }

            errorMsg = errorMessages.getErrorMessage(data.getResult());
            switch (data.getReqCode())
            {
                // Request code 215 failures show the load-failed state. Other failures only toast.
                case 215:
                    // 加载数据失败
                    showLoadFailed(errorMsg);
                    break;
                default:
                    DialogUtils.showToast(CarRecordActivity.this, errorMsg);
                    break;
            }
        }
        else if (object instanceof RecordBeanList)
        {
            RecordBeanList beanList = (RecordBeanList) object;
            if (beanList.getInfo() != null && beanList.getInfo().getRecordList() != null)
            {
                RecordBeanList.ResultBean result = beanList.getInfo();
                int length = result.getRecordList().size();

                // The total count comes from the server's result.
                totalCount = result.getTotal();
                // 满一页时还可以继续加载
                if (length >= 10)
                {
                    finishLoad(false, true);
                }
                else if (length < 10 && length > 0)
                {
                    finishLoad(false, false);
                }
                else
                {
                    finishLoad(true, false);
                }
                // A refresh clears the list and resets the page index; a load-more appends and
                // moves to the next page.
                if (isRefreshMode())
                {
                    pageIndex = 0;
                    records.clear();
                }
                else if (isLoadMoreMode())
                {
                    pageIndex++;
                }
                records.addAll(result.getRecordList());
                adapter.notifyDataSetChanged();
            }
            else
            {
                // A response without info or a record list shows the load-failed state with no
                // message.
                showLoadFailed(null);
            }
        }
        else if (object instanceof ErrorData)
        {
            DialogUtils.dismissProgress();
            ErrorData errorData = (ErrorData) object;
            switch (errorData.getReqCode())
            {
                // As with RetData, code 215 shows the load-failed state with the error text, and
                // other codes only toast.
                case 215:
                    // 加载数据失败
                    showLoadFailed(errorData.getInfo());
                    break;
                default:
                    DialogUtils.showToast(CarRecordActivity.this, errorData.getInfo());
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks are ignored until records exist.
        if (!ObjectUtils.isEmpty(records))
        {
            // The list position is one ahead of the record index, so position 1 opens the first
            // record.
            RecordBean record = records.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("carRecord", record);

            // The chosen ride travels under "carRecord" with action code 12.
            ActionDispatcher.INSTANCE.dispatch(12, bundle);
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
