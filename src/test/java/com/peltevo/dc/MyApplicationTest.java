/*
 * Checks under Robolectric that the application Android builds from the manifest is a
 * TinkerContext, and that MyApplication.getInstance() afterwards returns an instance tied to that
 * same Application object, with a non-null component() and getWxApi() already set up.
 */
package com.peltevo.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's application (TinkerContext) starts MyApplication through Tinker's loader, and
 * MyApplication builds the app's component.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void manifestApplicationStartsMyApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TinkerContext);
        MyApplication app = MyApplication.getInstance();
        assertNotNull(app);
        // assertSame compares identity, so a second Application created by MyApplication itself
        // would fail here.
        assertSame(RuntimeEnvironment.getApplication(), app.getApplication());
        assertNotNull(app.component());
        assertNotNull(app.getWxApi());
    }
}
