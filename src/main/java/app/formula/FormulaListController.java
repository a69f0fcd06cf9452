/*
 * On the first getItems call, lazily builds one SolverPanel per extra node of the model and hands
 * the list to a FormulaScrollHelper, which also receives the scroll view through attachScrollView.
 * The list is cached in items, so later calls return the same panels even if the model changes.
 * Panel colours are taken in turn from a fixed palette of eleven entries.
 */
package app.formula;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import app.circle.LineEquation;
import app.core.ColorPalette;
import app.core.FormulaModel;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.grid.FieldModel;
import app.grid.GridRowList;
import app.grid.ModelState;
import app.view2.SolverConfig;
import app.view2.SolverPanel;
import app.widget.HeaderStyle;

import java.util.ArrayList;

/**
 * Builds one preview panel per extra node of a model, by default a slope-intercept line equation.
 * Each panel gets a colour and its numbered rows.
 */
public class FormulaListController
{
    private Context context;
    private FormulaScrollHelper controller;
    private FormulaModel model;
    private ArrayList<SolverPanel> items;
    private ArrayList<ColorPalette> colors;

    private View contentView;

    public View getContentView()
    {
        return contentView;
    }

    /**
     * The one-argument constructor defaults to a slope-intercept LineEquation model.
     */
    public FormulaListController(Context context)
    {
        // utworzenie modelu
        this(context, new LineEquation(LineEquation.LineForm.SlopeIntercept));
    }

    public FormulaListController(Context context, FormulaModel model)
    {
        this.context = context;
        this.model = model;

        // kontroler pomocniczy
        controller = new FormulaScrollHelper();

        // utworzenie listy kolorów
        this.colors = new ArrayList<ColorPalette>();
        // Panels get their colour by position in this list: the first node gets Red2, the second
        // Orange, and so on.
        this.colors.add(ColorPalette.Red2);
        this.colors.add(ColorPalette.Orange);
        this.colors.add(ColorPalette.Blue);
        this.colors.add(ColorPalette.LightBlue);
        this.colors.add(ColorPalette.LightGreen);
        this.colors.add(ColorPalette.Green);
        this.colors.add(ColorPalette.Violet);
        this.colors.add(ColorPalette.Yellow);
        this.colors.add(ColorPalette.LightGreen2);
        this.colors.add(ColorPalette.Gray);
        this.colors.add(ColorPalette.Red);
    }

    public ArrayList<SolverPanel> getItems()
    {
        // jezeli elementy nie istnieja
        if (items == null)
        {
            // If getExtraNodes returns null, items stays null and the helper receives null; the
            // next call repeats the lookup because the cache is still empty.
            ArrayList<ItemGroup> nodes = this.model.getExtraNodes();

            // jezeli istnieja elementy
            if (nodes != null)
            {
                // lista wszystkich wierszy wzorów
                this.items = new ArrayList<SolverPanel>();

                // i indexes the colour list and wraps back to 0 after the last entry, so the
                // twelfth node reuses Red2.
                int i = 0;
                for (ItemGroup node : nodes)
                {
                    SolverPanel sPanel = new SolverPanel(
                        context, 
                        node.getName(), 
                        HeaderStyle.Normal, 
                        SolverConfig.Preview, 
                        colors.get(i));

                    sPanel.getContent().setShowIcon(false);
                    this.items.add(sPanel);

                    // lista parametrów dla bieżacego wzoru
                    GridRowList rowItems = new GridRowList();

                    // numer pozycji na liście
                    int j = 0;

                    for (Item item : node.getItems())
                    {
                        FieldModel fm = new FieldModel(
                            new String[] { Integer.toString(j) },
                            item.getNames(), 
                            j, 
                            false, 
                            ModelState.None, 
                            (item.getIndex() > 0),
                            null);

                        rowItems.add(fm);
                        j++;
                    }

                    // nadanie panelowi odpowiednich wierszy
                    sPanel.setSource(rowItems);

                    // następny kolor
                    i++;

                    // With eleven colours, i runs from 0 to 10 and then returns to 0.
                    if (i >= colors.size())
                    {
                        i = 0;
                    }
                }
            }

            // setItems is reached even when nodes is null, in which case it receives null.
            controller.setItems(this.items);
        }

        return items;
    }

    public void attachScrollView(ScrollView scrollView)
    {
        controller.attachScrollView(scrollView);
    }
}
