/*
 * Provides analytics entry points whose bodies are empty, so calls record nothing.
 */
package app.analytics;

import android.content.Context;

public class AnalyticsLogger {

    public static void initAnalytics(Context ctx) {
    }

    public static void logEvent(String eventType, String eventValue) {
    }
}
