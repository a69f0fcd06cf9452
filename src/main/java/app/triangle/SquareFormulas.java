/*
 * Builds the displayed formulas that relate a square's side, diagonal, area, perimeter, inradius
 * and circumradius, each as a FormattedRow ready for rendering. Every formula is assembled token
 * by token in an ExpressionEditor bound to the shared SolutionSteps, whose symbols and colours
 * come from createSymbols. Quantities are addressed everywhere by the ordinal of a PolygonQuantity
 * constant. That ordinal is the symbol key, the label key and the substitution key. Each public
 * formula method has a no-argument form that shows the plain symbol, and a form that takes an
 * Expression to display in place of the one input quantity.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Android lint flags HashMap with Integer keys and suggests SparseArray. The suppression keeps the
 * Integer-keyed maps that buildWithValues and the label map use.
 */
@SuppressLint("UseSparseArrays")
public class SquareFormulas extends ExpressionFormatter {

    /**
     * Holds the cached editor for P = d²/2. Like the other cached editors, it stays null until its
     * formula method first runs and is then reused by this instance.
     */
    ExpressionEditor areaFromDiagonal;

    /**
     * Leaves the inherited labels field untouched, so only steps is set. The editors built later
     * read their symbols from this steps object, so it must hold the quantities that createSymbols
     * registers.
     */
    public SquareFormulas(SolutionSteps steps) {
        this.steps = steps;
    }

