/*
 * Screen data that carries the VariablePanel a SolutionFragment shows, which setCallbacks reads
 * back through getGraph.
 */
package app.solution.ui;

import app.ui.variables.VariablePanel;

import nan.ApplicationBase.ScreenData;

public class GraphArguments extends ScreenData {
    VariablePanel graph;

    public GraphArguments(int actionProvider, String title, VariablePanel graph) {
        super(actionProvider, title);

        this.graph = graph;

    }

    public VariablePanel getGraph() {
        return graph;
    }
}
