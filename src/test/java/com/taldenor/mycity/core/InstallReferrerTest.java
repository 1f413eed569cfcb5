/*
 * Robolectric tests of install data. One sends the install-referrer broadcast to the app's own
 * package and checks that the referrer is saved in the default shared preferences. The other
 * builds the backup agent named in the manifest and checks that its "prefs" helper names exactly
 * one file, the one those preferences are written to.
 */
package com.taldenor.mycity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theInstallBroadcastStoresItsReferrer() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=poster"));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=poster",
                PreferenceManager.getDefaultSharedPreferences(app).getString(InstallReceiver.KEY_REFERRER, null));
    }

    @Test
    public void theBackupAgentCoversTheFileThePreferencesAreIn() throws Exception {
        // The agent the system runs is the one the manifest names; its helper names the files it backs up.
        Application app = RuntimeEnvironment.getApplication();
        // Fails here if the manifest names no backup agent or one that is not a BackupAgentHelper.
        Class<? extends BackupAgentHelper> type = Class.forName(app.getApplicationInfo().backupAgentName)
                .asSubclass(BackupAgentHelper.class);
        BackupAgentHelper agent = Robolectric.buildBackupAgent(type).create().get();
        // Reads private fields of the framework's backup dispatcher and preferences helper by
        // reflection; "prefs" is the key the agent registered its helper under.
        Object helper = ((Map<?, ?>) field(agent.getDispatcher(), "mHelpers")).get("prefs");
        String[] files = (String[]) field(helper, "mPrefGroups");

        // commit rather than apply, so the preferences file is on disk before it is looked for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("user_id", 5).commit();
        assertEquals(1, files.length);
        assertTrue(new File(app.getDataDir(), "shared_prefs/" + files[0] + ".xml").isFile());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField only searches the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
