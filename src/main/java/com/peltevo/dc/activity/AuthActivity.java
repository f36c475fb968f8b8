/*
 * Collects a real name, an ID number and three ID photos, uploads each photo separately, then
 * submits the two texts together with one key per photo. Tapping a slot records it in pickSlot and
 * offers the camera screen (request 1) or the gallery (request 2). A gallery pick is cropped
 * (request 3) and compressed, and either path then uploads one file. Results arrive as bus events
 * in onHttpResponseListener, which stores the uploaded FileBean for the slot still named by
 * pickSlot, shows the preview and re-runs updateCanSubmit. An earlier submission fetched by
 * refreshData fills the fields and photos, and its keys count as filled slots.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.otto.Subscribe;
import com.soundcloud.android.crop.Crop;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.net.progress.ProgressListener;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.log.BitmapUtils;
import com.peltevo.dc.base.log.FileUtils;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.FileBean;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.util.IntentUtils;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RFileBean;
import com.peltevo.dc.http.rdata.RGetIDPhoto;
import com.peltevo.dc.http.rdata.RHasIDCheck;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.validation.impl.CardFieldValidator;
import com.peltevo.dc.validation.impl.NameFieldValidator;
import com.peltevo.dc.widget.MarqueeTextView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * <p>实名验证</p>
 */
public class AuthActivity extends ExActivity {

    private final static String LOG_TAG = "AuthActivity";

    /**
     * Copied from the inputs by validateInput and sent on submit, so they hold the text as of the
     * last validation.
     */
    private String name;
    private String idNumber;

    private TextInputEditText nameInput;
    private TextInputEditText idCardInput;

    /**
     * Watchers that also validate: validateInput asks them, and their afterTextChanged overrides
     * keep canSubmit current on every edit.
     */
    private NameFieldValidator nameWatcher;
    private CardFieldValidator idCardWatcher;

    @BindView(R.id.layMarquee)	RelativeLayout layMarquee;
    @BindView(R.id.tvMarquee)	MarqueeTextView tvMarquee;

    @BindView(R.id.layHead)		LinearLayout layHead;
    @BindView(R.id.layNation)	LinearLayout layNation;
    @BindView(R.id.layCard)		LinearLayout layCard;

    /**
     * Camera results per slot, used as the preview once the upload succeeds and recycled in
     * onDestroy. When a slot has both a bitmap and a Uri, the bitmap is shown.
     */
    private Bitmap headBitmap;
    private Bitmap nationBitmap;
    private Bitmap cardBitmap;

    /**
     * Target of the current crop; after compression it is replaced by the compressed copy, which
     * is the file uploaded.
     */
    private File	 	imageFile;

    /**
     * Earlier submission from the server. It is null until the RGetIDPhoto event arrives, and
     * while it is null every slot needs a new upload.
     */
    private RGetIDPhoto.InfoBean idPhotoInfo = null;

    /**
     * Upload results per slot. A non-null one supplies that slot's key at submit and takes
     * priority over the server's key.
     */
    private FileBean headFile = null;
    private FileBean nationFile = null;
    private FileBean cardFile = null;

    /**
     * Uris of cropped gallery images, which Glide loads for the preview.
     */
    private Uri headUri = null;
    private Uri nationUri = null;
    private Uri cardUri = null;

    /**
     * Slot of the current pick: 0 head, 1 nation, 2 card. It is read again when the upload result
     * arrives, so it must still name the slot that started that upload.
     */
    private int	pickSlot = 0;

    /**
     * Read by onPrepareOptionsMenu to show or hide the complete item.
     */
    private boolean canSubmit = false;

	/**
	 * Turns upload byte counts into a percentage for the progress dialog.
	 */
	private ProgressListener uploadListener = new ProgressListener() {

		@Override
		public void onProgress(long bytesRead, long contentLength, boolean done) {

			AppLog.logError(LOG_TAG, "byteRead:"+bytesRead+" contentLength:"+contentLength+" done:"+done);

			// An unknown or zero length is skipped, which also avoids dividing by zero.
			if(contentLength > 0){

				// Multiplying before dividing keeps small ratios from truncating to zero: 512 of
				// 2048 bytes gives 51200 / 2048 = 25.
				int progress = (int)(bytesRead * 100 / contentLength);

				DialogUtils.updateProgress(progress);
			}
		}
	};

