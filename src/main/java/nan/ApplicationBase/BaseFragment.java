/*
 * A base fragment for the Screen interface. It holds the title, action provider, help type and
 * top-level flag that subclasses fill in, along with the ScreenData callbacks the host sets.
 * closeScreen removes this fragment and then notifies NewMainActivity if that is the host.
 * openOption goes to the activity only when it is a FragmentHost; otherwise the request is
 * dropped.
 */
package nan.ApplicationBase;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.screens.FragmentType;

import nan.mathstudio.step.NewMainActivity;

public class BaseFragment extends Fragment implements Screen
{
	protected ScreenData callbacks;
	protected app.screens.Screen actionProvider;
	protected String title;
	protected FragmentType helpProvider;
	protected boolean topLevel = true;

	/**
	 * Removes only this fragment, using its own close transition. The fragment must be attached,
	 * because getActivity is dereferenced. commit is asynchronous, so the removal happens after
	 * closeScreen returns.
	 */
	private void replaceSelf()
	{
		FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
		// 8194: fragment close transition
		trans.setTransition(8194);
		trans.remove(this);
		trans.commit();
	}

	protected void hideKeyboard()
	{
		// Any failure is swallowed, for example when no view has focus and getCurrentFocus returns
		// null, so this can be called when no keyboard is showing.
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			// The mode also keeps the soft keyboard hidden when the window regains focus.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public Fragment getFragment()
	{
		return this;
	}

	@Override
	public void setCallbacks(ScreenData callbacks)
	{
		this.callbacks = callbacks;
	}

	@Override
	public void closeScreen()
	{
		replaceSelf();

		if (getActivity() instanceof NewMainActivity)
		{
			((NewMainActivity) getActivity()).onScreenClosed();
		}
	}

	@Override
	public void onReset()
	{
	}

	@Override
	public boolean isNavigationLocked()
	{
		return false;
	}

	@Override
	public app.screens.Screen getActionProvider()
	{
		return actionProvider;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public FragmentType getHelpProvider()
	{
		return helpProvider;
	}

	@Override
	public boolean isTopLevel()
	{
		return topLevel;
	}

	public FragmentHost getHostActivity()
	{
		// Returns null when the fragment is detached, because getActivity is then null and fails
		// the instanceof test, or when the activity does not implement FragmentHost.
		return (getActivity() instanceof FragmentHost) ? ((FragmentHost) getActivity()) : null;
	}

	/**
	 * The activity's context, under the name the parameter screen uses.
	 */
	public Context getHostContext()
	{
		return getContext();
	}

	@Override
	public void openOption(Screen option)
	{
		if (getActivity() instanceof FragmentHost)
		{
			FragmentHost host = (FragmentHost) getActivity();
			host.attachScreen(option);
		}
	}
}
