/*
 * Builds the formula rows a triangle solver displays, each a FormattedRow, and defines the three
 * field sets (full, basic, sine) with label maps whose order matches them. Each formula method
 * turns its int key argument into the related side, angle, sine, cosine or height keys, then
 * appends text tokens and key slots to an ExpressionEditor over the shared steps. It finishes with
 * buildWithValues and a map from those keys to whatever Expressions the caller passed. The short
 * overloads pass nulls, or false for evaluateTrig, to the full builders. The perimeter,
 * half-perimeter and Heron editors are built once and reused, while cachedFormula is replaced on
 * every angle-form law-of-cosines call.
 */
package app.triangle;

import android.annotation.SuppressLint;

import app.core.ExpressionFormatter;
import app.core.ExpressionFormatter2;
import app.core.FormattedRow;
import app.core.MeasureKind;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.Expression2;
import app.core.expr.RationalExpr;
import app.core.expr.TokenSpan;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Replacement maps here are HashMap keyed by Integer property ordinals, which this lint check
 * would otherwise flag. The class builds the formula rows for a triangle solver. Every slot is
 * keyed by a EquationKey ordinal, and that key must match the fields registered in the
 * SolutionSteps passed in.
 */
@SuppressLint("UseSparseArrays")
public class Diagram extends ExpressionFormatter {
   /**
    * Holds the editor from the latest cosineLawSideWithAngle call. That method replaces it with a
    * fresh editor on every call, so it never carries tokens from an earlier call; no other method
    * reads it.
    */
   private ExpressionEditor cachedFormula;
   /**
    * Built lazily on the first perimeterFormula call and reused after that. Its token sequence,
    * including the operator symbol read from steps, is fixed at that moment; only the replacement
    * map changes per call.
    */
   private ExpressionEditor perimeterFormulaBuilder;
   /**
    * Built lazily by the first halfPerimeterFormula call and reused on later calls. Only the
    * per-call replacements differ between rows.
    */
   private ExpressionEditor halfPerimeterFormulaBuilder;
   /**
    * Built lazily by the first heronAreaFormula call and reused on later calls. The four
    * half-perimeter slots and three side slots in it are fixed once built.
    */
   private ExpressionEditor heronAreaFormulaBuilder;

   /**
    * Uses the full set with derived fields. That set registers every key the formula methods here
    * use: sides, heights, medians, angles, sines, cosines, area, perimeter, half perimeter and
    * circumradius.
    */
   public Diagram() {
      this(createFullSet(true));
   }

