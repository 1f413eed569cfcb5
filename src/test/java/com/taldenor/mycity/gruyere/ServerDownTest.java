/*
 * Robolectric tests of a start with no server answering. Before any test, the API address is
 * pointed at a loopback port that was taken and then let go. The first test skips the assistant
 * and expects the launcher's error dialog to name one of three loads, with no module loaded. The
 * second goes through the assistant after the failure and expects the same error message again.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.modules.ModuleVisitGroups;
import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/** The start with the server down: the error dialog names the error, and the app waits for no one. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @BeforeClass
    public static void pointAtAClosedPort() throws IOException {
        // Port 0 takes any free loopback port. The socket is closed at the end of the try block,
        // so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is read while the socket still holds it, so the URL names that port.
            System.setProperty("mycity.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/v2/");
        }
    }

    @Test
    public void theLoadEndsInTheErrorDialog() {
        // Marking the assistant done makes the launch go straight to loading.
        MyCityCore.setAssistantCompleted(RuntimeEnvironment.getApplication(), LauncherActivity.ASSISTANT_VERSION);
        AppHost host = AppHost.launch();
        assertEquals(LauncherActivity.class, host.top().getClass());
        // The first request to fail names the error: regions, weather stations or applications.
        String message = ((TextView) host.topDialog().findViewById(android.R.id.message)).getText().toString();
        // Any of the three names is accepted, because which request fails first is not fixed.
        assertTrue(message, List.of("REGIONS_ERROR", "WEATHER_ERROR", "APPLICATIONS_ERROR").contains(message));
        // No module loaded: the visit groups module has no group.
        assertTrue(ModuleVisitGroups.getInstance().isEmpty());
    }

    @Test
    public void theAssistantDoneAfterTheLoadFailedShowsTheErrorAgain() {
        // The assistant is not marked done here, so it runs after the error dialog.
        AppHost host = AppHost.launch();
        String message = ((TextView) host.topDialog().findViewById(android.R.id.message)).getText().toString();
        for (String step : new String[] {"back", "tap-text=Continue", "tap-text=Continue", "tap=assistant_validate_action"}) {
            host.play(step);
        }
        // After the assistant's last step, the message from the first dialog must show again.
        assertTrue(host.texts().toString(), host.texts().contains(message));
    }
}
