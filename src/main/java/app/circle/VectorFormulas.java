/*
 * Builds the displayed formulas for two-vector problems: coordinates, lengths, sum, difference,
 * scalar and cross products, and the angle between the vectors. createSymbolTable and createLabels
 * register the coloured symbol tokens and the translated descriptions, each keyed by a
 * VectorSymbol ordinal, and an instance is then built over those two results. Each formula method
 * writes a tagged token sequence into a fresh ExpressionEditor, using ordinals as placeholders. It
 * then collects the non-null inputs into a map keyed by the same ordinals and passes both to
 * buildWithValues to get a FormattedRow. The isThreeDimensional flag, fixed at construction,
 * decides whether z terms appear in the symbol table and in every coordinate formula.
 */
package app.circle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.SolutionSteps;
import app.core.expr.Expression2;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan.BracketPolicy;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

/**
 * Formuły dotyczące wektorów.
 */
@SuppressLint("UseSparseArrays")
public class VectorFormulas extends ExpressionFormatter {

    /**
     * Set once in the constructor and read by every coordinate-based formula. When false, z terms
     * are left out of the formula and any z argument is dropped from the value map even if it is
     * non-null, so a 2D instance ignores uz, vz and coordinateZ.
     */
    private boolean isThreeDimensional = false;

