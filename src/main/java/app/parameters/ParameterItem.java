package app.parameters;

import app.calc.panel.VisualizationPanel;
import search.index.SearchEntry;

import nan.ApplicationBase.ScreenData;

/**
 * Screen entry pairing a panel with a search entry. getEditor returns the SearchEntry and getValue
 * returns the VisualizationPanel.
 */
public class ParameterItem extends ScreenData {



    private VisualizationPanel editor;
    private SearchEntry value;


    public ParameterItem(int pos, String title, VisualizationPanel editor, SearchEntry value) {
        super(pos, title);
        this.editor = editor;
        this.value = value;
    }

    public SearchEntry getEditor() {
        return value;
    }

    public VisualizationPanel getValue() {
        return editor;
    }
}
