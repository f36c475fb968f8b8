/*
 * Base screen for pull-to-refresh lists with four panels: loading, content, empty and load failed.
 * initViews binds them and shows loading. A subclass loads data from refreshData and onLoadMore,
 * then reports the outcome with finishLoad or showLoadFailed. loadMode records whether the current
 * load is a refresh or a next page, which decides which list indicator is stopped. Panels change
 * only while firstLoad holds; after the first non-empty result, outcomes affect only the list
 * itself.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.widget.XListView;

public abstract class BaseListActivity extends ExActivity implements XListView.XListViewListener {

	protected XListView listView;
	
	protected int pageIndex = 0;
	protected int pageCount = 0;
	protected int totalCount = 0;
	
	// 1: 刷新, 2: 加载更多
	protected int loadMode = 1;
	
	/**
	 * State panels; the methods below keep exactly one of them visible.
	 */
	private LinearLayout loadingLayout;
	private LinearLayout loadFailedLayout;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
    
    protected TextView loadFailedText;
    protected TextView emptyText;

	/**
	 * True until a load returns data; failures and empty results leave it set.
	 */
	private boolean firstLoad = true;

	private void bindReloadClick(View v) {

		if(v == null) return;

		v.setOnClickListener(reloadClickListener);
	}

	/**
	 * Reload from the empty or failed panel shows the loading panel and restarts as a refresh.
	 */
	View.OnClickListener reloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.layoutReload:

					setViewVisibility(loadingLayout, View.VISIBLE);

					setViewVisibility(loadFailedLayout, View.GONE);

					setViewVisibility(emptyLayout, View.GONE);

					onRefresh();

					break;

				default:

					break;
			}

		}// end onClick
	};

	/**
	 * Attaches reload to whichever panels contain a layoutReload view, then shows only the loading
	 * panel.
	 */
	private void resetStateViews() {

		if(emptyLayout != null) {

			View reloadView = emptyLayout.findViewById(R.id.layoutReload);

			if(reloadView != null)
				bindReloadClick(reloadView);
		}

		if(loadFailedLayout != null) {

			View reloadView = loadFailedLayout.findViewById(R.id.layoutReload);

			if(reloadView != null)
				bindReloadClick(reloadView);
		}

		setViewVisibility(contentLayout, View.GONE);

		setViewVisibility(emptyLayout, View.GONE);

		setViewVisibility(loadFailedLayout, View.GONE);

		setViewVisibility(loadingLayout, View.VISIBLE);	
	}
	
	/**
	 * Stops the indicator that matches loadMode. Before the first success it also shows the failed
	 * panel with the given message, or load_fail when the message is empty.
	 */
	protected void showLoadFailed(String message){
		
		if(isRefreshMode()){
		
			listView.stopRefresh();
		
		}else if(isLoadMoreMode()){
		
			listView.stopLoadMore();
		} 

		if(firstLoad) {

			setViewVisibility(loadingLayout, View.GONE);

			setViewVisibility(contentLayout, View.GONE);

			setViewVisibility(emptyLayout, View.GONE);

			setViewVisibility(loadFailedLayout, View.VISIBLE);

			if(CommonUtils.isNotEmpty(message)) {

				loadFailedText.setText(message);

			} else {

				loadFailedText.setText(R.string.load_fail);
			}
		}

	}

	/**
	 * End of a load-more: an empty page marks the list as having no more data and turns paging
	 * off.
	 */
	protected void stopLoading(boolean isEmpty) {

		if(isEmpty) {

			listView.setNoMore();

			listView.setPullLoadEnable(false);
		}

		listView.stopLoadMore();
	}

    /**
     * End of a refresh: hasMore turns paging on or off, and before the first success the result
     * chooses between the empty and content panels.
     */
    protected void showLoadResult(boolean isEmpty, boolean hasMore){

        listView.stopRefresh();

		if(hasMore) {

			listView.setHasMore();

			listView.setPullLoadEnable(true);

		} else {

			listView.setNoMore();

			listView.setPullLoadEnable(false);
		}

        if(firstLoad){

			if(isEmpty) {

                setViewVisibility(loadingLayout, View.GONE);

                setViewVisibility(contentLayout, View.GONE);

                setViewVisibility(loadFailedLayout, View.GONE);

                setViewVisibility(emptyLayout, View.VISIBLE);

			}else{

				// Cleared only when data arrives, so after an empty first result the next results
				// can still switch panels.
				firstLoad = false;

                setViewVisibility(loadingLayout, View.GONE);

                setViewVisibility(contentLayout, View.VISIBLE);

                setViewVisibility(loadFailedLayout, View.GONE);

                setViewVisibility(emptyLayout, View.GONE);
            }

        }
    }
  
	@Override
	protected int getLayoutId() {
	
		return R.layout.ac_ui_list;
	}

	@Override
	protected void initViews() {

		super.initViews();
		
		this.listView = findViewById(R.id.xlCarRecord);

		this.contentLayout = findViewById(R.id.layoutContent);
		this.loadingLayout = findViewById(R.id.layoutLoading);
		this.loadFailedLayout = findViewById(R.id.layoutLoadFailed);
		this.emptyLayout = findViewById(R.id.layoutEmpty);
		
		this.loadFailedText = findViewById(R.id.tvLoadFailed);
		this.emptyText = findViewById(R.id.tvEmpty);
		
		// Paging stays off until a refresh reports more data.
		this.listView.setPullLoadEnable(false);
		this.listView.setPullRefreshEnable(true);
		
		this.listView.setXListViewListener(this);
		this.listView.setVerticalScrollBarEnabled(false);

		resetStateViews();
	}

	/**
	 * 成功获取数据之后的结束方法
	 * @param isEmpty   列表是否为空
	 */
	protected void finishLoad(boolean isEmpty, boolean hasMore){
	   	
		// Routes by loadMode: a refresh may switch panels, while in load-more mode only isEmpty is
		// used.
		if(isRefreshMode()){
			
		   	showLoadResult(isEmpty, hasMore);

    	} else {
			
    		stopLoading(isEmpty);
    	}
	}
	
    protected boolean isRefreshMode(){
    	
    	return loadMode == 1;
    }
       
    protected boolean isLoadMoreMode() {
    	
		return loadMode == 2;
	}

	/**
	 * Sets refresh mode before refreshData so the result is routed to showLoadResult.
	 */
	@Override
	public void onRefresh() {

		loadMode = 1;
		
		refreshData();
	}

	@Override
	@CallSuper
	public void onLoadMore() {

		// Only marks load-more mode; an override must call super so that its results are routed to
		// stopLoading.
		loadMode = 2;
	}

}// end class
