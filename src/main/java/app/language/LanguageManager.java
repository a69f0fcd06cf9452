/*
 * Maps language names to translation asset files and loads the chosen one into Translator. The map
 * is static, so each constructor call replaces it for all users, including getLanguageNames.
 * Passing null selects a built-in list of eleven languages.
 */
package app.language;

import android.content.res.AssetManager;

import app.i18n.Translator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Klasa zarządzająca językiem aplikacji
 *
 */
public final class LanguageManager
{
    /**
     * Until a LanguageManager is constructed this map is empty, so getLanguageNames returns either
     * nothing or only the system entry.
     */
    private static LinkedHashMap<String, String> languages = new LinkedHashMap<String, String>(3);

	public LanguageManager(LinkedHashMap<String, String> languageFilesMap)
	{
        if (languageFilesMap == null) {
            languages = new LinkedHashMap<String, String>(10);
            languages.put("English", "english.data");
            languages.put("Deutsch", "deutsch.data");
            languages.put("español", "espanol.data");
            languages.put("français", "francais.data");
            languages.put("italiano", "italiano.data");
            languages.put("Nederlands", "dutch.data");
            // polski has no file: choosing it clears translations, so strings appear exactly as
            // written in the code.
            languages.put("polski", null);
            languages.put("português", "portuguese.data");
            languages.put("română", "romanian.data");
            languages.put("русский", "russian.data");
            languages.put("Türkçe", "turkish.data");
        } else {
            languages = languageFilesMap;
        }
	}

    private String resolveFileName(String language) {
        // Unknown names fall back to the English file, so "-1" resolves to english.data. If
        // English itself has no file the recursion stops at null, because English is never retried
        // for itself.
        if (language.equalsIgnoreCase("polski")) {
            return null;
        } else {
            String fileName = languages.get(language);
            if (fileName == null) {
                fileName = language.equals("English") ? null : resolveFileName("English");
                if (fileName == null) return null;
            }
            return fileName;
        }
    }

    public void loadLanguage(AssetManager assetManager, String langCode)
    {
        String fileName = resolveFileName(langCode);
        if (fileName == null) {
            // Clearing the table disables translation, so Translator.translate returns every
            // string unchanged.
            Translator.setTranslations((Map<String, String>)null);
            return;
        }

        Map<String, String> translations = new HashMap<String, String>();
        InputStream inputStream = null;
        
        try {
            inputStream = assetManager.open("Languages/" + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String bufString;
            if (inputStream != null)
            {
                while ((bufString = br.readLine()) != null)
                {
                	// Only lines with exactly one separator count: "a>>>b" maps a to b, while
                	// "a>>>" splits into one part because trailing empty strings are dropped, so
                	// it is skipped. A repeated key keeps its last value.
                	String[] entry = bufString.split(">>>");
                	if (entry.length == 2)
                    {
                		translations.put(entry[0], entry[1]);
                    }
                }
            }
            inputStream.close();
         } catch (IOException e) {
             e.printStackTrace();
             // On a read failure the method returns before setTranslations, so the table already
             // in use stays in effect.
             return;
         } finally {
             if (inputStream != null) {
                 try {
                     inputStream.close();
                 } catch (IOException ignored) {
                 }
             }
         }
        
        Translator.setTranslations(translations);
    }
    
    /**
     * Metoda zwracająca tablice dostępnych języków 
     * @param includeSystemLanguage Włączyć język systemowy
     * @return Tablica nazw obsługiwanych języków
     */
    public static CharSequence[] getLanguageNames(boolean includeSystemLanguage)
    {
        // Names follow the map's insertion order, after the translated system placeholder when it
        // is requested; the default map gives 12 entries with it.
        String[] languageNames;
        int i = 0;
        if (includeSystemLanguage) 
        {
        	 languageNames = new String[languages.size() + 1];
        	 languageNames[i] = Translator.translate("<Systemowy>");
        	 i++;
        }
        else languageNames = new String[languages.size()];
       
        Iterator<String> it = languages.keySet().iterator();
        while (it.hasNext())
        {
        	languageNames[i] = it.next();
        	i++;
        }
        
        return languageNames;
    }
}
