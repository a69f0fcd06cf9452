/*
 * Solves a regular square pyramid from whatever subset of its eighteen quantities is entered (the
 * eighteen that setCellValue and getCellValue handle). validateCell checks a proposed value and,
 * if it passes, a setter stores it and calls notifyChange; checkCell builds the per-quantity bound
 * report. onChanged then runs a fixed-point loop over tryDerive. Each rule sends the work either
 * to a square base solver or to one of three isosceles-triangle Figure solvers: the lateral face,
 * the triangle through the apex with the side as base, and the triangle with the base diagonal as
 * base. The rest use closed formulas for volume and areas. The perimeter and total area are kept
 * in the inherited firstInput and secondInput.
 */
package app.triangle;

import app.core.FormattedRow;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each quantity has its own field except the perimeter and the total area, which go through
 * firstInput and secondInput. getCellValue and setCellValue translate PyramidQuantity ordinals to
 * these fields, so the two switches and the field list must be changed together when a quantity is
 * added or moved.
 */
public class SquarePyramidSolver extends SolverBase {

   /**
    * Angles of the triangle whose base is the base diagonal and whose legs are lateral edges.
    * angleLateralEdgeAndBase fills its Beta slot and angleOppositeLateralEdges its Alpha slot, as
    * resetDiagonalSolver and diagonalKeyOf pair them.
    */
   private Expression angleLateralEdgeAndBase;
   private Expression angleOppositeLateralEdges;
   /**
    * Square solver for side, diagonal, area and perimeter of the base. It is built on first use by
    * resetBaseSolver and cleared at the start of every later propagateBase call, so it holds no
    * state between conversions.
    */
   private BaseSolver baseSolver;
   /**
    * Isosceles triangle of one lateral face: the side is its base, the lateral edges are its legs
    * and the lateral height is its height. It is kept between derivations, so a second quantity
    * can be read from the same solved triangle. onChanged sets it to null so that it is rebuilt
    * from current steps.
    */
   private Figure lateralFaceSolver;
   /**
    * Isosceles triangle with the side as base, lateral heights as legs and the pyramid height as
    * its height. Its angles are angleApex (Alpha) and angleCrossSection (Beta), and its area is
    * areaCrossSection.
    */
   private Figure crossSectionSolver;
   /**
    * Isosceles triangle with the base diagonal as base, lateral edges as legs and the pyramid
    * height as its height. Its area is areaCrossSectionByEdges. Like the other two triangles,
    * onChanged drops it at the start of each run.
    */
   private Figure diagonalSolver;
      
   /**
    * Current values, each null until entered or derived. Derived values are written straight into
    * these fields by setCellValue and by the derive methods, so no notifyChange is raised for
    * them.
    */
   private Expression sideLength;
   private Expression height;   
   private Expression volume;
   private Expression lateralHeight;
   private Expression lateralEdge;   
   private Expression faceArea;
   private Expression baseDiagonal;
   private Expression baseArea;
   private Expression areaCrossSection;
   private Expression angleCrossSection;
   private Expression angleApex;
   private Expression angleLateralEdges;   
   private Expression angleBaseAndLateralEdges;
   private Expression areaCrossSectionByEdges;
   
   /**
    * Formula rows used in the calculation notes. Built in the two-argument constructor from the
    * same cells and labels this solver holds.
    */
   private SquarePyramid formulas; 
   
   /**
    * Default construction takes its steps from SquarePyramid.createInputs. It then goes through
    * the one-argument constructor, which adds the name map from SquarePyramid.getNameMap.
    */
   public SquarePyramidSolver(){
      this(SquarePyramid.createInputs());
   }

    /**
     * Static so that it can be read without an instance. getTitle returns the same translated
     * text.
     */
    public static String getName() {
        return Translator.translate("Ostrosłup prawidłowy czworokątny");
    }

   /**
    * Builds the diagonal-section triangle the first time it is called. Each triangle slot gets
    * this pyramid's step for the matching quantity: diagonal to SideA, lateral edge to SideB,
    * height to HeightA, area to Area, AngleOppositeLateralEdges to Alpha and
    * AngleLateralEdgeAndBase to Beta. This is the pairing diagonalKeyOf uses to read results back.
    * Later calls only clear the existing triangle, so the wiring is built once per object until
    * onChanged nulls the field.
    */
   private void resetDiagonalSolver(){
      if (diagonalSolver == null){
         SolutionSteps values = IsoscelesTriangle.createSteps(EquationKey.Alpha, true);
         values.setValue(EquationKey.SideA.ordinal(), cells.getStep(PyramidQuantity.BaseDiagonal.ordinal()));
         values.setValue(EquationKey.SideB.ordinal(), cells.getStep(PyramidQuantity.LateralEdge.ordinal()));
         values.setValue(EquationKey.HeightA.ordinal(), cells.getStep(PyramidQuantity.Height.ordinal()));
         values.setValue(EquationKey.Area.ordinal(), cells.getStep(PyramidQuantity.AreaCrossSectionByEdges.ordinal()));
         values.setValue(EquationKey.Alpha.ordinal(), cells.getStep(PyramidQuantity.AngleOppositeLateralEdges.ordinal()));
         values.setValue(EquationKey.Beta.ordinal(), cells.getStep(PyramidQuantity.AngleLateralEdgeAndBase.ordinal()));
         diagonalSolver = new Figure(ShapeType.IsoscelesTriangle, values);
      }
      else diagonalSolver.clear();
   }

   /**
    * Same pattern for the triangle through the apex: side to SideA, lateral height to SideB,
    * height to HeightA, cross-section area to Area, angleApex to Alpha and angleCrossSection to
    * Beta. crossSectionKeyOf must give the same keys for these quantities, or propagateCross
    * methods read the wrong slot.
    */
   private void resetCrossSectionSolver(){
      if (crossSectionSolver == null){
         SolutionSteps values = IsoscelesTriangle.createSteps(EquationKey.Alpha, true);
         values.setValue(EquationKey.SideA.ordinal(), cells.getStep(PyramidQuantity.SideLength.ordinal()));
         values.setValue(EquationKey.SideB.ordinal(), cells.getStep(PyramidQuantity.LateralHeight.ordinal()));
         values.setValue(EquationKey.HeightA.ordinal(), cells.getStep(PyramidQuantity.Height.ordinal()));
         values.setValue(EquationKey.Area.ordinal(), cells.getStep(PyramidQuantity.AreaCrossSection.ordinal()));
         values.setValue(EquationKey.Alpha.ordinal(), cells.getStep(PyramidQuantity.AngleApex.ordinal()));
         values.setValue(EquationKey.Beta.ordinal(), cells.getStep(PyramidQuantity.AngleCrossSection.ordinal()));
         crossSectionSolver = new Figure(ShapeType.IsoscelesTriangle, values);
      }
      else crossSectionSolver.clear();
   }

   /**
    * Lateral-face triangle: side to SideA, lateral edge to SideB, lateral height to HeightA, face
    * area to Area, angleLateralEdges to Alpha and angleBaseAndLateralEdges to Beta. This matches
    * lateralFaceKeyOf, which the propagateFrom methods use to find inputs and results.
    */
   private void resetLateralFaceSolver(){
      if (lateralFaceSolver == null){
         SolutionSteps values = IsoscelesTriangle.createSteps(EquationKey.Alpha, true);
         values.setValue(EquationKey.SideA.ordinal(), cells.getStep(PyramidQuantity.SideLength.ordinal()));
         values.setValue(EquationKey.SideB.ordinal(), cells.getStep(PyramidQuantity.LateralEdge.ordinal()));
         values.setValue(EquationKey.HeightA.ordinal(), cells.getStep(PyramidQuantity.LateralHeight.ordinal()));
         values.setValue(EquationKey.Area.ordinal(), cells.getStep(PyramidQuantity.FaceArea.ordinal()));
         values.setValue(EquationKey.Alpha.ordinal(), cells.getStep(PyramidQuantity.AngleLateralEdges.ordinal()));
         values.setValue(EquationKey.Beta.ordinal(), cells.getStep(PyramidQuantity.AngleBaseAndLateralEdges.ordinal()));
         lateralFaceSolver = new Figure(ShapeType.IsoscelesTriangle, values);
      }
      else lateralFaceSolver.clear();
   }
   
   /**
    * The base solver gets this pyramid's steps for side, diagonal, area and perimeter in the
    * PolygonQuantity slots that baseQuantityOf names. A second call clears the solver instead of
    * rebuilding it.
    */
   private void resetBaseSolver(){
      if (baseSolver == null){
         SolutionSteps values = SquareFormulas.createSymbols();
         values.setValue(PolygonQuantity.Side.ordinal(), cells.getStep(PyramidQuantity.SideLength.ordinal()));
         values.setValue(PolygonQuantity.Diagonal.ordinal(), cells.getStep(PyramidQuantity.BaseDiagonal.ordinal()));
         values.setValue(PolygonQuantity.Area.ordinal(), cells.getStep(PyramidQuantity.BaseArea.ordinal()));
         values.setValue(PolygonQuantity.Perimeter.ordinal(), cells.getStep(PyramidQuantity.BasePerimeter.ordinal()));
         baseSolver = new BaseSolver(values);
      }
      else baseSolver.clear();
   }

   /**
    * Translates the four base quantities to square keys. Any other quantity gives null, and
    * propagateBase takes the ordinal of the result at once, so it must only be called with these
    * four.
    */
   private PolygonQuantity baseQuantityOf(PyramidQuantity quantity){
      switch (quantity){
         case SideLength: return PolygonQuantity.Side;
         case BasePerimeter: return PolygonQuantity.Perimeter;
         case BaseArea: return PolygonQuantity.Area;
         case BaseDiagonal: return PolygonQuantity.Diagonal;
      }
      return null;
   }

