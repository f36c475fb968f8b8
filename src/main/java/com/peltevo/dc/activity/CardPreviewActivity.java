/*
 * Shows a camera preview for scanning a card and returns the scanned code and frame to the caller
 * through setResult. The caller's "visible" extra picks the mode. When it is false, scanning
 * starts as soon as the preview surface is ready. When it is true, a complete menu item is shown
 * instead, and tapping it calls captureFrame. In both modes the base class reports a scan through
 * onCodeScanned, which packs the result into an Intent and finishes.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;

import com.peltevo.dc.R;
import com.peltevo.dc.base.log.BikeUtils;

/**
 * 卡片扫描预览，扫描结果通过 setResult 返回给调用方
 */
public class CardPreviewActivity extends AbstractCardPreviewActivity {

    private static final String TAG = "CardPreviewActivity";

    /** 完成菜单是否可见 */
    private boolean  visible = false;
    /** 标题文本 */
    private String   title   = "";

    /**
     * 返回结果给调用方 Activity
     */
    private void returnResult(String barcode, Bitmap bitmap) {
        // Extra_Code is added only for a non-empty barcode, so callers must check that it is
        // present; Extra_Bitmap is always put, even when the bitmap is null.
        Intent intent = new Intent();
        if (!BikeUtils.isNullOrEmpty(barcode)) {
            intent.putExtra("Extra_Code", barcode);
        }
        intent.putExtra("Extra_Bitmap", bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化Intent
     * @see com.peltevo.dc.activity.AbstractCardPreviewActivity#initIntent()
     */
    @Override
    protected void initIntent() {
        super.initIntent();
        Intent intent   = getIntent();
        // The base onCreate runs initIntent before initViews, so the title read here is ready when
        // initViews sets the toolbar text.
        if (intent.hasExtra("visible")) {
            visible = getIntent().getBooleanExtra("visible", false);
        }
        if (intent.hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
    }

    /**
     * Surface 就绪时调用；完成菜单不可见时直接开始扫描
     * @see com.peltevo.dc.activity.AbstractCardPreviewActivity#onSurfaceReady(android.view.SurfaceHolder)
     */
    @Override
    public void onSurfaceReady(SurfaceHolder surfaceHolder) {
        super.onSurfaceReady(surfaceHolder);
        // In complete-button mode no automatic scan is started; capture waits for the menu tap.
        if (visible == false) {
            startScan();
        }
    }

    /**
     * 当扫码结果返回
     */
    @Override
    public void onCodeScanned(@NonNull String barcode, Bitmap bitmap) {
        super.onCodeScanned(barcode, bitmap);
        returnResult(barcode, bitmap);
    }

    /**
     * 初始化视图
     * @see com.peltevo.dc.activity.AbstractCardPreviewActivity#initViews()
     */
    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setToolbarTitle(title);
    }

    /**
     * 布局文件ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_card;
    }


    /**
     * 创建菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_card, menu);
        return true;
    }

    /**
     * 菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.complete:
                captureFrame();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is called right before the menu is shown,
     * every time it is shown.  You can use this method to efficiently enable/disable items or otherwise dynamically
     * modify the contents.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The complete item comes from menu_card, inflated in onCreateOptionsMenu; its visibility
        // follows the same flag that decides auto-scan.
        if (visible) {
            menu.findItem(R.id.complete).setVisible(true);
        }
        else {
            menu.findItem(R.id.complete).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


}
