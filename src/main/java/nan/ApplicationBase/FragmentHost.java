package nan.ApplicationBase;

/**
 * The activity-side calls screens use to attach screens, navigate, refresh and mark tutorials.
 */
public interface FragmentHost
{
	void attachScreen(Screen screen);
	void closeScreen();
	void goBack();
	void refresh();
	void onTutorialStarted();
	void onTutorialEnded();
}
