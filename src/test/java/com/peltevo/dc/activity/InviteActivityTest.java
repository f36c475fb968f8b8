/*
 * Checks that InviteActivity's WeChat button rewards a finished share with a voucher on the
 * backend stub, and that without a WeChat client account it shows a toast and adds nothing.
 * ShareSDK records each share, which the first test inspects; setUp clears that record and signs
 * an account in, and tearDown removes the client account so that it cannot reach the next test.
 */
package com.peltevo.dc.activity;

import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invite: a completed share is rewarded with a voucher (AddVoucher 314). */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private BackendServer server;
    private State.Account account;

    @Before
    public void setUp() throws Exception {
        // The record of shares is static, so it is emptied before each test.
        ShareSDK.shared.clear();
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        account = login(server, "13800000030");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the client account that wechatShareEarnsVoucher sets.
        ShareSDK.setClientAccount(Wechat.NAME, null, null);
        WalletTestSupport.tearDown(server);
    }

    @Test
    public void wechatShareEarnsVoucher() throws Exception {
        ShareSDK.setClientAccount(Wechat.NAME, "wx-30", "Tester");
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        activity.findViewById(R.id.tvWx).performClick();
        // Waits for the server to store the voucher, then checks that exactly one share was made,
        // to the invite page.
        await("voucher", () -> account.vouchers.size() == 1);
        assertEquals(1, ShareSDK.shared.size());
        assertEquals("https://app.example/share/m-index.html", ShareSDK.shared.get(0).url);
    }

    @Test
    public void withoutWechatClientNothingIsShared() throws Exception {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        activity.findViewById(R.id.tvWx).performClick();
        // With no client account, tapping the button shows the invite_client_err toast.
        assertEquals(activity.getString(R.string.invite_client_err), ShadowToast.getTextOfLatestToast());
        // Gives any reward request time to reach the server before checking that none did.
        Thread.sleep(200);
        assertTrue(account.vouchers.isEmpty());
    }
}
