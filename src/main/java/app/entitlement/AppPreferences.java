/*
 * Keeps process-wide app settings: init stores a FeatureProvider and a small-screen flag once,
 * setPresenter stores a FormulaTable, and each remaining getter reads one key from the private
 * "NaNSolversFiles" preferences with its own default. Nothing here writes those preferences, so
 * the defaults apply until other code saves values. isSmallScreen and getProvider end the process
 * with status 2 if init has not run.
 */
package app.entitlement;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import app.formula.DefaultLinks;
import app.i18n.Translator;

/**
 * Miscellaneous configuration data
 *
 */
public class AppPreferences
{
	private static FeatureProvider provider;
	private static boolean smallScreen;	
	private static FormulaTable presenter;
	
	public static void init(FeatureProvider provider, Context context)
	{
		AppPreferences.provider = provider;		
		// The flag is decided once from the height at init time, so a later rotation does not
		// change it; a 240x320 display gives true and a 480x800 display gives false.
		smallScreen = context.getResources().getDisplayMetrics().heightPixels <= 320;
	}

	public static int getDecimalPrecision(Context context) 
	{
		SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		// Four decimal places apply until a value is stored.
		return sharedPref.getInt("decimalPrecision", 4);
	}

	public static boolean isSmallScreen() 
	{
        if (provider == null) {
            System.exit(02);
        }
		return smallScreen;
	}
	
	public static String getLanguage(Context context)
	{
		 SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		 // A missing key and the stored value "-1" both yield the translated "<Systemowy>"
		 // placeholder, whereas getLanguageCode returns the raw value with "-1" as its default.
		 String lang = sharedPref.getString("language", Translator.translate("<Systemowy>"));
		 if (lang.equals("-1")) lang = Translator.translate("<Systemowy>");
		 return lang;
	}

	public static boolean isTutorialEnabled(Context context) 
	{
		SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("turorial", true);
	}	

	public static int getVisitCount(Context context) 
	{
		SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		return sharedPref.getInt("visitcount28", 0);
	}
	
	public static boolean isResultsInDecimal(Context context) 
	{
		SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("resultsInDecimal", false);
	}
	
	public static FeatureProvider getProvider() 
	{
        if (provider == null) {
            System.exit(02);
        }
		return provider;
	}

	public static FormulaTable getPresenter() {
		return presenter;
	}
	
	public static String getLanguageCode(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE);
		return sharedPref.getString("language", "-1");
	}
	
	public static String getAppVersion(Context c) {
		 PackageManager manager = c.getPackageManager();
		 // "???" is returned only when the package manager cannot find this app's own package.
		 String version = "???"; 
		 try {
		     PackageInfo info = manager.getPackageInfo(
		    		 c.getPackageName(), 0);
		     version = info.versionName;
		 } catch (NameNotFoundException e) {
		     return version;
		 }
		 return version;
	}

	public static void onKeyboardChange(DefaultLinks links)
	{
	}

	public static void setPresenter(FormulaTable formulaTable) {
		presenter = formulaTable;
	}	
}
