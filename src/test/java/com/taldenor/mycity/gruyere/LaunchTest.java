/*
 * Runs the first start through AppHost.launch: the assistant's pages and the location question
 * lead to Home. The test then checks the loaded POIs and walks, the visitor the server recorded,
 * the fetched recommendations and an hourly alarm. A later launch in the same test sees the state
 * the first one left, so it skips the assistant but asks for location again. Leaving the assistant
 * with back does not mark it done. The last test checks that the done flag is kept separately for
 * each token.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.StatsManager;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.gruyere.ui.HomeActivity;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start: data loaded, the assistant, the location question, the core start, Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartRunsTheAssistantThenReachesHomeAndRegistersTheVisitor() {
        // Location refused on the first start: the flow goes on to Home and stays there.
        Application app = RuntimeEnvironment.getApplication();
        // The launch screen is recognised by the assistant's Location settings page.
        AppHost host = AppHost.launch();
        assertTrue(host.texts().contains("Location settings"));
        // In order: two Continue pages, the age field, the Female and As a couple choices,
        // validate, and then the location permission refused.
        for (String step : new String[] {"tap-text=Continue", "tap-text=Continue", "type=assistant_age:34",
                "tap-text=Female", "tap-text=As a couple", "tap=assistant_validate_action", "deny"}) {
            host.play(step);
        }

        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(MyCityCore.isAssistantCompleted(app, LauncherActivity.ASSISTANT_VERSION));
        // POI 101 and walk 301 being present means the data load had finished by the time Home
        // opened.
        assertNotNull(PoiItemManager.getInstance().get(101));
        assertNotNull(VisitItemManager.getInstance().get(301));
        // The visitor is posted with the profile, and the id the server gives is kept.
        Integer userId = Helpers.getUserId(app);
        assertNotNull(userId);
        // The fake server keys visitor bodies by the id it assigned, which is the id the app
        // stored.
        String visitor = AppHost.server().visitors().get(userId);
        // The body is the assertion message, so a failure shows what was sent. It must carry the
        // stored travel type and a birthday field.
        assertTrue(visitor, visitor.contains("\"travel_type\":" + Helpers.getTravelType(app)));
        assertTrue(visitor, visitor.contains("\"birthday\""));
        // Recommendations were fetched with it, and the hourly stats upload is scheduled.
        assertFalse(StatsManager.getInstance().needFetchRecommandations(app));
        assertTrue(PoiItemManager.getInstance().get(101).isRecommended());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm gives the alarm due first; its repeat interval must be one hour.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        host.play("wait=1");
        // After the wait step the app is still on Home, so the refused location does not move it
        // away later.
        assertEquals(HomeActivity.class, host.top().getClass());

        // The next start goes straight to Home, asking for location again since it was refused.
        AppHost again = AppHost.launch();
        // Answering allow is possible only because the permission is asked again on this start.
        again.play("allow");
        assertEquals(HomeActivity.class, again.top().getClass());
    }

    @Test
    public void aStartAfterLeavingTheAssistantShowsItAgainThoughTheDataIsLoaded() {
        // Back from the assistant's first page leaves before it is completed.
        AppHost.launch().play("back");
        AppHost again = AppHost.launch();
        assertTrue(again.texts().contains("Location settings"));
        // Validate works without the age, gender and company steps, which are skipped here.
        for (String step : new String[] {"tap-text=Continue", "tap-text=Continue", "tap=assistant_validate_action", "allow"}) {
            again.play(step);
        }
        assertEquals(HomeActivity.class, again.top().getClass());
    }

    @Test
    public void theAssistantIsDoneForItsUserTokenOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // The tokens are arbitrary strings: marking one as done leaves any other token not done,
        // and reset clears only the token given.
        MyCityCore.setAssistantCompleted(app, "token-a");
        assertTrue(MyCityCore.isAssistantCompleted(app, "token-a"));
        assertFalse(MyCityCore.isAssistantCompleted(app, "token-b"));
        MyCityCore.resetAssistantCompleted(app, "token-a");
        assertFalse(MyCityCore.isAssistantCompleted(app, "token-a"));
    }
}
