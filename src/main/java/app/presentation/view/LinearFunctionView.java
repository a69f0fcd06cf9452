/*
 * The constructor inflates the layout once and keeps its child views. bindController refills the
 * title and expression from a model and shows or hides the solution button according to isEnabled.
 * Taps on the presentation layout go to whichever listener was last set. The index and selection
 * hooks do nothing, and the readiness and activity checks always return true.
 */
package app.presentation.view;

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
import app.core.FormulaModel;
import app.core.PaintFactory;
import app.core.TextStyle;
import app.res.basic.BasicIds;
import app.res.basic.BasicLayouts;

/**
 * Visualization slot that shows a line's (or a quadratic function's) title, its expression and a
 * solution button. Tapping the layout while the button is visible reports node index -1.
 */
public class LinearFunctionView implements VisualizationSlot {

    View rootView;
    TextView titleView;
    ExpressionPresentationView expressionView;
    ImageView solutionButton;
    RelativeLayout presentationLayout;
    private VisualizationClickListener listener;
    private Context context;

    public LinearFunctionView(Context context) {
        this.context = context;
        // LAYOUT_INFLATER_SERVICE is a static Context constant, read here through the instance.
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService( this.context.LAYOUT_INFLATER_SERVICE );
        // With a null root, the layout params of the inflated root element are not applied until
        // the view is added to a parent.
        rootView = inflater.inflate(BasicLayouts.linearfunctionvisualization, null);
        titleView = rootView.findViewById(BasicIds.title);
        expressionView = rootView.findViewById(BasicIds.expression);
        solutionButton = rootView.findViewById(BasicIds.show_solution);
        presentationLayout = rootView.findViewById(BasicIds.presentation_layout);
        // The click handler is wired once, here; it works even before a listener is set, because
        // notifyVisualizationClick checks for null.
        presentationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPresentationClick();
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, the click is dropped silently.
     */
    private void notifyVisualizationClick(int nodeIndex) {
        if (listener != null) {
            listener.onItemClick(nodeIndex);
        }
    }

    private void onPresentationClick() {
        // Taps do nothing while the button is GONE; bindController sets that visibility.
        if (solutionButton.getVisibility() == View.VISIBLE) {
            notifyVisualizationClick(-1);
        }
    }

    @Override
    public void bindIndex(IndexProvider indexProvider) {
    }

    @Override
    public int getUniqueId() {
        // Every instance reports the same id, 1.
        return 1;
    }

    @Override
    public void setSelectedVariable(int nodeIndex) {
    }

    @Override
    public void bindController(FormulaModel variable) {
        titleView.setText(variable.getTitle());

        // The width is 0 before the first layout pass, so that case uses the overload with no
        // width limit. For a width of 1080 and a density of 3, the limit is (int)(1080 - 210) =
        // 870.
        if (this.getView().getWidth() != 0) {
            expressionView.setExpression(variable.getExtraTexts(), TextStyle.Big, false, (int)(rootView.getWidth() - 70* PaintFactory.density));
        } else {
            expressionView.setExpression(variable.getExtraTexts(), TextStyle.Big, false);
        }
        boolean showButton = variable.isEnabled();
        if (showButton && (solutionButton.getVisibility() == View.GONE)) {
            // pulse the button once when it first appears
            Runnable endAction = new Runnable() {
                @Override
                public void run() {
                    solutionButton.animate().setStartDelay(0).setDuration(250).scaleX(1.0f).scaleY(1.0f).start();
                }
            };
            // After a 2000 ms delay the button grows to 1.7 times its size over 250 ms, then
            // endAction shrinks it back to 1.0 over another 250 ms.
            solutionButton.animate().setStartDelay(2000).setDuration(250).scaleX(1.7f).scaleY(1.7f).withEndAction(endAction).start();
        }
        // This has to stay after the pulse check; moving it earlier would hide the change from
        // GONE.
        solutionButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public Boolean isReady() {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

}
