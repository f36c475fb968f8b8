/*
 * Shows the details of one ride record and draws its path on a map. initIntent reads the
 * RecordBean from the "carRecord" extra and must run before initViews and refreshData, since both
 * return early on a null record. initViews fills the text views and then creates the map fragment.
 * refreshData shows a progress dialog and requests the ride's trajectory. onHttpResponseListener
 * either draws the returned points or, for some failures of request 211, falls back to a planned
 * route between the rent and return coordinates.
 */
package com.peltevo.dc.activity;

import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.base.ui.pending.FragmentTransactionHelper;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.beans.TrajectoryLoc;
import com.peltevo.dc.dialog.map.RideRouteFragment;
import com.peltevo.dc.dialog.map.TrackPresenter;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.BikeTrajectoryList;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 出行详情
 */
public class RecordDetailActivity extends ExActivity {
    /**
     * Created in addMapFragment at the end of initViews. The response handler calls it without a
     * null check, so it must exist before any trajectory response arrives.
     */
    private TrackPresenter mapFragment;

    @BindView(R.id.tvStartAddress)
    TextView tvStartAddress;
    @BindView(R.id.tvEndAddress)
    TextView tvEndAddress;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvBikeNo)
    TextView tvBikeNo;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvMoney)
    TextView tvMoney;
    @BindView(R.id.tvCarbon)
    TextView tvCarbon;
    @BindView(R.id.tvCalorie)
    TextView tvCalorie;

    private RecordBean record;

    /**
     * The field is assigned before the transaction is committed, so the response handler can use
     * mapFragment even if the fragment is not yet attached. The fragment is added to
     * R.id.frameLayout under the tag "map".
     */
    private void addMapFragment() {
        mapFragment = RideRouteFragment.newInstance();
        commitSafely(FragmentTransactionHelper.begin(getSupportFragmentManager()).add(R.id.frameLayout, mapFragment, "map").build());
    }

    //根据交易记录绘制
    private void updateRoute() {
        // Fallback drawing used when no trajectory is available: plans a route from the rent point
        // to the return point. The handler reaches it only for a nonzero RetData on request 211 or
        // an ErrorData on request 211.
        mapFragment.planRoute(record.getRentLatitude(), record.getRentLongitude(), record.getReturnLatitude(), record.getReturnLongitude());
    }


    /**
     * Parses info as "a,b|a,b|..." pairs, passing the first field of each pair where the
     * constructor takes longitude and the second where it takes latitude. The result is bracketed
     * by the rent and return points. For example, "120.1,30.2|120.3,30.4" yields the start, two
     * parsed points and the end. A null info throws inside the try, so only the start and end
     * points remain.
     */
    private List<TrajectoryLoc> buildTrajectory(String info) {
        List<TrajectoryLoc> list = new ArrayList<>();
        //起点
        if (!CommonUtils.isZero(record.getRentLongitude()) && !CommonUtils.isZero(record.getRentLatitude())) {
            list.add(new TrajectoryLoc(record.getRentLongitude(), record.getRentLatitude()));
        }
        try {
            String[] tokens = info.split("\\|");
            if (!ObjectUtils.isEmpty(tokens)) {
                String[] temp;
                for (String token : tokens) {
                    temp = token.split(",");
                    // Tokens without a comma, such as an empty piece from a trailing '|', are
                    // skipped rather than added as a point.
                    if (ObjectUtils.isEmpty(temp) || temp.length < 2) {
                        continue;
                    }
                    list.add(new TrajectoryLoc(CommonUtils.parseDoubleSafe(temp[0]), CommonUtils.parseDoubleSafe(temp[1])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //终点
        if (!CommonUtils.isZero(record.getReturnLongitude()) && !CommonUtils.isZero(record.getReturnLatitude())) {
            list.add(new TrajectoryLoc(record.getReturnLongitude(), record.getReturnLatitude()));
        }
        return list;
    }

    @Override
    protected void initIntent() {
        if (getIntent() != null) {
            record = (RecordBean) getIntent().getSerializableExtra("carRecord");
        }
        // A missing record ends the screen here; initViews then leaves the views empty.
        if (record == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (record == null) {
            return;
        }
        setupActionBar();
        setToolbarTitle(getString(R.string.detail_title));
        // Prefers startPoint and falls back to rentAddress. If both are empty, the view keeps
        // whatever text the layout gave it. The end address below follows the same rule.
        if (CommonUtils.isNotEmpty(record.getStartPoint())) {
            tvStartAddress.setText(record.getStartPoint());
        } else {
            if (CommonUtils.isNotEmpty(record.getRentAddress())) {
                tvStartAddress.setText(record.getRentAddress());
            }
        }

        if (CommonUtils.isNotEmpty(record.getEndPoint())) {
            tvEndAddress.setText(record.getEndPoint());
        } else {
            if (CommonUtils.isNotEmpty(record.getReturnAddress())) {
                tvEndAddress.setText(record.getReturnAddress());
            }
        }

        tvDate.setText(record.getRentTime());
        tvBikeNo.setText(getString(R.string.detail_bike_no, record.getBikeNo()));
        tvDistance.setText(record.getRidingkm());
        tvMoney.setText(record.getTradeSum() + "");
        tvCarbon.setText(getString(R.string.detail_carbon, record.getCarbon()));
        tvCalorie.setText(getString(R.string.detail_calorie, record.getCalorie()));
        // Divides ridingtime by 60 and keeps one decimal, so 150 is shown as 2.5.
        tvTime.setText(CommonUtils.formatOneDecimal(record.getRidingtime() / 60d));

        // Kept last so that the map fragment exists once the views are filled.
        addMapFragment();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_record_detail;
    }

    @Override
    protected void refreshData() {
        if (record == null) {
            return;
        }
        try {
            DialogUtils.showProgressIfAlive(this, R.string.detail_progress);
            // The activityId travels with the request so the response handler can discard replies
            // meant for other screens.
            apiService.getDetailTraderecord(activityId, record.getBikeReqToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {
        Object dto = event.value;
        // Replies tagged with another screen's id are dropped. Events that are not RData are not
        // filtered and fall through to the type checks.
        if (dto instanceof RData && ((RData) dto).getViewId() != activityId) {
            return;
        }
        DialogUtils.dismissProgress();

        if (dto instanceof RetData) {
            RetData rData = (RetData) dto;
            // A zero result and any request other than 211 are ignored. Every other nonzero result
            // on 211 ends in updateRoute. -904 additionally shows a "no polyline" toast first.
            if (rData.getResult() == 0) { return; }
            if (rData.getReqCode() != 211) { return; }
            if (rData.getResult() == -904) {
                DialogUtils.showToast(this, R.string.detail_polyline_none);
            }
        } else if (dto instanceof BikeTrajectoryList) {
            // The list is non-empty whenever a start, end or parsed point exists. An empty list
            // draws nothing. In both cases the method returns without the route fallback.
            List<TrajectoryLoc> list = buildTrajectory(((BikeTrajectoryList) dto).getInfo().getTrajectoryList());
            if (!ObjectUtils.isEmpty(list)) {
                mapFragment.showTrajectory(list);
                return;
            }
            return;
        } else if (dto instanceof ErrorData) {
            ErrorData error = (ErrorData) dto;
            // The error text is always shown, but only a failure of request 211 falls through to
            // draw the planned route.
            DialogUtils.showToast(this, error.getInfo());
            if (error.getReqCode() != 211) { return; }
        } else {
            return;
        }
        updateRoute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
