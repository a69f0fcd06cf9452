/*
 * Shows one TextView row per ListItem option in a RecyclerView. The row at the selected position
 * is tinted with the accent colour and every other row with the inactive colour. select stores a
 * position and rebinds all rows. Rows share the listener that ItemAdapter provides, passed in
 * through ItemViewHolder. The decoration from getItemDecoration adds spacing after each row.
 */
package app.solution.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.field.ListItem;

import java.util.List;

import main.common.mathlab.pro.R;
import nan.ApplicationBase.ItemAdapter;
import nan.ApplicationBase.ItemViewHolder;

/**
 * The option tabs of a solution: one tab per computed quantity, named by its symbol; the selected
 * tab is drawn in the accent colour.
 */
public class ParameterOptionAdapter extends ItemAdapter {
    private List<ListItem> options;
    /**
     * -1 matches no adapter position, so every row is drawn inactive until select is called.
     */
    private int selected = -1;

    public ParameterOptionAdapter(List<ListItem> options) {
        this.options = options;
    }

    public void select(int position) {
        selected = position;
        // Rebinding every row recolours both the row that lost the selection and the row that
        // gained it.
        notifyDataSetChanged();
    }

    public List<ListItem> getOptions() {
        return options;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.parameter_option_list_row, parent, false);
        return new ItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem option = options.get(position);
        // The row layout must inflate to a TextView itself, otherwise this cast fails.
        TextView text = (TextView) holder.itemView;
        // Expandable items show their styled text, and all other items show their hint.
        text.setText(option.isExpandable() ? option.getStyledText() : option.getHint());
        text.setTextColor(ContextCompat.getColor(text.getContext(), position == selected ? R.color.colorAccent : R.color.colorInactive));
    }

    /**
     * Keeps the tabs apart by 8 pixels.
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the right edge gets the offset, and it is applied to every row, so the last
                // row also has space after it.
                outRect.right = 8;
            }
        };
    }
}
