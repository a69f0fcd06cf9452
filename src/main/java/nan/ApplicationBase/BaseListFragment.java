/*
 * A base for list screens. setupAdapter gets the entries and the adapter from the subclass, then
 * routes a tap on a row to OptionClickHandler with that row's entry. reload and onReset redraw
 * every row, and onItemChanged redraws one. setupAdapter must run before any of these, because
 * they use the adapter field.
 */
package nan.ApplicationBase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.screens.options.OptionCallbacks;
import app.screens.options.OptionClickHandler;

import java.util.List;

import search.index.SearchEntry;

public abstract class BaseListFragment extends BaseFragment implements OptionCallbacks
{
	protected RecyclerView recyclerView;
	protected ItemAdapter adapter;
	protected List<SearchEntry> items;

	@Override
	public void onItemChanged(int position)
	{
		adapter.notifyItemChanged(position);
	}

	protected abstract List<SearchEntry> createItems();
	protected abstract ItemAdapter createAdapter();

	@Override
	public Screen getNavigator()
	{
		return this;
	}

	@Override
	public void reload()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shown again: rows whose new or updated label was cleared on another screen (search,
	 * favourites) are drawn anew.
	 */
	@Override
	public void onReset()
	{
		reload();
	}

	protected void setupAdapter()
	{
		items = createItems();

		adapter = createAdapter();

		// When a subclass returns null, no listener is attached and the adapter field stays null,
		// so reload and onItemChanged must not be called afterwards.
		if (adapter == null)
		{
			return;
		}

		adapter.setListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(int position, View view)
			{
				openItem(position);
			}

			// Long presses and row action taps are ignored on this base list.
			@Override
			public void onItemLongClick(int position, View view)
			{

			}

			@Override
			public void onItemAction(int position, View view)
			{

			}
		});
	}
	protected void openItem(int position)
	{
		// The position indexes items from createItems, so the adapter's rows must match that list
		// one to one.
		OptionClickHandler.handleClick(items.get(position), position, getContext(), this);
	}
}
