/*
 * Base class for the app's screens that fixes the lifecycle order subclasses hook into. onCreate
 * sets the layout from getLayoutId, calls initIntent and then initViews, and only after that
 * injects dependencies, registers on the event bus and sets activityId. While resumed, each screen
 * is attached to ActionDispatcher and listens for ACTION_RETURN broadcasts, which it turns into
 * onPayloadEvent or onTypeEvent calls that dispatch follow-up actions. onDestroy undoes the bus
 * registration, the view binding and the dispatcher attachment.
 */
package com.peltevo.dc.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.base.ui.activity.SafelyAppCompatActivity;
import com.peltevo.dc.di.ActivityModule;
import com.peltevo.dc.di.ActivitySubcomponent;
import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.http.ApiService;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.interfaces.MessageProvider;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.widget.ReceiverUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * 所有 Activity 的基类
 */
public abstract class ExActivity extends SafelyAppCompatActivity {
    /** Push messages relayed by GeIntentService. */
    public static final String ACTION_RETURN = "com.peltevo.dc.action.return";

    @Inject
    protected EventPublisher eventPublisher;
    @Inject
    protected MessageProvider errorMessages;
    @Inject
    protected LocationController locationController;
    @Inject
    protected ApiService     apiService;

    /**
     * Created lazily by getComponent and kept for this activity's lifetime.
     */
    private ActivitySubcomponent activityComponent; // effective only during this activity.

    private Unbinder unbinder;




    /**
     * Set to hashCode() in onCreate after initViews, so it is still 0 during initIntent and
     * initViews; subclasses pass it with requests and compare it with the view ids on replies.
     */
    protected int activityId = 0;
    protected int lastState  = 0;

    protected Toolbar  toolbar;
    protected TextView toolbarTitle;
    
    protected Handler handler;

