// Stand-in for Google Play services' API client (com.google.android.gms.common.api). The services
// behind it run in this process, so connecting always succeeds: connect() posts onConnected to the
// main thread, as the real client reports it once the host service has answered.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Context pContext, List<ConnectionCallbacks> pCallbacks) {
        mContext = pContext;
        mCallbacks = pCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Does nothing while connecting or connected. A disconnect() before the posted answer cancels it.
     */
    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Drops the connection, or the pending one. Throws IllegalStateException when the client was
     * not connected, as the app's caller expects.
     */
    public void disconnect() {
        boolean wasConnected = mConnected;
        mConnecting = false;
        mConnected = false;
        if (!wasConnected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle pConnectionHint);

        void onConnectionSuspended(int pCause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult pResult);
    }

    public static class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context pContext) {
            mContext = pContext;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
            mCallbacks.add(pCallbacks);
            return this;
        }

        /**
         * A connection here never fails, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener pListener) {
            return this;
        }

        /**
         * Every service is reached through the same client here, so the API needs no setup.
         */
        public Builder addApi(Api pApi) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }
}
