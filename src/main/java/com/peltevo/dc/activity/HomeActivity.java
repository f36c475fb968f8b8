/*
 * Runs the main screen: a map fragment with nearby stations, the current ride figures, and a menu
 * that opens other screens or hands account jobs to HomeJobs. Location fixes arrive as GeoPoint
 * bus events; each one moves the map, updates AppState.currentLocation and is uploaded through
 * HomeJobs. The map reports camera stops, which request the stations around that point. Backend
 * replies enter through onHttpResponseListener, which routes the dock station list and HomeJobs'
 * own replies to HomeJobs before handling the around-station reply itself.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.InstallationId;
import com.peltevo.dc.base.ui.pending.FragmentTransactionHelper;
import com.peltevo.dc.dialog.map.MapFragment;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetAroundStationInfo;
import com.peltevo.dc.interfaces.TrackingListener;
import com.peltevo.dc.model.FeeInfo;
import com.peltevo.dc.model.GeoPoint;
import com.peltevo.dc.receiver.RegistReveiver;
import com.peltevo.dc.service.GeIntentService;
import com.peltevo.dc.sync.StationSyncTask;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.widget.ReceiverUtils;
import com.squareup.otto.Subscribe;

/**
 * 首页：地图、附近站点、骑行数据，菜单进入各功能界面
 */
public class HomeActivity extends ExActivity implements TrackingListener {
    /**
     * Broadcast action that registReveiver listens for; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    public static final String ACTION_REGIST_DEVICE = "com.peltevo.dc.action.registdevice";

    private MapFragment mapFragment;
    private final RegistReveiver registReveiver = new RegistReveiver();
    /**
     * Uses this activity's apiService and activityId, except for its dock station list request,
     * which goes out under its own hashCode.
     */
    private final HomeJobs jobs = new HomeJobs(this);

