/*
 * Builds the read-only formula view for one shape: the figure diagram and one preview panel per
 * formula group of the model FigureFactory creates. Both are built lazily on first call and
 * cached. Each is registered with one PanelHost, which also receives the scroll view, so that host
 * links the diagram, the panels and scrolling.
 */
package geometry.presentation;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import app.core.ColorPalette;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.diagram.ShapeContainer;
import app.diagram.ShapeViewFactory;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.triangle.FigureFactory;
import app.triangle.ShapeType;
import app.triangle.SolverBase;
import app.view.PanelHost;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;

import java.util.ArrayList;

public class TaskContent {

    private PanelHost sectionAdapter;

    /**
     * Eleven panel colours, used in turn, one per group.
     */
    private ArrayList<ColorPalette> colors;
    private Context context;
    private SolverBase task;

    private View cachedView;
    private ArrayList<SolverPanel> pages;

    public TaskContent(Context context, ShapeType type)
    {
        this.context = context;
        this.task = FigureFactory.createModel(type);
        this.sectionAdapter = new PanelHost();

        colors = new ArrayList<ColorPalette>();
        colors.add(ColorPalette.Red2);
        colors.add(ColorPalette.Orange);
        colors.add(ColorPalette.Blue);
        colors.add(ColorPalette.LightBlue);
        colors.add(ColorPalette.LightGreen);
        colors.add(ColorPalette.Green);
        colors.add(ColorPalette.Violet);
        colors.add(ColorPalette.Yellow);
        colors.add(ColorPalette.LightGreen2);
        colors.add(ColorPalette.Gray);
        colors.add(ColorPalette.Red);
    }

    public String getTitle() {

        return this.task.getTitle();
    }

    public View getContentView() {

        // Built once and then reused; a null result from the factory is retried on the next call.
        if(cachedView == null)
        {
            cachedView = ShapeViewFactory.createView(task.getType(), context, task, false);

            if(cachedView != null) {

                // Only a non-null diagram is bound to the host.
                sectionAdapter.bindRows((ShapeContainer)cachedView);
            }
        }

        return cachedView;
    }

    public ArrayList<SolverPanel> getPages()
    {
        if(pages == null) {

            ArrayList<ItemGroup> gropus = task.getGroups();

            // With no groups, pages stays null: bindEntries receives null, the block runs again on
            // the next call, and FormulaActivity skips the panels.
            if(gropus != null) {

                pages = new ArrayList<SolverPanel>();

                int ind = 0;

                for(ItemGroup group : gropus) {

                    // Each panel is a preview with its icon hidden, coloured by the current
                    // palette index.
                    SolverPanel pageExpr = new SolverPanel(context, group.getName(), HeaderStyle.Normal, SolverConfig.Preview, colors.get(ind));
                    pageExpr.getContent().setShowIcon(false);
                    pages.add(pageExpr);

                    GridRowList fields = new GridRowList();
                    int fieldNum = 0;

                    for(Item ex : group.getItems()) {

                        // Each field's key is its zero-based position in the group as a string
                        // ("0", "1", ...); any positive index turns on the boolean argument.
                        FieldModel field = new FieldModel(new String[] { Integer.toString(fieldNum) }, ex.getNames(), fieldNum, false, ModelState.None, ex.getIndex() > 0, null);
                        fields.add(field);
                        fieldNum++;
                    }

                    pageExpr.setSource(fields);

                    // With eleven colours, the twelfth group's index wraps to 0 and it gets Red2
                    // again.
                    ind++;

                    // colours start over once the palette is used up
                    if(ind >= colors.size())
                        ind = 0;
                }
            }

            sectionAdapter.bindEntries(pages);
        }

        return this.pages;
    }

    public void attachScrollView(ScrollView sc) {

        // FormulaActivity calls this before asking for the content view and pages; it only hands
        // the scroll view to the host.
        this.sectionAdapter.bindScrollView(sc);
    }
}