    /**
     * Starts the cropper on the picked image. Its result comes back as request 3 and is read from
     * imageFile, not from the result intent.
     */
    private void cropImage(Uri inputUri) {


        if (inputUri == null)
            finish();

        // The name is the current time in whole seconds plus .jpg, inside the images folder.
        imageFile = FileUtils.getOrCreateFile("images", ""+System.currentTimeMillis()/1000+".jpg");

        // The cropper writes to this Uri, and onActivityResult later reads the same file through
        // imageFile.
        Uri outputUri = IntentUtils.getUriForFile(AuthActivity.this, imageFile);

        // Fixes the crop box at a width to height ratio of 100:58.
        Crop.of(inputUri, outputUri).withAspect(100, 58).start(AuthActivity.this, 3);
    }

	/**
	 * Shows the progress dialog, which uploadListener updates. The outcome arrives as an RFileBean
	 * event, where the dialog is dismissed and the key stored.
	 */
	private void uploadImage(File file){

		DialogUtils.showProgressWithResId(AuthActivity.this, R.string.auth_uploading);

		try {

			apiService.uploadPicture(this.activityId, file, ".jpg", uploadListener);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

    /**
     * Fades the reason banner in over 300 ms and sets its text.
     */
    private void showMarquee(String message) {

		layMarquee.animate()
		.alpha(1f)
		.setInterpolator(new DecelerateInterpolator())
		.setDuration(300)
		.start();

    	layMarquee.setVisibility(View.VISIBLE);
    	tvMarquee.setText(message);
    }

	/**
	 * Item 0 of picChose opens the camera screen and item 1 the gallery; only the camera screen
	 * receives the title.
	 */
	private void showPicChooser(final String title) {

		new AlertDialog.Builder(this).setItems(R.array.picChose, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

					case 0:

						takePhoto(title);
						break;

					case 1:

						pickImage();
						break;
				}
			}

		}).show();
	}

	private void takePhoto(String title) {

		// Request code 1: the card-frame camera screen, titled for the slot, returns the card
		// bitmap, which is saved and uploaded.
		startActivityForResult(new Intent(this, CardPreviewActivity.class).putExtra("title", title), 1);
	}

    @Override
    protected int getLayoutId() {

        return R.layout.ac_ui_auth;
    }

    /**
     * Attaches both watchers after the base class has set up its views, then pre-fills from the
     * cached user.
     */
    @Override
    protected void initViews() {

        super.initViews();

		setupActionBar();

        setTitle(R.string.auth_title);

        nameInput = findViewById(R.id.inputName);
        idCardInput = findViewById(R.id.inputIC);

        // Base validation runs first, then the submit state is recomputed for each edit.
        nameWatcher = new NameFieldValidator(nameInput){

            @Override
            public void afterTextChanged(Editable s) {

                super.afterTextChanged(s);

                updateCanSubmit();
            }
        };

        nameInput.addTextChangedListener(nameWatcher);

        idCardWatcher = new CardFieldValidator(idCardInput){

            @Override
            public void afterTextChanged(Editable s) {

                super.afterTextChanged(s);

                updateCanSubmit();
            }
        };

        idCardInput.addTextChangedListener(idCardWatcher);

        // Any text set here fires the watchers, so canSubmit is evaluated at once.
        fillUserInfo();
    }

    /**
     * Used on submit to reduce the earlier submission's photo keys to the names sent back.
     */
    private String fileNameOf(String url){

        // Keeps the last path segment, e.g. "dir/sub/abc.jpg" gives "abc.jpg". Text without a
        // slash is returned whole; a slot the server has no photo for gives "".
        if (url == null)
            return "";

        String[] segments = url.split("/");

        return segments[segments.length-1];
    }

    /**
     * Copies realname and idnum from the app-wide user only when they are present and non-empty,
     * so existing text is never cleared.
     */
    private void fillUserInfo(){

        if(ObjectUtils.isNotNull(MyApplication.user) &&
                ObjectUtils.isNotNull(MyApplication.user.getIdBean()))
        {
            if(CommonUtils.isNotEmpty(MyApplication.user.getIdBean().getRealname()))
                nameInput.setText(MyApplication.user.getIdBean().getRealname());
            if(CommonUtils.isNotEmpty(MyApplication.user.getIdBean().getIdnum()))
                idCardInput.setText(MyApplication.user.getIdBean().getIdnum());
        }
    }

	private void hideMarquee() {

		layMarquee.animate()
		.alpha(0f)
		.setInterpolator(new AccelerateInterpolator())
		.setDuration(300)
		.start();

		layMarquee.setVisibility(View.GONE);
	}

    /**
     * Reads both fields into name and idNumber, then toasts the first failing check in this order:
     * either field empty, name invalid, ID number invalid.
     */
    private boolean validateInput(){

        // -1 marks no error. Resource ids are positive, so the > 0 test below catches any message
        // that was set.
        int errorResId = -1;

        name = nameInput.getText().toString();
        idNumber = idCardInput.getText().toString();

        if(CommonUtils.isEmpty(name) ||
                CommonUtils.isEmpty(idNumber))
        {
            errorResId = R.string.certify_name_empty;
        }
        else if(! nameWatcher.validate()) {

            errorResId = R.string.error_invalid_name;

        } else if(! idCardWatcher.validate()) {

            errorResId = R.string.error_invalid_card;
        }

        if(errorResId > 0){

            DialogUtils.showToast(AuthActivity.this, errorResId);

            return false;

        }else {

            return true;
        }

    }

    /**
     * Opens a system chooser for an openable image; its result is handled as request 2.
     */
    private void pickImage() {

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		intent.setType("image/*");

		startActivityForResult(Intent.createChooser(intent, getString(R.string.feedback_file_choose)), 2);
	}

    /**
     * A slot counts as filled by a new upload or by a non-empty key in the earlier submission.
     * Example: if idPhotoInfo holds only the back key, head and card still need uploads before
     * canSubmit turns true.
     */
    private void updateCanSubmit(){

        if(idPhotoInfo != null){

            canSubmit = !((headFile == null && BikeUtils.isNullOrEmpty(idPhotoInfo.getPositive_key())
                    || (nationFile == null && BikeUtils.isNullOrEmpty(idPhotoInfo.getBack_key())))
                    || cardFile == null && BikeUtils.isNullOrEmpty(idPhotoInfo.getInhand_key()));

        }else{

            // With no earlier submission, all three slots need uploads.
            canSubmit = headFile != null && nationFile != null && cardFile != null;
        }

        // Makes the framework call onPrepareOptionsMenu again, so the complete item follows
        // canSubmit.
        invalidateOptionsMenu();
    }

    /**
     * Requests the earlier submission; the answer arrives as an RGetIDPhoto event.
     */
    @Override
    protected void refreshData() {

        super.refreshData();

        try {

            apiService.getIDPhoto(activityId);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, so a cancelled picker changes nothing.
		if (resultCode == RESULT_OK){

			Bitmap bitmap = null;

			switch (requestCode) {

				// Gallery pick: the content Uri goes to the cropper instead of being uploaded
				// directly.
				case 2:

					if(data != null){

						Uri contentUri = data != null ? data.getData() : null;

						if(contentUri != null)
							cropImage(contentUri);
					}

					break;

				// Crop finished: the file is compressed, its Uri stored for the slot's preview,
				// and the compressed file uploaded.
				case 3:

					try{

						if(imageFile != null) {

							String path = BitmapUtils.saveCompressedImage(imageFile.getPath(), 10);

							// Later steps use the compressed copy, not the cropped original.
							imageFile = new File(path);

							if(pickSlot == 0)
								headUri = IntentUtils.getUriForFile(AuthActivity.this, imageFile);

							else if(pickSlot == 1)
								nationUri = IntentUtils.getUriForFile(AuthActivity.this, imageFile);

							else if(pickSlot == 2)
								cardUri = IntentUtils.getUriForFile(AuthActivity.this, imageFile);

							uploadImage(imageFile);
						}
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					}

					break;

				// Camera screen: the returned bitmap is saved under a time-based name and kept for
				// the preview, then the same file is reopened and uploaded.
				case 1:

					if (data.hasExtra("Extra_Code")) {

						data.getStringExtra("Extra_Code");
					}

					bitmap = data.getParcelableExtra("Extra_Bitmap");

					String fileName = ""+System.currentTimeMillis()/1000+".jpg";

					BitmapUtils.saveBitmap(bitmap, "images", fileName);

					if(pickSlot == 0)
						headBitmap = bitmap;

					else if(pickSlot == 1)
						nationBitmap = bitmap;

					else if(pickSlot == 2)
						cardBitmap = bitmap;

					File savedFile = FileUtils.getExistingFile("images", fileName);

					uploadImage(savedFile);

					break;
			}
		}

	}

    /**
     * Slot taps record the slot in pickSlot before the chooser opens; the close icon hides the
     * reason banner.
     */
    @OnClick({R.id.ivClose, R.id.layHead, R.id.layNation, R.id.layCard})
    public void onClick(View v) {

    	String title = "";

		switch (v.getId()) {

			case R.id.layHead:

				pickSlot = 0;

				title = getString(R.string.auth_head);

				showPicChooser(title);

				break;


			case R.id.layNation:

				pickSlot = 1;

				title = getString(R.string.auth_nation);

				showPicChooser(title);

				break;


			case R.id.layCard:

				pickSlot = 2;

				title = getString(R.string.auth_card);

				showPicChooser(title);

				break;


			case R.id.ivClose:

				hideMarquee();

				break;

		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_auth, menu);

        return true;
    }

    /**
     * Home closes the screen; the complete item validates the fields and then submits. Every item
     * is also passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id){

            case android.R.id.home:
                finish();
                break;

            case R.id.complete:

                if(validateInput()){

                    // Keys start empty, so a slot with neither an earlier key nor a new upload is
                    // sent as an empty string.
                    String headKey = "";
                    String nationKey = "";
                    String cardKey = "";

                    if(idPhotoInfo != null){

                        headKey = fileNameOf(idPhotoInfo.getPositive_key());
                        nationKey = fileNameOf(idPhotoInfo.getBack_key());
                        cardKey = fileNameOf(idPhotoInfo.getInhand_key());
                    }

                    // A new upload replaces the earlier submission's name for that slot.
                    if(headFile != null)
                        headKey = headFile.getKey();

                    if(nationFile != null)
                        nationKey = nationFile.getKey();

                    if(cardFile != null)
                        cardKey = cardFile.getKey();

                    try {

                        DialogUtils.showProgressIfAlive(this, R.string.auth_progress);

                        // The reply comes back through onHttpResponseListener, which closes this
                        // dialog.
                        apiService.uploadIDPhoto(activityId, name, idNumber, headKey, nationKey, cardKey);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the complete item only while canSubmit is true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item;

        if(canSubmit){

            item = menu.findItem(R.id.complete);

            item.setVisible(true);

        }else{

            item = menu.findItem(R.id.complete);

            item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles results posted on the bus. RData results whose view id differs from activityId are
     * dropped; every other event first closes any progress dialog and is then handled by its type.
     * Only failed RetData and ErrorData reach the toast at the end.
     */
    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent evt) {

        //只处理本界面发出的请求结果
        Object value = evt.value;

        if(value instanceof RData && ((RData)value).getViewId() != activityId){

            return;
        }

        DialogUtils.dismissProgress();

        int errorCode = 0;
        String message = "";

        if( value instanceof RetData ) {

            RetData retData = (RetData) value;

            // Result 0 is success. Request 214 then shows a toast, sets RESULT_OK and closes;
            // other request codes are ignored.
            if (retData.getResult() == 0) {

                switch(retData.getReqCode()){

                    case 214:{

                        DialogUtils.showToast(this, R.string.auth_complate);

                        setResult(RESULT_OK);

                        finish();
                        break;
                    }

                    default:
                        break;
                }

                return;

            } else {

                // Three codes get fixed texts that fall through to the toast. Any other code is
                // looked up, and for request 214 it is shown as an auto tip instead of a toast.
                errorCode = retData.getResult();

                if (errorCode == -72) {

                    message = "没有审核失败记录";

                }else if (errorCode == -73) {

                    message = "身份证被占用";

                }else if (errorCode == -74) {

                    message = "审核已成功";

                }else {

                    message = errorMessages.getErrorMessage(errorCode);

                    if (retData.getReqCode() == 214) {

                        DialogUtils.showAutoTipSafe(AuthActivity.this, message);
                        return;
                    }
                }
            }


        }else if(value instanceof RHasIDCheck){

            // Replaces the app-wide user's ID data and fills the fields from it again.
            RHasIDCheck rData = (RHasIDCheck) value;

            MyApplication.user.setIdBean(rData.getInfo());

            fillUserInfo();

            return;

        }else if(value instanceof RGetIDPhoto){//填充数据

            AppLog.logError(LOG_TAG, "RGetIDPhoto");

            RGetIDPhoto photo = (RGetIDPhoto) value;

            // Stored before the fields are set below, so the text watchers that call updateCanSubmit
            // already see the server keys.
            this.idPhotoInfo = photo.getInfo();

            // Each slot with a stored key loads that URL as its background at the slot's current
            // size and removes the slot's child views.
            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getPositive_key())) {

                Glide.with(this).load(idPhotoInfo.getPositive_key()).asBitmap().into(new SimpleTarget<Bitmap>(layHead.getWidth(), layHead.getHeight()) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        layHead.setBackground(drawable);
                    }
                });

                layHead.removeAllViews();
            }

            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getBack_key())) {

                Glide.with(this).load(idPhotoInfo.getBack_key()).asBitmap().into(new SimpleTarget<Bitmap>(layNation.getWidth(), layNation.getHeight()) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        layNation.setBackground(drawable);
                    }
                });

                layNation.removeAllViews();
            }

            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getInhand_key())) {

                Glide.with(this).load(idPhotoInfo.getInhand_key()).asBitmap().into(new SimpleTarget<Bitmap>(layCard.getWidth(), layCard.getHeight()) {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        layCard.setBackground(drawable);
                    }
                });

                layCard.removeAllViews();
            }

            // A non-empty rejection reason is shown in the banner.
            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getReason()))
                showMarquee(idPhotoInfo.getReason());

            // Server values overwrite whatever fillUserInfo put in the fields.
            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getRealname()))
                nameInput.setText(idPhotoInfo.getRealname());

            if( ! BikeUtils.isNullOrEmpty(idPhotoInfo.getIdentid()))
                idCardInput.setText(idPhotoInfo.getIdentid());

            return;

        }else if( value instanceof RFileBean ) {

            AppLog.logError(LOG_TAG, "RFileBean");

            // Request 601 is a finished picture upload, and pickSlot decides which slot it fills.
            RFileBean rData = (RFileBean) value;

            switch(rData.getReqCode()){

                case 601:

                    if(pickSlot == 0) {

                        this.headFile = rData.getFileBean();

                        // A camera bitmap is shown directly; otherwise the cropped file is loaded
                        // from its Uri.
                        if (headBitmap != null)
                            layHead.setBackground(new BitmapDrawable(getResources(), headBitmap));

                        else if(headUri != null){

                            Glide.with(this).load(headUri).asBitmap().into(new SimpleTarget<Bitmap>(layHead.getWidth(), layHead.getHeight()) {

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                    layHead.setBackground(drawable);
                                }
                            });
                        }

                        layHead.removeAllViews();

                    }else if(pickSlot == 1) {

                        this.nationFile = rData.getFileBean();

                        if (nationBitmap != null)
                            layNation.setBackground(new BitmapDrawable(getResources(), nationBitmap));

                        else if(nationUri != null){

                            Glide.with(this).load(nationUri).asBitmap().into(new SimpleTarget<Bitmap>(layNation.getWidth(), layNation.getHeight()) {

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                    layNation.setBackground(drawable);
                                }
                            });
                        }

                        layNation.removeAllViews();

                    }else if(pickSlot == 2) {

                        this.cardFile = rData.getFileBean();

                        if (cardBitmap != null)
                            layCard.setBackground(new BitmapDrawable(getResources(), cardBitmap));

                        else if(cardUri != null){

                            Glide.with(this).load(cardUri).asBitmap().into(new SimpleTarget<Bitmap>(layCard.getWidth(), layCard.getHeight()) {

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                    layCard.setBackground(drawable);
                                }
                            });
                        }

                        layCard.removeAllViews();
                    }

                    // Recomputed after every upload so the complete item can appear.
                    updateCanSubmit();

                    break;

                default:
                    break;
            }

            return;

        }else{

            // ErrorData supplies the toast text; any other type is ignored.
            if(value instanceof ErrorData){

                AppLog.logError(LOG_TAG, "ErrorData");

                ErrorData eData = (ErrorData) value;

                message = eData.getInfo();

            }else{

                return;
            }

        }

        // Reached only by failed RetData codes that did not return early, and by ErrorData.
        DialogUtils.showToast(this, message);
    }

    /**
     * Frees the camera bitmaps' pixel memory. The slot backgrounds wrap these bitmaps, so this
     * runs only as the screen goes away.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if(headBitmap != null){

            headBitmap.recycle();
            headBitmap = null;
        }

        if(nationBitmap != null){

            nationBitmap.recycle();
            nationBitmap = null;
        }

        if(cardBitmap != null){

            cardBitmap.recycle();
            cardBitmap = null;
        }
    }

}// end class
