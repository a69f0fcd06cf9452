/*
 * Builds rectangle formulas for display: each method lays out an ExpressionEditor token by token,
 * using fraction, power and square-root tags, and ties ParallelogramQuantity ordinals to chosen
 * tokens through addTokenWithPolicy. It then calls buildWithValues with a map from ordinal to the
 * given Expression, or with null when no value was given. Each Default variant passes only nulls.
 * Editors for area and perimeter from sides are built once and reused, while the other formulas
 * are rebuilt on every call. All editors share the inherited steps table, and labelFor supplies
 * the left-hand label.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.i18n.Translator;
import app.core.expr.Expression;
import app.core.ExpressionFormatter;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.ExpressionEditor;
import app.core.FormattedRow;
import app.core.expr.TokenSpan;
import app.core.expr.Expression2;
import app.core.expr.TrigFunction;

import static app.core.expr.ExpressionTags.counterEndTag;
import static app.core.expr.ExpressionTags.counterTag;
import static app.core.expr.ExpressionTags.denominatorEndTag;
import static app.core.expr.ExpressionTags.denominatorTag;
import static app.core.expr.ExpressionTags.fractionEndTag;
import static app.core.expr.ExpressionTags.fractionTag;
import static app.core.expr.ExpressionTags.powEndTag;
import static app.core.expr.ExpressionTags.powTag;
import static app.core.expr.ExpressionTags.sqrtEndTag;
import static app.core.expr.ExpressionTags.sqrtTag;
import static app.core.expr.ExpressionTags.tgName;

/**
 * Formulas for a rectangle, built token by token; every value slot and every map key is a
 * ParallelogramQuantity ordinal.
 */
@SuppressLint("UseSparseArrays")
public class RectangleFormulas extends ExpressionFormatter {

    /**
     * Sets only the inherited step table; the inherited labels field is not assigned here.
     */
    public RectangleFormulas(SolutionSteps steps) {
        this.steps = steps;
    }

    public RectangleFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Insertion order SideA, SideB, Area, Perimeter, Diagonal, Alpha, Beta is kept by the
     * LinkedHashMap, and each text goes through Translator before it is stored.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> l = new LinkedHashMap<>();
        l.put(ParallelogramQuantity.SideA.ordinal(), Translator.translate("Bok I"));
        l.put(ParallelogramQuantity.SideB.ordinal(), Translator.translate("Bok II"));
        l.put(ParallelogramQuantity.Area.ordinal(), Translator.translate("Pole"));
        l.put(ParallelogramQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        l.put(ParallelogramQuantity.Diagonal.ordinal(), Translator.translate("Przekątna"));
        l.put(ParallelogramQuantity.Alpha.ordinal(), Translator.translate("Kąt między przekątną a bokiem I"));
        l.put(ParallelogramQuantity.Beta.ordinal(), Translator.translate("Kąt między przekątną a bokiem II"));
        return l;
    }

