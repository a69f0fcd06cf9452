/*
 * Builds display formulas for a prism whose base is a regular pentagon: a²·√(25+10√5)/4 is the
 * area of a regular pentagon with side a, and the total surface is two bases plus five rectangular
 * a×H side faces. The static buildLabels and buildVariables produce captions and a symbol table
 * keyed by SolidQuantity ordinals, and the constructor stores them in inherited state. Each
 * formula method appends tokens left to right to a fresh ExpressionEditor: the unknown's symbol, "
 * = ", then fraction, power and root tags opened and closed in nested order. It then ends with
 * buildWithValues. The two Expression arguments, when non-null, are keyed to the ordinals of the
 * right-hand-side quantities, and the no-argument *Equation wrappers pass both as null.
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
import app.core.expr.TokenSpan;
import app.i18n.Translator;

/**
 * The substitution maps below are HashMap<Integer, Expression> keyed by ordinals, so this lint
 * check is switched off for the class rather than replacing them with SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SolidFormulas extends ExpressionFormatter {
    /**
     * Both values are keyed by SolidQuantity ordinals, the same shape buildVariables and
     * buildLabels return. Every formula method hands steps to a new ExpressionEditor and looks up
     * the left-hand symbol through symbolOf, so both must be set before any formula is built.
     */
    public SolidFormulas(SolutionSteps solutionSteps, LinkedHashMap<Integer, String> linkedHashMap) {
        // steps and labels are fields inherited from ExpressionFormatter; this class declares no
        // fields of its own.
        steps = solutionSteps;
        labels = linkedHashMap;
    }

    /**
     * Returns a fresh map on each call, so callers may change it without affecting later calls.
     * Each caption goes through Translator.translate at build time, so the text follows whatever
     * Translator resolves at that moment.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        // LinkedHashMap keeps insertion order, so any iteration over the labels lists the
        // quantities in the order of the puts below, not in ordinal order.
        LinkedHashMap<Integer, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(SolidQuantity.SideLength.ordinal(), Translator.translate("Krawędź podstawy"));
        linkedHashMap.put(SolidQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        linkedHashMap.put(SolidQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        linkedHashMap.put(SolidQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        linkedHashMap.put(SolidQuantity.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
        linkedHashMap.put(SolidQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
        linkedHashMap.put(SolidQuantity.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));
        linkedHashMap.put(SolidQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        linkedHashMap.put(SolidQuantity.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
        // The four angle and the diagonal quantities get captions and symbols here, but none of
        // the formula builders in this class uses them.
        linkedHashMap.put(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną a podstawą"));
        linkedHashMap.put(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną a wysokością"));
        linkedHashMap.put(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a podstawą"));
        linkedHashMap.put(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("Kąt między przekątną ściany bocznej a wysokością"));
        // The map holds thirteen entries, one per SolidQuantity constant put above; a duplicate
        // ordinal would silently replace the earlier caption.
        return linkedHashMap;
    }

    /**
     * Registers one symbol per quantity with a colour and a MeasureKind. The ordinal is the id
     * that ExpressionEditor token policies and substitution maps later refer to, so the ids used
     * in the formula methods must match the ones registered here.
     */
    public static SolutionSteps buildVariables() {
        SolutionSteps solutionSteps = new SolutionSteps();
        // The side and height are tagged MeasureKind.Side and share the orange colour. Each symbol
        // string is translated, so a locale could show a different letter.
        solutionSteps.addVariable(SolidQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        solutionSteps.addVariable(SolidQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
        // Volume is registered with MeasureKind.Area, the same kind as the surface areas below.
        solutionSteps.addVariable(SolidQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, ShapeFormulas.warnColor(), MeasureKind.Area);
        solutionSteps.addVariable(SolidQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
        // The subscripts distinguish the base (₁) from the side face (₂), matching the base area
        // P₁ and face area P₂ used in areaFormula.
        solutionSteps.addVariable(SolidQuantity.SpaceDiagonal.ordinal(), new String[]{Translator.translate("d")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        solutionSteps.addVariable(SolidQuantity.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, ShapeFormulas.redColor(), MeasureKind.Area);
        solutionSteps.addVariable(SolidQuantity.BaseDiagonal.ordinal(), new String[]{Translator.translate("d₁")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        solutionSteps.addVariable(SolidQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, ShapeFormulas.redColor(), MeasureKind.Area);
        solutionSteps.addVariable(SolidQuantity.FaceDiagonal.ordinal(), new String[]{Translator.translate("d₂")}, ShapeFormulas.defaultColor(), MeasureKind.Side);
        // The four angles α, β, γ and δ all use violetColor and MeasureKind.Angle.
        solutionSteps.addVariable(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        solutionSteps.addVariable(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        solutionSteps.addVariable(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        solutionSteps.addVariable(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal(), new String[]{Translator.translate("δ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
        // Returns a new SolutionSteps on each call, so separate formatters built from separate
        // calls do not share a symbol table.
        return solutionSteps;
    }

    /**
     * Each wrapper from here to volumeFromSideEquation forwards null for both values, so the
     * editor receives a null map and the row shows only symbols.
     */
    public FormattedRow baseAreaEquation() {
        return baseAreaFormula(null, null);
    }

    public FormattedRow areaEquation() {
        return areaFormula(null, null);
    }

    public FormattedRow areaFromSideAndHeightEquation() {
        return areaFromSideAndHeight(null, null);
    }

    public FormattedRow faceAreaEquation() {
        return faceAreaFormula(null, null);
    }

    public FormattedRow heightFromAreaEquation() {
        return heightFromArea(null, null);
    }

    public FormattedRow heightFromVolumeEquation() {
        return heightFromVolume(null, null);
    }

    public FormattedRow sideFromVolumeEquation() {
        return sideFromVolume(null, null);
    }

    public FormattedRow volumeFromBaseAndHeightEquation() {
        return volumeFromBaseAndHeight(null, null);
    }

    public FormattedRow volumeFromSideEquation() {
        return volumeFromSide(null, null);
    }

    /**
     * P₁ = (P − 5·P₂)/2, from P = 2·P₁ + 5·P₂. Example: with a = 2 and H = 3, P ≈ 43.76 and P₂ =
     * 6, giving (43.76 − 30)/2 ≈ 6.88, the pentagon area.
     */
    public FormattedRow baseAreaFormula(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.BaseArea.ordinal()));
        expressionEditor.addToken(" = ");
        // The tags must be closed in reverse order of opening (counter inside fraction, then
        // denominator), or the editor gets an unbalanced structure.
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        // The counter slot carries P with NotDisplay, so the whole numerator position belongs to P
        // without extra brackets. The coefficient-times-P₂ slot below uses IfNotSimpleOrRoot
        // instead.
        expressionEditor.addTokensWithPolicy(ExpressionTags.counterTag, SolidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken("-");
        expressionEditor.addToken("5");
        // The variable slot is attached to the "*" token, so when P₂ is substituted the value
        // appears right after the multiplication sign, next to the literal 5.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // Only the arguments that were supplied get an entry. A caller can substitute P alone, P₂
        // alone, or both, and the other symbol stays as is.
        HashMap<Integer, Expression> hashMap;
        // When both are null the map itself stays null, not empty. This is the path every
        // *Equation wrapper takes.
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Area.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.FaceArea.ordinal(), expression2);
            }
        }
        // The map is filled after all tokens are added, so tokens and substitutions meet only
        // inside buildWithValues.
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * P = 2·P₁ + 5·P₂: two pentagonal bases plus five side faces. The first argument substitutes
     * P₁ and the second P₂, in that order.
     */
    public FormattedRow areaFormula(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Area.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addToken("2");
        // P₁ joins the "*" after the literal 2, so a substituted sum is bracketed under
        // IfNotSimpleOrRoot rather than shown as a bare run of terms.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken(" + ");
        expressionEditor.addToken("5");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.FaceArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // This is the same null-or-partial map pattern as baseAreaFormula, keyed to BaseArea and
        // FaceArea here.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.BaseArea.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.FaceArea.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * P = a²·√(25+10√5)/2 + 5·a·H: twice the pentagon area plus five a×H faces. With a = 2 and H =
     * 3, √(25+10√5) ≈ 6.882, so the first term is 4·6.882/2 ≈ 13.76 and the total is ≈ 43.76.
     */
    public FormattedRow areaFromSideAndHeight(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Area.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        // The side sits as the base of a power, so its slot uses IfNotNaturalOrPI. The later a in
        // 5·a·H uses IfNotSimpleOrRoot.
        expressionEditor.addTokensWithPolicy(ExpressionTags.counterTag, SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addTokens(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.powEndTag);
        expressionEditor.addToken("*");
        // Nested roots: the outer sqrtTag wraps 25+10√5 and the inner one wraps only 5. The two
        // sqrtEndTag calls close inner then outer.
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("25");
        expressionEditor.addToken("+");
        expressionEditor.addToken("10");
        // The inner root opens right after the "10" token, so the multiplier 10 sits outside √5.
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // The + 5·a·H term is appended after fractionEndTag, so it sits outside the fraction at
        // the top level of the row.
        expressionEditor.addToken(" + ");
        expressionEditor.addToken("5");
        // Both a and H are attached to "*" tokens with the same policy, so each substituted value
        // is bracketed independently.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The first argument substitutes the side a (both occurrences share one ordinal) and the
        // second the height H.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.SideLength.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.Height.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * P₂ = (P − 2·P₁)/5, the inverse of areaFormula for one side face. Example: (43.76 − 2·6.88)/5
     * = 6, which matches a·H = 2·3.
     */
    public FormattedRow faceAreaFormula(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.FaceArea.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        // This layout mirrors baseAreaFormula with the roles of P₁ and P₂ swapped and the
        // denominator changed from 2 to 5.
        expressionEditor.addTokensWithPolicy(ExpressionTags.counterTag, SolidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addToken("-");
        expressionEditor.addToken("2");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorTag);
        // The denominator is the literal face count 5, while baseAreaFormula divides by the base
        // count 2.
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // The first argument is P and the second is P₁, matching the order they appear in the
        // numerator.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Area.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.BaseArea.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * This is the symbolic form of the quotient formula below for the quantity id given, with no
     * substitutions.
     */
    public FormattedRow formulaForVariable(int variable) {
        return formulaWithSubstitutions(variable, null, null);
    }

    // Volume divided by whichever of base area and height is not the requested variable
    public FormattedRow formulaWithSubstitutions(int i, Expression expression, Expression expression2) {
        // Only BaseArea gets Height as its divisor; every other id, including Height, gets
        // BaseArea. Example: i = Height yields H = V / P₁, and i = BaseArea yields P₁ = V / H.
        int ordinal = i == SolidQuantity.BaseArea.ordinal() ? SolidQuantity.Height.ordinal() : SolidQuantity.BaseArea.ordinal();
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(i));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        // The counter tag carries the Volume slot directly, with no other tokens between it and
        // counterEndTag, so the numerator is just V.
        expressionEditor.addTokensWithPolicy(ExpressionTags.counterTag, SolidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        // The divisor chosen above becomes the denominator slot, so the second argument is always
        // keyed to whichever of P₁ and H that is.
        expressionEditor.addTokensWithPolicy(ExpressionTags.denominatorTag, ordinal, TokenSpan.BracketPolicy.NotDisplay);
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // Starting at null and filling only when at least one value is given keeps the same
        // null-versus-partial contract as the other builders.
        HashMap<Integer, Expression> hashMap = null;
        if (!(expression == null && expression2 == null)) {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Volume.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(ordinal, expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * H = (2·P − a²·√(25+10√5)) / (10·a), solved from areaFromSideAndHeight. Example: (2·43.76 −
     * 4·6.882)/(10·2) = (87.53 − 27.53)/20 = 3.
     */
    public FormattedRow heightFromArea(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Height.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        expressionEditor.addTokens(ExpressionTags.counterTag);
        expressionEditor.addToken("2");
        // The P slot is attached to "*" after the literal 2 inside the numerator, not to the
        // counter tag, since the numerator begins with the 2.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The side slot rides on the " - " token, so a substituted a follows the minus and is
        // bracketed when not natural or π, before it is squared.
        expressionEditor.addTokenWithPolicy(" - ", SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addTokens(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.powEndTag);
        expressionEditor.addToken("*");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("25");
        expressionEditor.addToken("+");
        expressionEditor.addToken("10");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        // The denominator is 10·a: 5 faces times 2 from doubling P, with the area divided through
        // by a.
        expressionEditor.addTokens(ExpressionTags.denominatorTag);
        expressionEditor.addToken("10");
        // This second a slot uses IfNotSimpleOrRoot because it is a product factor, not the base
        // of a power.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // The first argument is keyed to P and the second to a; both a slots share one ordinal, so
        // one value fills both.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Area.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.SideLength.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * H = 4·V / (a²·√(25+10√5)), which is the volume divided by the pentagon area. Example: a = 2
     * and V ≈ 20.65 give 82.6 / 27.53 ≈ 3.
     */
    public FormattedRow heightFromVolume(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Height.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        expressionEditor.addTokens(ExpressionTags.counterTag);
        // The 4 comes from the /4 in the pentagon area, moved to the numerator.
        expressionEditor.addToken("4");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        // The side starts the denominator and is then squared, so its slot is on denominatorTag
        // with IfNotNaturalOrPI.
        expressionEditor.addTokensWithPolicy(ExpressionTags.denominatorTag, SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addTokens(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.powEndTag);
        expressionEditor.addToken("*");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("25");
        expressionEditor.addToken("+");
        expressionEditor.addToken("10");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // The first argument substitutes V and the second a.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Volume.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.SideLength.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * a = √(4·V / (H·√(25+10√5))), from V = a²·√(25+10√5)/4·H. Example: V ≈ 20.65 and H = 3 give
     * 82.6/20.65 = 4, so a = 2.
     */
    public FormattedRow sideFromVolume(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.SideLength.ordinal()));
        expressionEditor.addToken(" = ");
        // The outermost sqrtTag is opened before the fraction and closed last, after
        // fractionEndTag, so the root covers the whole quotient.
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        expressionEditor.addTokens(ExpressionTags.counterTag);
        expressionEditor.addToken("4");
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Volume.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        // Height starts the denominator as a product factor (IfNotSimpleOrRoot), unlike
        // heightFromVolume where the squared side starts it.
        expressionEditor.addTokensWithPolicy(ExpressionTags.denominatorTag, SolidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addToken("*");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("25");
        expressionEditor.addToken("+");
        expressionEditor.addToken("10");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // This closes the outer root opened at the start; the two sqrtEndTag calls inside the
        // denominator belonged to the nested √(25+10√5).
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        // The first argument substitutes V and the second H.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.Volume.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.Height.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * V = P₁·H. Both slots attach to operator tokens, the first to " = " itself, so there are no
     * literal operand tokens between them.
     */
    public FormattedRow volumeFromBaseAndHeight(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Volume.ordinal()));
        // Attaching P₁ to " = " places a substituted base area straight after the equals sign,
        // with no separate addToken call.
        expressionEditor.addTokenWithPolicy(" = ", SolidQuantity.BaseArea.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The first argument is P₁ and the second H, the same order as on screen.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.BaseArea.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.Height.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * V = a²·√(25+10√5)/4 · H, the pentagon area times the height. Example: a = 2 and H = 3 give
     * 4·6.882/4·3 ≈ 20.65.
     */
    public FormattedRow volumeFromSide(Expression expression, Expression expression2) {
        ExpressionEditor expressionEditor = new ExpressionEditor(steps);
        expressionEditor.addToken(symbolOf(SolidQuantity.Volume.ordinal()));
        expressionEditor.addToken(" = ");
        expressionEditor.addTokens(ExpressionTags.fractionTag);
        // The counter slot holds the side before powTag, so IfNotNaturalOrPI decides whether a
        // substituted a is bracketed before squaring.
        expressionEditor.addTokensWithPolicy(ExpressionTags.counterTag, SolidQuantity.SideLength.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
        expressionEditor.addTokens(ExpressionTags.powTag);
        expressionEditor.addToken("2");
        expressionEditor.addTokens(ExpressionTags.powEndTag);
        expressionEditor.addToken("*");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("25");
        expressionEditor.addToken("+");
        expressionEditor.addToken("10");
        expressionEditor.addTokens(ExpressionTags.sqrtTag);
        expressionEditor.addToken("5");
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.sqrtEndTag);
        expressionEditor.addTokens(ExpressionTags.counterEndTag);
        expressionEditor.addTokens(ExpressionTags.denominatorTag);
        // This is the /4 of the regular pentagon area; areaFromSideAndHeight uses /2 for two
        // bases.
        expressionEditor.addToken("4");
        expressionEditor.addTokens(ExpressionTags.denominatorEndTag);
        expressionEditor.addTokens(ExpressionTags.fractionEndTag);
        // H is multiplied after the fraction closes, so it stays outside the area fraction.
        expressionEditor.addTokenWithPolicy("*", SolidQuantity.Height.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        // The first argument substitutes a and the second H.
        HashMap<Integer, Expression> hashMap;
        if (expression == null && expression2 == null) {
            hashMap = null;
        } else {
            hashMap = new HashMap<>();
            if (expression != null) {
                hashMap.put(SolidQuantity.SideLength.ordinal(), expression);
            }
            if (expression2 != null) {
                hashMap.put(SolidQuantity.Height.ordinal(), expression2);
            }
        }
        return expressionEditor.buildWithValues(hashMap);
    }

    /**
     * This two-argument overload differs from the three-argument formulaWithSubstitutions only by
     * arity. It builds no tokens itself and returns whatever the inherited formatStep produces for
     * the id and value.
     */
    public String[] formulaWithSubstitutions(int id, Expression value) { return formatStep(id, value); }
}
