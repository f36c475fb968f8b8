package com.peltevo.dc.activity;

import android.os.Looper;

import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppState;


import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the records/bills/feedback screen tests. */
final class RecordsTestSupport {

    private RecordsTestSupport() {
    }

    /** Stores the account's login body the way the app keeps it, so a -903 reply logs it in. */
    static State.Account login(BackendServer server, String phone) throws Exception {
        State.Account account = server.state().addAccount(phone);
        AppState.userId = new UserLoginRequest(account.usercode, "device-1").getPStr();
        return account;
    }

    /** An ended ride of the account, id and rent/return points given. */
    static State.Trade addRide(BackendServer server, State.Account account, int id, String... track) {
        State state = server.state();
        synchronized (state) {
            State.Trade t = new State.Trade();
            t.tradeId = String.valueOf(id);
            t.usercode = account.usercode;
            t.bikeNo = "B" + id;
            t.bikeReqToken = "token-" + id;
            t.rentTime = 1700000000000L + id * 3600000L;
            t.returnTime = t.rentTime + 15 * 60000L;
            t.rentLat = 31.23;
            t.rentLng = 121.47;
            t.returnLat = 31.24;
            t.returnLng = 121.48;
            t.costCents = 100;
            for (String p : track) t.trajectory.add(p);
            state.trades.put(t.tradeId, t);
            return t;
        }
    }

    /** Idles the main looper until the condition holds (HTTP replies come from other threads). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
