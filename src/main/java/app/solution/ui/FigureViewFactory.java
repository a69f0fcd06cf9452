/*
 * Maps a page selection to a triangle figure view. The selection's id is used as an index into
 * TriangleMethod: the two isosceles methods give a TriangleView, and the two right-triangle
 * methods give a RightTriangleView.
 */
package app.solution.ui;

import android.content.Context;

import app.model.PageSelection;
import app.triangle.TriangleMethod;
import app.diagram.BlankTriangleView;
import app.geometry.view.RightTriangleView;
import app.geometry.view.TriangleView;

public class FigureViewFactory {

    public static BlankTriangleView createFigureView(Context context, PageSelection itemView){

        BlankTriangleView figureView = null;
        // An id below 0 or at least TriangleMethod.values().length throws
        // ArrayIndexOutOfBoundsException.
        TriangleMethod method = TriangleMethod.values()[itemView.getId()];

        switch (method){
            case IsoscelesByMediaAndHeight:
            case IsoscelesByHalfTriangle :
                figureView = new TriangleView(context, itemView);
                break;
            case RightTriangleByMedianA:
            case RightTriangleByMedianB:
                figureView = new RightTriangleView(context, itemView);
                break;
        }

        // Any other method leaves this null, and SolutionLogAdapter then leaves the figure layout
        // empty.
        return figureView;

    }

}
