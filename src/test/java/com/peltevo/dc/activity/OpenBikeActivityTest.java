/*
 * Runs the Bluetooth unlock with Robolectric's Bluetooth shadows: a BikeLock object sits behind a
 * shadow device, and every GATT connection to that device is routed to it. setUp resets the static
 * singletons a previous test leaves behind, signs in with a deposit and a balance, turns the
 * adapter on and wires up the lock; openAndAdvertise then starts OpenBikeActivity and feeds the
 * lock's advertisement to every registered scan callback. The tests follow the whole ride up to
 * the summary page, the paths where the lock or the Rent request refuses, and the adapter being
 * off. The last test uses the HeldAdapter shadow to hold the scan's start on its timer thread
 * while the screen is destroyed.
 */
package com.peltevo.dc.activity;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galtavia.smartlocker.ble.protocol.SessionState;
import com.galtavia.smartlocker.ble.search.scanner.BleScanner;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.interfaces.impl.BleClient;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.stub.lock.BikeLock;
import com.peltevo.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlock over Bluetooth (lock stand-in through Robolectric's Bluetooth simulation), ride, return. */
@RunWith(RobolectricTestRunner.class)
public class OpenBikeActivityTest {
    private BackendServer server;
    private State.Account account;
    private State.Bike bike;
    private BikeLock lock;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        // Robolectric creates and binds the real service on bindService (as Android does).
        System.setProperty("robolectric.bindRealServices", "true");
        // The app's singletons outlive a test in Robolectric's class loader.
        reset(BleScanner.class, "instance");
        reset(BleClient.class, "instance");
        // Static state in the app and the lock library, cleared for the same reason as the
        // singletons.
        AppState.bleDevice = null;
        SessionState.unlocked = false;
        server = BackendServer.start();
        // as from the launcher: LocationService's binder handed over, BleService still binds its own
        com.peltevo.dc.map.MapTestSupport.bindLocationService();
        account = RecordsTestSupport.login(server, "13812345678");
        // The deposit the server requires, so Rent is accepted; refusedRentSendsNoUnlock sets it
        // to 0.
        account.depositCents = server.state().depositCents;
        account.balanceCents = 5000;
        // A fresh user holding only the account id, replacing any user left in MyApplication.
        MyApplication.user = new User();
        MyApplication.user.setAccountid(account.usercode);
        // The first bike the stub knows; its lockNo and key set up the lock below.
        bike = server.state().bikes.values().iterator().next();

        Application app = RuntimeEnvironment.getApplication();
        // Runtime permissions for scanning and connecting, which the scanner needs on newer
        // Android levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The lock takes the bike's key now, so changing bike.key later (see
        // refusedUnlockClosesWithTheLockMessage) leaves the server and the lock with different
        // keys.
        lock = new BikeLock(bike.lockNo, bike.key);
        device = adapter.getRemoteDevice("A4:C1:38:00:00:01");
        // The device advertises under the lock's name.
        shadowOf(device).setName(lock.name());
        // A GATT connection to this device reaches the lock.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(lock.service);
            g.allowCharacteristicNotification(lock.notifyCharacteristic());
            // Wraps the app's GATT callback so that the lock sees each write and can answer
            // through it.
            g.setGattCallback(lock.attach(gatt, g.getGattCallback()));
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Sets a private static field to null through reflection.
     */
    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the unlock screen for the lock, as QR scanning does, and lets the lock be found. */
    private OpenBikeActivity openAndAdvertise() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBikeActivity.class);
        intent.putExtra("lockNo", bike.lockNo);
        intent.putExtra("lockType", "1");
        ActivityController<OpenBikeActivity> c = Robolectric.buildActivity(OpenBikeActivity.class, intent).setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The advertisement can only be delivered once the scanner has registered a callback.
        await("scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            // Each registered callback sees the device at RSSI -60 with the lock's advertisement
            // bytes.
            cb.onLeScan(device, -60, lock.advertisement());
        }
        return c.get();
    }

    private static String text(OpenBikeActivity a) {
        return ((TextView) a.findViewById(R.id.tvState)).getText().toString();
    }

    @Test
    public void unlockRideReturnShowsSummary() throws Exception {
        // Home (the app's start) sets up the push client that brings the end-of-ride message.
        Robolectric.buildActivity(HomeActivity.class).setup();
        OpenBikeActivity screen = openAndAdvertise();
        State state = server.state();
        // The lock must be open and the screen must show open_complete.
        await("unlocked", () -> lock.open && screen.getString(R.string.open_complete).equals(text(screen)));
        State.Trade trade = state.currentTrade(account.usercode);
        assertEquals(bike.bikeNo, trade.bikeNo);
        // The token of the server's trade is kept in AppState.
        assertEquals(trade.bikeReqToken, AppState.bikeReq);
        assertEquals(1, MyApplication.bType);
        // The lock's rent record reaches the server; the screen closes.
        await("rent record", () -> trade.rentRecord && screen.isFinishing());
        assertEquals(screen.getString(R.string.open_complete), ShadowToast.getTextOfLatestToast());

        // Ride and return: the lock closes and sends the return record, the server ends the trade.
        lock.close(2500);
        await("returned", () -> trade.ended() && !state.pushes.isEmpty());
        assertFalse(lock.open);
        // Two lock records reached the trade: the one from the rent and the one from the return.
        assertEquals(2, trade.records.size());
        // The last push sent by the server carries type "2".
        assertTrue(state.pushes.get(state.pushes.size() - 1).contains("\"type\":\"2\""));

        // The end-of-ride push opens the summary (page 24).
        Intent[] summary = new Intent[1];
        await("summary opened", () -> {
            // getNextStartedActivity removes each intent it returns, so the loop passes over other
            // starts until the summary appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && OpenCompleteActivity.class.getName().equals(next.getComponent().getClassName())) summary[0] = next;
            return summary[0] != null;
        });
        OpenCompleteActivity done = Robolectric.buildActivity(OpenCompleteActivity.class, summary[0]).setup().get();
        TextView money = done.findViewById(R.id.tvMoney);
        // The server's cost in cents with two decimals, for example 250 cents gives "2.50", put
        // into return_money for the comparison.
        String cost = String.format(Locale.US, "%.2f", trade.costCents / 100.0);
        await("summary", () -> money.getText().toString().equals(done.getString(R.string.return_money, cost)));
        TextView process = done.findViewById(R.id.tvProcess);
        assertTrue(process.getText().toString().contains(String.format(Locale.US, "%.2f", trade.km)));
    }

    @Test
    public void refusedUnlockClosesWithTheLockMessage() throws Exception {
        bike.key = "000000000000000000000000"; // the lock holds another secret: keys do not fit
        OpenBikeActivity screen = openAndAdvertise();
        await("refused", screen::isFinishing);
        assertFalse(lock.open);
        // The toast repeats the refusal message the lock sent back.
        assertEquals("加密验证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.bType);
    }

    @Test
    public void refusedRentSendsNoUnlock() throws Exception {
        account.depositCents = 0; // no deposit: Rent answers 502
        OpenBikeActivity screen = openAndAdvertise();
        await("rent refused tip", () -> ShadowDialog.getLatestDialog() != null);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg);
        assertEquals(screen.getString(R.string.open_rent_error), tip.getText().toString());
        // Only one message was sent to the lock, with the prefix checked below; no unlock followed
        // the refused Rent.
        assertEquals(1, lock.received.size());
        assertFalse(lock.open);
        assertTrue(lock.received.get(0).startsWith("67740081"));
        // The refused Rent left no trade open for the account.
        assertEquals(null, server.state().currentTrade(account.usercode));
    }

    @Test
    public void bluetoothOffFailsTheScan() throws Exception {
        // With the adapter off and disabled, the scan fails: the screen shows ble_scan_fail and
        // finishes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBikeActivity.class).putExtra("lockNo", bike.lockNo);
        OpenBikeActivity screen = Robolectric.buildActivity(OpenBikeActivity.class, intent).setup().get();
        await("scan failed", screen::isFinishing);
        assertEquals(screen.getString(R.string.ble_scan_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the screen just as the scan starts (on the scanner's timer thread) stops that scan. */
    @Test
    @Config(shadows = HeldAdapter.class)
    public void leavingWhileTheScanStartsStopsIt() throws Exception {
        // held opens when the timer thread enters getState; go opens when the test releases it.
        HeldAdapter.held = new CountDownLatch(1);
        HeldAdapter.go = new CountDownLatch(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBikeActivity.class).putExtra("lockNo", bike.lockNo);
        ActivityController<OpenBikeActivity> c = Robolectric.buildActivity(OpenBikeActivity.class, intent).setup();
        // The scan start is now parked inside getState on the timer thread.
        await("scan starting", () -> HeldAdapter.held.getCount() == 0);
        // onDestroy stops and releases the service, which runs both on the main thread.
        c.pause().stop().destroy();
        // Runs whatever destroy posted to the main thread while the start is still held.
        shadowOf(Looper.getMainLooper()).idle();
        HeldAdapter.go.countDown();
        // Lets the held start go on and waits up to 5 s for its thread to end before checking that
        // no scan callback is left.
        HeldAdapter.timer.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /**
     * Holds the scan's start in its adapter check on the timer thread until the test lets it go,
     * or until the main thread waits for a lock that the timer thread holds.
     */
    @Implements(BluetoothAdapter.class)
    public static class HeldAdapter extends ShadowBluetoothAdapter {
        /**
         * volatile, because the test thread and the timer thread both read and write these fields.
         */
        static volatile CountDownLatch held, go;
        static volatile Thread timer;

        @Implementation
        protected int getState() {
            Thread main = Looper.getMainLooper().getThread();
            // Only a thread other than the main one is held, and only once, since held counts down
            // from 1.
            if (held != null && held.getCount() > 0 && Thread.currentThread() != main) {
                timer = Thread.currentThread();
                held.countDown();
                long end = System.currentTimeMillis() + 5000;
                try {
                    // Spins in 5 ms steps until go opens, 5 s pass, or the main thread is blocked
                    // on a monitor the timer thread owns, which would otherwise keep both threads
                    // waiting until the timeout.
                    while (!go.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end
                            && ManagementFactory.getThreadMXBean().getThreadInfo(main.getId()).getLockOwnerId() != timer.getId()) {
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Once released, reports the state of Robolectric's own shadow adapter.
            return super.getState();
        }
    }
}
