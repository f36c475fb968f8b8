/*
 * Shows the signed-in user's profile from MyApplication.user and lets the user change the head
 * picture or the nickname, then reports which one changed to the caller. A new picture comes from
 * the camera or the gallery, is cropped square and uploaded with apiService.uploadPicture. The
 * returned file key is then sent through updateUserInfo. A nickname comes back from an edit screen
 * and is sent when the complete menu item is chosen. Server replies arrive on the event bus in
 * onHttpResponseListener, where headUploading tells which of the two updates a success belongs to
 * and resultType records what changed.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.net.progress.ProgressListener;
import com.peltevo.dc.base.log.FileUtils;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.FileBean;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.util.IntentUtils;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RFileBean;
import com.peltevo.dc.http.rdata.RGetUserInfo;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.widget.CircleImageView;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class InfoActivity extends ExActivity {
	private static final String TAG = "InfoActivity";
	/**
	 * Sent back under the "type" extra: 0 when nothing was saved, 1 after a new head picture is
	 * saved, 2 after a nickname is saved.
	 */
	private int resultType = 0;

	@BindView(R.id.tvName)
	TextView tvName;
	@BindView(R.id.tvAccount)
	TextView tvAccount;
	@BindView(R.id.tvNick)
	TextView tvNick;
	@BindView(R.id.tvCardNo)
	TextView tvCardNo;
	@BindView(R.id.cvHead)
	CircleImageView cvHead;

	/**
	 * Back, home and a saved nickname all leave through here, so the caller gets resultType along
	 * with the result code.
	 */
	private void finishWithResult(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("type", resultType);
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * Turns the camera file into a Uri through IntentUtils and hands it to the Uri overload.
	 */
	private void cropImage(File photo) {
		if (null == photo) {
			finish();
		}
		cropImage(IntentUtils.getUriForFile(this, photo));
	}

	private void cropImage(Uri src) {
		if (null == src) {
			finish();
		}
		// The name is the current time in whole seconds, e.g. 1234567 ms gives "1234.jpg". The
		// file is kept in cropOutputFile so that the crop result can find what to upload.
		cropOutputFile = FileUtils.getOrCreateFile("images",
				String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
		// Request code 3 is matched in onActivityResult, which uploads cropOutputFile once the
		// crop returns RESULT_OK.
		Crop.of(src, IntentUtils.getUriForFile(this, cropOutputFile)).asSquare().start(this, 3);
	}

	private void uploadHead(File src) {
		// The dialog opened here is the one progressListener updates. The upload's outcome arrives
		// later as an RFileBean event.
		DialogUtils.showProgressWithResId(this, R.string.info_head_submit);
		try {
			apiService.uploadPicture(activityId, src, ".jpg",
					progressListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshUserInfo() {
		// Each field is written only when its value is non-empty, so a blank value keeps what was
		// shown before. The ID number needs both the id bean and its number.
		if (ObjectUtils.isNotNull(user)) {
			if (CommonUtils.isNotEmpty(user.getName())) {
				tvName.setText(user.getName());
			}
			if (CommonUtils.isNotEmpty(user.getAccountid())) {
				tvAccount.setText(getString(R.string.info_account, user.getAccountid()));
			}
			if (CommonUtils.isNotEmpty(user.getNickName())) {
				tvNick.setText(user.getNickName());
			}
			if (ObjectUtils.isNotNull(user.getIdBean())
					&& CommonUtils.isNotEmpty(user.getIdBean().getIdnum())) {
				tvCardNo.setText(user.getIdBean().getIdnum());
			}
			if (CommonUtils.isNotEmpty(user.getHeadpicpath())) {
				Glide.with(this).load(user.getHeadpicpath()).into(cvHead);
			}
		}
	}

	private User user;

	// true while the user info update carries a new head picture, false for a nickname update
	private boolean headUploading = false;

	/**
	 * Set in cropImage before the crop starts, read when request 3 returns, and saved across
	 * recreation.
	 */
	private File cropOutputFile;

	/**
	 * The camera result is read from this recorded path, not from the returned Intent.
	 */
	private String photoPath;

	private void showPicChooser() {
		new AlertDialog.Builder(this)
				.setItems(R.array.picChose, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of R.array.picChose opens the camera and item 1 the gallery. Any
						// other index does nothing.
						switch (which) {
							case 0:
								takePhoto();
								break;
							case 1:
								pickImage();
								break;
						}
					}
				}).show();
	}

	@Override
	protected void initIntent() {
		// The same object as MyApplication.user, so nickname and picture changes made here are
		// visible through that field too.
		user = MyApplication.user;
	}

	private ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(long byteRead, long contentLength, boolean done) {
			AppLog.logError(TAG, "byteRead:" + byteRead + " contentLength:" + contentLength
					+ " done:" + done);
			// Skips the update while the total is zero or negative, which also avoids dividing by
			// zero. Multiplying before dividing keeps precision, e.g. 512 of 2048 bytes gives
			// 512*100/2048 = 25 percent.
			if (contentLength > 0) {
				DialogUtils.updateProgress(
						(int) (byteRead * 100 / contentLength));
			}
		}
	};
	/**
	 * Taken from the latest RFileBean reply. Its key is sent with updateUserInfo, and its URL
	 * becomes the head picture once that update succeeds.
	 */
	private FileBean uploadedFile = null;

	@Override
	protected void initViews() {
		super.initViews();
		setupActionBar();
		setTitle(R.string.info_title);
		refreshUserInfo();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_ui_info;
	}

	@Override
	protected void refreshData() {
		try {
			apiService.getUserInfo(activityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void takePhoto() {
		// When no target file can be obtained, a toast is shown instead of opening the camera.
		File destFile = FileUtils.getOrCreateFile("Download",
				String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
		if (null != destFile) {
			photoPath = destFile.getPath();
			startActivityForResult(IntentUtils.getCameraIntent(getApplicationContext(),
					destFile), 1);
		} else {
			DialogUtils.showToast(this, R.string.feedback_not_support);
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, getString(R.string.feedback_file_choose)),
				2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, leaving the screen as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// cropped picture ready
				case 3:
					uploadHead(cropOutputFile);
					break;
				// picture picked from the gallery
				case 2:
					// A gallery result without an Intent or a data Uri is dropped without
					// cropping.
					Uri imgSrc = null == data ? null : data.getData();
					if (null != imgSrc) {
						cropImage(imgSrc);
					}
					break;
				// picture taken with the camera
				case 1:
					// photoPath is restored in onRestoreInstanceState if the screen was recreated
					// while the camera was open.
					File imgOutputFile = new File(photoPath);
					cropImage(imgOutputFile);
					break;
				// nickname edited
				case 4:
					if ((null != data) && data.hasExtra("value")) {
						// Only the display changes here. The server gets the nickname when the
						// complete menu item is chosen.
						tvNick.setText(data.getStringExtra("value"));
					}
					break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera and crop results can reach a recreated screen, which needs both files again.
		outState.putString("photoPath", photoPath);
		outState.putSerializable("cropOutputFile", cropOutputFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoPath = savedInstanceState.getString("photoPath");
		cropOutputFile = (File) savedInstanceState.getSerializable("cropOutputFile");
	}

	@Override
	public void onBackPressed() {
		// Even on cancel, resultType is passed on, so a head picture saved before leaving is still
		// reported as type 1.
		finishWithResult(Activity.RESULT_CANCELED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	@Subscribe
	public void onHttpResponseListener(Events.WrappedEvent event) {
		Object o = event.value;
		// Only replies tagged with this screen's activityId are handled. Events that are not RData
		// pass this check.
		if ((o instanceof RData) &&
				(((RData) o).getViewId() != activityId)) {
			return;
		}
		// Every event that gets past the filter first closes the current progress dialog. The
		// RFileBean branch then opens a new one for its follow-up request.
		DialogUtils.dismissProgress();
		String msg;
		if (o instanceof RetData) {
			AppLog.logError(TAG, "RetData");
			RetData data = (RetData) o;
			// A result of 0 counts as success. Other values are turned into a message by
			// errorMessages.
			if (data.getResult() == 0) {
				switch (data.getReqCode()) {
					// Code 107 is handled as the outcome of updateUserInfo, and headUploading
					// decides whether it confirmed a picture or a nickname.
					case 107:
						// A picture update keeps the screen open and loads the uploaded URL, but
						// only when that URL is non-empty.
						if (headUploading) {
							if (ObjectUtils.isNotNull(uploadedFile)
									&& CommonUtils.isNotEmpty(uploadedFile.getUrl())) {
								resultType = 1;
								if (ObjectUtils.isNotNull(user)) {
									user.setHeadpicpath(uploadedFile.getUrl());
								}
								Glide.with(this).load(uploadedFile.getUrl()).into(cvHead);
							}
						} else {
							resultType = 2;
							// tvNick still holds the nickname that was sent, so it is read back
							// here before closing with RESULT_OK.
							String nickName = tvNick.getText().toString();
							if (ObjectUtils.isNotNull(user)) {
								user.setNickName(nickName);
							}
							finishWithResult(Activity.RESULT_OK);
						}
						break;
				}
			} else {
				msg = errorMessages.getErrorMessage(data.getResult());
				DialogUtils.showToast(this, msg);
			}
		} else if (o instanceof RGetUserInfo) {
			RGetUserInfo.InfoBean infoBean = ((RGetUserInfo) o).getInfo();
			if (ObjectUtils.isNotNull(user)) {
				user.setNickName(infoBean.getNickName());
				user.setHeadpicpath(infoBean.getHeadUrl());
				user.setRentalBikeKM(infoBean.getRentalBikeKM());
				user.setRentalCarbon(infoBean.getRentalCarbon());
				user.setRentalCalorie(infoBean.getRentalCalorie());
			}
			refreshUserInfo();
		} else if (o instanceof RFileBean) {
			AppLog.logError(TAG, "RFileBean");
			RFileBean rf = (RFileBean) o;
			// Kept in a field because its URL is needed later, when the 107 success arrives.
			uploadedFile = rf.getFileBean();
			switch (rf.getReqCode()) {
				// On 601 the picture is attached by sending the file key with the current
				// nickname. headUploading is set before the call so that the 107 success is
				// treated as a picture update.
				case 601:
					try {
						DialogUtils.showProgressIfAlive(this, R.string.info_head_update);
						headUploading = true;
						apiService.updateUserInfo(activityId,
								uploadedFile.getKey(), user.getNickName());
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.dismissProgress();
						// The failure toast uses the result code of the upload reply.
						DialogUtils.showToast(this, errorMessages.getErrorMessage(rf.getResult()));
					}
					break;
			}
		} else if (o instanceof ErrorData) {
			AppLog.logError(TAG, "ErrorData");
			ErrorData ed = (ErrorData) o;
			msg = ed.getInfo();
			DialogUtils.showToast(this, msg);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.complete:
				try {
					DialogUtils.showProgressIfAlive(this, R.string.info_nick_update);
					String nickName = tvNick.getText().toString();
					// Cleared before sending so that the 107 success finishes the screen. An empty
					// string takes the place of a file key.
					headUploading = false;
					apiService.updateUserInfo(activityId, "", nickName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case android.R.id.home:
				finishWithResult(Activity.RESULT_CANCELED);
				break;
		}
		// Handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@OnClick({R.id.ivChangeHead, R.id.layNick})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivChangeHead:
				showPicChooser();
				break;
			case R.id.layNick:
				// The edit screen gets a title and the current nickname. The trailing 4 matches
				// the nickname case in onActivityResult.
				String nickName = tvNick.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.text_nick_title));
				bundle.putString("value", nickName);
				ActionDispatcher.INSTANCE.dispatch(
						32, bundle, 4);
				break;
		}
	}
}
