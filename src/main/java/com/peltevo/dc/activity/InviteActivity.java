/*
 * Invites friends by sharing an app page through ShareSDK to Facebook or WeChat, and asks the
 * server for a voucher once a share completes. A click on one of the two share views picks the
 * platform name. shareToPlatform then builds the share parameters and registers this activity as
 * the listener, and onComplete, onError and onCancel receive the outcome.
 */
package com.peltevo.dc.activity;

import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.peltevo.dc.R;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.DialogUtils;

import java.util.HashMap;

public class InviteActivity extends ExActivity implements PlatformActionListener {

	@Override
	protected void initViews() {
		super.initViews();
		setupActionBar();
		setTitle(R.string.invite_title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_ui_invite;
	}

	@Override
	public void onCancel(Platform platform, int i) {
		AppLog.logError("onCancel", platform.toString());
	}

	/**
	 * The views are bound in InviteActivity_ViewBinding. Any other id leaves name null, and
	 * nothing is shared.
	 */
	@OnClick
	public void onClick(View view) {
		String name = null;
		switch (view.getId()) {
			case R.id.tvFacebook:
				name = Facebook.NAME;
				break;
			case R.id.tvWx:
				name = Wechat.NAME;
				break;
		}
		if (null != name) {
			shareToPlatform(ShareSDK.getPlatform(name));
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		AppLog.logError("onComplete", platform.toString());
		try {
			apiService.addVoucher(activityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		AppLog.logError("onError", throwable.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareToPlatform(Platform platform) {
		// When the platform's client is not valid, the user gets a toast and nothing is shared.
		if (!platform.isClientValid()) {
			DialogUtils.showToast(this, R.string.invite_client_err);
			return;
		}
		String title = getString(R.string.app_name);
		// The app name serves as the title and also fills the share text's format string.
		String text = getString(R.string.invite_share_text, title);

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setTitleUrl("https://app.example/share/m-index.html");
		sp.setImageUrl("https://app.example/share/images/logo.png");
		sp.setUrl("https://app.example/share/m-index.html");
		// Both names reachable from onClick pass this test, so every share from this screen is
		// sent as a web page.
		if (platform.getName().equals(Facebook.NAME) || platform.getName().equals(Wechat.NAME)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		platform.setPlatformActionListener(this); // 设置分享事件回调
		platform.SSOSetting(true);
		platform.share(sp);
	}

}
