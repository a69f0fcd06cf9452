/*
 * Keeps a vertical stack of line views in step with a GridRowList. update trims or appends lines
 * to match the source's size, then rebinds every line and reuses the views it already has.
 * createLine fixes the child order that bind reads back by index: marker, symbol, a body holding
 * expression and error text, then the OK icon. The two must change together. bind reads the
 * config, the icon flag and the click listener, so a change to any of them shows only after the
 * next update.
 */
package app.grid;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import NaN.ExpressionPresentation.ExpressionPresentationView;
import app.core.PaintFactory;
import app.field.RowState;
import app.view2.SolverConfig;
import main.common.mathlab.pro.R;

/**
 * The body of a SolverPanel: one line per row of its source, with a state marker, the row's symbol
 * (except in Preview), its expression and its error text. A tap on a line reports the row's id.
 */
public class SolutionView extends LinearLayout {
	private SolverConfig config;
	private GridRowList source;
	private boolean showIcon = true;
	private CellClickListener listener;

	public SolutionView(Context context, SolverConfig config, int rows) {
		super(context);
		this.config = config;
		setOrientation(VERTICAL);
	}

	public void setSource(GridRowList source) {
		this.source = source;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public void setOnGridViewClickListener(CellClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the lines, so the next update builds them again from the source.
	 */
	public void refresh() {
		removeAllViews();
	}

	/**
	 * Shows every row of the source, adding lines that are missing and dropping extra ones.
	 */
	public void update() {
		// A null source counts as empty, so update then removes every line.
		int count = source == null ? 0 : source.size();
		while (getChildCount() > count)
			removeViewAt(getChildCount() - 1);
		// Lines are appended one at a time as i reaches the child count. For example, with 2 lines
		// and 4 rows, i=2 and i=3 each add a line before binding it.
		for (int i = 0; i < count; i++) {
			if (i == getChildCount())
				addView(createLine());
			bind((LinearLayout) getChildAt(i), source.get(i));
		}
	}

	private LinearLayout createLine() {
		LinearLayout line = new LinearLayout(getContext());
		line.setOrientation(HORIZONTAL);
		line.setPadding(0, PaintFactory.scaleToPixels(3), 0, PaintFactory.scaleToPixels(3));
		View marker = new View(getContext());
		// The marker is 3 scaled pixels wide and stretches to the full height of the line.
		line.addView(marker, new LayoutParams(PaintFactory.scaleToPixels(3), LayoutParams.MATCH_PARENT));
		TextView symbol = new TextView(getContext());
		symbol.setPadding(PaintFactory.scaleToPixels(5), 0, 0, 0);
		line.addView(symbol, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LinearLayout body = new LinearLayout(getContext());
		body.setOrientation(VERTICAL);
		body.addView(new ExpressionPresentationView(getContext()));
		body.addView(new TextView(getContext()));
		// Zero width with weight 1 lets the body take whatever width the symbol and icon leave.
		line.addView(body, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(R.drawable.inputok);
		line.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return line;
	}

	private void bind(LinearLayout line, final FieldModel row) {
		RowState state = row.getState();
		// Error and TaskError come before OK; a row in neither state is coloured by whether it is
		// enabled.
		int color = state == RowState.Error || state == RowState.TaskError ? R.color.colorError
				: state == RowState.OK ? R.color.colorAccent
				: row.isEnabled() ? R.color.colorLook : R.color.colorInactive;
		line.getChildAt(0).setBackgroundColor(ContextCompat.getColor(getContext(), color));
		TextView symbol = (TextView) line.getChildAt(1);
		symbol.setVisibility(config == SolverConfig.Preview ? GONE : VISIBLE);
		// Expandable rows show their styled text and others their hint; " = " follows either one.
		symbol.setText(row.isExpandable() ? row.getStyledText() : row.getHint());
		symbol.append(" = ");
		LinearLayout body = (LinearLayout) line.getChildAt(2);
		// The cursor and the selected-row background appear only in FullEdition, and only on the
		// selected row.
		boolean cursor = config == SolverConfig.FullEdition && row.isSelected();
		((ExpressionPresentationView) body.getChildAt(0)).setExpression(row.getTags(), row.getViewType(), cursor);
		TextView error = (TextView) body.getChildAt(1);
		error.setText(row.getDescription());
		error.setVisibility(row.getDescription() == null ? GONE : VISIBLE);
		line.getChildAt(3).setVisibility(showIcon && state == RowState.OK ? VISIBLE : GONE);
		// 0 is transparent, which clears a highlight left by an earlier binding of this reused
		// line.
		line.setBackgroundColor(cursor ? ContextCompat.getColor(getContext(), R.color.colorMainRowSelected) : 0);
		// The handler is rebuilt at every bind so that it reports the row now shown; with no
		// listener set, the line's click handler is cleared.
		line.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCellClick(row.getLevel());
			}
		});
	}
}
