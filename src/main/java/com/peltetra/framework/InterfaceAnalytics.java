/*
 * The calls an analytics plug-in answers. RSDKPlatform keeps one per analytics plug-in and sends
 * every platform analytics call to each.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * An analytics plug-in. RSDKPlatform hands it each event as logEvent(id, values).
 */
public interface InterfaceAnalytics {

    String getSDKVersion();

    String getPluginVersion();

    String getPluginId();

    void startSession();

    void stopSession();

    void setSessionContinueMillis(int millis);

    void setCaptureUncaughtException(boolean capture);

    void setDebugMode(boolean debug);

    void logError(String errorId, String message);

    void logEvent(String eventId);

    /**
     * data holds the info's non-null fields by name. RSDKPlatform builds a new table for each
     * plug-in, so changing it affects no other plug-in.
     */
    void logEvent(String eventId, Hashtable<String, String> data);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);
}
