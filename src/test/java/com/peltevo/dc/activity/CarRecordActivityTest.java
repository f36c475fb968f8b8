/*
 * Robolectric tests for CarRecordActivity, the ride-record list, run against a BackendServer
 * started fresh for each test. Each test signs an account in through RecordsTestSupport, seeds
 * rides, builds the activity and polls with await until the asynchronous load shows up in the
 * XListView. setUp clears AppState.userId so no sign-in carries over from an earlier test, starts
 * the server and binds the location service; tearDown stops the server. The tests cover paging by
 * ten, the empty view, the failed view with reload, and opening a ride's detail.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.widget.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.addRide;
import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarRecordActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        AppState.userId = null;
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts only the data rows. The XListView hands out a HeaderViewListAdapter that also counts
     * its header and footer views, so the count is read from the wrapped adapter. The cast throws
     * ClassCastException if the list ever returns a plain adapter.
     */
    private static int rows(XListView list) {
        ListAdapter adapter = list.getAdapter();
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    private static boolean shown(CarRecordActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesOfTenLoadMoreUntilTheEnd() throws Exception {
        State.Account me = login(server, "13900000001");
        // This seeds ride ids 101 to 115, so the first page holds ten rows and the second page
        // brings the total to 15.
        for (int i = 1; i <= 15; i++) addRide(server, me, 100 + i);
        final CarRecordActivity a = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        final XListView list = a.findViewById(R.id.xlCarRecord);

        await("first page", () -> rows(list) == 10);
        assertTrue(shown(a, R.id.layoutContent));
        View footer = a.findViewById(R.id.xlistview_footer);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Clicking the footer asks for the next page, which appends to the rows already shown.
        footer.performClick();
        await("second page", () -> rows(list) == 15);
        // newest first: the last row is the oldest ride
        assertEquals(101, ((RecordBean) list.getItemAtPosition(15)).getID());

        // A third click asks past the last ride: the footer is hidden and the count stays at 15.
        footer.performClick();
        await("paging end", () -> footer.getVisibility() == View.GONE);
        assertEquals(15, rows(list));
    }

    @Test
    public void emptyListShowsTheEmptyView() throws Exception {
        // The account has no rides, so the load succeeds with nothing to show.
        login(server, "13900000002");
        final CarRecordActivity a = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        await("empty view", () -> shown(a, R.id.layoutEmpty));
        assertTrue(!shown(a, R.id.layoutLoading) && !shown(a, R.id.layoutContent));
    }

    @Test
    public void failedLoadShowsFailedViewAndReloads() throws Exception {
        // No stored login: GetRecord (215) comes back -903 and the screen shows its failed view.
        final CarRecordActivity a = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        await("failed view", () -> shown(a, R.id.layoutLoadFailed));
        assertTrue(!shown(a, R.id.layoutLoading));

        // Once the failure is showing, an account with one ride (id 200) is signed in so that the
        // reload has a record to return.
        State.Account me = login(server, "13900000003");
        addRide(server, me, 200);
        a.findViewById(R.id.layoutLoadFailed).findViewById(R.id.layoutReload).performClick();
        final XListView list = a.findViewById(R.id.xlCarRecord);
        await("records after reload", () -> rows(list) == 1 && shown(a, R.id.layoutContent));
    }

    @Test
    public void rowOpensTheRideDetail() throws Exception {
        State.Account me = login(server, "13900000004");
        // addRide returns the seeded ride, so its start address can be set before the screen loads
        // it; the detail screen must later show this text.
        addRide(server, me, 300).rentAddress = "Near People's Square";
        final CarRecordActivity a = Robolectric.buildActivity(CarRecordActivity.class).setup().get();
        final XListView list = a.findViewById(R.id.xlCarRecord);
        await("records", () -> rows(list) == 1);

        // Position 1 is the first record, because position 0 of the list is its header; the same
        // offset lets getItemAtPosition(15) above reach the fifteenth row.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the page number 12 as "page", along with the whole RecordBean
        // as "carRecord".
        assertEquals(12, next.getIntExtra("page", 0));
        RecordBean record = (RecordBean) next.getSerializableExtra("carRecord");
        assertEquals("token-300", record.getBikeReqToken());
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, next).setup().get();
        assertEquals("Near People's Square", ((TextView) detail.findViewById(R.id.tvStartAddress)).getText().toString());
    }
}
