package com.peltevo.dc.activity;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.widget.ProgressButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.peltevo.dc.map.MapTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import static com.peltevo.dc.activity.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About: version name and the Bugly Beta upgrade check from the local upgrade source. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("bikeshare.upgrade.version");
        System.clearProperty("bikeshare.upgrade.apk");
    }

    @Test
    public void showsVersionAndUpgradeState() throws Exception {
        MapTestSupport.bindLocationService();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(info.versionName == null ? "" : info.versionName,
                ((TextView) activity.findViewById(R.id.tv_about_versioncode)).getText().toString());

        // No download running: the button reports the installed version as newest.
        final ProgressButton button = (ProgressButton) activity.findViewById(R.id.progressButton);
        String newest = activity.getString(R.string.update_newest);
        assertEquals(newest, button.getText().toString());

        // No upgrade source: the check answers up to date.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(newest, button.getText().toString());
        assertEquals(0, button.getProgress());

        // A newer version whose file is missing: the download fails.
        File apk = File.createTempFile("upgrade", ".apk");
        assertTrue(apk.delete());
        System.setProperty("bikeshare.upgrade.version", String.valueOf(info.versionCode + 1));
        System.setProperty("bikeshare.upgrade.apk", apk.getPath());
        button.performClick();
        final String fail = activity.getString(R.string.update_fail);
        assertTrue(waitUntil(10000, () -> fail.equals(button.getText().toString())));

        // The file is there: it is downloaded in steps, then the button shows it complete.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[20000]);
        }
        button.performClick();
        final String done = activity.getString(R.string.update_success);
        assertTrue(waitUntil(10000, () -> done.equals(button.getText().toString())));
        assertEquals(20000, new File(activity.getCacheDir(), "upgrade-" + (info.versionCode + 1) + ".apk").length());
    }
}
