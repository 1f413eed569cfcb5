package com.taldenor.mycity.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theInstallBroadcastStoresItsReferrer() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=poster"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=poster",
                PreferenceManager.getDefaultSharedPreferences(app).getString(InstallReceiver.KEY_REFERRER, null));
    }
}
