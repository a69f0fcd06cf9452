package app.core2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The views of one task screen: title, header, method buttons, keyboard, parameters, equations and
 * an extra view, with the scroll view they sit in and the screen mode (1 information only, 2
 * input).
 */
public interface BarrelParam {
    String getTitle();

    View getHeaderView();

    ViewGroup getMethodsContainer();

    View getGraphView();

    View getParametersView();

    View getEquationsView();

    View getExtraView();

    void setScrollView(ScrollView scrollView);

    void setMode(int mode);
}
