/*
 * Shows a LinearSystem model as a card with a title, two or three expression views and a solution
 * button, all inflated once in the constructor. bindController casts the model to LinearSystem, so
 * it must only receive that type. It fills in the expressions, limiting them to the view width
 * once the layout has one, and shows the button while the system is enabled. A tap anywhere on the
 * presentation layout reaches the registered listener as index -1, but only while the button is
 * visible.
 */
package app.core.presentation.solver;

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
import app.circle.LinearSystem;
import app.core.FormulaModel;
import app.core.PaintFactory;
import app.core.TextStyle;
import app.res.presentation2.PresentationLayoutIds;
import app.res.presentation2.PresentationViewIds;

public class LinearSolverView implements VisualizationSlot
{
    View rootView;

    @Override
    public View getView()
    {
        return rootView;
    }

    private VisualizationClickListener listener;

    private Context context;
    TextView title;
    ExpressionPresentationView firstExpression;
    ExpressionPresentationView secondExpression;
    ExpressionPresentationView thirdExpression;
    ImageView solutionButton;
    RelativeLayout presentationLayout;

    public LinearSolverView(Context context)
    {
        this.context = context;

        // Inflating with a null parent leaves the root unattached; callers place it by way of
        // getView.
        LayoutInflater inflater = (LayoutInflater)
            this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(
            PresentationLayoutIds.linearsolvervisualization, 
            null);

        title = (TextView) 
            rootView.findViewById(PresentationViewIds.title);

        firstExpression = (ExpressionPresentationView) 
            rootView.findViewById(PresentationViewIds.expression);

        secondExpression = (ExpressionPresentationView) 
            rootView.findViewById(PresentationViewIds.expression2);

        thirdExpression = (ExpressionPresentationView) 
            rootView.findViewById(PresentationViewIds.expression3);

        solutionButton = (ImageView) 
            rootView.findViewById(PresentationViewIds.show_solution);

        presentationLayout = (RelativeLayout) 
            rootView.findViewById(PresentationViewIds.presentation_layout);

        // Clicks come from the whole presentation layout rather than the button, so
        // onPresentationClicked uses the button's visibility as the gate.
        presentationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPresentationClicked();
            }
        });
    }

    private void onPresentationClicked()
    {
        if (solutionButton.getVisibility() == View.VISIBLE)
        {
            dispatchClick(-1);
        }
    }

    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * With no listener registered, the click is dropped.
     */
    private void dispatchClick(int index)
    {
        if (listener != null)
        {
            listener.onItemClick(index);
        }
    }

    @Override
    public void bindController(FormulaModel model)
    {
        // Binding any model other than a LinearSystem throws ClassCastException here.
        LinearSystem system = (LinearSystem)model;

        // For two-variable systems the third row uses GONE, so it takes no space.
        thirdExpression.setVisibility(
            system.isThreeVariables() ? 
            View.VISIBLE : View.GONE);

        title.setText(model.getTitle());

        // Before the first layout pass getWidth returns 0, so the width-limited overload is used
        // only once the root has been measured; otherwise the expressions are set with no width
        // limit.
        if (rootView.getWidth() != 0)
        {
            // The limit is the root width minus 70 density-independent pixels; at density 2 and a
            // width of 600 px that is 600 - 140 = 460 px.
            firstExpression.setExpression(
                system.addActiveId(1), 
                TextStyle.Normal, 
                false,
                (int)(rootView.getWidth() - (PaintFactory.density * 70)));

            secondExpression.setExpression(
                system.addActiveId(2), 
                TextStyle.Normal, 
                false,
                (int)(rootView.getWidth() - (PaintFactory.density * 70)));

            if (system.isThreeVariables())
            {
                thirdExpression.setExpression(
                    system.addActiveId(3), 
                    TextStyle.Normal, 
                    false,
                    (int)(rootView.getWidth() - (PaintFactory.density * 70)));
            }
        }
        else
        {
            firstExpression.setExpression(
                system.addActiveId(1), 
                TextStyle.Normal, 
                false);

            secondExpression.setExpression(
                system.addActiveId(2), 
                TextStyle.Normal, 
                false);

            if (system.isThreeVariables())
            {
                thirdExpression.setExpression(
                    system.addActiveId(3), 
                    TextStyle.Normal, 
                    false);
            }
        }

        boolean visible = system.isEnabled();

        // The pulse starts only when the button goes from GONE to visible, so repeated binds of an
        // enabled system do not restart it; this check reads the visibility before setVisibility
        // below updates it.
        if (visible && solutionButton.getVisibility() == View.GONE)
        {
            Runnable ra = new Runnable()
            {
                @Override
                public void run()
                {
                    solutionButton.animate().setStartDelay(0)
                        .setDuration(250)
                        .scaleX((float)1)
                        .scaleY((float)1)
                        .start();
                }
            };

            // After a 2000 ms delay the button grows to 1.7 times its size over 250 ms, and the
            // end action shrinks it back to normal over another 250 ms.
            solutionButton.animate()
                .setStartDelay(2000)
                .setDuration(250)
                .scaleX((float)1.7)
                .scaleY((float)1.7)
                .withEndAction(ra)
                .start();

        }

        solutionButton.setVisibility(
            visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindIndex(IndexProvider provider)
    {
    }

    @Override
    public void setSelectedVariable(int index)
    {
    }

    @Override
    public Boolean isReady()
    {
        return true;
    }

    /**
     * Every instance reports the same id, 1.
     */
    @Override
    public int getUniqueId()
    {
        return 1;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }
}
