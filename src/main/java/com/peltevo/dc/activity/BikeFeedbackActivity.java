/*
 * Collects a bike problem report: a bike number, a note of at most 140 characters and an optional
 * picture from the camera or the gallery. A picture goes from onActivityResult into a sampled copy
 * in the images directory, then to apiService.uploadPicture. The file response stores the returned
 * FileBean in uploadedFile, adds its URL to picUrls and redraws the thumbnail row. The confirm
 * menu item validates the fields and sends the feedback with the uploaded file's key. All network
 * answers arrive on the event bus in onHttpResponseListener, which drops events tagged with
 * another screen's activityId and re-enables canSubmit on failures.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.net.progress.ProgressListener;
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
import com.peltevo.dc.http.rdata.RetData;
import com.torvato.permission.PermissionCallback;
import com.torvato.permission.PermissionHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 车辆故障反馈页面
 *
 */
public class BikeFeedbackActivity extends ExActivity implements View.OnClickListener
{

    private static final String TAG = BikeFeedbackActivity.class.getSimpleName();
    /**
     * Filled in initIntent and shown in the auto tip once the feedback request (code 109)
     * succeeds.
     */
    private String successHint = "";
    /**
     * Feedback type sent with SendFeedback; null keeps the bike-number rule.
     */
    private String feedbackType;

    /**
     * These five views are assigned by BikeFeedbackActivity_ViewBinding and cleared by its unbind;
     * onDestroy also clears layPicContainer.
     */
    @BindView(R.id.etLockId)
    EditText etLockId;
    @BindView(R.id.etMark)
    EditText etMark;
    @BindView(R.id.layPicContainer)
    LinearLayout layPicContainer;
    @BindView(R.id.ivAddPic)
    ImageView ivAddPic;
    @BindView(R.id.tvMarkNum)
    TextView tvMarkNum;

    /**
     * lockId and markText are copied from the two edit texts by validateInput and read by the
     * submit handler right after it.
     */
    private String lockId = "";
    private String markText = "";
    /**
     * Set by takePhoto to the camera's output file, and read by copyCapturedPhoto when the camera
     * result comes back.
     */
    private String picturePath = "";
    /**
     * URLs of uploaded pictures in upload order; refreshPicViews draws one thumbnail per entry,
     * and removePic deletes by value.
     */
    private ArrayList<String> picUrls = new ArrayList<>();

    /**
     * 备注输入的字数限制
     */
    private TextWatcher markWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            Editable editable = etMark.getText();
            int len = editable.length();

            // Example: pasting text that makes the note 150 characters long keeps only the first
            // 140.
            if (len > 140)
            {
                // setText moves the cursor, so the old end position is kept to restore it, clamped
                // to the new length. A cursor at 150 ends at 140.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 截取新字符串
                String newStr = str.substring(0, 140);
                // setText runs this watcher again, but that pass sees exactly 140 characters and
                // skips the cut, so there is no loop.
                etMark.setText(newStr);
                editable = etMark.getText();

                // 新字符串的长度
                int newLen = editable.length();
                // 旧光标位置超过字符串长度
                if (selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // 还可输入字数:140-获取用户输入的字数 小于0的场合，设为0
            int remaining = 140 - s.toString().length();
            // Example: with 140 characters the counter shows 0.
            remaining = remaining >= 0 ? remaining : 0;
            // 设置显示值
            String str = getString(R.string.feedback_mark_hint, remaining);
            tvMarkNum.setText(str);


        }
    };

