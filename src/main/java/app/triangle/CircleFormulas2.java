/*
 * Builds the display rows for circle formulas. Each public method assembles an ExpressionEditor
 * from text tokens, the π label, fraction, power and root tags, and value slots keyed by
 * CircleMode ordinals. It then fills those slots from a HashMap of the supplied Expressions and
 * returns the FormattedRow from buildWithValues. Most editors are built on the first call and kept
 * in fields, so later calls only build a new value map; chord, apothem and
 * chordFromRadiusAndApothem create a new editor every time. The static unitNames and formulaTable
 * supply the ordinal-keyed names and step table the constructor takes.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.ExpressionFormatter;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.TokenSpan.BracketPolicy;
import app.i18n.Translator;

import static app.core.expr.ExpressionTags.counterEndTag;
import static app.core.expr.ExpressionTags.counterTag;
import static app.core.expr.ExpressionTags.denominatorEndTag;
import static app.core.expr.ExpressionTags.denominatorTag;
import static app.core.expr.ExpressionTags.fractionEndTag;
import static app.core.expr.ExpressionTags.fractionTag;
import static app.core.expr.ExpressionTags.pi;
import static app.core.expr.ExpressionTags.powEndTag;
import static app.core.expr.ExpressionTags.powTag;
import static app.core.expr.ExpressionTags.sqrtEndTag;
import static app.core.expr.ExpressionTags.sqrtTag;

/**
 * Android lint's UseSparseArrays check flags HashMap with Integer keys. It is silenced here
 * because every value map in this class is a HashMap<Integer, Expression> keyed by CircleMode
 * ordinals.
 */
@SuppressLint("UseSparseArrays")
public class CircleFormulas2 extends ExpressionFormatter {
    /**
     * There is one cached editor per formula. Each stays null until its method first runs and is
     * then reused for every later call. alphaFormula serves alphaFromArc and sectorFormula serves
     * sectorFromRadiusAndArc; the others match their method names. chord, apothem and
     * chordFromRadiusAndApothem keep no field.
     */
    private ExpressionEditor areaFormula, perimeterFormula, diameterFormula,
            radiusFromDiameterFormula, radiusFromPerimeterFormula, radiusFromAreaFormula,
            arcFormula,radiusFromArcFormula,
            alphaFormula, sectorAreaFormula, alphaFromSectorFormula, radiusFromSectorFormula,
            segmentAreaFormula,sectorFormula,arcFromSectorFormula,sectorFromArcFormula;

