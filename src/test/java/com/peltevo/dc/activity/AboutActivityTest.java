package com.peltevo.dc.activity;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.widget.ProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.peltevo.dc.map.MapTestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About: version name and the Bugly Beta upgrade check (no upgrade server here). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndUpgradeState() throws Exception {
        MapTestSupport.bindLocationService();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(info.versionName == null ? "" : info.versionName,
                ((TextView) activity.findViewById(R.id.tv_about_versioncode)).getText().toString());

        // No upgrade strategy from a server: the button reports the installed version as newest.
        ProgressButton button = (ProgressButton) activity.findViewById(R.id.progressButton);
        String newest = activity.getString(R.string.update_newest);
        assertEquals(newest, button.getText().toString());

        // A check without a server downloads nothing: the state stays.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newest, button.getText().toString());
        assertEquals(0, button.getProgress());
    }
}
