package com.pelnezo.ivms8700.platform;

import java.util.Map;

/** Builds the platform stand-in with every area's paths. */
public final class Platform {

    private Platform() {
    }

    public static PlatformServer create(Map<String, String> settings) throws Exception {
        PlatformServer server = new PlatformServer(settings);
        // Each area registers its paths (PlatformServer.route) and keeps its own data.
        AccountApi.register(server);
        VideoApi.register(server);
        DoorApi.register(server);
        AlarmApi.register(server);
        MapApi.register(server);
        ParkApi.register(server);
        VisitorApi.register(server);
        MessageApi.register(server);
        ChainStoreApi.register(server);
        return server;
    }
}
