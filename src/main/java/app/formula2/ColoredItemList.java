/*
 * Rebuilds the item list from the model's extra node groups, giving each group a colored header
 * row followed by one field row per item in the group. All rows of a group share one palette
 * color. Rows whose item lists integer references get each referenced cell's raw texts, label and
 * color attached, using the cell's own format color when it has one and the group color otherwise.
 */
package app.formula2;

import app.core.Cell;
import app.core.ColorPalette;
import app.core.FormulaModel;
import app.formulas.FormulaData;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.field.PlaceholderListItem;
import app.grid.FieldModel;
import app.grid.ModelState;

import java.util.ArrayList;

public class ColoredItemList extends FormulaData {


    /**
     * Palette the groups draw from in order; filled anew on every build.
     */
    protected ArrayList<ColorPalette> colors;


    public ColoredItemList(FormulaModel controller) {
        super(controller);
    }

    @Override
    protected void build() {
        // Eleven colors are added, so group 0 gets Red2, group 10 gets Gray and group 11 wraps
        // back to Red2.
        this.colors = new ArrayList<>();
        this.colors.add(ColorPalette.Red2);
        this.colors.add(ColorPalette.Blue);
        this.colors.add(ColorPalette.Orange);
        this.colors.add(ColorPalette.LightBlue);
        this.colors.add(ColorPalette.LightGreen);
        this.colors.add(ColorPalette.Violet);
        this.colors.add(ColorPalette.Green);
        this.colors.add(ColorPalette.Yellow);
        this.colors.add(ColorPalette.Red);
        this.colors.add(ColorPalette.LightGreen2);
        this.colors.add(ColorPalette.Gray);
        // The list is emptied first, so repeated builds replace rows rather than append them.
        this.items.clear();
        ArrayList<ItemGroup> groups = this.model.getExtraNodes();
        if (groups != null) {
            // i indexes the palette for the current group and advances once per group.
            int i = 0;
            for (ItemGroup group : groups) {
                PlaceholderListItem header = null;

                header = new PlaceholderListItem(group.getName(),

                        this.colors.get(i));
                this.items.add(header);

                // k numbers the rows inside a group from 0 and serves as both the row's text and
                // its id, so ids repeat across groups.
                int k = 0;
                for (Item c : group.getItems()) {
                    String label = null;
                    if (this.hasLabels()) {
                        if (c.getArity() >= 0) {
                            // Here model is still the field, since the local FieldModel of the
                            // same name is declared only below; a negative arity leaves the row
                            // without a label.
                            label = model.getLabel(c.getArity());
                        }
                    }
                    FieldModel model = new FieldModel(
                            new String[]{Integer.toString(k)},
                            c.getNames(), k,
                            false, ModelState.None, c.getIndex() > 0,
                            label);

                    // The row takes the group color as its level, the same value the header was
                    // built with.
                    model.setLevel(this.colors.get(i).getColor());
                    if (c.getIntegers().size() > 0) {
                        model.setExpression(true);
                        if (c.getArity() >= 0) {

                            // The item's own cell, at its arity, is attached first, ahead of the
                            // cells it lists as integers.
                            Cell cell = this.model.getModel().getCell(c.getArity());
                            model.addReference(cell.getRawTexts(), this.model
                                    .getLabel(c.getArity()), cell.getFormat() != null
                                    ? cell.getFormat().getColor()
                                    : this.colors.get(i).getColor());
                        }

                        if (c.getIntegers() != null
                                && c.getIntegers().size() > 0) {

                            for (int index : c.getIntegers()) {
                                Cell cell = this.model.getModel().getCell(index);

                                model.addReference(cell.getRawTexts(), this.model
                                        .getLabel(index), cell.getFormat() != null
                                        ? cell.getFormat().getColor()
                                        : this.colors.get(i).getColor());
                            }
                        }
                    }

                    this.items.add(model);
                    k += 1;
                }
                // After group 10 the index returns to 0, so any number of groups stays within the
                // eleven colors.
                i += 1;
                // wrap around the color palette
                if (i >= this.colors.size())
                    i = 0;
            }
        }
    }


}
