/*
 * Models a circle given in standard form (x − a)² + (y − b)² = r², in general form x² + y² − A·x −
 * B·y + C = 0, or as a circle plus a point from which tangent lines are sought, and builds
 * translated step-by-step derivations for every value it can work out. Input arrives through
 * validateCell, which routes each value to a setter; onChanged then repeatedly asks isReady which
 * cells can now be derived from the known ids, and isReady runs the matching computation as a side
 * effect. Results are written into fields that all methods share, and where steps are kept they
 * are built between prepareCalculation and endUpdate. Diameter, area and perimeter go through the
 * CircleSolver passed in, and tangent lines are solved with two LineEquation objects and a
 * QuadraticSolver. Once isEnabled holds for the chosen form, buildSteps assembles the final list
 * of named groups.
 */
package app.circle;

import app.core.FormattedRow;
import app.core.FormulaModel;
import app.core.Relation;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TextStyle;
import app.core.ToggleState;
import app.core.TypedText;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionTags;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;
import app.triangle.CircleSolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Each cell value lives in its own field; getCellValue and setCellValue map CircleVariable
 * ordinals onto those fields, while the public setters also call notifyChange with the old value.
 * Calculation nodes are keyed by CircleVariable ordinals, except the standard-form derivation,
 * which uses EquationForm.Standard's value as its key.
 */
