/*
 * Looks up a parameter row's child views by id once for each inflated row and exposes them to the
 * two parameter adapters, which change their colors, text, visibility and alpha on every bind. The
 * solution icon and the optional solution button both report clicks to the shared listener as a
 * double click at the holder's position.
 */
package app.parameters;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.field.RowState;

import app.i18n.Translator;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class ParameterViewHolder extends ItemViewHolder {


    private TextView nameView;
    private View optionColorView;
    private ExpressionPresentationView expressionView;
    private TextView parameterNameView;
    private TextView errorView;
    private View progressView;
    private LinearLayout mainLayout;
    private ImageView showSolutionView;
    private Button showSolutionButton;

    /**
     * Its height is part of the row height that ParameterListAdapter measures.
     */
    TextView emptyView;



    /**
     * Shown only for ReadOnly rows and hidden for every other state by the adapters' bindState.
     */
    TextView readOnlyView;

    public View getOptionColorView() {
        return optionColorView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getEmptyView() {
      return emptyView;
     }


    public TextView getErrorView() {
        return errorView;
    }

    public ExpressionPresentationView getExpressionView() {
        return expressionView;
    }

    public LinearLayout getMainLayout() {
        return mainLayout;
    }

    public TextView getParameterNameView() {
        return parameterNameView;
    }


    public View getProgressView() {return progressView; }

    public TextView getReadOnlyView() {
        return readOnlyView;
    }

    public ImageView getShowSolutionView() {
        return showSolutionView;
    }
    public Button getShowSolutionButton() {
        return showSolutionButton;
    }

    public ParameterViewHolder(View view, OnItemClickListener listener) {
        super(view, listener);

        RowState state = RowState.None;
        setNameView ((TextView) view.findViewById(R.id.name));
        // the description view is the one shown as the row's name
        setDescriptionView ((TextView) view.findViewById(R.id.description));
        setNewLabelView((TextView) view.findViewById(R.id.new_label));
        setOptionColorView (view.findViewById(R.id.option_color));
        setParameterNameView ((TextView) view.findViewById(R.id.parameter_name));
        setSeparatorView(view.findViewById(R.id.separator));
        setExpressionView((ExpressionPresentationView) view.findViewById(R.id.expression));
        errorView = ((TextView)view.findViewById(R.id.error));

        progressView = ( view.findViewById(R.id.progress));
        // The generic findViewById cast means main_layout must be a LinearLayout in the layout, or
        // a ClassCastException follows.
        mainLayout = ( view.findViewById(R.id.main_layout));
        // Not null-checked, so every row layout used with this holder must contain show_solution.
        showSolutionView = view.findViewById(R.id.show_solution);
        showSolutionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are reported with the holder's position and the clicked view. They are
                // dropped when no listener is set. Like the button, it asks for the solution: a
                // main row's tap only selects it.
                if (ParameterViewHolder.this.listener != null)
                {
                    ParameterViewHolder.this.listener.onItemDoubleClick(getPosition(), view);
                }
            }
        });
        showSolutionButton = view.findViewById(R.id.show_solution_button);
        // The button is optional here, but ParameterAdapter calls getShowSolutionButton on every
        // bind, so its row layout must contain the button.
        if (showSolutionButton != null) {
            // The label goes through Translator.translate, so the text shown follows the current
            // language.
            showSolutionButton.setText(Translator.translate("Pokaż rozwiązanie"));
            showSolutionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ParameterViewHolder.this.listener != null) {
                        ParameterViewHolder.this.listener.onItemDoubleClick(getPosition(), view);
                    }
                }
            });
        }

        // ParameterListAdapter reads this view's height when it fixes the row height.
        emptyView = view.findViewById(R.id.empty);

        readOnlyView = view.findViewById(R.id.readonly);






    }

    /**
     * Stores the given view as nameView, which getNameView returns and which the adapters set the
     * title on.
     */
    public void setDescriptionView(TextView description) {
        this.nameView = description;
    }

    public void setExpressionView(ExpressionPresentationView expressionView) {
        this.expressionView = expressionView;
    }



    public void setNameView(TextView arrow) {
    }

    public void setSeparatorView(View separatorView) {
    }

    public void setOptionColorView(View optionColorView) {
        this.optionColorView = optionColorView;
    }

    public void setParameterNameView(TextView parameterNameView) {
        this.parameterNameView = parameterNameView;
    }

    public void setNewLabelView(TextView newLabel) {
    }
}
