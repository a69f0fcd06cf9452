/*
 * Builds display rows for trapezoid formulas. Each row is a symbolic equation, plus the same
 * equation with values filled in when values are supplied. buildDefinitions registers a symbol,
 * color and MeasureKind for each quantity in a SolutionSteps object, which the constructors keep
 * in the inherited steps field. Every formula method hands steps to a new ExpressionEditor,
 * appends the label, operators, fraction and power tags and quantity placeholders in reading
 * order, and then calls buildWithValues with a map from Quantity2 ordinal to Expression. The
 * formulas treat both legs as the same length c, so the perimeter appears as a + b + 2c, and the
 * short wrapper methods pass null for every value.
 */
package app.triangle;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

/**
 * Stores formulas for trapezoid.
 */
@SuppressLint("UseSparseArrays")
public class TrapezoidFormulas2 extends ShapeModel {
    /**
     * Built on the first perimeterSumFormula call and reused afterwards, so every later call
     * shares the same token sequence and only swaps the value map; it is tied to whatever steps
     * held at that first call.
     */
    private ExpressionEditor perimeterEditor;

    public TrapezoidFormulas2(SolutionSteps listener) {

        super();
        // Every editor created by the formula methods is given this object, so the definitions
        // chosen here decide how each placeholder is labelled and colored.
        this.steps = listener;
    }

    public TrapezoidFormulas2() {
        // Supplies its own definitions, built with mutableAngles true, so SideD, Beta, Diagonal2
        // and SegmentY are registered too.
        this(buildDefinitions(true));
    }

    /**
     * Registers each quantity under its Quantity2 ordinal, the same integer key the formula
     * methods use for placeholders and for their value maps.
     */
    public static SolutionSteps buildDefinitions(boolean mutableAngles) {
        SolutionSteps definitions = new SolutionSteps();
        definitions.addDefinition(Quantity2.SideA.ordinal(),
                new String[]{Translator.translate("a")},
                ShapeFormulas.orangeColor(), MeasureKind.Side);

        definitions.addDefinition(Quantity2.SideB.ordinal(),
                new String[]{Translator.translate("b")},
                ShapeFormulas.orangeColor(), MeasureKind.Side);

        definitions.addDefinition(Quantity2.SideC.ordinal(),
                new String[]{Translator.translate("c")},
                ShapeFormulas.orangeColor(), MeasureKind.Side);

        definitions.addDefinition(Quantity2.Height.ordinal(),
                new String[]{Translator.translate("h")},
                ShapeFormulas.lightBlueColor(), MeasureKind.Side);

        definitions.addDefinition(Quantity2.Area.ordinal(),
                new String[]{Translator.translate("P")},
                ShapeFormulas.redColor(), MeasureKind.Area);

        definitions.addDefinition(Quantity2.Perimeter.ordinal(),
                new String[]{Translator.translate("Obw")},
                ShapeFormulas.accentColor(), MeasureKind.Area);

        definitions.addDefinition(Quantity2.Alpha.ordinal(),
                new String[]{Translator.translate("α")},
                ShapeFormulas.violetColor(), MeasureKind.Angle);

        definitions.addDefinition(Quantity2.Diagonal1.ordinal(),
                new String[]{Translator.translate("d₁")},
                ShapeFormulas.defaultColor(), MeasureKind.Side);

        definitions.addDefinition(Quantity2.SegmentX.ordinal(),
                new String[]{Translator.translate("x")},
                ShapeFormulas.orangeColor(), MeasureKind.Side);
        // The mirrored quantities are added only when mutableAngles is true, through setLinesFull
        // with a trailing true flag; each reuses the symbol and color of its counterpart, so SideD
        // shows as c, Beta as α, Diagonal2 as d₁ and SegmentY as x.
        if (mutableAngles) {
            definitions.setLinesFull(Quantity2.SideD.ordinal(),
                    new String[]{Translator.translate("c")},
                    ShapeFormulas.orangeColor(), MeasureKind.Side, true);

            definitions.setLinesFull(Quantity2.Beta.ordinal(),
                    new String[]{Translator.translate("α")},
                    ShapeFormulas.violetColor(), MeasureKind.Angle, true);

            definitions.setLinesFull(Quantity2.Diagonal2.ordinal(),
                    new String[]{Translator.translate("d₁")},
                    ShapeFormulas.defaultColor(), MeasureKind.Side, true);

            definitions.setLinesFull(Quantity2.SegmentY.ordinal(),
                    new String[]{Translator.translate("x")},
                    ShapeFormulas.orangeColor(), MeasureKind.Side, true);
        }
        return definitions;
    }

