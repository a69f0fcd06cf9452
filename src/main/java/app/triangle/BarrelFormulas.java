/*
 * Builds the display rows of a barrel's volume formulas: one rule for arcs that are part of an
 * ellipse and one for parabolic arcs, each written with radii or with diameters. Two static
 * factories make the cell labels and the symbol steps, both keyed by BarrelParam ordinals, and an
 * instance keeps that pair so label() and the editors it creates can resolve symbols. Each formula
 * method appends tokens to an ExpressionEditor in reading order and then hands buildWithValues a
 * map of whichever inputs were given. The no-argument overloads pass only nulls, so no map is
 * built for them.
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
 * Lint's SparseArray hint is silenced for the Integer-keyed HashMaps that carry formula inputs
 * below.
 */
@SuppressLint("UseSparseArrays")
public class BarrelFormulas extends ExpressionFormatter {
    /**
     * Stores the steps and labels in the inherited fields that label() and every ExpressionEditor
     * made here read; createFormulas and createLabels build a matching pair keyed by the same
     * ordinals.
     */
    public BarrelFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    public static LinkedHashMap<Integer, String> createLabels() {
        // A LinkedHashMap keeps the put order, so labels come out in the order listed here. Keys
        // are enum ordinals, the same ids the formula methods use, so reordering BarrelParam
        // shifts the ids in both places alike.
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(BarrelParam.RadiusSmall.ordinal(), Translator.translate("Promień podstawy"));
        map.put(BarrelParam.RadiusLarge.ordinal(), Translator.translate("Promień w najszerszym punkcie"));
        map.put(BarrelParam.DiameterSmall.ordinal(), Translator.translate("Średnica podstawy"));
        map.put(BarrelParam.DiameterLarge.ordinal(), Translator.translate("Średnica w najszerszym punkcie"));
        map.put(BarrelParam.Height.ordinal(), Translator.translate("Wysokość"));
        map.put(BarrelParam.VolumeFromEllipse.ordinal(), Translator.translate("Objętość, gdy łuk jest fragmentem elipsy"));
        map.put(BarrelParam.VolumeFromParabola.ordinal(), Translator.translate("Objętość, gdy łuk jest fragmentem paraboli"));
        return map;
    }

