package nan.ApplicationBase;

import androidx.fragment.app.Fragment;

import app.screens.FragmentType;

/**
 * The contract each screen fragment meets so the host can give it callbacks, read its title and
 * help, check navigation locking, reset it, and close or open screens.
 */
public interface Screen
{
	void setCallbacks(ScreenData callbacks);
	void closeScreen();

	/**
	 * app.screens.Screen is a separate type from this interface.
	 */
	app.screens.Screen getActionProvider();

	Fragment getFragment();

	String getTitle();

	FragmentType getHelpProvider();

	boolean isTopLevel();

	void onReset();

	boolean isNavigationLocked();

	void openOption(Screen option);
}
