/*
 * Pairs a visualization panel with a search entry and adds them to the position and title kept by
 * the base screen data. Both references are set only in the constructor, and this class has no
 * setters for them.
 */
package app.parameters;

import app.calc.panel.VisualizationPanel;
import search.index.SearchEntry;

import nan.ApplicationBase.ScreenData;

/**
 * Screen entry pairing a panel with a search entry.
 */
public class ParameterItem extends ScreenData {



    private VisualizationPanel panel;
    private SearchEntry searchEntry;


    public ParameterItem(int pos, String title, VisualizationPanel panel, SearchEntry searchEntry) {
        super(pos, title);
        this.panel = panel;
        this.searchEntry = searchEntry;
    }

    public SearchEntry getSearchEntry() {
        return searchEntry;
    }

    public VisualizationPanel getPanel() {
        return panel;
    }
}
