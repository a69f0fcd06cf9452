package app.entitlement;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens a store or web address for a screen; AppPreferences holds the one in use, if any.
 */
public interface FormulaTable
{
	void openUri(Activity activity, Uri uri);

	void openStore(Activity activity, Uri uri);
}
