/*
 * Builds the formula rows a cuboid solver shows, each as a chain of tokens appended to an
 * ExpressionEditor over the shared SolutionSteps and turned into a FormattedRow by
 * buildWithValues. Variables are named throughout by CuboidVariable ordinals: the static labels()
 * and createVariables() key their maps by them, and every builder addresses its slots and value
 * map with the same ids. Builders that take Expressions fill the slots they are given, while the
 * no-argument and ordinal-only wrappers pass nulls to get the bare symbolic form. Builders that
 * take an ordinal pick the variable being solved for and derive the companion edges or faces from
 * it.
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
import app.core.expr.ExpressionTags;
import app.core.expr.TokenSpan.BracketPolicy;
import app.i18n.Translator;

/**
 * Suppresses the Android lint hint that prefers SparseArray over the HashMap<Integer, Expression>
 * value maps built in the formula methods below.
 */
@SuppressLint("UseSparseArrays")
public class CuboidFormulas extends ExpressionFormatter {

    /**
     * Stores the step registry and the label map in fields inherited from ExpressionFormatter.
     * Each builder creates its editor from steps, and both maps are addressed only by
     * CuboidVariable ordinals, as labels() and createVariables() produce them.
     */
    public CuboidFormulas(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        this.steps = steps;
        this.labels = labels;
    }

