package app.diagram;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.calc.panel.IndexProvider;
import app.calc.panel.VisualizationClickListener;
import app.calc.panel.VisualizationSlot;
import app.core.FormulaModel;
import app.core.Theme;
import app.triangle.ExpressionSource;
import app.triangle.ShapeType;

/**
 * Holds one figure's diagram. Every selection route ends in the diagram's setMode, which
 * highlights the quantity with that index. A solid container paints the primary colour behind the
 * diagram, any other its darker shade: the figures draw white lines and labels, which a light
 * screen behind them would hide.
 */
public class ShapeContainer extends FrameLayout implements VisualizationSlot {

    /** Takes the index of the quantity to highlight. */
    public interface Selector {
        void select(int index);
    }

    private final BaseDiagramView diagram;
    private final ShapeType shape;

    public ShapeContainer(Context context, BaseDiagramView diagram, boolean solid, ExpressionSource values, ShapeType shape) {
        super(context);
        this.diagram = diagram;
        this.shape = shape;
        setBackgroundColor(solid ? Theme.primaryColor : Theme.primaryDarkColor);
        addView(diagram);
    }

    /**
     * The diagram fills the container, also where the container takes only its minimum height
     * (in a scroll view), which FrameLayout would not pass on to a single child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diagram.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public BaseDiagramView getDiagram() {
        return diagram;
    }

    public Selector getSelector() {
        return diagram::setMode;
    }

    @Override
    public Boolean isReady() {
        return true;
    }

    @Override
    public void bindIndex(IndexProvider index) {
        diagram.setMode(index.getIndex());
    }

    /**
     * The diagrams draw the figure, not its values, so a new controller changes nothing here.
     */
    @Override
    public void bindController(FormulaModel controller) {
    }

    /**
     * A diagram has no height of its own: an inactive slot is given a quarter of the screen in the
     * parameter screen, where the active cards keep their own height.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * The shape's ordinal, the category under which the solution screen draws this figure again.
     */
    @Override
    public int getUniqueId() {
        return shape.ordinal();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A figure takes no taps: its quantities are picked in the list beside it.
     */
    @Override
    public void setOnVisualizationClickListener(VisualizationClickListener listener) {
    }

    @Override
    public void setSelectedVariable(int variableId) {
        diagram.setMode(variableId);
    }
}
