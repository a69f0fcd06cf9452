package nan.mathstudio.step;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.Locale;

import app.language.LanguageManager;

/**
 * Puts the language chosen in the settings into effect for Translator. The value is a language's
 * own name as LanguageManager lists it, or "-1" for the device's language, which is looked up
 * under its own name too (e.g. "Deutsch"); a language without a file falls back to English.
 */
public class LanguageSwitcher {

    public static void apply(Context context, AssetManager assets, Resources resources, String value) {
        if (value.equals("-1")) {
            Locale locale = resources.getConfiguration().locale;
            value = locale.getDisplayLanguage(locale);
        }
        new LanguageManager(null).loadLanguage(assets, value);
    }
}
