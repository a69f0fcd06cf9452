/*
 * Builds the on-screen calculator keyboard as one ordered list of 35 keys in row 1 of a KeyRows,
 * making each key with a KeyBuilder. Three inputs change only some slots. The D-pad flag picks
 * navigation keys or relation and equals keys. The components list decides which relation, '=' and
 * 'x' keys appear, and hasConstant decides the constant key. A withheld key is replaced by a blank
 * key, so the key count and each later key's position never change.
 */
package app.calc.keyboard;

import main.common.mathlab.pro.R;
import app.core.ExpressionFormatter;
import app.core.Relation;
import app.core.ValueKind;
import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;

import java.util.ArrayList;

public class DefaultKeyboardFactory implements KeyboardFactory {
    /**
     * A null or empty components list counts as having no components, which blanks the relation,
     * '=' and 'x' slots. Keys are stored only under row id 1, so getKeys returns null for any
     * other id.
     */
    @Override
    public KeyRowSource create(final boolean hasConstant,
                        final ArrayList<ValueKind> components,
                        final boolean useDPad) {
        final boolean hasComponents = components != null && components.size() > 0;
        final KeyRows rows = new KeyRows();
        final KeyBuilder builder = new KeyBuilder();

        // Every key goes into this single row, so the order of the addKey calls alone fixes where
        // each key sits.
        final int row1 = 1;
        rows.addKey(row1, builder.buildSpecialImageKey(R.drawable.keyboard_hide, "hide"));

        // Each branch adds exactly five keys after 'hide': either three blanks then up and down,
        // or four relation slots then one '=' slot. Either way 'C' stays the seventh key.
        if (useDPad) {
            rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
            rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
            rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
            rows.addKey(row1, builder.buildSpecialImageKey(R.drawable.keyboard_up, "up"));
            rows.addKey(row1, builder.buildSpecialImageKey(R.drawable.keyboard_down, "down"));
        } else {
            // Add buttons for the relations '<=', '<', '>' and '>='
            if (!hasComponents || !components.contains(ValueKind.SignEqualOrGreater)) {
                rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
                rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
                rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
                rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
            } else {
                // All four relations appear together, gated only on SignEqualOrGreater being
                // present. The formatter's output becomes each key's label, the symbol string its
                // value, and each is marked special.
                rows.addKey(row1, builder.buildSpecialTextKey(
                        ExpressionFormatter.operatorSymbol(Relation.LessThanOrEqual),
                        "\u2264", true));
                rows.addKey(row1, builder.buildSpecialTextKey(
                        ExpressionFormatter.operatorSymbol(Relation.LessThan),
                        "<", true));
                rows.addKey(row1, builder.buildSpecialTextKey(
                        ExpressionFormatter.operatorSymbol(Relation.GreaterThan),
                        ">", true));
                rows.addKey(row1, builder.buildSpecialTextKey(
                        ExpressionFormatter.operatorSymbol(Relation.GreaterThanOrEqual),
                        "\u2265", true));
            }

            // Add button for the '='
            if (!hasComponents || !components.contains(ValueKind.SignEqual)) {
                rows.addKey(row1, builder.buildSpecialImageKey(-1, ""));
            } else {
                rows.addKey(row1, builder.buildSpecialTextKey("=", "=", true));
            }
        }
        // 'C' sends the value deleteAll; passing false leaves it non-special even though its type
        // is ButtonSpecial.
        rows.addKey(row1, builder.buildSpecialTextKey("C", "deleteAll", false));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, "(", "("));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, ")", ")"));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "7", "7"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "8", "8"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "9", "9"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, "+", "+"));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, ExpressionTags.pi, ExpressionTags.pi));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_x_2, "pow2"));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_x_3, "pow3"));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "4", "4"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "5", "5"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "6", "6"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, "-", "-"));

        // Without a constant a blank image key fills this slot, so the sqrt keys do not shift.
        if (hasConstant) {
            rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, ExpressionTags.constK, ExpressionTags.constK));
        } else {
            rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, -1, ""));
        }
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_sqrt, "sqrt"));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_sqrt3, "sqrt3"));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "1", "1"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "2", "2"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "3", "3"));
        rows.addKey(row1, builder.buildTextKey(KeyKind.Standard, ExpressionTags.times, ExpressionTags.times));

        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_forward, "end"));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_fraction, "counter"));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_one_by_x, "reciprocal"));

        // Add button for the decimal point
        rows.addKey(row1, builder.buildTextKey(KeyKind.Number,
                String.valueOf(MathUtils.getDecimalPoint()),
                String.valueOf(MathUtils.getDecimalPoint())));

        rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "0", "0"));
        // The variable key is a Number key marked special; without VariableX its slot is an empty
        // text key rather than a blank image key.
        if (hasComponents && components.contains(ValueKind.VariableX)) {
            rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "x", "x", true));
        } else {
            rows.addKey(row1, builder.buildTextKey(KeyKind.Number, "", ""));
        }

        // This blank spacer before backspace keeps the total at 35 keys.
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, -1, ""));
        rows.addKey(row1, builder.buildImageKey(KeyKind.Standard, R.drawable.keyboard_backspace, "delete"));

        return rows;
    }
}
