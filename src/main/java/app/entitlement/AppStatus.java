/*
 * Reports readiness by asking the FeatureProvider registered in AppPreferences whether it is
 * premium, so AppPreferences.init must run first.
 */
package app.entitlement;

/**
 * Klasa odpowiedzialna za stan aplikacji
 *
 */
public class AppStatus
{
	public static void ensureReady() {
        FeatureProvider provider = AppPreferences.getProvider();
        if (provider.isPremium()) {
        } else {
            return;
        }
    }

	public static boolean isReady() {
        FeatureProvider provider = AppPreferences.getProvider();
        return provider.isPremium();
    }
}
