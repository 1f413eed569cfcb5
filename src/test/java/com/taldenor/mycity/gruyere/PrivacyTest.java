/*
 * Robolectric test that fills in a visitor profile and a category rating, deletes the data from
 * the Privacy screen, and then checks both sides. On the fake server the visitor is gone from
 * AppHost.server().visitors(). On the device the user id, the assistant's completion, the stored
 * profile and the ratings are reset.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Privacy: deleting my data on the server and here, alone in its process so that the start
 * registers the visitor. No test presses back after a delete: the screen then ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void deletingMyDataDeletesTheVisitorAndResetsTheProfile() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = TestHost.home();
        // Age, gender, travel type and one rating are set first, so the reset below has something
        // to clear.
        Helpers.setAge(34, app);
        Helpers.setGender(MyCityConsts.EGender.FEMALE, app);
        Helpers.setTravelType(MyCityConsts.ETravelMode.COUPLE, app);
        PoiItemManager.getInstance().getRootCategories().iterator().next().setUserRating(5);
        // Checks that the rating of 5 took hold before the delete, so the later check proves a
        // reset.
        assertTrue(PoiItemManager.getInstance().getAllCategoriesForJson().contains("\"grade\":5"));
        int userId = Helpers.getUserId(app);
        // The visitor was registered on the fake server at start, under this user id.
        assertTrue(AppHost.server().visitors().containsKey(userId));

        host.play("tap=topbar_action_info");
        host.play("tap-text=Privacy");
        // This step leads to the deletion; the rest of the test only reads its effects.
        host.play("tap=privacy_btn");

        assertFalse(AppHost.server().visitors().containsKey(userId));
        assertTrue(host.texts().contains("Your data has been deleted from our server."));
        assertNull(Helpers.getUserId(app));
        // The assistant counts as not done again, so the next start shows it.
        assertFalse(MyCityCore.isAssistantCompleted(app, LauncherActivity.ASSISTANT_VERSION));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains(Helpers.Prefs.PREF_INFO_BIRTHDAY));
        assertEquals(MyCityConsts.EGender.UNKNOWN.getId(), prefs.getInt(Helpers.Prefs.PREF_INFO_GENDER_TYPE, 0));
        assertEquals(MyCityConsts.ETravelMode.UNKNOWN.getId(), Helpers.getTravelType(app));
        // Fails if any grade starts with a digit other than 3, so the 5 set above must be back to
        // 3.
        assertFalse(PoiItemManager.getInstance().getAllCategoriesForJson().matches(".*\"grade\":[^3].*"));
    }
}
