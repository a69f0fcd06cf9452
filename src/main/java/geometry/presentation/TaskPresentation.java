/*
 * Builds the solver page for one shape around a single ExpressionPresenter. Each view getter
 * creates its view on first call, registers it with that presenter and returns the same instance
 * afterwards. Layout mode 1 and pro mode leave out the solution, formulas and data panels; pro
 * mode also leaves out parameters. Both hide the keyboard. createActionMenu supplies the button
 * bar whose ClearAll resets the presenter.
 */
package geometry.presentation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.core.ColorPalette;
import app.diagram.ShapeContainer;
import app.diagram.ShapeViewFactory;
import app.entitlement.AppPreferences;
import app.i18n.Translator;
import app.solution.KeyboardView;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.triangle.SolverBase;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonType;
import app.view.ExpressionPresenter;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;

public class TaskPresentation implements Presentation {


    private Context context;
    private int layoutMode;
    private boolean proMode;
    private SolverBase task;
    private ExpressionPresenter pageState;

    /**
     * Holds the decimal-results preference read in the constructor, which is passed on to the
     * presenter.
     */
    private boolean pro = false;

    private SolverPanel formulasView;
    private SolverPanel parametersView;
    private SolverPanel dataView;
    private SolverPanel solutionView;

    private KeyboardView graphView;
    private View mainView;

    public TaskPresentation(Context context, ShapeType type, int mode, boolean proMode) {

        this.context = context;
        this.task = FigureFactory.createModel(type);

        pro = AppPreferences.isResultsInDecimal(context);
        // The presenter gets mode 1 as a flag here; later setLayoutMode calls change only
        // layoutMode, not this flag.
        pageState = new ExpressionPresenter(task, mode == 1, proMode, pro);

        this.layoutMode = mode;
        this.proMode = proMode;
    }

    @Override
    public String getTitle() {

        return this.task.getTitle();
    }

    @Override
    public View getBottomView() {

        // The keyboard, new or already created, is hidden in mode 1 or pro mode.
        if(graphView == null) {

            this.graphView = new KeyboardView(this.context, this.task, AppPreferences.isSmallScreen(), AppPreferences.isSmallScreen());
            // The keyboard is made once and handed to the presenter as its keypad.
            pageState.setKeypad(graphView);
        }

        if(layoutMode == 1 || proMode) {

            this.graphView.setVisibility(View.GONE);
            return this.graphView;
        }

        return this.graphView;
    }

    @Override
    public View getSolutionView()
    {
        // In info mode or pro mode there is no solution panel.
        if(this.layoutMode == 1 || proMode) {
            return null;
        }

        if(solutionView == null) {

            solutionView = new SolverPanel(this.context, Translator.translate("Rozwiązanie"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Red2);
            // Starts hidden, like the formulas and data panels.
            solutionView.setVisibility(View.GONE);
            solutionView.getContent().setShowIcon(false);
            pageState.setCalculationView(solutionView);
        }

        return solutionView;
    }

    @Override
    public View getParametersView() {

        if(proMode) {
            return null;
        }

        if(parametersView == null) {

            parametersView = new SolverPanel(this.context, Translator.translate("Parametry"), HeaderStyle.Normal, SolverConfig.FullEdition, ColorPalette.Orange);
            // The parameters panel is registered through setSolutionView. It is the only editable
            // panel (FullEdition) and is filled from the presenter's rows.
            pageState.setSolutionView(parametersView);

            parametersView.setSource(pageState.getRows());
        }

        return parametersView;
    }

    @Override
    public View getMainView()
    {
        if(mainView == null)
        {
            // The boolean is true only in layout mode 0 and is read on the first call only.
            mainView = ShapeViewFactory.createView(this.task.getType(), this.context, this.task, layoutMode == 0);

            // A null from the factory leaves mainView null, so the next call tries again.
            if(mainView != null)
                pageState.setShapeContainer((ShapeContainer)mainView);
        }

        return mainView;
    }

    @Override
    public View getFormulasView() {

        // Info mode or pro mode gives no formulas panel.
        if(layoutMode == 1 || proMode) {
            return null;
        }

        if(formulasView == null) {

            formulasView = new SolverPanel(this.context, Translator.translate("Wzory"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.LightGreen2);
            formulasView.setVisibility(View.GONE);
            formulasView.getContent().setShowIcon(false);
            pageState.setFormulaView(formulasView);
        }

        return formulasView;
    }


    @Override
    public View getDataView() {

        // Info mode or pro mode gives no data panel.
        if(layoutMode == 1 || proMode) {
            return null;
        }

        if(dataView == null) {

            dataView = new SolverPanel(this.context, Translator.translate("Dane"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Gray);
            dataView.setVisibility(View.GONE);
            dataView.getContent().setShowIcon(false);

            pageState.setInputView(dataView);
        }

        return dataView;
    }

    @Override
    public ViewGroup getExtraPanel() {
        // Always null, so the activity adds no extra panel; getOptionalView does the same.
        return null;
    }

    @Override
    public ExpressionPresenter getPageState() {
        return pageState;
    }

    public View createActionMenu()
    {
        // Three buttons; the third is Pro in pro mode and ClearAll otherwise.
        ButtonType[] buttons = new ButtonType[] { ButtonType.Information,
                ButtonType.Formulas, proMode ? ButtonType.Pro : ButtonType.ClearAll };

        ButtonBar bt = new ButtonBar(this.context, buttons);

        return bt;
    }


    @Override
    public void attachScrollView(ScrollView sc) {

        // The scroll view goes to the presenter rather than being kept here.
        pageState.setScrollView(sc);
    }

    @Override
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    @Override
    public View getOptionalView() {
        return null;
    }
}
