package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldenor.mycity.gruyere.ui.LauncherActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The start with the server down: the error dialog names the error, and the app waits for no one. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @BeforeClass
    public static void pointAtAClosedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("mycity.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/v2/");
        }
    }

    @Test
    public void theLoadEndsInTheErrorDialog() {
        AppHost host = TestHost.home();
        assertEquals(LauncherActivity.class, host.top().getClass());
        assertTrue(host.describe(), host.topDialog() != null && host.texts().contains("REGIONS_ERROR"));
    }
}
