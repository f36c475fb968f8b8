/*
 * Drives LoginActivity against the backend stub through sign-in by SMS code and through WeChat and
 * Facebook, checking where the chain routes the user afterwards. Routing follows the server
 * account: a certified user with a deposit goes to HomeActivity, a certified user without one to
 * DepositActivity, and a new user to CertifyActivity. requestCode and signInByCode share the
 * typing steps: enter the phone, wait for the code request to finish, type the code the server
 * recorded, tick the terms box, then log in. Other tests check input messages, a refused code and
 * a social login with no client account, each leaving no session or account on the server.
 */
package com.peltevo.dc.activity;

import android.content.Intent;
import android.widget.EditText;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static com.peltevo.dc.activity.AccountTestSupport.click;
import static com.peltevo.dc.activity.AccountTestSupport.latestToast;
import static com.peltevo.dc.activity.AccountTestSupport.nextStarted;
import static com.peltevo.dc.activity.AccountTestSupport.text;
import static com.peltevo.dc.activity.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LoginActivity: sign-in by code and through WeChat/Facebook, then the routing of the chain. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = AccountTestSupport.startBackend();
        // An empty user id starts each test signed out; wrongCodeIsRefused checks that it is still
        // empty afterwards.
        AppPreferences.setUserId("");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        // the screen goes as Android ends it, so its code countdown posts no more ticks
        controller.pause().stop().destroy();
        ShareSDK.setClientAccount(Wechat.NAME, null, null);
        ShareSDK.setClientAccount(Facebook.NAME, null, null);
        server.stop();
    }

    /**
     * Sets the text of the EditText with the given id on the login screen.
     */
    private void type(int id, String s) {
        ((EditText) login.findViewById(id)).setText(s);
    }

    /** Asks for a code for phone and types the code the server sent. */
    private void requestCode(final String phone) throws Exception {
        type(R.id.etName, phone);
        click(login.findViewById(R.id.btnCode));
        // The login button becomes enabled once the code request has been answered; the phone
        // field is disabled by then, which the next line checks.
        assertTrue(waitUntil(() -> login.findViewById(R.id.btnLogin).isEnabled(), 10000));
        assertFalse(login.findViewById(R.id.etName).isEnabled());
        // Types the code the server recorded for this phone, so the test never depends on its
        // value.
        type(R.id.etPwd, server.state().captchaFor(phone));
    }

    private Intent signInByCode(String phone) throws Exception {
        requestCode(phone);
        // cbCause is the terms box: without it, login shows login_clause (see
        // inputErrorsShowTheirMessages).
        click(login.findViewById(R.id.cbCause));
        click(login.findViewById(R.id.btnLogin));
        // The intent of the next activity started within 10 s, or null.
        return nextStarted(10000);
    }

    @Test
    public void codeSignInOfCertifiedUserWithDepositOpensHome() throws Exception {
        State.Account a = server.state().addAccount("13800000021");
        a.identityChecked = true;
        a.realname = "Li";
        a.idnum = "11010519491231002X";
        // 9900 cents comes back as the foregift "99.00" checked below, that is 9900 / 100 with two
        // decimals.
        a.depositCents = 9900;
        // A ride in progress left in the local user table is restored.
        UserModel saved = new UserModel(a.usercode, "13800000021");
        saved.bikeCode = "B77";
        saved.beginTime = "1700000000";
        // Saved before sign-in, keyed by the account's usercode, so the sign-in can restore
        // bikeCode and beginTime from it.
        UserDaoImpl.getInstance(login).saveUser(saved);

        Intent next = signInByCode("13800000021");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.usercode, AppPreferences.getUserId());
        // the typed password is not kept in the preferences file (read through AppPreferences' own context)
        java.lang.reflect.Field prefs = AppPreferences.class.getDeclaredField("context");
        prefs.setAccessible(true);
        // Mode 0 is the private mode; the file name is the one AppPreferences writes to.
        assertFalse(((android.content.Context) prefs.get(null)).getSharedPreferences("alabike", 0).contains("pwd"));
        assertEquals("B77", MyApplication.bikeCode);
        // The saved beginTime string is turned into the long MyApplication.beginTime.
        assertEquals(1700000000L, MyApplication.beginTime);
        assertEquals("11010519491231002X", MyApplication.user.getIdBean().getIdnum());
        assertEquals("99.00", MyApplication.user.getForegift());
        // A single code sign-in opens exactly one session on the server.
        assertEquals(1, server.state().sessions.size());
    }

    @Test
    public void newUserGoesToCertification() throws Exception {
        Intent next = signInByCode("13800000022");
        assertEquals(CertifyActivity.class.getName(), next.getComponent().getClassName());
        // Routing finishes the login screen, so going back does not return to it.
        assertTrue(login.isFinishing());
        UserModel row = UserDaoImpl.getInstance(login).getUser("13800000022");
        assertNotNull(row);
        assertEquals("13800000022", row.name);
    }

    @Test
    public void certifiedUserWithoutDepositGoesToDeposit() throws Exception {
        // Certified, but depositCents is left unset, so the routing goes to the deposit page,
        // matched here by class name.
        server.state().addAccount("13800000023").identityChecked = true;
        Intent next = signInByCode("13800000023");
        assertEquals("com.peltevo.dc.activity.DepositActivity", next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wechatSignInGoesThroughThirdPartyLogin() throws Exception {
        ShareSDK.setClientAccount(Wechat.NAME, "wx-open-1", "Wei");
        click(login.findViewById(R.id.cbCause));
        click(login.findViewById(R.id.tvWx));
        Intent next = nextStarted(10000);
        // The third-party login creates the server account under the WeChat openid.
        State.Account a = server.state().account("wx-open-1");
        assertNotNull(a);
        assertEquals(CertifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.usercode, AppPreferences.getUserId());
        assertEquals("Wei", MyApplication.user.getName());
    }

    @Test
    public void facebookSignInOfKnownUserOpensHome() throws Exception {
        // No phone: the account is found through the Facebook openid alone.
        State.Account a = server.state().addAccount(null);
        a.openid = "fb-7";
        a.identityChecked = true;
        a.depositCents = 9900;
        ShareSDK.setClientAccount(Facebook.NAME, "fb-7", "Fiona");
        click(login.findViewById(R.id.cbCause));
        click(login.findViewById(R.id.tvFacebook));
        Intent next = nextStarted(10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.usercode, MyApplication.user.getAccountid());
    }

    @Test
    public void facebookWithoutSignedInAppSendsNothing() throws Exception {
        click(login.findViewById(R.id.cbCause));
        click(login.findViewById(R.id.tvFacebook));
        // No Facebook client account is set, so nothing starts within 500 ms and no session is
        // opened.
        assertNull(nextStarted(500));
        assertTrue(server.state().sessions.isEmpty());
    }

    @Test
    public void inputErrorsShowTheirMessages() throws Exception {
        click(login.findViewById(R.id.btnCode));
        assertEquals(text(R.string.login_phone_empty), latestToast());
        type(R.id.etName, "not a phone");
        click(login.findViewById(R.id.btnCode));
        assertEquals(text(R.string.login_phone_valid), latestToast());
        // Both phone errors are caught on the device: no code request reached the server.
        assertTrue(server.state().captchas.isEmpty());

        requestCode("13800000024");
        // Too short a code gives login_code_valid before any request is made.
        type(R.id.etPwd, "12");
        click(login.findViewById(R.id.btnLogin));
        assertEquals(text(R.string.login_code_valid), latestToast());
        type(R.id.etPwd, server.state().captchaFor("13800000024"));
        click(login.findViewById(R.id.btnLogin));
        assertEquals(text(R.string.login_clause), latestToast());
        click(login.findViewById(R.id.tvWx));
        assertEquals(text(R.string.login_clause), latestToast());
        assertTrue(server.state().accounts.isEmpty());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        requestCode("13800000025");
        String good = server.state().captchaFor("13800000025");
        // Chooses a code that differs from the real one, whatever the server sent.
        type(R.id.etPwd, good.equals("123456") ? "654321" : "123456");
        click(login.findViewById(R.id.cbCause));
        click(login.findViewById(R.id.btnLogin));
        // Waits for a toast other than the terms message, which is the server's refusal.
        assertTrue(waitUntil(() -> latestToast() != null && !latestToast().equals(text(R.string.login_clause)), 10000));
        assertNull(nextStarted(300));
        assertFalse(login.isFinishing());
        assertTrue(server.state().sessions.isEmpty());
        assertEquals("", AppPreferences.getUserId());
    }
}
