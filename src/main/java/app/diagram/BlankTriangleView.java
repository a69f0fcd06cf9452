/*
 * Abstract diagram view whose constructor takes a PageSelection tag but hands only the context to
 * BaseDiagramView.
 */
package app.diagram;

import android.content.Context;

import app.model.PageSelection;

public abstract class BlankTriangleView extends BaseDiagramView
{
	public BlankTriangleView(Context context, PageSelection tag)
	{
		super(context);
	}
}
