/*
 * Handles the result of a QR scan made by the preview base class and hands a bike id back to the
 * caller. A decoded text that contains a bike key has its id extracted and returned as the "code"
 * extra with RESULT_OK before the screen finishes. A text without a key shows a tip and keeps the
 * screen open. When the tip is dismissed, the camera preview restarts for another attempt. An
 * empty decode shows a failure toast and finishes without setting a result.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;

import com.peltevo.dc.R;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.google.zxing.Result;

/**
 * 扫码
 * 摄像头
 */
public class ScanActivity extends AbstractQRPreviewActivity {
    private static final String TAG = "ScanActivity";
    /**
     * Holds the text of the latest decode. It is overwritten by each call to onDecoded.
     */
    private String scanResult = "";

    @Override
    public void onDecoded(Result rawResult, Bitmap barcode) {
        // The base class handling runs first, before this screen looks at the text.
        super.onDecoded(rawResult, barcode);
        scanResult = rawResult.getText();
        AppLog.logDebug("dev3","^^^^^^^:" + scanResult);
        if (CommonUtils.isNotEmpty(scanResult)) {
            // An invalid code returns before finish, so the screen stays open. dismissListener
            // restarts scanning once the tip closes.
            if (!CommonUtils.containsBikeKey(scanResult)) {
                // 不是有效的二维码
                DialogUtils.showAutoTip(this, R.string.capture_lock_valid, dismissListener);
                return;
            }
            String code = CommonUtils.extractBikeId(scanResult);

            Intent intent = new Intent();
            intent.putExtra("code", code);
            setResult(RESULT_OK, intent);
        } else {
            DialogUtils.showToast(this, R.string.capture_scan_fail);
        }
        // Both the success path and the empty-text path finish here. In the empty case no
        // setResult call was made, so the caller receives the default canceled result.
        finish();
    }

    /**
     * Restarts the camera preview after the invalid-code tip closes. decodeHandler may still be
     * null if the preview never started.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (decodeHandler != null) {
                decodeHandler.restartPreview();
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.scan_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_qr;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