   /**
    * Base area from the total area and the face area, run only when secondInput and faceArea are
    * both set. The calculation node receives, in order: the total-area formula, the base-area
    * formula, the input list, the substituted formula and the final indexed value.
    */
   public void deriveBaseArea(){
      int id = PyramidQuantity.BaseArea.ordinal();
      if (secondInput != null && faceArea != null){
         prepareCalculation(id);
         getCalculationNode(id).addNormalized(new Item(formulas.getArea()));
         getCalculationNode(id).addNormalized(new Item(formulas.getBaseArea()));
         addFormulaInputs(id, new int[]{PyramidQuantity.Area.ordinal(), PyramidQuantity.FaceArea.ordinal()});
         getCalculationNode(id).addNormalized(new Item(formulas.computeBaseArea(secondInput, faceArea)));
         // The total is combined through multiplyTerms with faceArea scaled by −4, matching base =
         // total − 4·face. A total of 96 with faces of 15 gives 96 − 60 = 36. The field is
         // assigned directly, so no notifyChange runs.
         baseArea = Expression2.multiplyTerms(secondInput, Expression2.product(faceArea, new RationalExpr(-4)));
         getCalculationNode(id).addNormalized(new Item(formulas.computeIndexed(id, baseArea)));
         endUpdate(id);
      }
   }

   /**
    * Total area from base and face areas, run only when both fields are set. tryDerive calls it
    * once both are known and the total is not.
    */
   public void deriveArea(){
      int id = PyramidQuantity.Area.ordinal();
      if (baseArea != null && faceArea != null){
         prepareCalculation(id);
         getCalculationNode(id).addNormalized(new Item(formulas.getArea()));
         addFormulaInputs(id, new int[]{PyramidQuantity.BaseArea.ordinal(), PyramidQuantity.FaceArea.ordinal()});
         getCalculationNode(id).addNormalized(new Item(formulas.computeArea(baseArea, faceArea)));
         // Total = base + 4·face: a 6-by-6 base (36) with faces of 15 gives 36 + 60 = 96. The
         // result goes into secondInput, the field behind the Area quantity.
         secondInput = Expression2.multiplyTerms(baseArea, Expression2.product(faceArea, new RationalExpr(4)));
         getCalculationNode(id).addNormalized(new Item(formulas.computeIndexed(id, secondInput)));
         endUpdate(id);
      }
   }

   /**
    * Face area from the total and the base area. It uses the same step order as deriveBaseArea and
    * needs both fields set.
    */
   public void deriveFaceArea(){
      int id = PyramidQuantity.FaceArea.ordinal();
      if (secondInput != null && baseArea != null){
         prepareCalculation(id);
         getCalculationNode(id).addNormalized(new Item(formulas.getArea()));
         getCalculationNode(id).addNormalized(new Item(formulas.getFaceArea()));
         addFormulaInputs(id, new int[]{PyramidQuantity.Area.ordinal(), PyramidQuantity.BaseArea.ordinal()});
         getCalculationNode(id).addNormalized(new Item(formulas.computeFaceArea(secondInput, baseArea)));
         // The base is negated, combined with the total, and the result is scaled by 1/4, giving
         // (total − base)/4. A total of 96 and a base of 36 give (96 − 36)/4 = 15.
         Expression c = Expression2.product(baseArea, new RationalExpr(-1));
         faceArea = Expression2.product(Expression2.multiplyTerms(secondInput, c), new RationalExpr(1, 4));
         getCalculationNode(id).addNormalized(new Item(formulas.computeIndexed(id, faceArea)));
         endUpdate(id);
      }
   }

   /**
    * Plain field reads; each returns null until the quantity is entered or derived. Area and
    * BasePerimeter have no getter here and are read through getSecondInput and getFirstInput, as
    * getCellValue shows.
    */
   public Expression getAngleApex(){
      return angleApex;
   }

   public Expression getAngleBaseAndLateralEdges(){
      return angleBaseAndLateralEdges;
   }

   public Expression getAngleCrossSection(){
      return angleCrossSection;
   }

   public Expression getAngleLateralEdgeAndBase(){
      return angleLateralEdgeAndBase;
   }

   public Expression getAngleLateralEdges(){
      return angleLateralEdges;
   }

   public Expression getAngleOppositeLateralEdges(){
      return angleOppositeLateralEdges;
   }

   public Expression getAreaCrossSection(){
      return areaCrossSection;
   }

   public Expression getAreaCrossSectionByEdges(){
      return areaCrossSectionByEdges;
   }

   public Expression getBaseArea(){
      return baseArea;
   }

   public Expression getBaseDiagonal(){
      return baseDiagonal;
   }

   public Expression getFaceArea(){
      return faceArea;
   }

   public Expression getHeight(){
      return height;
   }

   public Expression getLateralEdge(){
      return lateralEdge;
   }

   public Expression getLateralHeight(){
      return lateralHeight;
   }

   public Expression getSideLength(){
      return sideLength;
   }

   public Expression getVolume(){
      return volume;
   }

   /**
    * BasePerimeter is stored in firstInput. The old value is taken before super.setFirstInput
    * replaces it, so notifyChange receives both the new and the previous value.
    */
   @Override
   public void setFirstInput(Expression input) {
      Expression old = firstInput;
      super.setFirstInput(input);
      notifyChange(PyramidQuantity.BasePerimeter.ordinal(), firstInput, old);
   }

   /**
    * The total area is stored in secondInput and reported to notifyChange under the Area id. The
    * old value is captured first for the same reason as in setFirstInput.
    */
   @Override
   public void setSecondInput(Expression input) {
      Expression old = secondInput;
      super.setSecondInput(input);
      notifyChange(PyramidQuantity.Area.ordinal(), secondInput, old);
   }

   /**
    * Non-forcing form: it reuses the cached lateral-face triangle when that triangle already holds
    * the result.
    */
   public void propagateFromTwo(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2){
     propagateFromTwoCached(resultId, id1, id2, false);
   }

   /**
    * Nulls every quantity field declared in this class. firstInput and secondInput are not touched
    * here and are left to super.clear(). The cached triangles and base solver are kept, to be
    * cleared on their next reset.
    */
   @Override
   public void clear() {
      sideLength = null;
      height = null;
      volume = null;
      faceArea = null;
      baseArea = null;
      baseDiagonal = null;
      areaCrossSection = null;
      lateralHeight = null;
      lateralEdge = null;
      angleApex = null;
      angleCrossSection = null;
      angleLateralEdgeAndBase = null;
      angleBaseAndLateralEdges = null;
      angleLateralEdges = null;
      angleOppositeLateralEdges = null;
      areaCrossSectionByEdges = null;
      super.clear();
   }