    // π symbol inserted into the formulas
    private String label=pi;
    /**
     * Stores the step table and the ordinal-to-name map in the inherited steps and labels fields.
     * Every editor in this class is created over steps, and each formula's left-hand side comes
     * from getLabel with a CircleMode ordinal. The tables passed in are therefore keyed by the
     * same ordinals the formulas use.
     */
    public CircleFormulas2(SolutionSteps columnTable,LinkedHashMap<Integer, String> labels) {
        this.steps = columnTable;
        this.labels = labels;
    }
    /**
     * Maps each CircleMode ordinal, from Radius through Apothem, to its translated name. The
     * LinkedHashMap keeps that insertion order for iteration. A new map is built on every call.
     */
    public static LinkedHashMap<Integer, String> unitNames(){
      LinkedHashMap<Integer, String> units = new LinkedHashMap<>();
        units.put(CircleMode.Radius.ordinal(), Translator.translate("Promień"));
        units.put(CircleMode.Diameter.ordinal(), Translator.translate("Średnica"));
        units.put(CircleMode.Area.ordinal(), Translator.translate("Pole"));
        units.put(CircleMode.Perimeter.ordinal(), Translator.translate("Obwód"));
        units.put(CircleMode.Alpha.ordinal(), Translator.translate("Kąt środkowy"));
        units.put(CircleMode.Arc.ordinal(), Translator.translate("Długość łuku"));
        units.put(CircleMode.Sector.ordinal(), Translator.translate("Pole wycinka koła"));
        units.put(CircleMode.Segment.ordinal(), Translator.translate("Pole odcinka koła"));
        units.put(CircleMode.Chord.ordinal(), Translator.translate("Cięciwa"));
        units.put(CircleMode.Apothem.ordinal(), Translator.translate("Odległość między środkiem okręgu a cięciwą"));
        return units;
    }
    /**
     * Builds a new SolutionSteps table. Each addStep pairs a CircleMode ordinal with its symbol, a
     * color from ShapeFormulas and a MeasureKind. The ten entries cover the same ten ordinals as
     * unitNames, and only the radius symbol r is not passed through Translator.
     */
    public static SolutionSteps formulaTable(){
        SolutionSteps columnTable=new SolutionSteps();
        columnTable.addStep(CircleMode.Radius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        columnTable.addStep(CircleMode.Diameter.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.highlightColor(), MeasureKind.Side);
        columnTable.addStep(CircleMode.Area.ordinal(), new String[]{Translator.translate("P")},  ShapeFormulas.redColor(), MeasureKind.Area);
        columnTable.addStep(CircleMode.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
        columnTable.addStep(CircleMode.Alpha.ordinal(), new String[]{Translator.translate("α")},   ShapeFormulas.violetColor(), MeasureKind.Angle);
        columnTable.addStep(CircleMode.Arc.ordinal(), new String[]{Translator.translate("L")}, ShapeFormulas.lightBlueColor(),MeasureKind.Side);
        columnTable.addStep(CircleMode.Sector.ordinal(), new String[]{Translator.translate("P₁")},ShapeFormulas.redColor(), MeasureKind.Area);
        columnTable.addStep(CircleMode.Segment.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        columnTable.addStep(CircleMode.Chord.ordinal(), new String[]{Translator.translate("c")},ShapeFormulas.warnColor(), MeasureKind.Side);
        columnTable.addStep(CircleMode.Apothem.ordinal(), new String[]{Translator.translate("a")},ShapeFormulas.warnColor(), MeasureKind.Side);
        return columnTable;
    }

    /**
     * Area as π times the radius squared; r = 3 gives 9π. A null expression leaves the value map
     * null, so buildWithValues receives null instead of a map.
     */
    public FormattedRow area(Expression expression) {
        // This runs only on the first call. Tokens are appended in reading order, so moving an
        // addToken call changes the formula that is built.
        if (areaFormula == null) {
            areaFormula = new ExpressionEditor(steps);
            areaFormula.addToken(getLabel(CircleMode.Area.ordinal()));
            areaFormula.addToken(" = ");

            areaFormula.addToken(label);
            // The radius slot is squared by the power tags that follow. Every slot followed by
            // powTag in this class uses IfNotNaturalOrPI, while unsquared factors use
            // IfNotSimpleOrRoot.
            areaFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
            areaFormula.addToken(powTag);
            areaFormula.addToken("2");
            areaFormula.addToken(powEndTag);

        }

        // The single input goes under the Radius ordinal, the same key its slot was registered
        // with above.
        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Radius.ordinal(), expression);
        }

        // The cached editor is reused; only the map differs from call to call.
        return areaFormula.buildWithValues(map);
    }
    /**
     * Passes null, so buildWithValues receives a null map.
     */
    public FormattedRow perimeter() {
        return perimeter(null);
    }
    /**
     * Perimeter as 2π times the radius; r = 3 gives 6π. It uses the same lazy build and null-map
     * rule as area.
     */
    public FormattedRow perimeter(Expression expression) {
        if (perimeterFormula == null) {
            perimeterFormula = new ExpressionEditor(steps);
            perimeterFormula.addToken(getLabel(CircleMode.Perimeter.ordinal()));
            perimeterFormula.addToken(" = ");
            perimeterFormula.addToken("2");
            perimeterFormula.addToken(label);
            perimeterFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }
        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Radius.ordinal(), expression);
        }
        return perimeterFormula.buildWithValues(map);
    }

    public FormattedRow area() {
        return area((Expression) null);
    }
    /**
     * Radius as the diameter over 2; d = 10 gives 5.
     */
    public FormattedRow radiusFromDiameter(Expression expression) {
        if (radiusFromDiameterFormula == null) {
            radiusFromDiameterFormula = new ExpressionEditor(steps);
            radiusFromDiameterFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            radiusFromDiameterFormula.addToken(" = ");
            radiusFromDiameterFormula.addToken(fractionTag);
            // The diameter alone fills the numerator. Every slot that makes up a whole numerator
            // or denominator by itself in this class uses NotDisplay.
            radiusFromDiameterFormula.addTokenWithPolicy(counterTag, CircleMode.Diameter.ordinal(), BracketPolicy.NotDisplay);
            radiusFromDiameterFormula.addToken(counterEndTag);
            radiusFromDiameterFormula.addToken(denominatorTag);
            radiusFromDiameterFormula.addToken("2");
            radiusFromDiameterFormula.addToken(denominatorEndTag);
            radiusFromDiameterFormula.addToken(fractionEndTag);
        }
        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Diameter.ordinal(), expression);
        }
        return radiusFromDiameterFormula.buildWithValues(map);
    }

    /**
     * Radius as the perimeter over 2π; a perimeter of 6π gives 3.
     */
    public FormattedRow radiusFromPerimeter(Expression expression) {
        if (radiusFromPerimeterFormula == null) {
            radiusFromPerimeterFormula = new ExpressionEditor(steps);
            radiusFromPerimeterFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            radiusFromPerimeterFormula.addToken(" = ");
            radiusFromPerimeterFormula.addToken(fractionTag);
            radiusFromPerimeterFormula.addTokenWithPolicy(counterTag, CircleMode.Perimeter.ordinal(), BracketPolicy.NotDisplay);
            radiusFromPerimeterFormula.addToken(counterEndTag);
            radiusFromPerimeterFormula.addToken(denominatorTag);
            radiusFromPerimeterFormula.addToken("2");
            // π sits inside the denominator tags after the 2, so both factors form the
            // denominator.
            radiusFromPerimeterFormula.addToken(label);
            radiusFromPerimeterFormula.addToken(denominatorEndTag);
            radiusFromPerimeterFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Perimeter.ordinal(), expression);
        }

        return radiusFromPerimeterFormula.buildWithValues(map);
    }
    /**
     * Radius from arc length and central angle as 180·L over α·π, solving arc for r. L = 2π and α
     * = 90 give 360π / 90π = 4.
     */
    public FormattedRow radiusFromArc(Expression arc,Expression alpha) {
        if (radiusFromArcFormula == null) {
            radiusFromArcFormula = new ExpressionEditor(steps);
            radiusFromArcFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            radiusFromArcFormula.addToken(" = ");
            radiusFromArcFormula.addToken(fractionTag);
            radiusFromArcFormula.addToken(counterTag);
            radiusFromArcFormula.addToken("180");
            radiusFromArcFormula.addTokenWithPolicy("*", CircleMode.Arc.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            radiusFromArcFormula.addToken(counterEndTag);
            // The angle slot opens the denominator, and the following * and π make it α·π.
            radiusFromArcFormula.addTokenWithPolicy(denominatorTag, CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            radiusFromArcFormula.addToken("*");
            radiusFromArcFormula.addToken(label);
            radiusFromArcFormula.addToken(denominatorEndTag);
            radiusFromArcFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        // Either input may be null. The map holds only the inputs that are given and stays null
        // only when both are missing; every two-input method below follows this rule.
        if (arc != null||alpha!=null) {
            map = new HashMap<>();
            if(arc != null)map.put(CircleMode.Arc.ordinal(), arc);
            if(alpha !=null) map.put(CircleMode.Alpha.ordinal(), alpha);

        }

        return radiusFromArcFormula.buildWithValues(map);
    }
    /**
     * Labels the result with the Radius entry and computes 2·P₁ over L, which rearranges P₁ = r·L
     * / 2. P₁ = 4π and L = 2π give 4.
     */
    public FormattedRow sectorFromArc(Expression arc,Expression sector) {
        if (sectorFromArcFormula == null) {
            sectorFromArcFormula = new ExpressionEditor(steps);
            sectorFromArcFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            sectorFromArcFormula.addToken(" = ");
            sectorFromArcFormula.addToken(fractionTag);
            sectorFromArcFormula.addToken(counterTag);
            sectorFromArcFormula.addToken("2");
            sectorFromArcFormula.addTokenWithPolicy("*",CircleMode.Sector.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            sectorFromArcFormula.addToken(counterEndTag);
            // The arc slot alone forms the denominator, so it uses NotDisplay.
            sectorFromArcFormula.addTokenWithPolicy(denominatorTag, CircleMode.Arc.ordinal(), BracketPolicy.NotDisplay);
            sectorFromArcFormula.addToken(denominatorEndTag);
            sectorFromArcFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        if (arc != null||sector!=null) {
            map = new HashMap<>();
            if(arc != null)map.put(CircleMode.Arc.ordinal(), arc);
            if(sector !=null) map.put(CircleMode.Sector.ordinal(), sector);

        }
        return sectorFromArcFormula.buildWithValues(map);
    }


    /**
     * Passes null for both the radius and the angle.
     */
    public FormattedRow arc() {
        return arc(null,null);
    }

    /**
     * Radius as the square root of 360·P₁ over α·π, solving sectorArea for r. P₁ = 4π and α = 90
     * give √(1440π / 90π) = √16 = 4.
     */
    public FormattedRow radiusFromSector(Expression sector,Expression alpha) {
        if (radiusFromSectorFormula == null) {
            radiusFromSectorFormula = new ExpressionEditor(steps);
            radiusFromSectorFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            radiusFromSectorFormula.addToken(" = ");
            // The whole fraction is nested inside the root, so fractionEndTag is added before
            // sqrtEndTag at the end.
            radiusFromSectorFormula.addToken(sqrtTag);

                radiusFromSectorFormula.addToken(fractionTag);

            radiusFromSectorFormula.addToken(counterTag);
            radiusFromSectorFormula.addToken("360");
            radiusFromSectorFormula.addTokenWithPolicy("*",  CircleMode.Sector.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            radiusFromSectorFormula.addToken(counterEndTag);
            // The angle slot starts the denominator, followed by * and π.
            radiusFromSectorFormula.addTokenWithPolicy(denominatorTag, CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            radiusFromSectorFormula.addToken("*");

            radiusFromSectorFormula.addToken(label);
            radiusFromSectorFormula.addToken(denominatorEndTag);
            radiusFromSectorFormula.addToken(fractionEndTag);
            radiusFromSectorFormula.addToken(sqrtEndTag);

        }

        HashMap<Integer, Expression> map = null;
        if (sector != null||alpha!=null) {
            map = new HashMap<>();
            if(sector != null)map.put( CircleMode.Sector.ordinal(), sector);
            if(alpha !=null) map.put(CircleMode.Alpha.ordinal(), alpha);

        }
        return radiusFromSectorFormula.buildWithValues(map);
    }

    /**
     * Sector area as α·π·r² over 360; α = 90 and r = 4 give 90·π·16 / 360 = 4π. The 360 constant,
     * like the 180 in arc, treats α as degrees.
     */
    public FormattedRow sectorArea(Expression radius,Expression alpha) {
        if (sectorAreaFormula == null) {
            sectorAreaFormula = new ExpressionEditor(steps);
            sectorAreaFormula.addToken(getLabel(CircleMode.Sector.ordinal()));
            sectorAreaFormula.addToken(" = ");
            sectorAreaFormula.addToken(fractionTag );
            // The numerator opens with the angle slot, then π and the squared radius slot, each
            // keeping its own bracket policy.
            sectorAreaFormula.addTokenWithPolicy(counterTag, CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            sectorAreaFormula.addToken("*");
            sectorAreaFormula.addToken(label);
            sectorAreaFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
            sectorAreaFormula.addToken(powTag);
            sectorAreaFormula.addToken("2");
            sectorAreaFormula.addToken(powEndTag);
            sectorAreaFormula.addToken(counterEndTag);
            sectorAreaFormula.addToken(denominatorTag);

                // The denominator is the constant 360 alone.
                sectorAreaFormula.addToken("360");
                sectorAreaFormula.addToken(denominatorEndTag);


            sectorAreaFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        if (radius != null||alpha!=null) {
            map = new HashMap<>();
            if(radius != null)map.put(CircleMode.Radius.ordinal(), radius);
            if(alpha !=null) map.put(CircleMode.Alpha.ordinal(), alpha);

        }
        return sectorAreaFormula.buildWithValues(map);
    }


    /**
     * This and the following no-argument and Default methods pass null for every input of the
     * matching method.
     */
    public FormattedRow radiusFromArc() {
        return radiusFromArc(null, null);
    }

    public FormattedRow radiusFromSector() {
        return radiusFromSector(null, null);
    }

    /**
     * Because chord creates a new editor on each call, this wrapper also builds a new editor every
     * time.
     */
    public FormattedRow chord() {
        return chord(null, null);
    }

    public FormattedRow radiusFromDiameterDefault() {
        return radiusFromDiameter(null);
    }

    public FormattedRow radiusFromPerimeterDefault() {
        return radiusFromPerimeter(null);
    }

    public FormattedRow alphaFromArcDefault() {
        return alphaFromArc( null,null);
    }
    public FormattedRow sectorAreaDefault() {
        return sectorArea(null,null);
    }
    /**
     * This overload calls the two-argument sectorFromRadiusAndArc with both inputs null.
     */
    public FormattedRow sectorFromRadiusAndArc() {
        return sectorFromRadiusAndArc(null,null);
    }


    public FormattedRow segmentAreaDefault() {
        return segmentArea(null, null);
    }


    /**
     * Diameter as 2 times the radius; r = 3.5 gives 7.
     */
    public FormattedRow diameter(Expression expression) {
        if (diameterFormula == null) {
            diameterFormula = new ExpressionEditor(steps);
            diameterFormula.addToken(getLabel(CircleMode.Diameter.ordinal()));
            diameterFormula.addToken(" = ");
            diameterFormula.addToken("2");
            diameterFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Radius.ordinal(), expression);
        }
        return diameterFormula.buildWithValues(map);
    }

    /**
     * Radius as the square root of area over π; P = 9π gives √9 = 3.
     */
    public FormattedRow radiusFromArea(Expression expression) {
        if (radiusFromAreaFormula == null) {
            radiusFromAreaFormula = new ExpressionEditor(steps);
            radiusFromAreaFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
            radiusFromAreaFormula.addToken(" = ");
            radiusFromAreaFormula.addToken(sqrtTag);
            radiusFromAreaFormula.addToken(fractionTag);
            // The area slot alone fills the numerator, so it uses NotDisplay.
            radiusFromAreaFormula.addTokenWithPolicy(counterTag, CircleMode.Area.ordinal(), BracketPolicy.NotDisplay);
            radiusFromAreaFormula.addToken(counterEndTag);
            radiusFromAreaFormula.addToken(denominatorTag);
            radiusFromAreaFormula.addToken(label);
            radiusFromAreaFormula.addToken(denominatorEndTag);
            radiusFromAreaFormula.addToken(fractionEndTag);
            radiusFromAreaFormula.addToken(sqrtEndTag);

        }
        HashMap<Integer, Expression> map = null;
        if (expression != null) {
            map = new HashMap<>();
            map.put(CircleMode.Area.ordinal(), expression);
        }

        return radiusFromAreaFormula.buildWithValues(map);
    }

    // radius from chord and apothem; built anew on every call
    public FormattedRow chord(Expression side,Expression apotem) {

            // The formula is √(c² + 4a²) / 2, from r² = (c/2)² + a². c = 8 and a = 3 give √(64 +
            // 36) / 2 = 5.
            ExpressionEditor aFormula = new ExpressionEditor(steps);
            aFormula.addToken(getLabel(CircleMode.Radius.ordinal()));
        aFormula.addToken(" = ");
        aFormula.addToken(fractionTag);
        aFormula.addToken(counterTag);

        // The root tag is paired with the chord slot, so c² and the later 4a² both sit under one
        // root, which closes at sqrtEndTag.
        aFormula.addTokenWithPolicy(sqrtTag, CircleMode.Chord.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        aFormula.addToken(powTag);
        aFormula.addToken("2");
        aFormula.addToken(powEndTag);
        aFormula.addToken(" + ");
        aFormula.addToken("4");
        aFormula.addTokenWithPolicy("*", CircleMode.Apothem.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        aFormula.addToken(powTag);
        aFormula.addToken("2");
        aFormula.addToken(powEndTag);
        aFormula.addToken(sqrtEndTag);
        aFormula.addToken(counterEndTag);
        aFormula.addToken(denominatorTag);
        aFormula.addToken("2");
        aFormula.addToken(denominatorEndTag);
        aFormula.addToken(fractionEndTag);
        // side is stored under the Chord ordinal and apotem under the Apothem ordinal, matching
        // the two slots above.
        HashMap<Integer, Expression> map = null;
        if (side != null||apotem!=null) {
            map = new HashMap<>();

            if (side != null)map.put(CircleMode.Chord.ordinal(), side);
            if (apotem != null)map.put(CircleMode.Apothem.ordinal(), apotem);
        }

        return aFormula.buildWithValues(map);
    }

    /**
     * Sector area as r·L over 2; r = 4 and L = 2π give 4π, the same as sectorArea for α = 90.
     */
    public FormattedRow sectorFromRadiusAndArc(Expression  radius,Expression arc) {
        if (sectorFormula == null) {
            sectorFormula = new ExpressionEditor(steps);
            sectorFormula.addToken(getLabel(CircleMode.Sector.ordinal()));
            sectorFormula.addToken(" = ");
            sectorFormula.addToken(fractionTag);
            sectorFormula.addTokenWithPolicy(counterTag, CircleMode.Radius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

            sectorFormula.addTokenWithPolicy("*", CircleMode.Arc.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            sectorFormula.addToken(counterEndTag);
            sectorFormula.addToken(denominatorTag);
                sectorFormula.addToken("2");
                sectorFormula.addToken(denominatorEndTag);
                sectorFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        if (radius != null||arc!=null) {
            map = new HashMap<>();
            if(radius != null)map.put(CircleMode.Radius.ordinal(), radius);
            if(arc != null) map.put(CircleMode.Arc.ordinal(), arc);

        }
        return sectorFormula.buildWithValues(map);
    }

    /**
     * Segment area as the sector term α·π·r² / 360 minus the triangle term r²·sin α / 2. With α =
     * 90 and r = 4 this is 4π − 16·1/2 = 4π − 8.
     */
    public FormattedRow segmentArea(Expression  radiusOrside,Expression alpha) {
        if (segmentAreaFormula == null) {
            segmentAreaFormula = new ExpressionEditor(steps);
            segmentAreaFormula.addToken(getLabel(CircleMode.Segment.ordinal()));
            segmentAreaFormula.addToken(" = ");
            segmentAreaFormula.addToken(fractionTag );
            segmentAreaFormula.addTokenWithPolicy(counterTag, CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            segmentAreaFormula.addToken("*");
            segmentAreaFormula.addToken(label);
            // The radius and angle each appear twice in this formula, but every occurrence is
            // keyed by the same ordinal, so they share one map entry.
            segmentAreaFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(),BracketPolicy.IfNotNaturalOrPI);
            segmentAreaFormula.addToken(powTag);
            segmentAreaFormula.addToken("2");
            segmentAreaFormula.addToken(powEndTag);
            segmentAreaFormula.addToken(counterEndTag);
            segmentAreaFormula.addToken(denominatorTag);
                segmentAreaFormula.addToken("360");
            segmentAreaFormula.addToken(denominatorEndTag);
            segmentAreaFormula.addToken(fractionEndTag );

            // The minus token joins the two fractions, and each fraction has its own fractionTag
            // and fractionEndTag pair.
            segmentAreaFormula.addToken(" - " );

            segmentAreaFormula.addToken(fractionTag );
            segmentAreaFormula.addTokenWithPolicy(counterTag, CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
            segmentAreaFormula.addToken(powTag);
            segmentAreaFormula.addToken("2");
            segmentAreaFormula.addToken(powEndTag);
            segmentAreaFormula.addToken("*");
            // The sin token is paired with the Alpha slot, giving sin α in the triangle term.
            segmentAreaFormula.addTokenWithPolicy("sin", CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            segmentAreaFormula.addToken(counterEndTag);
            segmentAreaFormula.addToken(denominatorTag);
                segmentAreaFormula.addToken("2");
                segmentAreaFormula.addToken(denominatorEndTag);

            segmentAreaFormula.addToken(fractionEndTag );
        }

        HashMap<Integer, Expression> map = null;
        // radiusOrside is stored under the Radius ordinal in every case.
        if ( radiusOrside!= null||alpha!=null) {
            map = new HashMap<>();
            if(radiusOrside != null)map.put(CircleMode.Radius.ordinal(), radiusOrside);
            if(alpha !=null) map.put(CircleMode.Alpha.ordinal(), alpha);

        }
        return segmentAreaFormula.buildWithValues(map);
    }
    /**
     * Central angle as 360·P₁ over r²·π, solving sectorArea for α. P₁ = 4π and r = 4 give 1440π /
     * 16π = 90.
     */
    public FormattedRow alphaFromSector(Expression sector,Expression radius) {
        if (alphaFromSectorFormula == null) {
            alphaFromSectorFormula = new ExpressionEditor(steps);
            alphaFromSectorFormula.addToken(getLabel(CircleMode.Alpha.ordinal()));
            alphaFromSectorFormula.addToken(" = ");
            alphaFromSectorFormula.addToken(fractionTag );
            alphaFromSectorFormula.addToken(counterTag);
            alphaFromSectorFormula.addToken("360");
            alphaFromSectorFormula.addTokenWithPolicy("*",  CircleMode.Sector.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            alphaFromSectorFormula.addToken(counterEndTag);
            // The squared radius opens the denominator, and the following * and π make it r²·π.
            alphaFromSectorFormula.addTokenWithPolicy(denominatorTag, CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
            alphaFromSectorFormula.addToken(powTag);
            alphaFromSectorFormula.addToken("2");
            alphaFromSectorFormula.addToken(powEndTag);
            alphaFromSectorFormula.addToken("*");
            alphaFromSectorFormula.addToken(label);
            alphaFromSectorFormula.addToken(denominatorEndTag);
            alphaFromSectorFormula.addToken(fractionEndTag );
        }
        HashMap<Integer, Expression> map = null;
        if (sector != null||radius!=null) {
            map = new HashMap<>();
            if(sector != null)map.put(CircleMode.Sector.ordinal(), sector);
            if(radius != null) map.put(CircleMode.Radius.ordinal(), radius);
        }
       return alphaFromSectorFormula.buildWithValues(map);
    }
    /**
     * Passes null, so the value map stays null.
     */
    public FormattedRow radiusFromArea() {
        return radiusFromArea(null);
    }
    /**
     * Apothem as √(4r² − c²) / 2, from a² = r² − (c/2)². r = 5 and c = 8 give √(100 − 64) / 2 = 3.
     * The editor is local and is rebuilt on every call.
     */
    public FormattedRow apothem(Expression radius, Expression chord) {
        ExpressionEditor aFormula = new ExpressionEditor(steps);
        aFormula.addToken(getLabel(CircleMode.Apothem.ordinal()));
        aFormula.addToken(" = ");
        aFormula.addToken(fractionTag);
        aFormula.addToken(counterTag);
            aFormula.addToken(sqrtTag);
            aFormula.addToken("4");
            aFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
            aFormula.addToken(powTag);
            aFormula.addToken("2");
            aFormula.addToken(powEndTag);

        // The chord slot is paired with the minus token, so c² is subtracted inside the root
        // before sqrtEndTag.
        aFormula.addTokenWithPolicy(" - ", CircleMode.Chord.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        aFormula.addToken(powTag);
        aFormula.addToken("2");
        aFormula.addToken(powEndTag);
        aFormula.addToken(sqrtEndTag);
        aFormula.addToken(counterEndTag);
        aFormula.addToken(denominatorTag);
        aFormula.addToken("2");
        aFormula.addToken(denominatorEndTag);

        aFormula.addToken(fractionEndTag);
        HashMap<Integer, Expression> map = null;
        // Puts the chord first, but order has no effect because each input has its own key.
        if (chord != null||radius!=null) {
            map = new HashMap<>();
            if (chord != null)map.put(CircleMode.Chord.ordinal(), chord);
            if (radius != null)map.put(CircleMode.Radius.ordinal(), radius);
        }
        return aFormula.buildWithValues(map);

    }

    /**
     * Passes null for the radius.
     */
    public FormattedRow diameter() {
        return diameter(null);
    }
    /**
     * Central angle as 180·L over r·π, solving arc for α. L = 2π and r = 4 give 360π / 4π = 90.
     */
    public FormattedRow alphaFromArc(Expression arc,Expression radius) {
        if (alphaFormula == null) {
            alphaFormula = new ExpressionEditor(steps);
            alphaFormula.addToken(getLabel(CircleMode.Alpha.ordinal()));
            alphaFormula.addToken(" = ");
            alphaFormula.addToken(fractionTag );
            alphaFormula.addToken(counterTag );
            alphaFormula.addToken( "180");
            alphaFormula.addTokenWithPolicy("*",  CircleMode.Arc.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            alphaFormula.addToken(counterEndTag);
            alphaFormula.addTokenWithPolicy(denominatorTag, CircleMode.Radius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            alphaFormula.addToken("*");
            alphaFormula.addToken(label);
            alphaFormula.addToken(denominatorEndTag);
            alphaFormula.addToken(fractionEndTag );

        }

        HashMap<Integer, Expression> map = null;
        if (arc != null||radius!=null) {
            map = new HashMap<>();
            if(arc != null)map.put(CircleMode.Arc.ordinal(), arc);
            if(radius != null) map.put(CircleMode.Radius.ordinal(), radius);
        }
        return alphaFormula.buildWithValues(map);
    }

    /**
     * Arc length as 2·P₁ over r, from P₁ = r·L / 2; r = 4 and P₁ = 4π give 2π. This method takes
     * the radius first, while sectorFromArc takes the arc first.
     */
    public FormattedRow arcFromSector( Expression  radius ,Expression sector) {
        if (arcFromSectorFormula == null) {
            arcFromSectorFormula = new ExpressionEditor(steps);
            arcFromSectorFormula.addToken(getLabel(CircleMode.Arc.ordinal()));
            arcFromSectorFormula.addToken(" = ");
            arcFromSectorFormula.addToken(fractionTag);
            arcFromSectorFormula.addToken(counterTag);
            arcFromSectorFormula.addToken("2");
            arcFromSectorFormula.addTokenWithPolicy("*", CircleMode.Sector.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            arcFromSectorFormula.addToken(counterEndTag);
            // The radius alone forms the denominator, so it uses NotDisplay.
            arcFromSectorFormula.addTokenWithPolicy(denominatorTag,CircleMode.Radius.ordinal(), BracketPolicy.NotDisplay);
            arcFromSectorFormula.addToken(denominatorEndTag);
            arcFromSectorFormula.addToken(fractionEndTag);
        }

        HashMap<Integer, Expression> map = null;
        if (radius != null||sector!=null) {
            map = new HashMap<>();
            if(radius != null)map.put(CircleMode.Radius.ordinal(), radius);
            if(sector !=null) map.put(CircleMode.Sector.ordinal(), sector);

        }
        return arcFromSectorFormula.buildWithValues(map);
    }

    /**
     * Returns chordFromRadiusAndApothem with both inputs null, which builds a new editor on each
     * call.
     */
    public FormattedRow areaFromChordDefault() {
        return chordFromRadiusAndApothem(null,null);
    }
    /**
     * Chord as 2·√(r² − a²); r = 5 and a = 3 give 2·√16 = 8. No fraction tags are used: the root
     * opens with the radius slot and closes after a².
     */
    public FormattedRow chordFromRadiusAndApothem(Expression radius,Expression apothem) {
        ExpressionEditor aFormula = new ExpressionEditor(steps);
        aFormula.addToken(getLabel(CircleMode.Chord.ordinal()));
        aFormula.addToken(" = ");
        aFormula.addToken("2");
        aFormula.addToken("*");
        aFormula.addTokenWithPolicy(sqrtTag, CircleMode.Radius.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        aFormula.addToken(powTag);
        aFormula.addToken("2");
        aFormula.addToken(powEndTag);
        aFormula.addTokenWithPolicy(" - ", CircleMode.Apothem.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        aFormula.addToken(powTag);
        aFormula.addToken("2");
        aFormula.addToken(powEndTag);
        aFormula.addToken(sqrtEndTag );


        HashMap<Integer, Expression> map = null;
        if (radius != null||apothem!=null) {
            map = new HashMap<>();

            if (radius != null)map.put(CircleMode.Radius.ordinal(), radius);
            if (apothem != null)map.put(CircleMode.Apothem.ordinal(), apothem);
        }

        return aFormula.buildWithValues(map);
    }
    /**
     * Passes null for both the radius and the chord, and builds a new editor each time.
     */
    public FormattedRow apothemDefault() {
        return apothem(null, null);
    }
    /**
     * Arc length as α·π·r over 180; α = 90 and r = 4 give 360π / 180 = 2π. radiusFromArc and
     * alphaFromArc solve this relation for r and α.
     */
    public FormattedRow arc(Expression radius,Expression alpha) {
        if (arcFormula == null) {
            arcFormula = new ExpressionEditor(steps);
            arcFormula.addToken(getLabel(CircleMode.Arc.ordinal()));
            arcFormula.addToken(" = ");
            arcFormula.addToken(fractionTag );
            arcFormula.addTokenWithPolicy(counterTag,  CircleMode.Alpha.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            arcFormula.addToken("*");
            arcFormula.addToken(label);
            arcFormula.addTokenWithPolicy("*", CircleMode.Radius.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
            arcFormula.addToken(counterEndTag);
            arcFormula.addToken(denominatorTag);
            arcFormula.addToken("180");
            arcFormula.addToken(denominatorEndTag);
            arcFormula.addToken(fractionEndTag );

        }

        HashMap<Integer, Expression> map = null;
        if (radius != null||alpha!=null) {
            map = new HashMap<>();
            if(radius != null)map.put(CircleMode.Radius.ordinal(), radius);
            if(alpha != null) map.put(CircleMode.Alpha.ordinal(), alpha);
        }
        return arcFormula.buildWithValues(map);
    }

    /**
     * Passes null for both the sector and the radius.
     */
    public FormattedRow alphaFromSectorDefault() {
        return alphaFromSector(null,null);
    }
    /**
     * Passes null for both the arc and the sector.
     */
    public FormattedRow sectorFromArcDefault() {
        return sectorFromArc(null,null);
    }

    /**
     * Passes null for both the radius and the sector.
     */
    public FormattedRow arcFromSectorDefault() {
        return arcFromSector(null,null);
    }
}
