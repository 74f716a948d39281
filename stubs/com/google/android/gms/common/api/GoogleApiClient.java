// Stand-in for Play services' GoogleApiClient (the Play services app can't run here): connect() reports
// onConnected on the main thread; disconnect() stops the location updates requested through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, since connect here never fails, whereas Play services reports
         * failed connections to it.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The API is ignored here, whereas in Play services it picks what the client connects to.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    /**
     * Only onConnected is ever called; onConnectionSuspended never is.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            if (callbacks != null) {
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        for (Runnable stop : onDisconnect) {
            stop.run();
        }
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    /** Runs the given action at the next disconnect (used by LocationServices to stop its updates). */
    public void onDisconnect(Runnable action) {
        onDisconnect.add(action);
    }
}
