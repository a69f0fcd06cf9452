/*
 * Keeps one lazily built ModuleRegistry in a static field. getInstance creates and registers it on
 * first use. refresh, release and findItem act on whatever instance exists, and findItem never
 * creates one. initForActivity loads preferences and favourites for an activity, then sets up ads
 * only when the edition is unlocked.
 */
package nan.mathstudio.step.catalog;

import android.app.Activity;
import android.content.Context;

import search.index.SearchEntry;

import app.ads.AdsManager;
import app.screens.favorite.FavoriteStore;
import app.settings.AppPreferences;

import nan.mathstudio.step.EditionGate;

public class ModuleRegistryHolder {

    private static ModuleRegistry instance;

    public static ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
            instance.registerModules();
        }
        return instance;
    }

    /** Calls clearGroups on the registry if one exists. */
    public static void refresh() {
        // Clears the groups but keeps the instance, so a later getInstance returns the emptied
        // registry without calling registerModules again.
        if (instance != null) instance.clearGroups();
    }

    /** Disposes the registry and builds a new one. */
    public static void release() {
        if (instance != null) instance.dispose();
        instance = null;
        // Rebuilt at once, so a populated registry exists after release returns.
        getInstance();
    }

    /** Looks up an entry in the registry; null if no registry exists. */
    public static SearchEntry findItem(int groupId, int itemId) {
        if (instance != null) return instance.findEntry(groupId, itemId);
        return null;
    }

    public static void initForActivity(Activity activity) {
        // These two loads run whatever the unlock check below returns.
        AppPreferences.loadAll(activity);
        FavoriteStore.loadFavorites(activity);

        if (EditionGate.isEditionUnlocked(activity)) {
            AdsManager.loadAdsSetting(activity);
            AdsManager.prepareActivity(activity);
            AdsManager.releaseActivity(activity);
            AdsManager.prepareContext((Context) activity);
        }
    }
}
