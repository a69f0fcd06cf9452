/*
 * Holds the views of a figure row in the solution log. The constructor looks up the figure
 * container and two text views once, and SolutionLogAdapter fills them whenever it binds an item
 * of kind Figure.
 */
package app.solution.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

class FigureViewHolder extends ItemViewHolder {
    private TextView descriptionView;
    private TextView secondDescriptionView;
    /**
     * Package-visible and read through getFigureLayout. On each bind the adapter empties it and
     * adds a newly built figure view.
     */
    RelativeLayout figureLayout;

    public FigureViewHolder(View row, OnItemClickListener listener, Context context) {
        super(row, listener);
        figureLayout = (RelativeLayout) row.findViewById(R.id.figure_layout);
        secondDescriptionView = (TextView) row.findViewById(R.id.secondDescription);
        descriptionView = (TextView) row.findViewById(R.id.description);
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public RelativeLayout getFigureLayout() { return figureLayout; }



    public TextView getSecondDescriptionView() {
        return secondDescriptionView;
    }


    }
