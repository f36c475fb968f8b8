/*
 * Tests the jobs that HomeActivity's menu starts through dialog fragments and alert dialogs,
 * against a BackendServer whose State each test seeds and then reads back. setUp signs an account
 * in and builds HomeActivity. Each test clicks a menu item and finds the dialog by fragment tag
 * (dialogView) or as the newest AlertDialog (alertAfter). It types into the dialog, clicks, and
 * then awaits the server state or a toast, because the requests answer asynchronously. tearDown
 * dismisses every dialog through DialogUtils and clears AppState.currentLocation, static state
 * that would otherwise reach the next test.
 */
package com.peltevo.dc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.model.GeoPoint;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.peltevo.dc.activity.AccountTestSupport.click;
import static com.peltevo.dc.activity.AccountTestSupport.latestToast;
import static com.peltevo.dc.activity.AccountTestSupport.nextStarted;
import static com.peltevo.dc.activity.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs Home's menu opens with the dialogs (HomeJobs), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The ID number that the card and identity checks accept.
     */
    private static final String ID_NO = "11010519491231002X";
    /**
     * Station, bike and user are all placed at this one point, so the station dialog lists the
     * dock.
     */
    private static final double LAT = 31.2304, LNG = 121.4737;

    private BackendServer server;
    private State state;
    private State.Account account;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startBackend();
        state = server.state();
        account = AccountTestSupport.signedIn(server, "13800000111");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogUtils.dismissAll();
        AppState.currentLocation = null;
        server.stop();
    }

    /**
     * Wraps waitUntil with a 10000 ms limit, and names what was awaited in the failure message.
     */
    private void await(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        assertTrue("timed out waiting for " + what, AccountTestSupport.waitUntil(cond, 10000));
    }

    private void menu(int id) {
        shadowOf(home).clickMenuItem(id);
    }

    /**
     * A fragment can be found before its Dialog exists, so the wait requires both. The decor view
     * is the root from which the dialog's fields are found.
     */
    private View dialogView(String tag) throws Exception {
        await("dialog " + tag, () -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * Waits for the newest AlertDialog to differ from previous. With null, any alert dialog
     * satisfies the wait.
     */
    private AlertDialog alertAfter(AlertDialog previous) throws Exception {
        await("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** Station list, bike list, RentRequest, then the code from the dock (RentCaptcha). */
    private State.Bike rentAtDock() throws Exception {
        // The bike is docked at S1 and the account gets the server's deposit and 1000 cents of
        // balance, so the rent can go through. The current location is set at the dock.
        state.addStation("S1", "Dock One", "AA:BB:CC:DD:EE:01", LAT, LNG);
        State.Bike bike = state.addBike("B100", "100000000000000001", LAT, LNG, "S1");
        account.depositCents = state.depositCents;
        account.balanceCents = 1000;
        AppState.currentLocation = new GeoPoint(LAT, LNG, 5f);

        menu(R.id.menu_dock_rent);
        ListView stations = (ListView) dialogView("station").findViewById(R.id.listView);
        // Finds the row of S1 by station code, since the order of the station list is not assumed.
        int mine = -1;
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            if ("S1".equals(((StationBean) stations.getAdapter().getItem(i)).getStationCode())) mine = i;
        }
        stations.performItemClick(null, mine, mine);
        AlertDialog locks = alertAfter(null);
        // The alert lists the dock's locks; item 0 is the only bike seeded here.
        shadowOf(locks).clickOnItem(0);
        View code = dialogView("lock");
        // The server holds exactly one dock rent here. The code is taken from it, as if read from
        // the dock.
        State.DockRent rent = state.dockRents.values().iterator().next();
        assertEquals("B100", rent.bikeNo);
        // an incomplete code is not sent
        type(code, R.id.etNum1, rent.code.substring(0, 1));
        click(code.findViewById(R.id.btnOK));
        assertEquals(text(R.string.dialog_lock_code_hint), latestToast());
        // Each of the four fields takes one digit, and the fourth takes the rest of the code. No
        // further OK click follows: the test waits for the ride to start after the last digit is
        // typed.
        type(code, R.id.etNum2, rent.code.substring(1, 2));
        type(code, R.id.etNum3, rent.code.substring(2, 3));
        type(code, R.id.etNum4, rent.code.substring(3));
        await("ride", () -> state.currentTrade(account.usercode) != null);
        await("toast", () -> text(R.string.dock_rent_done).equals(latestToast()));
        return bike;
    }

    @Test
    public void rentAtDockByCode() throws Exception {
        State.Bike bike = rentAtDock();
        // The started trade is the one recorded on the rented bike.
        assertEquals(state.currentTrade(account.usercode).tradeId, bike.tradeId);
    }

    @Test
    public void returnNowEndsTheRide() throws Exception {
        rentAtDock();
        menu(R.id.menu_return_now);
        // The quick-return dialog's OK must end the current trade and show the return toast.
        click(dialogView("quick").findViewById(R.id.btnOK));
        await("return", () -> state.currentTrade(account.usercode) == null);
        await("toast", () -> text(R.string.return_done).equals(latestToast()));
    }

    @Test
    public void virtualCardOpenAndRevoke() throws Exception {
        menu(R.id.menu_virtual_card);
        View form = dialogView("virtual");
        type(form, R.id.etName, "LiLei");
        click(form.findViewById(R.id.btnOK));
        // With only the name filled, the form reports empty input. "12345" then fails the card
        // check. Only a valid ID number creates the virtual card.
        assertEquals(text(R.string.bind_input_empty), latestToast());
        type(form, R.id.etCard, "12345");
        click(form.findViewById(R.id.btnOK));
        assertEquals(text(R.string.bind_card_error), latestToast());
        type(form, R.id.etCard, ID_NO);
        click(form.findViewById(R.id.btnOK));
        await("card", () -> account.virtualCard != null);

        // Opening the same item with a card already issued shows a status alert; its positive
        // button revokes the card.
        menu(R.id.menu_virtual_card);
        AlertDialog status = alertAfter(null);
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("revoked", () -> account.virtualCard == null);
        await("toast", () -> text(R.string.virtual_revoked).equals(latestToast()));
    }

    @Test
    public void icCardBindAndUnbind() throws Exception {
        menu(R.id.menu_ic_card);
        View form = dialogView("bind");
        // Clicking OK on an empty form reports empty input, and nothing is bound.
        click(form.findViewById(R.id.btnOK));
        assertEquals(text(R.string.bind_input_empty), latestToast());
        type(form, R.id.inputName, "LiLei");
        type(form, R.id.inputCard, "12345");
        type(form, R.id.inputIC, "88001122334455");
        click(form.findViewById(R.id.btnOK));
        // The invalid ID number is stopped before sending, so the account has no IC card yet.
        assertEquals(text(R.string.error_invalid_card), latestToast());
        assertNull(account.icCard);
        // typing into a field clears its error mark (TextView hides an unchanged error on an edit)
        ((TextView) form.findViewById(R.id.inputCard)).setError(null);
        type(form, R.id.inputCard, ID_NO);
        click(form.findViewById(R.id.btnOK));
        await("bound", () -> "88001122334455".equals(account.icCard));

        menu(R.id.menu_ic_card);
        alertAfter(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("unbound", () -> account.icCard == null);
    }

    @Test
    public void withdrawOpensWithdrawScreenWithAmount() throws Exception {
        // 1250 cents is passed to WithdrawActivity as "12.50", and the server sets the balance to
        // zero.
        account.balanceCents = 1250;
        menu(R.id.menu_withdraw);
        click(dialogView("withdraw").findViewById(R.id.btnOK));
        Intent next = nextStarted(10000);
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12.50", next.getStringExtra("money"));
        assertEquals(0, account.balanceCents);
    }

    @Test
    public void packagesAreListedByProduct() throws Exception {
        // The group count must match the number of distinct product ids among all the server's
        // packages, including any already in state. The package added here is one more entry in
        // that set.
        State.Package p = new State.Package();
        p.productId = 3;
        p.name = "Month";
        p.costCents = 1500;
        p.days = 30;
        state.packages.add(p);
        menu(R.id.menu_packages);
        AlertDialog dialog = alertAfter(null);
        ExpandableListView list = (ExpandableListView) shadowOf(dialog).getView();
        java.util.Set<Integer> products = new java.util.HashSet<>();
        for (State.Package each : state.packages) products.add(each.productId);
        assertEquals(products.size(), list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pickedPackageStaysHighlightedAfterCollapse() throws Exception {
        // Reuses the previous test so that the packages dialog is already open.
        packagesAreListedByProduct();
        ExpandableListView list = (ExpandableListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        list.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.GridView grid = list.findViewById(R.id.scrollGridView);
        // Picking tile 0 and then collapsing and expanding the group rebuilds the grid. The fresh
        // tile must still carry the picked background, shape_stroke_green.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        list.collapseGroup(0);
        list.expandGroup(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid = list.findViewById(R.id.scrollGridView);
        View tile = grid.getChildAt(0).findViewById(R.id.layPackage);
        assertEquals(R.drawable.shape_stroke_green, shadowOf(tile.getBackground()).getCreatedFromResId());
    }

    @Test
    public void lockRowsShowTheirOwnBike() throws Exception {
        state.addStation("S1", "Dock One", "AA:BB:CC:DD:EE:01", LAT, LNG);
        // Thirty bikes, B10 to B39, plus one with an empty number, all at S1. Scrolling to the end
        // makes the list reuse row views, and the last row must show its own empty number rather
        // than one left over from a reused row.
        for (int i = 10; i < 40; i++) state.addBike("B" + i, "1000000000000000" + i, LAT, LNG, "S1");
        state.addBike("", "100000000000000040", LAT, LNG, "S1");
        AppState.currentLocation = new GeoPoint(LAT, LNG, 5f);
        menu(R.id.menu_dock_rent);
        ListView stations = (ListView) dialogView("station").findViewById(R.id.listView);
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            if ("S1".equals(((StationBean) stations.getAdapter().getItem(i)).getStationCode())) stations.performItemClick(null, i, i);
        }
        ListView rows = alertAfter(null).getListView();
        // Selecting the last row and idling the looper lays out the bottom of the list before the
        // last child is read.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("", ((TextView) last.findViewById(R.id.tvBike)).getText().toString());
    }

    @Test
    public void myFeedbackListsRepliesAndOpensFeedbackKinds() throws Exception {
        // The feedback carries a photo key. The list item must turn that key into the server's
        // file URL, server.url() + "/files/" + key.
        State.Feedback f = new State.Feedback();
        f.id = 1;
        f.usercode = account.usercode;
        f.content = "Brake is loose";
        f.createTime = "2026-01-01 10:00:00";
        f.reply = "Fixed";
        State.StoredFile photo = new State.StoredFile();
        photo.key = f.picKey = "brake-photo";
        state.files.put(photo.key, photo);
        state.feedback.add(f);
        menu(R.id.menu_my_feedback);
        AlertDialog dialog = alertAfter(null);
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals(server.url() + "/files/brake-photo",
                ((com.peltevo.dc.beans.FeedBack) dialog.getListView().getAdapter().getItem(0)).getPicKey());
        // The positive button opens the feedback kinds. Kind 1 starts BikeFeedbackActivity with
        // page 30.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView kinds = (ListView) dialogView("feedback").findViewById(R.id.listView);
        kinds.performItemClick(null, 1, 1);
        Intent next = nextStarted(10000);
        assertEquals(BikeFeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(30, next.getIntExtra("page", 0));
    }

    @Test
    public void locationUploadAndLogout() throws Exception {
        // A location update must reach the server and be stored as the account's position.
        home.onLocationUpdate(LAT, LNG);
        await("upload", () -> !state.locationUploads.isEmpty());
        assertEquals(LAT, account.lat, 1e-6);

        menu(R.id.menu_logout);
        // Logging out empties the stored user id and shows the logout toast.
        await("signed out", () -> AppPreferences.getUserId().isEmpty());
        assertEquals(text(R.string.logout_done), latestToast());
    }
}
