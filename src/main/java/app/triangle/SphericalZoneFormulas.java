/*
 * Builds display rows for the formulas of a spherical zone: total area, volume, zone area, and
 * rearrangements that solve for the sphere radius R, the base radii r₁ and r₂, or the height h.
 * Each builder creates an ExpressionEditor over the shared steps and appends tokens in reading
 * order. A token can carry a RoundShapeQuantity ordinal and a bracket policy, and addExponent(2)
 * squares the variable just added. At the end, the builder passes the known values, keyed by the
 * same ordinals, to buildWithValues. The default*, *SolutionOfVariable and solveAreaOfZoneVariable
 * wrappers call these builders with all-null arguments to get the purely symbolic row.
 */
package app.triangle;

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
 * Generator formuł dla pasa sferycznego.
 */
public class SphericalZoneFormulas extends ExpressionFormatter {
    /**
     * Konstruktor.
     * @param steps zmienne.
     * @param labels nazwy poszczególnych wielkości.
     */
    public SphericalZoneFormulas(final SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        // Both fields are inherited from ExpressionFormatter, and every builder below wraps steps
        // in a new ExpressionEditor. The steps object therefore has to register every ordinal the
        // tokens use; createVariables registers all seven quantities.
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Zwraca mapę z etykietami zmiennych.
     * @return etykiety zmiennych
     */
    static public LinkedHashMap<Integer, String> getLabels() {
        // LinkedHashMap keeps insertion order, so labels come out in the order listed here. Keys
        // are enum ordinals, the same keys createVariables and every builder use, so reordering
        // RoundShapeQuantity changes all of them together.
        LinkedHashMap<Integer, String> collection = new LinkedHashMap<>();
        collection.put(RoundShapeQuantity.Radius.ordinal(), Translator.translate("Promień"));
        collection.put(RoundShapeQuantity.RadiusLarge.ordinal(), Translator.translate("Promień dolnej podstawy"));
        collection.put(RoundShapeQuantity.RadiusSmall.ordinal(), Translator.translate("Promień górnej podstawy"));
        collection.put(RoundShapeQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        collection.put(RoundShapeQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        collection.put(RoundShapeQuantity.Area.ordinal(), Translator.translate("Pole"));
        collection.put(RoundShapeQuantity.AreaOfZone.ordinal(), Translator.translate("Pole pasa sferycznego"));
        return collection;
    }

    /**
     * Tworzy kontener ze zmiennymi. Identyfikator zmiennej, tablica z symbolami, kolor i rodzaj wielkości.
     * @return kontener ze zmiennymi.
     */
    static public SolutionSteps createVariables() {
        SolutionSteps steps = new SolutionSteps();
        // Each entry pairs an ordinal with its display symbols, a highlight colour and a measure
        // kind. R, r₁ and r₂ are literal strings, while h, V, P and P₁ go through Translator
        // first.
        steps.addVariable(RoundShapeQuantity.Radius.ordinal(),        new String[] {"R"},             ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(RoundShapeQuantity.RadiusLarge.ordinal(),   new String[] {"r₁"},    ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(RoundShapeQuantity.RadiusSmall.ordinal(),   new String[] {"r₂"},      ShapeFormulas.highlightColor(), MeasureKind.Side);
        steps.addVariable(RoundShapeQuantity.Height.ordinal(),        new String[] {Translator.translate("h")},      ShapeFormulas.lightBlueColor(), MeasureKind.Side);
        steps.addVariable(RoundShapeQuantity.Volume.ordinal(),        new String[] {Translator.translate("V")},    ShapeFormulas.warnColor(),      MeasureKind.Area);
        steps.addVariable(RoundShapeQuantity.Area.ordinal(),          new String[] {Translator.translate("P")},      ShapeFormulas.redColor(),       MeasureKind.Area);
        steps.addVariable(RoundShapeQuantity.AreaOfZone.ordinal(),    new String[] {Translator.translate("P₁")},    ShapeFormulas.redColor(),       MeasureKind.Area);
        return steps;
    }

    /**
     * Builds P = 2πRh + πr₁² + πr₂². For example, with R = 5, h = 1, r₁ = 4 and r₂ = 3 this gives
     * 10π + 16π + 9π = 35π, the value reused in the examples below. Plain factors use
     * IfNotSimpleOrRoot, while squared radii use IfNotNaturalOrPI, each followed by
     * addExponent(2).
     */
    public FormattedRow surfaceAreaFormula(Expression radius, Expression radius1,
                                           Expression radius2, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.Area.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken("+");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("+");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);

        // The map stays null when no argument is given, which is the case the default* wrappers
        // rely on. Otherwise only the non-null arguments are added, so a row can have some
        // variables filled and others left as symbols.
        HashMap<Integer, Expression> map = null;
        if (radius != null || radius1 != null || radius2 != null || height != null) {
            map = new HashMap<>();
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
            if (radius1 != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius1);
            if (radius2 != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), radius2);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Tworzy formułę pozwalającą wyliczyć promień dolnej lub górnej podstawy,
     * z przekształcenia wzoru na objętość pasa sferycznego.
     * @param variable promień - dolna lub górna podstawa
     * @param volume objętość
     * @param height wysokość
     * @param radius promień drugiej podstawy
     * @return sformatowane wyrażenie
     */
    public FormattedRow volumeSolution(int variable, Expression volume, Expression height, Expression radius) {
        // Chooses the other base radius. RadiusLarge maps to RadiusSmall, and any other id,
        // including RadiusSmall itself, maps to RadiusLarge.
        var radSmall = (variable == RoundShapeQuantity.RadiusLarge.ordinal()) ? RoundShapeQuantity.RadiusSmall :
                RoundShapeQuantity.RadiusLarge;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(variable));
        formatter.addToken(" = ");
        // Builds x = √(2V/(πh) − other² − h²/3), which is the volume formula solved for one base
        // radius. Worked example: V = 12π, h = 3, other = 1 gives 24π/(3π) = 8, then 8 − 1 − 3 =
        // 4, so x = 2.
        formatter.addToken(ExpressionTags.sqrtTag);
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addToken(ExpressionTags.counterTag);
        formatter.addToken("2");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);
        // The opening sqrt tag is still open here, so this subtraction and the h²/3 fraction after
        // it stay under the root until sqrtEndTag at the end.
        formatter.addTokenWithPolicy("-", radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.Height.ordinal(),
                TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken("3");
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (volume != null || radius != null || height != null) {
            map = new HashMap<>();
            if (volume != null) map.put(RoundShapeQuantity.Volume.ordinal(), volume);
            // The radius argument belongs to the other base, so it is stored under radSmall's
            // ordinal, not under the variable being solved for.
            if (radius != null) map.put(radSmall.ordinal(), radius);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Tworzy równanie dla zmiennej.
     * @param variable identyfikator zmiennej.
     * @return równanie wyliczające zmienną
     */
    public FormattedRow solutionOfVariable(int variable) {
        // Symbolic form of solveAreaVariable: the total-area formula solved for a base radius.
        return solveAreaVariable(variable, null, null, null, null);
    }

    /**
     * Tworzy przekształcone równanie z objętości pasa sferycznego.
     * @param variable zmienna, którą chcemy wyliczyć.
     * @return równanie na zmienną.
     */
    public FormattedRow volumeSolutionOfVariable(int variable) {
        // Symbolic form of volumeSolution, with the other radius chosen the same way.
        return volumeSolution(variable, null, null, null);
    }

    /**
     * Buduje równanie z pola powierzchni by wyliczyć promień sfery lub wysokość pasa sferycznego.
     * @param variable identyfikator zmiennej.
     * @return sformatowane wyrażenie.
     */
    public FormattedRow areaSolutionOfVariable(int variable) {
        // Delegates to solveHeightVariable, so the row solves the total-area formula for R or h.
        return solveHeightVariable(variable, null, null, null, null);
    }

    /**
     * Pole powierzchni całkowitej pasa sferycznego.
     */
    public FormattedRow defaultSurfaceArea() {
        // All-null arguments give the row with symbols only.
        return surfaceAreaFormula(null, null, null, null);
    }
    
    /**
     * Wzór na objętość bryły.
     */
    public FormattedRow defaultVolumeFormula() {
        return volumeFormula(null, null, null);
    }

    public FormattedRow defaultAreaFormula() {
        // Produces the symbolic P = P₁ + πr₁² + πr₂² from areaOfZoneFormula.
        return areaOfZoneFormula(null, null, null);
    }

    public FormattedRow defaultVolumeSolution() {
        // Produces the symbolic P₁ = P − πr₁² − πr₂² from areaOfZoneSubtractFormula.
        return areaOfZoneSubtractFormula(null, null, null);
    }

    public FormattedRow defaultAreaSolution() {
        // Produces the symbolic P₁ = 2πRh from heightAreaFormula.
        return heightAreaFormula(null, null);
    }
    /**
     * Each of these one-line wrappers returns the symbolic form of the builder it names.
     */
    public FormattedRow defaultHeightSolution() { return heightFormula(null, null, null);}

    public FormattedRow defaultRadiusSolution() {return radiusFormula(null, null, null);}

    public FormattedRow defaultLargeRadiusSolution() { return largeRadiusFormula(null, null, null);}

    public FormattedRow defaultSmallRadiusSolution() {return smallRadiusFormula(null, null, null);}

    /**
     * Builds V = πh(3r₁² + 3r₂² + h²)/6, with literal "(" and ")" tokens around the sum inside the
     * numerator. Example: r₁ = 2, r₂ = 1, h = 3 gives π·3·(12 + 3 + 9)/6 = 12π, the value
     * volumeSolution inverts.
     */
    public FormattedRow volumeFormula(Expression radius1, Expression radius2, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.Volume.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addToken(ExpressionTags.counterTag);
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken("*");
        formatter.addToken("(");
        formatter.addToken("3");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("+");
        formatter.addToken("3");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy("+", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(")");
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken("6");
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (radius1 != null || radius2 != null || height != null) {
            map = new HashMap<>();
            if (radius1 != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius1);
            if (radius2 != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), radius2);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Tworzy formułę na wysokość pasa sferycznego.
     * @param radius promień sfery
     * @param radius1 promień dolnej podstawy
     * @param radius2 promień górnej podstawy
     * @return formatowane wyrażenie
     */
    public FormattedRow heightFormula(Expression radius, Expression radius1, Expression radius2) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.Height.ordinal()));
        formatter.addToken(" = ");
        // Each root is opened by the sqrtTag token that also carries R, so R² is the first term
        // under the root. The result is h = √(R² − r₂²) − √(R² − r₁²); for example, R = 5, r₁ = 4,
        // r₂ = 3 gives 4 − 3 = 1.
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag, RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy("-", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.sqrtEndTag);
        formatter.addToken(" - ");
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag, RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy("-", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        /* Wypełnienie zmiennych. */
        HashMap<Integer, Expression> map = null;
        // The three radii fill their own ordinals. Height is not a parameter because it only
        // appears on the left side.
        if (radius1 != null || radius2 != null || radius != null) {
            map = new HashMap<>();
            if (radius1 != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius1);
            if (radius2 != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), radius2);
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
        }

        return formatter.buildWithValues(map);
    }

    /**
     * Builds R = √(r₁² + ((r₁² − r₂² − h²)/(2h))²). The inner fraction is the distance from the
     * centre to the r₁ base. Example: r₁ = 4, r₂ = 3, h = 1 gives (16 − 9 − 1)/2 = 3, so R = √(16
     * + 9) = 5. With h = 0 the shown denominator is zero.
     */
    public FormattedRow radiusFormula(Expression radius1, Expression radius2, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.Radius.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag, RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("+");
        formatter.addToken("(");
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy("-", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy("-", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken("2");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);
        formatter.addToken(")");
        // This exponent applies to the whole bracketed fraction, because it follows the literal
        // ")" rather than a variable.
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        /* Wypełnienie zmiennych. */
        HashMap<Integer, Expression> map = null;
        if (radius1 != null || radius2 != null || height != null) {
            map = new HashMap<>();
            if (radius1 != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius1);
            if (radius2 != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), radius2);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }

        return formatter.buildWithValues(map);
    }

    /**
     * Builds r₁ = √(r₂² − h² + 2h·√(R² − r₂²)). Example: R = 5, r₂ = 3, h = 1 gives 9 − 1 + 2·4 =
     * 16, so r₁ = 4.
     */
    public FormattedRow largeRadiusFormula(Expression radius, Expression radiusSmall, Expression height) {
        RoundShapeQuantity radSmall = RoundShapeQuantity.RadiusSmall;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.RadiusLarge.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag,  radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy(" - ", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(" + ");
        formatter.addToken("2");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addToken("*");
        // Opens a nested root inside the outer one. The two consecutive sqrtEndTag tokens close
        // the inner root first, then the outer one.
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag, RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy(" - ", radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.sqrtEndTag);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        /* Wypełnia wartości zmiennych. */
        HashMap<Integer, Expression> map = null;
        if (radius != null || radiusSmall != null || height != null) {
            map = new HashMap<>();
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
            if (radiusSmall != null) map.put(radSmall.ordinal(), radiusSmall);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }


    /**
     * Przekształcone równanie na pole pasa sferycznego, pozwalające wyliczyć promień sfery lub wysokość.
     * @param variable identyfikator zmiennej
     * @return sformatowane wyrażenie
     */
    public FormattedRow smallRadiusSolution(int variable) {
        // Delegates to solveHeightFromAreaOfZone, which gives R or h from P₁ = 2πRh.
        return solveHeightFromAreaOfZone(variable, null, null);
    }
    /**
     * Przekształcone równanie pozwalające wyliczyć promień małej podstawy.
     * @param radius promień sfery
     * @param radiusSmall promień dolnej podstawy
     * @param height wysokość
     * @return wyliczony promień
     */
    public FormattedRow smallRadiusFormula(Expression radius, Expression radiusSmall, Expression height) {
        // radSmall holds RadiusLarge here, so r₁ is the known radius and the radiusSmall argument
        // is stored under RadiusLarge. The formula is r₂ = √(r₁² − h² − 2h·√(R² − r₁²)); for
        // example, R = 5, r₁ = 4, h = 1 gives 16 − 1 − 6 = 9, so r₂ = 3.
        final RoundShapeQuantity radSmall = RoundShapeQuantity.RadiusLarge;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.RadiusSmall.ordinal()));
        formatter.addToken(" = ");
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag,  radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy(" - ", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(" - ");
        formatter.addToken("2");
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addToken("*");
        formatter.addTokenWithPolicy(ExpressionTags.sqrtTag, RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addTokenWithPolicy(" - ", radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.sqrtEndTag);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (radius != null || radiusSmall != null || height != null) {
            map = new HashMap<>();
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
            if (radiusSmall != null) map.put(radSmall.ordinal(), radiusSmall);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Builds x = √((P − 2πRh − π·other²)/π), which solves the total area for one base radius. The
     * other radius is chosen as in volumeSolution. Example: P = 35π, R = 5, h = 1, other = 3 gives
     * (35π − 10π − 9π)/π = 16, so x = 4.
     */
    public FormattedRow solveAreaVariable(int variable, Expression surfaceArea, Expression radius,
                                          Expression height, Expression surfaceArea1) {
        final var radSmall = (variable == RoundShapeQuantity.RadiusLarge.ordinal()) ? RoundShapeQuantity.RadiusSmall :
                RoundShapeQuantity.RadiusLarge;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(variable));
        formatter.addToken(" = ");
        formatter.addToken(ExpressionTags.sqrtTag);
        formatter.addToken(ExpressionTags.fractionTag);
        // P is attached to the counter tag with NotDisplay, so no brackets are added around the
        // value that opens the numerator.
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addToken("-");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", radSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken(ExpressionTags.pi);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (surfaceArea != null || surfaceArea1 != null || height != null || radius != null) {
            map = new HashMap<>();
            if (surfaceArea != null) map.put(RoundShapeQuantity.Area.ordinal(), surfaceArea);
            // surfaceArea1 is the value of the other radius and is stored under radSmall's
            // ordinal.
            if (surfaceArea1 != null) map.put(radSmall.ordinal(), surfaceArea1);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Buduje formułę wyliczającą promień sfery lub wysokość z pola powierzchni całkowitej pasa sferycznego.
     * @param variable identyfikator zmiennej
     * @param surfaceArea pole powierzchni całkowitej
     * @param radius promień dolnej podstawy
     * @param height promień górnej podstawy
     * @param radius1 druga z wielkości: promień sfery lub wysokość
     * @return sformatowane wyrażenie
     */
    public FormattedRow solveHeightVariable(int variable, Expression surfaceArea, Expression radius,
                                            Expression height, Expression radius1) {
        // Picks the remaining factor of 2πRh. Solving for Radius puts Height in the denominator;
        // any other id puts Radius there.
        final var r = (variable == RoundShapeQuantity.Radius.ordinal()) ? RoundShapeQuantity.Height :
                RoundShapeQuantity.Radius;
        ExpressionEditor formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(variable));
        formatter.addToken(" = ");
        // Builds x = (P − πr₁² − πr₂²)/(2π·r). Example: P = 35π, r₁ = 4, r₂ = 3, R = 5 gives
        // 10π/(10π) = 1 = h.
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", r.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (surfaceArea != null || radius1 != null || radius != null || height != null) {
            map = new HashMap<>();
            if (surfaceArea != null) map.put(RoundShapeQuantity.Area.ordinal(), surfaceArea);
            // radius1 fills the denominator factor r, while radius and height are stored under
            // RadiusLarge and RadiusSmall because those are the ordinals the numerator uses.
            if (radius1 != null) map.put(r.ordinal(), radius1);
            if (radius != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius);
            if (height != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Builds P = P₁ + πr₁² + πr₂². P₁ rides on the " = " token with NotDisplay, and surfaceArea is
     * stored under AreaOfZone while radius and height fill r₁ and r₂.
     */
    public FormattedRow areaOfZoneFormula(Expression surfaceArea, Expression radius, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.Area.ordinal()));
        formatter.addTokenWithPolicy(" = ", RoundShapeQuantity.AreaOfZone.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addToken("+");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("+");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);

        HashMap<Integer, Expression> map = null;
        if (surfaceArea != null || radius != null || height != null) {
            map = new HashMap<>();
            if (surfaceArea != null) map.put(RoundShapeQuantity.AreaOfZone.ordinal(), surfaceArea);
            if (radius != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius);
            if (height != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }


    /**
     * The inverse of areaOfZoneFormula: P₁ = P − πr₁² − πr₂². Example: 35π − 16π − 9π = 10π, which
     * matches 2πRh for R = 5 and h = 1. Here surfaceArea fills P, not P₁.
     */
    public FormattedRow areaOfZoneSubtractFormula(Expression surfaceArea, Expression radius, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.AreaOfZone.ordinal()));
        formatter.addTokenWithPolicy(" = ", RoundShapeQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusLarge.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.RadiusSmall.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);

        HashMap<Integer, Expression> map = null;
        if (surfaceArea != null || radius != null || height != null) {
            map = new HashMap<>();
            if (surfaceArea != null) map.put(RoundShapeQuantity.Area.ordinal(), surfaceArea);
            if (radius != null) map.put(RoundShapeQuantity.RadiusLarge.ordinal(), radius);
            if (height != null) map.put(RoundShapeQuantity.RadiusSmall.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Tworzy formułę na promień podstawy z przekształcenia wzoru na pole powierzchni całkowitej.
     * @param variable promień - dolna lub górna podstawa
     * @param surfaceArea pole powierzchni całkowitej
     * @param radius1 pole pasa sferycznego
     * @param radius2 promień drugiej podstawy
     * @return sformatowane wyrażenie
     */
    public FormattedRow solveRadiusVariable(int variable, Expression surfaceArea, Expression radius1, Expression radius2) {
        // The base radius that is not being solved for, chosen as in volumeSolution.
        var r = (variable == RoundShapeQuantity.RadiusLarge.ordinal()) ? RoundShapeQuantity.RadiusSmall :
                RoundShapeQuantity.RadiusLarge;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(variable));
        formatter.addToken(" = ");
        // Builds x = √((P − P₁ − π·other²)/π). Example: P = 35π, P₁ = 10π, other = 3 gives (35π −
        // 10π − 9π)/π = 16, so x = 4. P₁ uses IfNotSimpleOrRoot because it follows a minus sign.
        formatter.addToken(ExpressionTags.sqrtTag);
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addTokenWithPolicy("-", RoundShapeQuantity.AreaOfZone.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken("-");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", r.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        formatter.addExponent(2);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken(ExpressionTags.pi);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);
        formatter.addToken(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> map = null;
        if (surfaceArea != null || radius2 != null || radius1 != null) {
            map = new HashMap<>();
            if (surfaceArea != null) map.put(RoundShapeQuantity.Area.ordinal(), surfaceArea);
            // radius2 fills the other base radius and radius1 fills P₁ (AreaOfZone).
            if (radius2 != null) map.put(r.ordinal(), radius2);
            if (radius1 != null) map.put(RoundShapeQuantity.AreaOfZone.ordinal(), radius1);
        }
        return formatter.buildWithValues(map);
    }

    public FormattedRow solveAreaOfZoneVariable(int variable) {
        // Symbolic form of solveRadiusVariable for the given base radius.
        return solveRadiusVariable(variable, null, null, null);
    }

    /**
     * Builds P₁ = 2πRh; only R and h can be filled.
     */
    public FormattedRow heightAreaFormula(Expression radius, Expression height) {
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(RoundShapeQuantity.AreaOfZone.ordinal()));
        formatter.addToken(" = ");
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Radius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addTokenWithPolicy("*", RoundShapeQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> map = null;
        if (radius != null || height != null) {
            map = new HashMap<>();
            if (radius != null) map.put(RoundShapeQuantity.Radius.ordinal(), radius);
            if (height != null) map.put(RoundShapeQuantity.Height.ordinal(), height);
        }
        return formatter.buildWithValues(map);
    }

    public FormattedRow solveHeightFromAreaOfZone(int variable, Expression areaOfZone, Expression variable2) {
        // The factor kept in the denominator: Height when solving for Radius, and Radius for any
        // other id.
        var h = (variable == RoundShapeQuantity.Radius.ordinal()) ? RoundShapeQuantity.Height :
                RoundShapeQuantity.Radius;
        var formatter = new ExpressionEditor(steps);
        formatter.addToken(symbolOf(variable));
        formatter.addToken(" = ");
        // Builds x = P₁/(2π·h-or-R), where the numerator holds only P₁. Example: P₁ = 10π with R =
        // 5 gives h = 10π/(10π) = 1.
        formatter.addToken(ExpressionTags.fractionTag);
        formatter.addTokenWithPolicy(ExpressionTags.counterTag, RoundShapeQuantity.AreaOfZone.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        formatter.addToken(ExpressionTags.counterEndTag);
        formatter.addToken(ExpressionTags.denominatorTag);
        formatter.addToken("2");
        formatter.addToken("*");
        formatter.addToken(ExpressionTags.pi);
        formatter.addTokenWithPolicy("*", h.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        formatter.addToken(ExpressionTags.denominatorEndTag);
        formatter.addToken(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> map = null;
        if (areaOfZone != null || variable2 != null) {
            map = new HashMap<>();
            if (areaOfZone != null) map.put(RoundShapeQuantity.AreaOfZone.ordinal(), areaOfZone);
            if (variable2 != null) map.put(h.ordinal(), variable2);
        }
        return formatter.buildWithValues(map);
    }

    /**
     * Hands the id and value straight to the inherited formatStep and returns its string array
     * unchanged.
     */
    public String[] solutionFor(int id, Expression value) { return formatStep(id, value); }
}
