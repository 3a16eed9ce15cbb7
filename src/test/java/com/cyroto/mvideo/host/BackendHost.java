package com.cyroto.mvideo.host;

import com.cyroto.mvideo.stub.backend.BackendServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The host's part: before each App.onCreate, makes sure the backend stand-in runs on this machine (once per
 * test JVM, port -Dbackend.port, else any free one) and points the app's BASE_URL setting at it.
 */
public class BackendHost implements TestEnvironmentLifecyclePlugin {
    private static BackendServer server;

    @Override
    public void onSetupApplicationState() {
        synchronized (BackendHost.class) {
            if (System.getProperty("mvideo.base_url") != null) return;
            try {
                server = BackendServer.start(Integer.getInteger("backend.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("mvideo.base_url", server.baseUrl());
        }
    }
}