    private TextView tvNearest;
    private TextView tvRideKm;
    private TextView tvRideCarbon;
    private TextView tvRideCalorie;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReceiverUtils.register(this, registReveiver, ACTION_REGIST_DEVICE);
        PushManager.getInstance().initialize(getApplicationContext());
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeIntentService.class);

        // The task receives its dependencies through the component, so injection has to come
        // before execute.
        StationSyncTask task = new StationSyncTask(this);
        getComponent().inject(task);
        task.execute();
    }

    @Override
    protected void initIntent() {
        readExtras(getIntent());
    }

    @Override
    protected void initViews() {
        super.initViews();
        setToolbarTitle(getString(R.string.app_name));
        tvNearest = findViewById(R.id.tvNearest);
        tvRideKm = findViewById(R.id.tvRideKm);
        tvRideCarbon = findViewById(R.id.tvRideCarbon);
        tvRideCalorie = findViewById(R.id.tvRideCalorie);
        // The ride panel starts at zero until a FeeInfo event fills it.
        showRiding(0, "0", "0");
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen("QRPreviewActivity", true);
            }
        });

        // After recreation the fragment manager already holds the tagged map, so it is reused
        // rather than added a second time. The view link is set again either way.
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("map");
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            commitSafely(FragmentTransactionHelper.begin(getSupportFragmentManager()).add(R.id.layMap, mapFragment, "map").build());
        }
        mapFragment.setView(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent, not the one that started the
        // activity.
        setIntent(intent);
        readExtras(intent);
    }

    /** Page 1 extras: Crop=true comes with a push message (type, extra) and resets the ride panel. */
    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        // The tvRideKm check skips the reset while initViews has not yet bound the ride views.
        if (intent.getBooleanExtra("Crop", false) && tvRideKm != null) {
            AppLog.logDebug("home", "push " + intent.getStringExtra("type") + ": " + intent.getStringExtra("extra"));
            showRiding(0, "0", "0");
        }
    }

    @Override
    protected void onDestroy() {
        locationController.stopLocation();
        ReceiverUtils.unregister(this, registReveiver);
        super.onDestroy();
    }

    /**
     * The push client id is known (RegistReveiver): send it to the backend.
     */
    public void sendPushClientId() {
        try {
            apiService.updateToken(activityId, InstallationId.getInstallationId(this), AppState.authToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The map is ready: start the location fixes. */
    @Override
    public void onMapLoaded() {
        locationController.startLocation();
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude) {
        // Keeps the previous fix's accuracy, or 0 when there was none. A GeoPoint event has
        // already stored its own point, so its accuracy carries through.
        AppState.currentLocation = new GeoPoint(latitude, longitude,
                AppState.currentLocation != null ? AppState.currentLocation.accuracy : 0f);
        jobs.uploadLocation(latitude, longitude);
    }

    /** The camera stopped on this point (GPS): load the stations around it. */
    public void onCameraStopped(double lat, double lng) {
        try {
            // This reply carries activityId, unlike the dock rent request, so
            // onHttpResponseListener uses it to refresh the map.
            apiService.getAroundStationInfo(activityId, String.valueOf(lat), String.valueOf(lng));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRiding(double metres, String carbon, String calorie) {
        // Metres are shown as kilometres with two decimals and a dot in any locale: 1234 m reads
        // 1.23.
        tvRideKm.setText(getString(R.string.home_ride_distance, String.format(java.util.Locale.US, "%.2f", metres / 1000)));
        tvRideCarbon.setText(getString(R.string.home_ride_carbon, carbon));
        tvRideCalorie.setText(getString(R.string.home_ride_calorie, calorie));
    }

    @Subscribe
    public void onLocationEvent(Events.PlainEvent event) {
        Object value = event.value;
        if (value instanceof GeoPoint) {
            GeoPoint point = (GeoPoint) value;
            AppState.currentLocation = point;
            if (mapFragment != null) {
                mapFragment.moveCamera(point.latitude, point.longitude, point.accuracy);
            }
            onLocationUpdate(point.latitude, point.longitude);
        } else if (value instanceof FeeInfo) {
            FeeInfo info = (FeeInfo) value;
            // FeeInfo carries the ride: amount in metres, title the carbon figure and remark the
            // calorie figure. These are stored on MyApplication as well as shown, with
            // parseDoubleSafe taking unparseable figures.
            MyApplication.rentalBikeKM = String.format(java.util.Locale.US, "%.2f", info.amount / 1000);
            MyApplication.rentalCarbon = CommonUtils.parseDoubleSafe(info.title);
            MyApplication.rentalCalorie = CommonUtils.parseDoubleSafe(info.remark);
            showRiding(info.amount, info.title, info.remark);
        }
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {
        Object dto = event.value;
        if (!(dto instanceof RData)) return;
        // Checked before the activityId filter, because the dock rent station list is sent under
        // HomeJobs' hashCode rather than activityId.
        if (((RData) dto).getViewId() == jobs.hashCode()) {
            jobs.onStationList((RData) dto);
            return;
        }
        if (((RData) dto).getViewId() != activityId) return;
        // HomeJobs gets first pick; only replies it does not claim reach the map handling below.
        if (jobs.onReply((RData) dto)) return;
        if (dto instanceof RGetAroundStationInfo) {
            RGetAroundStationInfo.ResultBean info = ((RGetAroundStationInfo) dto).getInfo();
            if (info == null) return;
            // Old markers are cleared before the new list is drawn. A reply without a station list
            // leaves the map as it is.
            if (info.getStationsInfo() != null && mapFragment != null) {
                mapFragment.clearStations();
                mapFragment.showStations(info.getStationsInfo());
            }
            if (!CommonUtils.isEmpty(info.getNearestStationName())) {
                tvNearest.setText(getString(R.string.home_nearest, info.getNearestStationName()));
                tvNearest.setVisibility(View.VISIBLE);
            } else {
                tvNearest.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem login = menu.findItem(R.id.menu_login);
        if (login != null) {
            // This runs again after invalidateOptionsMenu, which HomeJobs calls on sign out, so
            // the sign-in item reappears.
            login.setVisible(!hasAccount());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                openScreen("QRPreviewActivity", true);
                return true;
            case R.id.menu_records:
                openScreen("CarRecordActivity", true);
                return true;
            case R.id.menu_bills:
                openScreen("BillActivity", true);
                return true;
            case R.id.menu_recharge:
                // When signed in, the job goes to ActionDispatcher by its number; otherwise the
                // sign-in screen opens.
                if (hasAccount()) ActionDispatcher.INSTANCE.dispatch(10, null);
                else openScreen("LoginActivity", false);
                return true;
            case R.id.menu_refund:
                openScreen("RefundApplicationActivity", true);
                return true;
            case R.id.menu_profile:
                openScreen("InfoActivity", true);
                return true;
            case R.id.menu_home_certify:
                if (hasAccount()) ActionDispatcher.INSTANCE.dispatch(14, null);
                else openScreen("LoginActivity", false);
                return true;
            case R.id.menu_id_photos:
                if (hasAccount()) ActionDispatcher.INSTANCE.dispatch(17, null);
                else openScreen("LoginActivity", false);
                return true;
            case R.id.menu_invite:
                openScreen("InviteActivity", true);
                return true;
            case R.id.menu_help:
                openScreen("ServiceActivity", false);
                return true;
            case R.id.menu_about:
                openScreen("AboutActivity", false);
                return true;
            case R.id.menu_login:
                openScreen("LoginActivity", false);
                return true;
            case R.id.menu_dock_rent:
            case R.id.menu_return_now:
            case R.id.menu_virtual_card:
            case R.id.menu_ic_card:
            case R.id.menu_withdraw:
            case R.id.menu_packages:
            case R.id.menu_my_feedback:
            case R.id.menu_logout:
                // These jobs run through HomeJobs' dialogs and backend calls, each behind the same
                // account check.
                if (hasAccount()) jobs.open(item.getItemId());
                else openScreen("LoginActivity", false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hasAccount() {
        // Being signed in means a non-empty stored user id; HomeJobs clears it on sign out.
        return !CommonUtils.isEmpty(AppPreferences.getUserId());
    }

    /** Screens that need an account open the sign-in screen while there is none. */
    private void openScreen(String name, boolean needsAccount) {
        if (needsAccount && !hasAccount()) {
            name = "LoginActivity";
        }
        // Screens are looked up by simple class name inside com.peltevo.dc.activity, e.g.
        // "BillActivity".
        startActivity(new Intent().setClassName(this, "com.peltevo.dc.activity." + name));
    }
}