   /**
    * Builds the report for one proposed value without storing it. Limits come from quantities
    * already known, either as closed-form geometric bounds or by loading a trial isosceles
    * triangle with the known cells and passing it the same range. A limit is recorded only when
    * newValue already breaks it and it is tighter than what range holds: setMin keeps the lowest
    * ceiling reached, and setMax keeps the highest floor not passed. checkBounds turns these into
    * messages at the end.
    */
   @Override
   protected Report checkCell(int index, Expression newValue) {
      PyramidQuantity c = PyramidQuantity.values()[index];
      // The report carries the step's hints even when no limit is broken.
      Report report = new Report(index, cells.getHints(index));
      // A null value, as when a cell is cleared, skips every check and returns the report as
      // built.
      if (newValue != null){
         Range range = new Range(newValue.getValue());         
         // NaN or infinite values get an error message and skip all bound checks.
         if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue()))
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
         else {
            // Every quantity must be positive. Zero or a negative value records 0 as a floor the
            // value did not pass.
            if (range.getValue() <= 0 ){
               range.setMax(0);
               range.setHasMax(true);         
            }
            switch (c){
               // The side is the base of two triangles: the cross-section triangle, whose legs are
               // lateral heights, and the face triangle, whose legs are lateral edges. Each trial
               // triangle is built only when at least one of its other cells is known, since an
               // empty triangle holds nothing to compare against.
               case SideLength:
                  if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null){
                     // A fresh Figure is built for each check. Pyramid fields that are null leave
                     // the matching cells unset. The same range object then also collects the
                     // closed-form limits below, and checkBounds reads it once at the end.
                     Figure tri = new Figure(ShapeType.IsoscelesTriangle);
                     tri.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                     tri.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                     tri.setCellValue(EquationKey.HeightA.ordinal(), height);
                     tri.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                     tri.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                     tri.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                        tri.constrainRange(EquationKey.SideA, newValue, range);
                  }
                  if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null){
                     Figure tri = new Figure(ShapeType.IsoscelesTriangle);
                     tri.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     tri.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     tri.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                     tri.setCellValue(EquationKey.Area.ordinal(), faceArea);
                     tri.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                     tri.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     tri.constrainRange(EquationKey.SideA, newValue, range);
                  }
                  // Half the base diagonal, a/√2, is shorter than the lateral edge, so the side
                  // stays under l·√2. With l = 5, sides of about 7.07 or more are refused.
                  if (lateralEdge != null){
                     double value = lateralEdge.getValue()*MathUtils.power(2, 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // Half the side is shorter than the lateral height, because in the face the
                  // height leg beats half the base. So a < 2·h, and h = 5 allows sides under 10.
                  if (lateralHeight != null){
                     double value = lateralHeight.getValue()*2;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }if (faceArea != null){
                     // The face area a·h/2 with h > a/2 exceeds a²/4, so a < √(4·face). A face of
                     // 25 gives a ceiling of 10.
                     double value = MathUtils.power(4*faceArea.getValue(), 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // The total a² + 2·a·h is above 2a² because 2h > a, so a < √(total/2). A total
                  // of 200 keeps the side below 10.
                  if (secondInput != null){
                     double value = MathUtils.power(secondInput.getValue()/2.0, 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  break;
               // Base angle of a face. It must exceed 45°, because the face apex angle stays under
               // 90° (see AngleLateralEdges). The face triangle then checks it against the known
               // side, edge, lateral height, area and apex angle.
               case AngleBaseAndLateralEdges:
                  if (range.getValue() <= 45 && range.getMax() <= 45 ){
                     range.setMax(45);
                     range.setHasMax(true);
                  }
                  // Built even when all its cells are null. validate receives the Beta slot and
                  // the shared range.
                  Figure solver = new Figure(ShapeType.IsoscelesTriangle);
                  solver.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                  solver.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                  solver.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                  solver.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                  solver.setCellValue(EquationKey.Area.ordinal(), faceArea);
                  solver.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                  solver.validate(EquationKey.Beta.ordinal(), newValue, range);
                  break;
               // Apex angle of a face. The four face apex angles meet at the pyramid's apex and
               // sum to under 360°, so each stays below 90°; this is recorded as a ceiling before
               // the triangle check.
               case AngleLateralEdges:
                  if (range.getValue() >= 90 && range.getMin() >= 90 ){
                     range.setMin(90);
                     range.setHasMin(true);
                  }
                  if (lateralEdge != null || sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || lateralHeight != null){
                     Figure tri = new Figure(ShapeType.IsoscelesTriangle);
                     tri.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     tri.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     tri.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     tri.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                     tri.setCellValue(EquationKey.Area.ordinal(), faceArea);
                     tri.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     tri.validate(EquationKey.Alpha.ordinal(), newValue, range);
                  }
                  break;
               // Apex angle of the diagonal-section triangle, checked only through that triangle.
               // No closed 90° ceiling is set here, unlike the face apex angle.
               case AngleOppositeLateralEdges:
                  Figure tri = new Figure(ShapeType.IsoscelesTriangle);
                  tri.setCellValue(EquationKey.SideA.ordinal(), baseDiagonal);
                  tri.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                  tri.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                  tri.setCellValue(EquationKey.HeightA.ordinal(), height);
                  tri.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                  tri.setCellValue(EquationKey.Beta.ordinal(), angleLateralEdgeAndBase);
                  tri.validate(EquationKey.Alpha.ordinal(), newValue, range);
                  break;
               // The height is the HeightA leg of both the apex cross-section triangle and the
               // diagonal-section triangle. narrowBounds runs for each triangle that has at least
               // one known cell.
               case Height:
                  if (sideLength != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null){
                     Figure tri1 = new Figure(ShapeType.IsoscelesTriangle);
                     tri1.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                     tri1.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                     tri1.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     tri1.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                     tri1.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                     tri1.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                     tri1.narrowBounds(EquationKey.HeightA, newValue, range);
                  }
                  // The second triangle uses the lateral edges as legs and the diagonal as base. A
                  // height that fits one section but not the other is caught here.
                  if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || lateralEdge != null){
                     Figure tri1 = new Figure(ShapeType.IsoscelesTriangle);
                     tri1.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     tri1.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     tri1.setCellValue(EquationKey.SideA.ordinal(), baseDiagonal);
                     tri1.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                     tri1.setCellValue(EquationKey.Alpha.ordinal(), angleOppositeLateralEdges);
                     tri1.setCellValue(EquationKey.Beta.ordinal(), angleLateralEdgeAndBase);
                     tri1.narrowBounds(EquationKey.HeightA, newValue, range);
                  }
                  break;
               // The diagonal is the base of the diagonal-section triangle. The closed bounds
               // below are the side bounds multiplied by √2, since d = a·√2.
               case BaseDiagonal:
                  if (height != null || areaCrossSectionByEdges != null || angleLateralEdgeAndBase != null || angleOppositeLateralEdges != null || lateralEdge != null){
                     Figure tri2 = new Figure(ShapeType.IsoscelesTriangle);
                     tri2.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     tri2.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     tri2.setCellValue(EquationKey.HeightA.ordinal(), height);
                     tri2.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                     tri2.setCellValue(EquationKey.Alpha.ordinal(), angleOppositeLateralEdges);
                     tri2.setCellValue(EquationKey.Beta.ordinal(), angleLateralEdgeAndBase);
                     tri2.constrainRange(EquationKey.SideA, newValue, range);
                  }
                  // Half the diagonal is shorter than the lateral edge, so d < 2l, which is 10 for
                  // l = 5.
                  if (lateralEdge != null){
                     double value = 2*lateralEdge.getValue();
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // d = a·√2 and a < 2h give d < 2√2·h; a lateral height of 5 caps the diagonal
                  // near 14.14.
                  if (lateralHeight != null){
                     double value = 2*lateralHeight.getValue()*MathUtils.power(2, 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // d² = 2a² and a² < 4·face give d < √(8·face). A face of 25 gives √200 ≈ 14.14.
                  if (faceArea != null){
                     double value = MathUtils.power(8*faceArea.getValue(), 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // d² = 2a² < total, so d < √total. A total of 200 gives ≈ 14.14, the side
                  // ceiling 10 times √2.
                  if (secondInput != null){
                     double value = MathUtils.power(secondInput.getValue(), 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  break;
               // Base-area bounds are the side bounds squared: a² < 4·face, a² < total/2, a² < 2l²
               // and a² < 4h².
               case BaseArea:
                  if (faceArea != null){
                     double value = 4*faceArea.getValue();
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // A total of 200 keeps the base area below 100, the square of the side ceiling
                  // 10.
                  if (secondInput != null){
                     double value = secondInput.getValue()/2.0;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // A lateral edge of 5 keeps the base below 2·25 = 50.
                  if (lateralEdge != null){
                     double value = 2*MathUtils.power(lateralEdge.getValue(), 2.0);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // A lateral height of 5 keeps the base below 4·25 = 100.
                  if (lateralHeight != null){
                     double value = 4*MathUtils.power(lateralHeight.getValue(), 2.0);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  break;
               case BasePerimeter:
                  // the perimeter is checked as a quarter of itself against the side of a triangle, then scaled back
                  if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || lateralHeight != null){
                     Figure sol = new Figure(ShapeType.IsoscelesTriangle);
                     sol.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                     sol.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                     sol.setCellValue(EquationKey.HeightA.ordinal(), height);
                     sol.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                     sol.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                     sol.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                     // A quarter of the perimeter is the side. The range value is switched to it,
                     // so constrainRange compares side-sized numbers, then restored, and the
                     // limits are scaled by 4. A min still at Double.MAX_VALUE is left as is, and
                     // a max of 0 or less is not multiplied. A perimeter of 24 is tested as a side
                     // of 6.
                     Expression k = Expression2.product(newValue, new RationalExpr(1, 4));
                     range.setValue(k.getValue());
                     sol.constrainRange(EquationKey.SideA, k, range);
                     range.setValue(newValue.getValue());
                     if (range.getMin() < Double.MAX_VALUE)
                        range.setMin(range.getMin()*4);
                     if (range.getMax() > 0)
                        range.setMax(range.getMax()*4);
                  }
                  if (lateralEdge != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null){
                     Figure sol = new Figure(ShapeType.IsoscelesTriangle);
                     sol.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     sol.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     sol.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                     sol.setCellValue(EquationKey.Area.ordinal(), faceArea);
                     sol.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                     sol.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     // Limits already scaled to the perimeter are brought back to the side scale
                     // before this check.
                     if (range.getMin() < Double.MAX_VALUE)
                        range.setMin(range.getMin()/4);
                     if (range.getMax() > 0)
                        range.setMax(range.getMax()/4);
                     // Same quarter-and-back step against the face triangle. Limits from both
                     // triangles then sit on the perimeter scale before the closed bounds below,
                     // which are four times the side bounds.
                     Expression k = Expression2.product(newValue, new RationalExpr(1, 4));
                     range.setValue(k.getValue());
                     sol.constrainRange(EquationKey.SideA, k, range);
                     range.setValue(newValue.getValue());
                     if (range.getMin() < Double.MAX_VALUE)
                        range.setMin(range.getMin()*4);
                     if (range.getMax() > 0)
                        range.setMax(range.getMax()*4);
                  }
                  if (lateralEdge != null){
                     // 4·l·√2: a lateral edge of 5 gives a perimeter ceiling of about 28.28.
                     double value = 4*lateralEdge.getValue()*MathUtils.power(2, 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (lateralHeight != null){
                     // 4·2h: a lateral height of 5 caps the perimeter at 40.
                     double value = 4*lateralHeight.getValue()*2;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (faceArea != null){
                     double value = 4*MathUtils.power(4*faceArea.getValue(), 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (secondInput != null){
                     double value = 4*MathUtils.power(secondInput.getValue()/2.0, 0.5);
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  break;
               // The cross-section area a·H/2 is below the face area a·h/2 because H < h. It is
               // below the diagonal-section area d·H/2 because d > a. total/4 is also a ceiling,
               // since total/4 = a²/4 + a·h/2 exceeds the face area.
               case AreaCrossSection:
                  if (secondInput != null){
                     double value = secondInput.getValue()/4.0;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (faceArea != null){
                     double value = faceArea.getValue();
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (areaCrossSectionByEdges != null){
                     double value = areaCrossSectionByEdges.getValue();
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // The cross-section triangle then checks the area against its known side, legs,
                  // height and angles.
                  if (height != null || sideLength != null || angleApex != null || angleCrossSection != null || lateralHeight != null){
                     Figure sol = new Figure(ShapeType.IsoscelesTriangle);
                     sol.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                     sol.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                     sol.setCellValue(EquationKey.HeightA.ordinal(), height);
                     sol.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     sol.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                     sol.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                     sol.validate(EquationKey.Area.ordinal(), newValue, range);
                  }
                  break;
               // Diagonal-section area d·H/2. It is at least the apex cross-section area a·H/2,
               // recorded as a floor. It is below 2·face, since √2·a·H/2 < a·h, and below total/2.
               case AreaCrossSectionByEdges:
                  if (areaCrossSection != null){
                     double value = areaCrossSection.getValue();
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (faceArea != null){
                     double value = faceArea.getValue()*2;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (secondInput != null){
                     double value = secondInput.getValue()/2.0;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  // The diagonal-section triangle checks the area against its known diagonal,
                  // edges, height and angles.
                  if (baseDiagonal != null || lateralEdge != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null){
                     Figure sol = new Figure(ShapeType.IsoscelesTriangle);
                     sol.setCellValue(EquationKey.SideA.ordinal(), baseDiagonal);
                     sol.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     sol.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     sol.setCellValue(EquationKey.HeightA.ordinal(), height);
                     sol.setCellValue(EquationKey.Alpha.ordinal(), angleOppositeLateralEdges);
                     sol.setCellValue(EquationKey.Beta.ordinal(), angleLateralEdgeAndBase);
                     sol.validate(EquationKey.Area.ordinal(), newValue, range);
                  }
                  break;
               // Total area = a² + 4·face with a² below 4·face, so 4·face < total < 8·face. The
               // total also exceeds 2·base (the faces add 2ah > a²), four cross-section areas (2aH
               // < 2ah) and two diagonal-section areas (√2·aH < 2ah).
               case Area:
                  if (baseArea != null){
                     double value = baseArea.getValue()*2;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  // Floor 4·face: with faces of 15 the total must pass 60.
                  if (faceArea != null){
                     double value = faceArea.getValue()*4;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                     // Ceiling 8·face, which is 120 for faces of 15, because the base a² is
                     // smaller than the four faces together. A total of 96 lies between the two.
                     value = faceArea.getValue()*8;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (areaCrossSection != null){
                     double value = areaCrossSection.getValue()*4;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (areaCrossSectionByEdges != null){
                     double value = areaCrossSectionByEdges.getValue()*2;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  break;
               // The apex and base angles of the cross-section triangle are checked only by that
               // triangle, which is built even when all its cells are null.
               case AngleApex:
                  Figure tri2 = new Figure(ShapeType.IsoscelesTriangle);
                  tri2.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                  tri2.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                  tri2.setCellValue(EquationKey.HeightA.ordinal(), height);
                  tri2.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                  tri2.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                  tri2.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                  tri2.validate(EquationKey.Alpha.ordinal(), newValue, range);
                  break;
               case AngleCrossSection:
                  Figure tri3 = new Figure(ShapeType.IsoscelesTriangle);
                  tri3.setCellValue(EquationKey.SideB.ordinal(), lateralHeight);
                  tri3.setCellValue(EquationKey.SideC.ordinal(), lateralHeight);
                  tri3.setCellValue(EquationKey.HeightA.ordinal(), height);
                  tri3.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                  tri3.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                  tri3.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                  tri3.validate(EquationKey.Beta.ordinal(), newValue, range);
                  break;
               // Base angle of the diagonal-section triangle, checked against its known diagonal,
               // edges, height, area and apex angle.
               case AngleLateralEdgeAndBase:
                  Figure tri4 = new Figure(ShapeType.IsoscelesTriangle);
                  tri4.setCellValue(EquationKey.SideA.ordinal(), baseDiagonal);
                  tri4.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                  tri4.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                  tri4.setCellValue(EquationKey.HeightA.ordinal(), height);
                  tri4.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                  tri4.setCellValue(EquationKey.Alpha.ordinal(), angleOppositeLateralEdges);
                  tri4.validate(EquationKey.Beta.ordinal(), newValue, range);
                  break;
               // The lateral edge is a leg of both the face triangle and the diagonal-section
               // triangle, so each trial triangle gets its other cells and constrainRange works on
               // SideB. The edge must also exceed half the diagonal; the four floors below state
               // this through side, diagonal, base area and perimeter.
               case LateralEdge:
                  if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null){
                     Figure tri1 = new Figure(ShapeType.IsoscelesTriangle);
                     tri1.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     tri1.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                     tri1.setCellValue(EquationKey.Area.ordinal(), faceArea);
                     tri1.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                     tri1.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     tri1.constrainRange(EquationKey.SideB, newValue, range);
                  }
                  if (baseDiagonal != null || areaCrossSectionByEdges != null || angleOppositeLateralEdges != null || angleLateralEdgeAndBase != null || height != null){
                     Figure tri1 = new Figure(ShapeType.IsoscelesTriangle);
                     tri1.setCellValue(EquationKey.SideA.ordinal(), baseDiagonal);
                     tri1.setCellValue(EquationKey.HeightA.ordinal(), height);
                     tri1.setCellValue(EquationKey.Area.ordinal(), areaCrossSectionByEdges);
                     tri1.setCellValue(EquationKey.Alpha.ordinal(), angleOppositeLateralEdges);
                     tri1.setCellValue(EquationKey.Beta.ordinal(), angleLateralEdgeAndBase);
                     tri1.constrainRange(EquationKey.SideB, newValue, range);
                  }
                  if (sideLength != null){
                     // a·√2/2: a side of 6 needs an edge above about 4.24.
                     double value = sideLength.getValue()*0.5*MathUtils.power(2, 0.5);
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (baseDiagonal != null){
                     // d/2, which is 5 for a diagonal of 10.
                     double value = baseDiagonal.getValue()*0.5;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (baseArea != null){
                     // √(base/2) equals a/√2, so a base of 36 gives the same 4.24 as a side of 6.
                     double value = MathUtils.power(baseArea.getValue()*0.5, 0.5);
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (firstInput != null){
                     // P·√2/8 is again half the diagonal, about 4.24 for a perimeter of 24.
                     double value = firstInput.getValue()*0.125*MathUtils.power(2, 0.5);
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  break;
               // The lateral height is a leg of the cross-section triangle (constrainRange on
               // SideB) and the height of the face triangle (narrowBounds on HeightA). It must
               // exceed half the side; the floors below express this through side, diagonal, base
               // area and perimeter.
               case LateralHeight:
                  if (height != null || areaCrossSection != null || angleApex != null || angleCrossSection != null || sideLength != null){
                     Figure sol = new Figure(ShapeType.IsoscelesTriangle);
                     sol.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     sol.setCellValue(EquationKey.HeightA.ordinal(), height);
                     sol.setCellValue(EquationKey.Area.ordinal(), areaCrossSection);
                     sol.setCellValue(EquationKey.Alpha.ordinal(), angleApex);
                     sol.setCellValue(EquationKey.Beta.ordinal(), angleCrossSection);
                     sol.constrainRange(EquationKey.SideB, newValue, range);
                  }
                  if (sideLength != null || faceArea != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralEdge != null){
                     Figure sol2 = new Figure(ShapeType.IsoscelesTriangle);
                     sol2.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     sol2.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     sol2.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     sol2.setCellValue(EquationKey.Area.ordinal(), faceArea);
                     sol2.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                     sol2.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     sol2.narrowBounds(EquationKey.HeightA, newValue, range);
                  }
                  if (sideLength != null){
                     // a/2, which is 3 for a side of 6.
                     double value = sideLength.getValue()*0.5;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (baseDiagonal != null){
                     // d·√2/4 = a/2, so a diagonal of 6√2 ≈ 8.49 also gives 3.
                     double value = baseDiagonal.getValue()*0.25*MathUtils.power(2, 0.5);
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (baseArea != null){
                     // √base/2, which is 3 for a base of 36.
                     double value = 0.5*MathUtils.power(baseArea.getValue(), 0.5);
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (firstInput != null){
                     // P/8 equals a/2, a floor of 3 for a perimeter of 24.
                     double value = firstInput.getValue()*0.125;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  break;
               // Face area: total/8 < face < total/4, which follows from total = a² + 4·face with
               // 0 < a² < 4·face. The face also exceeds the cross-section area, half the
               // diagonal-section area and a quarter of the base.
               case FaceArea:
                  if (secondInput != null){
                     // A total of 96 puts the face between 12 and 24, so 15 passes.
                     double value = secondInput.getValue()/8.0;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                     value = secondInput.getValue()/4.0;
                     if (MathUtils.isGreaterOrApproxEqual(range.getValue(), value) && MathUtils.isGreaterOrApproxEqual(range.getMin(), value)){
                        range.setMin(value);
                        range.setHasMin(true);
                     }
                  }
                  if (areaCrossSection != null){
                     double value = areaCrossSection.getValue();
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (areaCrossSectionByEdges != null){
                     double value = areaCrossSectionByEdges.getValue()/2.0;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  if (baseArea != null){
                     double value = baseArea.getValue()/4.0;
                     if (MathUtils.isLessOrEqual(range.getValue(), value) && MathUtils.isLessOrEqual(range.getMax(), value)){
                        range.setMax(value);
                        range.setHasMax(true);
                     }
                  }
                  // The face triangle then checks the area against its side, edge, lateral height
                  // and angles.
                  if (lateralEdge != null || sideLength != null || angleBaseAndLateralEdges != null || angleLateralEdges != null || lateralHeight != null){
                     Figure tri1 = new Figure(ShapeType.IsoscelesTriangle);
                     tri1.setCellValue(EquationKey.SideA.ordinal(), sideLength);
                     tri1.setCellValue(EquationKey.SideB.ordinal(), lateralEdge);
                     tri1.setCellValue(EquationKey.SideC.ordinal(), lateralEdge);
                     tri1.setCellValue(EquationKey.HeightA.ordinal(), lateralHeight);
                     tri1.setCellValue(EquationKey.Alpha.ordinal(), angleLateralEdges);
                     tri1.setCellValue(EquationKey.Beta.ordinal(), angleBaseAndLateralEdges);
                     tri1.validate(EquationKey.Area.ordinal(), newValue, range);
                  }
                  break;
               default:
                  break;
            }
            // Every case, the default included, reaches this single checkBounds call, which
            // reports whichever floor and ceiling were recorded.
            checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
         }
      }
      // Returned with or without errors. validateCell decides from hasError whether to store the
      // value.
      return report;
   }

   /**
    * Angle setters flag the stored expression with setApproximate(true) before notifying. The
    * non-angle setters do not.
    */
   public void setAngleApex(Expression angleApex){
      // The old value is read before the field changes, so notifyChange gets both. The approximate
      // flag is set only on non-null values, so clearing an angle passes null straight through.
      Expression old = this.angleApex;
      this.angleApex = angleApex;
      if (this.angleApex != null) this.angleApex.setApproximate(true);
      notifyChange(PyramidQuantity.AngleApex.ordinal(), angleApex, old);
   }

   public void setAngleBaseAndLateralEdges(Expression angleBaseAndLateralEdges){
      Expression old = this.angleBaseAndLateralEdges;
      this.angleBaseAndLateralEdges = angleBaseAndLateralEdges;
      if (this.angleBaseAndLateralEdges != null) this.angleBaseAndLateralEdges.setApproximate(true);
      notifyChange(PyramidQuantity.AngleBaseAndLateralEdges.ordinal(), angleBaseAndLateralEdges, old);
   }

   public void setAngleCrossSection(Expression angleCrossSection){
      Expression old = this.angleCrossSection;
      this.angleCrossSection = angleCrossSection;
      if (this.angleCrossSection != null) this.angleCrossSection.setApproximate(true);
      notifyChange(PyramidQuantity.AngleCrossSection.ordinal(), angleCrossSection, old);
   }

   /**
    * Returns the shape type of this solver.
    */
   @Override
   public ShapeType getExpression() {
      return ShapeType.SquarePyramid;
   }

   public void setAngleLateralEdges(Expression angleLateralEdges){
      Expression old = this.angleLateralEdges;
      this.angleLateralEdges = angleLateralEdges;
      if (this.angleLateralEdges != null) this.angleLateralEdges.setApproximate(true);
      notifyChange(PyramidQuantity.AngleLateralEdges.ordinal(), angleLateralEdges, old);
   }

   public void setAngleOppositeLateralEdges(Expression angleOppositeLateralEdges){
      Expression old = this.angleOppositeLateralEdges;
      this.angleOppositeLateralEdges = angleOppositeLateralEdges;
      if (this.angleOppositeLateralEdges != null) this.angleOppositeLateralEdges.setApproximate(true);
      notifyChange(PyramidQuantity.AngleOppositeLateralEdges.ordinal(), angleOppositeLateralEdges, old);
   }

   /**
    * Non-angle setters store and notify without marking the value approximate.
    */
   public void setAreaCrossSection(Expression areaCrossSection){
      Expression old = this.areaCrossSection;
      this.areaCrossSection = areaCrossSection;
      notifyChange(PyramidQuantity.AreaCrossSection.ordinal(), areaCrossSection, old);
   }

   public void setAreaCrossSectionByEdges(Expression areaCrossSectionByEdges){
      Expression old = this.areaCrossSectionByEdges;
      this.areaCrossSectionByEdges = areaCrossSectionByEdges;
      notifyChange(PyramidQuantity.AreaCrossSectionByEdges.ordinal(), areaCrossSectionByEdges, old);
   }

   public void setBaseArea(Expression baseArea){
      Expression old = this.baseArea;
      this.baseArea = baseArea;
      notifyChange(PyramidQuantity.BaseArea.ordinal(), baseArea, old);
   }

   public void setBaseDiagonal(Expression baseDiagonal){
      Expression old = this.baseDiagonal;
      this.baseDiagonal = baseDiagonal;
      notifyChange(PyramidQuantity.BaseDiagonal.ordinal(), baseDiagonal, old);
   }

   public void setFaceArea(Expression faceArea){
      Expression old = this.faceArea;
      this.faceArea = faceArea;
      notifyChange(PyramidQuantity.FaceArea.ordinal(), faceArea, old);
   }

   public void setHeight(Expression height){
      Expression old = this.height;
      this.height = height;
      notifyChange(PyramidQuantity.Height.ordinal(), height, old);
   }

   public void setLateralEdge(Expression lateralEdge){
      Expression old = this.lateralEdge;
      this.lateralEdge = lateralEdge;
      notifyChange(PyramidQuantity.LateralEdge.ordinal(), lateralEdge, old);
   }

   @Override
   public String getTitle() {
      return getName();
   }

   public void setSideLength(Expression sideLength){
      Expression old = this.sideLength;
      this.sideLength = sideLength;
      notifyChange(PyramidQuantity.SideLength.ordinal(), sideLength, old);
   }

   public void setVolume(Expression volume){
      Expression old = this.volume;
      this.volume = volume;
      notifyChange(PyramidQuantity.Volume.ordinal(), volume, old);
   }

   /**
    * Re-derives every quantity it can after a change. known starts as copies of activeIds plus
    * pendingIds. The three cached triangles are dropped, so each is rebuilt from current steps on
    * first use; baseSolver is instead cleared inside propagateBase. Each pass tries every quantity
    * in a fixed order. known is not updated within a pass, so a value derived early in a pass
    * becomes usable by other rules only in the next pass.
    */
   @Override
   protected void onChanged() {
      recalculateAll();
      // Copies are taken so that adding pending ids to known does not grow activeIds itself.
      ArrayList<Integer> known = (ArrayList<Integer>)activeIds.clone();
      known.addAll((ArrayList<Integer>)pendingIds.clone());
      diagonalSolver = null;
      crossSectionSolver = null;
      lateralFaceSolver = null;
      // repeat until no further quantity can be derived
      boolean progress = true;
      // The loop stops after a pass in which no tryDerive call matches. A matched quantity is
      // marked pending, and once known takes in pendingIds at the end of the pass, tryDerive skips
      // that quantity.
      while (progress){
         progress = false;
         // A match is reported even if the chosen route produced no value, because the propagate
         // methods write only when the sub-solver yields one. The quantity is still marked
         // pending, so no other route is tried for it once known takes in pendingIds.
         if (tryDerive(PyramidQuantity.SideLength, known)){
            markPending(PyramidQuantity.SideLength.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.LateralEdge, known)){
            markPending(PyramidQuantity.LateralEdge.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.LateralHeight, known)){
            markPending(PyramidQuantity.LateralHeight.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.Height, known)){
            markPending(PyramidQuantity.Height.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.Area, known)){
            markPending(PyramidQuantity.Area.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.Volume, known)){
            markPending(PyramidQuantity.Volume.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.FaceArea, known)){
            markPending(PyramidQuantity.FaceArea.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.BaseArea, known)){
            markPending(PyramidQuantity.BaseArea.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.BaseDiagonal, known)){
            markPending(PyramidQuantity.BaseDiagonal.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.BasePerimeter, known)){
            markPending(PyramidQuantity.BasePerimeter.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AreaCrossSection, known)){
            markPending(PyramidQuantity.AreaCrossSection.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleApex, known)){
            markPending(PyramidQuantity.AngleApex.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleCrossSection, known)){
            markPending(PyramidQuantity.AngleCrossSection.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleLateralEdgeAndBase, known)){
            markPending(PyramidQuantity.AngleLateralEdgeAndBase.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AreaCrossSectionByEdges, known)){
            markPending(PyramidQuantity.AreaCrossSectionByEdges.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleBaseAndLateralEdges, known)){
            markPending(PyramidQuantity.AngleBaseAndLateralEdges.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleLateralEdges, known)){
            markPending(PyramidQuantity.AngleLateralEdges.ordinal());
            progress = true;
         }
         if (tryDerive(PyramidQuantity.AngleOppositeLateralEdges, known)){
            markPending(PyramidQuantity.AngleOppositeLateralEdges.ordinal());
            progress = true;
         }
         // pendingIds is cloned before adding. Ids already in known may be added again, which the
         // contains checks in tryDerive do not mind.
         known.addAll((ArrayList<Integer>)pendingIds.clone());
      }
   }

   /**
    * Lists the reference formulas shown for this shape under translated headings: volume (general
    * and from the side), total area, base area, face area, and the side and height formulas.
    * Resetting the base and lateral-face solvers here makes their formula objects available, but
    * it also clears the cached lateral-face triangle.
    */
   @Override
   public ArrayList<ItemGroup> getExtraNodes(){
      ArrayList<ItemGroup> result = new ArrayList<ItemGroup>();
      ItemGroup group = new ItemGroup();
      group.setName(Translator.translate("Objętość"));
      FormattedRow form = formulas.getVolume();
      group.addItem(new Item(form));
      form = formulas.getVolumeFromSide();
      group.addItem(new Item(form));
      result.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Pole powierzchni"));
      form = formulas.getArea();
      group.addItem(new Item(form));
      result.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Pole podstawy"));
      // resetBaseSolver is called first, because baseSolver stays null until its first reset and
      // getFormulas is read from it.
      resetBaseSolver();
      form = baseSolver.getFormulas().areaFromSide();
      // The square's area-from-side row is resolved against the base solver's model before it is
      // listed.
      resolveDependencies(form, baseSolver.getModel());
      group.addItem(new Item(form));
      form = formulas.getBaseArea();
      group.addItem(new Item(form));
      result.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Pole ściany bocznej"));
      resetLateralFaceSolver();
      // The face triangle's area row uses SideA as the base, which is the pyramid side in
      // resetLateralFaceSolver's wiring.
      form = lateralFaceSolver.getFormulas().areaFromSideHeightDefault(EquationKey.SideA.ordinal());
      resolveDependencies(form, lateralFaceSolver.getModel());
      group.addItem(new Item(form));
      form = formulas.getFaceArea();
      group.addItem(new Item(form));
      result.add(group);
      group = new ItemGroup();
      group.setName(Translator.translate("Wzory uzupełniające"));
      form = formulas.getSideLength();
      group.addItem(new Item(form));
      form = formulas.getHeight();
      group.addItem(new Item(form));
      result.add(group);
      return result;
   }

   /**
    * Adds the name map from SquarePyramid.getNameMap.
    */
   public SquarePyramidSolver(SolutionSteps values){
      this(values, SquarePyramid.getNameMap());
   }

   /**
    * Reads a lateral-face quantity from two others through the cached face triangle. Without
    * force, the triangle is reset only if it is missing or lacks the result, so a result already
    * solved in it is reused without refilling. With force, it is reset and refilled each time. On
    * success the result is stored by setCellValue, and the triangle's calculation node for it is
    * added at index 0, all between prepareCalculation and endUpdate.
    */
   public void propagateFromTwoCached(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2, boolean force){
      Expression value1 = getCellValue(id1.ordinal());
      Expression value2 = getCellValue(id2.ordinal());
      // Both inputs must be present. Otherwise nothing is recorded, although tryDerive still
      // counts the rule as matched.
      if (value1 != null && value2 != null){
         int id = resultId.ordinal();
         EquationKey src1 = lateralFaceKeyOf(id1);
         EquationKey src2 = lateralFaceKeyOf(id2);
         EquationKey res = lateralFaceKeyOf(resultId);
         // A null key for any of the three quantities fails here on ordinal(), so only quantities
         // that lateralFaceKeyOf handles may be passed.
         if (force || lateralFaceSolver == null || lateralFaceSolver.getCellValue(res.ordinal()) == null) resetLateralFaceSolver();
         if (lateralFaceSolver != null){
            if (force || lateralFaceSolver.getCellValue(res.ordinal()) == null){
               // Notification is off while the first input is entered and on for the second, so
               // the triangle's change handling runs once both inputs are in place.
               lateralFaceSolver.setNotifyEnabled(false);
               lateralFaceSolver.validateCell(src1.ordinal(), value1);
               lateralFaceSolver.setNotifyEnabled(true);
               lateralFaceSolver.validateCell(src2.ordinal(), value2);
            }
            // Checked again after refilling, because the triangle may still lack the result. In
            // that case no calculation record is opened.
            if (lateralFaceSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(id);
               // prepareOutput supplies the triangle's rows for the result. addFormulaInputs then
               // lists the two pyramid quantities it came from.
               getCalculationNode(id).addNormalized(lateralFaceSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(id, new int[]{id1.ordinal(), id2.ordinal()});
               // Written through setCellValue, so no notifyChange is raised for the derived value.
               setCellValue(id, lateralFaceSolver.getCellValue(res.ordinal()));
               addNodeAt(id, lateralFaceSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(id);
            }
         }
      }
   }

   public void setAngleLateralEdgeAndBase(Expression angleLateralEdgeAndBase){
      Expression old = this.angleLateralEdgeAndBase;
      this.angleLateralEdgeAndBase = angleLateralEdgeAndBase;
      if (this.angleLateralEdgeAndBase != null) this.angleLateralEdgeAndBase.setApproximate(true);
      notifyChange(PyramidQuantity.AngleLateralEdgeAndBase.ordinal(), angleLateralEdgeAndBase, old);
   }

   public void setLateralHeight(Expression lateralHeight){
      Expression old = this.lateralHeight;
      this.lateralHeight = lateralHeight;
      notifyChange(PyramidQuantity.LateralHeight.ordinal(), lateralHeight, old);
   }

   /**
    * cells and labels are assigned before formulas is built, because SquarePyramid is constructed
    * from both.
    */
   public SquarePyramidSolver(SolutionSteps cells, LinkedHashMap<Integer, String> names) {
      this.cells = cells;
      labels = names;
      formulas = new SquarePyramid(this.cells, this.labels);
   }

   /**
    * Entry point for a value typed into a cell. recalculateCell runs before the value is checked.
    * An error report is returned at once and nothing is stored. Otherwise the matching setter
    * stores the value and raises notifyChange, and null is returned, so callers read null as
    * accepted.
    */
   @Override
   public Report validateCell(int index, Expression newValue) {
     PyramidQuantity c = PyramidQuantity.values()[index];
     recalculateCell(index);
     Report report = evaluateCell(index, newValue);
     if (report.hasError()) return report;
     switch (c){
      case AngleApex:
         setAngleApex(newValue);
         break;
      case AngleBaseAndLateralEdges:
         setAngleBaseAndLateralEdges(newValue);
         break;
      case AngleCrossSection:
         setAngleCrossSection(newValue);
         break;
      case Area:
         // Area and BasePerimeter go through the inherited input setters, whose overrides here
         // notify under those ids.
         setSecondInput(newValue);
         break;
      case AreaCrossSectionByEdges:
         setAreaCrossSectionByEdges(newValue);
         break;
      case AngleOppositeLateralEdges:
         setAngleOppositeLateralEdges(newValue);
         break;
      case AngleLateralEdges:
         setAngleLateralEdges(newValue);
         break;
      case AngleLateralEdgeAndBase:
         setAngleLateralEdgeAndBase(newValue);
         break;
      case AreaCrossSection:
         setAreaCrossSection(newValue);
         break;
      case BaseArea:
         setBaseArea(newValue);
         break;
      case BaseDiagonal:
         setBaseDiagonal(newValue);
         break;
      case BasePerimeter:
         setFirstInput(newValue);
         break;
      case Volume:
         setVolume(newValue);
         break;
      case FaceArea:
         setFaceArea(newValue);
         break;
      case LateralEdge:
         setLateralEdge(newValue);
         break;
      case LateralHeight:
         setLateralHeight(newValue);
         break;
      case Height:
         setHeight(newValue);
         break;
      case SideLength:
         setSideLength(newValue);
         break;
      default:
        break;
     }
     // Null means the value was stored; a report is returned only on error.
     return null;
   }

   /**
    * Writes a field without notification or approximate marking. It is used for derived results
    * and by resetCaches. A PyramidQuantity constant without a case here is ignored.
    */
   @Override
   public void setCellValue(int cellId, Expression value) {
      PyramidQuantity id = PyramidQuantity.values()[cellId]; 
      switch (id){
         case SideLength: sideLength = value; break;
         case Height: height = value; break;
         case Area: secondInput = value; break;
         case Volume: volume = value; break;
         case FaceArea: faceArea = value; break;
         case BaseArea: baseArea = value; break;
         case BaseDiagonal: baseDiagonal = value; break;
         case BasePerimeter: firstInput = value; break;
         case AreaCrossSection: areaCrossSection = value; break;
         case LateralHeight: lateralHeight = value; break;
         case AngleApex: angleApex = value; break;
         case AngleCrossSection: angleCrossSection = value; break;
         case LateralEdge: lateralEdge = value; break;
         case AngleLateralEdgeAndBase: angleLateralEdgeAndBase = value; break;
         case AngleBaseAndLateralEdges: angleBaseAndLateralEdges = value; break;
         case AngleLateralEdges: angleLateralEdges = value; break;
         case AngleOppositeLateralEdges: angleOppositeLateralEdges = value; break;
         case AreaCrossSectionByEdges: areaCrossSectionByEdges = value; break;
      }
   }

   /**
    * Before the inherited reset, every id in pendingIds has its field set to null, so the previous
    * derivation's values do not remain in the fields.
    */
   @Override
   public void resetCaches() {
      for (Integer id : pendingIds) setCellValue(id, null);
      super.resetCaches();
   }

   /**
    * Solves V = base·H/3 for one unknown. id names the known length: SideLength, Height, or any
    * other id, which is taken as the base area. The branch is chosen by resultId and id. tryDerive
    * calls it as (SideLength, Height), (Height, SideLength), (Height, BaseArea) and (BaseArea,
    * Height).
    */
   public void deriveFromVolume(PyramidQuantity resultId, PyramidQuantity id){
      Expression length = null;
      if (id == PyramidQuantity.SideLength) length = sideLength;
      else if (id == PyramidQuantity.Height) length = height;
      else length = baseArea;
      // Does nothing unless both the chosen length and the volume are set.
      if (length != null && volume != null){
         int resId = resultId.ordinal();
         prepareCalculation(resId);
         Expression2 value;
         // Side from volume and height: a = √(3V/H), so V = 48 and H = 4 give √36 = 6. The
         // expression is built from 3V as dividend, with Fraction(1, 2) passed to the constructor
         // and height added as a term. height is read directly; on the only call path that reaches
         // this branch it is the same field as length.
         if (resultId == PyramidQuantity.SideLength){
            getCalculationNode(resId).addNormalized(new Item(formulas.getVolumeFromSide()));
            getCalculationNode(resId).addNormalized(new Item(formulas.getSideLength()));
            addFormulaInputs(resId, new int[]{PyramidQuantity.Volume.ordinal(), id.ordinal()});
            getCalculationNode(resId).addNormalized(new Item(formulas.computeSideLength(volume, length)));
            value = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division, new Fraction(1, 2));
            value.addTerm(height.clone());
            value.reset();
         }
         else if (id == PyramidQuantity.SideLength && resultId == PyramidQuantity.Height){
            getCalculationNode(resId).addNormalized(new Item(formulas.getVolumeFromSide()));
            getCalculationNode(resId).addNormalized(new Item(formulas.getHeight()));
            addFormulaInputs(resId, new int[]{PyramidQuantity.Volume.ordinal(), id.ordinal()});
            getCalculationNode(resId).addNormalized(new Item(formulas.computeHeight(volume, length)));
            value = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division);
            value.addTerm(Expression2.power(sideLength, new Fraction(2)));
            value.reset();
         }
         else{
            // The remaining pairs divide 3V by the known length: H = 3V/base, or base = 3V/H. V =
            // 48 with a base of 36 gives H = 4, and with H = 4 gives a base of 36.
            getCalculationNode(resId).addNormalized(new Item(formulas.getVolume()));
            getCalculationNode(resId).addNormalized(new Item(formulas.getFromVolume(resId)));
            addFormulaInputs(resId, new int[]{PyramidQuantity.Volume.ordinal(), id.ordinal()});
            getCalculationNode(resId).addNormalized(new Item(formulas.computeFromVolume(resId, volume, length)));
            value = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division);
            value.addTerm(length.clone());
            value.reset();
         }
         // The value is stored before the indexed result row is added. setCellValue raises no
         // notification.
         setCellValue(resId, value);
         getCalculationNode(resId).addNormalized(new Item(formulas.computeIndexed(resId, value)));
         endUpdate(resId);
      }
   }

   /**
    * Non-forcing form of propagateFromOneCached.
    */
   public void propagateFromOne(PyramidQuantity resultId, PyramidQuantity id){
      propagateFromOneCached(resultId, id, false);
   }

      /**
       * Reverse of setCellValue: Area reads secondInput, BasePerimeter reads firstInput, and the
       * other quantities use their getters. A constant without a case gives null.
       */
      @Override
   public Expression getCellValue(int index) {
      PyramidQuantity id = PyramidQuantity.values()[index];
      Expression result = null;
      switch (id){
         case SideLength: result = getSideLength(); break;
         case Height: result = getHeight(); break;
         case Area: result = getSecondInput(); break;
         case Volume: result = getVolume(); break;
         case FaceArea: result = getFaceArea(); break;
         case BaseArea: result = getBaseArea(); break;
         case BaseDiagonal: result = getBaseDiagonal(); break;
         case BasePerimeter: result = getFirstInput(); break;
         case AreaCrossSection: result = getAreaCrossSection(); break;
         case LateralHeight: result = getLateralHeight(); break;
         case AngleApex: result = getAngleApex(); break;
         case AngleCrossSection: result = getAngleCrossSection(); break;
         case LateralEdge: result = getLateralEdge(); break;
         case AngleLateralEdgeAndBase: result = getAngleLateralEdgeAndBase(); break;
         case AngleBaseAndLateralEdges: result = getAngleBaseAndLateralEdges(); break;
         case AngleLateralEdges: result = getAngleLateralEdges(); break;
         case AngleOppositeLateralEdges: result = getAngleOppositeLateralEdges(); break;
         case AreaCrossSectionByEdges: result = getAreaCrossSectionByEdges(); break;
      }
      return result;
   }
   
   /**
    * One-input variant through the lateral-face triangle, used for the two face angles, each of
    * which fixes the other. Without force, the cached triangle is reused when it already holds the
    * result. Only one validateCell call is made, and notification is left as it is.
    */
   public void propagateFromOneCached(PyramidQuantity resultId, PyramidQuantity id, boolean force){
      Expression value = getCellValue(id.ordinal());
      if (value != null){
         int resId = resultId.ordinal();
         EquationKey src = lateralFaceKeyOf(id);
         EquationKey res = lateralFaceKeyOf(resultId);
         if (force || lateralFaceSolver == null || lateralFaceSolver.getCellValue(res.ordinal()) == null) resetLateralFaceSolver();
         if (lateralFaceSolver != null){
            if (force || lateralFaceSolver.getCellValue(res.ordinal()) == null){
               lateralFaceSolver.validateCell(src.ordinal(), value);
            }
            if (lateralFaceSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(resId);
               getCalculationNode(resId).addNormalized(lateralFaceSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(resId, new int[]{id.ordinal()});
               setCellValue(resId, lateralFaceSolver.getCellValue(res.ordinal()));
               addNodeAt(resId, lateralFaceSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(resId);
            }            
         }
      }
   }
   
   /**
    * Picks the first rule whose inputs are all in known and runs it. Rules are tried in written
    * order, so earlier ones win when several apply. Single-input base conversions come first, then
    * pairs solved in one of the three triangles, then the volume formulas and area sums. Returns
    * false if the quantity is already known or no rule matches, and true once a rule was run,
    * whether or not it produced a value.
    */
   private boolean tryDerive(PyramidQuantity id, ArrayList<Integer> known) {
      // Quantities already in known, whether entered or derived earlier, are left alone.
      if (known.contains(id.ordinal())) return false;
      switch (id) {
         case SideLength:
            // Side from perimeter, diagonal or base area through the square solver: P = 24, d =
            // 6√2 or a base of 36 each give 6.
            if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
               propagateBase(PyramidQuantity.SideLength, PyramidQuantity.BasePerimeter);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
               propagateBase(PyramidQuantity.SideLength, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
               propagateBase(PyramidQuantity.SideLength, PyramidQuantity.BaseArea);
               return true;
            }
            // Face-triangle pairs. The side is the face's base, so two of the face's other cells
            // fix it; for example, lateral height 4 and face 12 give 12·2/4 = 6.
            if (known.contains(PyramidQuantity.FaceArea.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.FaceArea);
               return true;
            }
            // Cross-section triangle pairs use the same side as base: height 4 and section area 12
            // give 6.
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            // Volume together with the height gives the side through deriveFromVolume.
            if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               deriveFromVolume(id, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.FaceArea, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.LateralHeight);
               return true;
            }
            break;
         // The total area comes only from base and face areas; there is no triangle route to it.
         case Area:
            if (known.contains(PyramidQuantity.FaceArea.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
               deriveArea();
               return true;
            }
            break;
         // Base area: square conversions first, then 3V/H, then the total minus four faces.
         case BaseArea:
            if (known.contains(PyramidQuantity.SideLength.ordinal())) {
               propagateBase(PyramidQuantity.BaseArea, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
               propagateBase(PyramidQuantity.BaseArea, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
               propagateBase(id, PyramidQuantity.BasePerimeter);
               return true;
            }
            if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               deriveFromVolume(PyramidQuantity.BaseArea, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Area.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               deriveBaseArea();
               return true;
            }
            break;
         // Diagonal: square conversions first, then pairs from the diagonal-section triangle. For
         // example, height 4 and lateral edge 5 give 2·√(25 − 16) = 6.
         case BaseDiagonal:
            if (known.contains(PyramidQuantity.SideLength.ordinal())) {
               propagateBase(PyramidQuantity.BaseDiagonal, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
               propagateBase(PyramidQuantity.BaseDiagonal, PyramidQuantity.BaseArea);
               return true;
            }
            if (known.contains(PyramidQuantity.BasePerimeter.ordinal())) {
               propagateBase(id, PyramidQuantity.BasePerimeter);
               return true;
            }
            if (known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.AreaCrossSectionByEdges);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         // The perimeter comes only from the base solver.
         case BasePerimeter:
            if (known.contains(PyramidQuantity.SideLength.ordinal())) {
               propagateBase(id, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal())) {
               propagateBase(id, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseArea.ordinal())) {
               propagateBase(id, PyramidQuantity.BaseArea);
               return true;
            }
            break;
         // Cross-section area from any two cells of that triangle: side 6 and height 4 give 12.
         case AreaCrossSection:
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.Height, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
               return true;
            }
            break;
         // Volume needs the height with either the base area or the side. deriveVolume picks the
         // formula from the id passed.
         case Volume:
            if (known.contains(PyramidQuantity.BaseArea.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               deriveVolume(PyramidQuantity.BaseArea);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               deriveVolume(PyramidQuantity.SideLength);
               return true;
            }
            break;
         case FaceArea:
            // Face area: the total minus the base comes first, then any two cells of the face
            // triangle. Side 6 with lateral height 5 gives 15.
            if (known.contains(PyramidQuantity.Area.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
               deriveFaceArea();
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.SideLength, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.SideLength, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         // Height: from volume first, then from the cross-section or the diagonal-section
         // triangle, with the two alternating down the list. Side 6 and lateral height 5 give √(25
         // − 9) = 4.
         case Height:
            if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.SideLength.ordinal())) {
               deriveFromVolume(id, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Volume.ordinal()) && known.contains(PyramidQuantity.BaseArea.ordinal())) {
               deriveFromVolume(id, PyramidQuantity.BaseArea);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         // The lateral height is a leg of the cross-section triangle and the height of the face
         // triangle, so rules from both appear. Side 6 and lateral edge 5 give √(25 − 9) = 4.
         case LateralHeight:
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.FaceArea, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.Height, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleCrossSection, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AngleApex, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.FaceArea, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSection.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.AreaCrossSection, PyramidQuantity.Height);
               return true;
            }
            break;
         // The lateral edge is a leg of both the face and the diagonal-section triangle. Side 6
         // and lateral height 4 give √(9 + 16) = 5.
         case LateralEdge:
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleBaseAndLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.AngleLateralEdges, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.FaceArea, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralHeight.ordinal()) && known.contains(PyramidQuantity.FaceArea.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.FaceArea, PyramidQuantity.LateralHeight);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AreaCrossSectionByEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AreaCrossSectionByEdges, PyramidQuantity.Height);
               return true;
            }
            break;
         // Angles of the cross-section triangle. One fixes the other, since apex = 180° − 2·base
         // angle, so a base angle of 70° gives 40°. Otherwise two lengths of that triangle are
         // used.
         case AngleApex:
            if (known.contains(PyramidQuantity.AngleCrossSection.ordinal())) {
               propagateCrossFromOne(id, PyramidQuantity.AngleCrossSection);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.Height, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
               return true;
            }
            break;
         case AngleCrossSection:
            if (known.contains(PyramidQuantity.AngleApex.ordinal())) {
               propagateCrossFromOne(id, PyramidQuantity.AngleApex);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.Height, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateCrossFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.Height);
               return true;
            }
            break;
         // Face angles: the other face angle alone is enough; otherwise two of side, lateral edge
         // and lateral height are used.
         case AngleLateralEdges:
            if (known.contains(PyramidQuantity.AngleBaseAndLateralEdges.ordinal())) {
               propagateFromOne(id, PyramidQuantity.AngleBaseAndLateralEdges);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         // Diagonal-section angles follow the same pattern, using the base diagonal, lateral edge
         // and height.
         case AngleOppositeLateralEdges:
            if (known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromOne(id, PyramidQuantity.AngleLateralEdgeAndBase);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         case AngleBaseAndLateralEdges:
            if (known.contains(PyramidQuantity.AngleLateralEdges.ordinal())) {
               propagateFromOne(id, PyramidQuantity.AngleLateralEdges);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.SideLength.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.SideLength);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.LateralHeight.ordinal())) {
               propagateFromTwo(id, PyramidQuantity.LateralHeight, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         case AngleLateralEdgeAndBase:
            if (known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromOne(id, PyramidQuantity.AngleOppositeLateralEdges);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.LateralEdge);
               return true;
            }
            break;
         // Diagonal-section area from any two of that triangle's cells: diagonal 6√2 and height 4
         // give 12√2 ≈ 16.97.
         case AreaCrossSectionByEdges:
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.Height.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.Height, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.BaseDiagonal.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.BaseDiagonal);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.Height);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleOppositeLateralEdges.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleOppositeLateralEdges, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.LateralEdge.ordinal()) && known.contains(PyramidQuantity.AngleLateralEdgeAndBase.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.AngleLateralEdgeAndBase, PyramidQuantity.LateralEdge);
               return true;
            }
            if (known.contains(PyramidQuantity.Height.ordinal()) && known.contains(PyramidQuantity.LateralEdge.ordinal())) {
               propagateEdgesFromTwo(id, PyramidQuantity.LateralEdge, PyramidQuantity.Height);
               return true;
            }
            break;
      }
      // Reached when no rule matched. onChanged tries again in later passes as known grows.
      return false;
   }
   
   /**
    * Maps to cross-section triangle slots by raw PyramidQuantity ordinal rather than by constant,
    * unlike the other key methods. Reordering the enum changes the result. It must agree with the
    * slots set in resetCrossSectionSolver, and any ordinal not listed gives null.
    */
   private EquationKey crossSectionKeyOf(PyramidQuantity id){
       switch (id.ordinal()){
          case 0: return EquationKey.SideA;
          case 3: return EquationKey.SideB;
          case 1: return EquationKey.HeightA;
          case 10: return EquationKey.Area;
          case 12: return EquationKey.Alpha;
          case 11: return EquationKey.Beta;
       }
       return null;
   }

   /**
    * Non-forcing form of propagateCrossFromTwoCached.
    */
   public void propagateCrossFromTwo(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2){
      propagateCrossFromTwoCached(resultId, id1, id2, false);
   }
   
   /**
    * Same flow as propagateFromTwoCached, but with the cross-section triangle and
    * crossSectionKeyOf.
    */
   public void propagateCrossFromTwoCached(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2, boolean force){
      Expression value1 = getCellValue(id1.ordinal());
      Expression value2 = getCellValue(id2.ordinal());
      if (value1 != null && value2 != null){
         int id = resultId.ordinal();
         EquationKey src1 = crossSectionKeyOf(id1);
         EquationKey src2 = crossSectionKeyOf(id2);
         EquationKey res = crossSectionKeyOf(resultId);
         // The result slot is read before deciding to reset, so a triangle already solved in this
         // onChanged run answers further quantities without being refilled.
         if (force || crossSectionSolver == null || crossSectionSolver.getCellValue(res.ordinal()) == null) resetCrossSectionSolver();
         if (crossSectionSolver != null){
            if (force || crossSectionSolver.getCellValue(res.ordinal()) == null){
               crossSectionSolver.setNotifyEnabled(false);
               crossSectionSolver.validateCell(src1.ordinal(), value1);
               crossSectionSolver.setNotifyEnabled(true);
               crossSectionSolver.validateCell(src2.ordinal(), value2);
            }
            if (crossSectionSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(id);
               getCalculationNode(id).addNormalized(crossSectionSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(id, new int[]{id1.ordinal(), id2.ordinal()});
               setCellValue(id, crossSectionSolver.getCellValue(res.ordinal()));
               addNodeAt(id, crossSectionSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(id);
            }            
         }
      }
   }

   /**
    * One-input form, used for the two cross-section angles.
    */
   public void propagateCrossFromOne(PyramidQuantity resultId, PyramidQuantity id){
      propagateCrossFromOneCached(resultId, id, false);
   }
   
   public void propagateCrossFromOneCached(PyramidQuantity resultId, PyramidQuantity id, boolean force){
      Expression value = getCellValue(id.ordinal());
      if (value != null){
         int resId = resultId.ordinal();
         EquationKey src = crossSectionKeyOf(id);
         EquationKey res = crossSectionKeyOf(resultId);
         if (force || crossSectionSolver == null || crossSectionSolver.getCellValue(res.ordinal()) == null) resetCrossSectionSolver();
         if (crossSectionSolver != null){
            if (force || crossSectionSolver.getCellValue(res.ordinal()) == null){
               crossSectionSolver.validateCell(src.ordinal(), value);
            }
            if (crossSectionSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(resId);
               getCalculationNode(resId).addNormalized(crossSectionSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(resId, new int[]{id.ordinal()});
               setCellValue(resId, crossSectionSolver.getCellValue(res.ordinal()));
               addNodeAt(resId, crossSectionSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(resId);
            }            
         }
      }
   }

   /**
    * Slots of the diagonal-section triangle, matching resetDiagonalSolver. Other quantities give
    * null, so callers pass only these six.
    */
   private EquationKey diagonalKeyOf(PyramidQuantity id){
       switch (id){
          case BaseDiagonal: return EquationKey.SideA;
          case LateralEdge: return EquationKey.SideB;
          case Height: return EquationKey.HeightA;
          case AngleLateralEdgeAndBase: return EquationKey.Beta;
          case AngleOppositeLateralEdges: return EquationKey.Alpha;
          case AreaCrossSectionByEdges: return EquationKey.Area;
       }
       return null;
   }

   public void propagateEdgesFromTwo(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2){
      propagateEdgesFromTwoCached(resultId, id1, id2, false);
   }
   
   /**
    * Same flow as propagateFromTwoCached on the diagonal-section triangle. The first input goes in
    * with notification off and the second with it on.
    */
   public void propagateEdgesFromTwoCached(PyramidQuantity resultId, PyramidQuantity id1, PyramidQuantity id2, boolean force){
      Expression value1 = getCellValue(id1.ordinal());
      Expression value2 = getCellValue(id2.ordinal());
      if (value1 != null && value2 != null){
         int id = resultId.ordinal();
         EquationKey src1 = diagonalKeyOf(id1);
         EquationKey src2 = diagonalKeyOf(id2);
         EquationKey res = diagonalKeyOf(resultId);
         if (force || diagonalSolver == null || diagonalSolver.getCellValue(res.ordinal()) == null) resetDiagonalSolver();
         if (diagonalSolver != null){
            if (force || diagonalSolver.getCellValue(res.ordinal()) == null){
               diagonalSolver.setNotifyEnabled(false);
               diagonalSolver.validateCell(src1.ordinal(), value1);
                 diagonalSolver.setNotifyEnabled(true);
                 diagonalSolver.validateCell(src2.ordinal(), value2);
            }
            if (diagonalSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(id);
               getCalculationNode(id).addNormalized(diagonalSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(id, new int[]{id1.ordinal(), id2.ordinal()});
               setCellValue(id, diagonalSolver.getCellValue(res.ordinal()));
               addNodeAt(id, diagonalSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(id);
            }            
         }
      }
   }

   public void propagateEdgesFromOne(PyramidQuantity resultId, PyramidQuantity id){
      propagateEdgesFromOneCached(resultId, id, false);
   }
   
   /**
    * One-input form on the diagonal-section triangle, used for its two angles.
    */
   public void propagateEdgesFromOneCached(PyramidQuantity resultId, PyramidQuantity id, boolean force){
      Expression value = getCellValue(id.ordinal());
      if (value != null){
         int resId = resultId.ordinal();
         EquationKey src = diagonalKeyOf(id);
         EquationKey res = diagonalKeyOf(resultId);
         if (force || diagonalSolver == null || diagonalSolver.getCellValue(res.ordinal()) == null) resetDiagonalSolver();
         if (diagonalSolver != null){
            if (force || diagonalSolver.getCellValue(res.ordinal()) == null){
               diagonalSolver.validateCell(src.ordinal(), value);
            }
            if (diagonalSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(resId);
               getCalculationNode(resId).addNormalized(diagonalSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(resId, new int[]{id.ordinal()});
               setCellValue(resId, diagonalSolver.getCellValue(res.ordinal()));
               addNodeAt(resId, diagonalSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(resId);
            }            
         }
      }
   }

   /**
    * Volume from the height and either the side or the base area. If the chosen length or the
    * height is null, nothing happens.
    */
   public void deriveVolume(PyramidQuantity id){
      Expression length = null;
      // Any id other than SideLength is treated as the base area.
      if (id == PyramidQuantity.SideLength) length = sideLength;
      else length = baseArea;
      if (length != null && height != null){
         int resId = PyramidQuantity.Volume.ordinal();
         prepareCalculation(resId);
         if (id == PyramidQuantity.SideLength){
            getCalculationNode(resId).addNormalized(new Item(formulas.getVolumeFromSide()));
            addFormulaInputs(resId, new int[]{PyramidQuantity.Height.ordinal(), id.ordinal()});
            getCalculationNode(resId).addNormalized(new Item(formulas.computeVolumeFromSide(length, height)));
            // a²·H/3: side 6 and height 4 give 36·4/3 = 48.
            volume = Expression2.product(Expression2.power(length, new Fraction(2)), Expression2.product(height, new RationalExpr(1, 3)));
         }
         else{
            getCalculationNode(resId).addNormalized(new Item(formulas.getVolume()));
            addFormulaInputs(resId, new int[]{PyramidQuantity.Height.ordinal(), id.ordinal()});
            getCalculationNode(resId).addNormalized(new Item(formulas.computeVolumeFromBase(length, height)));
            // base·H/3: a base of 36 and height 4 give 48. The field is set directly, with no
            // notifyChange.
            volume = Expression2.product(length, Expression2.product(height, new RationalExpr(1, 3)));
         }
         getCalculationNode(resId).addNormalized(new Item(formulas.computeIndexed(resId, volume)));
         endUpdate(resId);
      }
   }

   /**
    * Converts between side, diagonal, area and perimeter of the square base. Unlike the triangle
    * routes there is no cache: the base solver is cleared and given the single input on every
    * call. The result is stored only if the solver produced one.
    */
   public void propagateBase(PyramidQuantity resultId, PyramidQuantity id){
      Expression value = getCellValue(id.ordinal());
      if (value != null){
         // Cleared on every call, so values from an earlier conversion do not mix with this input.
         resetBaseSolver();
         if (baseSolver != null){
            int resId = resultId.ordinal();
            PolygonQuantity src = baseQuantityOf(id);
            PolygonQuantity res = baseQuantityOf(resultId);
            // A single input goes in, and the result slot is read right after.
            baseSolver.validateCell(src.ordinal(), value);
            if (baseSolver.getCellValue(res.ordinal()) != null){
               prepareCalculation(resId);
               getCalculationNode(resId).addNormalized(baseSolver.prepareOutput(res.ordinal(), 0));
               addFormulaInputs(resId, new int[]{id.ordinal()});
               setCellValue(resId, baseSolver.getCellValue(res.ordinal()));
               addNodeAt(resId, baseSolver.getCalculationNode(res.ordinal()), 0);
               endUpdate(resId);
            }
         }
      }
   }

   /**
    * Slots of the lateral-face triangle, matching resetLateralFaceSolver. Other quantities give
    * null, so callers pass only these six.
    */
   private EquationKey lateralFaceKeyOf(PyramidQuantity id){
       switch (id){
          case LateralEdge: return EquationKey.SideB;
          case SideLength: return EquationKey.SideA;
          case LateralHeight: return EquationKey.HeightA;
          case AngleBaseAndLateralEdges: return EquationKey.Beta;
          case AngleLateralEdges: return EquationKey.Alpha;
          case FaceArea: return EquationKey.Area;
       }
       return null;
   }

}
