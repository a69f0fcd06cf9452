package nan.ApplicationBase;

import android.view.View;

/**
 * Receives the taps on a list row, with the row's position and the view that was touched. Only a
 * tap must be handled; the other gestures are ignored unless a listener overrides them.
 */
public interface OnItemClickListener
{
	void onItemClick(int position, View view);

	default void onItemLongClick(int position, View view)
	{
	}

	default void onItemDoubleClick(int position, View view)
	{
	}

	default void onItemTouch(int position, View view)
	{
	}

	default void onItemAction(int position, View view)
	{
	}
}
