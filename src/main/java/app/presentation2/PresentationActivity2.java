/*
 * Builds a task screen from the launching intent's OnlyInfo, Pro and TaskType extras. The model
 * comes from the overridable createTask and is wrapped in a TaskView, whose optional views are
 * then appended to the main layout in a fixed order, with any graph placed in the bottom panel. A
 * button bar in the header either resets the sheet through the presenter's controller or
 * relaunches this same activity class in information-only mode. Subclasses change the model and
 * the unlocking module by overriding createTask and getSolverType.
 */
package app.presentation2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.circle.LcmGcdCalculator;
import app.core.FormulaModel;
import app.circle.LcmGcdCalculator.Operation;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.res.presentation.LayoutIds;
import app.res.presentation.ViewIds;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonListener;
import app.tutorial.ButtonType;
import app.tutorial.HeaderActivity;

/**
 * Shows one LcmGcdCalculator operation, chosen by the TaskType extra, either as a full worksheet
 * or as information only. Subclasses show other task models the same way.
 */
public class PresentationActivity2 extends HeaderActivity {
    /**
     * Kept in a field so the header button listener can still reach the controller after onCreate
     * returns.
     */
    TaskView presenter;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.presentationactivity);
        boolean onlyInfo = false;

        // Only the presence of the key matters, not its value. The launching intent must carry
        // extras, because getExtras() is dereferenced without a check here and below.
        if (this.getIntent().getExtras().containsKey("OnlyInfo"))
            onlyInfo = true;
        // The task is locked only when Pro is exactly 1 and the module from getSolverType is not
        // enabled. A missing Pro extra reads as 0 through Bundle.getInt, so such a task is never
        // locked.
        boolean isLocked = this.getIntent().getExtras().getInt("Pro") == 1 && !AppPreferences.getProvider().isSolverEnabled(getSolverType());
        int taskType = this.getIntent().getExtras().getInt("TaskType");
        // The TaskView receives the application context rather than the activity. Its third
        // argument is 1 for information-only and 2 for the full sheet.
        presenter = new TaskView(this.getApplication().getApplicationContext(), createTask(taskType), onlyInfo ? 1 : 2, isLocked);
        if (onlyInfo)
            presenter.setTaskType(1);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout mainLayout = (LinearLayout) this.findViewById(ViewIds.main);
        LinearLayout rootLayout = (LinearLayout) this.findViewById(ViewIds.root);
        addTitleHeader(presenter.getTitle(), rootLayout,mainLayout);
        LinearLayout presentationPanel = (LinearLayout) this.findViewById(ViewIds.bottom);
        presenter.setScrollView((ScrollView) this.findViewById(ViewIds.scrollView1));

        if (presenter.getPlaceholder() != null)
        {
            View placeholder = presenter.getPlaceholder();
            int width;
            // In ROTATION_0 the display height is used, otherwise the width, and a quarter of it
            // becomes the placeholder's minimum height. For example, a value of 1920 pixels gives
            // a minimum height of 480.
            if (getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
                width = getWindowManager().getDefaultDisplay().getHeight();
            } else {
                width = getWindowManager().getDefaultDisplay().getWidth();
            }
            placeholder.setMinimumHeight(width /4);
            mainLayout.addView(placeholder);
        }
        // A non-null result is cast to ButtonBar below, so createClearButton must return a
        // ButtonBar or null.
        View header = presenter.createClearButton();
        if (header != null)
        {
            setHeaderContent(header);
            ((ButtonBar)header).setListener(new ButtonListener() {
                @Override
                public void onButtonClick(ButtonType type, String message) {
                    // TaskType is read again from this activity's intent so that the information
                    // screen opens on the same operation.
                    int taskType = PresentationActivity2.this.getIntent().getExtras().getInt("TaskType");
                    switch (type){
                        case ClearAll:
                            if (presenter!=null)
                                presenter.getPresenter().reset();
                            break;
                        case Information:
                            // The intent targets getClass() rather than this class, so a subclass
                            // relaunches itself. The OnlyInfo extra puts the new instance into
                            // information-only mode.
                            Intent data = new Intent(PresentationActivity2.this, PresentationActivity2.this.getClass());
                            data.putExtra("TaskType", taskType);
                            data.putExtra("OnlyInfo", 1);
                            PresentationActivity2.this.startActivity(data);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Because views are appended in this order, the screen shows header, parameters,
        // templates, data, solution and then container from top to bottom. Any view that is null
        // is skipped.
        View data = presenter.getHeader();
        if (data != null)
            mainLayout.addView(data);

        if (presenter.getParametersView() != null)
            mainLayout.addView(presenter.getParametersView());
        if (presenter.getTemplatesView() != null)
            mainLayout.addView(presenter.getTemplatesView());
        if (presenter.getDataView() != null)
            mainLayout.addView(presenter.getDataView());
        if (presenter.getSolutionView() != null)
            mainLayout.addView(presenter.getSolutionView());
        if (presenter.getContainer() != null)
            mainLayout.addView(presenter.getContainer());
        if (presenter.getGraphView() != null) {
            // The bottom panel gets its background colour only when there is a graph to show.
            presentationPanel.setBackgroundColor(Color.rgb(206, 218, 219));
            presentationPanel.addView(presenter.getGraphView());
        }
    }

    protected FormulaModel createTask(int taskType) {
        // Maps TaskType to an operation by ordinal, so the value must lie between 0 and the number
        // of Operation constants minus 1, or array indexing throws.
        return new LcmGcdCalculator(Operation.values()[taskType]);
    }

    /**
     * The module whose purchase unlocks a task started with Pro = 1.
     */
    protected SolverType getSolverType() {
        return SolverType.Algebra;
    }
}
