/*
 * A row holder that registers itself for the row view's clicks and long clicks and forwards both
 * to its OnItemClickListener with the adapter position. When the listener is null, both are
 * ignored.
 */
package nan.ApplicationBase;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Base view holder class
public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
	protected OnItemClickListener listener;

	public ItemViewHolder(View itemView, OnItemClickListener listener)
	{
		super(itemView);
		this.listener = listener;

		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		if (listener != null)
		{
			// getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and that value
			// is passed on unchecked.
			listener.onItemClick(getAdapterPosition(), view);
		}
	}

	@Override
	public boolean onLongClick(View view)
	{
		if (listener != null)
		{
			listener.onItemLongClick(getAdapterPosition(), view);
		}

		// Returning false leaves the long press unhandled, so the view may still perform its
		// click.
		return false;
	}
}
