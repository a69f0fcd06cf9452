/*
 * Shows the worked solution for one method, passed in through intent extras. onCreate fills a
 * SolutionPanel with the steps, when the Solution extra is an ItemGroup, and with the four
 * coefficients, then adds its step panels and, when ShowGraph is set, a chart section whose button
 * opens BaseDiagramView with the same coefficients.
 */
package app.core2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import app.core.expr.ItemGroup;
import app.i18n.Translator;
import app.res.presentation2.PresentationLayoutIds;
import app.res.presentation2.PresentationViewIds;
import app.tutorial.HeaderActivity;
import app.view2.SolverPanel;

public class SolutionActivity extends HeaderActivity {

    SolutionPanel solutionPanel;
    public SolutionActivity() {
        super();
    }

    /**
     * Reads the coefficients back from the panel, so onCreate must have stored solutionPanel
     * first.
     */
    private void openGraph() {
        Intent intent = new Intent(SolutionActivity.this, BaseDiagramView.class);

        intent.putExtra("A1", solutionPanel.getA1());
        intent.putExtra("B1", solutionPanel.getB1());
        intent.putExtra("A2", solutionPanel.getA2());
        intent.putExtra("B2", solutionPanel.getB2());
        SolutionActivity.this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PresentationLayoutIds.solutionactivity);

        SolutionPanel presenter = new SolutionPanel(getApplication().getApplicationContext());
        // A missing or non-ItemGroup Solution extra leaves the steps unset, and getStepViews then
        // returns null.
        Object steps = getIntent().getExtras().get("Solution");
        if(steps != null  && steps instanceof ItemGroup) {
            presenter.setSteps(((ItemGroup)steps).getItems());
        }
        String title = getIntent().getExtras().getString("Title");
        boolean showGraph = getIntent().getExtras().getBoolean("ShowGraph");
        // setCoefficients takes a1, a2, b1, b2 in that order, which this call matches; a missing
        // key reads as 0.0.
        presenter.setCoefficients(
                getIntent().getExtras().getDouble("A1"),
                getIntent().getExtras().getDouble("A2"),
                getIntent().getExtras().getDouble("B1"),
                getIntent().getExtras().getDouble("B2")
        );

        solutionPanel = presenter;
        LinearLayout main = (LinearLayout)findViewById(PresentationViewIds.main);
        LinearLayout topPanel = findViewById(PresentationViewIds.root);
        // Falls back to a translated default title when none is passed.
        addTitleHeader(title !=null ? title :  Translator.translate("Wzory"), topPanel, main);
        ScrollView scrollView =(ScrollView)findViewById(PresentationViewIds.scrollView1);

        View grid = presenter.getGraphView();
        if(grid != null) {
View embeded = presenter.getGraphView();
            // a quarter of the display's longer side
            embeded.setMinimumHeight((getWindowManager().getDefaultDisplay().getOrientation() == 0 ? getWindowManager().getDefaultDisplay(  ).getHeight() : getWindowManager().getDefaultDisplay().getWidth()) / 4);
            main.addView(embeded);
        }

        List<SolverPanel> grids = presenter.getStepViews();
        if(grids != null) {
            for (SolverPanel panel : grids) {
                main.addView(panel);
            }
        }
        if(showGraph) {
            if(presenter.getChartLayout()!= null){
                main.addView(presenter.getChartLayout());
                // The graph button exists only after getChartLayout has built it, so the chart is
                // fetched first.
                View kek = presenter.getGraphButton();
                if(kek != null) {
                    presenter.getGraphButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGraph();
                        }
                    });
                }
            }

        }
    }
}
