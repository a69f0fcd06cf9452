/*
 * Shows one equation as a card with a title, the rendered expression and a show-solution button,
 * all looked up from a layout inflated in the constructor. bindController fills the card from a
 * model that must be a ConicFigure. The button is shown only while the figure is enabled. Tapping
 * the card reports item index -1 to the registered listener, but only while that button is
 * visible.
 */
package app.visualization.view;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calc.panel.IndexProvider;
import app.calc.panel.VisualizationClickListener;
import app.calc.panel.VisualizationSlot;
import app.circle.ConicFigure;
import app.core.FormulaModel;
import app.core.PaintFactory;
import app.core.TextStyle;
import app.res.basic.BasicIds;
import app.res.basic.BasicLayouts;

public class PresentationView implements VisualizationSlot {
    private Context context;
    View rootView;
    ExpressionPresentationView expression;
    ImageView showSolutionButton;
    RelativeLayout presentationLayout;
    TextView title;
    private VisualizationClickListener listener;
    public PresentationView(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(BasicLayouts.linearfunctionvisualization, null);
        title = (TextView) rootView.findViewById(BasicIds.title);
        expression = (ExpressionPresentationView) rootView.findViewById(BasicIds.expression);
        showSolutionButton = (ImageView) rootView.findViewById(BasicIds.show_solution);
        presentationLayout = (RelativeLayout) rootView.findViewById(BasicIds.presentation_layout);
        presentationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLayoutClick();
            }
        });
    }

    private void onLayoutClick() {
        // A tap while the button is hidden does nothing; -1 is the index for which
        // GraphItemFactory and EquationListProvider build the whole-figure graph and step list.
        if(showSolutionButton.getVisibility() == View.VISIBLE)
            notifyListener(-1);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {
        this.listener = listener;
    }
    private void notifyListener(int itemIndex) {
        if(listener != null)
            listener.onItemClick(itemIndex);
    }

    @Override
    public void bindController(FormulaModel var) {
        // The cast fails for any model that is not a ConicFigure.
        ConicFigure controller = (ConicFigure) var;

        title.setText(var.getTitle());
        // Before the first layout the width is 0, so the expression is set without a limit. Once
        // the card is laid out, the limit is the width minus 70 density-scaled units: 720 px at
        // density 2 gives 720 - 140 = 580 px.
        if(rootView.getWidth() != 0) {
            expression.setExpression(var.getExtraTexts(), TextStyle.Big, false, (int) (rootView.getWidth() - 70 *   PaintFactory.density));
        } else {
            expression.setExpression(var.getExtraTexts(), TextStyle.Big, false);
        }

        boolean isEnabled = controller.isEnabled();
        // The pulse runs only when the button goes from hidden to enabled. After 2000 ms it grows
        // to 1.7 over 250 ms, then the end action shrinks it back to 1 over another 250 ms. This
        // check must come before the setVisibility call below, or the transition could not be
        // detected.
        if(isEnabled && showSolutionButton.getVisibility() == View.GONE) {
            // Pulse the button once it becomes available
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showSolutionButton.animate().setStartDelay(0).setDuration(250).scaleX(1f).scaleY(1f).start();
                }
            };
            showSolutionButton.animate().setStartDelay(2000).setDuration(250).scaleX(1.7f).scaleY(1.7f).withEndAction(r).start();
        }
        showSolutionButton.setVisibility(isEnabled?View.VISIBLE:View.GONE);
    }

    @Override
    public Boolean isReady() {
        return true;
    }

    @Override
    public void bindIndex(IndexProvider provider) {

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getUniqueId() {
        // Every instance reports the same fixed id of 1.
        return 1;
    }

    @Override
    public void setSelectedVariable(int itemIndex) {
    }
}
