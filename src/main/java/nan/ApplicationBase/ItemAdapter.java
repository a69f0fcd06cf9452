package nan.ApplicationBase;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter base that holds the row click listener, which BaseListFragment sets
 * through setListener.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	protected OnItemClickListener listener;

	public void setListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}
}