   /**
    * Registers the fields of the full triangle set, keyed by EquationKey ordinal. The core
    * fields are added with addField; the derived ones only when includeDerived is true. Each label
    * array holds either a single symbol or a trig symbol followed by a Greek letter.
    */
   public static SolutionSteps createFullSet(boolean includeDerived) {
      SolutionSteps steps = new SolutionSteps();
      steps.addField(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
      steps.addField(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
      steps.addField(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side);
      steps.addField(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
      steps.addField(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area);
      steps.addField(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      // Derived fields go through addOptionalField with a trailing true. Every optional field in
      // all three sets passes the same flag.
      if(includeDerived) {
         steps.addOptionalField(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);
         // The labels "r" and "R" are passed as they are, not through Translator. The Greek
         // letters and sine symbol in the trig label arrays below are not translated either.
         steps.addOptionalField(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side, true);
         // Trig labels are two-element arrays: the shared sine or cosine symbol from
         // ExpressionTags, then the Greek letter of the angle.
         steps.addOptionalField(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         // The subscript digit is part of the translated string here. In fullLabels the digit is
         // appended after translation instead.
         steps.addOptionalField(EquationKey.MedianA.ordinal(), new String[]{Translator.translate("m₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianB.ordinal(), new String[]{Translator.translate("m₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianC.ordinal(), new String[]{Translator.translate("m₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
      }

      return steps;
   }

   /**
    * Cosine-law field set. Its core fields are the sides, angles, their cosines and the area,
    * registered with addField. Heights, perimeter, half perimeter, radii, sines and medians are
    * added only when includeDerived is true.
    */
   public static SolutionSteps createBasicSet(boolean includeDerived) {
      SolutionSteps steps = new SolutionSteps();
      steps.addField(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      // Here the cosines are core fields. In createFullSet they are optional, and in createSineSet
      // they are derived.
      steps.addField(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
      // The derived block covers every key of the full set that is not core here. Either way the
      // same keys end up registered when includeDerived is true.
      if(includeDerived) {
         steps.addOptionalField(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);
         steps.addOptionalField(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);
         steps.addOptionalField(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.MedianA.ordinal(), new String[]{Translator.translate("m₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianB.ordinal(), new String[]{Translator.translate("m₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianC.ordinal(), new String[]{Translator.translate("m₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
      }

      return steps;
   }

   /**
    * Sine-law field set. The sides, angles, their sines, the circumradius and the area are core.
    * The derived block adds heights, perimeter, half perimeter, inradius, cosines and medians.
    */
   public static SolutionSteps createSineSet(boolean includeDerived) {
      SolutionSteps steps = new SolutionSteps();
      steps.addField(EquationKey.SideA.ordinal(), new String[]{Translator.translate("a")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideB.ordinal(), new String[]{Translator.translate("b")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.SideC.ordinal(), new String[]{Translator.translate("c")}, ShapeFormulas.orangeColor(), MeasureKind.Side);
      steps.addField(EquationKey.Alpha.ordinal(), new String[]{Translator.translate("α")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Beta.ordinal(), new String[]{Translator.translate("β")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.Gamma.ordinal(), new String[]{Translator.translate("γ")}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.SineAlpha.ordinal(), new String[]{ExpressionTags.sineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.SineBeta.ordinal(), new String[]{ExpressionTags.sineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      steps.addField(EquationKey.SineGamma.ordinal(), new String[]{ExpressionTags.sineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle);
      // Circumradius is a core field only in this set; the other two sets register it as optional.
      // The sine-law rows need it for the 2R term.
      steps.addField(EquationKey.Circumradius.ordinal(), new String[]{"R"}, ShapeFormulas.highlightColor(), MeasureKind.Side);
      steps.addField(EquationKey.Area.ordinal(), new String[]{Translator.translate("P")}, ShapeFormulas.redColor(), MeasureKind.Area);
      if(includeDerived) {
         steps.addOptionalField(EquationKey.HeightA.ordinal(), new String[]{Translator.translate("h₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.HeightB.ordinal(), new String[]{Translator.translate("h₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.HeightC.ordinal(), new String[]{Translator.translate("h₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);
         steps.addOptionalField(EquationKey.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, ShapeFormulas.accentColor(), MeasureKind.Area, true);
         steps.addOptionalField(EquationKey.Inradius.ordinal(), new String[]{"r"}, ShapeFormulas.highlightColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.CosineAlpha.ordinal(), new String[]{ExpressionTags.cosineSymbol, "α"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.CosineBeta.ordinal(), new String[]{ExpressionTags.cosineSymbol, "β"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.CosineGamma.ordinal(), new String[]{ExpressionTags.cosineSymbol, "γ"}, ShapeFormulas.violetColor(), MeasureKind.Angle, true);
         steps.addOptionalField(EquationKey.MedianA.ordinal(), new String[]{Translator.translate("m₁")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianB.ordinal(), new String[]{Translator.translate("m₂")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
         steps.addOptionalField(EquationKey.MedianC.ordinal(), new String[]{Translator.translate("m₃")}, ShapeFormulas.lightBlueColor(), MeasureKind.Side, true);
      }

      return steps;
   }

   /**
    * The LinkedHashMap keeps insertion order, so labels come out in the order written here. That
    * order differs from createFullSet, for example with half perimeter placed right after
    * perimeter. The map has no entries for Inradius or Circumradius.
    */
   public static LinkedHashMap<Integer, String> fullLabels() {
      LinkedHashMap basic = new LinkedHashMap();
      basic.put(EquationKey.SideA.ordinal(), Translator.translate("Bok I"));
      basic.put(EquationKey.SideB.ordinal(), Translator.translate("Bok II"));
      basic.put(EquationKey.SideC.ordinal(), Translator.translate("Bok III"));
      basic.put(EquationKey.HeightA.ordinal(), Translator.translate("Wysokość I"));
      basic.put(EquationKey.HeightB.ordinal(), Translator.translate("Wysokość II"));
      basic.put(EquationKey.HeightC.ordinal(), Translator.translate("Wysokość III"));
      basic.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
      basic.put(EquationKey.Perimeter.ordinal(), Translator.translate("Obwód"));
      basic.put(EquationKey.HalfPerimeter.ordinal(), Translator.translate("Połowa obwodu"));
      basic.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
      basic.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt II"));
      basic.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt III"));
      // Only the word is translated; the Greek letter is concatenated after it. All three sine
      // labels therefore share one translation key.
      basic.put(EquationKey.SineAlpha.ordinal(), Translator.translate("Sinus") + " α");
      basic.put(EquationKey.SineBeta.ordinal(), Translator.translate("Sinus") + " β");
      basic.put(EquationKey.SineGamma.ordinal(), Translator.translate("Sinus") + " γ");
      basic.put(EquationKey.CosineAlpha.ordinal(), Translator.translate("Cosinus") + " α");
      basic.put(EquationKey.CosineBeta.ordinal(), Translator.translate("Cosinus") + " β");
      basic.put(EquationKey.CosineGamma.ordinal(), Translator.translate("Cosinus") + " γ");
      // The subscript digit is appended outside the translation. All three median labels therefore
      // share one translation key.
      basic.put(EquationKey.MedianA.ordinal(), Translator.translate("Środkowa boku") + "₁");
      basic.put(EquationKey.MedianB.ordinal(), Translator.translate("Środkowa boku") + "₂");
      basic.put(EquationKey.MedianC.ordinal(), Translator.translate("Środkowa boku") + "₃");
      return basic;
   }

   /**
    * Has exactly the core keys of createBasicSet, in the same order: sides, angles, cosines, area.
    * It has no labels for that set's derived fields.
    */
   public static LinkedHashMap<Integer, String> basicLabels() {
      LinkedHashMap basic = new LinkedHashMap();
      basic.put(EquationKey.SideA.ordinal(), Translator.translate("Bok I"));
      basic.put(EquationKey.SideB.ordinal(), Translator.translate("Bok II"));
      basic.put(EquationKey.SideC.ordinal(), Translator.translate("Bok III"));
      basic.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
      basic.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt II"));
      basic.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt III"));
      basic.put(EquationKey.CosineAlpha.ordinal(), Translator.translate("Cosinus") + " α");
      basic.put(EquationKey.CosineBeta.ordinal(), Translator.translate("Cosinus") + " β");
      basic.put(EquationKey.CosineGamma.ordinal(), Translator.translate("Cosinus") + " γ");
      basic.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
      return basic;
   }

   /**
    * Has exactly the core keys of createSineSet, in the same order. Circumradius comes just before
    * the area, as it does in that set.
    */
   public static LinkedHashMap<Integer, String> sineLabels() {
      LinkedHashMap basic = new LinkedHashMap();
      basic.put(EquationKey.SideA.ordinal(), Translator.translate("Bok I"));
      basic.put(EquationKey.SideB.ordinal(), Translator.translate("Bok II"));
      basic.put(EquationKey.SideC.ordinal(), Translator.translate("Bok III"));
      basic.put(EquationKey.Alpha.ordinal(), Translator.translate("Kąt I"));
      basic.put(EquationKey.Beta.ordinal(), Translator.translate("Kąt II"));
      basic.put(EquationKey.Gamma.ordinal(), Translator.translate("Kąt III"));
      basic.put(EquationKey.SineAlpha.ordinal(), Translator.translate("Sinus") + " α");
      basic.put(EquationKey.SineBeta.ordinal(), Translator.translate("Sinus") + " β");
      basic.put(EquationKey.SineGamma.ordinal(), Translator.translate("Sinus") + " γ");
      basic.put(EquationKey.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));
      basic.put(EquationKey.Area.ordinal(), Translator.translate("Pole"));
      return basic;
   }

   /**
    * Core fields only. The no-argument constructor instead uses createFullSet(true), which adds
    * the derived fields.
    */
   public static SolutionSteps createDefaultFullSet() {
      return createFullSet(false);
   }

   /**
    * Core fields only: sides, angles, cosines and area.
    */
   public static SolutionSteps createDefaultBasicSet() {
      return createBasicSet(false);
   }

   /**
    * Core fields only: sides, angles, sines, circumradius and area.
    */
   public static SolutionSteps createDefaultSineSet() {
      return createSineSet(false);
   }

   /**
    * Angle form of the side from the law of cosines, with evaluateTrig false. The angle slot is
    * always shown after the "cos" text and is never replaced by an exact cosine.
    */
   public FormattedRow sideLawOfCosines(int side, Expression side1, Expression side2, Expression angle) {
      return this.cosineLawSideWithAngle(side, side1, side2, angle, false);
   }

   /**
    * Builds a = √(b² + c² − 2·b·c·cos α) with the cosine as its own key (CosineAlpha, CosineBeta
    * or CosineGamma), not the angle key. For example, b = 3, c = 4 and cos α = 0 give a = 5. An
    * outputSide that is not a side key leaves all three related keys at -1.
    */
   public FormattedRow cosineLawSideFormula(int outputSide, Expression side1Replace, Expression side2Replace, Expression cosineReplace) {
      int otherSideA = -1;
      int otherSideB = -1;
      int cosineA = -1;
      if(outputSide == EquationKey.SideA.ordinal()) {
         otherSideA = EquationKey.SideB.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
         cosineA = EquationKey.CosineAlpha.ordinal();
      } else if(outputSide == EquationKey.SideB.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
         cosineA = EquationKey.CosineBeta.ordinal();
      } else if(outputSide == EquationKey.SideC.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideB.ordinal();
         cosineA = EquationKey.CosineGamma.ordinal();
      }

      // Token order is a square root opening, then b², then + c², then − 2·b·c·cos, then the root
      // close. Squared sides use IfNotNaturalOrPI and the cosine factor uses IfNotSimpleOrRoot.
      ExpressionEditor editor1 = new ExpressionEditor(this.steps);
      editor1.addToken(this.operatorSymbol(outputSide));
      editor1.addToken(" = ");
      // Each addTokenWithPolicy call here appends its text and then the slot for the given key.
      // The root tag is followed directly by the first side slot.
      editor1.addTokenWithPolicy(ExpressionTags.sqrtTag, otherSideA, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor1.addToken(ExpressionTags.superscriptTag);
      editor1.addToken("2");
      editor1.addToken(ExpressionTags.superscriptEndTag);
      editor1.addTokenWithPolicy(" + ", otherSideB, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor1.addToken(ExpressionTags.superscriptTag);
      editor1.addToken("2");
      editor1.addToken(ExpressionTags.superscriptEndTag);
      editor1.addToken(" - ");
      editor1.addToken("2");
      // The product 2·b·c uses addTokenRanged for its side factors rather than a bracket policy.
      editor1.addTokenRanged("*", otherSideA);
      editor1.addTokenRanged("*", otherSideB);
      editor1.addTokenWithPolicy("*", cosineA, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor1.addToken(ExpressionTags.sqrtEndTag);
      // The map stays null when all three values are null. Otherwise only non-null values get an
      // entry, keyed by the side or cosine slot they fill.
      HashMap<Integer, Expression> replacements = null;
      if(side1Replace != null || side2Replace != null || cosineReplace != null) {
         replacements = new HashMap<>();
         if(side1Replace != null) {
            replacements.put(otherSideA, side1Replace);
         }

         if(side2Replace != null) {
            replacements.put(otherSideB, side2Replace);
         }

         if(cosineReplace != null) {
            replacements.put(cosineA, cosineReplace);
         }
      }

      return editor1.buildWithValues(replacements);
   }

   /**
    * Builds α + β + γ = 180 with no values bound. Only the three angle slots come from steps;
    * "180" is literal text.
    */
   public FormattedRow angleSumFormula() {
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      // The empty text makes the row start with the α slot and no leading operator.
      editor.addTokenRanged("", EquationKey.Alpha.ordinal());
      editor.addTokenRanged(" + ", EquationKey.Beta.ordinal());
      editor.addTokenRanged(" + ", EquationKey.Gamma.ordinal());
      editor.addToken(" = ");
      editor.addToken("180");
      return editor.buildWithValues((HashMap<Integer, Expression>) null);
   }

   /**
    * Fraction form of cos α from the three sides, with nothing bound.
    */
   public FormattedRow cosineLawSideDefault(int cosine) {
      return this.cosineLawSide(cosine, null, null, null);
   }

   /**
    * Delegates with evaluateTrig false, so the angle stays inside a "sin" factor.
    */
   public FormattedRow sineLawSide(int side, Expression angle, Expression circumradius) {
      return this.sineLawSideFormula(side, angle, circumradius, false);
   }

   /**
    * Builds a / sin α = 2·R, with the sine key in the denominator. No values are bound.
    */
   public FormattedRow sineRatioFormula(int side) {
      // Any side key other than SideA or SideB, including an invalid one, falls through to
      // SineGamma. This ternary mapping is shared by several sine methods below.
      int angle = side == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(ExpressionTags.fractionTag);
      // NotDisplay is used for slots that are a whole numerator or denominator on their own. Here
      // that is the side over its sine.
      editor.addTokenWithPolicy(ExpressionTags.counterTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, angle, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      editor.addToken(" = ");
      editor.addToken("2");
      editor.addTokenRanged("*", EquationKey.Circumradius.ordinal());
      return editor.buildWithValues((HashMap<Integer, Expression>) null);
   }

   /**
    * Builds c² = a² + b² − 2·a·b·cos γ for side c only, with no parameters and no bound values.
    * The angle is the Gamma key placed after literal "cos" text.
    */
   public FormattedRow cosineLawSideC() {
      ExpressionEditor builder = new ExpressionEditor(this.steps);
      builder.addToken(this.operatorSymbol(EquationKey.SideC.ordinal()));
      builder.addToken(ExpressionTags.superscriptTag);
      builder.addToken("2");
      builder.addToken(ExpressionTags.superscriptEndTag);
      // The equals token carries the slot for a, giving "= a" followed by the superscript 2.
      builder.addTokenWithPolicy(" = ", EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      builder.addToken(ExpressionTags.superscriptTag);
      builder.addToken("2");
      builder.addToken(ExpressionTags.superscriptEndTag);
      builder.addTokenWithPolicy(" + ", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      builder.addToken(ExpressionTags.superscriptTag);
      builder.addToken("2");
      builder.addToken(ExpressionTags.superscriptEndTag);
      builder.addToken(" - ");
      builder.addToken("2");
      // In the product the side factors use IfNotSimpleOrRoot. The squared terms above use
      // IfNotNaturalOrPI.
      builder.addTokenWithPolicy("*", EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      builder.addTokenWithPolicy("*", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      builder.addToken("*");
      builder.addTokenRanged("cos", EquationKey.Gamma.ordinal());
      return builder.buildWithValues((HashMap<Integer, Expression>) null);
   }

   /**
    * Angle form of the cosine law with no values, and evaluateTrig false through sideLawOfCosines.
    */
   public FormattedRow sideLawOfCosinesDefault(int outputSide) {
      return this.sideLawOfCosines(outputSide, null, null, null);
   }

   /**
    * Cosine-key form of the cosine law with no values bound.
    */
   public FormattedRow cosineLawSideSimple(int outputSide) {
      return this.cosineLawSideFormula(outputSide, null, null, null);
   }

   /**
    * Stores the field set in the inherited steps field. Every editor made later reads it, and the
    * lazily built editors capture it on their first use.
    */
   public Diagram(SolutionSteps steps) {
      this.steps = steps;
   }

   /**
    * Side from the law of sines in sine-key form, with nothing bound.
    */
   public FormattedRow sideFromSinesDefault(int side, int otherSide) {
      return this.sideFromSines(side, otherSide, null, null, null);
   }

   /**
    * Builds a = 2·R·sin α, where the sine key is the whole factor, so a bound value must already
    * be the sine. For example, R = 5 and sin α = 0.6 give a = 6.
    */
   public FormattedRow sideFromSineAndCircumradius(int side, Expression sinAngle, Expression circumradius) {
      int angle = side == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      editor.addToken(" = ");
      editor.addToken("2");
      editor.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", angle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      HashMap<Integer, Expression> replacements = null;
      // The map is built only when a sine or radius is given, and it holds just the non-null ones.
      if(sinAngle != null || circumradius != null) {
         replacements = new HashMap<>();
         if(sinAngle != null) {
            replacements.put(angle, sinAngle);
         }

         if(circumradius != null) {
            replacements.put(EquationKey.Circumradius.ordinal(), circumradius);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Height from the area and its side, with nothing bound.
    */
   public FormattedRow heightFormulaDefault(int height) {
      return this.heightFormulaSide(height, null, null);
   }

   /**
    * Builds m₁ = √(2b² + 2c² − a²)/2 for the median onto the side of the same index. For example,
    * a = 3, b = 4 and c = 5 give m₁ = √73/2.
    */
   public FormattedRow medianFormula(int median, Expression sideValue, Expression side1Value, Expression side2Value) {
      // Assumes MedianA–MedianC and SideA–SideC are declared consecutively in the same order.
      // Under that order MedianB maps to SideA + 1, which is SideB.
      int side = EquationKey.SideA.ordinal() + median - EquationKey.MedianA.ordinal();
      // The other two sides are chosen so that A gives (B, C), B gives (A, C) and C gives (A, B).
      int side1 = side == EquationKey.SideA.ordinal() ? EquationKey.SideB.ordinal() : EquationKey.SideA.ordinal();
      int side2 = side == EquationKey.SideC.ordinal() ? EquationKey.SideB.ordinal() : EquationKey.SideC.ordinal();
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(median));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addToken(ExpressionTags.counterTag);
      editor.addToken(ExpressionTags.sqrtTag);
      editor.addToken("2");
      editor.addTokenWithPolicy("*", side1, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      // addTokens appends several text tokens in one call: here the exponent for b, then " + " and
      // the factor 2 for the next term.
      editor.addTokens(ExpressionTags.superscriptTag, "2", ExpressionTags.superscriptEndTag, " + ", "2");
      editor.addTokenWithPolicy("*", side2, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor.addTokens(ExpressionTags.superscriptTag, "2", ExpressionTags.superscriptEndTag);
      editor.addTokenWithPolicy(" - ", side, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      // Closes the exponent of a, the square root and the numerator, in that order.
      editor.addTokens(ExpressionTags.superscriptTag, "2", ExpressionTags.superscriptEndTag, ExpressionTags.sqrtEndTag, ExpressionTags.counterEndTag);
      editor.addTokens(ExpressionTags.denominatorTag, "2", ExpressionTags.denominatorEndTag, ExpressionTags.fractionEndTag);
      // Only sideValue decides whether a map is built. side1Value and side2Value are then put as
      // passed.
      HashMap<Integer, Expression> replacements = null;
      if(sideValue != null) {
         replacements = new HashMap<>();
         replacements.put(side, sideValue);
         replacements.put(side1, side1Value);
         replacements.put(side2, side2Value);
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds the full law-of-sines chain a/sin α = b/sin β = c/sin γ = 2·R with sine keys. No
    * values are bound.
    */
   public FormattedRow sineRatioChain() {
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, EquationKey.SineAlpha.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, EquationKey.SineBeta.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.SideC.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, EquationKey.SineGamma.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      editor.addToken(" = ");
      editor.addToken("2");
      // The chain ends with 2·R, the circumradius slot after a literal 2.
      editor.addTokenRanged("*", EquationKey.Circumradius.ordinal());
      return editor.buildWithValues((HashMap<Integer, Expression>) null);
   }

   /**
    * Perimeter sum with no sides bound. It reuses the cached perimeter editor.
    */
   public FormattedRow perimeterFormulaDefault() {
      return this.perimeterFormula(null, null, null);
   }

   /**
    * Circumradius from a side and its opposite angle, with evaluateTrig false. The angle stays
    * inside "sin".
    */
   public FormattedRow circumradiusFromSide(int side, Expression sideValue, Expression angle) {
      return this.circumradiusFromSideAngle(side, sideValue, angle, false);
   }

   /**
    * Area from the three sides and the circumradius, with nothing bound.
    */
   public FormattedRow areaFromCircumradiusDefault() {
      return this.areaFromCircumradius(null, null, null, null);
   }

   /**
    * Area from one side and its height, with nothing bound.
    */
   public FormattedRow areaFromSideHeightDefault(int side) {
      return this.areaFromSideHeight(side, null, null);
   }

   /**
    * Circumradius from a side and its sine key, with nothing bound.
    */
   public FormattedRow circumradiusFromSineDefault(int side) {
      return this.circumradiusFromSine(side, null, null);
   }

   /**
    * Builds a = 2·P / h₁ from the area and the height onto that side. For example, P = 6 and h₁ =
    * 4 give a = 3.
    */
   public FormattedRow sideFromAreaAndHeight(int side, Expression areaValue, Expression heightValue) {
      // Stays -1 when side is not one of the three side keys.
      int height = -1;
      if(side == EquationKey.SideA.ordinal()) {
         height = EquationKey.HeightA.ordinal();
      } else if(side == EquationKey.SideB.ordinal()) {
         height = EquationKey.HeightB.ordinal();
      } else if(side == EquationKey.SideC.ordinal()) {
         height = EquationKey.HeightC.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addToken(ExpressionTags.counterTag);
      editor.addToken("2");
      editor.addTokenWithPolicy("*", EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      // The height slot alone forms the denominator, so NotDisplay is used here just as in the
      // other single-slot denominators.
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, height, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(areaValue != null || heightValue != null) {
         replacements = new HashMap<>();
         if(areaValue != null) {
            replacements.put(EquationKey.Area.ordinal(), areaValue);
         }

         if(heightValue != null) {
            replacements.put(height, heightValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Side from the perimeter and the other two sides, with nothing bound.
    */
   public FormattedRow sideFromPerimeterDefault(int side) {
      return this.sideFromPerimeter(side, null, null, null);
   }

   /**
    * Heron's formula with nothing bound. It reuses the cached Heron editor.
    */
   public FormattedRow heronAreaDefault() {
      return this.heronAreaFormula(null, null, null, null);
   }

   /**
    * Builds sin α = a / (2·R). For example, a = 6 and R = 5 give sin α = 0.6.
    */
   public FormattedRow sineRatioFromCircumradius(int sine, Expression sideValue, Expression circumradius) {
      // A sine key other than SineAlpha or SineBeta maps to SideC.
      int idx = sine == EquationKey.SineAlpha.ordinal()?EquationKey.SideA.ordinal():(sine == EquationKey.SineBeta.ordinal()?EquationKey.SideB.ordinal():EquationKey.SideC.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(sine));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, idx, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      editor.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(sideValue != null || circumradius != null) {
         replacements = new HashMap<>();
         // Entries are put per non-null value; their order does not matter in the HashMap.
         if(circumradius != null) {
            replacements.put(EquationKey.Circumradius.ordinal(), circumradius);
         }

         if(sideValue != null) {
            replacements.put(idx, sideValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   public FormattedRow sineRatioFromCircumradiusDefault(int sine) {
      return this.sineRatioFromCircumradius(sine, null, null);
   }

   public FormattedRow sideFromAreaAndHeightDefault(int side) {
      return this.sideFromAreaAndHeight(side, null, null);
   }

   public FormattedRow sideFromSineAndCircumradiusDefault(int side) {
      return this.sideFromSineAndCircumradius(side, null, null);
   }

   /**
    * Builds α = 180 − β − γ from the other two angles. For example, β = 50 and γ = 60 give α = 70.
    * A target that is not an angle key leaves both other keys at -1.
    */
   public FormattedRow angleFromOthers(int targetAngle, Expression otherAngle1, Expression otherAngle2) {
      int other1 = -1;
      int other2 = -1;
      if(targetAngle == EquationKey.Alpha.ordinal()) {
         other1 = EquationKey.Beta.ordinal();
         other2 = EquationKey.Gamma.ordinal();
      } else if(targetAngle == EquationKey.Beta.ordinal()) {
         other1 = EquationKey.Alpha.ordinal();
         other2 = EquationKey.Gamma.ordinal();
      } else if(targetAngle == EquationKey.Gamma.ordinal()) {
         other1 = EquationKey.Alpha.ordinal();
         other2 = EquationKey.Beta.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(targetAngle));
      editor.addToken(" = ");
      editor.addToken("180");
      // Both subtracted angles use IfNotSimpleOrRoot, as they are terms of a difference.
      editor.addTokenWithPolicy(" - ", other1, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy(" - ", other2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      HashMap<Integer, Expression> replacements = null;
      if(otherAngle1 != null || otherAngle2 != null) {
         replacements = new HashMap<>();
         if(otherAngle1 != null) {
            replacements.put(other1, otherAngle1);
         }

         if(otherAngle2 != null) {
            replacements.put(other2, otherAngle2);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Angle-key form of the cosine-law fraction, with nothing bound.
    */
   public FormattedRow cosineAngleLawDefault(int angle) {
      return this.cosineAngleLaw(angle, null, null, null);
   }

   /**
    * Angle from the angle sum, with nothing bound.
    */
   public FormattedRow angleFromOthersDefault(int angle) {
      return this.angleFromOthers(angle, null, null);
   }

   /**
    * Builds a = 2·R·sin α with the angle key. When evaluateTrig is true and an angle is given, the
    * "sin" text is dropped if TrigFunction finds an exact sine.
    */
   public FormattedRow sineLawSideFormula(int side, Expression angle, Expression circumradius, boolean evaluateTrig) {
      // Maps SideA to Alpha and SideB to Beta; any other value maps to Gamma.
      int angleTag = side == EquationKey.SideA.ordinal()?EquationKey.Alpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.Beta.ordinal():EquationKey.Gamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      editor.addToken(" = ");
      editor.addToken("2");
      editor.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      // With a known exact sine the angle slot is filled with the sine's value instead of "sin(angle)"
      boolean exactSine = false;
      Expression angleValue;
      if(evaluateTrig && angle != null) {
         // The angle Expression is converted into the term form TrigFunction takes. A null from
         // exactValue means no exact sine, and the code falls back to showing sin(angle).
         Expression2 term = TrigFunction.toTerm(angle);
         angleValue = new TrigFunction(TrigFunction.Kind.Sin, term).exactValue();
         if(angleValue != null) {
            exactSine = true;
            // On the exact path the angle's own slot follows "*" with no "sin" text. The value
            // bound to that key below is the sine, not the angle.
            editor.addTokenWithPolicy("*", angleTag, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         } else {
            angleValue = angle;
         }
      } else {
         angleValue = angle;
      }

      // The fallback is reached when evaluation is off, when no angle is given, or when no exact
      // sine exists.
      if(!exactSine) {
         editor.addToken("*");
         editor.addTokenRanged("sin", angleTag);
      }

      HashMap<Integer, Expression> replacements = null;
      if(angle != null || circumradius != null) {
         replacements = new HashMap<>();
         if(angle != null) {
            // Binds either the exact sine or the raw angle to the same angle key. Which one
            // depends on which branch ran above.
            replacements.put(angleTag, angleValue);
         }

         if(circumradius != null) {
            replacements.put(EquationKey.Circumradius.ordinal(), circumradius);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds cos α = (b² + c² − a²) / (2·b·c), keyed by the cosine key. For example, b = 3, c = 4
    * and a = 5 give (9 + 16 − 25)/24 = 0. A cosine argument that is not a cosine key leaves all
    * three sides at -1.
    */
   public FormattedRow cosineLawSide(int cosine, Expression side1Param, Expression side2Param, Expression sideParam) {
      int firstSide = -1;
      int secondSide = -1;
      int oppositeSide = -1;
      if(cosine == EquationKey.CosineAlpha.ordinal()) {
         firstSide = EquationKey.SideB.ordinal();
         secondSide = EquationKey.SideC.ordinal();
         oppositeSide = EquationKey.SideA.ordinal();
      } else if(cosine == EquationKey.CosineBeta.ordinal()) {
         firstSide = EquationKey.SideA.ordinal();
         secondSide = EquationKey.SideC.ordinal();
         oppositeSide = EquationKey.SideB.ordinal();
      } else if(cosine == EquationKey.CosineGamma.ordinal()) {
         firstSide = EquationKey.SideA.ordinal();
         secondSide = EquationKey.SideB.ordinal();
         oppositeSide = EquationKey.SideC.ordinal();
      }

      new ExpressionEditor(this.steps);
      // This editor builds the whole row; the editor created just before it is not used.
      ExpressionEditor editor1 = new ExpressionEditor(this.steps);
      // The left side is the cosine key's own symbol. In the field sets that is the two-part label
      // of the cosine symbol and the Greek letter.
      editor1.addToken(this.operatorSymbol(cosine));
      editor1.addToken(" = ");
      editor1.addToken(ExpressionTags.fractionTag);
      editor1.addTokenWithPolicy(ExpressionTags.counterTag, firstSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor1.addToken(ExpressionTags.superscriptTag);
      editor1.addToken("2");
      editor1.addToken(ExpressionTags.superscriptEndTag);
      editor1.addTokenWithPolicy(" + ", secondSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor1.addToken(ExpressionTags.superscriptTag);
      editor1.addToken("2");
      editor1.addToken(ExpressionTags.superscriptEndTag);
      editor1.addTokenWithPolicy(" - ", oppositeSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor1.addToken(ExpressionTags.superscriptTag);
      editor1.addToken("2");
      editor1.addToken(ExpressionTags.superscriptEndTag);
      editor1.addToken(ExpressionTags.counterEndTag);
      editor1.addToken(ExpressionTags.denominatorTag);
      editor1.addToken("2");
      // The denominator 2·b·c uses addTokenRanged for its factors, as the cosine-law root does.
      editor1.addTokenRanged("*", firstSide);
      editor1.addTokenRanged("*", secondSide);
      editor1.addToken(ExpressionTags.denominatorEndTag);
      editor1.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(side1Param != null || side2Param != null || sideParam != null) {
         replacements = new HashMap<>();
         if(side1Param != null) {
            replacements.put(firstSide, side1Param);
         }

         if(side2Param != null) {
            replacements.put(secondSide, side2Param);
         }

         if(sideParam != null) {
            replacements.put(oppositeSide, sideParam);
         }
      }

      return editor1.buildWithValues(replacements);
   }

   /**
    * Half perimeter with no sides bound. It reuses the cached half-perimeter editor.
    */
   public FormattedRow halfPerimeterFormulaDefault() {
      return this.halfPerimeterFormula(null, null, null);
   }

   /**
    * Builds a = Obw − b − c. For example, 12 − 4 − 5 gives a = 3. A side argument that is not a
    * side key leaves both other keys at -1.
    */
   public FormattedRow sideFromPerimeter(int side, Expression perimeterValue, Expression sideA, Expression sideB) {
      int otherSideA = -1;
      int otherSideB = -1;
      if(side == EquationKey.SideA.ordinal()) {
         otherSideA = EquationKey.SideB.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
      } else if(side == EquationKey.SideB.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
      } else if(side == EquationKey.SideC.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideB.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      // The equals token carries the perimeter slot. NotDisplay is used because it is the leading
      // term, and the subtracted sides use IfNotSimpleOrRoot.
      editor.addTokenWithPolicy(" = ", EquationKey.Perimeter.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      editor.addTokenWithPolicy(" - ", otherSideA, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy(" - ", otherSideB, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      HashMap<Integer, Expression> replacements = null;
      if(perimeterValue != null || sideA != null || sideB != null) {
         replacements = new HashMap<>();
         if(perimeterValue != null) {
            replacements.put(EquationKey.Perimeter.ordinal(), perimeterValue);
         }

         if(sideA != null) {
            replacements.put(otherSideA, sideA);
         }

         if(sideB != null) {
            replacements.put(otherSideB, sideB);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Sine from the law of sines, with nothing bound.
    */
   public FormattedRow sineFromSidesDefault(int sine, int otherSine) {
      return this.sineFromSides(sine, otherSine, null, null, null);
   }

   /**
    * Builds h₁ = 2·P / a from the area and the side the height falls on. For example, P = 6 and a
    * = 3 give h₁ = 4.
    */
   public FormattedRow heightFormulaSide(int height, Expression areaValue, Expression sideValue) {
      int side = -1;
      if(height == EquationKey.HeightA.ordinal()) {
         side = EquationKey.SideA.ordinal();
      } else if(height == EquationKey.HeightB.ordinal()) {
         side = EquationKey.SideB.ordinal();
      } else if(height == EquationKey.HeightC.ordinal()) {
         side = EquationKey.SideC.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(height));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addToken(ExpressionTags.counterTag);
      editor.addToken("2");
      editor.addTokenWithPolicy("*", EquationKey.Area.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(areaValue != null || sideValue != null) {
         replacements = new HashMap<>();
         if(areaValue != null) {
            replacements.put(EquationKey.Area.ordinal(), areaValue);
         }

         if(sideValue != null) {
            replacements.put(side, sideValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Angle-key form of a side from the law of sines, with evaluateTrig false, so both sines show
    * as "sin" of their angles.
    */
   public FormattedRow sideFromAngles(int side, int otherSide, Expression otherSideValue, Expression angle, Expression otherAngle) {
      return this.sideFromAnglesWithOptions(side, otherSide, otherSideValue, angle, otherAngle, false);
   }

   /**
    * Builds P = a·h₁ / 2. For example, a = 3 and h₁ = 4 give P = 6.
    */
   public FormattedRow areaFromSideHeight(int side, Expression sideValue, Expression heightValue) {
      int height = -1;
      if(side == EquationKey.SideA.ordinal()) {
         height = EquationKey.HeightA.ordinal();
      } else if(side == EquationKey.SideB.ordinal()) {
         height = EquationKey.HeightB.ordinal();
      } else if(side == EquationKey.SideC.ordinal()) {
         height = EquationKey.HeightC.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      // The left side is the area symbol, whatever side argument is given.
      editor.addToken(this.operatorSymbol(EquationKey.Area.ordinal()));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, side, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", height, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(sideValue != null || heightValue != null) {
         replacements = new HashMap<>();
         if(sideValue != null) {
            replacements.put(side, sideValue);
         }

         if(heightValue != null) {
            replacements.put(height, heightValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds a = √(b² + c² − 2·b·c·cos α) with the angle key. With evaluateTrig and an angle, an
    * exact cosine replaces "cos(angle)". For example, b = 3, c = 4 and cos α = 0 give a = 5.
    */
   public FormattedRow cosineLawSideWithAngle(int outputSide, Expression side1Param, Expression side2Param, Expression angleParam, boolean evaluateTrig) {
      int otherSideA = -1;
      int otherSideB = -1;
      int angle = -1;
      if(outputSide == EquationKey.SideA.ordinal()) {
         otherSideA = EquationKey.SideB.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
         angle = EquationKey.Alpha.ordinal();
      } else if(outputSide == EquationKey.SideB.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideC.ordinal();
         angle = EquationKey.Beta.ordinal();
      } else if(outputSide == EquationKey.SideC.ordinal()) {
         otherSideA = EquationKey.SideA.ordinal();
         otherSideB = EquationKey.SideB.ordinal();
         angle = EquationKey.Gamma.ordinal();
      }

      // A new editor is assigned on each call, so tokens from an earlier row do not pile up. The
      // field only ever keeps the latest one.
      this.cachedFormula = new ExpressionEditor(this.steps);
      this.cachedFormula.addToken(this.operatorSymbol(outputSide));
      this.cachedFormula.addToken(" = ");
      this.cachedFormula.addTokenWithPolicy(ExpressionTags.sqrtTag, otherSideA, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      this.cachedFormula.addToken(ExpressionTags.superscriptTag);
      this.cachedFormula.addToken("2");
      this.cachedFormula.addToken(ExpressionTags.superscriptEndTag);
      this.cachedFormula.addTokenWithPolicy(" + ", otherSideB, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      this.cachedFormula.addToken(ExpressionTags.superscriptTag);
      this.cachedFormula.addToken("2");
      this.cachedFormula.addToken(ExpressionTags.superscriptEndTag);
      this.cachedFormula.addToken(" - ");
      this.cachedFormula.addToken("2");
      this.cachedFormula.addTokenRanged("*", otherSideA);
      this.cachedFormula.addTokenRanged("*", otherSideB);
      // With a known exact cosine the angle slot is filled with the cosine's value instead of "cos(angle)"
      boolean trigMul = false;
      Expression cosineEvaluated;
      if(evaluateTrig && angleParam != null) {
         Expression2 term = TrigFunction.toTerm(angleParam);
         // A null from exactValue means no exact cosine was found, and the angle is shown inside
         // "cos" as usual.
         cosineEvaluated = new TrigFunction(TrigFunction.Kind.Cos, term).exactValue();
         if(cosineEvaluated != null) {
            trigMul = true;
            // On the exact path the angle slot follows "*" without "cos", so the bound value
            // stands for the whole cosine factor.
            this.cachedFormula.addTokenWithPolicy("*", angle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         } else {
            cosineEvaluated = angleParam;
         }
      } else {
         cosineEvaluated = angleParam;
      }

      if(!trigMul) {
         this.cachedFormula.addToken("*");
         this.cachedFormula.addTokenRanged("cos", angle);
      }

      // The root closes after the cosine factor on both paths.
      this.cachedFormula.addToken(ExpressionTags.sqrtEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(side1Param != null || side2Param != null || angleParam != null) {
         replacements = new HashMap<>();
         if(side1Param != null) {
            replacements.put(otherSideA, side1Param);
         }

         if(side2Param != null) {
            replacements.put(otherSideB, side2Param);
         }

         if(angleParam != null) {
            // The angle key gets the exact cosine on the exact path, or the raw angle otherwise.
            replacements.put(angle, cosineEvaluated);
         }
      }

      return this.cachedFormula.buildWithValues(replacements);
   }

   /**
    * Area from two sides and the angle between them, with nothing bound.
    */
   public FormattedRow areaFromSineAnglesDefault(int angle) {
      return this.areaFromSineAngles(angle, null, null, null);
   }

   /**
    * Builds P = b·c·sin α / 2 from the two sides adjacent to the angle. For example, b = 4, c = 5
    * and sin α = 0.6 give P = 6. There is no exact-sine path, so the angle always sits after the
    * "sin" text.
    */
   public FormattedRow areaFromSineAngles(int angle, Expression sideA, Expression sideB, Expression angleParam) {
      int adjSideA = -1;
      int adjSideB = -1;
      if(angle == EquationKey.Alpha.ordinal()) {
         adjSideA = EquationKey.SideB.ordinal();
         adjSideB = EquationKey.SideC.ordinal();
      } else if(angle == EquationKey.Beta.ordinal()) {
         adjSideA = EquationKey.SideA.ordinal();
         adjSideB = EquationKey.SideC.ordinal();
      } else if(angle == EquationKey.Gamma.ordinal()) {
         adjSideA = EquationKey.SideA.ordinal();
         adjSideB = EquationKey.SideB.ordinal();
      }

      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(EquationKey.Area.ordinal()));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, adjSideA, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", adjSideB, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken("*");
      // The sine here is text followed by the angle key, not the sine key. A bound angleParam
      // therefore fills the angle inside sin.
      editor.addTokenRanged("sin", angle);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(sideA != null || sideB != null || angleParam != null) {
         replacements = new HashMap<>();
         if(sideA != null) {
            replacements.put(adjSideA, sideA);
         }

         if(sideB != null) {
            replacements.put(adjSideB, sideB);
         }

         if(angleParam != null) {
            replacements.put(angle, angleParam);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds a/sin α = b/sin β for any two sides, with sine keys and nothing bound. Sides other
    * than A or B map to SineGamma.
    */
   public FormattedRow sineRatioEquality(int side, int otherSide) {
      int sine = side == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      int otherSine = otherSide == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(otherSide == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, sine, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, otherSide, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, otherSine, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      return editor.buildWithValues((HashMap<Integer, Expression>) null);
   }

   /**
    * Same fraction as cosineLawSide, but the left side is literal "cos" followed by the angle's
    * symbol, so the row is keyed by the angle rather than the cosine key. An angle argument that
    * is not an angle key leaves all sides at -1.
    */
   public FormattedRow cosineAngleLaw(int angle, Expression side1Param, Expression side2Param, Expression sideParam) {
      int firstSide = -1;
      int secondSide = -1;
      int oppositeSide = -1;
      if(angle == EquationKey.Alpha.ordinal()) {
         firstSide = EquationKey.SideB.ordinal();
         secondSide = EquationKey.SideC.ordinal();
         oppositeSide = EquationKey.SideA.ordinal();
      } else if(angle == EquationKey.Beta.ordinal()) {
         firstSide = EquationKey.SideA.ordinal();
         secondSide = EquationKey.SideC.ordinal();
         oppositeSide = EquationKey.SideB.ordinal();
      } else if(angle == EquationKey.Gamma.ordinal()) {
         firstSide = EquationKey.SideA.ordinal();
         secondSide = EquationKey.SideB.ordinal();
         oppositeSide = EquationKey.SideC.ordinal();
      }

      new ExpressionEditor(this.steps);
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      // "cos" is written as text before the angle symbol. The sets' cosine labels would already
      // include the symbol, so the angle key's symbol is used here instead.
      editor.addToken("cos");
      editor.addToken(this.operatorSymbol(angle));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, firstSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor.addToken(ExpressionTags.superscriptTag);
      editor.addToken("2");
      editor.addToken(ExpressionTags.superscriptEndTag);
      editor.addTokenWithPolicy(" + ", secondSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor.addToken(ExpressionTags.superscriptTag);
      editor.addToken("2");
      editor.addToken(ExpressionTags.superscriptEndTag);
      editor.addTokenWithPolicy(" - ", oppositeSide, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
      editor.addToken(ExpressionTags.superscriptTag);
      editor.addToken("2");
      editor.addToken(ExpressionTags.superscriptEndTag);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      editor.addTokenRanged("*", firstSide);
      editor.addTokenRanged("*", secondSide);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(side1Param != null || side2Param != null || sideParam != null) {
         replacements = new HashMap<>();
         if(side1Param != null) {
            replacements.put(firstSide, side1Param);
         }

         if(side2Param != null) {
            replacements.put(secondSide, side2Param);
         }

         if(sideParam != null) {
            replacements.put(oppositeSide, sideParam);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds R = a / (2·sin α) with the sine key in the denominator. For example, a = 6 and sin α =
    * 0.6 give R = 5.
    */
   public FormattedRow circumradiusFromSine(int side, Expression sideValue, Expression sinAngle) {
      int angle = side == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(EquationKey.Circumradius.ordinal()));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      editor.addTokenWithPolicy("*", angle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(sinAngle != null || sideValue != null) {
         replacements = new HashMap<>();
         if(sinAngle != null) {
            replacements.put(angle, sinAngle);
         }

         if(sideValue != null) {
            replacements.put(side, sideValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds P = a·b·c / (4·R). For example, sides 3, 4 and 5 with R = 2.5 give 60/10 = 6.
    */
   public FormattedRow areaFromCircumradius(Expression sideA, Expression sideB, Expression sideC, Expression circumradius) {
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(EquationKey.Area.ordinal()));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", EquationKey.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("4");
      editor.addTokenWithPolicy("*", EquationKey.Circumradius.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(sideA != null || sideB != null || sideC != null || circumradius != null) {
         replacements = new HashMap<>();
         if(circumradius != null) {
            replacements.put(EquationKey.Circumradius.ordinal(), circumradius);
         }

         if(sideA != null) {
            replacements.put(EquationKey.SideA.ordinal(), sideA);
         }

         if(sideB != null) {
            replacements.put(EquationKey.SideB.ordinal(), sideB);
         }

         if(sideC != null) {
            replacements.put(EquationKey.SideC.ordinal(), sideC);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds sin α = a·sin β / b from the law of sines. For example, a = 3, b = 4 and sin β = 0.8
    * give sin α = 0.6. The numerator holds the target's side and the other sine key, and the
    * denominator holds the other side.
    */
   public FormattedRow sineFromSides(int sine, int otherSine, Expression sideValue, Expression otherSideValue, Expression otherSineValue) {
      // Sine keys other than SineAlpha or SineBeta map to SideC, for both the target and the other
      // sine.
      int sideNumerator = sine == EquationKey.SineAlpha.ordinal()?EquationKey.SideA.ordinal():(sine == EquationKey.SineBeta.ordinal()?EquationKey.SideB.ordinal():EquationKey.SideC.ordinal());
      int sideDenominator = otherSine == EquationKey.SineAlpha.ordinal()?EquationKey.SideA.ordinal():(otherSine == EquationKey.SineBeta.ordinal()?EquationKey.SideB.ordinal():EquationKey.SideC.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(sine));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, sideNumerator, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", otherSine, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, sideDenominator, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(otherSineValue != null || otherSideValue != null || sideValue != null) {
         replacements = new HashMap<>();
         if(sideValue != null) {
            replacements.put(sideNumerator, sideValue);
         }

         if(otherSineValue != null) {
            replacements.put(otherSine, otherSineValue);
         }

         if(otherSideValue != null) {
            replacements.put(sideDenominator, otherSideValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds h = b·sin α, the height onto the third side from side b and the angle α between them,
    * or b = h / sin α with toSide: sineFromSideHeight read for the height or the side.
    */
   public FormattedRow heightSideSine(boolean toSide, int side, int height, int angle, Expression sideValue, Expression heightValue, Expression angleValue) {
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      // The left side is the side's symbol in the fraction form, or the height's symbol in the
      // product form.
      editor.addToken(this.operatorSymbol(toSide ? side : height));
      if(toSide) {
         editor.addToken(" = ");
         editor.addToken(ExpressionTags.fractionTag);
         editor.addTokenWithPolicy(ExpressionTags.counterTag, height, TokenSpan.BracketPolicy.NotDisplay);
         editor.addToken(ExpressionTags.counterEndTag);
         editor.addToken(ExpressionTags.denominatorTag);
      } else {
         // In the product form the equals token carries the side slot, giving "h = b" and then
         // "*".
         editor.addTokenWithPolicy(" = ", side, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         editor.addToken("*");
      }
      // Shared by both forms: "sin" of the angle key goes into the denominator when toSide is
      // true, and after the "*" otherwise.
      editor.addTokenRanged("sin", angle);
      if(toSide) {
         editor.addToken(ExpressionTags.denominatorEndTag);
         editor.addToken(ExpressionTags.fractionEndTag);
      }
      // Unlike the other builders the map is always created. It is turned into null below when
      // nothing was put, which gives the same call as the others.
      HashMap<Integer, Expression> replacements = new HashMap<>();
      if(sideValue != null)
         replacements.put(side, sideValue);
      if(heightValue != null)
         replacements.put(height, heightValue);
      if(angleValue != null)
         replacements.put(angle, angleValue);
      return editor.buildWithValues(replacements.isEmpty() ? null : replacements);
   }

   /**
    * Builds sin α = h / b for the angle between side b and the side the height h falls on, as h_c
    * = b·sin α. For example, b = 4 and h_c = 2.4 give sin α = 0.6.
    */
   public FormattedRow sineFromSideHeight(int sine, int side, int height, Expression sideValue, Expression heightValue) {
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(sine));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, height, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      // The map is null when neither the side nor the height is given.
      HashMap<Integer, Expression> replacements = null;
      if(sideValue != null || heightValue != null) {
         replacements = new HashMap<>();
         if(sideValue != null) {
            replacements.put(side, sideValue);
         }
         if(heightValue != null) {
            replacements.put(height, heightValue);
         }
      }
      return editor.buildWithValues(replacements);
   }

   /**
    * Builds Obw = a + b + c. For example, 3 + 4 + 5 gives 12. The editor is reused across calls,
    * and only the replacement map is rebuilt each time.
    */
   public FormattedRow perimeterFormula(Expression sideA, Expression sideB, Expression sideC) {
      // The tokens are appended only on the first call. Appending them again on a reused editor
      // would repeat the formula within one row.
      if(this.perimeterFormulaBuilder == null) {
         this.perimeterFormulaBuilder = new ExpressionEditor(this.steps);
         this.perimeterFormulaBuilder.addToken(this.operatorSymbol(EquationKey.Perimeter.ordinal()));
         // Each side slot is a plain term of the sum, so all three use NotDisplay.
         this.perimeterFormulaBuilder.addTokenWithPolicy(" = ", EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
         this.perimeterFormulaBuilder.addTokenWithPolicy(" + ", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
         this.perimeterFormulaBuilder.addTokenWithPolicy(" + ", EquationKey.SideC.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
      }

      HashMap<Integer, Expression> replacements = null;
      if(sideA != null || sideB != null || sideC != null) {
         replacements = new HashMap<>();
         if(sideA != null) {
            replacements.put(EquationKey.SideA.ordinal(), sideA);
         }

         if(sideB != null) {
            replacements.put(EquationKey.SideB.ordinal(), sideB);
         }

         if(sideC != null) {
            replacements.put(EquationKey.SideC.ordinal(), sideC);
         }
      }

      return this.perimeterFormulaBuilder.buildWithValues(replacements);
   }

   public String[] describeQuantity(EquationKey element) {
      SolutionSteps local = new SolutionSteps();
      local.setLines(1, this.operatorSymbol(element.ordinal()));
      ExpressionFormatter2 helper = new ExpressionFormatter2(local);
      return helper.buildProduct(false, null, new RationalExpr(2L, 3L), false);
   }

   /**
    * Builds a = b·sin α / sin β with sine keys. For example, b = 4, sin α = 0.6 and sin β = 0.8
    * give a = 3. The numerator pairs the other side with the target's sine; the denominator is the
    * other sine.
    */
   public FormattedRow sideFromSines(int side, int otherSide, Expression otherSideValue, Expression sine, Expression otherSine) {
      int numAngle = side == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      int denomAngle = otherSide == EquationKey.SideA.ordinal()?EquationKey.SineAlpha.ordinal():(otherSide == EquationKey.SideB.ordinal()?EquationKey.SineBeta.ordinal():EquationKey.SineGamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, otherSide, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addTokenWithPolicy("*", numAngle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addTokenWithPolicy(ExpressionTags.denominatorTag, denomAngle, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(otherSideValue != null || otherSine != null || sine != null) {
         replacements = new HashMap<>();
         if(sine != null) {
            replacements.put(numAngle, sine);
         }

         if(otherSideValue != null) {
            replacements.put(otherSide, otherSideValue);
         }

         if(otherSine != null) {
            replacements.put(denomAngle, otherSine);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Angle-key form of a = b·sin α / sin β. When evaluateTrig is true, each angle that is given
    * and has an exact sine is shown as that sine, without the "sin" text. Numerator and
    * denominator are decided separately, so one can be exact while the other is not.
    */
   public FormattedRow sideFromAnglesWithOptions(int side, int otherSide, Expression otherSideValue, Expression angle, Expression otherAngle, boolean evaluateTrig) {
      int numAngle = side == EquationKey.SideA.ordinal()?EquationKey.Alpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.Beta.ordinal():EquationKey.Gamma.ordinal());
      int denomAngle = otherSide == EquationKey.SideA.ordinal()?EquationKey.Alpha.ordinal():(otherSide == EquationKey.SideB.ordinal()?EquationKey.Beta.ordinal():EquationKey.Gamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(side));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, otherSide, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
      // With a known exact sine the angle slot is filled with the sine's value instead of "sin(angle)"
      boolean denExtra = true;
      boolean extraMultiplier;
      Expression sinNumReplacement;
      if(evaluateTrig && angle != null) {
         Expression2 sinEmbedded = TrigFunction.toTerm(angle);
         sinNumReplacement = new TrigFunction(TrigFunction.Kind.Sin, sinEmbedded).exactValue();
         if(sinNumReplacement != null) {
            // The exact numerator sine is placed as the angle's own slot after "*".
            // sinNumReplacement carries that value to the binding below.
            editor.addTokenWithPolicy("*", numAngle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            extraMultiplier = true;
         } else {
            sinNumReplacement = angle;
            extraMultiplier = false;
         }
      } else {
         sinNumReplacement = angle;
         extraMultiplier = false;
      }

      // Without an exact sine the numerator shows "*" and "sin" followed by the angle slot.
      if(!extraMultiplier) {
         editor.addToken("*");
         editor.addTokenRanged("sin", numAngle);
      }

      editor.addToken(ExpressionTags.counterEndTag);
      Expression sinDenReplacement;
      // The denominator is decided on its own, so it can take the exact path while the numerator
      // does not, or the other way round.
      if(evaluateTrig && otherAngle != null) {
         Expression2 sinEmbedded = TrigFunction.toTerm(otherAngle);
         sinDenReplacement = new TrigFunction(TrigFunction.Kind.Sin, sinEmbedded).exactValue();
         if(sinDenReplacement != null) {
            // On the exact path the angle slot alone forms the denominator, with NotDisplay as in
            // other single-slot denominators. denExtra stays true.
            editor.addTokenWithPolicy(ExpressionTags.denominatorTag, denomAngle, TokenSpan.BracketPolicy.NotDisplay);
         } else {
            sinDenReplacement = otherAngle;
            denExtra = false;
         }
      } else {
         sinDenReplacement = otherAngle;
         denExtra = false;
      }

      // Without an exact sine the denominator shows "sin" followed by the other angle slot.
      if(!denExtra) {
         editor.addToken(ExpressionTags.denominatorTag);
         editor.addTokenRanged("sin", denomAngle);
      }

      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> bindings = null;
      if(otherSideValue != null || otherAngle != null || angle != null) {
         bindings = new HashMap<>();
         if(angle != null) {
            // The target angle key gets the exact sine or the raw angle, whichever was chosen
            // above.
            bindings.put(numAngle, sinNumReplacement);
         }

         if(otherSideValue != null) {
            bindings.put(otherSide, otherSideValue);
         }

         if(otherAngle != null) {
            bindings.put(denomAngle, sinDenReplacement);
         }
      }

      return editor.buildWithValues(bindings);
   }

   /**
    * Builds R = a / (2·sin α) with the angle key. With evaluateTrig and a known exact sine, the
    * denominator shows 2 times that sine with no "sin" text. For example, a = 6 and sin α = 0.6
    * give R = 5.
    */
   public FormattedRow circumradiusFromSideAngle(int side, Expression sideValue, Expression angleValue, boolean evaluateTrig) {
      int angle = side == EquationKey.SideA.ordinal()?EquationKey.Alpha.ordinal():(side == EquationKey.SideB.ordinal()?EquationKey.Beta.ordinal():EquationKey.Gamma.ordinal());
      ExpressionEditor editor = new ExpressionEditor(this.steps);
      editor.addToken(this.operatorSymbol(EquationKey.Circumradius.ordinal()));
      editor.addToken(" = ");
      editor.addToken(ExpressionTags.fractionTag);
      editor.addTokenWithPolicy(ExpressionTags.counterTag, side, TokenSpan.BracketPolicy.NotDisplay);
      editor.addToken(ExpressionTags.counterEndTag);
      editor.addToken(ExpressionTags.denominatorTag);
      editor.addToken("2");
      // With a known exact sine the angle slot is filled with the sine's value instead of "sin(angle)"
      boolean hasTrigMul = false;
      Expression sinAngleRaw;
      if(evaluateTrig && angleValue != null) {
         Expression2 sinEmbedded = TrigFunction.toTerm(angleValue);
         sinAngleRaw = new TrigFunction(TrigFunction.Kind.Sin, sinEmbedded).exactValue();
         if(sinAngleRaw != null) {
            hasTrigMul = true;
            // The angle slot follows "*" directly, so the exact sine bound to it stands for the
            // whole factor.
            editor.addTokenWithPolicy("*", angle, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         } else {
            sinAngleRaw = angleValue;
         }
      } else {
         sinAngleRaw = angleValue;
      }

      if(!hasTrigMul) {
         editor.addToken("*");
         editor.addTokenRanged("sin", angle);
      }

      editor.addToken(ExpressionTags.denominatorEndTag);
      editor.addToken(ExpressionTags.fractionEndTag);
      HashMap<Integer, Expression> replacements = null;
      if(angleValue != null || sideValue != null) {
         replacements = new HashMap<>();
         if(angleValue != null) {
            // The angle key gets the exact sine or the raw angle, matching the branch taken above.
            replacements.put(angle, sinAngleRaw);
         }

         if(sideValue != null) {
            replacements.put(side, sideValue);
         }
      }

      return editor.buildWithValues(replacements);
   }

   /**
    * Builds s = (a + b + c)/2. For example, 3 + 4 + 5 gives s = 6. The editor is built on the
    * first call and reused, with bindings supplied per call.
    */
   public FormattedRow halfPerimeterFormula(Expression sideReplace1, Expression sideReplace2, Expression sideReplace3) {
      // The tokens are appended only once, so later calls reuse the same fraction.
      if(this.halfPerimeterFormulaBuilder == null) {
         this.halfPerimeterFormulaBuilder = new ExpressionEditor(this.steps);
         this.halfPerimeterFormulaBuilder.addToken(this.operatorSymbol(EquationKey.HalfPerimeter.ordinal()));
         this.halfPerimeterFormulaBuilder.addToken(" = ");
         this.halfPerimeterFormulaBuilder.addToken(ExpressionTags.fractionTag);
         this.halfPerimeterFormulaBuilder.addTokenWithPolicy(ExpressionTags.counterTag, EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
         this.halfPerimeterFormulaBuilder.addTokenWithPolicy(" + ", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
         this.halfPerimeterFormulaBuilder.addTokenWithPolicy(" + ", EquationKey.SideC.ordinal(), TokenSpan.BracketPolicy.NotDisplay);
         this.halfPerimeterFormulaBuilder.addToken(ExpressionTags.counterEndTag);
         this.halfPerimeterFormulaBuilder.addToken(ExpressionTags.denominatorTag);
         this.halfPerimeterFormulaBuilder.addToken("2");
         this.halfPerimeterFormulaBuilder.addToken(ExpressionTags.denominatorEndTag);
         this.halfPerimeterFormulaBuilder.addToken(ExpressionTags.fractionEndTag);
      }

      HashMap<Integer, Expression> replacements = null;
      if(sideReplace1 != null || sideReplace2 != null || sideReplace3 != null) {
         replacements = new HashMap<>();
         if(sideReplace1 != null) {
            replacements.put(EquationKey.SideA.ordinal(), sideReplace1);
         }

         if(sideReplace2 != null) {
            replacements.put(EquationKey.SideB.ordinal(), sideReplace2);
         }

         if(sideReplace3 != null) {
            replacements.put(EquationKey.SideC.ordinal(), sideReplace3);
         }
      }

      return this.halfPerimeterFormulaBuilder.buildWithValues(replacements);
   }

   /**
    * Builds P = √(s(s − a)(s − b)(s − c)). For example, s = 6 with sides 3, 4 and 5 gives
    * √(6·3·2·1) = 6. The editor is built on the first call and reused.
    */
   public FormattedRow heronAreaFormula(Expression sideReplace1, Expression sideReplace2, Expression sideReplace3, Expression halfPerimeterReplace) {
      if(this.heronAreaFormulaBuilder == null) {
         this.heronAreaFormulaBuilder = new ExpressionEditor(this.steps);
         this.heronAreaFormulaBuilder.addToken(this.operatorSymbol(EquationKey.Area.ordinal()));
         this.heronAreaFormulaBuilder.addToken(" = ");
         // All four s slots use the HalfPerimeter key, so one map entry below covers each of them.
         this.heronAreaFormulaBuilder.addTokenWithPolicy(ExpressionTags.sqrtTag, EquationKey.HalfPerimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         // Each bracket pair is literal text around an s slot and a side slot. The minus token
         // carries the side slot.
         this.heronAreaFormulaBuilder.addTokenWithPolicy("(", EquationKey.HalfPerimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addTokenWithPolicy("-", EquationKey.SideA.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addToken(")");
         this.heronAreaFormulaBuilder.addTokenWithPolicy("(", EquationKey.HalfPerimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addTokenWithPolicy("-", EquationKey.SideB.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addToken(")");
         this.heronAreaFormulaBuilder.addTokenWithPolicy("(", EquationKey.HalfPerimeter.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addTokenWithPolicy("-", EquationKey.SideC.ordinal(), TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
         this.heronAreaFormulaBuilder.addToken(")");
         this.heronAreaFormulaBuilder.addToken(ExpressionTags.sqrtEndTag);
      }

      HashMap<Integer, Expression> replacements = null;
      if(sideReplace1 != null || sideReplace2 != null || sideReplace3 != null || halfPerimeterReplace != null) {
         replacements = new HashMap<>();
         if(sideReplace1 != null) {
            replacements.put(EquationKey.SideA.ordinal(), sideReplace1);
         }

         if(sideReplace2 != null) {
            replacements.put(EquationKey.SideB.ordinal(), sideReplace2);
         }

         if(sideReplace3 != null) {
            replacements.put(EquationKey.SideC.ordinal(), sideReplace3);
         }

         if(halfPerimeterReplace != null) {
            // The half perimeter is bound separately from the sides. The caller supplies it rather
            // than having it derived here from the side values.
            replacements.put(EquationKey.HalfPerimeter.ordinal(), halfPerimeterReplace);
         }
      }

      return this.heronAreaFormulaBuilder.buildWithValues(replacements);
   }

   /**
    * Same as describeQuantity but passes the rational 1/3 to buildProduct. The one-line local
    * SolutionSteps holds only this element's symbol.
    */
   public String[] describeElement(EquationKey element) {
      SolutionSteps local = new SolutionSteps();
      local.setLines(1, this.operatorSymbol(element.ordinal()));
      ExpressionFormatter2 helper = new ExpressionFormatter2(local);
      return helper.buildProduct(false, null, new RationalExpr(1L, 3L), false);
   }
}
