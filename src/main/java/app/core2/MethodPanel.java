/*
 * Builds the views of the equation solving screen around one ExpressionPresenter and hands each
 * view to it when created. Views are built lazily: the equations panel goes through bindTypeGrid,
 * the parameters panel through bindStepGrid, the methods container and solution panel through
 * setContainer and setInfoGrid, and the keyboard through bindSelector. All of these must exist
 * before the presenter redraws, so callers request every view before any input arrives. Mode 1
 * hides the keyboard and makes new cells show labels.
 */
package app.core2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.circle.LinearSystem;
import app.core.ColorPalette;
import app.core.FormulaModel;
import app.core.PaintFactory;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.res.presentation2.ChoiceDrawableIds;
import app.solution.KeyboardView;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonType;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderRow;
import app.widget.HeaderStyle;

public class MethodPanel implements BarrelParam {
    private KeyboardView graphView;
    private Context context;
    private SolverPanel equationsView;
    private SolverPanel parametersView;
    private ViewGroup methodsContainer;
    private ArrayList<Button> methodButtons;
    private int mode;

    private ExpressionPresenter presenter;
    /**
     * Hides the keyboard and is also the presenter's placeholder flag.
     */
    private boolean hideGraph;
    private FormulaModel solver;
    private SolverPanel solutionView;
    public MethodPanel(Context context, FormulaModel solver, int mode, boolean hideGraph) {
        this.context = context;
        this.solver = solver;
        // With hideGraph set the presenter draws no caret in empty selected cells.
        this.presenter = new ExpressionPresenter(solver, mode, context, hideGraph);
        this.mode = mode;
        this.hideGraph = hideGraph;
    }

    @Override
    public String getTitle() {
        return solver.getTitle();
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    /**
     * Built once: a vertical layout with the solution panel, a header and one full-width button
     * per solution method. getButtons stays null until this has run. The container is hidden while
     * buttons are added; the presenter's updateInfo shows it when the system is enabled.
     */
    @Override
    public ViewGroup getMethodsContainer() {
        if(methodsContainer == null) {
            methodsContainer = new LinearLayout(context);
            methodsContainer.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout)methodsContainer).setOrientation(LinearLayout.VERTICAL);
            methodButtons = new ArrayList<>();
            // The presenter shows and hides this container each time it redraws the answer.
            getPresenter().setContainer(methodsContainer);

            ArrayList<Integer> types = getPresenter().getSolutionTypes();

            solutionView = new SolverPanel(context, Translator.translate("Rozwiązanie"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Red2);
            solutionView.getContent().setShowIcon(false);
            methodsContainer.addView(solutionView);
            getPresenter().setInfoGrid(solutionView);

            HeaderRow info = new HeaderRow(context, HeaderStyle.Normal);
            info.setTextValue(Translator.translate("Metody rozwiązania"));
            methodsContainer.addView(info);
            Button temp;
            for(Integer type : types) {
                    LinearLayout equationButtonPanel = new LinearLayout(context);
                    equationButtonPanel.setBackgroundColor(Color.WHITE);
                    equationButtonPanel.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    equationButtonPanel.setPadding(PaintFactory.scaleToPixels(10),PaintFactory.scaleToPixels(6),PaintFactory.scaleToPixels(10),PaintFactory.scaleToPixels(1));
                    temp = new Button(context);
                    if (!AppPreferences.getProvider().isAvailable(SolverType.Equations) && type != LinearSystem.SolvingMethod.BySubstitution.getCode()) {
                        LinearSystem.SolvingMethod.Mixed.getCode();
                    }
                    temp.setText(getPresenter().getTitle(type));
                    temp.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    temp.setBackgroundResource(ChoiceDrawableIds.flatbutton);
                    temp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    temp.setPadding(PaintFactory.scaleToPixels(6), PaintFactory.scaleToPixels(6), PaintFactory.scaleToPixels(6), PaintFactory.scaleToPixels(6));
                    temp.setTextSize(PaintFactory.scaleToUnits(16));
                    temp.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    temp.setTextColor(Color.BLACK);
                    equationButtonPanel.addView(temp);
                    methodsContainer.addView(equationButtonPanel);
                    // The click handler reads this tag back as the int method code.
                    temp.setTag(type);
                    methodButtons.add(temp);
                    methodsContainer.setVisibility(View.GONE);
                }
        }
        return methodsContainer;
    }

    @Override
    public View getGraphView() {
        if(graphView == null) {
            // Mode 2 enables keyboard input; the selector is bound once, together with the view.
            graphView = new KeyboardView(context, solver, mode == 2, AppPreferences.isSmallScreen());
             getPresenter().bindSelector(graphView );
        }

        // Checked on every call but only ever hides; nothing here shows it again, so setMode must
        // come before the first call.
        if(mode == 1 || hideGraph) {
            graphView.setVisibility(View.GONE);
        }
        return graphView;
    }

    @Override
    public View getParametersView() {
        // Cell clicks and the cell list are wired once, when the panel is first built.
        if(parametersView == null) {
            parametersView = new SolverPanel(context, Translator.translate("Parametry"), HeaderStyle.Normal,
                    SolverConfig.FullEdition, ColorPalette.Orange);
            getPresenter().bindStepGrid(parametersView);
            parametersView.setSource(getPresenter().getCells());
        }
        return parametersView;
    }

    @Override
    public View getEquationsView() {
        if(equationsView == null) {
            equationsView = new SolverPanel(context, Translator.translate("Równania"), HeaderStyle.Yellow,
                    SolverConfig.ReadOnly, ColorPalette.Red2);
        }
        // Unlike the other builders, the type grid is rebound and its source reset on every call.
        getPresenter().bindTypeGrid(equationsView);
        equationsView.setSource(getPresenter().getTypeCells());
        return equationsView;
    }

    @Override
    public View getExtraView() {
        return null;
    }

    /**
     * A new bar is built on each call, offering the formulas and clear all buttons.
     */
    public View getActionBar() {
        ButtonType[] buttons  = {ButtonType.Formulas, ButtonType.ClearAll};
        View result =  new ButtonBar(context, buttons);
        return result;
    }

    public ArrayList<Button> getButtons() {
        return methodButtons;
    }

    public FormulaModel getSolver() {
        return solver;
    }

    public ExpressionPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setScrollView(ScrollView view) {
        getPresenter().setScrollView(view);
    }

    /**
     * Only later getGraphView calls see this; the presenter keeps the mode it was built with.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }
}
