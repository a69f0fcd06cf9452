/*
 * Builds a vertical panel with an optional HeaderRow title, tinted with the theme colour, above a
 * SolutionView body. Padding and margins are converted through PaintFactory.scaleToPixels.
 * refresh, update, getContent and setSource all work on that body, which the constructor always
 * creates.
 */
package app.view2;

import android.content.Context;
import android.widget.LinearLayout;

import app.core.ColorPalette;
import app.core.PaintFactory;
import app.grid.GridRowList;
import app.grid.SolutionView;
import app.widget.HeaderRow;
import app.widget.HeaderStyle;
import main.common.mathlab.pro.R;

/**
 * Panel rokwiązania opatrzony tytułem
 */

public class SolverPanel extends LinearLayout
{
	public void refresh() {
        body.refresh();
    }

    public SolutionView getContent ()
	{
		return body;
	}

    public void update() {
        body.update();
    }

    private SolutionView body;
	
	private HeaderRow titleView;
	private SolverConfig solverType;
	private ColorPalette theme;
	
	public SolverPanel(Context context, String title, HeaderStyle headerStyle,
                       SolverConfig type, ColorPalette theme)
	{
        // The body starts with zero rows.
        this(context, title, headerStyle, type, theme, 0);
	}
	
	public SolverPanel(Context context, String title, HeaderStyle headerStyle,
                       SolverConfig type, ColorPalette theme, int rows)
	{
		super(context);
		this.solverType = type;
		this.theme = theme;
		// With a null title no header is built or added, and the theme is then never read, so only
		// in that case may it be null.
		if (title != null)
		{
			titleView = new HeaderRow(context);
			titleView.setTextValue(title);
		}
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.backgroundwhite);
		if (titleView != null)
			titleView.setTextColor(this.theme.getColor());
		// Paddings of 7, 3, 7 and 7 units pass through scaleToPixels so they follow the screen
		// density.
		this.setPadding(PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(3), 
				PaintFactory.scaleToPixels(7), PaintFactory.scaleToPixels(7));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(PaintFactory.scaleToPixels(5), PaintFactory.scaleToPixels(10), PaintFactory.scaleToPixels(6), PaintFactory.scaleToPixels(0));
		this.setLayoutParams(params);
		
		if (title != null)
			this.addView(titleView);
		
		body = new SolutionView(context, this.solverType, rows);
		body.setPadding(0, 0, 0, 0);
		this.addView(body);
	}
	
	/**
	 * The new source shows at once because update follows setSource.
	 */
	public void setSource(GridRowList source) {
        body.setSource(source);
        body.update();
    }
}
