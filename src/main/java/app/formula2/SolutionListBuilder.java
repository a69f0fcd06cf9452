/*
 * Builds a page's display rows from the controller's node map: up to three sections, each opened
 * by a translated header row, for formulas, input data and calculations. Formula rows get
 * reference texts from the cells they use; input rows are plain; calculation rows get hints, and
 * items with a source become numbered figures. Consecutive equal items appear only once.
 * getVariablesFor rebuilds the whole list on each call.
 */
package app.formula2;

import android.graphics.Color;

import app.core.Cell;
import app.core.FormulaModel;
import app.core.TextStyle;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.calc.panel.VisualizationSlot;
import app.field.ItemKind;
import app.field.ListItem;
import app.field.PlaceholderListItem;
import app.field.RowState;
import app.grid.FieldModel;
import app.i18n.Translator;
import app.ui.variables.AbstractVariablePanel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SolutionListBuilder extends AbstractVariablePanel {

    public SolutionListBuilder(FormulaModel controller, VisualizationSlot view, int pageId, List<ListItem> allPages) {
        super(controller, view, pageId, allPages);

    }

    /**
     * Builds the formula, input data and solution items of a page
     *
     * @param controller
     * @param id
     * @return list of items to display in presentation panel
     */
    @Override
    protected List<ListItem> createOptions(FormulaModel controller, int id) {

        List<ListItem> items = new ArrayList<ListItem>();

        // A null map yields an empty list, so a page with no nodes shows nothing.
        LinkedHashMap<Integer, ItemGroup> map = controller.getNodeMap(id);
        if (map == null) {
            return items;
        }
        // Groups are keyed by NodeKind ordinal; a missing group skips its whole section, header
        // included.
        ItemGroup formulas = map.get(FormulaModel.NodeKind.Formula.ordinal());
        ItemGroup sources = map.get(FormulaModel.NodeKind.InputData.ordinal());
        ItemGroup calcs = map.get(FormulaModel.NodeKind.Calculations.ordinal());

        Item formula = null;


        if (formulas != null) {
            ArrayList<Item> formuleItems = formulas.getItems();
            if (formuleItems != null && !formuleItems.isEmpty()) {

                items.add(new PlaceholderListItem(Translator.translate("Wzory"), RowState.None));
                formula = null;
                // formula holds the previous item, so only runs of equal items collapse: A, A, B,
                // A gives rows A, B, A.
                for (Item p : formuleItems) {
                    if (p.equals(formula))
                        continue;
                    formula = p;
                    // Items with a non-negative arity take the controller's label for that cell;
                    // others keep their own.
                    String text = p.getArity() >= 0 ? controller.getLabel(p.getArity()) : p.getLabel();
                    // Every row gets id 1.
                    FieldModel model = new FieldModel(new String[]{"-"}, p.getNames(), 1, false, null, p.getIndex() > 0, text, p.getType(), null, null);
                    if (p.getIntegers().size() > 0) {
                        model.setExpression(true);

                        Cell cell = controller.getModel().getCell(p.getArity());
                        // Missing cells are skipped rather than added as empty references, with
                        // black as the fallback color.
                        if (cell != null)
                            model.addReference(cell.getRawTexts(), controller
                                    .getLabel(p.getArity()), cell.getFormat() != null
                                    ? cell.getFormat().getColor()
                                    : Color.BLACK);


                        if (p.getIntegers() != null
                                && p.getIntegers().size() > 0) {
                            for (int index : p.getIntegers()) {
                                Cell referenced = controller.getModel().getCell(index);
                                if (referenced != null)
                                    model.addReference(referenced.getRawTexts(), controller
                                            .getLabel(index), referenced.getFormat() != null
                                            ? referenced.getFormat().getColor()
                                            : Color.BLACK);
                            }
                        }

                    }
                    // Formula rows use None, input rows OK and calculation rows Calculated, the
                    // same states their section headers carry.
                    model.setState(RowState.None);
                    items.add(model);
                }
            }
        }
        if (sources != null) {

            ArrayList<Item> pp = sources.getItems();
            if (pp != null && !pp.isEmpty()) {
                items.add(new PlaceholderListItem(Translator.translate("Dane"), RowState.OK));
                formula = null;
                for (Item p : pp) {
                    if (p.equals(formula))
                        continue;

                    formula = p;

                    // Input rows with a negative arity get no label, unlike formula rows.
                    String text = p.getArity() >= 0 ? controller.getLabel(p.getArity()) : null;
                    FieldModel model = new FieldModel(new String[]{"-"}, p.getNames(), 1, false, null, p.getIndex() > 0, text, p.getType(), null, null);

                    model.setState(RowState.OK);
                    items.add(model);
                }
            }
        }

        if (calcs != null) {

            ArrayList<Item> pp = calcs.getItems();
            if (pp != null && !pp.isEmpty()) {
                items.add(new PlaceholderListItem(Translator.translate("Rozwiązanie"), RowState.Calculated));
                formula = null;
                // The last position of the group gets bold text: with 3 items, limit is 2 and the
                // item at index 2 is bold. index counts skipped duplicates too, so if the last
                // item repeats the one before it, no row is bold.
                int limit = calcs.size() - 1;
                int index = 0;
                int figureCount = 1;
                for (Item p : pp) {
                    if (!p.equals(formula)) {

                        FieldModel model = new FieldModel(new String[]{"-"}, p.getNames(), 1,
                                false, null, p.getIndex() > 0, p.getLabel(),
                                index == limit ? TextStyle.NormalBold : p.getType(), null, null);
                        model.setHint(p.getDescription());
                        if (p.hasSource()) {
                            // Items with a source are shown as figures and numbered from 1 in the
                            // order they appear.
                            model.setDisplayMode(ItemKind.Figure);
                            model.setSource(p.getSource());
                            addFigureCaption(p, model, figureCount);
                            figureCount++;

                        }
                        model.setState(RowState.Calculated);
                        items.add(model);

                        // Only an added item becomes the previous one, which, given the equality
                        // check, leaves the same comparison as in the other sections.
                        formula = p;
                    }
                    index += 1;
                }
            }


        }


        return items;
    }

    /**
     * Add caption for figure
     *
     * @param p
     * @param model
     * @param imageCount
     */
    private void addFigureCaption(Item p, FieldModel model, int imageCount) {
        // A figure that already has a title keeps it along with its description hint.
        String caption = model.getTitle();


        if (p != null && (caption == null || caption.isEmpty())) {
            // Untitled figures get the translated caption plus their number, e.g. the second
            // figure gets number 2; the hint is then the source's format pattern filled with that
            // caption.
            caption = Translator.translate("Rysunek ") + imageCount;
            model.setLabel(caption);
            model.setHint(String.format(p.getSource().getPattern(), caption));

        }
    }

    /**
     * @param id
     * @return options for page id
     */
    @Override
    public List<ListItem> getVariablesFor(int id) {


        // Nothing is cached; each call rebuilds the rows from the current calculator.
        return createOptions(this.getCalculator(), id);
    }


}
