/*
 * Keeps a process-wide static cache of user state read from three SharedPreferences files: the
 * saved options, a visit counter with a rated flag, and whether the tutorial was shown. loadAll
 * fills the cache. Before it runs, getOptionsFor returns null, the counter is -1 and both flags
 * are false. Each writer stores to its file with apply and updates the cached field in the same
 * call, so getters see the new value at once. The counter and the rated flag together decide when
 * shouldShowRatingPrompt answers true.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import search.index.SearchEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences
{
    /**
     * Maps a priority to its saved codes, with each code listed once; it is null until loadOptions
     * runs.
     */
    private static Map<Integer, List<Integer>> optionMap;
    private static int visitedSolutionCount = -1;
    private static boolean tutorialPending;
    private static boolean wasRated;

    public static List<Integer> getOptionsFor(int option)
    {
        // Returns null both when nothing is loaded and when the priority has no saved codes;
        // otherwise it returns the cached list itself.
        if (optionMap != null && optionMap.containsKey(option))
            return optionMap.get(option);
        else
            return null;
    }

    public static boolean isTutorialPending()
    {
        return tutorialPending;
    }

    private static void loadOptions(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "OptionPreferences",
                Context.MODE_PRIVATE);
        if (prefs != null)
        {
            optionMap = new HashMap<>();
            for (String item : prefs.getAll().keySet())
            {
                // keys have the form "<priority>_<code>"
                String[] codes = item.split("_");
                // Only the presence of a key counts and stored values are ignored: "3_17" gives
                // addOption(3, 17). A key without an underscore, or with non-numeric parts,
                // throws.
                addOption(Integer.parseInt(codes[0]), Integer.parseInt(codes[1]));
            }
        }
    }

    private static void loadVisited(Context context)
    {
        SharedPreferences r = context.getSharedPreferences(
                "VisitedPreferences",
                Context.MODE_PRIVATE);

        // The key's presence is enough; its stored value is not read.
        wasRated = r.contains("was_rated");
        visitedSolutionCount = r.getInt("visited_solution_count", -1);
    }

    private static void loadTutorial(Context context)
    {
        SharedPreferences r = context.getSharedPreferences(
                "TutorialPreferences",
                Context.MODE_PRIVATE);

        tutorialPending = !r.contains("showed_tutorial");
    }

    public static void markRated(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "VisitedPreferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("was_rated", true);
        editor.apply();
        wasRated = true;
    }

    public static void incrementVisited(Context context)
    {
        // Counting stops once the app is marked rated.
        if (wasRated)
            return;
        SharedPreferences prefs = context.getSharedPreferences(
                "VisitedPreferences",
                Context.MODE_PRIVATE);

        // -1 means never counted, so the first visit stores 1. Each later visit adds one, e.g. 4
        // becomes 5.
        if (visitedSolutionCount != -1)
            visitedSolutionCount++;
        else
            visitedSolutionCount = 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("visited_solution_count", visitedSolutionCount);
        editor.apply();
    }

    public static void loadAll(Context context)
    {
        loadOptions(context);
        loadTutorial(context);
        loadVisited(context);
    }

    public static void markTutorialShown(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "TutorialPreferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("showed_tutorial", 1);
        editor.apply();
        tutorialPending = false;
    }

    private static void addOption(int priority, int code)
    {
        // Needs optionMap to exist, so loadAll must run before saveOption.
        if (optionMap.containsKey(priority))
        {
            if (optionMap.get(priority) == null)
                optionMap.put(priority, new ArrayList<>());

            if (!optionMap.get(priority).contains(code))
                optionMap.get(priority).add(code);
        }
        else
        {
            optionMap.put(priority, new ArrayList<>());
            optionMap.get(priority).add(code);
        }
    }

    public static void saveOption(SearchEntry parameterItem, Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "OptionPreferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(String.valueOf(parameterItem.getPriority()) + "_" +
                String.valueOf(parameterItem.getCode()), 1);
        editor.apply();
        addOption(parameterItem.getPriority(), parameterItem.getCode());
    }

    public static boolean shouldShowRatingPrompt()
    {
        // True only while unrated and at exactly 5, 12, 20, 30 or 50 visits. At 6 it is false, and
        // past 50 it never fires again.
        if (!wasRated &&
                (visitedSolutionCount == 5 ||
                        visitedSolutionCount == 12 ||
                        visitedSolutionCount == 20 ||
                        visitedSolutionCount == 30 ||
                        visitedSolutionCount == 50))
            return true;
        else
            return false;
    }

}
