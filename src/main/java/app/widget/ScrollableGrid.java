/*
 * A GridView fed from a VisibleViewAdapter, so callers add child views directly and hidden ones
 * drop out of the grid. Both addView overloads convert the child's layout params and hand the
 * child to the adapter. onMeasure either expands to full height when nested in a scroll, or, for
 * wrap-content height, computes the row count times the first item's height. setEnabled is
 * ignored.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

import java.util.UUID;

public class ScrollableGrid extends GridView {
	private VisibleViewAdapter adapter;
	/**
	 * Mirrors setNumColumns for the row arithmetic in onMeasure, so it must stay non-zero.
	 */
	private int columns;
    private boolean inScroll;
    private final UUID objectId = UUID.randomUUID();
    private Object value = null;
    private Boolean enabled = null;
    /**
     * Added to each row's height in onMeasure, as well as set as the grid's vertical spacing.
     */
    private int verticalPadding;

	private boolean canBeEnabled = true;

    public ScrollableGrid(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    	setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	setGravity(Gravity.CENTER);
    	setColumnCount(3);
    	setColumnWidth(160);
    	setVerticalScrollBarEnabled(false);

		adapter = new VisibleViewAdapter();
		setAdapter(adapter);
    }

    @Override

	public void
	addView(View child) {
		// GridView children need AbsListView.LayoutParams, so width and height are copied into
		// that type; the adapter, not the ViewGroup, stores the child.
		ViewGroup.LayoutParams layout = child.getLayoutParams();
		if (layout != null) {
			child.setLayoutParams(new AbsListView.LayoutParams(layout.width, layout.height));
		}

		adapter.addView(child);
	}

    public UUID getObjectId() {
        return objectId;
    }

    public Object getValue() {
        return value;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a huge AT_MOST height the grid measures every row, then writes that height into its
        // layout params so an enclosing scroller sees the full size.
        if (inScroll) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
            		Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            getLayoutParams().height = getMeasuredHeight();
        } else {
    		Adapter adapter = getAdapter();
    		if (adapter != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
    			int width = getMeasuredWidth();
    			int itemWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), 
    					MeasureSpec.AT_MOST);
    			int count = adapter.getCount();
    			if (count > 0) {
    				View item = adapter.getView(0, null, this);
    				item.measure(itemWidthSpec, MeasureSpec.UNSPECIFIED);
    				int totalHeight = item.getMeasuredHeight() + verticalPadding;

	    			// Ceiling division: 7 items in 3 columns give 2 + 1 = 3 rows, and a 40-pixel
	    			// item with 8-pixel vertical padding gives 48 times 3 = 144 plus top and
	    			// bottom padding.
	    			int rows = (count/columns) + ((count % columns) > 0 ? 1 : 0);
	    			totalHeight = totalHeight * rows;
	    			setMeasuredDimension(
						width,
						totalHeight + getPaddingTop() + getPaddingBottom()
					);
    			}
    		}
        }
	}

	public void setCanBeEnabled(boolean canBeEnabled) {
		this.canBeEnabled = canBeEnabled;
	}

	@Override
	public void addView(View child, int index) {
		ViewGroup.LayoutParams layout = child.getLayoutParams();
		if (layout != null) {
			child.setLayoutParams(new AbsListView.LayoutParams(layout.width, layout.height));
		}
		// The index is a raw position in the adapter's list, which counts hidden views too.
		adapter.insertView(child, index);
	}
	public void setColumnCount(int columnCount) {
		this.columns = columnCount;
    	setNumColumns(columnCount);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabled state changes are ignored.
	}

    public void setHorizontalPadding(int padding) {
        setHorizontalSpacing(padding);
	}

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setValue(Object value) {
        this.value = value;
    }

	public void setVerticalPadding(int vPadding) {
		this.verticalPadding = vPadding;
		setVerticalSpacing(vPadding);
	}
}
