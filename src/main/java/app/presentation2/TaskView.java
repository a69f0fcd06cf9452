/*
 * Supplies the panels of a task presentation and wires each one into a PresentationController made
 * at construction. The parameters and keyboard views are created on first request in every mode.
 * The templates, data and solution panels are also made lazily, but only when mode is not 1 and
 * the view is not read-only, and they start hidden. Each getter registers its new panel with the
 * presenter once, so repeated calls return the same instance. Mode 1 also drops the title and the
 * clear button.
 */
package app.presentation2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.core.ColorPalette;
import app.core.FormulaModel;
import app.entitlement.AppPreferences;
import app.i18n.Translator;
import app.solution.KeyboardView;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonType;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;

public class TaskView implements PresentationView {
    private FormulaModel task;
    private int mode;
    private View placeholder;
    private Context context;
    private KeyboardView graphView;
    private SolverPanel parametersView;
    private SolverPanel templatesView;
    private SolverPanel dataView;
    private SolverPanel solutionView;
    private PresentationController presenter;

    private boolean readOnly;


    public TaskView(Context context, FormulaModel task, int mode, boolean readOnly)
    {
        this.context = context;
        this.task = task;
        // Mode 1 reaches the controller as a boolean, together with the read-only flag.
        this.presenter = new PresentationController(task, mode == 1, readOnly);
        this.mode = mode;
        this.readOnly = readOnly;
    }

    public View getHeader()
    {
        return null;
    }

    @Override
    public String getTitle()
    {
        if (mode == 1)
            return null;
        return task.getTitle();
    }

    public View createClearButton()
    {
        if (mode == 1)
            return null;
        // The bar holds a single ClearAll button.
        ButtonBar buttons = new ButtonBar(context, new ButtonType[] {ButtonType.ClearAll});
        return buttons;
    }

    public PresentationController getPresenter()
    {
        return presenter;
    }

    public View getParametersView()
    {
        if (parametersView == null)
        {
            parametersView = new SolverPanel(context, Translator.translate("Parametry"), HeaderStyle.Normal, SolverConfig.FullEdition, ColorPalette.Orange);
            // The panel is registered with the presenter before it receives the presenter's rows
            // as its source.
            this.presenter.setGridView(parametersView);
            parametersView.setSource(presenter.getRows());
        }
        return parametersView;
    }

    public View getTemplatesView()
    {
        if ((mode == 1) || (readOnly))
            return null;
        if (templatesView == null)
        {
            templatesView = new SolverPanel(context, Translator.translate("Wzory"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.LightGreen2);
            // Created hidden; nothing in this class makes it visible again.
            templatesView.setVisibility(View.GONE);
            templatesView.getContent().setShowIcon(false);
            this.presenter.setFormulaView(templatesView);
        }
        return templatesView;
    }

    public View getDataView()
    {
        if ((mode == 1) || (readOnly))
            return null;
        if (dataView == null)
        {
            dataView = new SolverPanel(context, Translator.translate("Dane"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Gray);
            dataView.setVisibility(View.GONE);
            dataView.getContent().setShowIcon(false);
            this.presenter.setInputDataView(dataView);
        }
        return dataView;
    }

    public View getGraphView()
    {
        // Created and registered with the presenter in every mode, so the presenter has a solution
        // view even when this one is hidden below.
        if (graphView == null)
        {
            graphView = new KeyboardView(context, task, true, AppPreferences.isSmallScreen());
            this.presenter.setSolutionView(graphView);
        }
        // the view, new or already created, stays hidden in task mode or when read-only
        if ((mode == 1) || (readOnly)) {
            graphView.setVisibility(View.GONE);
            return graphView;
        }
        else
            return graphView;
    }

    public View getPlaceholder()
    {
        return placeholder;
    }

    public View getSolutionView()
    {
        // Same gate as the templates and data panels: null in mode 1 or when read-only, and
        // nothing is created.
        if ((mode == 1) || (readOnly))
            return null;
        if (solutionView == null)
        {
            solutionView = new SolverPanel(context, Translator.translate("Rozwiązanie"), HeaderStyle.Normal, SolverConfig.Preview, ColorPalette.Red2);
            solutionView.setVisibility(View.GONE);
            solutionView.getContent().setShowIcon(false);
            this.presenter.setCalculationsView(solutionView);
        }
        return solutionView;
    }

    @Override
    public void setScrollView(ScrollView view)
    {
        this.presenter.setScrollView(view);
    }

    @Override
    public void setTaskType(int mode)
    {
        this.mode = mode;
    }

    public ViewGroup getContainer()
    {
        return null;
    }


}
