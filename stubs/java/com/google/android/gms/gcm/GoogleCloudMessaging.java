// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), a push service that is not
// rebuilt here. No push server can be reached, so registration fails as the real one reports it:
// INVALID_SENDER for a sender id that is not a project number, SERVICE_NOT_AVAILABLE otherwise.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... pSenderIds) throws IOException {
        for (String senderId : pSenderIds) {
            if (!senderId.matches("[0-9]+")) {
                throw new IOException("INVALID_SENDER");
            }
        }
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
