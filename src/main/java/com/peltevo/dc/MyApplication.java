/*
 * Acts as the application delegate that Tinker's loader creates in place of a normal Application.
 * Before onCreate, it installs MultiDex and Tinker. In onCreate, it sets up Bugly crash reporting,
 * registers the WeChat API, publishes itself as the singleton, initialises MobSDK and builds the
 * Dagger AppComponent. The public static fields hold process-wide values shared through the class
 * itself, not through an instance. getInstance, component() and getWxApi return null until
 * onCreate has run.
 */
package com.peltevo.dc;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.peltevo.dc.beans.User;
import com.peltevo.dc.di.AppComponent;
import com.peltevo.dc.di.AppModule;
import com.peltevo.dc.di.DaggerAppComponent;
import com.peltevo.dc.util.AppInfoUtil;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class MyApplication extends DefaultApplicationLike {

    /**
     * Assigned only in onCreate, so getInstance returns null for any caller that runs before that.
     */
    private static MyApplication INSTANCE;
    public static User user;
    public static String lockNo = "";
    public static int userRole;
    public static boolean isGps;
    public static int oType, bType;
    public static String bikeCode = "";
    public static String lastTradeTime = "";
    //剩余免押金时间
    public static int time,mianyajin;
    public static String rentalBikeKM = "";
    public static long beginTime;
    //消息提醒的时间
    public static double reminderTime = 1800;

    public static double unit, rentalCalorie, rentalCarbon, up , unitPrice;
    //空闲时间
    public static double freeTime;
    private AppComponent appComponent;

    private IWXAPI msgApi;  // 微信分享OpenApi

    public static MyApplication getInstance() {//全局静态变量
        return INSTANCE;
    }

    /**
     * Tinker's loader calls this with the real Application and its launch data, and every value is
     * passed unchanged to DefaultApplicationLike.
     */
    public MyApplication(Application application, int tinkerFlags,
                         boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                         long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context context) {
        super.onBaseContextAttached(context);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate uses them; Beta.installTinker follows it.
        MultiDex.install(context);
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Bugly starts first so crash reporting is already active for the rest of startup.
        initBugly();
        // The same app id from AppInfoUtil is used both to create the API and to register it, and
        // the object is kept for getWxApi.
        msgApi = WXAPIFactory.createWXAPI(getApplication(), AppInfoUtil.getWxAppId(getApplication()), true);
        msgApi.registerApp(AppInfoUtil.getWxAppId(getApplication()));
        // Set after the WeChat API exists, so once onCreate is done getInstance().getWxApi()
        // returns a non-null API.
        INSTANCE = this;
        MobSDK.init(getApplication());
        initComponent();
        enabledDebugMode();

    }

    /**
     * 初始化 dagger2
     */
    private void initComponent() {

        // Wraps the Application context in an AppModule; component() returns null until this has
        // run.
        appComponent = DaggerAppComponent
                .builder()
                .appModule(new AppModule(getApplication()))
                .build();
    }

    /**
     * 获取 AppComponent
     */
    public AppComponent component() {

        return appComponent;
    }

    /**
     * 启用开发模式
     */
    private void enabledDebugMode() {
    }

    private void initBugly() {
        // The distribution channel is attached to the crash-report strategy so reports can be told
        // apart by channel.
        String channel = AppInfoUtil.getChannel(getApplication());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplication());
        strategy.setAppChannel(channel);
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
        // Marks this device as a non-development device for crash reporting.
        CrashReport.setIsDevelopmentDevice(getApplication(), false);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // Forwards to the wrapped Application, because the delegate is not itself an Application.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public IWXAPI getWxApi() {
        return msgApi;
    }
}
