/*
 * Translates UI strings by looking up their letter core in a table installed by setTranslations.
 * The input comes back unchanged while no table is set or when no entry matches.
 */
package app.i18n;

import java.util.Map;

/**
 * Klasa odpowiedzialna za tłumaczenie aplikacji
 *
 */
public class Translator 
{
	private static Map<String, String> translations;
	private static final Character placeholder = '?';
	private static boolean enabled = false;
	
	public static String translate(String text)
	{
		if (!enabled) return text;
        if (text == null) return text;
		
		int length = text.length();
		char[] lettersTable = new char[length];
		text.getChars(0, length, lettersTable, 0);
		// Leading and trailing characters that are neither letters nor '?' are trimmed, so
		// "<Systemowy>" is looked up as "Systemowy" and the result is rewrapped in the original
		// brackets.
		int begin = 0;
		for (char letter : lettersTable)
		{
			if (Character.isLetter(letter) || letter == placeholder)
				break;
			else begin++;
		}
		
		int end = length;
		for (int i = length - 1; i > begin; i--)
		{
			char letter = lettersTable[i];
			if (Character.isLetter(letter) || letter == placeholder)
				break;
			else end--;
		}
		
		String key = text.substring(begin, end);
		String value = translations.get(key);
		if (value != null)
		{
			return text.substring(0, begin) + value + text.substring(end, length);
		}
		else
		{
			return text;
		}
	}
	
	public final static void setTranslations(Map<String, String> translations) 
	{
		Translator.translations = null;
		enabled = false;
		Translator.translations = translations;
		enabled = (translations != null);
	}
}
