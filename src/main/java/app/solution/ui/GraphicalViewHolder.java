/*
 * Holds a graph row of the solution log. The constructor finds the graph container and two text
 * views, then creates a GraphView and adds it to the container. Each holder therefore owns one
 * GraphView, which SolutionLogAdapter sets up and feeds data on every bind.
 */
package app.solution.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

class GraphicalViewHolder extends ItemViewHolder {
    private TextView descriptionView;
    private TextView secondDescriptionView;
    private GraphView graph;
    RelativeLayout graphLayout;

    public GraphicalViewHolder(View row, OnItemClickListener listener, Context context) {
        super(row, listener);
        graphLayout = (RelativeLayout) row.findViewById(R.id.graph_layout);
        // The GraphView is built in code rather than found by id, using the parent's context
        // passed from onCreateViewHolder.
        graph = new GraphView(context);
        graphLayout.addView(graph);

        secondDescriptionView = (TextView) row.findViewById(R.id.secondDescription);
        descriptionView = (TextView) row.findViewById(R.id.description);

    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public GraphView getGraph() {
        return graph;
    }


    public TextView getSecondDescriptionView() {
        return secondDescriptionView;
    }


    }
