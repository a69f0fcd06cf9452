/*
 * Builds the display rows for a regular pentagon: labels and symbols for the side, area,
 * perimeter, diagonal, inradius and circumradius, plus the equations linking them. Every quantity
 * is keyed by its GeometryQuantity ordinal, which ties a label, a solution step and a value slot
 * together. The static labels() and createSettings() produce the maps the constructor stores. Most
 * equations give a quantity from the side. A matching family gives the side from each other
 * quantity, and two more convert between the inradius and the circumradius. Each method builds one
 * ExpressionEditor, appends tokens, and builds with a value map that is null when no input is
 * given. The default… shortcuts call the same methods with null.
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

//Texts and equations for solving the regular pentagon
@SuppressLint("UseSparseArrays")
public class RegularPentagon extends ExpressionFormatter {
    /**
     * Stores the maps in inherited fields. Each equation method later builds its ExpressionEditor
     * on steps.
     */
    public RegularPentagon(SolutionSteps settings, LinkedHashMap<Integer, String> variableNames) {
        super.steps = settings;
        super.labels = variableNames;
    }

    //Get the variable labels
    public static LinkedHashMap<Integer, String> labels() {
        // The insertion order of the ordinal keys is kept by LinkedHashMap: side, area, perimeter,
        // diagonal, inradius, circumradius.
        LinkedHashMap<Integer, String> variableNames = new LinkedHashMap<>();
        variableNames.put(GeometryQuantity.Side.ordinal(), Translator.translate("Bok"));
        variableNames.put(GeometryQuantity.Area.ordinal(), Translator.translate("Pole"));
        variableNames.put(GeometryQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        variableNames.put(GeometryQuantity.Diagonal.ordinal(), Translator.translate("Przekątna"));
        variableNames.put(GeometryQuantity.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
        variableNames.put(GeometryQuantity.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
        return variableNames;
    }

    //Get the solution steps
    public static SolutionSteps createSettings() {
        // Each step uses the same ordinal as its label. The symbols a, P, Obw and d go through
        // Translator, while r and R are passed as fixed strings.
        SolutionSteps settings = new SolutionSteps();
        settings.addStep(GeometryQuantity.Side.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        settings.addStep(GeometryQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        settings.addStep(GeometryQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        settings.addStep(GeometryQuantity.Diagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        settings.addStep(GeometryQuantity.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        settings.addStep(GeometryQuantity.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        return settings;
    }

    //Surface area
    public FormattedRow areaEquation(Expression side) {
        // Produces P = a²·√(25+10√5)/4. For a = 1, √(25+22.36) ≈ 6.882, so P ≈ 1.720.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Area.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        //Bracket a unless it is a natural number or pi
        text.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        // The power closes right after a, so only the side is squared, not the root that follows.
        text.addToken(ExpressionTags.powTag);
        text.addToken("2");
        text.addToken(ExpressionTags.powEndTag);
        text.addToken("*");
        // The root of 5 is opened and closed inside the outer root, so the two end tags close the
        // inner root first and then the outer one.
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("25");
        text.addToken("+");
        text.addToken("10");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("4");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        // The side value goes under the same ordinal a that was passed with the numerator token.
        var values = side != null? new HashMap<Integer, Expression>(): null;
        if (side != null)
            values.put(a, side);
        return text.buildWithValues(values);
    }

    //Circuit radius
    public FormattedRow circumradiusEquation(Expression side) {
        // Produces R = a·√(50+10√5)/10. For a = 1, √72.36 ≈ 8.507, so R ≈ 0.851.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Circumradius.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("50");
        text.addToken("+");
        text.addToken("10");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("10");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = side != null? new HashMap<Integer, Expression>() : null;
        if (side != null)
            values.put(a, side);
        return text.buildWithValues(values);
    }

    //Circuit radius if inscribed known
    public FormattedRow circumradiusFromInradius(Expression inradius) {
        // Produces R = r·(√5 − 1). For r ≈ 0.688, R ≈ 0.688·1.236 ≈ 0.851, which matches
        // circumradiusEquation for a = 1.
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Circumradius.ordinal()));
        // The inradius is attached to the " = " token itself, so it appears directly after the
        // equals sign with no leading constant.
        text.addTokenWithPolicy(" = ", GeometryQuantity.Inradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken("(");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken("-");
        text.addToken("1");
        text.addToken(")");
        var values = inradius != null ? new HashMap<Integer, Expression>() : null;
        if (inradius != null)
            values.put(GeometryQuantity.Inradius.ordinal(), inradius);
        return text.buildWithValues(values);
    }

    //Diagonal
    public FormattedRow diagonalEquation(Expression side) {
        // Produces d = a(√5+1)/2. For a = 2, d = 1 + √5 ≈ 3.236.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Diagonal.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken("(");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken("+");
        text.addToken("1");
        text.addToken(")");
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("2");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = side != null? new HashMap<Integer, Expression>() : null;
        if (side != null)
            values.put(a, side);
        return text.buildWithValues(values);
    }

    //Perimeter
    public FormattedRow perimeterEquation(Expression side) {
        // Produces Obw = 5·a. For example, a = 2 gives 10.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Perimeter.ordinal()));
        text.addToken(" = ");
        text.addToken("5");
        text.addTokenWithPolicy("*", a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        var values = side != null? new HashMap<Integer, Expression>() : null;
        if (side != null)
            values.put(a, side);
        return text.buildWithValues(values);
    }

    //Inscribed circle radius
    public FormattedRow inradiusEquation(Expression side) {
        // Produces r = a·√(25+10√5)/10, the same root as the area formula over 10 instead of 4.
        // For a = 1, r ≈ 0.688.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Inradius.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, a, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("25");
        text.addToken("+");
        text.addToken("10");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("10");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = side != null? new HashMap<Integer, Expression>() : null;
        if (side != null)
            values.put(a, side);
        return text.buildWithValues(values);
    }

    //Inscribed circle radius if the circuit is known
    public FormattedRow inradiusFromCircumradius(Expression circumradius) {
        // Produces r = R(√5+1)/4, the inverse of circumradiusFromInradius. For R ≈ 0.851, r ≈
        // 0.851·3.236/4 ≈ 0.688.
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(GeometryQuantity.Inradius.ordinal()));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, GeometryQuantity.Circumradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken("(");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken("+");
        text.addToken("1");
        text.addToken(")");
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("4");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = circumradius != null? new HashMap<Integer, Expression>() : null;
        if (circumradius != null)
            values.put(GeometryQuantity.Circumradius.ordinal(), circumradius);
        return text.buildWithValues(values);
    }

    //Start from the surface area
    public FormattedRow sideFromAreaEquation(Expression area) {
        // Inverts areaEquation: a = √(4P / √(25+10√5)). The outer root encloses the whole
        // fraction. For P ≈ 1.720, 4P ≈ 6.882, which divided by 6.882 gives 1, so a = 1.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(a));
        text.addToken(" = ");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken(ExpressionTags.fractionTag);
        text.addToken(ExpressionTags.counterTag);
        text.addToken("4");
        text.addTokenWithPolicy("*", GeometryQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);

        //Add root to the denominator
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("25");
        text.addToken("+");
        text.addToken("10");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        text.addToken(ExpressionTags.sqrtEndTag); //Close the outer root
        var values = area != null? new HashMap<Integer, Expression>() : null;
        if (area != null)
            values.put(GeometryQuantity.Area.ordinal(), area);
        return text.buildWithValues(values);
    }

    //Start with circumradius
    public FormattedRow sideFromCircumradius(Expression circumradius) {
        // Produces a = R·√(2(5−√5))/2. For R ≈ 0.851, √5.528 ≈ 2.351, so a ≈ 0.851·2.351/2 ≈ 1.
        int a = GeometryQuantity.Side.ordinal();
        int R = GeometryQuantity.Circumradius.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(a));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        // No "*" token is added between R and the root that follows, so the product is shown by
        // placement alone.
        text.addTokenWithPolicy(ExpressionTags.counterTag, R, TokenSpan.BracketPolicy.NotDisplay);
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("2");
        text.addToken("(");
        text.addToken("5");
        text.addToken("-");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(")");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("2");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = circumradius != null? new HashMap<Integer, Expression>() : null;
        if (circumradius != null)
            values.put(R, circumradius);
        return text.buildWithValues(values);
    }

    //Start from the diagonal
    public FormattedRow sideFromDiagonal(Expression diagonal) {
        // Inverts diagonalEquation: a = d(√5−1)/2. For d ≈ 3.236, 3.236·1.236/2 ≈ 2.
        int a = GeometryQuantity.Side.ordinal();
        int d = GeometryQuantity.Diagonal.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(a));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        text.addTokenWithPolicy(ExpressionTags.counterTag, d, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken("(");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken("-");
        text.addToken("1");
        text.addToken(")");
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("2");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = diagonal != null? new HashMap<Integer, Expression>() : null;
        if (diagonal != null)
            values.put(d, diagonal);
        return text.buildWithValues(values);
    }

    //Start from the inscribed circle radius
    public FormattedRow sideFromInradius(Expression inradius) {
        // Produces a = 2·r·√(5−2√5). For r ≈ 0.688, √0.528 ≈ 0.727, so a ≈ 1.376·0.727 ≈ 1.
        int a = GeometryQuantity.Side.ordinal();
        int r = GeometryQuantity.Inradius.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(a));
        text.addToken(" = ");
        text.addToken("2");
        text.addTokenWithPolicy("*", r, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        text.addToken("*");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken("-");
        text.addToken("2");
        text.addToken(ExpressionTags.sqrtTag);
        text.addToken("5");
        text.addToken(ExpressionTags.sqrtEndTag);
        text.addToken(ExpressionTags.sqrtEndTag);
        var values = inradius != null? new HashMap<Integer, Expression>() : null;
        if (inradius != null)
            values.put(r, inradius);
        return text.buildWithValues(values);
    }

    //Start from perimeter
    public FormattedRow sideFromPerimeter(Expression perimeter) {
        // Inverts perimeterEquation: a = Obw/5. For example, Obw = 10 gives a = 2.
        int a = GeometryQuantity.Side.ordinal();
        ExpressionEditor text = new ExpressionEditor(steps);
        text.loadParsed(getCell(a));
        text.addToken(" = ");
        text.addToken(ExpressionTags.fractionTag);
        // The perimeter is the whole numerator, so it uses NotDisplay rather than
        // IfNotSimpleOrRoot.
        text.addTokenWithPolicy(ExpressionTags.counterTag, GeometryQuantity.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        text.addToken(ExpressionTags.counterEndTag);
        text.addToken(ExpressionTags.denominatorTag);
        text.addToken("5");
        text.addToken(ExpressionTags.denominatorEndTag);
        text.addToken(ExpressionTags.fractionEndTag);
        var values = perimeter != null? new HashMap<Integer, Expression>() : null;
        if (perimeter != null)
            values.put(GeometryQuantity.Perimeter.ordinal(), perimeter);
        return text.buildWithValues(values);
    }

    //Shortcuts with default values
    public FormattedRow defaultAreaEquation() {
        // Each shortcut passes null, so no value map is built and the row shows only the symbols.
        return areaEquation(null);
    }
    public FormattedRow defaultCircumradiusEquation() {
        return circumradiusEquation(null);
    }
    public FormattedRow defaultCircumradiusFromInradius() {
        return circumradiusFromInradius(null);
    }
    public FormattedRow defaultDiagonalEquation() {
        return diagonalEquation(null);
    }
    public FormattedRow defaultInradiusEquation() {
        return inradiusEquation(null);
    }
    public FormattedRow defaultInradiusFromCircumradius() {
        return inradiusFromCircumradius(null);
    }
    public FormattedRow defaultPerimeterEquation() {
        return perimeterEquation(null);
    }
    public FormattedRow defaultSideFromArea() {
        return sideFromAreaEquation(null);
    }
    public FormattedRow defaultSideFromCircumradius() {
        return sideFromCircumradius(null);
    }
    public FormattedRow defaultSideFromDiagonal() {
        return sideFromDiagonal(null);
    }
    public FormattedRow defaultSideFromInradius() {
        return sideFromInradius(null);
    }
    public FormattedRow defaultSideFromPerimeter() {
        return sideFromPerimeter(null);
    }
}