    /**
     * Returns a fresh map from CuboidVariable ordinal to translated display name. LinkedHashMap
     * keeps insertion order, so iteration lists the six main quantities first, with Volume before
     * Area unlike the enum order, and then the faces, diagonals and angles. Reordering these put
     * calls changes that listing, and reordering the enum constants changes every key.
     */
    public static LinkedHashMap<Integer, String> labels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(CuboidVariable.SideA.ordinal(), Translator.translate("Krawędź podstawy I (długość)"));
        labels.put(CuboidVariable.SideB.ordinal(), Translator.translate("Krawędź podstawy II (szerokość)"));
        labels.put(CuboidVariable.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(CuboidVariable.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(CuboidVariable.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(CuboidVariable.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));

        labels.put(CuboidVariable.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        labels.put(CuboidVariable.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        labels.put(CuboidVariable.FaceAArea.ordinal(), Translator.translate("Pole ściany bocznej I"));
        labels.put(CuboidVariable.FaceADiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej I"));
        labels.put(CuboidVariable.FaceBArea.ordinal(), Translator.translate("Pole ściany bocznej II"));
        labels.put(CuboidVariable.FaceBDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej II"));
        labels.put(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        labels.put(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        return labels;
    }

    /**
     * Returns a new registry on each call, so callers never share one. Each addStep binds an
     * ordinal to a one-element translated symbol array, a unit set from ShapeFormulas and a
     * MeasureKind.
     */
    public static SolutionSteps createVariables() {
        SolutionSteps steps = new SolutionSteps();
        // The three edges and the space diagonal use MeasureKind.Side, while Volume, the surface
        // and the face areas use MeasureKind.Area.
        steps.addStep(CuboidVariable.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.edgeUnits(), MeasureKind.Side);
        steps.addStep(CuboidVariable.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.edgeUnits(), MeasureKind.Side);
        steps.addStep(CuboidVariable.Height.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.edgeUnits(), MeasureKind.Side);
        steps.addStep(CuboidVariable.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.volumeUnits(), MeasureKind.Area);
        steps.addStep(CuboidVariable.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addStep(CuboidVariable.SpaceDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);

        // Matching subscripts pair each face area with its face diagonal: P₁/d₁ for the base, and
        // P₂/d₂ and P₃/d₃ for the two side faces. Diagonals take diagonalUnits rather than
        // edgeUnits.
        steps.addStep(CuboidVariable.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addStep(CuboidVariable.BaseDiagonal.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        steps.addStep(CuboidVariable.FaceAArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addStep(CuboidVariable.FaceADiagonal.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        steps.addStep(CuboidVariable.FaceBArea.ordinal(), new String[]{Translator.translate("P₃")}, ShapeFormulas.areaUnits(), MeasureKind.Area);
        steps.addStep(CuboidVariable.FaceBDiagonal.ordinal(), new String[]{Translator.translate("d₃")}, ShapeFormulas.diagonalUnits(), MeasureKind.Side);
        // The two angles are the only entries given angleUnits and MeasureKind.Angle.
        steps.addStep(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        steps.addStep(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.angleUnits(), MeasureKind.Angle);
        return steps;
    }

    /**
     * Symbolic surface area from the three face areas, with no values filled in.
     */
    public FormattedRow surfaceAreaFromFacesFormula() {
        return surfaceAreaFromFaces(null, null, null);
    }

    /**
     * Writes Area = 2*BaseArea + 2*FaceAArea + 2*FaceBArea, with a, b and c bound to those three
     * faces in that order. Example: face areas 6, 8 and 12 give 12 + 16 + 24 = 52.
     */
    public FormattedRow surfaceAreaFromFaces(Expression a, Expression b, Expression c) {
        // A new editor per call keeps each row's tokens separate from rows built by other methods.
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(CuboidVariable.Area.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        // addTokenWithPolicy pairs the operator with the slot of the given variable that follows
        // it, and attaches a BracketPolicy to that slot.
        editor.addTokenWithPolicy("*", CuboidVariable.BaseArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", CuboidVariable.FaceAArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", CuboidVariable.FaceBArea.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

        // The map stays null when every argument is null, which is the path the Formula wrappers
        // take. Otherwise it holds entries only for the non-null arguments.
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || c != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.BaseArea.ordinal(), a);
            }
            if (b != null) {
                values.put(CuboidVariable.FaceAArea.ordinal(), b);
            }
            if (c != null) {
                values.put(CuboidVariable.FaceBArea.ordinal(), c);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Symbolic surface area from the three edges.
     */
    public FormattedRow surfaceAreaFromSidesFormula() {
        return surfaceAreaFromSides(null, null, null);
    }

    /**
     * Writes Area = 2*a*b + 2*a*h + 2*b*h, with a, b and h bound to SideA, SideB and Height. SideA
     * and SideB each appear in two products. Example: 2, 3 and 4 give 12 + 16 + 24 = 52.
     */
    public FormattedRow surfaceAreaFromSides(Expression a, Expression b, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(CuboidVariable.Area.ordinal()));
        editor.addToken(" = ");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", CuboidVariable.SideA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CuboidVariable.SideB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", CuboidVariable.SideA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CuboidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", CuboidVariable.SideB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CuboidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.SideA.ordinal(), a);
            }
            if (b != null) {
                values.put(CuboidVariable.SideB.ordinal(), b);
            }
            if (h != null) {
                values.put(CuboidVariable.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Symbolic row for the volume as the face named by ordinal times the edge perpendicular to
     * that face.
     */
    public FormattedRow volumeFromBaseAreaFormula(int ordinal) {
        return volumeFromBaseArea(ordinal, null, null);
    }

    /**
     * ordinal names a face. h fills that face's slot and H fills the slot of the perpendicular
     * edge. Any ordinal other than BaseArea or FaceAArea is paired with SideA. Example: BaseArea 6
     * with Height 4 gives 6*4 = 24.
     */
    public FormattedRow volumeFromBaseArea(int ordinal, Expression h, Expression H) {
        int vp = CuboidVariable.Volume.ordinal();
        // The face id is used exactly as passed; nothing checks that it names a face.
        int pp = ordinal;
        // edge perpendicular to the given face
        int vh = ordinal == CuboidVariable.BaseArea.ordinal() ? CuboidVariable.Height.ordinal() : ordinal == CuboidVariable.FaceAArea.ordinal() ? CuboidVariable.SideB.ordinal() : CuboidVariable.SideA.ordinal();

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(vp));
        // The face slot follows " = " directly, so the row reads volume = face * edge.
        editor.addTokenWithPolicy(" = ", pp, BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", vh, BracketPolicy.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if (h != null || H != null) {
            values = new HashMap<>();
            if (h != null) {
                values.put(pp, h);
            }
            if (H != null) {
                values.put(vh, H);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Symbolic volume as the product of the three edges.
     */
    public FormattedRow volumeFormula() {
        return volumeFromSides(null, null, null);
    }

    /**
     * The three edges are multiplied in the order SideA, SideB, Height. Example: 2, 3 and 4 give
     * 24.
     */
    public FormattedRow volumeFromSides(Expression a, Expression b, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(CuboidVariable.Volume.ordinal()));
        editor.addTokenWithPolicy(" = ", CuboidVariable.SideA.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CuboidVariable.SideB.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", CuboidVariable.Height.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.SideA.ordinal(), a);
            }
            if (b != null) {
                values.put(CuboidVariable.SideB.ordinal(), b);
            }
            if (h != null) {
                values.put(CuboidVariable.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Returns the symbolic row of heightFromVolumeById: the edge named by ordinal as volume over
     * the face perpendicular to it.
     */
    public FormattedRow surfaceAreaFromFaceById(int ordinal) {
        return heightFromVolumeById(ordinal, null, null);
    }

    /**
     * Returns the symbolic row of sideFromVolume: the edge named by ordinal as volume over the
     * product of the other two edges.
     */
    public FormattedRow sideFromSurfaceAreaById(int ordinal) {
        return sideFromVolume(ordinal, null, null, null);
    }

    /**
     * Returns the symbolic row of sideFromSpaceDiagonalFormula for the edge named by ordinal.
     */
    public FormattedRow sideFromSpaceDiagonal(int ordinal) {
        return sideFromSpaceDiagonalFormula(ordinal, null, null, null);
    }

    /**
     * Symbolic space diagonal as the root of the sum of the three squared edges.
     */
    public FormattedRow spaceDiagonalFormula() {
        return spaceDiagonalFromSides(null, null, null);
    }

    /**
     * Returns the symbolic row of faceAreaFromSurface: the face named by ordinal as volume over
     * its perpendicular edge.
     */
    public FormattedRow volumeFromBaseAreaById(int ordinal) {
        return faceAreaFromSurface(ordinal, null, null);
    }

    /**
     * The pow tags wrap only the exponent "2", and sqrtTag…sqrtEndTag encloses the whole sum.
     * Example: 2, 3 and 6 give √(4 + 9 + 36) = 7.
     */
    public FormattedRow spaceDiagonalFromSides(Expression a, Expression b, Expression h) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        editor.addTokens(variableSymbol(CuboidVariable.SpaceDiagonal.ordinal()));
        editor.addToken(" = ");
        // The first edge slot opens inside the root. Squared slots use IfNotNaturalOrPI rather
        // than the IfNotSimpleOrRoot used for plain products.
        editor.addTokensWithPolicy(ExpressionTags.sqrtTag, CuboidVariable.SideA.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("+", CuboidVariable.SideB.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("+", CuboidVariable.Height.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        // Closing the root only after the last exponent keeps all three squares under it.
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.SideA.ordinal(), a);
            }
            if (b != null) {
                values.put(CuboidVariable.SideB.ordinal(), b);
            }
            if (h != null) {
                values.put(CuboidVariable.Height.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * ordinal must be SideA, SideB or Height; any other value leaves le null, and le.ordinal()
     * then throws NullPointerException. The row is edge = Volume / (le*le2), where le and le2 are
     * the other two edges. Parameters bind by position: a to Volume, b to le and h to le2, so b
     * and h are not always SideB and Height. Example: Volume 24 with SideB 3 and Height 4 gives
     * SideA = 24/12 = 2.
     */
    public FormattedRow sideFromVolume(int ordinal, Expression a, Expression b, Expression h) {
        CuboidVariable le = null;
        CuboidVariable le2 = null;

        ExpressionEditor editor = new ExpressionEditor(steps);
        if (ordinal == CuboidVariable.SideA.ordinal()) {
            le = CuboidVariable.SideB;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.SideB.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.Height.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.SideB;
        }

        editor.addTokens(variableSymbol(ordinal));
        editor.addToken(" = ");

        // The fraction holds a counter section and then a denominator section, and each closes
        // before fractionEndTag.
        editor.addTokens(ExpressionTags.fractionTag);
        // Volume alone fills the counter and takes NotDisplay, while the denominator factors keep
        // IfNotSimpleOrRoot.
        editor.addTokensWithPolicy(ExpressionTags.counterTag, CuboidVariable.Volume.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, le.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", le2.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.Volume.ordinal(), a);
            }
            if (b != null) {
                values.put(le.ordinal(), b);
            }
            if (h != null) {
                values.put(le2.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Returns the symbolic row of volumeFromFaceArea for the face named by ordinal.
     */
    public FormattedRow volumeFromFaceAreaFormula(int ordinal) {
        return volumeFromFaceArea(ordinal, null, null, null);
    }

    /**
     * Solves a face area from the total surface: face = (Area − 2*le − 2*le2)/2, where le and le2
     * are the other two face areas. ordinal must be BaseArea, FaceAArea or FaceBArea; otherwise le
     * stays null and le.ordinal() throws NullPointerException. a fills Area, b fills le and h
     * fills le2. Example: Area 52 with FaceAArea 8 and FaceBArea 12 gives (52 − 16 − 24)/2 = 6.
     */
    public FormattedRow volumeFromFaceArea(int ordinal, Expression a, Expression b, Expression h) {
        CuboidVariable le = null;
        CuboidVariable le2 = null;

        ExpressionEditor editor = new ExpressionEditor(steps);
        if (ordinal == CuboidVariable.BaseArea.ordinal()) {
            le = CuboidVariable.FaceAArea;
            le2 = CuboidVariable.FaceBArea;
        } else if (ordinal == CuboidVariable.FaceAArea.ordinal()) {
            le = CuboidVariable.BaseArea;
            le2 = CuboidVariable.FaceBArea;
        } else if (ordinal == CuboidVariable.FaceBArea.ordinal()) {
            le = CuboidVariable.BaseArea;
            le2 = CuboidVariable.FaceAArea;
        }

        editor.addTokens(variableSymbol(ordinal));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, CuboidVariable.Area.ordinal(), BracketPolicy.NotDisplay);
        // Both subtractions sit inside the counter, so the doubled faces are removed before the
        // halving by the denominator 2.
        editor.addToken("-");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", le.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("-");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", le2.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.Area.ordinal(), a);
            }
            if (b != null) {
                values.put(le.ordinal(), b);
            }
            if (h != null) {
                values.put(le2.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Solves an edge from the total surface: edge = (Area − 2*le*le2)/(2*le + 2*le2), where le and
     * le2 are the other two edges. This is Area = 2*le*le2 + 2*edge*(le + le2) rearranged. It has
     * the same ordinal precondition and NullPointerException as sideFromVolume. a fills Area, b
     * fills le and h fills le2. Example: Area 52 with SideA 2 and SideB 3 gives (52 − 12)/(4 + 6)
     * = 4.
     */
    public FormattedRow faceAreaFromSurfaceById(int ordinal, Expression a, Expression b, Expression h) {
        CuboidVariable le = null;
        CuboidVariable le2 = null;

        ExpressionEditor editor = new ExpressionEditor(steps);
        if (ordinal == CuboidVariable.SideA.ordinal()) {
            le = CuboidVariable.SideB;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.SideB.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.Height.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.SideB;
        }

        editor.addTokens(variableSymbol(ordinal));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, CuboidVariable.Area.ordinal(), BracketPolicy.NotDisplay);
        editor.addToken("-");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", le.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokenWithPolicy("*", le2.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.counterEndTag);
        // The denominator is written unfactored as 2*le + 2*le2, reusing the same two ids as the
        // counter.
        editor.addTokens(ExpressionTags.denominatorTag);
        editor.addToken("2");
        editor.addTokenWithPolicy("*", le.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addToken("+");
        editor.addToken("2");
        editor.addTokenWithPolicy("*", le2.ordinal(), BracketPolicy.IfNotSimpleOrRoot);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.Area.ordinal(), a);
            }
            if (b != null) {
                values.put(le.ordinal(), b);
            }
            if (h != null) {
                values.put(le2.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Solves an edge from the space diagonal: edge = √(d² − le² − le2²). It has the same ordinal
     * precondition as sideFromVolume. a fills SpaceDiagonal, and b and h fill the other two edges.
     * Example: d 7 with SideB 3 and Height 6 gives √(49 − 9 − 36) = 2.
     */
    public FormattedRow sideFromSpaceDiagonalFormula(int ordinal, Expression a, Expression b, Expression h) {
        CuboidVariable le = null;
        CuboidVariable le2 = null;

        ExpressionEditor editor = new ExpressionEditor(steps);
        if (ordinal == CuboidVariable.SideA.ordinal()) {
            le = CuboidVariable.SideB;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.SideB.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.Height;
        } else if (ordinal == CuboidVariable.Height.ordinal()) {
            le = CuboidVariable.SideA;
            le2 = CuboidVariable.SideB;
        }

        editor.addTokens(variableSymbol(ordinal));
        editor.addToken(" = ");

        editor.addTokensWithPolicy(ExpressionTags.sqrtTag, CuboidVariable.SpaceDiagonal.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        // Subtraction replaces the addition used in spaceDiagonalFromSides, and the squared slots
        // keep the same policy.
        editor.addTokenWithPolicy("-", le.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokenWithPolicy("-", le2.ordinal(), BracketPolicy.IfNotNaturalOrPI);
        editor.addTokens(ExpressionTags.powTag);
        editor.addToken("2");
        editor.addTokens(ExpressionTags.powEndTag);
        editor.addTokens(ExpressionTags.sqrtEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.SpaceDiagonal.ordinal(), a);
            }
            if (b != null) {
                values.put(le.ordinal(), b);
            }
            if (h != null) {
                values.put(le2.ordinal(), h);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Writes the face named by ordinal as Volume over its perpendicular edge, using the same
     * face-to-edge pairing as volumeFromBaseArea. Any ordinal other than BaseArea or FaceAArea is
     * divided by SideA. a fills Volume and H the edge. Example: Volume 24 over Height 4 gives
     * BaseArea 6.
     */
    public FormattedRow faceAreaFromSurface(int ordinal, Expression a, Expression H) {
        int pp = ordinal;
        // edge perpendicular to the given face
        int vh = ordinal == CuboidVariable.BaseArea.ordinal() ? CuboidVariable.Height.ordinal() : ordinal == CuboidVariable.FaceAArea.ordinal() ? CuboidVariable.SideB.ordinal() : CuboidVariable.SideA.ordinal();

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(pp));
        editor.addToken(" = ");

        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, CuboidVariable.Volume.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        // Both sections hold a single variable, and both use NotDisplay.
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, vh, BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        HashMap<Integer, Expression> values = null;
        if (a != null || H != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(CuboidVariable.Volume.ordinal(), a);
            }
            if (H != null) {
                values.put(vh, H);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Returns the symbolic row of faceAreaFromSurfaceById for the edge named by ordinal.
     */
    public FormattedRow faceAreaFromVolumeById(int ordinal) {
        return faceAreaFromSurfaceById(ordinal, null, null, null);
    }

    /**
     * Writes the edge named by ordinal as Volume over the face perpendicular to it. Height pairs
     * with BaseArea, SideB with FaceAArea, and any other ordinal with FaceBArea. Parameters bind
     * by position: h to Volume and b to the face. Example: Volume 24 over BaseArea 6 gives Height
     * 4.
     */
    public FormattedRow heightFromVolumeById(int ordinal, Expression h, Expression b) {
        // face perpendicular to the given edge
        int pp = ordinal == CuboidVariable.Height.ordinal() ? CuboidVariable.BaseArea.ordinal() : ordinal == CuboidVariable.SideB.ordinal() ? CuboidVariable.FaceAArea.ordinal() : CuboidVariable.FaceBArea.ordinal();
        // The solved edge is the id written on the row's left side.
        int vh = ordinal;

        ExpressionEditor editor = new ExpressionEditor(steps);
        editor.addTokens(variableSymbol(vh));
        editor.addToken(" = ");
        editor.addTokens(ExpressionTags.fractionTag);
        editor.addTokensWithPolicy(ExpressionTags.counterTag, CuboidVariable.Volume.ordinal(), BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.counterEndTag);
        editor.addTokensWithPolicy(ExpressionTags.denominatorTag, pp, BracketPolicy.NotDisplay);
        editor.addTokens(ExpressionTags.denominatorEndTag);
        editor.addTokens(ExpressionTags.fractionEndTag);

        // Only Volume and the face can be filled; the solved edge on the left never gets a value.
        HashMap<Integer, Expression> values = null;
        if (h != null || b != null) {
            values = new HashMap<>();
            if (h != null) {
                values.put(CuboidVariable.Volume.ordinal(), h);
            }
            if (b != null) {
                values.put(pp, b);
            }
        }
        return editor.buildWithValues(values);
    }

    /**
     * Delegates to the inherited formatStep for the given step id and value.
     */
    public String[] formulaFor(int id, Expression value) { return formatStep(id, value); }

    /**
     * Resolves a variable's displayed symbol tokens through the inherited label(id). Every builder
     * opens its row with this before the " = " token.
     */
    private String[] variableSymbol(int id) { return label(id); }
}
