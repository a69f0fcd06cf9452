/*
 * Sets up the screen where a system of equations is entered and solution methods are chosen.
 * onCreate reads the task from the intent extras, builds a MethodPanel over the matching solver
 * and adds its views in order: extra text, equations, parameters, methods container, then the
 * keyboard at the bottom. The action bar either resets all input or opens the formulas screen. A
 * method button opens SolutionActivity with that method's solution and the system's coefficients,
 * or, when the entitlement does not cover the method, hands a market URI to the app presenter.
 */
package app.core2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.circle.LinearSystem;
import app.core.FormulaModel;
import app.core.PaintFactory;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.i18n.Translator;
import app.res.presentation2.ChoiceDrawableIds;
import app.res.presentation2.PresentationLayoutIds;
import app.res.presentation2.PresentationViewIds;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonListener;
import app.tutorial.ButtonType;
import app.tutorial.HeaderActivity;
import app.widget.LabelRow;

public class PresentationActivity2 extends HeaderActivity {

    MethodPanel presenter;
    public PresentationActivity2() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PresentationLayoutIds.presentationactivity);

        boolean isTask = getIntent().getExtras().containsKey("IsTask");
        boolean onlyInfo = getIntent().getExtras().containsKey("OnlyInfo");
        // True only when the Pro extra is 1 and the equations entitlement is missing; passed as
        // hideGraph, it hides the keyboard and the caret.
        boolean hasEquationOnPro = getIntent().getExtras().getInt("Pro") == 1 && !AppPreferences.getProvider().isAvailable(SolverType.Equations);
        // TaskType is an index into Dimension.values(), so it must be a valid ordinal; getExtras
        // must not be null for any of these reads.
        Dimension[] types = Dimension.values();
        // mode 1 shows information only, mode 2 allows input
        presenter = new MethodPanel(getApplication().getApplicationContext(), SolverFactory.createSolver(types[getIntent().getExtras().getInt("TaskType")]),
                onlyInfo ? 1 : 2, hasEquationOnPro);

        if(onlyInfo){
            presenter.setMode(1);
        }

        LinearLayout main = (LinearLayout)findViewById(PresentationViewIds.main);
        LinearLayout topPanel = findViewById(PresentationViewIds.root);
        addTitleHeader(presenter.getTitle(), topPanel, main);
        LinearLayout bottom = (LinearLayout)findViewById(PresentationViewIds.bottom);

        Context context = getApplicationContext();
        presenter.setScrollView((ScrollView)findViewById(PresentationViewIds.scrollView1));

        FormulaModel solver = presenter.getSolver();
        // Only the first extra text is shown, as a large centred line above the panels.
        if(solver!=null &&  solver.getExtraTexts()!=null){
            TextView kekw = new TextView(context);
            kekw.setText(solver.getExtraTexts()[0]);
            kekw.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            kekw.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            kekw.setTextAppearance(context, android.R.style.TextAppearance_Large);
            kekw.setTextColor(Color.BLACK);
            kekw.setPadding(0,0,0, PaintFactory.scaleToPixels(10));
            main.setPadding(0, PaintFactory.scaleToPixels(10), 0,0);
            main.addView(kekw);
        }

        View buttons = presenter.getActionBar();
        if(buttons != null) {
            setHeaderContent(buttons);
            ButtonBar bar = (ButtonBar)buttons;
            bar.setListener(new ButtonListener() {
                @Override
                public void onButtonClick(ButtonType type, String context) {
                    switch (type){
                        case ClearAll:
                            MethodPanel methodPanel=presenter;

                            if(methodPanel!=null){
                            methodPanel.getPresenter().reset();}
                            break;
                        case Formulas:
                            Intent intent = new Intent(PresentationActivity2.this, FormulasActivity.class);
                            PresentationActivity2.this.startActivity(intent);
                            break;
                    }
                }
            });
        }

        // Building the equations, parameters and methods views here, before any input, binds the
        // grids the presenter redraws.
        View equations = presenter.getEquationsView();
        if(equations != null) {
            main.addView(equations);
        }

        View grid = presenter.getHeaderView();
        if(grid != null) {
            LabelRow kekw = new LabelRow(context);
            kekw.setTextValue(Translator.translate("Zmienna"));
            kekw.setBackgroundResource(ChoiceDrawableIds.header);
            main.addView(grid);
        }

        grid = presenter.getParametersView();
        if(grid != null) {
            main.addView(presenter.getParametersView());
        }

        grid = presenter.getExtraView();
        if(grid != null) {
            main.addView(presenter.getExtraView());
        }

        grid = presenter.getMethodsContainer();
        if(grid != null) {
            main.addView(presenter.getMethodsContainer());
        }

       // getButtons is filled only by getMethodsContainer, so this loop must come after that call.
       if(presenter.getButtons() != null) {
           for(final Button button : presenter.getButtons()) {
               button.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The tag holds the method code set when the button was built.
                       openStep((int)button.getTag());
                   }
               });
           }
        }

        // getGraphView also binds the keyboard to the presenter, after which reset can update its
        // solution types.
        grid = presenter.getGraphView();
        if(grid != null) {
            bottom.setBackgroundColor(Color.rgb(206, 218, 219));
            bottom.addView(presenter.getGraphView());
        }
    }

    /**
     * Acts only for a LinearSystem. It goes ahead when the equations entitlement is present or the
     * method is substitution or mixed; then, if the system has a solution for that method, the
     * solution, title and four coefficients go to SolutionActivity, with ShowGraph true only for
     * the graphical method. With no solution nothing opens. Otherwise a market URI built from the
     * package name plus a suffix goes to the app presenter, if one is set.
     */
    private void openStep(int type){
            if(presenter.getSolver() instanceof LinearSystem) {
                if(AppPreferences.getProvider().isAvailable(SolverType.Equations) || type == LinearSystem.SolvingMethod.BySubstitution.getCode() || type == LinearSystem.SolvingMethod.Mixed.getCode()){
                    Intent intent = new Intent(PresentationActivity2.this, SolutionActivity.class);
                    LinearSystem sys = (LinearSystem)presenter.getSolver();
                    if(sys.getSolution(type) != null) {
                        intent.putExtra("Solution", sys.getSolution(type));
                        intent.putExtra("Title", sys.methodTitle(type));
                        // A1 and B1 carry firstSlope and firstIntercept, A2 and B2 the second
                        // pair; SolutionActivity reads them back under these keys.
                        intent.putExtra("A1", sys.firstSlope());
                        intent.putExtra("B1", sys.firstIntercept());
                        intent.putExtra("A2", sys.secondSlope());
                        intent.putExtra("B2", sys.secondIntercept());
                        intent.putExtra("ShowGraph", type == LinearSystem.SolvingMethod.Graphical.getCode());
                        PresentationActivity2.this.startActivity(intent);
                    }
                } else {
                    Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName()+".pro");
                    if(AppPreferences.getPresenter() != null) {
                        AppPreferences.getPresenter().openUri(this, marketUri );
                    }
                }
            }
    }
}
