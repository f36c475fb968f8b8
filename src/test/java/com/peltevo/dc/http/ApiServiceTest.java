/*
 * Probe takes the place of a real screen. wire injects its ApiService and registers it on the
 * event publisher, and its subscriber collects each reply value into a list. await idles the main
 * looper and takes the first reply of the asked type, failing after 10 s, so each call is followed
 * by one matching await. Tests register through the captcha flow, then check several behaviours:
 * the session carrying over to a following call, a long list of calls getting no rejected result,
 * a retry after the session is dropped, ErrorData when the server is gone, and picture uploads
 * with their progress and content types. The probe's hash code is the view id every reply must
 * carry back.
 */
package com.peltevo.dc.http;

import android.os.Looper;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.activity.ExActivity;
import com.peltevo.dc.base.net.progress.ProgressListener;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RFileBean;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RUserRegister;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.map.MapTestSupport;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.util.AppState;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApiService calls from a screen's injected fields reach the backend stand-in, and its replies
 * come back on the app's Otto bus as Events.WrappedEvent, the way every ExActivity receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /** A screen as ExActivity.onCreate wires it: injected by the app's component, then registered. */
    public static class Probe extends ExActivity {
        /**
         * Read and emptied by await; replies of other types stay here until a matching await takes
         * them.
         */
        final List<Object> replies = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            // No layout is needed: the probe is never put through the activity lifecycle, only
            // constructed and wired by hand.
            return 0;
        }

        @Subscribe
        public void onHttpResponseListener(Events.WrappedEvent event) {
            replies.add(event.value);
        }

        void wire() {
            // Injection comes first so apiService is set; registering then makes
            // onHttpResponseListener receive the replies.
            getComponent().inject(this);
            eventPublisher.register(this);
        }

        ApiService api() {
            return apiService;
        }
    }

    private BackendServer server;
    /**
     * Set when a test stops the server itself, so tearDown does not stop it a second time.
     */
    private boolean stopped;
    private Probe probe;
    /**
     * The view id passed with each call; replies must echo it back, which ties them to this probe.
     */
    private int id;

    @Before
    public void setUp() {
        // Clearing the static user id keeps a login from an earlier test from carrying into this
        // one.
        AppState.userId = null;
        server = BackendServer.start();
        assertNotNull(MyApplication.getInstance());
        MapTestSupport.bindLocationService();
        probe = new Probe();
        probe.wire();
        id = probe.hashCode();
    }

    @After
    public void tearDown() {
        probe.getEventPublisher().unregister(probe);
        if (!stopped) server.stop();
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object o : probe.replies) {
                // The matching reply is removed before returning, so the next await of the same
                // type waits for a new reply.
                if (type.isInstance(o)) {
                    probe.replies.remove(o);
                    return type.cast(o);
                }
            }
            Thread.sleep(20);
        }
        // On time-out the replies still held are listed in the message, showing what arrived
        // instead.
        fail("no " + type.getSimpleName() + " reply; got " + probe.replies);
        return null;
    }

    private String register(String phone) throws Exception {
        // Registration needs a captcha first. Its reply must succeed with request code 101, and
        // the code is read back from the backend's state.
        probe.api().getCaptcha(id, phone);
        RetData sent = await(RetData.class);
        assertEquals(101, sent.getReqCode());
        assertEquals(0, sent.getResult());

        String code = server.state().captchaFor(phone);
        probe.api().userRegister(id, phone, "device-1", code);
        RUserRegister reg = await(RUserRegister.class);
        assertEquals(0, reg.getResult());
        // The usercode in the register reply is what the later login call is given.
        assertEquals(id, reg.getViewId());
        return reg.getInfo().getUsercode();
    }

    @Test
    public void registerThenBalanceRidesOnTheSessionCookie() throws Exception {
        String usercode = register("13800000001");
        // The backend knows the account by phone, and its usercode must match the one returned.
        assertEquals(server.state().account("13800000001").usercode, usercode);

        // No login call follows the registration, so a successful balance reply shows that the
        // session left by registering is used by the next call.
        probe.api().getBalance(id);
        RGetBalance balance = await(RGetBalance.class);
        assertEquals(0, balance.getResult());
        assertEquals(id, balance.getViewId());
        assertNotNull(balance.getInfo());
    }

    /**
     * A call that may throw, so the array below can hold every call through one lambda type.
     */
    interface Call {
        void run(ApiService api) throws Exception;
    }

    @Test
    public void everyCallIsUnderstoodByTheBackend() throws Exception {
        final String usercode = register("13800000004");
        final String bike = "100000001";
        // Calls run one at a time in the order listed, each followed by a single await of any
        // RData reply.
        Call[] calls = {
                api -> api.login(id, usercode, "device-1"),
                api -> api.uploadLocation(id, 31.23, 121.47),
                api -> api.getRecord(id, 10, 0, 0),
                api -> api.getFeedbackReply(id, 0, bike),
                api -> api.sendFeedback(id, "0", bike, "brake is loose", ""),
                api -> api.sendFeedback(id, "1", bike, "bell missing", "", 31.23, 121.47),
                api -> api.uploadIDPhoto(id, "Li Lei", "110101199003074477", "k1", "k2", "k3"),
                api -> api.getLockNo(id, bike, true),
                api -> api.rent(id, "token", "020010001", "key", 1700000000),
                api -> api.getUserInfo(id),
                api -> api.getUserAccountRecords(id, 10, 0, 0),
                api -> api.getDetailTraderecord(id, "token"),
                api -> api.identityCheck(id, "Li Lei", "1", "110101199003074477"),
                api -> api.updateTraderecord(id, "1", "1.5", "0.3", "40"),
                api -> api.hasIDCheck(id),
                api -> api.returnImmediately(id, "1"),
                api -> api.updateUserInfo(id, "", "Lei"),
                api -> api.bindIC(id, "IC001", "Li Lei", "110101199003074477"),
                api -> api.rentCaptcha(id, "020010001", "13800000004", "1", "123456"),
                api -> api.getBalance(id),
                api -> api.getStationInfo(id, "ST001"),
                api -> api.cancelPay(id, "1", "cancelled"),
                api -> api.getDeposit(id),
                api -> api.alipay(id, "10", "0"),
                api -> api.getICBinding(id),
                api -> api.wxPay(id, "10", "0"),
                api -> api.queryPackage(id),
                api -> api.updateToken(id, "old", "new"),
                api -> api.cpRefund(id),
                api -> api.virtualRegister(id, "Li Lei", "110101199003074477"),
                api -> api.addVoucher(id),
                api -> api.getAroundStationInfo(id, "31.23", "121.47"),
                api -> api.getRidingResult(id),
                api -> api.rentRequest(id, "020010001", "13800000004"),
                api -> api.getIDPhoto(id),
                api -> api.refundTransfer(id, "li@example.com", "Li Lei"),
                api -> api.getVirtualStatus(id),
                api -> api.cleanBalance(id),
                api -> api.revokeVirtualCard(id),
                api -> api.unbindIC(id),
                api -> api.thirdPartyLogin(id, "openid-1", "device-1"),
                api -> api.logout(id),
        };
        for (int i = 0; i < calls.length; i++) {
            calls[i].run(probe.api());
            RData reply = await(RData.class);
            // The index, the reply type and the result go into each message, so a failing
            // assertion names the call.
            String what = "call " + i + " got " + reply.getClass().getSimpleName() + " " + reply.getResult();
            assertFalse(what, reply instanceof ErrorData);
            assertEquals(what, id, reply.getViewId());
            // A reply fails if it is ErrorData, carries another view id, or has result -26, -903
            // or -1; any other result counts as understood.
            assertNotEquals(what, -26, reply.getResult());
            assertNotEquals(what, -903, reply.getResult());
            assertNotEquals(what, -1, reply.getResult());
        }
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        // No stored login yet: the -903 reply reaches the screen as it is.
        probe.api().getBalance(id);
        RetData refused = await(RetData.class);
        // The refused reply is a plain RetData carrying request code 309, the same code the
        // ErrorData test expects for getBalance.
        assertEquals(-903, refused.getResult());
        assertEquals(309, refused.getReqCode());

        register("13800000002");
        Set<String> before;
        // The session keys are copied and cleared under the state lock, so the backend forgets the
        // session while the app still holds it.
        synchronized (server.state()) {
            before = new HashSet<>(server.state().sessions.keySet());
            server.state().sessions.clear();
        }

        // The app meets -903, logs in again with its stored login and repeats the call, so the
        // probe receives only the successful RGetBalance.
        probe.api().getBalance(id);
        RGetBalance balance = await(RGetBalance.class);
        assertEquals(0, balance.getResult());
        synchronized (server.state()) {
            assertEquals(1, server.state().sessions.size());
            // A single session that is not among the old keys shows the retry used a new login.
            assertFalse(before.containsAll(server.state().sessions.keySet()));
        }
    }

    @Test
    public void serverDownBecomesErrorData() throws Exception {
        // The stopped server's address is set as the backend property, so the call goes to a port
        // where nothing answers.
        String url = server.url();
        server.stop();
        stopped = true;
        System.setProperty("bikeshare.backend", url);
        try {
            probe.api().getBalance(id);
            ErrorData error = await(ErrorData.class);
            assertEquals(309, error.getReqCode());
            assertEquals(id, error.getViewId());
            assertNotNull(error.getInfo());
        } finally {
            // The property is cleared even on failure, so it does not reach later tests.
            System.clearProperty("bikeshare.backend");
        }
    }

    @Test
    public void pictureUploadReportsProgressAndKey() throws Exception {
        register("13800000003");
        File file = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 20000 zero bytes give a known length, so the last progress entry must report 20000
            // of 20000 with done set.
            out.write(new byte[20000]);
        }
        final List<long[]> progress = new ArrayList<>();
        probe.api().uploadPicture(id, file, ".jpg", new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {
                // The listener may be called off the test thread, so the list is guarded by its
                // own lock.
                synchronized (progress) {
                    progress.add(new long[]{bytesWritten, contentLength, done ? 1 : 0});
                }
            }
        });
        RFileBean uploaded = await(RFileBean.class);
        assertEquals(601, uploaded.getReqCode());
        assertEquals(0, uploaded.getResult());
        synchronized (server.state()) {
            assertTrue(server.state().files.containsKey(uploaded.getFileBean().getKey()));
        }
        synchronized (progress) {
            long[] last = progress.get(progress.size() - 1);
            assertEquals(20000, last[0]);
            assertEquals(20000, last[1]);
            assertEquals(1, last[2]);
        }
        file.delete();
    }

    @Test
    public void pictureWithUpperCaseOrOtherSuffixIsUploaded() throws Exception {
        register("13800000013");
        // One file with an upper-case suffix is sent under two names; the content type the backend
        // stores follows the name passed in, not the file's own name.
        File file = File.createTempFile("head", ".JPG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2000]);
        }
        for (String name : new String[]{"HEAD.JPG", "head.webp"}) {
            probe.api().uploadPicture(id, file, name, null);
            RFileBean uploaded = await(RFileBean.class);
            assertEquals(0, uploaded.getResult());
            synchronized (server.state()) {
                // HEAD.JPG must be stored as image/JPEG, keeping the suffix's case, and a webp
                // name falls back to application/octet-stream.
                assertEquals(name.endsWith("JPG") ? "image/JPEG" : "application/octet-stream",
                        server.state().files.get(uploaded.getFileBean().getKey()).contentType);
            }
        }
        file.delete();
    }
}
