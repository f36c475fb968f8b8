/*
 * Handles the result of a QR scan for a bike lock. A decoded text that holds a bike key starts a
 * getLockNo request, and then either the reply or a Bluetooth status event decides whether page 23
 * opens or a tip is shown. Replies arrive on the Otto bus and are matched to this screen by
 * activityId. lockCode keeps the last scan so the query can be repeated when the rent-balance page
 * returns with request code 1. Tips use dismissListener or closeListener to restart the camera
 * preview, so another scan can follow.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import com.peltevo.dc.R;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetLockNo;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.model.StatusCode;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.google.zxing.Result;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description : 二维码界面
 */

public class QRPreviewActivity extends AbstractQRPreviewActivity {
	private static final String TAG = "QRPreviewActivity";

	/**
	 * Makes the status-code-8 navigation run at most once, even if several matching events arrive;
	 * compareAndSet flips it from false to true only on the first call.
	 */
	private AtomicBoolean handled = new AtomicBoolean(false);

	/**
	 * Text of the last decoded code. It starts empty and is reused by onActivityResult and the
	 * status handler to extract the bike id.
	 */
	private String lockCode = "";

	/**
	 * Restarts the camera preview when a tip closes, so scanning resumes. decodeHandler may be
	 * null, hence the check.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if(decodeHandler != null) {
				decodeHandler.restartPreview();
			}
		}
	};

	/**
	 * Positive button of the -5 dialog. It opens page 10 with request code 1, and a RESULT_OK
	 * return from that page makes onActivityResult query the same lock again.
	 */
	private DialogInterface.OnClickListener rentBalanceListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			ActionDispatcher.INSTANCE.startPageForResult(10, null, 1);
		}
	};
	
	/**
	 * Negative button of that dialog; it resumes scanning the same way dismissListener does.
	 */
	private DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if(decodeHandler != null) {
				decodeHandler.restartPreview();
			}
		}
	};

	@Override
	public void onDecoded(Result rawResult, Bitmap barcode) {
		super.onDecoded(rawResult, barcode);

		// There are three outcomes. Empty text closes the screen, text without a bike key shows a
		// tip and resumes scanning, and text with a key starts the lock query, whose reply arrives
		// in onHttpResponseListener.
		lockCode = rawResult.getText();
		AppLog.logDebug("dev3", "^^^^^^^:" + lockCode);
		if(CommonUtils.isNotEmpty(lockCode)) {
			if(CommonUtils.containsBikeKey(lockCode)) {
				DialogUtils.showProgressIfAlive(this, R.string.capture_query_lock);
				try {
					// The progress dialog shown above is dismissed in onHttpResponseListener when
					// a reply for this activityId arrives.
					apiService.getLockNo(activityId, CommonUtils.extractBikeId(lockCode), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				DialogUtils.showAutoTip(this, R.string.capture_lock_valid, dismissListener);
			}
		}
		else {
			DialogUtils.showToast(this, R.string.capture_scan_fail);
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setupActionBar();
		setTitle(R.string.capture_title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_ui_qr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 1 comes from rentBalanceListener. After that page returns OK, the
				// saved lockCode is queried again.
				case 1:

					DialogUtils.showProgressIfAlive(this, R.string.capture_query_lock);
					try {
						apiService.getLockNo(activityId, CommonUtils.extractBikeId(lockCode), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	@Subscribe
	public void onBleCallbackListener(Events.PlainEvent event) {
		Object value = event.value;

		// Status events are ignored while ignoreStatusEvents is set.
		if (ignoreStatusEvents)
			return;

		if(value instanceof StatusCode) {
			StatusCode statusCode = (StatusCode)value;
			if(statusCode.isCode8()) {
				// Only the first code-8 event passes; later ones are dropped so page 23 is not
				// opened twice.
				if(handled.compareAndSet(false, true)) {
					Bundle bundle = new Bundle();
					bundle.putString("bikeNo", CommonUtils.extractBikeId(lockCode));
					ActionDispatcher.INSTANCE.startPage(23, bundle);
					finish();
				}
			}
		}
	}

	@Subscribe
	public void onHttpResponseListener(Events.WrappedEvent event) {
		Object value = event.value;

		// Only RData replies are filtered by viewId. Any other value falls through and still
		// dismisses the progress dialog.
		if (value instanceof RData) {
			/* 判断是否为另一个界面的请求 */
			if (((RData) value).getViewId() != activityId) {
				return;
			}
		}

		DialogUtils.dismissProgress();

		if(value instanceof RetData) {
			RetData retData = (RetData)value;
			// A failed RetData shows a tip only for request code 206; failures for other request
			// codes end silently once the progress closes.
			if(0 != retData.getResult()) {
				String message = errorMessages.getErrorMessage(retData.getResult());
				if(retData.getReqCode() == 206) {
					DialogUtils.showAutoTip(this, message, dismissListener);
				}
			}
		} else if(value instanceof RGetLockNo) {
			RGetLockNo data = (RGetLockNo)value;
			// This local hides the AtomicBoolean field of the same name and only records whether
			// this reply opened page 23.
			boolean handled = false;

			RGetLockNo.InfoBean info = data.getInfo();

			// A non-empty lockno opens page 23, passing lockNo and lockType.
			if (!ObjectUtils.isNull(info) && !CommonUtils.isEmpty(info.getLockno())) {
				Bundle bundle = new Bundle();

				bundle.putString("lockNo", info.getLockno());
				bundle.putString("lockType", info.getLocktype());

				ActionDispatcher.INSTANCE.startPage(23, bundle);
				handled = true;
				finish();
			}
			
			// Any other result of zero or more closes the screen without opening a page.
			if(!handled && data.getResult()>=0){
				finish();
				return;
			}

			if(!handled) {
				// For example, result -5 offers the rent-balance page, while any other negative
				// result, such as -1, shows the mapped error text and resumes scanning on dismiss.
				if(data.getResult() == -5) {
					DialogUtils.showDialogWithButtons
							(this, R.string.open_rent_balance, rentBalanceListener, closeListener);
				} else {
					DialogUtils.showAutoTip(this,
							errorMessages.getErrorMessage(data.getResult()), dismissListener);
				}
			}
		} else if(value instanceof ErrorData) {
			ErrorData data = (ErrorData)value;
			// Transport errors are shown only for request 206, using the text the ErrorData
			// carries.
			if(data.getReqCode() == 206) {
				DialogUtils.showAutoTip(this, data.getInfo(), dismissListener);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; the call still continues on to the superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
}