    public static SolutionSteps createFormulas() {
        // Each step ties a cell id to its symbol, colour and MeasureKind; r and R are used as
        // written, while the other symbols go through Translator.translate.
        SolutionSteps result = new SolutionSteps();
        result.addStep(BarrelParam.RadiusSmall.ordinal(), new String[] {
                "r"
        }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addStep(BarrelParam.RadiusLarge.ordinal(), new String[] {
                "R"
        }, ShapeFormulas.highlightColor(), MeasureKind.Side);
        result.addStep(BarrelParam.DiameterSmall.ordinal(), new String[] {
                Translator.translate("d")
        }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        result.addStep(BarrelParam.DiameterLarge.ordinal(), new String[] {
                Translator.translate("D")
        }, ShapeFormulas.orangeColor(), MeasureKind.Side);
        result.addStep(BarrelParam.Height.ordinal(), new String[] {
                Translator.translate("H")
        }, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        result.addStep(BarrelParam.VolumeFromEllipse.ordinal(), new String[] {
                Translator.translate("V₁")
        }, ShapeFormulas.warnColor(), MeasureKind.Area);
        result.addStep(BarrelParam.VolumeFromParabola.ordinal(), new String[] {
                Translator.translate("V₂")
        }, ShapeFormulas.warnColor(), MeasureKind.Area);
        return result;
    }

    /**
     * Builds V₁ = π·H·(2R² + r²)/3; for r = 1, R = 2, H = 3 this is π·3·(8 + 1)/3 = 9π. Each cell
     * id passed with an operator marks where that cell's symbol or value is placed after the
     * operator.
     */
    public FormattedRow volumeFromEllipseFormula(Expression r, Expression R, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(BarrelParam.VolumeFromEllipse.ordinal()));
        editor.addToken(" = ");
        // The tags must nest: the fraction opens first and closes last, with the counter and the
        // denominator each closed before the next part or the fraction end.
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        // Plain factors take IfNotSimpleOrRoot, while the squared cells below take
        // IfNotNaturalOrPI, so a value placed under a power is bracketed by a different rule than
        // one that is only multiplied.
        editor.addTokenWithPolicy("*", BarrelParam.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("(");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", BarrelParam.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("+", BarrelParam.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("3");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        // The map stays null when all three inputs are null; otherwise it holds only the non-null
        // ones, keyed by the same ordinals as the tokens above.
        HashMap<Integer, Expression> expressions = null;
        if (!(r == null && R == null && h == null)) {
            expressions = new HashMap<>();
            if (r != null) {
                expressions.put(BarrelParam.RadiusSmall.ordinal(), r);
            }
            if (R != null) {
                expressions.put(BarrelParam.RadiusLarge.ordinal(), R);
            }
            if (h != null) {
                expressions.put(BarrelParam.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * The same rule written with diameters: with r = d/2 and R = D/2 both squares carry a factor
     * of 1/4, so the denominator grows from 3 to 12. For d = 2, D = 4, H = 3 this gives π·3·(32 +
     * 4)/12 = 9π, matching the radius form.
     */
    public FormattedRow volumeFromEllipseDiameters(Expression d, Expression D, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(BarrelParam.VolumeFromEllipse.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", BarrelParam.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("(");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", BarrelParam.DiameterLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("+", BarrelParam.DiameterSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("12");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (!(d == null && D == null && h == null)) {
            expressions = new HashMap<>();
            if (d != null) {
                expressions.put(BarrelParam.DiameterSmall.ordinal(), d);
            }
            if (D != null) {
                expressions.put(BarrelParam.DiameterLarge.ordinal(), D);
            }
            if (h != null) {
                expressions.put(BarrelParam.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Builds V₂ = π·H·(8R² + 4Rr + 3r²)/15; for r = 1, R = 2, H = 3 this is π·3·(32 + 8 + 3)/15 =
     * 43π/5.
     */
    public FormattedRow volumeFromParabolaFormula(Expression r, Expression R, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(BarrelParam.VolumeFromParabola.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", BarrelParam.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("(");
        editor.addToken("8");
        editor.addTokenWithPolicy("*", BarrelParam.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken("+");
        editor.addToken("4");
        // In the mixed term, R and r are plain factors, so both take IfNotSimpleOrRoot rather than
        // the policy used for squared cells.
        editor.addTokenWithPolicy("*", BarrelParam.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", BarrelParam.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("3");
        editor.addTokenWithPolicy("*", BarrelParam.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("15");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (!(r == null && R == null && h == null)) {
            expressions = new HashMap<>();
            if (r != null) {
                expressions.put(BarrelParam.RadiusSmall.ordinal(), r);
            }
            if (R != null) {
                expressions.put(BarrelParam.RadiusLarge.ordinal(), R);
            }
            if (h != null) {
                expressions.put(BarrelParam.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * Diameter form of V₂: every term is of degree two in the diameters, so each carries 1/4 and
     * 15 becomes 60. For d = 2, D = 4, H = 3 this gives π·3·(128 + 32 + 12)/60 = 43π/5, the same
     * as the radius form.
     */
    public FormattedRow volumeFromParabolaDiameters(Expression d, Expression D, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(label(BarrelParam.VolumeFromParabola.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addTokens(ExpressionTags.pi);
        editor.addTokenWithPolicy("*", BarrelParam.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("(");
        editor.addToken("8");
        editor.addTokenWithPolicy("*", BarrelParam.DiameterLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken("+");
        editor.addToken("4");
        editor.addTokenWithPolicy("*", BarrelParam.DiameterLarge.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", BarrelParam.DiameterSmall.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("3");
        editor.addTokenWithPolicy("*", BarrelParam.DiameterSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("60");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        HashMap<Integer, Expression> expressions = null;
        if (!(d == null && D == null && h == null)) {
            expressions = new HashMap<>();
            if (d != null) {
                expressions.put(BarrelParam.DiameterSmall.ordinal(), d);
            }
            if (D != null) {
                expressions.put(BarrelParam.DiameterLarge.ordinal(), D);
            }
            if (h != null) {
                expressions.put(BarrelParam.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(expressions);
    }

    /**
     * The no-argument overloads pass only nulls, so buildWithValues always gets a null map from
     * them.
     */
    public FormattedRow volumeFromEllipseFormula() {
        return volumeFromEllipseFormula(null, null, null);
    }

    public FormattedRow volumeFromEllipseDiameters() {
        return volumeFromEllipseDiameters(null, null, null);
    }

    public FormattedRow volumeFromParabolaFormula() {
        return volumeFromParabolaFormula(null, null, null);
    }

    public FormattedRow volumeFromParabolaDiameters() {
        return volumeFromParabolaDiameters(null, null, null);
    }

    /**
     * Returns what the inherited formatStep makes of one cell id and value; the id is used as
     * given.
     */
    public String[] formulaFor(int id, Expression value) { return formatStep(id, value); }
}
