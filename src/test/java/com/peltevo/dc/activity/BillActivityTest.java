/*
 * Checks BillActivity's sticky-header bill list against BackendServer for an account logged in
 * through RecordsTestSupport.login. addBill writes bills straight into the server's State under
 * its lock, then the test checks the first page of 10, month headers, row texts, the load-more
 * footer and a pull to refresh that restarts from the first page.
 */
package com.peltevo.dc.activity;

import android.view.View;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.beans.BillBean;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.widget.StickyHeaderListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    private BackendServer server;
    private State.Account me;

    @Before
    public void setUp() throws Exception {
        AppState.userId = null;
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        me = login(server, "13700000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A bill of the account, in the given month of this year. */
    private void addBill(int id, int month) {
        // Noon on day 2 sits well inside the month, so a time-zone shift of a few hours cannot
        // move the bill into another month.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), month, 2, 12, 0, 0);
        State state = server.state();
        synchronized (state) {
            State.Bill b = new State.Bill();
            b.id = id;
            b.usercode = me.usercode;
            // The timestamp is stored in seconds, so the millisecond part of the Calendar is
            // dropped.
            b.timeStamp = c.getTimeInMillis() / 1000;
            // With tradeType "0" and paid "4", the row shows "Recharge" and "Refunded", as
            // asserted below.
            b.cents = -150;
            b.tradeType = "0";
            b.paid = "4";
            state.bills.add(b);
        }
    }

    @Test
    public void billsWithMonthHeadersRefreshAndLoadMore() throws Exception {
        // 12 bills, oldest first: ids 1..6 in January, 7..12 in February.
        for (int i = 1; i <= 12; i++) addBill(i, i <= 6 ? Calendar.JANUARY : Calendar.FEBRUARY);
        final BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
        final StickyHeaderListView list = a.findViewById(R.id.stickyListView);

        // 12 bills and a page of 10: the first page holds ids 12 down to 3.
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // newest first; the two months get different headers
        String feb = CommonUtils.formatDateOrMonth(((BillBean) list.getAdapter().getItem(0)).getTimeStamp());
        // Row 0 is id 12 (February) and row 9 is id 3 (January), so their header ids must differ.
        assertNotEquals(list.getAdapter().getHeaderId(0), list.getAdapter().getHeaderId(9));
        TextView header = (TextView) list.getAdapter().getHeaderView(0, null, list);
        assertEquals(feb, header.getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Recharge", ((TextView) row.findViewById(R.id.tvClass)).getText().toString());
        assertEquals("Refunded", ((TextView) row.findViewById(R.id.tvState)).getText().toString());

        View footer = a.findViewById(R.id.xlistview_footer);
        // With 2 of 12 bills still unloaded, the footer is shown; clicking it loads them, and it
        // hides once all 12 are in.
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        await("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, footer.getVisibility());

        // A pull to refresh starts again from the first page, with the new bill on top.
        addBill(13, Calendar.FEBRUARY);
        // Called directly, as the SwipeRefreshLayout listener would call it.
        a.onRefresh();
        // After the refresh the list holds 10 rows again, now starting with bill 13, the newest.
        await("refreshed", () -> list.getAdapter().getCount() == 10
                && ((BillBean) list.getAdapter().getItem(0)).getAccountRecordId() == 13);
        await("spinner stopped", () -> !((android.support.v4.widget.SwipeRefreshLayout) a.findViewById(R.id.swipeRefresh)).isRefreshing());
    }
}
