/*
 * Checks ActionDispatcher's routing from a running activity: each page number given to dispatch or
 * startPageForResult must start a named activity class with the caller's Bundle extras, the page
 * number as the int extra "page", and any flags the route needs. Outgoing intents are read from
 * the Robolectric shadow of the activity current at the call, so each test builds and sets up an
 * activity before dispatching. One test drives the help screen's grid and list to check that they
 * use the same routes. Another builds the web screen from a routed intent to check the title and
 * URL it shows.
 */
package com.peltevo.dc.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.map.MapTestSupport;
import com.peltevo.dc.util.ActionDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActionDispatcher's page numbers open the screens their callers expect, from the current screen. */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {

    @Before
    public void setUp() {
        // Runs before each test so that the activities built below find the location service bound
        // when they are set up.
        MapTestSupport.bindLocationService();
    }

    @Test
    public void eachPageOpensItsScreenWithTheCallersExtras() throws Exception {
        // Built only so the dispatcher has a current activity; every routed intent is then read
        // back from this activity's shadow.
        WebActivity current = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The two arrays are parallel, so pages[i] must open screens[i]. Several page numbers,
        // such as 7, 21, 30 and 34, share BikeFeedbackActivity.
        int[] pages = {1, 3, 7, 10, 12, 14, 16, 17, 21, 23, 24, 25, 30, 32, 34};
        String[] screens = {"HomeActivity", "WebActivity", "BikeFeedbackActivity", "RechargeActivity",
                "RecordDetailActivity", "CertifyActivity", "DepositActivity", "AuthActivity",
                "BikeFeedbackActivity", "OpenBikeActivity", "OpenCompleteActivity", "PayChooseActivity",
                "BikeFeedbackActivity", "EditValueActivity", "BikeFeedbackActivity"};
        for (int i = 0; i < pages.length; i++) {
            Bundle bundle = new Bundle();
            // A distinct value per index, such as "v0" for page 1, proves that the extras reach
            // the matching intent and not an earlier one.
            bundle.putString("value", "v" + i);
            ActionDispatcher.INSTANCE.dispatch(pages[i], bundle);
            // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
            // start made by its own dispatch.
            Intent next = shadowOf(current).getNextStartedActivity();
            String name = "com.peltevo.dc.activity." + screens[i];
            assertEquals("page " + pages[i], name, next.getComponent().getClassName());
            assertEquals("v" + i, next.getStringExtra("value"));
            // The dispatcher adds the page number itself. The fallback 0 is not a page in the
            // table, so a missing extra fails here.
            assertEquals(pages[i], next.getIntExtra("page", 0));
            // Throws ClassNotFoundException, failing the test, if no class with the routed name
            // exists.
            Class.forName(name);
            // declared in the manifest, so Android would start it
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(current, name), 0));
        }
    }

    @Test
    public void helpScreenOpensTheReportPagesAndTheHelpPages() {
        // The help screen is set up on its own; clicking grid position 1 must open the feedback
        // screen as page 34.
        ServiceActivity help = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        android.widget.GridView grid = help.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent report = shadowOf(help).getNextStartedActivity();
        assertEquals(BikeFeedbackActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(34, report.getIntExtra("page", 0));
        android.widget.ListView list = help.findViewById(R.id.listView);
        // List row 2 must open the web screen with a fixed URL and, as its title, entry 2 of the
        // normalType string array, which keeps title and row aligned.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.rideshare.example/service/rentStep.jsp", page.getStringExtra("web_url"));
        assertEquals(help.getResources().getStringArray(R.array.normalType)[2], page.getStringExtra("title"));
    }

    @Test
    public void homeIsBroughtBackAndResultPagesReturnToTheCaller() {
        WebActivity current = Robolectric.buildActivity(WebActivity.class).setup().get();
        // A null bundle must still route. For page 1 the intent carries CLEAR_TOP and SINGLE_TOP,
        // so an existing home screen is brought back instead of a new one being stacked.
        ActionDispatcher.INSTANCE.dispatch(1, null);
        Intent home = shadowOf(current).getNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        Bundle pay = new Bundle();
        pay.putString("pay", "alipay");
        // startPageForResult must keep request code 1 and the given extras on the intent it starts
        // for result.
        ActionDispatcher.INSTANCE.startPageForResult(25, pay, 1);
        ShadowActivity.IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        assertEquals("alipay", forResult.intent.getStringExtra("pay"));
    }

    @Test
    public void webPageShowsItsUrlAndTitle() {
        WebActivity current = Robolectric.buildActivity(WebActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "https://app.bikeshare.example/service/terms/commitment.txt");
        bundle.putString("title", "Terms");
        // Page 3 routes to WebActivity, as in the table above. Its intent is then used to build a
        // second WebActivity, to check what that screen renders.
        ActionDispatcher.INSTANCE.dispatch(3, bundle);
        Intent next = shadowOf(current).getNextStartedActivity();

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("Terms", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // The web view must load exactly the URL that was passed in web_url.
        assertEquals("https://app.bikeshare.example/service/terms/commitment.txt", shadowOf(webView).getLastLoadedUrl());
    }
}
