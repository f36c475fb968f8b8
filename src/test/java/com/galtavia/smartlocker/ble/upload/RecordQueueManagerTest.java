package com.galtavia.smartlocker.ble.upload;

import android.content.Context;

import com.galtavia.smartlocker.ble.protocol.SessionState;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.model.BikeRecordBean;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.base.net.HttpClientFactory;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordQueueManagerTest {

    /** Loading the stored records while one of them is uploading sends it once (and logs in on -903). */
    @Test
    public void storedRecordStillQueuedIsUploadedOnce() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            State state = server.state();
            State.Account account = state.addAccount("13812345678");
            State.Trade trade = new State.Trade();
            trade.tradeId = "1";
            trade.usercode = account.usercode;
            trade.bikeNo = "100000001";
            trade.rentTime = System.currentTimeMillis();
            state.trades.put(trade.tradeId, trade);
            SessionState.currentUser = new UserModel(account.usercode);
            SessionState.deviceName = "device-1";

            Context app = RuntimeEnvironment.getApplication();
            AtomicInteger taken = new AtomicInteger();
            OkHttpClient client = HttpClientFactory.create(app).newBuilder().addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                if (response.peekBody(1000).string().contains("\"result\":0")) taken.incrementAndGet();
                return response;
            }).build();
            RecordQueueManager queue = new RecordQueueManager(app, client);
            BikeRecordBean rent = new BikeRecordBean("0" + account.usercode, "5F5E1000303230303130303031",
                    "1700000000", "00", "00112233445566778899AABBCCDDEEFF", "01", "3200", "3.62", "0.0", "", "", "0");
            rent.setRecordId(BikeUtils.generateUuid());
            rent.setAccountId(account.usercode);
            queue.enqueueRecord(rent);
            queue.loadPendingRecords(account.usercode);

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
}
