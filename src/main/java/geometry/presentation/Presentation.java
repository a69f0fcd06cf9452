/*
 * The views and state PresentationActivity asks of a page; any view getter may return null, and
 * the activity then leaves that view out.
 */
package geometry.presentation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.view.ExpressionPresenter;

public interface Presentation {

    String getTitle();

    void setLayoutMode(int mode);

    void attachScrollView(ScrollView sc);

    View getOptionalView();
    ViewGroup getExtraPanel();
    View getBottomView();

    View getSolutionView();
    View getParametersView();
    View getMainView();
    View getFormulasView();
    View getDataView();

    ExpressionPresenter getPageState();
}
