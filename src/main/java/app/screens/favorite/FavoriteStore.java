/*
 * Keeps the user's favorite options both in private SharedPreferences and in a static in-memory
 * map from group id to option ids. Adding or removing writes the preference key first and then
 * updates the map, while loadFavorites rebuilds the map from every stored key. A static changed
 * flag is set by each map update and cleared by getFavoriteOptions, which turns the map into
 * SearchEntry objects through the module registry. FavoriteFragment uses that flag to decide when
 * to reload.
 */
package app.screens.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import nan.mathstudio.step.catalog.ModuleRegistryHolder;
import search.index.SearchEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteStore {
    private static Map<Integer, List<Integer>> favoritesMap;
    private static boolean changed;

    public static void addFavorite(int group, int option, Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("FavoritePreferences", Context.MODE_PRIVATE).edit();
        // Keys are group and option joined by an underscore; for example, group 3 and option 7
        // give "3_7". Loading reads only the keys, not the stored value.
        editor.putInt(String.valueOf(group) + "_" + String.valueOf(option), 1);
        editor.apply();
        addToMap(group, option);
    }

    public static boolean isFavorite(int group, int option) {
        if (favoritesMap == null || favoritesMap.size() == 0) {
            return false;
        }

        if (!favoritesMap.containsKey(group)) {
            return false;
        }

        return favoritesMap.get(group).contains(option);
    }

    private static void removeFromMap(int group, int option) {
        if (favoritesMap == null) {
            return;
        }
        if (favoritesMap.containsKey(group)) {
            // Boxing the option makes List.remove drop the element equal to it, not the element at
            // that index.
            favoritesMap.get(group).remove(Integer.valueOf(option));
        }
        // The flag is set even when the option was not in the list.
        changed = true;
    }

    public static void removeFavorite(int group, int option, Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("FavoritePreferences", Context.MODE_PRIVATE).edit();
        editor.remove(String.valueOf(group) + "_" + String.valueOf(option));
        editor.apply();
        removeFromMap(group, option);
    }

    public static void loadFavorites(Context ctx) {
        loadFromPreferences(ctx);
    }

    private static void addToMap(int group, int option) {
        if (favoritesMap == null) {
            favoritesMap = new HashMap<>();
        }
        if (favoritesMap.containsKey(group)) {
            if (favoritesMap.get(group) == null) {
                favoritesMap.put(group, new ArrayList<>());
            }
            if (!favoritesMap.get(group).contains(option)) {
                favoritesMap.get(group).add(option);
            }
        } else {
            favoritesMap.put(group, new ArrayList<>());
            favoritesMap.get(group).add(option);
        }
        changed = true;
    }

    private static void loadFromPreferences(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("FavoritePreferences", Context.MODE_PRIVATE);
        Map<String, ?> favorites = null;
        if (preferences != null) {
            // Starts from a fresh map, so repeated loads replace the in-memory state instead of
            // merging into it.
            favoritesMap = new HashMap<>();
            favorites = preferences.getAll();
            Set<String> keySet = favorites.keySet();
            // keys have the form "<group>_<option>"
            for (String s : keySet) {
                String[] tmp = s.split("_");
                // A key without an underscore, or with non-numeric parts, makes the array access
                // or parseInt throw.
                addToMap(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]));
            }
        }
    }

    public static List<SearchEntry> getFavoriteOptions() {
        if (favoritesMap == null) {
            // Returns null rather than an empty list until something has loaded or added
            // favorites.
            return null;
        }

        List<SearchEntry> result = new ArrayList<>();
        Set<Integer> keys = favoritesMap.keySet();
        for (int group : keys) {
            List<Integer> optionList = favoritesMap.get(group);
            for (int option : optionList) {
                SearchEntry item = ModuleRegistryHolder.findItem(group, option);
                result.add(item);
            }
        }

        changed = false;
        return result;
    }

    public static boolean hasChanges() {
        return changed;
    }
}
