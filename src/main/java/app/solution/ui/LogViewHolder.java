/*
 * Holds the views of a plain log row, the default row type in SolutionLogAdapter. The constructor
 * finds each child once, partly through setters. The adapter's bind code reads them back through
 * the getters to set the texts, the expression, the indent markers, the highlight and the state
 * colour. A view absent from the inflated layout stays null.
 */
package app.solution.ui;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.ItemViewHolder;
import nan.ApplicationBase.OnItemClickListener;

public class LogViewHolder extends ItemViewHolder {
    private TextView descriptionView;
    private TextView secondDescriptionView;
    /**
     * Renders the item's tags within a maximum width that the adapter computes from the screen
     * width and the indent level.
     */
    private ExpressionPresentationView expressionView;
    /**
     * Its background takes one of three colours, chosen by the row state.
     */
    private View optionColorView;
    /**
     * Visible only for locked items.
     */
    private View separatorView;
    private LinearLayout solutionLogLayout;
    /**
     * Shown together with the highlighted background on rows that open the formula detail when
     * clicked.
     */
    private ImageView detailImageView;
    /**
     * Shown when the item's icon id is at least 1.
     */
    private View hierarchyLevelOneView;
    /**
     * Shown when the item's icon id is at least 2.
     */
    private View hierarchyLevelTwoView;
    /**
     * Its left padding grows with the icon id, which indents nested rows.
     */
    private RelativeLayout mainLogLayout;

    public LogViewHolder(View row, OnItemClickListener listener) {
        super(row, listener);
        setDescriptionView((TextView) row.findViewById(R.id.description));
        setNewLabelView((TextView) row.findViewById(R.id.new_label));
        setOptionColorView((View) row.findViewById(R.id.option_color));
        setSeparatorView((View) row.findViewById(R.id.separator));
        setExpressionView((ExpressionPresentationView) row.findViewById(R.id.expression));
        secondDescriptionView = (TextView) row.findViewById(R.id.secondDescription);
        solutionLogLayout = (LinearLayout) row.findViewById(R.id.solution_log_layout);
        detailImageView = (ImageView) row.findViewById(R.id.detail_image);
        hierarchyLevelOneView = row.findViewById(R.id.hierarchy_level_one);
        hierarchyLevelTwoView = row.findViewById(R.id.hierarchy_level_two);
        mainLogLayout = (RelativeLayout) row.findViewById(R.id.main_log_layout);
    }

    public View getOptionColorView() {
        return optionColorView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public ImageView getDetailImageView() {
        return detailImageView;
    }

    public ExpressionPresentationView getExpressionView() {
        return expressionView;
    }

    public View getHierarchyLevelOneView() {
        return hierarchyLevelOneView;
    }

    public View getHierarchyLevelTwoView() {
        return hierarchyLevelTwoView;
    }

    public LinearLayout getSolutionLogLayout() {
        return solutionLogLayout;
    }

    public RelativeLayout getMainLogLayout() { return mainLogLayout; }

    public TextView getSecondDescriptionView() {
        return secondDescriptionView;
    }

    public View getSeparatorView() {
        return separatorView;
    }

    public void setExpressionView(ExpressionPresentationView expressionView) {
        this.expressionView = expressionView;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }

    public void setOptionColorView(View optionColorView) {
        this.optionColorView = optionColorView;
    }

    public void setNewLabelView(TextView newLabelView) {
    }

    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
    }

    }