    /**
     * Registers each of the seven quantities under its ordinal, with a translated symbol, a unit
     * from ShapeFormulas and a MeasureKind.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps s = new SolutionSteps();
        s.addStep(ParallelogramQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
        s.addStep(ParallelogramQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.lengthUnit(), MeasureKind.Side);
        s.addStep(ParallelogramQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnit(), MeasureKind.Area);
        s.addStep(ParallelogramQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.perimeterUnit(), MeasureKind.Area);
        s.addStep(ParallelogramQuantity.Diagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.diagonalUnit(), MeasureKind.Side);
        s.addStep(ParallelogramQuantity.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
        s.addStep(ParallelogramQuantity.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnit(), MeasureKind.Angle);
        return s;
    }

    public FormattedRow areaFromPerimeterAndDiagonalDefault() {
        return areaFromPerimeterAndDiagonal((Expression) null, (Expression) null);
    }

    /**
     * Renders Area = (Obw² − 4·d²) / 8. Because a + b = Obw/2 and a² + b² = d², ab = ((Obw/2)² −
     * d²)/2; for a = 3 and b = 4, Obw = 14 and d = 5 give (196 − 100)/8 = 12.
     */
    public FormattedRow areaFromPerimeterAndDiagonal(Expression obw, Expression d) {
        ExpressionEditor f = new ExpressionEditor(steps);
        f.addToken(labelFor(ParallelogramQuantity.Area.ordinal()));
        f.addToken(" = ");
        f.addToken(fractionTag);
        // The Perimeter slot rides on the opening numerator tag, so its value stands just before
        // the power tag, and IfNotNaturalOrPI governs its bracketing ahead of squaring.
        f.addTokenWithPolicy(counterTag, ParallelogramQuantity.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        f.addToken(powTag);
        f.addToken("2");
        f.addToken(powEndTag);
        f.addToken(" - ");
        f.addToken("4");
        f.addTokenWithPolicy("*", ParallelogramQuantity.Diagonal.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        f.addToken(powTag);
        f.addToken("2");
        f.addToken(powEndTag);
        f.addToken(counterEndTag);
        f.addToken(denominatorTag);
        f.addToken("8");
        f.addToken(denominatorEndTag);
        f.addToken(fractionEndTag);
        // When neither value is given, the map stays null rather than empty, matching what the
        // Default variant produces.
        HashMap<Integer, Expression> values = null;
        if (obw != null || d != null) {
            values = new HashMap<>();
            if (obw != null)
                values.put(ParallelogramQuantity.Perimeter.ordinal(), obw);
            if (d != null)
                values.put(ParallelogramQuantity.Diagonal.ordinal(), d);
        }
        return f.buildWithValues(values);
    }

    /**
     * Built lazily on the first areaFromSides call and reused afterwards, so later calls only
     * supply new values to the same token list.
     */
    private ExpressionEditor areaFromSidesFormula;

    public FormattedRow areaFromSidesDefault() {
        return areaFromSides(null, null);
    }

    /**
     * Renders Area = a·b; with a = 3 and b = 4 the shown product is 3·4, whose value is 12.
     */
    public FormattedRow areaFromSides(Expression a, Expression b) {
        if (areaFromSidesFormula == null) {
            areaFromSidesFormula = new ExpressionEditor(steps);
            areaFromSidesFormula.addToken(labelFor(ParallelogramQuantity.Area.ordinal()));
            // The SideA slot is attached to the " = " token itself, so the first factor follows
            // the equals sign directly.
            areaFromSidesFormula.addTokenWithPolicy(" = ", ParallelogramQuantity.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            areaFromSidesFormula.addTokenWithPolicy("*", ParallelogramQuantity.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null) {
            values = new HashMap<>();
            if (a != null)
                values.put(ParallelogramQuantity.SideA.ordinal(), a);
            if (b != null)
                values.put(ParallelogramQuantity.SideB.ordinal(), b);
        }

        return areaFromSidesFormula.buildWithValues(values);
    }

    /**
     * Stored in a field but replaced on every call, because the label and the denominator slot
     * depend on element.
     */
    private ExpressionEditor sideFromAreaFormula;

    public FormattedRow sideFromAreaDefault(int element) {
        return sideFromArea(element, null, null);
    }
    /**
     * Renders element = Area / other side, where bok is the value of the side that is not element.
     */
    public FormattedRow sideFromArea(int element, Expression area, Expression bok) {
        // SideA maps to SideB, and any other ordinal, SideB included, maps to SideA; for element =
        // SideB the divisor slot is SideA.
        final int element1 = element == ParallelogramQuantity.SideA.ordinal() ? ParallelogramQuantity.SideB.ordinal() : ParallelogramQuantity.SideA.ordinal();
        sideFromAreaFormula = new ExpressionEditor(steps);
        sideFromAreaFormula.addToken(labelFor(element));
        sideFromAreaFormula.addToken(" = ");
        sideFromAreaFormula.addToken(fractionTag);
        sideFromAreaFormula.addTokenWithPolicy(counterTag, ParallelogramQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        sideFromAreaFormula.addToken(counterEndTag);
        sideFromAreaFormula.addTokenWithPolicy(denominatorTag, element1, TokenSpan.BracketPolicy.NotDisplay);
        sideFromAreaFormula.addToken(denominatorEndTag);
        sideFromAreaFormula.addToken(fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (area != null || bok != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(ParallelogramQuantity.Area.ordinal(), area);
            if (bok != null)
                values.put(element1, bok);
        }

        return sideFromAreaFormula.buildWithValues(values);
    }

    private ExpressionEditor sideFromPerimeterFormula;

    public FormattedRow sideFromPerimeterDefault(int element) {
        return sideFromPerimeter(element, null, null);
    }

    /**
     * Renders element = (Obw − 2·other) / 2; for Obw = 14 and the other side 4 this gives (14 −
     * 8)/2 = 3.
     */
    public FormattedRow sideFromPerimeter(int element, Expression obw, Expression bok) {
        final int element1 = element == ParallelogramQuantity.SideA.ordinal() ? ParallelogramQuantity.SideB.ordinal() : ParallelogramQuantity.SideA.ordinal();
        // Rebuilt on every call for the same reason as sideFromAreaFormula: the label and the
        // subtracted side vary with element.
        sideFromPerimeterFormula = new ExpressionEditor(steps);
        sideFromPerimeterFormula.addToken(labelFor(element));
        sideFromPerimeterFormula.addToken(" = ");
        sideFromPerimeterFormula.addToken(fractionTag);
        sideFromPerimeterFormula.addTokenWithPolicy(counterTag, ParallelogramQuantity.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        sideFromPerimeterFormula.addToken(" - ");
        sideFromPerimeterFormula.addToken("2");
        sideFromPerimeterFormula.addTokenWithPolicy("*", element1, TokenSpan.BracketPolicy.NotDisplay);
        sideFromPerimeterFormula.addToken(counterEndTag);
        sideFromPerimeterFormula.addToken(denominatorTag);
        sideFromPerimeterFormula.addToken("2");
        sideFromPerimeterFormula.addToken(denominatorEndTag);
        sideFromPerimeterFormula.addToken(fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (obw != null || bok != null) {
            values = new HashMap<>();
            if (obw != null)
                values.put(ParallelogramQuantity.Perimeter.ordinal(), obw);
            if (bok != null)
                values.put(element1, bok);
        }

        return sideFromPerimeterFormula.buildWithValues(values);
    }

    public FormattedRow diagonalFromPerimeterAndAreaDefault() {
        return diagonalFromPerimeterAndArea(null, null);
    }

    /**
     * Renders d = √(Obw² − 8·P) / 2, from d² = (a + b)² − 2ab = Obw²/4 − 2P; for Obw = 14 and P =
     * 12, √(196 − 96) = 10 and 10/2 = 5.
     */
    public FormattedRow diagonalFromPerimeterAndArea(Expression obw, Expression area) {
        ExpressionEditor f = new ExpressionEditor(steps);
        f.addToken(labelFor(ParallelogramQuantity.Diagonal.ordinal()));
        f.addToken(" = ");
        f.addToken(fractionTag);
        // The numerator tag is added bare here, and the Perimeter slot goes on the root tag that
        // follows, so the value sits inside the square root.
        f.addToken(counterTag);
        f.addTokenWithPolicy(sqrtTag, ParallelogramQuantity.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        f.addToken(powTag);
        f.addToken("2");
        f.addToken(powEndTag);
        f.addToken(" - ");
        f.addToken("8");
        // The Area slot follows the literal 8 with IfNotSimpleOrRoot bracketing, so a compound
        // area value stays grouped inside the product.
        f.addTokenWithPolicy("*", ParallelogramQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        f.addToken(sqrtEndTag);
        f.addToken(counterEndTag);
        f.addToken(denominatorTag);
        f.addToken("2");
        f.addToken(denominatorEndTag);
        f.addToken(fractionEndTag);
        HashMap<Integer, Expression> values = null;
        if (obw != null || area != null) {
            values = new HashMap<>();
            if (obw != null)
                values.put(ParallelogramQuantity.Perimeter.ordinal(), obw);
            if (area != null)
                values.put(ParallelogramQuantity.Area.ordinal(), area);
        }
        return f.buildWithValues(values);
    }


    public FormattedRow perimeterFromDiagonalAndAreaDefault() {
        return perimeterFromDiagonalAndArea(null, null);
    }

    /**
     * Renders Obw = 2·√(d² + 2·P), since (a + b)² = d² + 2ab; for d = 5 and P = 12, √49 = 7 and
     * the perimeter is 14.
     */
    public FormattedRow perimeterFromDiagonalAndArea(Expression portion, Expression area) {
        ExpressionEditor f = new ExpressionEditor(steps);
        f.addToken(labelFor(ParallelogramQuantity.Perimeter.ordinal()));
        f.addToken(" = ");
        f.addToken("2");
        f.addToken("*");
        f.addTokenWithPolicy(sqrtTag, ParallelogramQuantity.Diagonal.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        f.addToken(powTag);
        f.addToken("2");
        f.addToken(powEndTag);
        f.addToken(" + ");
        f.addToken("2");
        f.addTokenWithPolicy("*", ParallelogramQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        f.addToken(sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (portion != null || area != null) {
            values = new HashMap<>();
            // The parameter named portion carries the diagonal value and is stored under the
            // Diagonal ordinal.
            if (portion != null)
                values.put(ParallelogramQuantity.Diagonal.ordinal(), portion);
            if (area != null)
                values.put(ParallelogramQuantity.Area.ordinal(), area);
        }
        return f.buildWithValues(values);
    }

    public FormattedRow perimeterFromSidesDefault() {
        return perimeterFromSides(null, null);
    }

    /**
     * Cached like areaFromSidesFormula, because this layout does not depend on any argument.
     */
    private ExpressionEditor perimeterFromSidesFormula;

    /**
     * Renders Obw = 2·a + 2·b; for sides 3 and 4 this shows 2·3 + 2·4, whose value is 14.
     */
    public FormattedRow perimeterFromSides(Expression a, Expression b) {
        if (perimeterFromSidesFormula == null) {
            perimeterFromSidesFormula = new ExpressionEditor(steps);
            perimeterFromSidesFormula.addToken(labelFor(ParallelogramQuantity.Perimeter.ordinal()));
            perimeterFromSidesFormula.addToken(" = ");
            perimeterFromSidesFormula.addToken("2");
            perimeterFromSidesFormula.addTokenWithPolicy("*", ParallelogramQuantity.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
            perimeterFromSidesFormula.addToken(" + ");
            perimeterFromSidesFormula.addToken("2");
            perimeterFromSidesFormula.addTokenWithPolicy("*", ParallelogramQuantity.SideB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        }

        HashMap<Integer, Expression> variables = null;
        if (a != null || b != null) {
            variables = new HashMap<>();
            if (a != null)
                variables.put(ParallelogramQuantity.SideA.ordinal(), a);
            if (b != null)
                variables.put(ParallelogramQuantity.SideB.ordinal(), b);
        }
        return perimeterFromSidesFormula.buildWithValues(variables);
    }

    /**
     * Passes withCtg = false, so the denominator always keeps the tg(angle) form, even when an
     * exact tangent exists.
     */
    public FormattedRow angleToDiagonal(int element, Expression area, Expression angle) {
        return angleToDiagonalFormula(element, area, angle, false);
    }

    public FormattedRow angleToDiagonalDefault(int element) {
        return angleToDiagonal(element, (Expression) null, (Expression) null);
    }

    /**
     * Renders element = √(Area / tg(angle)). For side I, tg α = b/a, and P / tg α = ab·a/b = a²;
     * for a = 3 and b = 4, 12 / (4/3) = 9 and the root is 3.
     */
    public FormattedRow angleToDiagonalFormula(int element, Expression area, Expression angle, boolean withCtg) {
        // SideA pairs with Alpha, the angle at side I, and every other ordinal pairs with Beta.
        ParallelogramQuantity element1 = element == ParallelogramQuantity.SideA.ordinal() ? ParallelogramQuantity.Alpha : ParallelogramQuantity.Beta;
        boolean isCtg = false;
        // when the tangent of the angle can be evaluated, it is shown in place of tg(angle)
        if (withCtg && angle != null) {
            // The angle is turned into a TrigFunction argument so that its exact tangent can be
            // attempted.
            Expression2 tgExpr = TrigFunction.toArgument(angle);
            Expression ctg = new TrigFunction(TrigFunction.Kind.Tg, tgExpr).exactValue();
            // A null result leaves angle and isCtg unchanged, so the formula falls back to tg
            // notation with the raw angle.
            if (ctg != null) {
                angle = ctg;
                isCtg = true;
            }
        }

        ExpressionEditor f = new ExpressionEditor(steps);
        f.addToken(labelFor(element));
        f.addToken(" = ");
        f.addToken(sqrtTag);
        f.addToken(fractionTag);
        f.addTokenWithPolicy(counterTag, ParallelogramQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        f.addToken(counterEndTag);
        // When the exact tangent replaced the angle, the number occupies the denominator directly
        // with IfNotSimpleOrRoot bracketing. Otherwise the tgName token carries the angle slot.
        if (isCtg)
            f.addTokenWithPolicy(denominatorTag, element1.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        else {
            f.addToken(denominatorTag);
            f.addTokenWithPolicy(tgName, element1.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        }
        f.addToken(denominatorEndTag);
        f.addToken(fractionEndTag);
        f.addToken(sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (area != null || angle != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(ParallelogramQuantity.Area.ordinal(), area);
            if (angle != null)
                values.put(element1.ordinal(), angle);
        }
        return f.buildWithValues(values);
    }
}
