/*
 * Wraps AppCenter Analytics behind a lazily created singleton. The instance methods each turn one
 * call into one event with a single named property, and all of them pass through track. The static
 * sendEvent posts a bare event with no properties.
 */
package io.nn.lpop;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The app's analytics wrapper; every event goes to AppCenter's Analytics.trackEvent. */
public class Analytics {
    private static Analytics instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setCurrentScreen(Object screen, String name) {
        track("Screen", "name", name);
    }

    public static void sendEvent(String event, Context context) {
        com.microsoft.appcenter.analytics.Analytics.trackEvent(event);
    }

    public void logEvent(String category, String action) {
        track(category, "action", action);
    }

    public void trackClick(Context context, String label) {
        track("Click", "label", label);
    }

    /**
     * Builds a fresh one-entry map for each event. For example, logEvent("Player", "open") sends
     * the event "Player" with {action=open}.
     */
    private static void track(String event, String key, String value) {
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);
        com.microsoft.appcenter.analytics.Analytics.trackEvent(event, properties);
    }
}
