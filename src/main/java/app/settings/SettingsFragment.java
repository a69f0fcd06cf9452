/*
 * Builds the settings screen in code with three options: the app language, the number of decimal
 * places, and whether results show as decimals. The host activity can treat it as a Screen. Each
 * option starts from the value AppPreferences reports. On change, the new string goes to
 * savePreference, which writes to the NaNSolversFiles store only when it differs from that value.
 * A write triggers the side effect for its option: a language change reloads language, registry
 * and favorites and sends the host back, and a precision change updates MathUtils. closeScreen
 * removes the fragment and asks NewMainActivity to refresh its content.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.screens.FragmentType;
import app.screens.favorite.FavoriteStore;
import app.core.expr.MathUtils;
import app.i18n.Translator;
import app.language.LanguageManager;
import app.entitlement.AppPreferences;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.FragmentHost;
import nan.ApplicationBase.Screen;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.LanguageSwitcher;
import nan.mathstudio.step.NewMainActivity;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class SettingsFragment extends PreferenceFragmentCompat implements Screen
{
    /**
     * isTopLevel returns this flag, so the screen reports itself as top level.
     */
    protected boolean backEnabled = true;
    /**
     * getHelpProvider and getActionProvider return these two fields unchanged.
     */
    protected FragmentType startFragment = FragmentType.MainFragment;
    protected app.screens.Screen startScreen = app.screens.Screen.Settings;
    protected String title;
    ListPreference decimalPref;
    /**
     * Opened in onCreatePreferences and used by savePreference, so savePreference depends on the
     * screen having been built.
     */
    private SharedPreferences prefs;

    SwitchPreferenceCompat resultsSwitch;
    ListPreference languagePref;

    public SettingsFragment()
    {
        super();
        setHasOptionsMenu(true);
        title = Translator.translate("Ustawienia");
    }

    /**
     * Removes this fragment from the activity's fragment manager with a closing transition. It
     * needs an attached activity, because getActivity is dereferenced directly.
     */
    private void replaceSelf()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    private void notifyActivityRefresh()
    {
        // Only a FragmentHost activity is told to go back; any other host gets no refresh.
        if (getActivity() instanceof FragmentHost)
        {
            FragmentHost activity = (FragmentHost) getActivity();
            activity.goBack();
        }
    }

    @Override
    public void closeScreen()
    {
        replaceSelf();
        // After the removal is scheduled, only a NewMainActivity host is asked to refresh its
        // content.
        if (getActivity() instanceof NewMainActivity)
        {
            NewMainActivity activity = (NewMainActivity) getActivity();
            activity.refreshContent();
        }
    }

    @Override
    public Fragment getFragment()
    {
        return this;
    }

    @Override
    public app.screens.Screen getActionProvider()
    {
        return startScreen;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public FragmentType getHelpProvider()
    {
        return startFragment;
    }


    @Override
    public boolean isNavigationLocked()
    {
        return false;
    }

    @Override
    public boolean isTopLevel()
    {
        return backEnabled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the base call leaves the settings screen with no menu items.
        menu.clear();
    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void openOption(Screen screen)
    {
        // Screens opened from here go to FragmentHost.attachScreen; with any other host the
        // request is dropped.
        if (getActivity() instanceof FragmentHost)
        {
            FragmentHost activity = (FragmentHost) getActivity();
            activity.attachScreen(screen);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        Context context = getPreferenceManager().getContext();
        // The screen is built in code rather than from an XML resource, and it is set on the
        // fragment at the end.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        prefs = context.getSharedPreferences(
                "NaNSolversFiles",
                Context.MODE_PRIVATE);

        PreferenceCategory category = new PreferenceCategory(context);
        category.setKey("general_category");
        category.setTitle(Translator.translate("Ustawienia ogólne"));
        screen.addPreference(category);

        languagePref = new ListPreference(context);
        CharSequence[] entries = LanguageManager.getLanguageNames(true);
        languagePref.setEntries(entries);

        CharSequence[] values = LanguageManager.getLanguageNames(true);
        // The first entry's value becomes "-1", while the other values stay equal to the language
        // names. This string is what savePreference compares and stores.
        values[0] = "-1";
        languagePref.setEntryValues(values);
        languagePref.setIcon(R.drawable.language);
        languagePref.setKey("language");
        languagePref.setTitle(Translator.translate("Wybierz język"));
        languagePref.setNegativeButtonText(Translator.translate("Anuluj"));
        languagePref.setDialogTitle(Translator.translate("Wybierz język"));
        category.addPreference(languagePref);
        // The value and summary come from the app.entitlement AppPreferences, not from the
        // app.settings class of the same name.
        languagePref.setValue(AppPreferences.getLanguageCode(context));
        languagePref.setSummary(AppPreferences.getLanguage(context));
        languagePref.setOnPreferenceChangeListener(new
                                                           Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The summary is set from the entry's name. The language is applied only when
                // savePreference reports a real change, so picking the current language changes
                // only the summary. Returning true also lets the ListPreference persist the value
                // in its own store, separate from the NaNSolversFiles write.
                String stringValue = newValue.toString();
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(listPreference.getEntries()[index]);
                if (savePreference(preference.getKey(), stringValue))
                    applyLanguage(context, stringValue);
                return true;
            }
        });


        decimalPref = new ListPreference(context);
        // Entries and values are the same digits 2 to 8, so the summary taken from the entry value
        // below matches the label the user picked.
        String[] decimalPlace = {"2", "3", "4", "5", "6", "7", "8"};
        decimalPref.setEntries(decimalPlace);
        decimalPref.setIcon(R.drawable.decimal_places);
        String[] decimalPlaceValue = {"2", "3", "4", "5", "6", "7", "8"};
        decimalPref.setEntryValues(decimalPlaceValue);
        decimalPref.setKey("decimalPrecision");
        decimalPref.setTitle(Translator.translate("Ilość miejsc po przecinku"));
        decimalPref.setNegativeButtonText(Translator.translate("Anuluj"));
        decimalPref.setDialogTitle(Translator.translate("Wybierz ilość miejsc po przecinku"));
        category.addPreference(decimalPref);

        // The stored precision is shown as text, e.g. 4 becomes "4", which matches one of the
        // entry values when it lies in 2 to 8.
        String value = Integer.toString(AppPreferences.getDecimalPrecision(context));
        decimalPref.setValue(value);
        decimalPref.setSummary(value);
        decimalPref.setOnPreferenceChangeListener(new
                                                          Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String stringValue = newValue.toString();
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(listPreference.getEntryValues()[index]);
                if (savePreference(preference.getKey(), stringValue))
                {
                    // MathUtils changes only on a real change. Picking "6" with 4 stored writes 6
                    // and sets precision 6, while picking "4" changes nothing beyond the summary.
                    int propertyValue = Integer.valueOf(stringValue);
                    MathUtils.setPrecision(propertyValue);
                }
                return true;
            }
        });

        resultsSwitch = new SwitchPreferenceCompat(context);
        resultsSwitch.setKey("resultsInDecimal");
        resultsSwitch.setTitle(Translator.translate("Wyniki jako liczby dziesiętne"));
        resultsSwitch.setIcon(R.drawable.show_as_decimals);
        category.addPreference(resultsSwitch);
        resultsSwitch.setChecked(AppPreferences.isResultsInDecimal(context));
        String summary = Translator.translate("Jeśli włączone to wyniki obliczeń będą prezentowane jako liczby dziesiętne");
        // When the translation comes back as "-", the switch is left without a summary.
        if (!summary.equals("-"))
            resultsSwitch.setSummary(summary);
        resultsSwitch.setOnPreferenceChangeListener(new
                                                            Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String stringValue = newValue.toString();
                // newValue is a Boolean here, so the string is "true" or "false". No further
                // action depends on the result of savePreference.
                savePreference(preference.getKey(), stringValue);
                return true;
            }
        });
        // Set last, once all three preferences are in place.
        setPreferenceScreen(screen);
    }

    /**
     * Called only from the language listener after savePreference has committed the new value, so
     * the language code is already stored when LanguageSwitcher runs.
     */
    private void applyLanguage(Context context, String stringValue)
    {
        LanguageSwitcher.apply(
                context,
                context.getAssets(),
                context.getResources(),
                stringValue
        );

// drop cached registry
        ModuleRegistryHolder.release();

// refresh UI
        notifyActivityRefresh();

// reload favorites
        FavoriteStore.loadFavorites(context);
    }

    /**
     * Compares the new value with what AppPreferences reports for the key, and writes it with
     * commit, which saves synchronously, only if they differ. It returns true only for such a
     * write, and false for an unchanged value or any other key.
     */
    private boolean savePreference(String key, String stringValue)
    {
        Context context = getPreferenceManager().getContext();
        if (key.equals("language"))
        {
            if (!AppPreferences.getLanguageCode(context).equals(stringValue))
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language", stringValue);
                editor.commit();
                return true;
            }
        }
        else if (key.equals("decimalPrecision"))
        {
            // The value comes from the entry list, so it is one of "2" to "8"; a non-numeric
            // string would throw NumberFormatException.
            int intValue = Integer.valueOf(stringValue);
            if (AppPreferences.getDecimalPrecision(context) != intValue)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("decimalPrecision", Integer.valueOf(stringValue));
                editor.commit();
                return true;
            }
        }
        else if (key.equals("resultsInDecimal"))
        {
            // Boolean.valueOf is true only for "true" in any letter case; every other string reads
            // as false.
            boolean booleanValue = Boolean.valueOf(stringValue);
            if (AppPreferences.isResultsInDecimal(context) != booleanValue)
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("resultsInDecimal", Boolean.valueOf(stringValue));
                editor.commit();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCallbacks(ScreenData callbacks)
    {

    }
}
