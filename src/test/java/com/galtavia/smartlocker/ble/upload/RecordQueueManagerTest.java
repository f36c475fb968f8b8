/*
 * Tests RecordQueueManager against an in-process BackendServer under Robolectric. Each test
 * creates a rider with an open trade and builds records with rentRecord. An OkHttp interceptor
 * from client() watches upload requests: its hook can block, fail or change server state as a
 * given record is sent, and the taken list collects the timestamps of uploads the server answered
 * with result 0. Events records the queue's callbacks through latches and a flag, and await polls
 * a condition for up to five seconds.
 */
package com.galtavia.smartlocker.ble.upload;

import android.content.Context;

import com.galtavia.smartlocker.ble.protocol.SessionState;
import com.peltevo.dc.base.database.BikeRecordDaoImpl;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.model.BikeRecordBean;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.base.net.HttpClientFactory;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies the application context used by the queue, the record DAO and the HTTP
 * client factory.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordQueueManagerTest {

    /** Loading the stored records while one of them is uploading sends it once (and logs in on -903). */
    @Test
    public void storedRecordStillQueuedIsUploadedOnce() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State.Account account = rider(server, "13812345678");
            State.Trade trade = server.state().trades.get("1");

            Context app = RuntimeEnvironment.getApplication();
            // Counts every response with result 0, whatever the method, so both the re-login and
            // the upload are counted.
            AtomicInteger taken = new AtomicInteger();
            OkHttpClient client = HttpClientFactory.create(app).newBuilder().addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                // peekBody reads a copy of up to 1000 bytes, leaving the body for the queue to
                // read.
                if (response.peekBody(1000).string().contains("\"result\":0")) taken.incrementAndGet();
                return response;
            }).build();
            RecordQueueManager queue = new RecordQueueManager(app, client);
            // Loading stored records straight after enqueueing covers a record that is both in
            // flight and stored.
            queue.enqueueRecord(rentRecord(account, "1700000000"));
            queue.loadPendingRecords(account.usercode);

            // Waits up to 10 s for the server to record an upload, then 1 s more so that a
            // duplicate upload would have time to arrive.
            long end = System.currentTimeMillis() + 10000;
            while (trade.records.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            Thread.sleep(1000);
            // The re-login and one upload were taken.
            assertEquals(2, taken.get());
            assertEquals(true, trade.rentRecord);
        } finally {
            server.stop();
        }
    }

    /** Resuming while the head record uploads sends it once; the record behind it follows once. */
    @Test
    public void resumeWhileHeadUploadsSendsEachRecordOnce() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State.Account account = rider(server, "13812345601");
            List<String> taken = new CopyOnWriteArrayList<>();
            // inFlight signals that the first upload reached the interceptor; go holds that upload
            // there until the second record and the resume are in place.
            CountDownLatch inFlight = new CountDownLatch(1), go = new CountDownLatch(1);
            RecordQueueManager queue = new RecordQueueManager(RuntimeEnvironment.getApplication(), client(taken, ts -> {
                if (ts.equals("1700000001")) {
                    inFlight.countDown();
                    // Blocks the OkHttp call thread for up to 5 s, keeping the head record in
                    // flight.
                    go.await(5, TimeUnit.SECONDS);
                }
            }));
            queue.enqueueRecord(rentRecord(account, "1700000001"));
            assertTrue(inFlight.await(5, TimeUnit.SECONDS));
            queue.enqueueRecord(rentRecord(account, "1700000002"));
            // resumeQueue runs while the head upload is held, the case that must not send the head
            // a second time.
            queue.resumeQueue();
            go.countDown();
            await(() -> taken.contains("1700000002"));
            // The exact list checks both the order and that neither timestamp was taken twice.
            assertEquals(Arrays.asList("1700000001", "1700000002"), taken);
        } finally {
            server.stop();
        }
    }

    /** Once the stored records are all taken, resuming sends again a record whose upload failed. */
    @Test
    public void resumeAfterLoadedRecordsRetriesFailedRecord() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State.Account account = rider(server, "13812345602");
            List<String> taken = new CopyOnWriteArrayList<>();
            AtomicInteger failures = new AtomicInteger();
            RecordQueueManager queue = new RecordQueueManager(RuntimeEnvironment.getApplication(), client(taken, ts -> {
                // The first upload of 1700000004 fails with an IOException as if offline; later
                // attempts go through.
                if (ts.equals("1700000004") && failures.getAndIncrement() == 0) throw new java.io.IOException("offline");
            }));
            Events events = new Events();
            queue.setListener(events);
            // Saved straight to the database, not enqueued, so only loadPendingRecords can pick it
            // up.
            BikeRecordDaoImpl.getInstance(RuntimeEnvironment.getApplication()).saveRecord(rentRecord(account, "1700000003"));
            queue.loadPendingRecords(account.usercode);
            // The rent-state callback is the signal the test waits for before adding a new record.
            assertTrue(events.rentState.await(5, TimeUnit.SECONDS));
            queue.enqueueRecord(rentRecord(account, "1700000004"));
            // The failed upload is reported through onRecordRejected.
            assertTrue(events.rejected.await(5, TimeUnit.SECONDS));
            queue.resumeQueue();
            // idle is read straight after resuming and must still be false while the failed record
            // is pending.
            assertFalse(events.idle);
            await(() -> taken.contains("1700000004"));
        } finally {
            server.stop();
        }
    }

    /** A server that still answers -903 after the re-login gets one retry; the record is then kept. */
    @Test
    public void expiredLoginAfterReloginEndsTheUpload() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State.Account account = rider(server, "13812345603");
            // Counts upload requests, including the one retried after the re-login.
            AtomicInteger sent = new AtomicInteger();
            RecordQueueManager queue = new RecordQueueManager(RuntimeEnvironment.getApplication(),
                    client(new CopyOnWriteArrayList<>(), ts -> {
                        sent.incrementAndGet();
                        // Each upload expires every session on the server, so each one is answered
                        // as an expired login.
                        server.state().expireSessions();
                    }));
            Events events = new Events();
            queue.setListener(events);
            queue.enqueueRecord(rentRecord(account, "1700000005"));
            assertTrue(events.rejected.await(5, TimeUnit.SECONDS));
            // Exactly two sends, the first and one retry after logging in again; then the record
            // is reported rejected.
            assertEquals(2, sent.get());
        } finally {
            server.stop();
        }
    }

    /** A trade that completes and signals before the upload starts waiting does not stall the queue. */
    @Test
    public void tradeCompletedBeforeTheWaitDoesNotStall() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State.Account account = rider(server, "13812345604");
            AtomicBoolean tradeDone = new AtomicBoolean();
            // shouldWaitForTrade fires the session condition before returning true, so the signal
            // comes before the queue can start waiting on it.
            Events events = new Events() {
                @Override
                public boolean shouldWaitForTrade(String tradeNo) {
                    // On a later call the trade is already done, so no wait is asked for.
                    if (tradeDone.get()) return false;
                    // The trade completes right after this answer, before the wait begins.
                    tradeDone.set(true);
                    SessionState.stateLock.lock();
                    try {
                        SessionState.lockCondition.signalAll();
                    } finally {
                        SessionState.stateLock.unlock();
                    }
                    return true;
                }
            };
            RecordQueueManager queue = new RecordQueueManager(RuntimeEnvironment.getApplication(),
                    client(new CopyOnWriteArrayList<>(), ts -> { }));
            queue.setListener(events);
            queue.enqueueRecord(rentRecord(account, "1700000006"));
            // Reaching the rent-state callback within 5 s shows the queue did not wait for a
            // signal that had already passed.
            assertTrue(events.rentState.await(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    /** A rider with a ride in progress, the lock module's user. */
    private static State.Account rider(BackendServer server, String phone) {
        State.Account account = server.state().addAccount(phone);
        State.Trade trade = new State.Trade();
        // Trade id 1 is the key the first test reads back from the server state.
        trade.tradeId = "1";
        trade.usercode = account.usercode;
        trade.bikeNo = "100000001";
        trade.rentTime = System.currentTimeMillis();
        server.state().trades.put(trade.tradeId, trade);
        // SessionState's static user and device name are set here, so each test overwrites them
        // for its own account.
        SessionState.currentUser = new UserModel(account.usercode);
        SessionState.deviceName = "device-1";
        return account;
    }

    private static BikeRecordBean rentRecord(State.Account account, String timestamp) {
        // The first field is the usercode with a leading 0; the timestamp is what the interceptor
        // reads from the upload to identify the record.
        BikeRecordBean r = new BikeRecordBean("0" + account.usercode, "5F5E1000303230303130303031",
                timestamp, "00", "00112233445566778899AABBCCDDEEFF", "01", "3200", "3.62", "0.0", "", "", "0");
        // Each record gets a freshly generated id.
        r.setRecordId(BikeUtils.generateUuid());
        r.setAccountId(account.usercode);
        return r;
    }

    /**
     * Called on the OkHttp thread as each upload is sent; it may block, or throw to fail the call.
     */
    interface UploadHook {
        void sending(String timestamp) throws Exception;
    }

    /** The app's client; each record upload passes the hook, and taken lists those the server took. */
    private static OkHttpClient client(List<String> taken, UploadHook hook) {
        return HttpClientFactory.create(RuntimeEnvironment.getApplication()).newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            Buffer body = new Buffer();
            // The body is copied into a buffer to read its JSON; the original request is still the
            // one that is sent.
            request.body().writeTo(body);
            String ts = null;
            try {
                JSONObject json = new JSONObject(body.readUtf8());
                // Only UploadBikeRecord calls run the hook and can enter taken; other calls, such
                // as the login, pass straight through.
                if ("UploadBikeRecord".equals(json.optString("method"))) {
                    ts = json.getJSONObject("params").getString("timestamp");
                    hook.sending(ts);
                }
            } catch (java.io.IOException e) {
                // An IOException passes on as a network failure of the call.
                throw e;
            } catch (Exception e) {
                // Any other exception is wrapped unchecked, because the interceptor may only throw
                // IOException.
                throw new RuntimeException(e);
            }
            Response response = chain.proceed(request);
            // A record counts as taken only when the server's reply contains result 0.
            if (ts != null && response.peekBody(1000).string().contains("\"result\":0")) taken.add(ts);
            return response;
        }).build();
    }

    /**
     * Polls every 10 ms and fails the test once 5 s pass with the condition still false.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** What the queue reports to the app. */
    private static class Events implements RecordQueueManager.RecordQueueListener {
        /**
         * Each latch opens on the first call of its callback.
         */
        final CountDownLatch rejected = new CountDownLatch(1);
        final CountDownLatch rentState = new CountDownLatch(1);
        /**
         * volatile because onQueueIdle may run on a queue thread while the test thread reads the
         * flag.
         */
        volatile boolean idle;

        @Override
        public boolean shouldWaitForTrade(String tradeNo) {
            // By default no trade is waited for.
            return false;
        }

        @Override
        public void onRecordRejected() {
            rejected.countDown();
        }

        @Override
        public void onQueueEmpty() {
        }

        @Override
        public void onQueueIdle() {
            idle = true;
        }

        @Override
        public void onRentStateChanged(boolean hasRentBike) {
            rentState.countDown();
        }
    }
}