    /**
     * labels of the trapezoid parameters
     *
     * @return map from parameter to its translated label
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        // LinkedHashMap keeps insertion order, so iteration yields these entries in exactly this
        // sequence, with Diagonal1 before Alpha; SideD, Beta, Diagonal2 and SegmentY get no label
        // here.
        LinkedHashMap<Integer, String> lables = new LinkedHashMap<>();
        lables.put(Quantity2.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        lables.put(Quantity2.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        lables.put(Quantity2.SideC.ordinal(), Translator.translate("Ramię"));
        lables.put(Quantity2.Height.ordinal(), Translator.translate("Wysokość"));
        lables.put(Quantity2.Area.ordinal(), Translator.translate("Pole"));
        lables.put(Quantity2.Perimeter.ordinal(), Translator.translate("Obwód"));
        lables.put(Quantity2.Diagonal1.ordinal(), Translator.translate("Przekątna"));
        lables.put(Quantity2.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem"));
        lables.put(Quantity2.SegmentX.ordinal(), Translator.translate("Odcinek"));

        return lables;
    }

    public static SolutionSteps createFormulas() {
        // Passes false, so the result holds only the nine base quantities and none of the mirrored
        // ones.
        return buildDefinitions(false);
    }

    /**
     * for a: x = (a² + c² - d₁²) / (2 × a)
     * otherwise: x = (d₁² - c² - b²) / (2 × unknown)
     */
    public FormattedRow sideFormula(int unknown, Expression sideA, Expression sideC, Expression diagonal1) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.SegmentX.ordinal()));
        editor.addToken(" = ");
        //symbolic part
        editor.addTokens(ExpressionTags.fractionTag);
        // Only SideA takes the a² + c² - d₁² numerator; any other unknown takes d₁² - c² - b².
        // Example with a = 10, b = 4, c = 5, d₁² = 65: (100 + 25 - 65) / (2 × 10) = 3, and (65 -
        // 25 - 16) / (2 × 4) = 3, the same segment x either way.
        if (unknown == Quantity2.SideA.ordinal()) {
            editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addTokens(ExpressionTags.powTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.powEndTag);
            editor.addTokenWithPolicy(" + ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addTokens(ExpressionTags.powTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.powEndTag);
            editor.addTokenWithPolicy(" - ", Quantity2.Diagonal1.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);

        } else {
            editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Diagonal1.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addTokens(ExpressionTags.powTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.powEndTag);
            editor.addTokenWithPolicy(" - ", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
            editor.addTokens(ExpressionTags.powTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.powEndTag);
            editor.addTokenWithPolicy(" - ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        }
        // This square belongs to the last term of whichever branch ran (d₁ or b), which is why it
        // follows the if instead of appearing in both branches; the counter end tag then closes
        // the numerator.
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        // The denominator uses the unknown's own placeholder, so it reads 2 × a for SideA and 2 ×
        // b for SideB.
        editor.addTokenWithPolicy("*", unknown, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        //numeric part
        HashMap<Integer, Expression> parameters = null;
        // parameters stays null when all three values are null, so buildWithValues receives a null
        // map; otherwise only the non-null values are added, and the same pattern closes every
        // formula method below.
        if (sideA != null || diagonal1 != null || sideC != null) {
            parameters = new HashMap<>();
            if (sideA != null) {
                // The value passed as sideA is keyed by unknown, not by SideA, so it fills the
                // placeholder of whichever quantity the caller named: in the denominator and in
                // any numerator term for that same quantity.
                parameters.put(unknown, sideA);
            }
            if (diagonal1 != null) {
                parameters.put(Quantity2.Diagonal1.ordinal(), diagonal1);
            }
            if (sideC != null) {
                parameters.put(Quantity2.SideC.ordinal(), sideC);
            }
        }
        return editor.buildWithValues(parameters);
    }

    public FormattedRow sideFromPerimeterWithSides(int unknown, Expression perimeter,
                                                   Expression side1, Expression side2) {
        // values()[unknown] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum.
        Quantity2 enumUnknown = Quantity2.values()[unknown];
        HashMap<Integer, Expression> parameters = null;

        Quantity2 side1Quatity = null, side2Quantity = null;
        // Picks the two known sides for the unknown. SideA uses SideB and SideC, SideB uses SideA
        // and SideC, and SideC and SideD both use SideA and SideB. Any other unknown leaves both
        // null, so the first ordinal() call below throws NullPointerException.
        switch (enumUnknown) {
            case SideA:
                side1Quatity = Quantity2.SideB;
                side2Quantity = Quantity2.SideC;
                break;
            case SideB:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SideC;
                break;
            case SideC:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SideB;
                break;
            case SideD:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SideB;
                break;

        }

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(unknown));
        // A leg is half of what remains after both bases: with Obw = 24, a = 10 and b = 4, this
        // gives c = (24 - 10 - 4) / 2 = 5.
        if (unknown == Quantity2.SideC.ordinal() || unknown == Quantity2.SideD.ordinal()) {
            editor.addToken(" = ");
            editor.addTokens(ExpressionTags.fractionTag);
            editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokenWithPolicy(" - ", side1Quatity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokenWithPolicy(" - ", side2Quantity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(ExpressionTags.counterEndTag);
            editor.addTokens(ExpressionTags.denominatorTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.denominatorEndTag);
            editor.addTokens(ExpressionTags.fractionEndTag);
        } else {
            // A base is the perimeter minus the other base and both legs: a = 24 - 4 - 2 × 5 = 10.
            editor.addTokenWithPolicy(" = ", Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokenWithPolicy(" - ", side1Quatity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addToken(" - ");
            editor.addToken("2");
            editor.addTokenWithPolicy("*", side2Quantity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        if (side1 != null || side2 != null || perimeter != null) {
            parameters = new HashMap<>();
            if (perimeter != null) {
                parameters.put(Quantity2.Perimeter.ordinal(), perimeter);
            }
            // side1 and side2 are keyed by the quantities chosen in the switch, so their meaning
            // depends on unknown; for SideA, side1 is b and side2 is c.
            if (side1 != null) {
                parameters.put(side1Quatity.ordinal(), side1);
            }
            if (side2 != null) {
                parameters.put(side2Quantity.ordinal(), side2);
            }
        }
        return editor.buildWithValues(parameters);
    }

    @Override
    public FormattedRow sideFromPerimeterFormula(int unknown) {
        // unknown must be SideA, SideB, SideC or SideD, for the same reason as in
        // sideFromPerimeterWithSides.
        return sideFromPerimeterWithSides(unknown, null, null, null);
    }

    /**
     * Obw = 2P / h + 2c
     * Obw - Perimetr
     * h - Height P - Area
     */
    public FormattedRow perimeterFromAreaFormula(Expression area, Expression height, Expression c) {
        // 2P / h equals a + b because P = (a + b) × h / 2. With a = 10, b = 4, c = 5 and h = 4, P
        // = 28, so Obw = 2 × 28 / 4 + 2 × 5 = 14 + 10 = 24.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.Perimeter.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        // The height fills the whole denominator on its own, so the fraction bar groups it without
        // brackets.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addToken(" + ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> parameters = null;
        if (area != null || height != null || c != null) {
            parameters = new HashMap<>();
            if (area != null) {
                parameters.put(Quantity2.Area.ordinal(), area);
            }
            if (height != null) {
                parameters.put(Quantity2.Height.ordinal(), height);
            }
            if (c != null) {
                parameters.put(Quantity2.SideC.ordinal(), c);
            }
        }
        return editor.buildWithValues(parameters);

    }


    public FormattedRow buildSegmentFormula(int unknown) {
        // unknown must be SegmentX, SegmentY, SideA or SideB, as required by segmentFormula.
        return segmentFormula(unknown, null, null);
    }


    /**
     * b = (Obw - 2c - 2x) / 2
     * Obw - Perimetr
     * c - ramię
     * x - Segment
     */
    public FormattedRow sideBFromPerimeterFormula(Expression perimeter, Expression c, Expression segmentX) {

        // Follows from Obw = a + b + 2c with a = b + 2x, which gives Obw = 2b + 2x + 2c. Example:
        // (24 - 2 × 5 - 2 × 3) / 2 = 4.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.SideB.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" - ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(" - ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.SegmentX.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> parameters = null;
        if (perimeter != null || c != null || segmentX != null) {
            parameters = new HashMap<>();
            if (perimeter != null) {
                parameters.put(Quantity2.Perimeter.ordinal(), perimeter);
            }
            if (c != null) {
                parameters.put(Quantity2.SideC.ordinal(), c);
            }
            if (segmentX != null) {
                parameters.put(Quantity2.SegmentX.ordinal(), segmentX);
            }
        }
        return editor.buildWithValues(parameters);
    }

    @Override
    public FormattedRow perimeterSumFormulaDefault() {
        // Goes through the cached perimeterEditor, so this row shares its tokens with every other
        // perimeterSumFormula call on the instance.
        return perimeterSumFormula(null, null, null);
    }

    public FormattedRow sideAFormula() {
        // Returns the area row built by isoscelesAreaFormula, P = h × (Obw - 2c) / 2, with every
        // value null.
        return isoscelesAreaFormula(null, null, null);
    }

    public FormattedRow defaultHeightFormula() {
        // Returns the height row h = 2P / (Obw - 2c) from isoscelesHeightFormula, with every value
        // null.
        return isoscelesHeightFormula(null, null, null);
    }

    public FormattedRow perimeterFormula() {
        // Returns the Obw = 2P / h + 2c row with every value null.
        return perimeterFromAreaFormula(null, null, null);
    }

    public FormattedRow sideBFormula() {
        // Returns the b = (Obw - 2c - 2x) / 2 row with every value null.
        return sideBFromPerimeterFormula(null, null, null);
    }

    /**
     * c = (Obw / 2) - (P / h)
     * c - ramię
     * Obw - Perimetr
     * P - Area
     * h - Height
     */
    public FormattedRow sideCFormula(Expression perimeter, Expression area, Expression height) {
        // Obw / 2 is (a + b) / 2 + c and P / h is (a + b) / 2, so their difference leaves c: 24 /
        // 2 - 28 / 4 = 12 - 7 = 5.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.SideC.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);
        editor.addToken(" - ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> parameters = null;
        if (area != null || height != null || perimeter != null) {
            parameters = new HashMap<>();
            if (area != null) {
                parameters.put(Quantity2.Area.ordinal(), area);
            }
            if (height != null) {
                parameters.put(Quantity2.Height.ordinal(), height);
            }
            if (perimeter != null) {
                parameters.put(Quantity2.Perimeter.ordinal(), perimeter);
            }
        }
        return editor.buildWithValues(parameters);
    }

    /**
     * Obw = a + b + 2c
     * Obw - Perimetr
     */

    public FormattedRow perimeterSumFormula(Expression sideA, Expression sideB, Expression sideC) {
        // The token sequence is built only on the first call; later calls skip this block and
        // reuse it with a new value map, so a change here affects every call on this instance.
        if (perimeterEditor == null) {
            perimeterEditor = new ExpressionEditor(steps);
            perimeterEditor.addToken(getLabel(Quantity2.Perimeter.ordinal()));
            perimeterEditor.addTokenWithPolicy(" = ", Quantity2.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            perimeterEditor.addTokenWithPolicy(" + ", Quantity2.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            perimeterEditor.addToken(" + ");
            perimeterEditor.addToken("2");
            perimeterEditor.addTokenWithPolicy("*", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> parameters = null;
        if (sideA != null || sideB != null || sideC != null) {
            parameters = new HashMap<>();
            if (sideA != null) {
                parameters.put(Quantity2.SideA.ordinal(), sideA);
            }
            if (sideB != null) {
                parameters.put(Quantity2.SideB.ordinal(), sideB);
            }
            if (sideC != null) {
                parameters.put(Quantity2.SideC.ordinal(), sideC);
            }
        }
        // Example: a = 10, b = 4 and c = 5 give 10 + 4 + 2 × 5 = 24.
        return perimeterEditor.buildWithValues(parameters);
    }

    /**
     * x = (a - b) / 2
     * a = b + 2x
     * b = a - 2x
     */
    public FormattedRow segmentFormula(int unknown, Expression side1, Expression side2) {
        // values()[unknown] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum.
        Quantity2 enumUnknown = Quantity2.values()[unknown];
        HashMap<Integer, Expression> parameters = null;

        Quantity2 side1Quatity = null, side2Quantity = null;
        String separator = " - ";
        // SegmentX and SegmentY both come from a and b. SideA is rebuilt from b and x with a plus
        // sign, and SideB from a and x with the default minus. Other unknowns leave both
        // quantities null and fail with NullPointerException at the first ordinal() call.
        switch (enumUnknown) {
            case SegmentX:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SideB;
                break;
            case SegmentY:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SideB;
                break;
            case SideA:
                side1Quatity = Quantity2.SideB;
                side2Quantity = Quantity2.SegmentX;
                separator = " + ";
                break;

            case SideB:
                side1Quatity = Quantity2.SideA;
                side2Quantity = Quantity2.SegmentX;
                break;
        }
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(unknown));
        // A segment is half the difference of the bases: (10 - 4) / 2 = 3.
        if (unknown == Quantity2.SegmentX.ordinal() || unknown == Quantity2.SegmentY.ordinal()) {
            editor.addToken(" = ");
            editor.addTokens(ExpressionTags.fractionTag);
            editor.addTokensWithPolicy(ExpressionTags.counterTag, side1Quatity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokenWithPolicy(separator, side2Quantity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addTokens(ExpressionTags.counterEndTag);
            editor.addTokens(ExpressionTags.denominatorTag);
            editor.addToken("2");
            editor.addTokens(ExpressionTags.denominatorEndTag);
            editor.addTokens(ExpressionTags.fractionEndTag);
        } else {
            // A base is the other base with two segments added or removed: a = 4 + 2 × 3 = 10, and
            // b = 10 - 2 × 3 = 4.
            editor.addTokenWithPolicy(" = ", side1Quatity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            editor.addToken(separator);
            editor.addToken("2");
            editor.addTokenWithPolicy("*", side2Quantity.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        if (side1 != null || side2 != null) {
            parameters = new HashMap<>();
            // For SideA and SideB, side2 is the segment x rather than a side, so the caller must
            // pass x there.
            if (side1 != null) {
                parameters.put(side1Quatity.ordinal(), side1);
            }
            if (side2 != null) {
                parameters.put(side2Quantity.ordinal(), side2);

            }
        }
        return editor.buildWithValues(parameters);
    }

    public FormattedRow buildSideCFormulaFor(int unknown) {
        // unknown is ignored; the row is the c = Obw / 2 - P / h formula for every input.
        return sideCFormula(null, null, null);
    }

    public FormattedRow buildSideFormulaFor(int unknown) {
        // Passes unknown through, so SideA selects the a² + c² - d₁² numerator and every other
        // quantity selects the d₁² form.
        return sideFormula(unknown, null, null, null);
    }

    /**
     * h = 2 × P / (Obw - 2 × c)
     */
    public FormattedRow isoscelesHeightFormula(Expression perimeter, Expression area, Expression sideC) {
        // Rearranges P = h × (Obw - 2c) / 2, where Obw - 2c equals a + b: h = 2 × 28 / (24 - 10) =
        // 4.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.Height.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokens(ExpressionTags.counterTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        // The perimeter placeholder opens the denominator and the following - 2 × c stays inside
        // it, so the whole difference divides 2P.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(" - ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> parameters = null;
        if (perimeter != null || area != null || sideC != null) {
            parameters = new HashMap<>();
            if (perimeter != null) {
                parameters.put(Quantity2.Perimeter.ordinal(), perimeter);
            }
            if (area != null) {
                parameters.put(Quantity2.Area.ordinal(), area);
            }
            if (sideC != null) {
                parameters.put(Quantity2.SideC.ordinal(), sideC);
            }
        }
        return editor.buildWithValues(parameters);
    }

    /**
     * Obtains the area as h times the sum of the bases, written as Obw - 2c, then halved: 4 × (24
     * - 10) / 2 = 28.
     */
    public FormattedRow isoscelesAreaFormula(Expression perimeter, Expression height, Expression sideC) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addToken(getLabel(Quantity2.Area.ordinal()));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, Quantity2.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("*");
        // Literal parentheses wrap Obw - 2c so that h multiplies the whole difference; the closing
        // one before the numerator end must stay paired with this one.
        editor.addTokenWithPolicy("(", Quantity2.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        editor.addToken(" - ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", Quantity2.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken(")");
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> parameters = null;
        if (perimeter != null || height != null || sideC != null) {
            parameters = new HashMap<>();
            if (perimeter != null) {
                parameters.put(Quantity2.Perimeter.ordinal(), perimeter);
            }
            if (height != null) {
                parameters.put(Quantity2.Height.ordinal(), height);
            }
            if (sideC != null) {
                parameters.put(Quantity2.SideC.ordinal(), sideC);
            }
        }
        return editor.buildWithValues(parameters);
    }

}