public class ConicFigure
   extends FormulaModel
   implements ToggleState
{
   /**
    * The ways the circle can be entered. The form chosen at construction decides which inputs
    * isEnabled requires, which cells the constructor enables, and which title and display lines
    * are used.
    */
   public enum EquationForm
   {
      /**
       * Each constant carries a number that serves as a calculation-node key through getValue2, as
       * in computeStandardCoefficients and buildSteps; 1000, 2000 and 4000 cannot collide with
       * CircleVariable ordinals while that enum has fewer than 1000 constants.
       */
      Standard(1000),
      General(2000),
      Tangent(4000);
      private int value;
      private EquationForm(int value)
      {
         this.value = value;
      }
      /**
       * Returns the number given at construction, for example 1000 for Standard.
       */
      public int getValue2()
      {
         return value;
      }
   }

   /**
    * Diameter, area and perimeter are set by the user through validateCell, or derived from the
    * radius by updateRadialValues.
    */
   private Expression diameter;
   private Expression area;
   private Expression perimeter;
   /**
    * The tangent lines found by buildTangentSteps. resetEquations reuses or creates them, and they
    * are cleared when a case produces fewer than two lines.
    */
   private LineEquation equation1;
   private LineEquation equation2;
   /**
    * Centre coordinates: the values subtracted from x and y in (x − A)² + (y − B)² = r², as
    * getStandardLinesAt prints them.
    */
   private Expression coefficientA;
   private Expression coefficientB;
   /**
    * Written by setRoot1, setRoot2 or setCellValue; a value stored under Root0 also lands in
    * root1.
    */
   private Expression root1;
   private Expression root2;
   /**
    * A point on the circle where one coordinate is given and the other is solved by
    * updateLinkedCoordinate or updateLinkedPoint. The solved field may hold a Variable instead of
    * a number when there are two solutions or none.
    */
   private Expression pointX;
   private Expression pointY;
   /**
    * The point from which tangent lines are drawn; the Tangent form needs both coordinates before
    * isEnabled holds.
    */
   private Expression pointAX;
   private Expression pointAY;
   private Expression pointBX;
   private Expression pointBY;
   private Expression midpointX;
   private Expression midpointY;
   /**
    * Coefficients of the general form x² + y² − A·x − B·y + C = 0, as getGeneralLinesAt prints it.
    * The centre is therefore a = A/2, b = B/2.
    */
   private Expression coefficientGeneralA;
   private Expression coefficientGeneralB;
   private Expression coefficientGeneralC;
   /**
    * Circle radius; getRadiusValue returns NaN while it is null.
    */
   private Expression radius;
   /**
    * Set once by the constructor; no setter exists.
    */
   private EquationForm form;
   /**
    * Builds formatted rows and texts from the same cells and labels this model holds.
    */
   private CircleFormulas helper;
   /**
    * Shared with the caller. It is cleared and reloaded each time a radial value is derived, so
    * values from one derivation are not carried into the next.
    */
   private CircleSolver drawing;

   /**
    * Uses CircleFormulas.createDefinitions() as the cell definitions, then
    * CircleFormulas.getLabels() through the three-argument constructor.
    */
   public ConicFigure(EquationForm form, CircleSolver drawing)
   {
      this(form, drawing, CircleFormulas.createDefinitions());
   }

   public static String getTitle(EquationForm form)
   {
      return formTitle(form);
   }

   /**
    * Chooses a translated title for each form. For Standard and General the last two characters of
    * the translated text are cut off, so those translations must have at least two characters or
    * substring throws.
    */
   public static String formTitle(EquationForm form)
   {
      String r;
      switch (form)
      {
      case Standard:
      {
         String title = Translator.translate("Posta\u0107 kanoniczna I");
         r = title.substring(0, title.length() - 2);
         break;
      }
      case General:
      {
         String title = Translator.translate("Posta\u0107 og\u00F3lna I");
         r = title.substring(0, title.length() - 2);
         break;
      }
      case Tangent:
         r = Translator.translate("Styczna do okr\u0119gu");
         break;
      // The default branch is still needed so the compiler sees r assigned, because a switch over
      // an enum is not checked for exhaustiveness; a null form fails earlier, at the switch
      // itself.
      default:
         r = "";
         break;
      }
      return r;
   }

   /**
    * Rebuilds the nodes list from scratch on each call. The first one or two groups show the
    * entered form and its counterpart, and Tangent stops after its single group. Later groups are
    * added only for values that were both computed and needed: a solved coordinate when the other
    * coordinate is active, the radius steps when a radial quantity was entered, and the centre
    * once a and b exist.
    */
   private void buildSteps()
   {
      nodes = new ArrayList<ItemGroup>();
      ItemGroup node = new ItemGroup();
      if (form == EquationForm.Standard)
      {
         node.setName(ConicFigure.formTitle(EquationForm.Standard));
         node.addItem(new Item(getExtraTexts()));
         nodes.add(node);
         node = new ItemGroup();
         node.setName(ConicFigure.formTitle(EquationForm.General));
         // These lines come from the general coefficients filled by computeGeneralCoefficients;
         // any that are still null are printed as the symbols A, B or C.
         node.addItem(new Item(getDisplayLines(EquationForm.General)));
         nodes.add(node);
      }
      else if (form == EquationForm.General)
      {
         node.setName(ConicFigure.formTitle(EquationForm.General));
         node.addItem(new Item(getExtraTexts()));
         nodes.add(node);
         node = new ItemGroup();
         node.setName(ConicFigure.formTitle(EquationForm.Standard));
         // Shares the steps computeStandardCoefficients recorded under key 1000. onChanged calls
         // buildSteps only after its derivation loop, which is where that node gets filled.
         node.shareItemsFrom(getCalculationNode(EquationForm.Standard
            .getValue2()));
         nodes.add(node);
      }
      else if (form == EquationForm.Tangent)
      {
         node.setName(Translator
            .translate("R\u00F3wnanie stycznej przechodz\u0105cej przez punkt"));
         // buildTangentSteps also rebuilds equation1 and equation2, so this call changes what
         // getEquation1 and getEquation2 return.
         node.shareItemsFrom(buildTangentSteps());
         nodes.add(node);
         return;
      }
      // When x was entered, y was the derived value, so this group copies the PointY derivation;
      // the next block does the reverse for an entered y.
      if ((pointX != null) && (pointY != null)
         && activeIds.contains(CircleVariable.PointX.ordinal()))
      {
         node = new ItemGroup();
         node.setName(Translator.translate("Warto\u015B\u0107 w x"));
         node.addGroupUpTo(
            getCalculationNode(CircleVariable.PointY.ordinal()), 0);
         nodes.add(node);
      }
      if ((pointX != null) && (pointY != null)
         && activeIds.contains(CircleVariable.PointY.ordinal()))
      {
         node = new ItemGroup();
         node.setName(Translator.translate("Warto\u015B\u0107 w y"));
         node.addGroupUpTo(
            getCalculationNode(CircleVariable.PointX.ordinal()), 0);
         nodes.add(node);
      }
      // The Radius node is filled by updateFromRadialValue when diameter, area or perimeter was
      // the input.
      if ((radius != null)
         && (activeIds.contains(CircleVariable.Diameter.ordinal()) || activeIds
            .contains(CircleVariable.Area.ordinal()) || activeIds
            .contains(CircleVariable.Perimeter.ordinal())))
      {
         node = new ItemGroup();
         node.setName(Translator.translate("Promie\u0144 okr\u0119gu"));
         node.shareItemsFrom(getCalculationNode(CircleVariable.Radius
            .ordinal()));
         nodes.add(node);
      }
      // The centre group shows the coordinate template first, then the actual a and b.
      if ((coefficientA != null) && (coefficientB != null))
      {
         node = new ItemGroup();
         node.setName(Translator.translate("\u015Arodek okr\u0119gu"));
         node.addItem(new Item(
            helper.buildPointCoordinate(CircleVariable.MidpointX
               .ordinal())));
         node.addItem(new Item(helper.buildPointCoordinates(
            CircleVariable.MidpointX.ordinal(), coefficientA,
            coefficientB)));
         nodes.add(node);
      }
   }

   /**
    * Derives diameter, perimeter and area from the radius through drawing. Each result goes
    * through the same sequence: prepareCalculation opens the cell's node, the drawing's output and
    * calculation node are copied in, Radius is recorded as the input, and the value and texts are
    * stored before endUpdate closes the cell. A result the drawing leaves null is skipped, so that
    * cell keeps its previous contents. Nothing happens when radius or drawing is null.
    */
   public void updateRadialValues()
   {
      int index;
      if ((radius != null) && (drawing != null))
      {
         index = CircleVariable.Diameter.ordinal();
         // Cleared before setRadius so that, in this call, the radius is the only value drawing
         // receives.
         drawing.clear();
         drawing.setRadius(radius);
         if (drawing.getDiameter() != null)
         {
            prepareCalculation(index);
            ItemGroup node = getCalculationNode(index);
            node.addNormalized(((FormulaModel) drawing).prepareOutput(
               drawing.diameterKey(), 0));
            addFormulaInputs(index,
               new int[] { CircleVariable.Radius.ordinal() });
            setCellValue(index, drawing.getDiameter());
            addNodeAt(index, drawing.getCalculationNode(drawing.diameterKey()), 0);
            setCellTexts(index, drawing.diameterFormula());
            endUpdate(index);
         }
         // index is reassigned before each block, so every block reads and writes only its own
         // cell.
         if (drawing.getPerimeter() != null)
         {
            index = CircleVariable.Perimeter.ordinal();
            prepareCalculation(index);
            ItemGroup node = getCalculationNode(index);
            node.addNormalized(((FormulaModel) drawing).prepareOutput(
               drawing.perimeterKey(), 0));
            addFormulaInputs(index, new int[] { CircleVariable.Radius
               .ordinal() });
            setCellValue(index, drawing.getPerimeter());
            addNodeAt(index, drawing.getCalculationNode(drawing.perimeterKey()), 0);
            setCellTexts(index, drawing.getPerimeterFormula());
            endUpdate(index);
         }
         if (drawing.getArea() != null)
         {
            index = CircleVariable.Area.ordinal();
            prepareCalculation(index);
            ItemGroup node = getCalculationNode(index);
            node.addNormalized(((FormulaModel) drawing).prepareOutput(
               drawing.areaKey(), 0));
            addFormulaInputs(index,
               new int[] { CircleVariable.Radius.ordinal() });
            setCellValue(index, drawing.getArea());
            addNodeAt(index, drawing.getCalculationNode(drawing.areaKey()), 0);
            setCellTexts(index, drawing.areaFormula());
            endUpdate(index);
         }
      }
   }

   /**
    * Converts centre and radius into general coefficients without recording steps or calling
    * notifyChange. C = a² + b² − r²: for centre (1, 2) and r = 3, C = 1 + 4 − 9 = −4, and where
    * the doubling branch is taken A = 2, B = 4. Nothing changes unless a, b and r are all present.
    */
   public void computeGeneralCoefficients()
   {
      if ((coefficientA != null) && (coefficientB != null)
         && (radius != null))
      {
         // When isSimple holds, the coefficient is stored as 0; otherwise it is 2·a, matching −A·x
         // in the general form with A = 2a. The same rule is applied to B below.
         if (coefficientA.isSimple())
            coefficientGeneralA = new RationalExpr(0L);
         else
            coefficientGeneralA = Expression2.product(coefficientA,
               new RationalExpr(2L));
         if (coefficientB.isSimple())
            coefficientGeneralB = new RationalExpr(0L);
         else
            coefficientGeneralB = Expression2.product(coefficientB,
               new RationalExpr(2L));
         coefficientGeneralC = Expression2
            .sum(Expression2.power(coefficientA,
               new Fraction(2L)), Expression2.power(
               coefficientB, new Fraction(2L)),
               Expression2.negate(Expression2.power(radius,
                  new Fraction(2L))));
      }
   }

   /**
    * Works the other way from computeGeneralCoefficients and records the steps: a = A/2, b = B/2
    * and r = √(a² + b² − C). With A = 2, B = 4, C = −4 this gives a = 1, b = 2 and r = √(1 + 4 +
    * 4) = 3. The fields are written directly, so no notifyChange fires. Runs only while isEnabled
    * holds.
    */
   public void computeStandardCoefficients()
   {
      if (this.isEnabled())
      {
         // Key 1000 instead of a CircleVariable ordinal, because this derivation belongs to the
         // form as a whole; buildSteps reads it back for the General form.
         int index = EquationForm.Standard.getValue2();
         prepareCalculation(index);
         ItemGroup node = getCalculationNode(index);
         // For each coefficient the rows appear in the same order: template formula, formula with
         // the general coefficient substituted, then the computed value.
         node.addNormalized(new Item(helper.buildCircleEquationDefault()));
         node.addNormalized(new Item(helper.buildCoefficientFormula(
            CircleVariable.CoefficientA.ordinal())));
         node.addNormalized(new Item(helper.buildCoefficientFormulaWith(
            CircleVariable.CoefficientA.ordinal(), coefficientGeneralA)));
         coefficientA = Expression2.product(coefficientGeneralA,
            new RationalExpr(1L, 2L));
         node.addNormalized(new Item(helper.buildCoefficientValue(
            CircleVariable.CoefficientA.ordinal(), coefficientA)));
         node.addNormalized(new Item(helper.buildCoefficientFormula(
            CircleVariable.CoefficientB.ordinal())));
         node.addNormalized(new Item(helper.buildCoefficientFormulaWith(
            CircleVariable.CoefficientB.ordinal(), coefficientGeneralB)));
         coefficientB = Expression2.product(coefficientGeneralB,
            new RationalExpr(1L, 2L));
         node.addNormalized(new Item(helper.buildCoefficientValue(
            CircleVariable.CoefficientB.ordinal(), coefficientB)));
         node.addNormalized(new Item(helper.buildRadiusFormulaDefault()));
         node.addNormalized(new Item(helper.buildRadiusFormula(
            coefficientGeneralA, coefficientGeneralB,
            coefficientGeneralC)));
         // Exponent 1/2 takes the square root of a² + b² − C, using the a and b just computed.
         radius = Expression2.power(Expression2.sum(Expression2.power(
            coefficientA, new Fraction(2L)), Expression2.power(
            coefficientB, new Fraction(2L)), Expression2
            .negate(coefficientGeneralC)),
            new Fraction(1L, 2L));
         node.addNormalized(new Item(helper.buildCoefficientValue(
            CircleVariable.Radius.ordinal(), radius)));
         // The finished standard equation closes the node in bold.
         node.addNormalized(new Item(getDisplayLines(EquationForm.Standard),
            0, 0, TextStyle.NormalBold));
         endUpdate(index);
      }
   }

   /**
    * Finds the tangent lines from point (px, py) to the circle and returns their derivation as a
    * new group. It compares d² = (px − a)² + (py − b)² with r². Equal means one tangent at the
    * point, smaller means none, and larger means the slope method, which gives up to two lines.
    * equation1 and equation2 are rebuilt or cleared as a side effect, and an empty group comes
    * back while isEnabled is false.
    */
   public ItemGroup buildTangentSteps()
   {
      ItemGroup steps = new ItemGroup();
      if (isEnabled())
      {
         // squared distance of the point from the centre
         Expression distance =
            Expression2.add(Expression2.power(
               Expression2.add(pointAX, Expression2.negate(coefficientA)),
               new Fraction(2L)), Expression2.power(
               Expression2.add(pointAY, Expression2.negate(coefficientB)),
               new Fraction(2L)));
         // Example: centre (0, 0), r = 5 and point (3, 4) give d² = 9 + 16 = 25 = r², so the
         // on-circle branch runs.
         Expression radiusSquared =
            Expression2.power(radius, new Fraction(2L));
         // The same approximate test chooses the line form here and the branch below. The
         // on-circle case uses General form because that tangent can be vertical (for example at
         // point (5, 0)), which slope-intercept form cannot express.
         if (MathUtils.isApproxEqual(distance.getValue(),
            radiusSquared.getValue()))
            resetEquations(LineEquation.LineForm.General);
         else
            switchToSlopeIntercept();
         // Shows the circle equation, the point, and the circle equation with the point
         // substituted for x and y.
         steps.addItem(new Item(getDisplayLines(EquationForm.Standard)));
         steps.addItem(new Item(equation1.getFormatter().pointCoordinatesFormula(
            LinearProblem.PointAX.ordinal(), pointAX, pointAY)));
         steps.addItem(new Item(getStandardLinesAt(coefficientA, coefficientB,
            radius, pointAX, pointAY)));
         if (MathUtils.isApproxEqual(distance.getValue(),
            radiusSquared.getValue()))
         {
            // point lies on circle
            steps.addItem(new Item(helper.buildLineText(distance.toStrings(),
               radiusSquared)));
            String[] onCircle =
            { Translator.translate("Punkt le\u017Cy na okr\u0119gu") };
            steps.addItem(new Item(onCircle, 0, 0));
            steps.addItem(new Item(helper
               .buildCircleEquationWithPointsDefault()));
            // tangentSum builds (px − a)(x − a) + (py − b)(y − b); in the example this is 3x + 4y,
            // and subtracting r² = 25 below gives 3x + 4y − 25 = 0.
            Expression tangent =
               tangentSum(coefficientA, coefficientB, pointAX, pointAY);
            steps.addItem(new Item(helper.buildLineText(tangent.toStrings(),
               radiusSquared)));
            Variable x =
               new Variable(helper.getXName(), helper.getXRootNames());
            Variable y =
               new Variable(helper.getYName(), helper.getYRootNames());
            tangent.reset();
            Expression equation =
               Expression2.add(tangent, Expression2.negate(radiusSquared));
            steps.addItem(new Item(helper.buildLineText(equation.toStrings(),
               new RationalExpr(0L))));
            // The coefficients of x and y and the remaining constant become the line's general A,
            // B and C, and a null one is taken as 0. For point (5, 0) on the same circle the
            // equation is 5x − 25 = 0, so B = 0.
            Expression coefficientX = Expression2.coefficientOf(equation, x);
            Expression coefficientY = Expression2.coefficientOf(equation, y);
            Expression constant =
               Expression2.withoutVariable(Expression2.withoutVariable(
                  equation, x.getName()), y.getName());
            equation1.setCoefficientGeneralA(coefficientX == null
               ? new RationalExpr(0L) : coefficientX);
            equation1.setCoefficientGeneralB(coefficientY == null
               ? new RationalExpr(0L) : coefficientY);
            equation1.setCoefficientGeneralC(constant == null
               ? new RationalExpr(0L) : constant);
            // With B ≈ 0 the line is vertical and is shown in general form; otherwise its slope
            // form is shown.
            if (MathUtils.isApproxEqual(equation1.getCoefficientGeneralB()
               .getValue(), 0.0))
               steps.addItem(new Item(equation1.getGeneralTexts(), 0, 0,
                  TextStyle.NormalBold));
            else
               steps.addItem(new Item(equation1.getFormatter()
                  .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                     equation1.getCoefficientTexts()), 0, 0,
                     TextStyle.NormalBold));
            // Only one tangent exists at a point on the circle, so the second line is emptied.
            equation2.clear();
         }
         else if (MathUtils.isLess(distance.getValue(),
            radiusSquared.getValue()))
         {
            // Inside the circle, for example point (1, 1) with r = 5 gives 2 < 25: only the
            // relation and a no-solution message are added, and both lines keep the state
            // switchToSlopeIntercept gave them.
            steps.addItem(new Item(helper.formatLinesRelation(
               distance.toStrings(), radiusSquared.toStrings(),
               Relation.LessThan)));
            String[] inside =
            { Translator.translate("Brak rozwi\u0105za\u0144"), " - ",
               Translator
                  .translate("punkt le\u017Cy wewn\u0105trz okr\u0119gu") };
            steps.addItem(new Item(inside, 0, 0));
         }
         else
         {
            // Outside the circle, the slope method is used. The line y = a·x + b passes through
            // the point, so b = py − a·px, and its distance from the centre must equal r. The
            // steps below turn that condition into an equation in the unknown slope a.
            steps.addItem(new Item(helper.formatLinesRelation(
               distance.toStrings(), radiusSquared.toStrings(),
               Relation.GreaterThan)));
            String[] outside =
            { Translator.translate("Punkt le\u017Cy poza okr\u0119giem") };
            steps.addItem(new Item(outside, 0, 0));
            String[] twoSolutions =
            { Translator.translate("Dwa rozwi\u0105zania") };
            steps.addItem(new Item(twoSolutions, 0, 0));
            steps.addItem(new Item(equation1.getFormatter()
               .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                  equation1.buildSlopeTexts(null, null, false))));
            // Gives equation1 the point before buildSlopeTextsWithScale prints py = a·px + b.
            equation1.setPointAX(pointAX);
            equation1.setPointAY(pointAY);
            steps.addItem(new Item(helper.buildEquationText(
               pointAY.toStrings(),
               equation1.buildSlopeTextsWithScale(null, null, false, pointAX))));
            // slope and slopeSquared are the unknown a and a² as Variables captioned from the
            // line's CoefficientA texts; coefficientOf later matches terms of the squared equation
            // against them.
            Variable slope =
               new Variable("a", equation1.getModel().getLines(
                  LinearProblem.CoefficientA.ordinal()));
            Variable slopeSquared =
               new Variable("a", equation1.getModel().getLines(
                  LinearProblem.CoefficientA.ordinal()), new Fraction(
                  2L));
            // b = y - a * x for the given point
            Expression2 intercept =
               new Expression2(Expression2.product(
                  Expression2.negate(pointAX), slope), Expression2.Operator.Addition);
            // intercept now holds −px·a + py and keeps a unevaluated, so each solved slope can be
            // substituted into it later.
            intercept.addTerm(pointAY.clone());
            intercept.normalizeAll();
            steps.addItem(new Item(equation1.getFormatter()
               .buildCoefficientValue(
                  LinearProblem.CoefficientB.ordinal(), intercept)));
            intercept.reset();
            equation1.setCoefficientB(intercept);
            steps.addItem(new Item(equation1.getFormatter()
               .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                  equation1.buildSlopeTexts(null, intercept, false))));
            // Writes y = a·x + b in general form as a·x − y + b = 0: general A is the unknown
            // slope, B is −1 and C is the intercept.
            equation1.setCellValue(LinearProblem.CoefficientGeneralA.ordinal(),
               slope.clone());
            equation1.setCellValue(LinearProblem.CoefficientGeneralB.ordinal(),
               new RationalExpr(-1L));
            equation1.setCellValue(LinearProblem.CoefficientGeneralC.ordinal(),
               intercept.clone());
            steps.addItem(new Item(equation1.buildGeneralYTexts(equation1
               .getCoefficientGeneralA(), equation1
               .getCoefficientGeneralB(), equation1
               .getCoefficientGeneralC())));
            // The following rows show the point-to-line distance set equal to r: first in symbols,
            // then with the centre's coordinates, then with the line's coefficients substituted.
            steps.addItem(new Item(helper.buildLineRadiusFormula(
               equation1.getFormatter().pointLineDistanceExpression(true)
                  .toStrings(), radius, null, false)));
            steps.addItem(new Item(equation1.getFormatter()
               .pointCoordinatesFormula(
                  LinearProblem.MidpointX.ordinal(), coefficientA,
                  coefficientB)));
            steps.addItem(new Item(helper.buildLineRadiusFormula(equation1
               .getFormatter().pointLineDistanceFormula(null, null,
                  equation1.getCoefficientGeneralA(), equation1
                     .getCoefficientGeneralB(), equation1
                     .getCoefficientGeneralC(), true).toStrings(), radius,
                     null, false)));
            steps.addItem(new Item(helper.buildLineRadiusFormula(equation1
               .getFormatter().pointLineDistanceFormula(coefficientA,
                  coefficientB, equation1.getCoefficientGeneralA(),
                  equation1.getCoefficientGeneralB(), equation1
                     .getCoefficientGeneralC(), true).toStrings(), radius,
                     null, false)));
            // The distance formula's numerator A·cx + B·cy + C, with (cx, cy) the centre; here
            // that is a·cx − cy + (py − a·px).
            Expression numerator =
               Expression2.sum(Expression2.product(equation1
                  .getCoefficientGeneralA(), coefficientA),
                  Expression2.product(equation1
                     .getCoefficientGeneralB(), coefficientB), equation1
                     .getCoefficientGeneralC());
            // The denominator is built as (a² + B²)^(1/2): it starts from a² with exponent 1/2,
            // and B² = (−1)² is added as a second term.
            Expression2 denominator =
               new Expression2(Expression2.power(slope, new Fraction(2L)),
                  Expression2.Operator.Addition, new Fraction(1L, 2L));
            denominator.addTerm(Expression2.power(
               equation1.getCoefficientGeneralB(), new Fraction(2L)));
            steps.addItem(new Item(helper.formatWithComments(
               ExpressionTags.fractionTokens(
                  ExpressionTags.wrapInMarkers(numerator.toStrings()),
                  denominator.toStrings()), radius.toStrings(),
                  denominator.toStrings(), new String[] { "*" })));
            // Multiplying out |numerator| / √(a² + 1) = r gives |numerator| = r·√(a² + 1); this
            // row is shown with the squaring exponent as a comment.
            Expression2 product =
               new Expression2(radius.clone(), Expression2.Operator.Multiplication);
            product.addTerm(denominator);
            steps.addItem(new Item(helper.formatWithComments(
               ExpressionTags.wrapInMarkers(numerator.toStrings()),
               product.toStrings(), new String[0], new String[] {
                     ExpressionTags.powTag, "2",
                     ExpressionTags.powEndTag })));
            // Squaring both sides: the next two statements set the denominator's exponent to 1 and
            // replace r with r² in place, so product becomes r²·(a² + 1).
            Expression numeratorSquared =
               Expression2.power(numerator, new Fraction(2L));
            denominator.setFraction(new Fraction(1L));
            product.getTerms().set(0, Expression2
               .power(radius, new Fraction(2L)));
            steps.addItem(new Item(helper.buildEquationText(
               numeratorSquared.toStrings(), product.toStrings())));
            product.reset();
            // difference = r²(a² + 1) − numerator², a quadratic in a. Example: centre (0, 0), r =
            // 1 and point (2, 0) give numerator −2a and difference a² + 1 − 4a² = 1 − 3a², so a =
            // ±1/√3.
            Expression difference =
               Expression2.add(product, Expression2.negate(numeratorSquared));
            steps.addItem(new Item(helper.buildLineText(difference.toStrings(),
               new RationalExpr(0L))));
            // A null quadraticA sends the work to the linear branch further down, which solves for
            // a directly.
            Expression quadraticA =
               Expression2.coefficientOf(difference, slopeSquared);
            Expression quadraticB = Expression2.coefficientOf(difference, slope);
            Expression quadraticC =
               Expression2.withoutVariable(difference, slope.getName());
            if (quadraticA != null)
            {
               // The solver's captions come from the line's CoefficientA texts, so its steps print
               // the slope symbol instead of its default name.
               QuadraticSolver solver =
                  new QuadraticSolver(QuadraticSolver.FormType.Standard);
               solver.getFormatter().setCoefficientText(
                  equation1.getModel().getTexts(
                     LinearProblem.CoefficientA.ordinal()));
               // Missing B or C terms default to 0.
               solver.setCoefficientA(quadraticA == null
                  ? new RationalExpr(0L) : quadraticA);
               solver.setCoefficientB(quadraticB == null
                  ? new RationalExpr(0L) : quadraticB);
               solver.setCoefficientC(quadraticC == null
                  ? new RationalExpr(0L) : quadraticC);
               steps.addItem(new Item(helper.buildLineText(
                  difference.toStrings(), new RationalExpr(0L))));
               steps.addItem(solver.getZeroRow());
               steps.addGroupUpTo(solver.getCalculationNode(
                  Parameter.Discriminant.ordinal()), 0);
               steps.addGroupUpTo(solver.getCalculationNode(
                  Parameter.DiscriminantSquareRoot.ordinal()), 0);
               // The discriminant sets the count: zero gives one line, positive gives two, and
               // negative gives none, in which case both lines are cleared.
               if (!solver.isDiscriminantNegative())
               {
                  if (solver.isDiscriminantZero())
                  {
                     // one tangent line
                     steps.addGroupUpTo(solver.getCalculationNode(
                        Parameter.Root0.ordinal()), 0);
                     // Substitutes the single slope into b = py − a·px; the row is shown both
                     // before and after reset().
                     Expression slopeValue = solver.getRoot1();
                     intercept.applyOperator(slope.getName(), slopeValue);
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(
                           LinearProblem.CoefficientB.ordinal(), intercept)));
                     intercept.reset();
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(
                           LinearProblem.CoefficientB.ordinal(), intercept)));
                     // equation1 is cleared and then takes the solved slope and intercept;
                     // equation2 is cleared because only one line results.
                     equation1.clear();
                     equation1.setCoefficientA(slopeValue);
                     equation1.setCoefficientB(intercept);
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                           equation1.getCoefficientTexts()), 0, 0,
                           TextStyle.NormalBold));
                     equation2.clear();
                  }
                  else
                  {
                     // two tangent lines
                     steps.addGroupUpTo(solver.getCalculationNode(
                        Parameter.Root1.ordinal()), 0);
                     steps.addGroupUpTo(solver.getCalculationNode(
                        Parameter.Root2.ordinal()), 0);
                     String[] twoSolutionsHeader =
                     { Translator.translate("Dwa rozwi\u0105zania:") };
                     new Variable("2s", new String[] { Translator
                        .translate("Dwa rozwi\u0105zania") });
                     steps.addItem(new Item(twoSolutionsHeader, 0, 0));
                     // The intercept template is cloned before any substitution. The clone takes
                     // root 1 and the original takes root 2, so both start from b = py − a·px. In
                     // the example, a = 1/√3 gives b = −2/√3, and a = −1/√3 gives b = 2/√3.
                     Expression2 firstIntercept =
                        (Expression2) intercept.clone();
                     firstIntercept.applyOperator(slope.getName(),
                        solver.getRoot1());
                     steps.addItem(new Item(equation1.getFormatter()
                        .formatStepFlag(
                           LinearProblem.CoefficientB.ordinal(),
                           firstIntercept, null, false)));
                     firstIntercept.reset();
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(
                           LinearProblem.CoefficientB.ordinal(),
                           firstIntercept)));
                     // This substitution changes intercept itself, which is why the clone had to
                     // be taken first.
                     intercept.applyOperator(slope.getName(),
                        solver.getRoot2());
                     steps.addItem(new Item(equation1.getFormatter()
                        .formatStepFlag(
                           LinearProblem.CoefficientB.ordinal(), intercept,
                           null, false)));
                     intercept.reset();
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(
                           LinearProblem.CoefficientB.ordinal(), intercept)));
                     // equation1 gets root 1 with the first intercept; equation2 gets root 2 with
                     // the second.
                     equation1.clear();
                     equation1.setCoefficientA(solver.getRoot1());
                     equation1.setCoefficientB(firstIntercept);
                     steps.addItem(new Item(equation1.getFormatter()
                        .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                           equation1.getCoefficientTexts()), 0, 0,
                           TextStyle.NormalBold));
                     equation2.clear();
                     equation2.setCoefficientA(solver.getRoot2());
                     equation2.setCoefficientB(intercept);
                     steps.addItem(new Item(equation2.getFormatter()
                        .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                           equation2.getCoefficientTexts()), 0, 0,
                           TextStyle.NormalBold));
                  }
               }
               else
               {
                  // no solutions
                  steps.addGroupUpTo(solver.getCalculationNode(
                     Parameter.Root1.ordinal()), 0);
                  new Variable("0s", new String[] { Translator
                     .translate("Brak rozwi\u0105za\u0144") });
                  // With no real slope, both lines are cleared.
                  equation1.clear();
                  equation2.clear();
               }
            }
            else
            {
               // linear equation in the slope
               Expression slopeValue =
                  Expression2.divide(Expression2.negate(quadraticC == null
                     ? new RationalExpr(0L) : quadraticC), quadraticB);
               // With no a² term, the equation B·a + C = 0 gives a = −C/B. Example: centre (0, 0),
               // r = 1 and point (1, 2) give numerator 2 − a and difference a² + 1 − (2 − a)² = 4a
               // − 3, so a = 3/4 and b = 2 − 3/4 = 5/4.
               slopeValue.reset();
               steps.addItem(new Item(helper.buildEquationText(slope
                  .toStrings(), slopeValue.toStrings())));
               intercept.applyOperator(slope.getName(), slopeValue);
               steps.addItem(new Item(equation1.getFormatter()
                  .buildCoefficientValue(
                     LinearProblem.CoefficientB.ordinal(), intercept)));
               intercept.reset();
               steps.addItem(new Item(equation1.getFormatter()
                  .buildCoefficientValue(
                     LinearProblem.CoefficientB.ordinal(), intercept)));
               // equation1 holds the single sloped tangent found this way.
               equation1.clear();
               equation1.setCoefficientA(slopeValue);
               equation1.setCoefficientB(intercept);
               steps.addItem(new Item(equation1.getFormatter()
                  .buildCoefficientValue(LinearProblem.PointY.ordinal(),
                     equation1.getCoefficientTexts()), 0, 0,
                     TextStyle.NormalBold));
               // vertical tangent x = pointAX
               if (MathUtils.isApproxEqual(coefficientA.getValue()
                  + radius.getValue(), pointAX.getValue())
                  || MathUtils.isApproxEqual(coefficientA.getValue()
                     - radius.getValue(), pointAX.getValue()))
               {
                  // A second, vertical tangent x = px exists when px lies exactly r to the left or
                  // right of the centre. In the example 0 + 1 = 1, so equation2 becomes 1·x + 0·y
                  // − 1 = 0.
                  equation2.clear();
                  equation2.setCoefficientGeneralA(new RationalExpr(1L));
                  equation2.setCoefficientGeneralB(new RationalExpr(0L));
                  equation2.setCoefficientGeneralC(Expression2.negate(pointAX));
                  // The vertical line is printed in bold as the value of x.
                  steps.addItem(new Item(helper.buildCoefficientValue(
                     CircleVariable.PointX.ordinal(), pointAX), 0, 0,
                     TextStyle.NormalBold));
               }
            }
         }
      }
      return steps;
   }

   public Expression getCoefficientA()
   {
      return coefficientA;
   }

   /**
    * Returns NaN while coefficientA is null; the other …Value getters behave the same way for
    * their fields.
    */
   public double getCoefficientAValue()
   {
      if (coefficientA != null)
         return coefficientA.getValue();
      else
         return Double.NaN;
   }

   public Expression getCoefficientB()
   {
      return coefficientB;
   }

   public double getCoefficientBValue()
   {
      if (coefficientB != null)
         return coefficientB.getValue();
      else
         return Double.NaN;
   }

   public Expression getCoefficientGeneralA()
   {
      return coefficientGeneralA;
   }

   public Expression getCoefficientGeneralB()
   {
      return coefficientGeneralB;
   }

   public Expression getCoefficientGeneralC()
   {
      return coefficientGeneralC;
   }

   public LineEquation getEquation1()
   {
      // Returns null when no line exists, or when the line has neither a slope-form a nor a
      // general A; getEquation2 applies the same test to the second line.
      if ((equation1 == null) || (equation1.getCoefficientA() == null)
         && (equation1.getCoefficientGeneralA() == null))
         return null;
      return equation1;
   }

   public LineEquation getEquation2()
   {
      if ((equation2 == null) || (equation2.getCoefficientA() == null)
         && (equation2.getCoefficientGeneralA() == null))
         return null;
      return equation2;
   }

   public Expression getMidpointX()
   {
      return midpointX;
   }

   public Expression getMidpointY()
   {
      return midpointY;
   }

   public Expression getPointAX()
   {
      return pointAX;
   }

   public double getPointAXValue()
   {
      if (pointAX != null)
         return pointAX.getValue();
      else
         return Double.NaN;
   }

   public Expression getPointAY()
   {
      return pointAY;
   }

   public double getPointAYValue()
   {
      if (pointAY != null)
         return pointAY.getValue();
      else
         return Double.NaN;
   }

   public Expression getPointBX()
   {
      return pointBX;
   }

   public Expression getPointBY()
   {
      return pointBY;
   }

   public Expression getPointX()
   {
      return pointX;
   }

   public Expression getPointY()
   {
      return pointY;
   }

   /**
    * Stores the new radius and passes the new and old values to notifyChange under the Radius id;
    * the other public setters follow this pattern with their own ids.
    */
   public void setRadius(Expression radius)
   {
      Expression oldValue = this.radius;
      this.radius = radius;
      notifyChange(CircleVariable.Radius.ordinal(), this.radius, oldValue);
   }

   /**
    * True once the centre and the radius are finite numbers, so the circle can be drawn.
    */
   public boolean isDrawable()
   {
      return !MathUtils.isOverflow(getCoefficientAValue())
         && !MathUtils.isOverflow(getCoefficientBValue())
         && !MathUtils.isOverflow(getRadiusValue());
   }

   public double getRadiusValue()
   {
      if (this.radius != null)
         return this.radius.getValue();
      else
         return Double.NaN;
   }

   /**
    * Nulls every value field and then clears the base class; equation1, equation2, form, helper
    * and drawing are kept.
    */
   @Override
   public void clear()
   {
      coefficientA = null;
      coefficientB = null;
      pointAX = null;
      pointAY = null;
      coefficientGeneralA = null;
      coefficientGeneralB = null;
      pointX = null;
      pointY = null;
      midpointX = null;
      midpointY = null;
      coefficientGeneralC = null;
      pointBX = null;
      pointBY = null;
      root1 = null;
      root2 = null;
      area = null;
      radius = null;
      diameter = null;
      perimeter = null;
      super.clear();
   }

   public void setDiameter(Expression diameter)
   {
      Expression oldValue = this.diameter;
      this.diameter = diameter;
      notifyChange(CircleVariable.Diameter.ordinal(), this.diameter,
         oldValue);
   }

   public Expression getRoot1()
   {
      return root1;
   }

   public Expression getRoot2()
   {
      return root2;
   }

   public EquationForm getForm()
   {
      return form;
   }

   public void setCoefficientA(Expression coefficientA)
   {
      Expression oldValue = this.coefficientA;
      this.coefficientA = coefficientA;
      notifyChange(CircleVariable.CoefficientA.ordinal(),
         this.coefficientA, oldValue);
   }

   /**
    * Prepares both tangent lines in slope-intercept form, reusing a line already in that form.
    */
   public void switchToSlopeIntercept()
   {
      resetEquations(LineEquation.LineForm.SlopeIntercept);
   }

   public void setCoefficientB(Expression coefficientB)
   {
      Expression oldValue = this.coefficientB;
      this.coefficientB = coefficientB;
      notifyChange(CircleVariable.CoefficientB.ordinal(),
         this.coefficientB, oldValue);
   }

   public void setCoefficientGeneralA(Expression coefficientGeneralA)
   {
      Expression oldValue = this.coefficientGeneralA;
      this.coefficientGeneralA = coefficientGeneralA;
      notifyChange(CircleVariable.CoefficientGeneralA.ordinal(),
         this.coefficientGeneralA, oldValue);
   }

   public void setCoefficientGeneralB(Expression coefficientGeneralB)
   {
      Expression oldValue = this.coefficientGeneralB;
      this.coefficientGeneralB = coefficientGeneralB;
      notifyChange(CircleVariable.CoefficientGeneralB.ordinal(),
         this.coefficientGeneralB, oldValue);
   }

   public void setCoefficientGeneralC(Expression coefficientGeneralC)
   {
      Expression oldValue = this.coefficientGeneralC;
      this.coefficientGeneralC = coefficientGeneralC;
      notifyChange(CircleVariable.CoefficientGeneralC.ordinal(),
         this.coefficientGeneralC, oldValue);
   }

   public void setMidpointX(Expression midpointX)
   {
      Expression oldValue = this.midpointX;
      this.midpointX = midpointX;
      notifyChange(CircleVariable.MidpointX.ordinal(), this.midpointX,
         oldValue);
   }

   public void setMidpointY(Expression midpointY)
   {
      Expression oldValue = this.midpointY;
      this.midpointY = midpointY;
      notifyChange(CircleVariable.MidpointY.ordinal(), this.midpointY,
         oldValue);
   }

   public void setPointAX(Expression pointAX)
   {
      Expression oldValue = this.pointAX;
      this.pointAX = pointAX;
      notifyChange(CircleVariable.PointAX.ordinal(), this.pointAX,
         oldValue);
   }

   public void setPointAY(Expression pointAY)
   {
      Expression oldValue = this.pointAY;
      this.pointAY = pointAY;
      notifyChange(CircleVariable.PointAY.ordinal(), this.pointAY,
         oldValue);
   }

   public void setPointBX(Expression pointBX)
   {
      Expression oldValue = this.pointBX;
      this.pointBX = pointBX;
      notifyChange(CircleVariable.PointBX.ordinal(), this.pointBX,
         oldValue);
   }

   public void setPointBY(Expression pointBY)
   {
      Expression oldValue = this.pointBY;
      this.pointBY = pointBY;
      notifyChange(CircleVariable.PointBY.ordinal(), this.pointBY,
         oldValue);
   }

   public void setPointX(Expression pointX)
   {
      Expression oldValue = this.pointX;
      this.pointX = pointX;
      notifyChange(CircleVariable.PointX.ordinal(), this.pointX,
         oldValue);
   }

   public void setPointY(Expression pointY)
   {
      Expression oldValue = this.pointY;
      this.pointY = pointY;
      notifyChange(CircleVariable.PointY.ordinal(), this.pointY,
         oldValue);
   }

   @Override
   public String getTitle()
   {
      return getTitle(form);
   }

   public void setRoot2(Expression root2)
   {
      Expression oldValue = this.root2;
      this.root2 = root2;
      notifyChange(CircleVariable.Root2.ordinal(), this.root2, oldValue);
   }

   /**
    * Derivation driver, run after a change. recalculateAll runs first, then known starts as the
    * active ids plus the pending ids. Each pass offers every derivable cell to isReady, which both
    * tests and performs the derivation, and a branch that fires marks its results pending. After
    * each pass known is extended with pendingIds, and isReady refuses any id already in known, so
    * the loop repeats only while some branch in the last pass fired.
    */
   @Override
   @SuppressWarnings("unchecked")
   protected void onChanged()
   {
      recalculateAll();
      // The casts are unchecked because clone() returns Object. Working on copies lets known grow
      // without altering activeIds or pendingIds.
      ArrayList<Integer> known =
         (ArrayList<Integer>) activeIds.clone();
      known.addAll((ArrayList<Integer>) pendingIds.clone());
      boolean changed;
      do
      {
         changed = false;
         // Example: with A, B and C entered, the first pass derives a, b and r here; the next pass
         // finds Radius in known, so Diameter becomes ready.
         if (isReady(CircleVariable.CoefficientA, known))
         {
            // One standard-coefficient derivation yields a, b and r together, so all three are
            // marked.
            markPending(CircleVariable.CoefficientA.ordinal());
            markPending(CircleVariable.CoefficientB.ordinal());
            markPending(CircleVariable.Radius.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.Root0, known))
         {
            markPending(CircleVariable.Root0.ordinal());
            changed = true;
         }
         // Each general coefficient is tested on its own. Because known is refreshed only at the
         // end of a pass, all three tests fire in the same pass, and each reruns
         // computeGeneralCoefficients for all three.
         if (isReady(CircleVariable.CoefficientGeneralA, known))
         {
            markPending(CircleVariable.CoefficientGeneralA.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.CoefficientGeneralB, known))
         {
            markPending(CircleVariable.CoefficientGeneralB.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.CoefficientGeneralC, known))
         {
            markPending(CircleVariable.CoefficientGeneralC.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.Diameter, known))
         {
            markPending(CircleVariable.Diameter.ordinal());
            markPending(CircleVariable.Perimeter.ordinal());
            markPending(CircleVariable.Area.ordinal());
            changed = true;
         }
         // A radius derived from diameter, perimeter or area also yields the other radial values
         // through updateFromRadialValue; of those, only the ones the user did not enter are
         // marked.
         if (isReady(CircleVariable.Radius, known))
         {
            markPending(CircleVariable.Radius.ordinal());
            if (!activeIds.contains(CircleVariable.Diameter.ordinal()))
               markPending(CircleVariable.Diameter.ordinal());
            if (!activeIds.contains(CircleVariable.Perimeter.ordinal()))
               markPending(CircleVariable.Perimeter.ordinal());
            if (!activeIds.contains(CircleVariable.Area.ordinal()))
               markPending(CircleVariable.Area.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.PointX, known))
         {
            markPending(CircleVariable.PointX.ordinal());
            changed = true;
         }
         if (isReady(CircleVariable.PointY, known))
         {
            markPending(CircleVariable.PointY.ordinal());
            changed = true;
         }
         // Without this refresh, isReady would keep accepting the same ids and the loop would not
         // end.
         known.addAll((ArrayList<Integer>) pendingIds.clone());
      } while (changed);
      // Steps are assembled only once the chosen form has its required inputs.
      if (isEnabled())
         buildSteps();
   }

   /**
    * A result worked out in the figure's derivation (the centre and radius read from the general
    * equation, say) has no calculation of its own: its steps are the whole derivation.
    */
   @Override
   public LinkedHashMap<Integer, ItemGroup> getNodeMap(int cellId)
   {
      return withDerivation(cellId, super.getNodeMap(cellId));
   }

   /**
    * Reference groups built from helper's default rows (standard equation, general equation,
    * centre, radius) and from the drawing's diameter, area and perimeter rows. resolveDependencies
    * is applied to each drawing row against the drawing's model before it is added.
    */
   @Override
   public ArrayList<ItemGroup> getExtraNodes()
   {
      ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();
      ItemGroup group = new ItemGroup();
      group.setName(getTitle(EquationForm.Standard));
      FormattedRow row = helper.buildCircleEquationDefault();
      group.addItem(new Item(row));
      groups.add(group);
      group = new ItemGroup();
      group.setName(getTitle(EquationForm.General));
      row = helper.buildGeneralLineEquationDefault();
      group.addItem(new Item(row));
      groups.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("\u015Arodek okr\u0119gu"));
      row = helper.buildPointCoordinate(CircleVariable.MidpointX.ordinal());
      group.addItem(new Item(row));
      groups.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Promie\u0144 okr\u0119gu"));
      row = helper.buildRadiusFormulaDefault();
      group.addItem(new Item(row));
      groups.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Okr\u0105g"));
      row = drawing.getFormatter().diameter();
      resolveDependencies(row, drawing.getModel());
      group.addItem(new Item(row));
      row = drawing.getFormatter().area();
      resolveDependencies(row, drawing.getModel());
      group.addItem(new Item(row));
      row = drawing.getFormatter().perimeter();
      resolveDependencies(row, drawing.getModel());
      group.addItem(new Item(row));
      groups.add(group);
      return groups;
   }

   /**
    * The display lines of the form chosen at construction.
    */
   @Override
   public String[] getExtraTexts()
   {
      return getDisplayLines(form);
   }

   public ConicFigure(EquationForm form, CircleSolver drawing, SolutionSteps cells)
   {
      this(form, drawing, cells, CircleFormulas.getLabels());
   }

   public Expression getRadius()
   {
      return radius;
   }

   public void setRoot1(Expression root1)
   {
      Expression oldValue = this.root1;
      this.root1 = root1;
      notifyChange(CircleVariable.Root1.ordinal(), this.root1, oldValue);
   }

   /**
    * cells and labels are stored before helper is built from them, and the drawing's radial
    * captions are replaced with this model's cell texts. MidpointX and MidpointY are enabled for
    * every form. The cells each form's list leaves out include the inputs isEnabled requires for
    * that form.
    */
   public ConicFigure(EquationForm form, CircleSolver drawing, SolutionSteps cells,
      LinkedHashMap<Integer, String> labels)
   {
      this.form = form;
      this.cells = cells;
      this.labels = labels;
      helper = new CircleFormulas(this.cells, this.labels);
      this.drawing = drawing;
      this.drawing
         .getModel()
         .updateLines(this.drawing.perimeterKey(),
            this.cells.getTexts(CircleVariable.Perimeter.ordinal()));
      this.drawing.getModel().updateLines(this.drawing.areaKey(),
         this.cells.getTexts(CircleVariable.Area.ordinal()));
      this.drawing.getModel().updateLines(this.drawing.diameterKey(),
         this.cells.getTexts(CircleVariable.Diameter.ordinal()));
      this.drawing.getModel().updateLines(this.drawing.radiusKey(),
         this.cells.getTexts(CircleVariable.Radius.ordinal()));
      setCellEnabled(CircleVariable.MidpointX.ordinal(), true);
      setCellEnabled(CircleVariable.MidpointY.ordinal(), true);
      switch (form)
      {
      case Standard:
         setCellEnabled(CircleVariable.Root0.ordinal(), true);
         setCellEnabled(CircleVariable.Root1.ordinal(), true);
         setCellEnabled(CircleVariable.Root2.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralA.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralB.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralC.ordinal(), true);
         setCellEnabled(CircleVariable.PointBX.ordinal(), true);
         setCellEnabled(CircleVariable.PointBY.ordinal(), true);
         setCellEnabled(CircleVariable.PointAX.ordinal(), true);
         setCellEnabled(CircleVariable.PointAY.ordinal(), true);
         setCellEnabled(CircleVariable.Midpoint.ordinal(), true);
         break;
      case General:
         setCellEnabled(CircleVariable.Root0.ordinal(), true);
         setCellEnabled(CircleVariable.Root1.ordinal(), true);
         setCellEnabled(CircleVariable.Root2.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientA.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientB.ordinal(), true);
         setCellEnabled(CircleVariable.Radius.ordinal(), true);
         setCellEnabled(CircleVariable.Area.ordinal(), true);
         setCellEnabled(CircleVariable.Perimeter.ordinal(), true);
         setCellEnabled(CircleVariable.Diameter.ordinal(), true);
         setCellEnabled(CircleVariable.PointBX.ordinal(), true);
         setCellEnabled(CircleVariable.PointBY.ordinal(), true);
         setCellEnabled(CircleVariable.PointAX.ordinal(), true);
         setCellEnabled(CircleVariable.PointAY.ordinal(), true);
         setCellEnabled(CircleVariable.Midpoint.ordinal(), true);
         break;
      case Tangent:
         setCellEnabled(CircleVariable.Root0.ordinal(), true);
         setCellEnabled(CircleVariable.Root1.ordinal(), true);
         setCellEnabled(CircleVariable.Root2.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralA.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralB.ordinal(), true);
         setCellEnabled(CircleVariable.CoefficientGeneralC.ordinal(), true);
         setCellEnabled(CircleVariable.PointBX.ordinal(), true);
         setCellEnabled(CircleVariable.PointBY.ordinal(), true);
         setCellEnabled(CircleVariable.PointX.ordinal(), true);
         setCellEnabled(CircleVariable.PointY.ordinal(), true);
         setCellEnabled(CircleVariable.Area.ordinal(), true);
         setCellEnabled(CircleVariable.Perimeter.ordinal(), true);
         setCellEnabled(CircleVariable.Diameter.ordinal(), true);
         setCellEnabled(CircleVariable.Midpoint.ordinal(), true);
         break;
      default:
         break;
      }
   }

   public void setPerimeter(Expression perimeter)
   {
      Expression oldValue = this.perimeter;
      this.perimeter = perimeter;
      notifyChange(CircleVariable.Perimeter.ordinal(), this.perimeter,
         oldValue);
   }

   public Expression getDiameter()
   {
      return diameter;
   }

   /**
    * Checks one entered value. A value holding a variable is checked only with
    * DimensionKey.isValid and skips the numeric limits, and a number that overflows is rejected
    * outright. Otherwise a Range built from the value may get a per-cell upper or lower bound, and
    * checkBounds reports against it.
    */
   @Override
   protected Report checkCell(int type, Expression value)
   {
      // type must be a valid CircleVariable ordinal, or values() indexing throws.
      CircleVariable id = CircleVariable.values()[type];
      double limit;
      Report report = new Report(type, cells.getHints(type));
      Range bounds = new Range(value.getValue());
      if (Expression2.hasVariable(value))
      {
         if (!DimensionKey.isValid(value))
            report.addMessage(new TypedText(TypedText.Status.Error, Translator
               .translate("Niepoprawna warto\u015B\u0107")));
         return report;
      }
      if (MathUtils.isOverflow(bounds.getValue()))
      {
         report.addMessage(new TypedText(TypedText.Status.Error, Translator
            .translate("Niepoprawna warto\u015B\u0107")));
         return report;
      }
      switch (id)
      {
      case CoefficientGeneralA:
         if ((coefficientGeneralB != null) && (coefficientGeneralC != null))
         {
            // Upper limit √(4C − B²). Example: B = 0 and C = 4 give √16 = 4; an A of 3 is at or
            // under that limit, so the range gets max 4. General B uses the same rule with A in
            // place of B.
            limit =
               MathUtils.power(coefficientGeneralC.getValue() * 4.0
                  - MathUtils.power(coefficientGeneralB.getValue(), 2.0), 0.5);
            if (MathUtils.isLessOrEqual(bounds.getValue(), limit)
               && MathUtils.isLessOrEqual(bounds.getMax(), limit))
            {
               bounds.setMax(limit);
               bounds.setHasMax(true);
            }
         }
         break;
      case CoefficientGeneralB:
         if ((coefficientGeneralA != null) && (coefficientGeneralC != null))
         {
            limit =
               MathUtils.power(coefficientGeneralC.getValue() * 4.0
                  - MathUtils.power(coefficientGeneralA.getValue(), 2.0), 0.5);
            if (MathUtils.isLessOrEqual(bounds.getValue(), limit)
               && MathUtils.isLessOrEqual(bounds.getMax(), limit))
            {
               bounds.setMax(limit);
               bounds.setHasMax(true);
            }
         }
         break;
      case CoefficientGeneralC:
         if ((coefficientGeneralB != null) && (coefficientGeneralA != null))
         {
            // Lower limit (A² + B²)/4. With A = 2 and B = 4 it is 5, so a C of 6 sets min 5.
            limit =
               (MathUtils.power(coefficientGeneralA.getValue(), 2.0) + MathUtils
                  .power(coefficientGeneralB.getValue(), 2.0)) / 4.0;
            if (MathUtils.isGreaterOrApproxEqual(bounds.getValue(), limit)
               && MathUtils.isGreaterOrApproxEqual(bounds.getMin(), limit))
            {
               bounds.setMin(limit);
               bounds.setHasMin(true);
            }
         }
         break;
      case Diameter:
         // A non-positive diameter gets max 0; positive values get no bound here. Radius, area and
         // perimeter follow the same rule.
         if (bounds.getValue() <= 0.0)
         {
            bounds.setMax(0.0);
            bounds.setHasMax(true);
         }
         break;
      case Radius:
         if (bounds.getValue() <= 0.0)
         {
            bounds.setMax(0.0);
            bounds.setHasMax(true);
         }
         break;
      case Area:
         if (bounds.getValue() <= 0.0)
         {
            bounds.setMax(0.0);
            bounds.setHasMax(true);
         }
         break;
      case Perimeter:
         if (bounds.getValue() <= 0.0)
         {
            bounds.setMax(0.0);
            bounds.setHasMax(true);
         }
         break;
      default:
         break;
      }
      checkBounds(report, bounds.getMax(), bounds.hasMax(), bounds.getMin(),
         bounds.hasMin());
      return report;
   }

   public Expression getArea()
   {
      return area;
   }

   public Expression getPerimeter()
   {
      return perimeter;
   }

   /**
    * True only when the centre and radius, plus point A for the Tangent form, are present and none
    * of them overflows.
    */
   @Override
   public boolean isHighlighted()
   {
      if (form == EquationForm.Tangent)
      {
         if ((coefficientA == null) || (coefficientB == null)
            || (radius == null) || (pointAX == null) || (pointAY == null)
            || (MathUtils.isOverflow(coefficientA.getValue()))
            || (MathUtils.isOverflow(coefficientB.getValue()))
            || (MathUtils.isOverflow(radius.getValue()))
            || (MathUtils.isOverflow(pointAX.getValue()))
            || (MathUtils.isOverflow(pointAY.getValue())))
            return false;
      }
      else
      {
         if ((coefficientA == null) || (coefficientB == null)
            || (radius == null) || (MathUtils.isOverflow(coefficientA.getValue()))
            || (MathUtils.isOverflow(coefficientB.getValue()))
            || (MathUtils.isOverflow(radius.getValue())))
            return false;
      }
      return true;
   }

   @Override
   public boolean isSingleConstant()
   {
      return true;
   }

   @Override
   public void resetCaches()
   {
      // Before the base reset, each cell in pendingIds has its value nulled through setCellValue,
      // and its texts are cleared where cell data exists.
      for (Integer id : pendingIds)
      {
         int index = id;
         setCellValue(index, null);
         if (getCellData(index) != null)
            setCellTexts(index, (String[]) null);
      }
      super.resetCaches();
   }

   /**
    * Any non-null value counts as filled, including the "2s" and "0s" Variables that the
    * coordinate solvers store.
    */
   @Override
   protected boolean isFilled(Expression value)
   {
      return (value != null);
   }

   /**
    * Takes diameter, area or perimeter as the given value, passes it to drawing, and derives the
    * radius and then the other two radial values. Each derived cell records id as its input. For
    * any other id nothing is passed to drawing, and a value is written only for the results
    * drawing returns as non-null.
    */
   public void updateFromRadialValue(CircleVariable id)
   {
      Expression value = getCellValue(id.ordinal());
      int index;
      if ((value != null) && (drawing != null))
      {
         index = CircleVariable.Radius.ordinal();
         drawing.clear();
         switch (id)
         {
         case Diameter:
            drawing.setDiameter(value);
            break;
         case Area:
            drawing.setArea(value);
            break;
         case Perimeter:
            drawing.setPerimeter(value);
            break;
         default:
            break;
         }
         if (drawing.getRadiusExpr() != null)
         {
            prepareCalculation(index);
            ItemGroup node = getCalculationNode(index);
            node.addNormalized(((FormulaModel) drawing).prepareOutput(
               drawing.radiusKey(), 0));
            addFormulaInputs(index, new int[] { id.ordinal() });
            setCellValue(index, drawing.getRadiusExpr());
            addNodeAt(index, drawing.getCalculationNode(drawing.radiusKey()), 0);
            setCellTexts(index, drawing.radiusFormula());
            endUpdate(index);
         }
         // The given quantity is not rewritten: from a diameter of 10, only the radius, area and
         // perimeter are derived.
         if (id != CircleVariable.Diameter)
         {
            if (drawing.getDiameter() != null)
            {
               index = CircleVariable.Diameter.ordinal();
               prepareCalculation(index);
               ItemGroup node = getCalculationNode(index);
               node.addNormalized(((FormulaModel) drawing).prepareOutput(
                  drawing.diameterKey(), 0));
               addFormulaInputs(index, new int[] { id.ordinal() });
               setCellValue(index, drawing.getDiameter());
               addNodeAt(index, drawing.getCalculationNode(drawing.diameterKey()), 0);
               setCellTexts(index, drawing.diameterFormula());
               endUpdate(index);
            }
         }
         if (id != CircleVariable.Area)
         {
            if (drawing.getArea() != null)
            {
               index = CircleVariable.Area.ordinal();
               prepareCalculation(index);
               ItemGroup node = getCalculationNode(index);
               node.addNormalized(((FormulaModel) drawing).prepareOutput(
                  drawing.areaKey(), 0));
               addFormulaInputs(index, new int[] { id.ordinal() });
               setCellValue(index, drawing.getArea());
               addNodeAt(index, drawing.getCalculationNode(drawing.areaKey()), 0);
               setCellTexts(index, drawing.areaFormula());
               endUpdate(index);
            }
         }
         if (id != CircleVariable.Perimeter)
         {
            if (drawing.getPerimeter() != null)
            {
               index = CircleVariable.Perimeter.ordinal();
               prepareCalculation(index);
               ItemGroup node = getCalculationNode(index);
               node.addNormalized(((FormulaModel) drawing).prepareOutput(
                  drawing.perimeterKey(), 0));
               addFormulaInputs(index, new int[] { id.ordinal() });
               setCellValue(index, drawing.getPerimeter());
               addNodeAt(index, drawing.getCalculationNode(drawing.perimeterKey()), 0);
               setCellTexts(index, drawing.getPerimeterFormula());
               endUpdate(index);
            }
         }
      }
   }

   /**
    * A filled value is recalculated and evaluated first, and an error report returns before any
    * field changes. Otherwise the value, including null for an emptied cell, goes to the matching
    * setter and null is returned. Root0 and any unlisted id reach the default branch and store
    * nothing.
    */
   @Override
   public Report validateCell(int type, Expression value)
   {
      Report report;
      CircleVariable id = CircleVariable.values()[type];
      if (isFilled(value))
      {
         recalculateCell(type);
         report = evaluateCell(type, value);
         if (report.hasError())
            return report;
      }
      switch (id)
      {
      case CoefficientA:
         setCoefficientA(value);
         break;
      case CoefficientB:
         setCoefficientB(value);
         break;
      case PointAX:
         setPointAX(value);
         break;
      case PointAY:
         setPointAY(value);
         break;
      case PointX:
         setPointX(value);
         break;
      case PointY:
         setPointY(value);
         break;
      case Root1:
         setRoot1(value);
         break;
      case Root2:
         setRoot2(value);
         break;
      case CoefficientGeneralA:
         setCoefficientGeneralA(value);
         break;
      case CoefficientGeneralB:
         setCoefficientGeneralB(value);
         break;
      case CoefficientGeneralC:
         setCoefficientGeneralC(value);
         break;
      case PointBX:
         setPointBX(value);
         break;
      case PointBY:
         setPointBY(value);
         break;
      case MidpointX:
         setMidpointX(value);
         break;
      case MidpointY:
         setMidpointY(value);
         break;
      case Diameter:
         setDiameter(value);
         break;
      case Radius:
         setRadius(value);
         break;
      case Area:
         setArea(value);
         break;
      case Perimeter:
         setPerimeter(value);
         break;
      default:
         break;
      }
      return null;
   }

   public void setArea(Expression area)
   {
      Expression oldValue = this.area;
      this.area = area;
      notifyChange(CircleVariable.Area.ordinal(), this.area, oldValue);
   }

   /**
    * Root0 and any unlisted id fall to the default branch and return null, although setCellValue
    * stores Root0 in root1.
    */
   @Override
   public Expression getCellValue(int type)
   {
      CircleVariable id = CircleVariable.values()[type];
      switch (id)
      {
      case CoefficientA:
         return getCoefficientA();
      case CoefficientB:
         return getCoefficientB();
      case PointAX:
         return getPointAX();
      case PointAY:
         return getPointAY();
      case PointX:
         return getPointX();
      case PointY:
         return getPointY();
      case Root1:
         return getRoot1();
      case Root2:
         return getRoot2();
      case CoefficientGeneralA:
         return getCoefficientGeneralA();
      case CoefficientGeneralB:
         return getCoefficientGeneralB();
      case CoefficientGeneralC:
         return getCoefficientGeneralC();
      case PointBX:
         return getPointBX();
      case PointBY:
         return getPointBY();
      case MidpointX:
         return getMidpointX();
      case MidpointY:
         return getMidpointY();
      case Diameter:
         return getDiameter();
      case Radius:
         return getRadius();
      case Area:
         return getArea();
      case Perimeter:
         return getPerimeter();
      default:
         return null;
      }
   }

   /**
    * Writes fields directly without notifyChange; the derivation code uses this to store results.
    */
   @Override
   public void setCellValue(int type, Expression value)
   {
      CircleVariable id = CircleVariable.values()[type];
      switch (id)
      {
      case CoefficientA:
         coefficientA = value;
         break;
      case CoefficientB:
         coefficientB = value;
         break;
      case PointAX:
         pointAX = value;
         break;
      case PointAY:
         pointAY = value;
         break;
      case PointX:
         pointX = value;
         break;
      case PointY:
         pointY = value;
         break;
      case Root1:
         root1 = value;
         break;
      case Root0:
         // Root0 shares the root1 field. Clearing it is skipped while Root1 is an active input, so
         // an entered root1 is kept.
         if ((value == null) && activeIds.contains(CircleVariable.Root1.ordinal()))
            return;
         root1 = value;
         break;
      case Root2:
         root2 = value;
         break;
      case CoefficientGeneralA:
         coefficientGeneralA = value;
         break;
      case CoefficientGeneralB:
         coefficientGeneralB = value;
         break;
      case CoefficientGeneralC:
         coefficientGeneralC = value;
         break;
      case PointBX:
         pointBX = value;
         break;
      case PointBY:
         pointBY = value;
         break;
      case MidpointX:
         midpointX = value;
         break;
      case MidpointY:
         midpointY = value;
         break;
      case Diameter:
         diameter = value;
         break;
      case Radius:
         radius = value;
         break;
      case Area:
         area = value;
         break;
      case Perimeter:
         perimeter = value;
         break;
      default:
         break;
      }
   }

   /**
    * Tests whether var can be derived from the ids in check and, if so, runs the derivation at
    * once and returns true; an id already in check is never derived again. Coordinates prefer the
    * standard data (a, b, r) over the general coefficients. Radius tries diameter first, then
    * perimeter, then area.
    */
   private boolean isReady(CircleVariable var, ArrayList<Integer> check)
   {
      if (check.contains(var.ordinal()))
         return false;
      switch (var)
      {
      case CoefficientA:
         if (check.contains(CircleVariable.CoefficientGeneralA.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralB.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralC.ordinal()))
         {
            // The test has a side effect: the standard coefficients and their steps are produced
            // here.
            computeStandardCoefficients();
            return true;
         }
         break;
      case PointX:
         if (check.contains(CircleVariable.CoefficientA.ordinal())
            && check.contains(CircleVariable.CoefficientB.ordinal())
            && check.contains(CircleVariable.Radius.ordinal())
            && check.contains(CircleVariable.PointY.ordinal()))
         {
            updateLinkedCoordinate(var);
            return true;
         }
         else if (check.contains(CircleVariable.CoefficientGeneralA.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralB.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralC.ordinal())
            && check.contains(CircleVariable.PointY.ordinal()))
         {
            updateLinkedPoint(var);
            return true;
         }
         break;
      case PointY:
         if (check.contains(CircleVariable.CoefficientA.ordinal())
            && check.contains(CircleVariable.CoefficientB.ordinal())
            && check.contains(CircleVariable.Radius.ordinal())
            && check.contains(CircleVariable.PointX.ordinal()))
         {
            updateLinkedCoordinate(var);
            return true;
         }
         else if (check.contains(CircleVariable.CoefficientGeneralA.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralB.ordinal())
            && check.contains(CircleVariable.CoefficientGeneralC.ordinal())
            && check.contains(CircleVariable.PointX.ordinal()))
         {
            updateLinkedPoint(var);
            return true;
         }
         break;
      // The three general coefficients are set together.
      case CoefficientGeneralA:
      // All three general ids share one rule, because computeGeneralCoefficients produces all
      // three at once.
      case CoefficientGeneralB:
      case CoefficientGeneralC:
         if (check.contains(CircleVariable.CoefficientA.ordinal())
            && check.contains(CircleVariable.CoefficientB.ordinal())
            && check.contains(CircleVariable.Radius.ordinal()))
         {
            computeGeneralCoefficients();
            return true;
         }
         break;
      case Diameter:
         if (check.contains(CircleVariable.Radius.ordinal()))
         {
            updateRadialValues();
            return true;
         }
         break;
      case Radius:
         if (check.contains(CircleVariable.Diameter.ordinal()))
         {
            updateFromRadialValue(CircleVariable.Diameter);
            return true;
         }
         else if (check.contains(CircleVariable.Perimeter.ordinal()))
         {
            updateFromRadialValue(CircleVariable.Perimeter);
            return true;
         }
         else if (check.contains(CircleVariable.Area.ordinal()))
         {
            updateFromRadialValue(CircleVariable.Area);
            return true;
         }
         break;
      // Ids without a rule are never derived.
      default:
         return false;
      }
      return false;
   }

   /**
    * Null for a form other than the three listed.
    */
   private String[] getDisplayLines(EquationForm form)
   {
      if (form == EquationForm.Standard)
         return getStandardLines(coefficientA, coefficientB, radius);
      else if (form == EquationForm.General)
         return getGeneralLines(coefficientGeneralA, coefficientGeneralB,
            coefficientGeneralC);
      else if (form == EquationForm.Tangent)
         return getTangentLines(coefficientA, coefficientB, radius, pointAX,
            pointAY);
      else
         return null;
   }

   /**
    * Stacks the circle's equation and point A's coordinates as two rows of a one-column table in
    * the text markup used by these lines. The list capacity is only a hint; the list grows if
    * needed.
    */
   private String[] getTangentLines(Expression coefficientA,
      Expression coefficientB, Expression radius, Expression pointAx,
      Expression pointAy)
   {
      // A null point keeps x and y as symbols in the circle line.
      String[] circleLines =
         getStandardLinesAt(coefficientA, coefficientB, radius, null, null);
      String[] pointLines =
         helper
            .buildPointCoordinates(CircleVariable.PointAX.ordinal(), pointAx,
               pointAy).toStrings();
      ArrayList<String> lines =
         new ArrayList<String>(pointLines.length + circleLines.length + 10);
      lines.add("<table>");
      lines.add("<row>");
      lines.add("<col>");
      Collections.addAll(lines, circleLines);
      lines.add("<\\col>");
      lines.add("<\\row>");
      lines.add("<row>");
      lines.add("<col>");
      Collections.addAll(lines, pointLines);
      lines.add("<\\col>");
      lines.add("<\\row>");
      lines.add("<\\table>");
      String[] result = new String[lines.size()];
      lines.toArray(result);
      return result;
   }

   /**
    * Solves the general equation for the missing coordinate. Given y, it solves x² − A·x + (y² −
    * B·y + C) = 0, and symmetrically in y when x is given. Example: A = 2, B = 4, C = −4 and y = 2
    * give x² − 2x − 8 = 0, discriminant 36, and roots 4 and −2. A single root is stored as the
    * value; two roots or none store the Variable "2s" or "0s" instead, and the steps list the
    * roots. Returns before opening a node when the given coordinate or any general coefficient is
    * null.
    */
   public void updateLinkedPoint(CircleVariable id)
   {
      CircleVariable givenId;
      Expression given;
      Expression ownCoefficient, otherCoefficient;
      Expression result;
      if (id == CircleVariable.PointX)
         givenId = CircleVariable.PointY;
      else
         /* PointY */
         givenId = CircleVariable.PointX;
      given = getCellValue(givenId.ordinal());
      if ((given == null) || (coefficientGeneralA == null)
         || (coefficientGeneralB == null) || (coefficientGeneralC == null))
         return;
      int index = id.ordinal();
      prepareCalculation(index);
      if (id == CircleVariable.PointX)
      {
         ownCoefficient = coefficientGeneralA;
         otherCoefficient = coefficientGeneralB;
      }
      else
      // PointY
      {
         ownCoefficient = coefficientGeneralB;
         otherCoefficient = coefficientGeneralA;
      }
      getCalculationNode(index).addNormalized(
         new Item(getGeneralLines(coefficientGeneralA,
            coefficientGeneralB, coefficientGeneralC)));
      getCalculationNode(index).addNormalized(
         new Item(helper.buildCoefficientValue(givenId.ordinal(), given)));
      // The pointX and pointY fields are passed in here, and a null one is printed as the x or y
      // symbol.
      getCalculationNode(index).addNormalized(
         new Item(getGeneralLinesAt(coefficientGeneralA,
            coefficientGeneralB, coefficientGeneralC, pointX, pointY)));
      // quadratic in the unknown coordinate
      QuadraticSolver solver =
         new QuadraticSolver(QuadraticSolver.FormType.Standard);
      solver.getFormatter().setCoefficientText(cells.getTexts(index));
      // The leading coefficient is 1 because x² and y² both have coefficient 1 in the general
      // form.
      solver.setCoefficientA(new RationalExpr(1L));
      solver.setCoefficientB(Expression2.negate(ownCoefficient));
      // The constant gathers every term without the unknown: given² − (other coefficient)·given +
      // C; in the example, 4 − 8 − 4 = −8.
      solver.setCoefficientC(Expression2.sum(Expression2.power(given,
         new Fraction(2L)), Expression2.product(
         Expression2.negate(otherCoefficient), given), coefficientGeneralC));
      getCalculationNode(index).addNormalized(solver.getZeroRow());
      addNodeAt(index, solver.getCalculationNode(
         Parameter.Discriminant.ordinal()), 0);
      addNodeAt(index, solver.getCalculationNode(
         Parameter.DiscriminantSquareRoot.ordinal()), 0);
      if (!solver.isDiscriminantNegative())
      {
         if (solver.isDiscriminantZero())
         {
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root0.ordinal()), 0);
            result = solver.getRoot1();
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, result), 0, 0,
                  TextStyle.NormalBold));
         }
         else
         {
            // 2 solutions
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root1.ordinal()), 0);
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root2.ordinal()), 0);
            String[] header =
            { Translator.translate("Dwa rozwi\u0105zania:") };
            Variable twoSolutions =
               new Variable("2s", new String[] { Translator.translate("Dwa rozwi\u0105zania") });
            getCalculationNode(index).addNormalized(new Item(header, 0, 0));
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, solver.getRoot1()), 0,
                  0, TextStyle.NormalBold));
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, solver.getRoot2()), 0,
                  0, TextStyle.NormalBold));
            result = twoSolutions;
         }
      }
      else
      {
         // no solutions
         addNodeAt(index, solver.getCalculationNode(
            Parameter.Root1.ordinal()), 0);
         result = new Variable("0s", new String[] { Translator.translate("Brak rozwi\u0105za\u0144") });
      }
      // Stored through setCellValue, so no notifyChange fires.
      setCellValue(index, result);
      endUpdate(index);
   }

   /**
    * Reports whether the chosen form has its required inputs among activeIds. Standard needs a, b
    * and one of radius, diameter, perimeter or area; General needs A, B and C; Tangent needs a, b,
    * radius and point A. Any other form value needs point A and point B.
    */
   @Override
   public boolean isEnabled()
   {
      if (form == EquationForm.Standard)
      {
         if (activeIds.contains(CircleVariable.CoefficientA.ordinal())
            && activeIds.contains(CircleVariable.CoefficientB.ordinal())
            && (activeIds.contains(CircleVariable.Radius.ordinal())
               || activeIds.contains(CircleVariable.Diameter.ordinal())
               || activeIds.contains(CircleVariable.Perimeter.ordinal()) || activeIds
               .contains(CircleVariable.Area.ordinal())))
            return true;
         else
            return false;
      }
      else if (form == EquationForm.General)
      {
         if (activeIds.contains(CircleVariable.CoefficientGeneralA.ordinal())
            && activeIds.contains(CircleVariable.CoefficientGeneralB.ordinal())
            && activeIds.contains(CircleVariable.CoefficientGeneralC.ordinal()))
            return true;
         else
            return false;
      }
      else if (form == EquationForm.Tangent)
      {
         if (activeIds.contains(CircleVariable.CoefficientA.ordinal())
            && activeIds.contains(CircleVariable.CoefficientB.ordinal())
            && activeIds.contains(CircleVariable.Radius.ordinal())
            && activeIds.contains(CircleVariable.PointAX.ordinal())
            && activeIds.contains(CircleVariable.PointAY.ordinal()))
            return true;
         else
            return false;
      }
      else
      {
         if (activeIds.contains(CircleVariable.PointAX.ordinal())
            && activeIds.contains(CircleVariable.PointAY.ordinal())
            && activeIds.contains(CircleVariable.PointBX.ordinal())
            && activeIds.contains(CircleVariable.PointBY.ordinal()))
            return true;
         else
            return false;
      }
   }

   /**
    * Solves (x − a)² + (y − b)² = r² for the missing coordinate. Given y, it solves x² − 2a·x + a²
    * + (y − b)² − r² = 0. Example: a = b = 0, r = 5 and y = 3 give x² − 16 = 0 with roots ±4, so
    * the cell holds the "2s" Variable and both roots appear in the steps. Returns before opening a
    * node when the given coordinate, a, b or r is null.
    */
   public void updateLinkedCoordinate(CircleVariable id)
   {
      CircleVariable givenId;
      Expression given;
      Expression ownCenter, otherCenter;
      Expression result;
      if (id == CircleVariable.PointX)
         givenId = CircleVariable.PointY;
      else
         /* PointY */
         givenId = CircleVariable.PointX;
      given = getCellValue(givenId.ordinal());
      if ((given == null) || (coefficientA == null) || (coefficientB == null)
         || (radius == null))
         return;
      int index = id.ordinal();
      prepareCalculation(index);
      if (id == CircleVariable.PointX)
      {
         ownCenter = coefficientA;
         otherCenter = coefficientB;
      }
      else
      // PointY
      {
         ownCenter = coefficientB;
         otherCenter = coefficientA;
      }
      getCalculationNode(index).addNormalized(
         new Item(getStandardLines(coefficientA, coefficientB, radius)));
      getCalculationNode(index).addNormalized(
         new Item(helper.buildCoefficientValue(givenId.ordinal(), given)));
      getCalculationNode(index).addNormalized(
         new Item(getStandardLinesAt(coefficientA, coefficientB, radius, pointX,
            pointY)));
      Expression2 equation;
      // The displayed equation keeps the circle's term order, with the x term first; the given
      // coordinate's squared difference is the numeric term, and the other keeps the variable.
      if (givenId == CircleVariable.PointX)
      {
         equation = new Expression2(new Expression2(Expression2.add(given,
            Expression2.negate(otherCenter)), new Fraction(2L)),
            Expression2.Operator.Addition);
         Variable y = new Variable(helper.getYName(), helper.getYRootNames());
         Expression2 square =
            new Expression2(y, Expression2.Operator.Addition, new Fraction(2L));
         square.addTerm(Expression2.negate(ownCenter));
         square.normalizeAll();
         equation.addTerm(square);
      }
      else
      {
         Variable x = new Variable(helper.getXName(), helper.getXRootNames());
         Expression2 square =
            new Expression2(x, Expression2.Operator.Addition, new Fraction(2L));
         square.addTerm(Expression2.negate(ownCenter));
         square.normalizeAll();
         equation = new Expression2(square, Expression2.Operator.Addition);
         equation.addTerm(new Expression2(Expression2.add(given,
            Expression2.negate(otherCenter)), new Fraction(2L)));
      }
      equation.addTerm(Expression2.negate(Expression2.power(radius,
         new Fraction(2L))));
      getCalculationNode(index).addNormalized(
         new Item(helper.buildEquationText(equation.toStrings(),
            new RationalExpr(0L).toStrings())));
      // quadratic in the unknown coordinate
      QuadraticSolver solver =
         new QuadraticSolver(QuadraticSolver.FormType.Standard);
      solver.getFormatter().setCoefficientText(cells.getTexts(index));
      solver.setCoefficientA(new RationalExpr(1L));
      // Expanding (u − own)² gives −2·own·u, with own² going into the constant.
      solver.setCoefficientB(Expression2
         .product(ownCenter, new RationalExpr(-2L)));
      solver.setCoefficientC(Expression2.sum(Expression2.power(ownCenter,
         new Fraction(2L)), Expression2.power(Expression2.add(given,
         Expression2.negate(otherCenter)), new Fraction(2L)),
         Expression2.negate(Expression2.power(radius, new Fraction(2L)))));
      getCalculationNode(index).addNormalized(solver.getZeroRow());
      addNodeAt(index, solver.getCalculationNode(
         Parameter.Discriminant.ordinal()), 0);
      addNodeAt(index, solver.getCalculationNode(
         Parameter.DiscriminantSquareRoot.ordinal()), 0);
      if (!solver.isDiscriminantNegative())
      {
         if (solver.isDiscriminantZero())
         {
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root0.ordinal()), 0);
            result = solver.getRoot1();
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, result), 0, 0,
                  TextStyle.NormalBold));
         }
         else
         {
            // 2 solutions
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root1.ordinal()), 0);
            addNodeAt(index, solver.getCalculationNode(
               Parameter.Root2.ordinal()), 0);
            String[] header =
            { Translator.translate("Dwa rozwi\u0105zania:") };
            Variable twoSolutions =
               new Variable("2s", new String[] { Translator.translate("Dwa rozwi\u0105zania") });
            getCalculationNode(index).addNormalized(new Item(header, 0, 0));
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, solver.getRoot1()), 0,
                  0, TextStyle.NormalBold));
            getCalculationNode(index).addNormalized(
               new Item(helper.buildCoefficientValue(index, solver.getRoot2()), 0,
                  0, TextStyle.NormalBold));
            result = twoSolutions;
         }
      }
      else
      {
         // no solutions
         addNodeAt(index, solver.getCalculationNode(
            Parameter.Root1.ordinal()), 0);
         result = new Variable("0s", new String[] { Translator.translate("Brak rozwi\u0105za\u0144") });
      }
      setCellValue(index, result);
      endUpdate(index);
   }

   /**
    * Reuses an existing line of the requested form after clearing it. Otherwise it builds a new
    * one whose a and b carry the line's number as subscript, and whose point A captions are taken from the midpoint
    * captions.
    */
   private void resetEquations(LineEquation.LineForm lineForm)
   {
      // The two lines are handled independently, so one may be reused while the other is rebuilt.
      if ((equation1 != null) && (equation1.getForm() == lineForm))
         equation1.clear();
      else
      {
         SolutionSteps steps = LinearProblem.createInputSpecs();
         steps.updateLines(LinearProblem.CoefficientA.ordinal(), new String[] {
               Translator.translate("a"), ExpressionTags.subTag, "1",
               ExpressionTags.subEndTag });
         steps.updateLines(LinearProblem.CoefficientB.ordinal(), new String[] {
               Translator.translate("b"), ExpressionTags.subTag, "1",
               ExpressionTags.subEndTag });
         steps.updateLines(LinearProblem.PointAX.ordinal(),
            steps.getHints(LinearProblem.MidpointX.ordinal()));
         steps.updateLines(LinearProblem.PointAY.ordinal(),
            steps.getHints(LinearProblem.MidpointY.ordinal()));
         equation1 = new LineEquation(lineForm, steps);
      }
      if ((equation2 != null) && (equation2.getForm() == lineForm))
         equation2.clear();
      else
      {
         SolutionSteps steps = LinearProblem.createInputSpecs();
         steps.updateLines(LinearProblem.CoefficientA.ordinal(), new String[] {
               Translator.translate("a"), ExpressionTags.subTag, "2",
               ExpressionTags.subEndTag });
         steps.updateLines(LinearProblem.CoefficientB.ordinal(), new String[] {
               Translator.translate("b"), ExpressionTags.subTag, "2",
               ExpressionTags.subEndTag });
         steps.updateLines(LinearProblem.PointAX.ordinal(),
            steps.getHints(LinearProblem.MidpointX.ordinal()));
         steps.updateLines(LinearProblem.PointAY.ordinal(),
            steps.getHints(LinearProblem.MidpointY.ordinal()));
         equation2 = new LineEquation(lineForm, steps);
      }
   }

   /**
    * Prints the general equation with x and y left symbolic.
    */
   private String[] getGeneralLines(Expression a, Expression b,
      Expression c)
   {
      return getGeneralLinesAt(a, b, c, null, null);
   }

   /**
    * Prints x² + y² − A·x − B·y + C = 0. A null coefficient is shown as a labelled symbol, and a
    * null point coordinate as the x or y variable. Example: A = 2, B = 4, C = −4 with no point
    * print as x² + y² − 2x − 4y + (−4) = 0 before normalizeAll.
    */
   private String[] getGeneralLinesAt(Expression a, Expression b,
      Expression c, Expression px, Expression py)
   {
      Expression coefA;
      Expression coefB, coefC;
      Expression x, x2, y, y2;
      if (a == null)
      {
         Variable variable = new Variable("A");
         coefA = variable;
         variable.setLabel(cells.getLabel(CircleVariable.CoefficientGeneralA
            .ordinal()));
      }
      else
         coefA = a.clone();
      if (b == null)
      {
         Variable variable = new Variable("B");
         coefB = variable;
         variable.setLabel(cells.getLabel(CircleVariable.CoefficientGeneralB
            .ordinal()));
      }
      else
         coefB = b.clone();
      if (c == null)
      {
         Variable variable = new Variable("C");
         coefC = variable;
         variable.setLabel(cells
            .getLabel(CircleVariable.CoefficientGeneralC.ordinal()));
      }
      else
         coefC = c.clone();
      if (px == null)
      {
         x = new Variable(helper.getXName(), helper.getXRootNames());
         x2 =
            new Variable(helper.getXName(), helper.getXRootNames(), new Fraction(
               2L));
      }
      else
      {
         x = px.clone();
         // A given coordinate is squared as an Expression2 with exponent 2; a symbolic one uses a
         // Variable that carries the exponent itself.
         x2 = new Expression2(px.clone(), new Fraction(2L));
      }
      if (py == null)
      {
         y = new Variable(helper.getYName(), helper.getYRootNames());
         y2 =
            new Variable(helper.getYName(), helper.getYRootNames(), new Fraction(
               2L));
      }
      else
      {
         y = py.clone();
         y2 = new Expression2(py.clone(), new Fraction(2L));
      }
      // x^2 + y^2 - Ax - By + C = 0
      Expression2 sum =
         new Expression2(x2, Expression2.Operator.Addition);
      sum.addTerm(y2);
      sum.addTerm(Expression2.negate(Expression2.product(coefA, x)));
      sum.addTerm(Expression2.negate(Expression2.product(coefB, y)));
      sum.addTerm(coefC.clone());
      sum.normalizeAll();
      return helper.buildEquationText(sum.toStrings(), new RationalExpr(0L)
         .toStrings());
   }

   /**
    * Prints the standard equation with x and y left symbolic.
    */
   private String[] getStandardLines(Expression a, Expression b,
      Expression c)
   {
      return getStandardLinesAt(a, b, c, null, null);
   }

   /**
    * Prints (x − a)² + (y − b)² = r². A null centre value or radius is shown as the labelled
    * symbol A, B or r, and px and py replace x and y when given. Example: a = 1, b = 2, r = 3 with
    * no point give (x − 1)² + (y − 2)² on the left and r² with r = 3 on the right.
    */
   private String[] getStandardLinesAt(Expression a, Expression b,
      Expression r, Expression px, Expression py)
   {
      Expression centerX, centerY, radiusValue;
      Expression x, y;
      if (a == null)
      {
         Variable variable = new Variable("A");
         centerX = variable;
         variable.setLabel(cells
            .getLabel(CircleVariable.CoefficientA.ordinal()));
      }
      else
         centerX = a.clone();
      x = px == null ? new Variable(helper.getXName(), helper.getXRootNames())
         : px.clone();
      Expression2 xSquare =
         new Expression2(x, Expression2.Operator.Addition, new Fraction(2L));
      xSquare.addTerm(Expression2.negate(centerX));
      xSquare.normalizeAll();
      if (b == null)
      {
         Variable variable = new Variable("B");
         centerY = variable;
         variable.setLabel(cells
            .getLabel(CircleVariable.CoefficientB.ordinal()));
      }
      else
         centerY = b.clone();
      y = py == null ? new Variable(helper.getYName(), helper.getYRootNames())
         : py.clone();
      Expression2 ySquare =
         new Expression2(y, Expression2.Operator.Addition, new Fraction(2L));
      ySquare.addTerm(Expression2.negate(centerY));
      ySquare.normalizeAll();
      // (x - A)^2 + (y - B)^2 = r^2
      Expression2 left =
         new Expression2(xSquare, Expression2.Operator.Addition);
      left.addTerm(ySquare);
      left.normalizeAll();
      if (r == null)
      {
         Variable variable = new Variable("r");
         radiusValue = variable;
         variable.setLabel(cells.getLabel(CircleVariable.Radius.ordinal()));
      }
      else
         radiusValue = r.clone();
      Expression2 right = new Expression2(radiusValue, new Fraction(2L));
      right.reset();
      return helper.buildLineRadiusFormula(left.toStrings(), right, null, false);
   }

   // (px - A)(x - A) + (py - B)(y - B)
   private Expression tangentSum(Expression a, Expression b, Expression px,
      Expression py)
   {
      // px and py must be non-null because clone() is called on them; a null a or b is printed as
      // the symbol A or B. The two products are left unexpanded, and buildTangentSteps reads x and
      // y coefficients from the result only after calling reset() on it.
      Expression centerX, centerY;
      if (a == null)
      {
         Variable variable = new Variable("A");
         centerX = variable;
         variable.setLabel(cells
            .getLabel(CircleVariable.CoefficientA.ordinal()));
      }
      else
         centerX = a.clone();
      Variable x = new Variable(helper.getXName(), helper.getXRootNames());
      Expression2 pointDiffX =
         new Expression2(px.clone(), Expression2.Operator.Addition);
      pointDiffX.addTerm(Expression2.negate(centerX));
      pointDiffX.normalizeAll();
      Expression2 diffX =
         new Expression2(x, Expression2.Operator.Addition);
      diffX.addTerm(Expression2.negate(centerX));
      diffX.normalizeAll();
      Expression2 productX =
         new Expression2(pointDiffX, Expression2.Operator.Multiplication);
      productX.addTerm(diffX);
      if (b == null)
      {
         Variable variable = new Variable("B");
         centerY = variable;
         variable.setLabel(cells
            .getLabel(CircleVariable.CoefficientB.ordinal()));
      }
      else
         centerY = b.clone();
      Variable y = new Variable(helper.getYName(), helper.getYRootNames());
      Expression2 pointDiffY =
         new Expression2(py.clone(), Expression2.Operator.Addition);
      pointDiffY.addTerm(Expression2.negate(centerY));
      pointDiffY.normalizeAll();
      Expression2 diffY =
         new Expression2(y, Expression2.Operator.Addition);
      diffY.addTerm(Expression2.negate(centerY));
      diffY.normalizeAll();
      Expression2 productY =
         new Expression2(pointDiffY, Expression2.Operator.Multiplication);
      productY.addTerm(diffY);
      Expression2 total =
         new Expression2(productX, Expression2.Operator.Addition);
      total.addTerm(productY);
      return total;
   }
}