    public SquareFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Returns a new map on each call, keyed by quantity ordinal, with every name passed through
     * Translator. The LinkedHashMap keeps the insertion order Side, Diagonal, Area, Perimeter,
     * Inradius, Circumradius for anything that iterates the labels.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(PolygonQuantity.Side.ordinal(), Translator.translate("Bok"));
        labels.put( PolygonQuantity.Diagonal.ordinal(), Translator.translate("Przekątna"));
        labels.put( PolygonQuantity.Area.ordinal(), Translator.translate("Pole"));
        labels.put( PolygonQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put( PolygonQuantity.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        labels.put( PolygonQuantity.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        return labels;
    }

    /**
     * Registers one symbol per quantity under its ordinal, with a colour and a MeasureKind. The
     * result is the SolutionSteps that the constructors expect, because every formula below looks
     * symbols up by these same ordinals.
     */
    public static SolutionSteps createSymbols() {
        SolutionSteps steps = new SolutionSteps();
        steps.addSymbol(PolygonQuantity.Side.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        steps.addSymbol(PolygonQuantity.Diagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        steps.addSymbol(PolygonQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        steps.addSymbol(PolygonQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        // The radius symbols are used as they are, while the other four letters go through
        // Translator.
        steps.addSymbol(PolygonQuantity.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addSymbol(PolygonQuantity.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        return steps;
    }

    public FormattedRow areaFromSide() {
        return areaFromSide(null);
    }

    /**
     * Builds the editor once, then for every call substitutes replaceLabel into the Side slot. For
     * a = 3 the displayed formula evaluates to P = 3² = 9.
     */
    public FormattedRow areaFromSide(Expression replaceLabel) {
        if (areaFromSide == null) {
            areaFromSide = new ExpressionEditor(steps);
            areaFromSide.addToken(operatorSymbol(PolygonQuantity.Area.ordinal()));
            // addTokenWithPolicy ties this token to the Side quantity, so the side symbol or its
            // substitute appears right after " = ", with the bracket policy attached to it.
            areaFromSide.addTokenWithPolicy(" = ", PolygonQuantity.Side.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            areaFromSide.addToken(ExpressionTags.powTag);
            areaFromSide.addToken("2");
            areaFromSide.addToken(ExpressionTags.powEndTag);
        }
        // The map stays null when nothing is to be replaced, so buildWithValues receives no
        // substitutions and the registered symbol is shown.
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
            substitutions = new HashMap<>();
            substitutions.put(PolygonQuantity.Side.ordinal(), replaceLabel);
        }
        return areaFromSide.buildWithValues(substitutions);
    }

    ExpressionEditor areaFromSide;

    public FormattedRow areaFromDiagonal() {
        return areaFromDiagonal((Expression) null);
    }
    /**
     * Lays out P = d²/2 as a fraction whose numerator holds the diagonal squared. For d = 3√2, d²
     * = 18 and P = 9, the same area as a side of 3.
     */
    public FormattedRow areaFromDiagonal(Expression replaceLabel) {
        if (areaFromDiagonal == null) {
            areaFromDiagonal = new ExpressionEditor(steps);
            areaFromDiagonal.addToken(operatorSymbol(PolygonQuantity.Area.ordinal()));
            areaFromDiagonal.addToken(" = ");
            areaFromDiagonal.addToken(ExpressionTags.fractionTag);
            // The numerator-opening tag carries the Diagonal slot, so the diagonal is placed
            // inside the numerator just before the power tag that squares it.
            areaFromDiagonal.addTokenWithPolicy(ExpressionTags.counterTag, PolygonQuantity.Diagonal.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            areaFromDiagonal.addToken(ExpressionTags.powTag);
            areaFromDiagonal.addToken("2");
            areaFromDiagonal.addToken(ExpressionTags.powEndTag);
            areaFromDiagonal.addToken(ExpressionTags.counterEndTag);
            areaFromDiagonal.addToken(ExpressionTags.denominatorTag);
            areaFromDiagonal.addToken("2");
            areaFromDiagonal.addToken(ExpressionTags.denominatorEndTag);
            areaFromDiagonal.addToken(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
            substitutions = new HashMap<>();
            substitutions.put(PolygonQuantity.Diagonal.ordinal(), replaceLabel);
        }
        return areaFromDiagonal.buildWithValues(substitutions);
    }
    public FormattedRow perimeterFromSide() {
        return perimeterFromSide(null);
    }
    /**
     * Displays Obw = 4·a. A side of 3 gives 12. The substitution key is the Side ordinal, matching
     * the slot on the multiplication token.
     */
    public FormattedRow perimeterFromSide(Expression replaceLabel) {
        if (perimeterFromSide == null) {
            perimeterFromSide = new ExpressionEditor(steps);
            perimeterFromSide.addToken(operatorSymbol(PolygonQuantity.Perimeter.ordinal()));

            perimeterFromSide.addToken(" = ");
            perimeterFromSide.addToken("4");
            // The Side slot rides on the "*" token, so the side follows the factor 4.
            perimeterFromSide.addTokenWithPolicy("*", PolygonQuantity.Side.ordinal(),
                TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }
        HashMap<Integer, Expression> substitution = null;
        if (replaceLabel != null) {
            substitution = new HashMap<>();
            substitution.put(PolygonQuantity.Side.ordinal(), replaceLabel);
        }
        return perimeterFromSide.buildWithValues(substitution);
    }

    ExpressionEditor perimeterFromSide;
    ExpressionEditor diagonalFromSide;

    /**
     * Displays d = a·√2, with the side slot attached to " = " and the literal √2 appended after
     * it. For a = 3 this gives about 4.24.
     */
    public FormattedRow diagonalFromSide(Expression replaceLabel) {
        if (diagonalFromSide == null) {
            diagonalFromSide = new ExpressionEditor(steps);
            diagonalFromSide.addToken(operatorSymbol(PolygonQuantity.Diagonal.ordinal()));
            diagonalFromSide.addTokenWithPolicy(" = ", PolygonQuantity.Side.ordinal(),
                    TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            diagonalFromSide.addToken("*");
            diagonalFromSide.addToken(ExpressionTags.sqrtTag);
            diagonalFromSide.addToken("2");
            diagonalFromSide.addToken(ExpressionTags.sqrtEndTag);
        }
        HashMap<Integer, Expression> substitution = null;
        if (replaceLabel != null) {
            substitution = new HashMap<>();
            substitution.put(PolygonQuantity.Side.ordinal(), replaceLabel);
        }
        return diagonalFromSide.buildWithValues(substitution);
    }


    public FormattedRow diagonalFromSide() {
        return diagonalFromSide(null);
    }
    ExpressionEditor sideFromArea;

    /**
     * Displays a = √P. The Area slot is carried by the root-opening tag, so any substitute for
     * replaceLable is drawn under the root. For P = 9 it gives 3.
     */
    public FormattedRow sideFromArea(Expression replaceLable) {
        if (sideFromArea == null) {
            sideFromArea = new ExpressionEditor(steps);
            sideFromArea.addToken(operatorSymbol(PolygonQuantity.Side.ordinal()));
            sideFromArea.addToken(" = ");
            // NotDisplay is used here because the root sign already groups its content.
            sideFromArea.addTokenWithPolicy(ExpressionTags.sqrtTag, PolygonQuantity.Area.ordinal(),
                    TokenSpan.BracketPolicy.NotDisplay);
            sideFromArea.addToken(ExpressionTags.sqrtEndTag);
        }
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLable != null) {
            substitutions = new HashMap<>();
            substitutions.put(PolygonQuantity.Area.ordinal(), replaceLable);
        }
        return sideFromArea.buildWithValues(substitutions);
    }

    public FormattedRow sideFromArea() {
        return sideFromArea(null);
    }

    ExpressionEditor sideFromDiagonal;

    public FormattedRow sideFromDiagonal() {
        return sideFromDiagonal(null);
    }

    /**
     * Displays a = d·√2/2, which is d/√2 written without a root in the denominator. For d = 3√2
     * the numerator is 3√2·√2 = 6, and 6/2 = 3.
     */
    public FormattedRow sideFromDiagonal(Expression replaceLabel) {
        if (sideFromDiagonal == null) {
            sideFromDiagonal = new ExpressionEditor(steps);
            sideFromDiagonal.addToken(operatorSymbol(PolygonQuantity.Side.ordinal()));
            sideFromDiagonal.addToken(" = ");
            sideFromDiagonal.addToken(ExpressionTags.fractionTag);
            sideFromDiagonal.addTokenWithPolicy(ExpressionTags.counterTag, PolygonQuantity.Diagonal.ordinal(),
                    TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            sideFromDiagonal.addToken("*");
            sideFromDiagonal.addToken(ExpressionTags.sqrtTag);
            sideFromDiagonal.addToken("2");
            sideFromDiagonal.addToken(ExpressionTags.sqrtEndTag);
            sideFromDiagonal.addToken(ExpressionTags.counterEndTag);
            sideFromDiagonal.addToken(ExpressionTags.denominatorTag);
            sideFromDiagonal.addToken("2");
            sideFromDiagonal.addToken(ExpressionTags.denominatorEndTag);
            sideFromDiagonal.addToken(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
            substitutions = new HashMap<>();
            substitutions.put(PolygonQuantity.Diagonal.ordinal(), replaceLabel);
        }
        return sideFromDiagonal.buildWithValues(substitutions);
    }

    public FormattedRow sideFromPerimeter() {
        return sideFromPerimeter(null);
    }

    ExpressionEditor sideFromPerimeter;
    /**
     * Displays a = Obw/4, with the perimeter alone in the numerator. A perimeter of 12 gives a
     * side of 3.
     */
    public FormattedRow sideFromPerimeter(Expression replaceLabel) {
        if (sideFromPerimeter == null) {
            sideFromPerimeter = new ExpressionEditor(steps);
            sideFromPerimeter.addToken(operatorSymbol(PolygonQuantity.Side.ordinal()));
            sideFromPerimeter.addToken(" = ");
            sideFromPerimeter.addToken(ExpressionTags.fractionTag);
            // The numerator is only the perimeter and the fraction bar already separates it, so
            // NotDisplay is used as in the radius fractions.
            sideFromPerimeter.addTokenWithPolicy(ExpressionTags.counterTag, PolygonQuantity.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            sideFromPerimeter.addToken(ExpressionTags.counterEndTag);
            sideFromPerimeter.addToken(ExpressionTags.denominatorTag);
            sideFromPerimeter.addToken("4");
            sideFromPerimeter.addToken(ExpressionTags.denominatorEndTag);
            sideFromPerimeter.addToken(ExpressionTags.fractionEndTag);
        }
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
            substitutions = new HashMap<>();
            substitutions.put(PolygonQuantity.Perimeter.ordinal(), replaceLabel);
        }
        return sideFromPerimeter.buildWithValues(substitutions);
    }

    public FormattedRow radiusFormulaByIndex(int idx) {
        return radiusFormulaByIndex(idx, null);
    }

    // Inradius is half the side, circumradius half the diagonal.
    public FormattedRow radiusFormulaByIndex(int idx, Expression replaceLabel) {
        // Only Inradius maps to Side; any other idx, Circumradius included, maps to Diagonal. So r
        // = a/2 and R = d/2, and for a = 4 that gives r = 2 and R = 2√2.
        int labelIdx = (idx == PolygonQuantity.Inradius.ordinal() ? PolygonQuantity.Side : PolygonQuantity.Diagonal).ordinal();
        // The editor is not cached here because its content depends on idx. A new one is therefore
        // built on every call.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(idx));
        editor.addToken(" = ");
        editor.addToken(ExpressionTags.fractionTag);
        editor.addTokenWithPolicy(ExpressionTags.counterTag, labelIdx, TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(ExpressionTags.counterEndTag);
        editor.addToken(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addToken(ExpressionTags.denominatorEndTag);
        editor.addToken(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
            substitutions = new HashMap<>();
            // The substitution goes to the derived input slot labelIdx, not to idx, because idx is
            // the quantity on the left side of the equation.
            substitutions.put(labelIdx ,replaceLabel);
        }
        return editor.buildWithValues(substitutions);
    }

    public FormattedRow radiusFormulaFromSide(int idx) {
        return radiusFormulaFromSide(idx, null);
    }

    // Side is twice the inradius, diagonal twice the circumradius.
    public FormattedRow radiusFormulaFromSide(int idx, Expression replaceLabel) {
        // Only Side maps to Inradius; any other idx maps to Circumradius. This inverts the
        // relations above, so a = 2r, and with r = 2 the side is 4.
        int labelIdx = (idx == PolygonQuantity.Side.ordinal() ? PolygonQuantity.Inradius : PolygonQuantity.Circumradius).ordinal();
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(operatorSymbol(idx));
        editor.addToken(" = ");
        editor.addToken("2");
        // The radius is attached to the "*" token, so it is displayed after the factor 2 under the
        // IfNotSimpleOrRoot policy.
        editor.addTokenWithPolicy("*",labelIdx, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> substitutions = null;
        if (replaceLabel != null) {
          substitutions = new HashMap<>();
          substitutions.put(labelIdx ,replaceLabel);
        }
        return editor.buildWithValues(substitutions);
    }


}
