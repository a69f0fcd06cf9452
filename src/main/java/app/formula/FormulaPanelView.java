/*
 * Describes a panel with a title, a container, a selectable position, an attached scroll view, and
 * header, footer, action and plot views.
 */
package app.formula;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public interface FormulaPanelView
{
    String getTitle();

    ViewGroup getContainer();

    void setSelection(int selection);

    void attachScrollView(ScrollView scroll);

    View getHeaderView();

    View getFooterView();

    View getActionView();

    View getPlotView();
}