    /**
     * Stores the symbol table and label map in fields inherited from ExpressionFormatter. They
     * should come from createSymbolTable and createLabels built with the same flag. The z
     * coordinate symbols that 3D formulas append are registered in the table only when that flag
     * was true.
     */
    public VectorFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels,
            boolean isThreeDimensional) {
        this.steps = steps;
        this.labels = labels;
        this.isThreeDimensional = isThreeDimensional;
    }

    /**
     * Registers one display token sequence and one colour for every VectorSymbol the formulas
     * reference, keyed by its ordinal, so formulas can refer to symbols by integer. Coordinates of
     * u are light green and those of v red. Both lengths are violet, sum and difference blue, the
     * angle light blue, and both products orange. Only the dimension flag changes which entries
     * are added.
     */
    public static SolutionSteps createSymbolTable(VectorTask.VectorSource source,
            boolean isThreeDimensional) {
        SolutionSteps steps = new SolutionSteps();

        // Each coordinate token is the translated vector letter followed by the axis letter inside
        // subscript tags, for example u with subscript x.
        steps.addSymbol(VectorSymbol.UxCoordinate.ordinal(),
                new String [] { Translator.translate("u"), ExpressionTags.subTag, "x",
                        ExpressionTags.subEndTag },
                ColorPalette.lightGreenColor());

        steps.addSymbol(VectorSymbol.UyCoordinate.ordinal(),
                new String [] { Translator.translate("u"), ExpressionTags.subTag, "y",
                        ExpressionTags.subEndTag },
                ColorPalette.lightGreenColor());

        // The z symbols exist only in 3D, so a 2D table has no entry for UzCoordinate or
        // VzCoordinate.
        if (isThreeDimensional) {
            steps.addSymbol(VectorSymbol.UzCoordinate.ordinal(),
                    new String [] { Translator.translate("u"), ExpressionTags.subTag, "z",
                            ExpressionTags.subEndTag },
                    ColorPalette.lightGreenColor());
        }

        // A length is shown as the translated vector letter placed between two "l" tokens, the
        // same wrapping used for the cross product below.
        steps.addSymbol(VectorSymbol.ULength.ordinal(), new String [] { "l", Translator.translate("u"), "l" },
                ColorPalette.violetColor());

        steps.addSymbol(VectorSymbol.VxCoordinate.ordinal(),
                new String [] { Translator.translate("v"), ExpressionTags.subTag, "x",
                        ExpressionTags.subEndTag },
                ColorPalette.redColor());

        steps.addSymbol(VectorSymbol.VyCoordinate.ordinal(),
                new String [] { Translator.translate("v"), ExpressionTags.subTag, "y",
                        ExpressionTags.subEndTag },
                ColorPalette.redColor());

        if (isThreeDimensional) {
            steps.addSymbol(VectorSymbol.VzCoordinate.ordinal(),
                    new String [] { Translator.translate("v"), ExpressionTags.subTag, "z",
                            ExpressionTags.subEndTag },
                    ColorPalette.redColor());
        }

        steps.addSymbol(VectorSymbol.VLength.ordinal(), new String [] { "l", Translator.translate("v"), "l" },
                ColorPalette.violetColor());

        // Sum and difference are shown here as the two letters joined by the operator; the
        // bracketed coordinate form is written by sumFormulaFull and differenceFormulaFull.
        steps.addSymbol(VectorSymbol.UVSum.ordinal(),
                new String [] { Translator.translate("u"), "+", Translator.translate("v") },
                ColorPalette.blueColor());
        steps.addSymbol(VectorSymbol.UVDifference.ordinal(),
                new String [] { Translator.translate("u"), "-", Translator.translate("v") },
                ColorPalette.blueColor());

        steps.addSymbol(VectorSymbol.AngleBetweenUAndV.ordinal(), new String [] { Translator.translate("α") },
                ColorPalette.lightBlueColor());

        // The scalar product puts the times tag between the letters. The cross product uses
        // timesSign and the same "l" wrapping as the lengths, matching crossProductFormula, which
        // equates it with |u|*|v|*sin α.
        steps.addSymbol(VectorSymbol.UVScalarProduct.ordinal(),
                new String [] { Translator.translate("u"), ExpressionTags.times,
                        Translator.translate("v") },
                ColorPalette.orangeColor());

        steps.addSymbol(VectorSymbol.UVCrossProduct.ordinal(),
                new String [] { "l", Translator.translate("u"), ExpressionTags.timesSign,
                        Translator.translate("v"), "l" },
                ColorPalette.orangeColor());

        return steps;
    }

    /**
     * 2D shortcut that passes null for both z coordinates; scalarProductFormulaFull would drop
     * them anyway unless the instance is 3D.
     */
    public FormattedRow scalarProductFormula2D(Expression ux, Expression uy, Expression vx,
            Expression vy) {
        return scalarProductFormulaFull(ux, uy, null, vx, vy, null);
    }

    /**
     * Produces u·v = ux*vx + uy*vy, with + uz*vz added in 3D. Every coordinate placeholder uses
     * the IfNotSimpleOrRoot bracket policy. Any subset of the coordinates may be supplied, and the
     * missing ones simply get no map entry. Example in 2D: ux=1, uy=2, vx=3, vy=4 fills four
     * entries, for a value of 1*3 + 2*4 = 11.
     */
    public FormattedRow scalarProductFormulaFull(Expression ux, Expression uy, Expression uz,
            Expression vx, Expression vy, Expression vz) {

        ExpressionEditor formula = new ExpressionEditor(steps);
        // The left-hand side is the symbol's whole token sequence taken from the table. Each
        // appendSymbol call then adds its separator string and a placeholder for the given
        // ordinal.
        formula.append(symbolOf(VectorSymbol.UVScalarProduct.ordinal()));

        formula.appendSymbol(" = ", VectorSymbol.UxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" + ", VectorSymbol.UyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        if (isThreeDimensional) {
            formula.appendSymbol(" + ", VectorSymbol.UzCoordinate.ordinal(),
                    BracketPolicy.IfNotSimpleOrRoot);
            formula.appendSymbol("*", VectorSymbol.VzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }
        // values stays null when nothing is supplied, which yields the blank template. The guard
        // mirrors the puts below, so in 2D a lone uz or vz also leaves it null.
        HashMap<Integer, Expression> values = null;
        if (ux != null || uy != null || (isThreeDimensional && uz != null) || vx != null ||
                vy != null || (isThreeDimensional && vz != null)) {
            values = new HashMap<Integer, Expression>();
            if (ux != null) {
                values.put(VectorSymbol.UxCoordinate.ordinal(), ux);
            }
            if (uy != null) {
                values.put(VectorSymbol.UyCoordinate.ordinal(), uy);
            }
            if (isThreeDimensional && uz != null) {
                values.put(VectorSymbol.UzCoordinate.ordinal(), uz);
            }
            if (vx != null) {
                values.put(VectorSymbol.VxCoordinate.ordinal(), vx);
            }
            if (vy != null) {
                values.put(VectorSymbol.VyCoordinate.ordinal(), vy);
            }
            if (isThreeDimensional && vz != null) {
                values.put(VectorSymbol.VzCoordinate.ordinal(), vz);
            }
        }
        // The template case (null map) and partly filled maps reach the same builder call; which
        // placeholders get values depends only on the keys present.
        return formula.buildWithValues(values);
    }

    public FormattedRow sumFormula2D(Expression ux, Expression uy, Expression vx,
            Expression vy) {
        return sumFormulaFull(ux, uy, null, vx, vy, null);
    }

    /**
     * Template with no values, reusing the full builder with every argument null.
     */
    public FormattedRow sumFormula() {
        return sumFormulaFull(null, null, null, null, null, null);
    }

    /**
     * Produces u+v = [ ux + vx, uy + vy ], with a third pair uz + vz in 3D, so the sum is written
     * coordinate by coordinate. Example: u=(1,2) and v=(3,-1) fill four map entries, corresponding
     * to the result [4, 1].
     */
    public FormattedRow sumFormulaFull(Expression ux, Expression uy, Expression uz,
            Expression vx, Expression vy, Expression vz) {

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(VectorSymbol.UVSum.ordinal()));
        formula.append(" = ");

        formula.appendSymbol(" [ ", VectorSymbol.UxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" + ", VectorSymbol.VxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(", ", VectorSymbol.UyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" + ", VectorSymbol.VyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        if (isThreeDimensional) {
            formula.appendSymbol(", ", VectorSymbol.UzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            formula.appendSymbol(" + ", VectorSymbol.VzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }
        // The closing bracket is appended after the optional z pair so that the 3D form stays
        // inside one bracket.
        formula.append(" ] ");

        // Same map rule as the scalar product: only non-null inputs are entered, and z inputs only
        // in 3D.
        HashMap<Integer, Expression> values = null;
        if (ux != null || uy != null || (isThreeDimensional && uz != null) || vx != null ||
                vy != null || (isThreeDimensional && vz != null)) {
            values = new HashMap<Integer, Expression>();
            if (ux != null) {
                values.put(VectorSymbol.UxCoordinate.ordinal(), ux);
            }
            if (uy != null) {
                values.put(VectorSymbol.UyCoordinate.ordinal(), uy);
            }
            if (isThreeDimensional && uz != null) {
                values.put(VectorSymbol.UzCoordinate.ordinal(), uz);
            }
            if (vx != null) {
                values.put(VectorSymbol.VxCoordinate.ordinal(), vx);
            }
            if (vy != null) {
                values.put(VectorSymbol.VyCoordinate.ordinal(), vy);
            }
            if (isThreeDimensional && vz != null) {
                values.put(VectorSymbol.VzCoordinate.ordinal(), vz);
            }
        }
        return formula.buildWithValues(values);
    }

    public FormattedRow differenceFormula() {
        return differenceFormulaFull(null, null, null, null, null, null);
    }

    public FormattedRow differenceFormula2D(Expression ux, Expression uy, Expression vx,
            Expression vy) {
        return differenceFormulaFull(ux, uy, null, vx, vy, null);
    }

    /**
     * Same layout as sumFormulaFull, with a minus inside each pair, so the order u then v matters.
     * Example: u=(5,2) and v=(1,3) correspond to [4, -1].
     */
    public FormattedRow differenceFormulaFull(Expression ux, Expression uy, Expression uz,
            Expression vx, Expression vy, Expression vz) {
        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(VectorSymbol.UVDifference.ordinal()));
        formula.append(" = ");
        formula.appendSymbol("[ ", VectorSymbol.UxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" - ", VectorSymbol.VxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(", ", VectorSymbol.UyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" - ", VectorSymbol.VyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        if (isThreeDimensional) {
            formula.appendSymbol(", ", VectorSymbol.UzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            formula.appendSymbol(" - ", VectorSymbol.VzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }
        formula.append(" ]");

        HashMap<Integer, Expression> values = null;
        if (ux != null || uy != null || (isThreeDimensional && uz != null) || vx != null ||
                vy != null || (isThreeDimensional && vz != null)) {
            values = new HashMap<Integer, Expression>();
            if (ux != null) {
                values.put(VectorSymbol.UxCoordinate.ordinal(), ux);
            }
            if (uy != null) {
                values.put(VectorSymbol.UyCoordinate.ordinal(), uy);
            }
            if (isThreeDimensional && uz != null) {
                values.put(VectorSymbol.UzCoordinate.ordinal(), uz);
            }
            if (vx != null) {
                values.put(VectorSymbol.VxCoordinate.ordinal(), vx);
            }
            if (vy != null) {
                values.put(VectorSymbol.VyCoordinate.ordinal(), vy);
            }
            if (isThreeDimensional && vz != null) {
                values.put(VectorSymbol.VzCoordinate.ordinal(), vz);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * W dwóch wymiarach.
     */
    public FormattedRow dotProductFormula2D(Expression ux, Expression uy, Expression vx,
            Expression vy) {
        return dotProductFormulaFull(ux, uy, null, vx, vy, null);
    }

    public FormattedRow dotProductFormula() {
        return dotProductFormulaFull(null, null, null, null, null, null);
    }

    /**
     * Writes the cosine of the angle from coordinates: cos α = (ux*vx + uy*vy [+ uz*vz]) /
     * (sqrt(ux²+uy²[+uz²]) * sqrt(vx²+vy²[+vz²])). Each coordinate symbol appears twice, once in
     * the numerator and once under a root, yet the map holds one entry per ordinal. Example in 2D:
     * u=(3,4) and v=(4,3) give 24/(5*5) = 24/25.
     */
    public FormattedRow dotProductFormulaFull(Expression ux, Expression uy, Expression uz,
            Expression vx, Expression vy, Expression vz) {

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(ExpressionTags.cosName);
        formula.append(symbolOf(VectorSymbol.AngleBetweenUAndV.ordinal()));
        formula.append(" = ");
        // The fraction tags nest in a fixed order: fraction, then the numerator between counterTag
        // and counterEndTag, then the denominator, then denominatorEndTag and fractionEndTag at
        // the very end.
        formula.append(ExpressionTags.fractionTag);
        formula.appendSymbol(ExpressionTags.counterTag, VectorSymbol.UxCoordinate.ordinal(),
                BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VxCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol(" + ", VectorSymbol.UyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VyCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        if (isThreeDimensional) {
            formula.appendSymbol(" + ", VectorSymbol.UzCoordinate.ordinal(),
                    BracketPolicy.IfNotSimpleOrRoot);
            formula.appendSymbol("*", VectorSymbol.VzCoordinate.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }
        formula.append(ExpressionTags.counterEndTag);
        formula.append(ExpressionTags.denominatorTag);

        // Under each root the bases use IfNotNaturalOrPI instead of the product policy. Each base
        // is followed by its own power-2 group, so every coordinate is squared on its own.
        formula.appendSymbol(ExpressionTags.sqrtTag, VectorSymbol.UxCoordinate.ordinal(),
                BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        formula.appendSymbol(" + ", VectorSymbol.UyCoordinate.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        if (isThreeDimensional) {
            formula.appendSymbol(" + ", VectorSymbol.UzCoordinate.ordinal(),
                    BracketPolicy.IfNotNaturalOrPI);
            formula.append(ExpressionTags.powTag);
            formula.append("2");
            formula.append(ExpressionTags.powEndTag);
        }
        formula.append(ExpressionTags.sqrtEndTag);

        // Multiplies the two roots, |u| then |v|, inside the denominator; the v root repeats the u
        // root with the V ordinals.
        formula.append("*");
        formula.appendSymbol(ExpressionTags.sqrtTag, VectorSymbol.VxCoordinate.ordinal(),
                BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        formula.appendSymbol(" + ", VectorSymbol.VyCoordinate.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        if (isThreeDimensional) {
            formula.appendSymbol(" + ", VectorSymbol.VzCoordinate.ordinal(),
                    BracketPolicy.IfNotNaturalOrPI);
            formula.append(ExpressionTags.powTag);
            formula.append("2");
            formula.append(ExpressionTags.powEndTag);
        }
        formula.append(ExpressionTags.sqrtEndTag);

        formula.append(ExpressionTags.denominatorEndTag);
        formula.append(ExpressionTags.fractionEndTag);
        
        // Only non-null inputs enter the map, z inputs only in 3D; with nothing given, the map
        // stays null.
        HashMap<Integer, Expression> values = null;
        if (ux != null || uy != null || (isThreeDimensional && uz != null) || vx != null ||
                vy != null || (isThreeDimensional && vz != null)) {
            values = new HashMap<Integer, Expression>();
            if (ux != null) {
                values.put(VectorSymbol.UxCoordinate.ordinal(), ux);
            }
            if (uy != null) {
                values.put(VectorSymbol.UyCoordinate.ordinal(), uy);
            }
            if (isThreeDimensional && uz != null) {
                values.put(VectorSymbol.UzCoordinate.ordinal(), uz);
            }
            if (vx != null) {
                values.put(VectorSymbol.VxCoordinate.ordinal(), vx);
            }
            if (vy != null) {
                values.put(VectorSymbol.VyCoordinate.ordinal(), vy);
            }
            if (isThreeDimensional && vz != null) {
                values.put(VectorSymbol.VzCoordinate.ordinal(), vz);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Writes a bare coordinate list, [ x, y ] or [ x, y, z ], whose placeholders are the raw keys
     * 1, 2 and 3 rather than VectorSymbol ordinals. The value map uses the same keys, so each
     * argument lands in its own slot. Every slot uses NotDisplay, and a z argument is ignored in
     * 2D.
     */
    public FormattedRow vectorCoordinatesFormula(int componentIndex, Expression x, Expression y,
            Expression z) {
        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.appendSymbol("[ ", 1, BracketPolicy.NotDisplay);
        formula.appendSymbol(",  ", 2, BracketPolicy.NotDisplay);
        if (isThreeDimensional) {
            formula.appendSymbol(",  ", 3, BracketPolicy.NotDisplay);
        }
        formula.append(" ]");

        HashMap<Integer, Expression> values = null;
        if (x != null || y != null || (isThreeDimensional && z != null)) {
            values = new HashMap<Integer, Expression>();
            if (x != null) {
                values.put(1, x);
            }
            if (y != null) {
                values.put(2, y);
            }
            if (isThreeDimensional && z != null) {
                values.put(3, z);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Template for |u×v| = |u|*|v|*sin α with no values and no attempt at an exact sine.
     */
    public FormattedRow crossProductFormula() {
        return crossProductFormula(null, null, null, false);
    }

    /**
     * Builds |u×v| = |u|*|v| followed either by sin α or, when an exact sine is found, by the bare
     * angle placeholder, whose map value then becomes that sine. ul and vl fill the two length
     * symbols.
     */
    public FormattedRow crossProductFormula(Expression ul, Expression vl, Expression angle,
            boolean tryToComputeSubstitution) {

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(VectorSymbol.UVCrossProduct.ordinal()));
        formula.appendSymbol(" = ", VectorSymbol.ULength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VLength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

        // Jeśli da się obliczyć dokładną wartość sinusa kąta, podstawiamy ją zamiast kąta.
        boolean substitutedWithComputedFraction = false;
        Expression value = angle;
        // The lookup runs only when it is requested and an angle is present. The angle goes
        // through TrigFunction.toAngle, and a null from exactValue means there is no exact form,
        // so the sin token is used.
        if (tryToComputeSubstitution && angle != null) {
            Expression2 angleRadExpr = TrigFunction.toAngle(angle);
            TrigFunction trigFunction = new TrigFunction(
                    TrigFunction.Kind.Sin,
                    angleRadExpr);
            Expression result = trigFunction.exactValue();
            if (result != null) {
                substitutedWithComputedFraction = true;
                value = result;
                // The angle placeholder is appended without a sin token because its map value will
                // be the computed sine. For instance, a result of 1/2 would stand where sin α
                // otherwise appears.
                formula.appendSymbol("*", VectorSymbol.AngleBetweenUAndV.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            }
        }
        if (!substitutedWithComputedFraction) {
            formula.append("*");
            // Reached when substitution is off, the angle is null, or no exact sine exists. The
            // sin name is added with the angle ordinal through addTokenRanged rather than by a
            // plain append.
            formula.addTokenRanged(ExpressionTags.sinName, VectorSymbol.AngleBetweenUAndV.ordinal());
        }

        HashMap<Integer, Expression> values = null;
        if (ul != null || vl != null || angle != null) {
            values = new HashMap<>();
            if (ul != null) {
                values.put(VectorSymbol.ULength.ordinal(), ul);
            }
            if (vl != null) {
                values.put(VectorSymbol.VLength.ordinal(), vl);
            }
            if (angle != null) {
                // Stores value, not angle. It holds the exact sine when substitution succeeded and
                // the raw angle otherwise, which matches the form appended above.
                values.put(VectorSymbol.AngleBetweenUAndV.ordinal(), value);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Writes sin α = |u×v| / (|u|*|v|), the cross-product relation solved for the sine. The
     * numerator placeholder uses NotDisplay and the lengths use IfNotSimpleOrRoot. With all three
     * inputs null the map is null.
     */
    public FormattedRow crossProductFormulaWithValues(Expression uv, Expression ul,
            Expression vl) {
        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(ExpressionTags.sinName);
        formula.append(symbolOf(VectorSymbol.AngleBetweenUAndV.ordinal()));
        formula.append(" = ");
        formula.append(ExpressionTags.fractionTag);
        formula.appendSymbol(ExpressionTags.counterTag, VectorSymbol.UVCrossProduct.ordinal(),
                BracketPolicy.NotDisplay);
        formula.append(ExpressionTags.counterEndTag);
        formula.appendSymbol(ExpressionTags.denominatorTag, VectorSymbol.ULength.ordinal(),
                BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VLength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.append(ExpressionTags.denominatorEndTag);
        formula.append(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values;
        if (ul == null && vl == null && uv == null) {
            values = null;
        } else {
            values = new HashMap<>();
            if (ul != null) {
                values.put(VectorSymbol.ULength.ordinal(), ul);
            }
            if (vl != null) {
                values.put(VectorSymbol.VLength.ordinal(), vl);
            }
            if (uv != null) {
                values.put(VectorSymbol.UVCrossProduct.ordinal(), uv);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Solves the cross-product relation for one length: target = |u×v| / (other length * sin α).
     * The other length is VLength when sideVertexIndex is ULength, and ULength for any other
     * index. So passing VLength gives |v| = |u×v| / (|u|*sin α). sideLength is the known other
     * length, not the target.
     */
    public FormattedRow crossProductSideFormula(int sideVertexIndex, Expression uv,
            Expression sideLength, Expression angle, boolean tryToComputeSubstitution) {

        int otherSideIndex = (sideVertexIndex == VectorSymbol.ULength.ordinal()) ?
                VectorSymbol.VLength.ordinal() : VectorSymbol.ULength.ordinal();

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(sideVertexIndex));
        formula.append(" = ");
        formula.append(ExpressionTags.fractionTag);
        formula.appendSymbol(ExpressionTags.counterTag, VectorSymbol.UVCrossProduct.ordinal(), BracketPolicy.NotDisplay);
        formula.append(ExpressionTags.counterEndTag);
        formula.appendSymbol(ExpressionTags.denominatorTag, otherSideIndex, BracketPolicy.IfNotSimpleOrRoot);

        boolean substitutedWithComputedFraction = false;
        Expression value = angle;
        if (tryToComputeSubstitution && angle != null) {
            Expression2 angleRadExpr = TrigFunction.toAngle(angle);
            TrigFunction trigFunction =
                    new TrigFunction(TrigFunction.Kind.Sin, angleRadExpr);
            Expression result = trigFunction.exactValue();
            if (result != null) {
                substitutedWithComputedFraction = true;
                value = result;
                formula.appendSymbol("*", VectorSymbol.AngleBetweenUAndV.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            }
        }
        // The sine part is appended before denominatorEndTag so it stays in the denominator,
        // multiplied by the other length.
        if (!substitutedWithComputedFraction) {
            formula.append("*");
            formula.addTokenRanged(ExpressionTags.sinName, VectorSymbol.AngleBetweenUAndV.ordinal());
        }

        formula.append(ExpressionTags.denominatorEndTag);
        formula.append(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (sideLength != null || angle != null || uv != null) {
            values = new HashMap<>();
            if (sideLength != null) {
                // sideLength goes under otherSideIndex because the target length is the unknown on
                // the left-hand side and takes no value.
                values.put(otherSideIndex, sideLength);
            }
            if (angle != null) {
                values.put(VectorSymbol.AngleBetweenUAndV.ordinal(), value);
            }
            if (uv != null) {
                values.put(VectorSymbol.UVCrossProduct.ordinal(), uv);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Template of the coordinate length formula: U coordinates for ULength, V coordinates for any
     * other index.
     */
    public FormattedRow lengthFormula(int vectorVertexIndex) {
        return lengthFormulaWithValues(vectorVertexIndex, (Expression) null, null);
    }

    /**
     * Builds u·v = |u|*|v|*cos α, the cosine counterpart of crossProductFormula with the same
     * substitution. When an exact cosine is found, the angle placeholder carries it in place of
     * cos α.
     */
    public FormattedRow scalarProductFormula(Expression ul, Expression vl, Expression angle,
            boolean tryToComputeSubstitution) {
        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(VectorSymbol.UVScalarProduct.ordinal()));
        formula.appendSymbol(" = ", VectorSymbol.ULength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VLength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

        // Jeśli da się obliczyć dokładną wartość cosinusa kąta, podstawiamy ją zamiast kąta.
        boolean substitutedWithComputedFraction = false;
        Expression value = angle;
        if (tryToComputeSubstitution && angle != null) {
            Expression2 angleRadExpr = TrigFunction.toAngle(angle);
            TrigFunction trigFunction =
                    new TrigFunction(TrigFunction.Kind.Cos, angleRadExpr);
            Expression result = trigFunction.exactValue();
            if (result != null) {
                substitutedWithComputedFraction = true;
                value = result;
                formula.appendSymbol("*", VectorSymbol.AngleBetweenUAndV.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            }
        }
        if (!substitutedWithComputedFraction) {
            formula.append("*");
            formula.addTokenRanged(ExpressionTags.cosName, VectorSymbol.AngleBetweenUAndV.ordinal());
        }

        HashMap<Integer, Expression> values = null;
        if (ul != null || vl != null || angle != null) {
            values = new HashMap<>();
            if (ul != null) {
                values.put(VectorSymbol.ULength.ordinal(), ul);
            }
            if (vl != null) {
                values.put(VectorSymbol.VLength.ordinal(), vl);
            }
            if (angle != null) {
                values.put(VectorSymbol.AngleBetweenUAndV.ordinal(), value);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Template of sideLengthWithAngle: |target| = u·v / (|other|*cos α) with every value null and
     * no cosine lookup.
     */
    public FormattedRow sideLengthFormula(int sideVertexIndex) {
        return sideLengthWithAngle(sideVertexIndex, null, null, null, false);
    }

    /**
     * The z coordinate is always null here. On a 3D instance the uz or vz symbol still appears in
     * the formula but gets no value.
     */
    public FormattedRow lengthFormulaWithValues(int vectorVertexIndex, 
            Expression coordinateX, Expression coordinateY) {
        return lengthFormulaFull(vectorVertexIndex, coordinateX, coordinateY, null);
    }

    /**
     * Builds |u| = sqrt(ux² + uy² [+ uz²]) for ULength, and the same with V coordinates for any
     * other index. Example in 2D: ULength with 3 and 4 maps UxCoordinate to 3 and UyCoordinate to
     * 4, that is sqrt(9 + 16) = 5.
     */
    public FormattedRow lengthFormulaFull(int vectorVertexIndex, 
            Expression coordinateX, Expression coordinateY, Expression coordinateZ) {

        // All three axis keys are chosen by the same test, so the coordinates always belong to one
        // vector.
        int xIndex = (vectorVertexIndex == VectorSymbol.ULength.ordinal()) ?
                VectorSymbol.UxCoordinate.ordinal() :
                VectorSymbol.VxCoordinate.ordinal();
        int yIndex = (vectorVertexIndex == VectorSymbol.ULength.ordinal()) ?
                VectorSymbol.UyCoordinate.ordinal() :
                VectorSymbol.VyCoordinate.ordinal();
        int zIndex = (vectorVertexIndex == VectorSymbol.ULength.ordinal()) ?
                VectorSymbol.UzCoordinate.ordinal() :
                VectorSymbol.VzCoordinate.ordinal();

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(vectorVertexIndex));
        formula.append(" = ");
        formula.appendSymbol(ExpressionTags.sqrtTag, xIndex, BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        formula.appendSymbol(" + ", yIndex, BracketPolicy.IfNotNaturalOrPI);
        formula.append(ExpressionTags.powTag);
        formula.append("2");
        formula.append(ExpressionTags.powEndTag);
        if (isThreeDimensional) {
            formula.appendSymbol(" + ", zIndex, BracketPolicy.IfNotNaturalOrPI);
            formula.append(ExpressionTags.powTag);
            formula.append("2");
            formula.append(ExpressionTags.powEndTag);
        }
        formula.append(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (coordinateX != null || coordinateY != null || (isThreeDimensional && coordinateZ != null)) {
            values = new HashMap<Integer, Expression>();
            if (coordinateX != null) {
                values.put(xIndex, coordinateX);
            }
            if (coordinateY != null) {
                values.put(yIndex, coordinateY);
            }
            // As in the other coordinate formulas, a z value is stored only in 3D, where the z
            // term was appended above.
            if (isThreeDimensional && coordinateZ != null) {
                values.put(zIndex, coordinateZ);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Solves u·v = |u|*|v|*cos α for one length: target = u·v / (other length * cos α). dotProduct
     * fills the numerator, sideLength the other length, and angle the angle or, after
     * substitution, its exact cosine. Example: u·v = 6, |v| = 3 and cos α = 1/2 give |u| =
     * 6/(3*1/2) = 4.
     */
    public FormattedRow sideLengthWithAngle(int sideVertexIndex, Expression dotProduct, Expression sideLength,
            Expression angle, boolean tryToComputeSubstitution) {

        // Any index other than ULength, including VLength, selects ULength as the other side.
        int otherSideIndex = (sideVertexIndex == VectorSymbol.ULength.ordinal()) ?
                VectorSymbol.VLength.ordinal() : VectorSymbol.ULength.ordinal();

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(symbolOf(sideVertexIndex));
        formula.append(" = ");
        formula.append(ExpressionTags.fractionTag);
        formula.appendSymbol(ExpressionTags.counterTag, VectorSymbol.UVScalarProduct.ordinal(), BracketPolicy.NotDisplay);
        formula.append(ExpressionTags.counterEndTag);
        formula.appendSymbol(ExpressionTags.denominatorTag, otherSideIndex, BracketPolicy.IfNotSimpleOrRoot);

        boolean substitutedWithComputedFraction = false;
        Expression value = angle;
        if (tryToComputeSubstitution && angle != null) {
            Expression2 angleRadExpr = TrigFunction.toAngle(angle);
            TrigFunction trigFunction = new TrigFunction(TrigFunction.Kind.Cos, angleRadExpr);
            Expression result = trigFunction.exactValue();
            if (result != null) {
                substitutedWithComputedFraction = true;
                value = result;
                formula.appendSymbol("*", VectorSymbol.AngleBetweenUAndV.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            }
        }
        if (!substitutedWithComputedFraction) {
            formula.append("*");
            formula.addTokenRanged(ExpressionTags.cosName, VectorSymbol.AngleBetweenUAndV.ordinal());
        }

        // The cosine part must come before these closing tags so that it multiplies the other
        // length inside the denominator.
        formula.append(ExpressionTags.denominatorEndTag);
        formula.append(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (sideLength != null || angle != null || dotProduct != null) {
            values = new HashMap<Integer, Expression>();
            if (sideLength != null) {
                values.put(otherSideIndex, sideLength);
            }
            if (angle != null) {
                values.put(VectorSymbol.AngleBetweenUAndV.ordinal(), value);
            }
            if (dotProduct != null) {
                values.put(VectorSymbol.UVScalarProduct.ordinal(), dotProduct);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Builds the descriptions shown next to each symbol, keyed by the same ordinals as
     * createSymbolTable and inserted in the same order. LinkedHashMap keeps that insertion order
     * when the map is listed. Coordinate and length entries join two separately translated parts
     * with a space.
     */
    public static LinkedHashMap<Integer, String> createLabels(boolean isThreeDimensional) {

        LinkedHashMap<Integer, String> symbolSummary = new LinkedHashMap<Integer, String>();
        symbolSummary.put(VectorSymbol.UxCoordinate.ordinal(), Translator.translate("Współrzędna x wektora") +
                " " +
                Translator.translate("u"));
        symbolSummary.put(VectorSymbol.UyCoordinate.ordinal(), Translator.translate("Współrzędna y wektora") +
                " " +
                Translator.translate("u"));
        // As in the symbol table, z entries exist only in 3D, which keeps the keys of both maps in
        // step.
        if (isThreeDimensional) {
            symbolSummary.put(
                    VectorSymbol.UzCoordinate.ordinal(), Translator.translate("Współrzędna z wektora") +
                            " " + Translator.translate("u"));
        }
        symbolSummary.put(VectorSymbol.ULength.ordinal(), Translator.translate("Długość wektora") +
                " " +
                Translator.translate("u"));
        symbolSummary.put(VectorSymbol.VxCoordinate.ordinal(), Translator.translate("Współrzędna x wektora") +
                " " +
                Translator.translate("v"));
        symbolSummary.put(VectorSymbol.VyCoordinate.ordinal(), Translator.translate("Współrzędna y wektora") +
                " " +
                Translator.translate("v"));
        if (isThreeDimensional) {
            symbolSummary.put(
                    VectorSymbol.VzCoordinate.ordinal(), Translator.translate("Współrzędna z wektora") +
                            " " + Translator.translate("v"));
        }
        symbolSummary.put(VectorSymbol.VLength.ordinal(), Translator.translate("Długość wektora") +
                " " +
                Translator.translate("v"));
        symbolSummary.put(VectorSymbol.UVSum.ordinal(), Translator.translate("Suma wektorów"));
        symbolSummary.put(VectorSymbol.UVDifference.ordinal(), Translator.translate("Różnica wektorów"));
        symbolSummary.put(VectorSymbol.AngleBetweenUAndV.ordinal(), Translator.translate("Kąt między wektorami"));
        symbolSummary.put(VectorSymbol.UVScalarProduct.ordinal(), Translator.translate("Iloczyn skalarny"));
        symbolSummary.put(VectorSymbol.UVCrossProduct.ordinal(), Translator.translate("Iloczyn wektorowy"));
        return symbolSummary;
    }

    /**
     * Builds cos α = u·v / (|u|*|v|) from a known scalar product and known lengths. dp fills the
     * numerator, which uses NotDisplay, while the lengths use IfNotSimpleOrRoot. Example: u·v = 24
     * and |u| = |v| = 5 give 24/25.
     */
    public FormattedRow angleFormulaWithValues(Expression dp, Expression ul, Expression vl) {

        ExpressionEditor formula = new ExpressionEditor(steps);
        formula.append(ExpressionTags.cosName);
        formula.append(symbolOf(VectorSymbol.AngleBetweenUAndV.ordinal()));
        formula.append(" = ");
        formula.append(ExpressionTags.fractionTag);
        formula.appendSymbol(ExpressionTags.counterTag, VectorSymbol.UVScalarProduct.ordinal(),
                BracketPolicy.NotDisplay);
        formula.append(ExpressionTags.counterEndTag);
        formula.appendSymbol(ExpressionTags.denominatorTag, VectorSymbol.ULength.ordinal(),
                BracketPolicy.IfNotSimpleOrRoot);
        formula.appendSymbol("*", VectorSymbol.VLength.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        formula.append(ExpressionTags.denominatorEndTag);
        formula.append(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (ul != null || vl != null || dp != null) {
            values = new HashMap<Integer, Expression>();
            if (ul != null) {
                values.put(VectorSymbol.ULength.ordinal(), ul);
            }
            if (vl != null) {
                values.put(VectorSymbol.VLength.ordinal(), vl);
            }
            if (dp != null) {
                values.put(VectorSymbol.UVScalarProduct.ordinal(), dp);
            }
        }
        return formula.buildWithValues(values);
    }

    /**
     * Blank cosine form with every value null.
     */
    public FormattedRow angleFormulaBlank() {
        return angleFormulaWithValues(null, null, null);
    }
    
    /**
     * Returns the sine form sin α = |u×v| / (|u|*|v|) with no values, by delegating to
     * crossProductFormulaWithValues.
     */
    public FormattedRow angleFormulaTemplate() {
        return crossProductFormulaWithValues(null, null, null);
    }
    
    /**
     * Blank coordinate form of the scalar product; on a 3D instance it includes the z product.
     */
    public FormattedRow scalarProductDefault() {
        return scalarProductFormulaFull(null, null, null, null, null, null);
    }
    
    /**
     * Blank length-and-angle form u·v = |u|*|v|*cos α, with no substitution attempted.
     */
    public FormattedRow scalarProductFormula() {
        return scalarProductFormula(null, null, null, false);
    }
    
    /**
     * Blank form of crossProductSideFormula for the given length ordinal: that length equals |u×v|
     * divided by the other length times sin α.
     */
    public FormattedRow areaFormula(int vectorVertexIndex) {
        return crossProductSideFormula(vectorVertexIndex, null, null, null, false);
    }
}
