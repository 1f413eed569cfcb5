/*
 * Opens the info menu at Home with the fake server running, then stops the server. The feedback
 * send then fails with a toast, and the form and its send button stay usable. The other-apps
 * screen, with no list to fall back on, shows its error dialog, and its OK returns to Home.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldenor.mycity.core.ui.FeedbackActivity;
import com.taldenor.mycity.core.ui.OtherMyCityActivity;
import com.taldenor.mycity.gruyere.ui.HomeActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The info screens that need the server, once the connection is lost after the start. */
@RunWith(RobolectricTestRunner.class)
public class InfoOfflineTest {

    @Test
    public void feedbackGivesTheSendErrorAndOtherAppsTheErrorDialog() {
        AppHost host = TestHost.home("tap=topbar_action_info");
        // The server is stopped only after TestHost.home has finished, so start-up loading is
        // untouched and only these two screens meet the lost connection.
        AppHost.server().stop();

        host.play("tap-text=Send feedback");
        host.play("type=form_feedback_name:Ann");
        host.play("type=form_feedback_email:ann@example.org");
        host.play("type=form_feedback_message:Hi");
        host.play("tap=form_feedback_send_button");
        // All three fields are valid, so this toast can only come from the failed post and not
        // from the form check.
        assertEquals("Your message could not be sent. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(FeedbackActivity.class, host.top().getClass());
        // An enabled button after the failure lets the user retry without reopening the screen.
        assertTrue(host.findById("form_feedback_send_button").isEnabled());
        host.play("back");

        // Never loaded before, so no copy of the list is kept either.
        host.play("tap-text=Other city apps");
        // The screen still opens; the error shows on it rather than stopping the navigation.
        assertEquals(OtherMyCityActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("No internet connection. Please try again later."));
        host.play("tap-text=OK");
        assertEquals(HomeActivity.class, host.top().getClass());
    }
}