    /**
     * 消失事件监听
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // cancel auto tip dialog
            DialogUtils.cancelAutoTip();
            // The tip is only shown after a successful submit, so closing it leaves the page.
            BikeFeedbackActivity.this.finish();
        }
    };

    /**
     * 图片的点击事件监听
     */
    private View.OnClickListener picClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.imageView:
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", picUrls);
                    break;
                // The delete button carries the picture's URL as its tag, set in refreshPicViews.
                case R.id.deleteView:
                    final String picUrl = (String) v.getTag();
                    removePic(picUrl);
                    break;
            }
        }
    };

    /**
     * 从bundle中取出bitmap并保存
     *
     * @param bundle   bundle
     * @param savePath 保存路径
     */
    private void savePhotoFromBundle(Bundle bundle, String savePath)
    {
        // The caller has checked that the "data" extra holds a bitmap.
        Bitmap bitmap = bundle.getParcelable("data");
        BitmapUtils.compressAndSave(bitmap, savePath);
        // The bitmap is freed once its compressed copy is written, since nothing else uses it.
        bitmap.recycle();
    }

    private void removePic(final String picUrl)
    {
        // Deletion needs confirmation; the cancel button has no listener and just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.bike_pic_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int i = picUrls.indexOf(picUrl);
                        picUrls.remove(i);
                        // When the deleted picture is the uploaded file, clearing it makes the
                        // next submit send an empty file key.
                        if (uploadedFile != null && picUrl.equals(uploadedFile.getUrl()))
                        {
                            uploadedFile = null;
                        }

                        // Thumbnail rows are tagged with their URL, so the first row whose tag
                        // matches is removed.
                        for (int j = 0; j < layPicContainer.getChildCount(); j++)
                        {
                            View child = layPicContainer.getChildAt(j);
                            if (child.getTag().toString().equals(picUrl))
                            {
                                layPicContainer.removeView(child);
                                break;
                            }
                        }
                        // The add button comes back because refreshPicViews hides it after every
                        // upload.
                        ivAddPic.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    /**
     * The latest FileBean from a successful upload response; its key is sent with the feedback,
     * and null sends "".
     */
    private FileBean uploadedFile = null;

    /**
     * 保存所选的图片文件
     *
     * @param uri      uri
     * @param fileName 保存的文件名
     * @return 保存成功
     */
    private boolean saveUriImage(Uri uri, String fileName)
    {
        try
        {
            // The whole stream is read into memory, decoded with sampling and saved under images
            // with the file-name part of fileName. Any exception returns false, so the caller
            // shows the error toast.
            InputStream stream = getContentResolver().openInputStream(uri);
            byte[] picBytes = FileUtils.readBytes(stream);
            Bitmap bitmap = BitmapUtils.decodeSampledBytes(picBytes);
            boolean result = BitmapUtils.saveBitmap(bitmap, "images", FileUtils.getFileName(fileName));
            bitmap.recycle();
            return result;
        }
        catch (Exception pE)
        {
            return false;
        }
    }

    /**
     * 将拍摄的照片保存到images目录中
     *
     * @param fileName 保存的文件名
     * @return 保存成功
     */
    private boolean copyCapturedPhoto(String fileName)
    {
        // The camera's full-size file is decoded with sampling and a smaller copy is written under
        // images.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(picturePath);
        return BitmapUtils.saveBitmap(bitmap, "images", FileUtils.getFileName(fileName));
    }

    /**
     * 上传图片文件
     *
     * @param filePath 图片文件路径
     */
    private void uploadImage(String filePath)
    {
        // This progress dialog is dismissed by onHttpResponseListener when the upload response
        // arrives.
        DialogUtils.showProgressWithResId(this, R.string.bike_feedback_submit);
        File file;
        try
        {
            file = new File(filePath);
            // Tagging the upload with activityId lets the response pass the view-id filter in
            // onHttpResponseListener.
            apiService.uploadPicture(activityId, file, ".jpg", progressListener);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }

    /**
     * Blocks a second submit while one is pending. It is cleared on submit and set again on error
     * or file responses. Success leaves it false because the page finishes after the tip.
     */
    boolean canSubmit = true;
    /**
     * Turns upload progress into a percentage for the progress dialog.
     */
    private ProgressListener progressListener = new ProgressListener()
    {
        @Override
        public void onProgress(long byteRead, long contentLength, boolean done)
        {
            AppLog.logError(TAG, "byteRead:" + byteRead + " contentLength:" + contentLength + " done:" + done);
            if (contentLength > 0L)
            {
                // Multiplying in long before dividing keeps precision and avoids int overflow.
                // Example: 512 of 2048 bytes gives 25. An unknown length of 0 or less is skipped,
                // so there is no division by zero.
                int progress = (int) (byteRead * 100L / contentLength);
                DialogUtils.updateProgress(progress);
            }

        }
    };

    /**
     * 打开相册
     */
    private void openGallery()
    {

        // Request code 2 is what onActivityResult treats as a gallery result. "return-data" asks
        // for a bitmap extra, which is the fallback used when no URI comes back.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");  //只显示图片
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.feedback_file_choose)),
                2
        );
    }

    /**
     * 弹出图片添加方式的选择
     */
    private void showPicChoice()
    {
        new AlertDialog.Builder(this).setItems(R.array.picChose,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0: //拍照
                                takePhoto();
                                break;
                            case 1: //从相册中选择照片
                                openGallery();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 重新生成图片列表，并隐藏添加按钮
     */
    private void refreshPicViews()
    {
        // The null check covers calls after onDestroy has cleared the container.
        if (layPicContainer != null)
        {
            // The row is rebuilt from picUrls each time, so its order always follows the list.
            layPicContainer.removeAllViews();
        }
        for (int i = 0; i < picUrls.size(); i++)
        {
            String picUrl = picUrls.get(i);
            View item = View.inflate(this, R.layout.ac_ui_image, null);
            ImageView imageView = item.findViewById(R.id.imageView);
            ImageView deleteView = item.findViewById(R.id.deleteView);

            // The row's tag lets removePic find it, and the delete button's tag tells
            // picClickListener which URL to remove.
            item.setTag(picUrl);
            deleteView.setTag(picUrl);

            imageView.setOnClickListener(picClickListener);
            deleteView.setOnClickListener(picClickListener);

            // 设置图片显示的长宽
            int width = (int) getResources().getDimension(R.dimen.feedback_submit_pics_h);
            int height = width;

            Glide.with(this)
                    .load(picUrl)
                    .placeholder(R.drawable.default_pic)
                    .error(R.drawable.default_error)
                    .override(width, height)
                    .centerCrop()
                    .into(imageView);

            if (layPicContainer != null)
            {
                layPicContainer.addView(item, new LinearLayout.LayoutParams(width, height));
            }
        }
        // After a picture is added the add button is hidden until removePic shows it again.
        ivAddPic.setVisibility(View.GONE);
    }

    /**
     * 校验车辆编号和备注是否已填写
     *
     * @return 校验结果
     */
    private boolean validateInput()
    {
        // Besides checking, this stores both fields for the submit handler.
        lockId = etLockId.getText().toString();
        markText = etMark.getText().toString();

        // The bike number is checked first, so with both fields empty only the bike-number toast
        // appears.
        if (CommonUtils.isEmpty(lockId))
        {
            DialogUtils.showToast(this, R.string.feedback_lock_empty);
            return false;
        }
        else
        {
            /* 编号没有空        */
            if (CommonUtils.isEmpty(markText))
            {
                DialogUtils.showToast(this, R.string.feedback_content_empty);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initIntent()
    {
        successHint = getString(R.string.feedback_success_hint);
        // The caller's "type" wins; else the page it was opened as: 30 (general feedback) sends
        // "0", 34 (illegal parking) "2", fault reports (7, 21) keep the bike-number rule.
        feedbackType = getIntent().getStringExtra("type");
        if (feedbackType == null)
        {
            int page = getIntent().getIntExtra("page", 7);
            // Example: no "type" and page 34 gives "2". No page extra defaults to 7 and gives
            // null.
            feedbackType = page == 30 ? "0" : page == 34 ? "2" : null;
        }
    }

    /**
     * Forwards the system's answer to PermissionHelper, which calls the waiting callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        setupActionBar();
        setTitle(R.string.feedback_title);

        // A stored bikeCode is preferred over lockNo. When either is filled in, focus jumps to the
        // note.
        if (CommonUtils.isNotEmpty(MyApplication.bikeCode))
        {
            etLockId.setText(MyApplication.bikeCode);
            etMark.requestFocus();
        }
        else if (CommonUtils.isNotEmpty(MyApplication.lockNo))
        {
            etLockId.setText(MyApplication.lockNo);
            etMark.requestFocus();
        }

        // The counter starts at the full 140 before the watcher is attached.
        String str = getString(R.string.feedback_mark_hint, 140);
        tvMarkNum.setText(str);
        etMark.addTextChangedListener(markWatcher);

        ivAddPic.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.ac_ui_bike_feedback;
    }

    public void takePhoto()
    {
        // The file is named by the current time in seconds, so two photos in the same second reuse
        // one name. A null file means the camera path cannot be used and shows a toast.
        File pictureFile = FileUtils.getOrCreateFile("Download", String.valueOf((System.currentTimeMillis()/1000))+".jpg");
        if (pictureFile != null)
        {
            picturePath = pictureFile.getPath();
            Intent takePicIntent = IntentUtils.getCaptureIntent(getApplicationContext(), pictureFile);
            // Request code 1 is the camera branch in onActivityResult.
            startActivityForResult(takePicIntent, 1);
        }
        else
        {
            DialogUtils.showToast(this, R.string.feedback_not_support);
        }
    }

    /**
     * 返回时候的处理
     *
     * @param requestCode 请求代码
     * @param resultCode  返回代码
     * @param data        intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String fileName = null;
        if (requestCode == 1) // 拍照
        {
            if (resultCode == RESULT_OK)
            {
                // The saved copy gets a name made from the current time in seconds in the images
                // directory.
                fileName = FileUtils.getOrCreateFile("images",
                        String.valueOf((System.currentTimeMillis()/1000))+".jpg").getPath();
                // If the copy fails, a toast is shown and nothing is uploaded.
                if (!copyCapturedPhoto(fileName))
                {
                    DialogUtils.showToast(this, R.string.bike_feedback_submit_error);
                    return;
                }
            }
            else
            {
                return;
            }
        }
        else if (requestCode == 2) // 相册
        {
            if (resultCode == RESULT_OK)
            {
                fileName = FileUtils.getOrCreateFile("images",
                        String.valueOf((System.currentTimeMillis()/1000))+".jpg").getPath();
                // data may be null or may carry no URI. In that case the bitmap is taken from the
                // "data" extra, or nothing happens if there is no such bitmap.
                Uri uri = data != null ? data.getData() : null;
                if (uri == null)
                {
                    Bundle bundle = data != null ? data.getExtras() : null;
                    if (bundle != null && bundle.getParcelable("data") != null)
                    {
                        savePhotoFromBundle(bundle, fileName);
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    // As with the camera, a failed save shows the toast and stops before the
                    // upload.
                    if (!saveUriImage(uri, fileName))
                    {
                        DialogUtils.showToast(this, R.string.bike_feedback_submit_error);
                        return;
                    }
                }
            }
            else
            {
                return;
            }
        }
        else
        {
            return;
        }

        // This is reached only after a camera or gallery image was saved to fileName.
        uploadImage(fileName);
    }

    /**
     * 点击时的处理，上传图片用的
     *
     * @param view 被点击的组件
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ivAddPic: //添加故障图片
                // Camera and storage permissions are requested together, and the choice dialog
                // opens only when all are granted. onPermissionDenied formats the denied permission's name
                // into the toast.
                PermissionHelper.getInstance().requestPermissions(
                        BikeFeedbackActivity.this,
                        new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                        new PermissionCallback()
                        {
                            @Override
                            public void onAllPermissionsGranted()
                            {
                                showPicChoice();
                            }

                            @Override
                            public void onPermissionDenied(String permission)
                            {
                                final String message = getString(R.string.message_file);
                                // The denied permission's name and the message_file text are the
                                // two format arguments.
                                final String hint = String.format(Locale.getDefault(), getString(R.string.message_denied), permission, message);
                                DialogUtils.showToast(BikeFeedbackActivity.this, hint);
                            }
                        }
                );
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // menu_feedback holds the confirm item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }


    @Override
    protected void onDestroy()
    {
        // refreshPicViews checks for this null before touching the container.
        if (layPicContainer != null)
        {
            layPicContainer.removeAllViews();
            layPicContainer = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent wrappedEvent)
    {
        // Events tagged with another screen's activityId are ignored; objects that are not RData
        // skip this check.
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
            RetData returnData = (RetData) object;
            if (returnData.getResult() == 0)
            {
                // Only a successful feedback request (code 109) shows the tip. Closing the tip
                // finishes the page through dismissListener.
                if (returnData.getReqCode() == 109)
                {
                    DialogUtils.showAutoTip(this, successHint, dismissListener);
                }
            }
            else
            {
                // 其他错误
                String errorMsg = errorMessages.getErrorMessage(returnData.getResult());
                // Re-enables submit so the user can retry after the error toast.
                canSubmit = true;
                DialogUtils.showToast(this, errorMsg);
            }
        }
        else if (object instanceof RFileBean)
        {
            canSubmit = true;
            RFileBean bean = (RFileBean) object;
            // The latest file bean is kept whatever its request code. Only code 601 adds the URL
            // and redraws the pictures.
            // A failed upload arrives as an RFileBean with a negative result and no info.
            if (bean.getResult() < 0 || bean.getFileBean() == null)
            {
                DialogUtils.showToast(this, errorMessages.getErrorMessage(bean.getResult()));
            }
            else
            {
                uploadedFile = bean.getFileBean();
                if (bean.getReqCode() == 601)
                {
                    // Example: a file response with code 601 and a FileBean adds one URL and
                    // rebuilds the row; other codes only replace uploadedFile.
                    picUrls.add(uploadedFile.getUrl());
                    refreshPicViews();
                }
            }
        }
        else if (object instanceof ErrorData)
        {
            // A transport error also re-enables submit.
            canSubmit = true;
            String errorMsg = ((ErrorData) object).getInfo();
            DialogUtils.showToast(this, errorMsg);
        }
        // Every event that passes the view-id filter closes the progress dialog, whether it came
        // from the upload or the submit.
        DialogUtils.dismissProgress();
    }


    /**
     * 提交的处理
     *
     * @param item 条目
     * @return 处理结果
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_confirm: //点击“提交”事件
                // Progress is shown before validation, so a failed validation has to dismiss it. While
                // a submission is pending it stays for that submission's response.
                DialogUtils.showProgress(this, R.string.feedback_submit_progress, false);
                boolean inputValid = validateInput();
                // Example: valid input while a submit is still pending leaves canSubmit false, so
                // neither branch runs and the dialog stays for the earlier response.
                if (inputValid && canSubmit)
                {
                    canSubmit = false;
                    // Valid input always has a non-empty lockId, so this starts as "1" unless
                    // feedbackType replaces it.
                    String dataType = CommonUtils.isEmpty(lockId) ? "0" : "1";
                    if (feedbackType != null)
                    {
                        dataType = feedbackType;
                    }
                    String url = "";
                    
                    if (ObjectUtils.isNotNull(uploadedFile))
                    {
                        // The file's key is sent, not its URL.
                        url = uploadedFile.getKey();
                    }
                    try
                    {
                        // The answer arrives as a RetData with code 109, or as an ErrorData, in
                        // onHttpResponseListener.
                        apiService.sendFeedback(activityId, dataType, lockId, markText, url);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (canSubmit)
                {
                    DialogUtils.dismissProgress();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