    public EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    /**
     * True only between onCreate and the first onPause, so refreshData runs on the first onResume
     * and not on later ones.
     */
    private boolean firstResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initIntent();
        initViews();
        // Injection comes after initIntent and initViews, so injected fields such as apiService
        // are still unset inside those hooks and must not be used there.
        getComponent().inject(this);
        // Registration needs the injected publisher, so it must stay after inject.
        eventPublisher.register(this);
        activityId = hashCode();
        firstResume = true;
    }


    @Override
    protected void onDestroy() {
        DialogUtils.dismissAll();

        unbindViews();

        eventPublisher.unregister(this);

        if(null != handler){
            handler = null;
        }

        // Pairs with the attach call made in onResume.
        ActionDispatcher.INSTANCE.detach(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key is offered to ActionDispatcher first; the default handling runs only
            // when the dispatcher returns false.
            if (ActionDispatcher.INSTANCE.handleBackPressed())
                return true;
            else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注销广播接收器
     */
    @Override
    protected void onPause() {
        // The receiver is registered in onResume and unregistered here, so broadcasts reach a
        // screen only while it is in the foreground.
        ReceiverUtils.unregister(this, eventReceiver);
        firstResume = false;
        super.onPause();
    }

    /**
     * 注册广播接收器；仅在 onCreate 之后的首次 onResume 中刷新数据
     */
    @Override
    protected void onResume() {
        ActionDispatcher.INSTANCE.attach(this);
        super.onResume();
        ReceiverUtils.register(this, eventReceiver, ACTION_RETURN);

        if (firstResume) {
            refreshData();
        }
    }

    /**
     * 熄屏或应用不在前台时记录日志并释放资源
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Resources are released only when the screen is off or another package's task is on top;
        // switching between this app's own screens returns early.
        if (!isScreenOn()) {//isPower
            AppLog.logDebug("sean", "------onStop().isPower");
        }
        else {
            if (!isAppOnTop()) {//isTop
                AppLog.logDebug("sean", "------onStop().isTop");
            }
            else {
                return;
            }
        }
        releaseResources();
    }

    private void releaseResources() {
    }

    private boolean isAppOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        // Compares the package of the top activity in the most recent running task with this app's
        // package; an empty task list counts as not on top.
        return  (list.size() > 0 && getPackageName().equals(list.get(0).topActivity.getPackageName()));
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * refresh Data
     */
    protected void refreshData() {
    }

    /**
     * 初始化额外参数
     */
    protected void initIntent() {
    }

    /**
     * initViews
     */
    @CallSuper
    protected void initViews() {
        // Binding runs before the toolbar lookups; unbinder stays null when a subclass opts out,
        // and unbindViews checks for that.
        if (usesButterKnife()) {
            unbinder = ButterKnife.bind(this);
        }
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        // A layout without a toolbar view keeps its default action bar, if it has one; the
        // built-in title is hidden either way in favour of toolbarTitle.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * get layout id
     */
    protected abstract int getLayoutId();

    /**
     * @see #toolbar
     */
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * @see #toolbarTitle
     */
    protected void setToolbarTitle(String title) {
        // Does nothing when the layout has no toolbar_title view.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * In classes inheriting this class, to use ButterKnife, you should override this method to return true,
     * and use butterknife annotations for view binding.
     *
     * @see butterknife.ButterKnife
     */
    protected boolean usesButterKnife() {
        return true;
    }

    /**
     * unBindViews
     * <p/>
     * In case ButterKnife is used, unbind views in this method.
     *
     * @see #usesButterKnife()
     */
    protected void unbindViews() {
        if (usesButterKnife() && unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * setViewVisibility
     */
    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 执行打开某个Activity
     * @param clazz 启动的Activity类名
     */
    public void openActivity(java.lang.Class<? extends AppCompatActivity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * 为activity中添加广播事件
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            if (ACTION_RETURN.equals(i.getAction())) {
                Bundle extras = i.getExtras();
                String title = extras.getString("title");
                // A missing type defaults to "1".
                String type = extras.getString("type", "1");
                String extra = extras.getString("extra");
                if ("1".equals(type)) {
                    // Type 1 is skipped on QRPreviewActivity and OpenCompleteActivity; on other
                    // screens it resets beginTime and calls onPayloadEvent.
                    if (!(context instanceof QRPreviewActivity) && !(context instanceof OpenCompleteActivity) && context instanceof ExActivity) {// 部分界面不需处理
                        MyApplication.beginTime=0;
                        ((ExActivity) context).onPayloadEvent(title, extra);
                    }
                }
                else if ("4".equals(type)) {
                    // Type 4 is skipped only on QRPreviewActivity; a connected BLE device is
                    // stopped and released before the payload event runs.
                    if (!(context instanceof QRPreviewActivity) && context instanceof ExActivity) {
                        if (AppState.bleDevice != null) {
                            try {
                                AppState.bleDevice.stop();
                                AppState.bleDevice.release();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        MyApplication.beginTime=0;
                        onPayloadEvent(title, extra);
                    }
                }

                // type 2/3：HomeActivity 只处理事件，其他界面处理后结束
                if ("2".equals(type) || "3".equals(type)) {
                    if (context instanceof HomeActivity) {
                        ((ExActivity) context).onTypeEvent(title, type, extra);
                    }
                    else if (context instanceof ExActivity) {
                        ExActivity base = (ExActivity) context;
                        base.onTypeEvent(title, type, extra);
                        base.finish();
                    }
                }
            }
        }
    };

    public void onTypeEvent(String title, String messageType, String content) {
        if ("2".equals(messageType)) {
            // Resets bType before syncAccount, so tracking is updated with 0 and an empty token;
            // it then dispatches action 24 with the parsed message type.
            MyApplication.bType = 0;
            syncAccount("");

            Bundle bundle = new Bundle();
            bundle.putInt("type", CommonUtils.parseIntCapped(messageType, 0));
            ActionDispatcher.INSTANCE.dispatch(24, bundle);
        }
        else {
            // Any type other than "2" lands here, and from the receiver only "3" reaches this
            // branch; it dispatches action 1 with Crop set and the raw content.
            Bundle bundle = new Bundle();
            bundle.putBoolean("Crop", true);
            bundle.putString("extra", content);
            bundle.putString("type", messageType);
            ActionDispatcher.INSTANCE.dispatch(1, bundle);
        }
    }

    public void onPayloadEvent(String title, String content) {
        Bundle bundle = new Bundle();
        // Title and content are not used; the dispatch always carries type 4.
        bundle.putInt("type", 4);
        ActionDispatcher.INSTANCE.dispatch(24, bundle);
    }

    /**
     * 获取应用上下文
     */
    protected MyApplication getApp() {
        return MyApplication.getInstance();
    }

    public ActivitySubcomponent getComponent() {
        // Built on first use from the application component, with an ActivityModule for this
        // activity.
        if (activityComponent == null) {
            activityComponent = getApp().component().activitySubcomponent(new ActivityModule(this));
        }
        return activityComponent;
    }

    @Override
    /**
     * 设置Title
     */
    public void setTitle(@StringRes int titleId) {
        // Overrides the platform title so the text goes to toolbarTitle; nothing happens when the
        // layout lacks that view.
        if (toolbarTitle != null) {
            toolbarTitle.setText(titleId);
        }
    }

    /**
     * 同步账户数据
     * @param bikeReqToken 为空时按空字符串处理
     */
    protected void syncAccount(String bikeReqToken) {
        // Tracking is updated only when a BLE device exists and the user is set with an account
        // id; otherwise the call does nothing. A null or empty token is sent as an empty string.
        if (AppState.bleDevice != null) {
            if (ObjectUtils.isNotNull(MyApplication.user)) {
                if (!BikeUtils.isNullOrEmpty(MyApplication.user.getAccountid())) {
                    if (CommonUtils.isEmpty(bikeReqToken))
                        bikeReqToken = "";
                    locationController.updateTracking(MyApplication.bType, MyApplication.user.getAccountid(), bikeReqToken);
                }
            }
        }
    }

}
