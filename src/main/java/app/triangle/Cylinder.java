/*
 * Works out the dimensions, areas, volume and axial cross-section of a cylinder from whatever
 * subset of its eleven quantities has been entered. Each value passes validateCell, which checks
 * it and then calls a setter that sends a change notice. onChanged then loops: canDerive picks,
 * for each unknown quantity, the first formula whose inputs are all known, and computes it.
 * Whole-solid formulas are computed here, with CylinderFormulas building the displayed rows. Base
 * quantities go to a circle sub-solver; the axial cross-section and the unrolled lateral surface
 * go to rectangle sub-solvers. The sub-solvers share linked steps with this solver's table.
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
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Total surface area is kept in the inherited secondInput and the base perimeter in firstInput.
 * Every switch, getter and setter below uses that mapping. A new quantity therefore has to be
 * added to setCellValue, getCellValue, resetCaches, validateCell, onChanged, canDerive and
 * checkCell together, or it will be stored, shown or cleared inconsistently.
 */
public class Cylinder extends SolverBase {
   /**
    * Each quantity field is null until it is entered or derived. The compute and solve methods
    * test for null to decide whether an input is available, and resetCaches and clear set the
    * fields back to null.
    */
   private Expression radius;
   private Expression diameter;
   private Expression height;
   private Expression volume;
   private Expression areaLateral;
   private Expression areaBase;
   private Expression areaCrossSection;
   private Expression diagonalCrossSection;
   /**
    * A value that arrives through setAngleCrossSection is marked approximate. A value written
    * through setCellValue, for example by solveCrossSection, is stored as given.
    */
   private Expression angleCrossSection;
   /**
    * Built on first use by ensureCircleSolver and then reused. Its table is linked to this
    * solver's radius, diameter, base area and base perimeter steps.
    */
   private CircleSolver circleSolver;
   /**
    * Solves the axial cross-section as a rectangle: side A is the diameter, side B the height,
    * plus its diagonal, area and angle. It is built lazily by ensureRectSolver.
    */
   private FaceSolver rectSolver;
   /**
    * Solves the unrolled lateral surface as a rectangle: side A is the base perimeter, side B the
    * height, and its area is the lateral area. It is built lazily by ensureLateralSolver.
    */
   private FaceSolver lateralSolver;
   /**
    * Produces the formula rows, both the symbolic form and the form with values filled in, that
    * the compute and solve methods add to calculation nodes. It is given the same cells and labels
    * as this solver.
    */
   private CylinderFormulas calculator;

   /**
    * Builds a fresh step table from CylinderFormulas.createVariables and then takes the default
    * label set through the two-argument constructor.
    */
   public Cylinder() {
      this(app.triangle.CylinderFormulas.createVariables());
   }

   /**
    * Uses the supplied step table with the default labels from CylinderFormulas.createLabels.
    */
   public Cylinder(SolutionSteps cells) {
      this(cells, app.triangle.CylinderFormulas.createLabels());
   }

   /**
    * The fields must be assigned before the calculator is built, because the calculator is
    * constructed from this.cells and this.labels. Swapping the order would hand it nulls.
    */
   public Cylinder(SolutionSteps cells, LinkedHashMap<Integer, String> labels) {
      this.cells = cells;
      this.labels = labels;
      this.calculator = new CylinderFormulas(this.cells, this.labels);
   }

   /**
    * Lazily creates the circle sub-solver. Later calls clear it instead, so each solveBase run
    * starts with an empty circle state. getExtraNodes also calls this, which clears any values
    * left from the last base calculation.
    */
   private void ensureCircleSolver() {
      if (this.circleSolver == null) {
         SolutionSteps cells = CircleFormulas2.formulaTable();
         // Linking hands the sub-table this solver's own step for each shared quantity. The circle
         // solver's working then lands in the same steps this solver displays. This happens once,
         // when the sub-solver is created.
         cells.link(CircleMode.Radius.ordinal(), this.cells.getStep(CylinderVariable.Radius.ordinal()));
         cells.link(CircleMode.Diameter.ordinal(), this.cells.getStep(CylinderVariable.Diameter.ordinal()));
         cells.link(CircleMode.Area.ordinal(), this.cells.getStep(CylinderVariable.AreaBase.ordinal()));
         cells.link(CircleMode.Perimeter.ordinal(), this.cells.getStep(CylinderVariable.PerimeterBase.ordinal()));
         this.circleSolver = new CircleSolver(cells);
      } else {
         this.circleSolver.clear();
      }
   }

   /**
    * Same lazy create-or-clear pattern for the cross-section rectangle. All five rectangle
    * quantities are linked, so every value it derives is shown in this solver's steps.
    */
   private void ensureRectSolver() {
      if (this.rectSolver == null) {
         SolutionSteps cells = RectangleFormulas.createVariables();
         cells.link(ParallelogramQuantity.SideA.ordinal(), this.cells.getStep(CylinderVariable.Diameter.ordinal()));
         cells.link(ParallelogramQuantity.SideB.ordinal(), this.cells.getStep(CylinderVariable.Height.ordinal()));
         cells.link(ParallelogramQuantity.Diagonal.ordinal(), this.cells.getStep(CylinderVariable.DiagonalCrossSection.ordinal()));
         cells.link(ParallelogramQuantity.Area.ordinal(), this.cells.getStep(CylinderVariable.AreaCrossSection.ordinal()));
         cells.link(ParallelogramQuantity.Alpha.ordinal(), this.cells.getStep(CylinderVariable.AngleCrossSection.ordinal()));
         this.rectSolver = new FaceSolver(cells);
      } else {
         this.rectSolver.clear();
      }
   }

   /**
    * Same create-or-clear pattern for the lateral rectangle. Only side A, side B and area are
    * linked; the rectangle's diagonal and angle have no cylinder counterpart.
    */
   private void ensureLateralSolver() {
      if (this.lateralSolver == null) {
         SolutionSteps cells = RectangleFormulas.createVariables();
         cells.link(ParallelogramQuantity.SideA.ordinal(), this.cells.getStep(CylinderVariable.PerimeterBase.ordinal()));
         cells.link(ParallelogramQuantity.SideB.ordinal(), this.cells.getStep(CylinderVariable.Height.ordinal()));
         cells.link(ParallelogramQuantity.Area.ordinal(), this.cells.getStep(CylinderVariable.AreaLateral.ordinal()));
         this.lateralSolver = new FaceSolver(cells);
      } else {
         this.lateralSolver.clear();
      }
   }

   /**
    * Base area from total area and lateral area, one base being half of what remains after
    * removing the lateral surface. Example: total 6π and lateral 4π give (6π − 4π)/2 = π. The
    * method does nothing unless both inputs are non-null.
    */
   public void computeAreaBaseFromAreaAndLateral() {
      if (this.secondInput != null && this.areaLateral != null) {
         // The calculation node is prepared before rows are added. The order is: general formula
         // row, the input list, the row with values, the result row, then endUpdate.
         int formulaId = CylinderVariable.AreaBase.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getBaseAreaFormula()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.Area.ordinal(), CylinderVariable.AreaLateral.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildBaseAreaFormula(this.secondInput, this.areaLateral)));
         // The lateral area is negated by multiplying by −1 and combined with the total through
         // multiplyTerms. The next line halves the result.
         this.areaBase = Expression2.multiplyTerms(this.secondInput, Expression2.product(this.areaLateral, new RationalExpr(-1L)));
         this.areaBase = Expression2.product(this.areaBase, new RationalExpr(1L, 2L));
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.areaBase)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Total area as two bases plus the lateral surface. Example: base π and lateral 4π give 2·π +
    * 4π = 6π. The result goes into secondInput, which is how this class stores total area.
    */
   public void computeAreaFromBaseAndLateral() {
      if (this.areaBase != null && this.areaLateral != null) {
         int formulaId = CylinderVariable.Area.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getTotalAreaFormula()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.AreaBase.ordinal(), CylinderVariable.AreaLateral.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildTotalAreaFormula(this.areaBase, this.areaLateral)));
         // The base area is doubled first, then combined with the lateral area through
         // multiplyTerms.
         this.secondInput = Expression2.multiplyTerms(Expression2.product(this.areaBase, new RationalExpr(2L)), this.areaLateral);
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.secondInput)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Total area from radius and height in the factored form 2πr·(r + h). Example: r = 1, h = 2
    * give 2·1·π·(1 + 2) = 6π, the same result computeAreaFromBaseAndLateral reaches from base π
    * and lateral 4π.
    */
   public void computeAreaFromRadiusHeight() {
      if (this.radius != null && this.height != null) {
         int formulaId = CylinderVariable.Area.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getAreaFormula()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.Radius.ordinal(), CylinderVariable.Height.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildAreaFromRadiusHeight(this.radius, this.height)));
         // Builds 2·r·π, then combines r and h through multiplyTerms, and multiplies the two parts
         // together.
         this.secondInput = Expression2.product(Expression2.product(Expression2.product(this.radius, new RationalExpr(2L)), new PiConstant()), Expression2.multiplyTerms(this.radius, this.height));
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildResult(formulaId, this.secondInput)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Lateral area as total minus both bases. Example: total 6π and base π give 6π − 2π = 4π.
    */
   public void computeLateralFromAreaAndBase() {
      if (this.secondInput != null && this.areaBase != null) {
         int formulaId = CylinderVariable.AreaLateral.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getLateralFromTotal()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.Area.ordinal(), CylinderVariable.AreaBase.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildLateralFromTotal(this.secondInput, this.areaBase)));
         // The base area is multiplied by −2 so that combining it with the total through
         // multiplyTerms subtracts two bases.
         Expression base = Expression2.product(this.areaBase, new RationalExpr(-2L));
         this.areaLateral = Expression2.multiplyTerms(this.secondInput, base);
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.areaLateral)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Lateral area 2πrh, the base circumference times the height. Example: r = 1, h = 2 give 4π.
    */
   public void computeLateralFromRadiusHeight() {
      if (this.radius != null && this.height != null) {
         int formulaId = CylinderVariable.AreaLateral.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getLateralFromRadius()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.Radius.ordinal(), CylinderVariable.Height.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildLateralFromRadiusHeight(this.radius, this.height)));
         this.areaLateral = Expression2.product(Expression2.product(Expression2.product(this.radius, new RationalExpr(2L)), new PiConstant()), this.height);
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.areaLateral)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Height from total area and radius, solving P = 2πr(r + h) for h as P/(2πr) − r. Example: P =
    * 6π, r = 1 give 6π/(2π) − 1 = 3 − 1 = 2.
    */
   public void computeHeightFromAreaRadius() {
      if (this.radius != null && this.secondInput != null) {
         int formulaId = CylinderVariable.Height.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getHeightFromArea()));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.Area.ordinal(), CylinderVariable.Radius.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildHeightFromArea(this.secondInput, this.radius)));
         // The quotient is built by hand. A clone of the total is the dividend, and the divisor is
         // a multiplication node holding a clone of r with the terms 2 and π. reset is called once
         // all terms are in.
         Expression2 dominator = new Expression2(this.secondInput.clone(), Expression2.Operator.Division);
         Expression2 temp = new Expression2(this.radius.clone(), Expression2.Operator.Multiplication);
         temp.addTerm(new RationalExpr(2L));
         temp.addTerm(new PiConstant());
         dominator.addTerm(temp);
         dominator.reset();
         // The radius is negated and combined with the quotient, which takes r away from P/(2πr).
         this.height = Expression2.multiplyTerms(dominator, Expression2.product(this.radius, new RationalExpr(-1L)));
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.height)));
         this.endUpdate(formulaId);
      }
   }

   public Expression getAngleCrossSection() {
      return this.angleCrossSection;
   }

   public Expression getAreaBase() {
      return this.areaBase;
   }

   public Expression getAreaCrossSection() {
      return this.areaCrossSection;
   }

   public Expression getAreaLateral() {
      return this.areaLateral;
   }

   public Expression getDiagonalCrossSection() {
      return this.diagonalCrossSection;
   }

   public Expression getHeight() {
      return this.height;
   }

   public Expression getVolume() {
      return this.volume;
   }

   public Expression getRadius() {
      return this.radius;
   }

   /**
    * Total area lives in the inherited secondInput. The old value is read before the base setter
    * replaces it, so the notice under the Area id carries both the new and the previous value.
    */
   @Override
   public void setSecondInput(Expression value) {
      Expression oldVal = this.secondInput;
      super.setSecondInput(value);
      this.notifyChange(CylinderVariable.Area.ordinal(), this.secondInput, oldVal);
   }

   /**
    * The base perimeter lives in the inherited firstInput and is announced under the PerimeterBase
    * id. The old value is captured first, for the same reason as in setSecondInput.
    */
   @Override
   public void setFirstInput(Expression value) {
      Expression oldVal = this.firstInput;
      super.setFirstInput(value);
      this.notifyChange(CylinderVariable.PerimeterBase.ordinal(), this.firstInput, oldVal);
   }

   /**
    * Stores a value with no change notice. The sub-solver and volume paths use it to write derived
    * results, while the public setters and validateCell notify.
    */
   @Override
   public void setCellValue(int id, Expression value) {
      // The id indexes CylinderVariable.values() directly. An id outside the enum's range throws
      // ArrayIndexOutOfBoundsException before the switch runs.
      CylinderVariable variable = CylinderVariable.values()[id];
      switch(variable) {
      case Radius:
         this.radius = value;
         return;
      case Diameter:
         this.diameter = value;
         return;
      case Height:
         this.height = value;
         return;
      // Area and PerimeterBase write the inherited inputs rather than a field of this class.
      case Area:
         this.secondInput = value;
         return;
      case Volume:
         this.volume = value;
         return;
      case AreaLateral:
         this.areaLateral = value;
         return;
      case AreaBase:
         this.areaBase = value;
         return;
      case PerimeterBase:
         this.firstInput = value;
         return;
      case AreaCrossSection:
         this.areaCrossSection = value;
         return;
      case DiagonalCrossSection:
         this.diagonalCrossSection = value;
         return;
      case AngleCrossSection:
         this.angleCrossSection = value;
         return;
      default:
         return;
      }
   }

   /**
    * Every public setter here follows the same pattern: capture the old value, store the new one,
    * then notify with the quantity's id. The notice comes last so that anything reacting to it
    * reads the new value.
    */
   public void setRadius(Expression value) {
      Expression oldRadius = this.radius;
      this.radius = value;
      this.notifyChange(CylinderVariable.Radius.ordinal(), this.radius, oldRadius);
   }

   @Override
   public void clear() {
      this.radius = null;
      this.diameter = null;
      this.height = null;
      this.volume = null;
      this.areaLateral = null;
      this.areaBase = null;
      this.areaCrossSection = null;
      this.diagonalCrossSection = null;
      this.angleCrossSection = null;
      super.clear();
   }

   public Expression getDiameter() {
      return this.diameter;
   }

   public void setDiameter(Expression value) {
      Expression oldDiameter = this.diameter;
      this.diameter = value;
      this.notifyChange(CylinderVariable.Diameter.ordinal(), this.diameter, oldDiameter);
   }

   /**
    * A non-null value has setApproximate(true) applied to the passed expression itself before the
    * notice is sent. Null is stored as is.
    */
   public void setAngleCrossSection(Expression value) {
      Expression oldAngleCrossSection = this.angleCrossSection;
      this.angleCrossSection = value;
      if (this.angleCrossSection != null) {
         this.angleCrossSection.setApproximate(true);
      }

      this.notifyChange(CylinderVariable.AngleCrossSection.ordinal(), this.angleCrossSection, oldAngleCrossSection);
   }

   public void setAreaBase(Expression value) {
      Expression oldAreaBase = this.areaBase;
      this.areaBase = value;
      this.notifyChange(CylinderVariable.AreaBase.ordinal(), this.areaBase, oldAreaBase);
   }

   public void setAreaCrossSection(Expression value) {
      Expression oldAreaCrossSection = this.areaCrossSection;
      this.areaCrossSection = value;
      this.notifyChange(CylinderVariable.AreaCrossSection.ordinal(), this.areaCrossSection, oldAreaCrossSection);
   }

   @Override
   public ShapeType getExpression() {
      return ShapeType.Cylinder;
   }

   public void setAreaLateral(Expression value) {
      Expression oldAreaLateral = this.areaLateral;
      this.areaLateral = value;
      this.notifyChange(CylinderVariable.AreaLateral.ordinal(), this.areaLateral, oldAreaLateral);
   }

   public void setDiagonalCrossSection(Expression value) {
      Expression oldDiagonalCrossSection = this.diagonalCrossSection;
      this.diagonalCrossSection = value;
      this.notifyChange(CylinderVariable.DiagonalCrossSection.ordinal(), this.diagonalCrossSection, oldDiagonalCrossSection);
   }

   public void setHeight(Expression value) {
      Expression oldHeight = this.height;
      this.height = value;
      this.notifyChange(CylinderVariable.Height.ordinal(), this.height, oldHeight);
   }

   public void setVolume(Expression value) {
      Expression oldVolume = this.volume;
      this.volume = value;
      this.notifyChange(CylinderVariable.Volume.ordinal(), this.volume, oldVolume);
   }

   /**
    * Nulls the stored value of every quantity listed in pendingIds, using the same mapping as
    * setCellValue, before the base class's reset runs. Ids outside the enum's range would throw,
    * as in setCellValue.
    */
   @Override
   public void resetCaches() {
      Iterator iterator = this.pendingIds.iterator();

      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         CylinderVariable variable = CylinderVariable.values()[id];
         switch(variable) {
         case Radius:
            this.radius = null;
            break;
         case Diameter:
            this.diameter = null;
            break;
         case Height:
            this.height = null;
            break;
         case Area:
            this.secondInput = null;
            break;
         case Volume:
            this.volume = null;
            break;
         case AreaLateral:
            this.areaLateral = null;
            break;
         case AreaBase:
            this.areaBase = null;
            break;
         case PerimeterBase:
            this.firstInput = null;
            break;
         case AreaCrossSection:
            this.areaCrossSection = null;
            break;
         case DiagonalCrossSection:
            this.diagonalCrossSection = null;
            break;
         case AngleCrossSection:
            this.angleCrossSection = null;
         }
      }

      // The base reset runs after the loop, so pendingIds is still intact while it is read here.
      super.resetCaches();
   }

   @Override
   public String getTitle() {
      return Translator.translate("Walec");
   }

   /**
    * Repeats derivation passes until no quantity can be added. Each successful canDerive computes
    * the value itself and returns true, and markPending then records the id as pending.
    */
   @Override
   protected void onChanged() {
      this.recalculateAll();
      // Both lists are cloned, so adding to varis in the loop never changes the base class's
      // activeIds or pendingIds.
      ArrayList<Integer> varis = (ArrayList)this.activeIds.clone();
      varis.addAll((ArrayList)this.pendingIds.clone());

      // Keep deriving quantities until a full pass finds nothing new
      while(true) {
         boolean changed = false;
         // varis only grows at the end of a pass. A quantity derived early in a pass is not seen
         // by later checks in that same pass, but the next pass uses it. Once a target is in
         // varis, canDerive returns false for it, so each target succeeds at most once, provided
         // markPending records its id.
         if (this.canDerive(CylinderVariable.Radius, varis)) {
            this.markPending(CylinderVariable.Radius.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.Diameter, varis)) {
            this.markPending(CylinderVariable.Diameter.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.Height, varis)) {
            this.markPending(CylinderVariable.Height.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.Area, varis)) {
            this.markPending(CylinderVariable.Area.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.Volume, varis)) {
            this.markPending(CylinderVariable.Volume.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.AreaLateral, varis)) {
            this.markPending(CylinderVariable.AreaLateral.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.AreaBase, varis)) {
            this.markPending(CylinderVariable.AreaBase.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.PerimeterBase, varis)) {
            this.markPending(CylinderVariable.PerimeterBase.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.AreaCrossSection, varis)) {
            this.markPending(CylinderVariable.AreaCrossSection.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.DiagonalCrossSection, varis)) {
            this.markPending(CylinderVariable.DiagonalCrossSection.ordinal());
            changed = true;
         }

         if (this.canDerive(CylinderVariable.AngleCrossSection, varis)) {
            this.markPending(CylinderVariable.AngleCrossSection.ordinal());
            changed = true;
         }

         // The whole pendingIds list is appended each pass, so ids can appear more than once. That
         // does no harm, because varis is only queried with contains.
         varis.addAll((ArrayList)this.pendingIds.clone());
         // A pass with no success ends the loop. With eleven targets, that happens after at most
         // twelve passes.
         if (!changed) {
            return;
         }
      }
   }

   /**
    * Refreshes the cell's calculation, then evaluates the value. A report with an error is
    * returned and nothing is stored. On success the matching setter stores the value and sends its
    * notice, and the method returns null.
    */
   @Override
   public Report validateCell(int id, Expression value) {
      CylinderVariable variable = CylinderVariable.values()[id];
      this.recalculateCell(id);
      Report res = this.evaluateCell(id, value);
      if (res.hasError()) {
         return res;
      } else {
         // Area and PerimeterBase go through setSecondInput and setFirstInput, which also announce
         // the change under the cylinder ids.
         switch(variable) {
         case Radius:
            this.setRadius(value);
            return null;
         case Diameter:
            this.setDiameter(value);
            return null;
         case Height:
            this.setHeight(value);
            return null;
         case Area:
            this.setSecondInput(value);
            return null;
         case Volume:
            this.setVolume(value);
            return null;
         case AreaLateral:
            this.setAreaLateral(value);
            return null;
         case AreaBase:
            this.setAreaBase(value);
            return null;
         case PerimeterBase:
            this.setFirstInput(value);
            return null;
         case AreaCrossSection:
            this.setAreaCrossSection(value);
            return null;
         case DiagonalCrossSection:
            this.setDiagonalCrossSection(value);
            return null;
         // The AngleCrossSection case falls through to default, which also returns null, so the
         // result is the same as for the other quantities.
         case AngleCrossSection:
            this.setAngleCrossSection(value);
         default:
            return null;
         }
      }
   }

   /**
    * Reads whichever field backs each id, using the same mapping as setCellValue.
    * solveCrossSection, solveLateralFromThree, solveBase and solveLateralFor fetch their inputs
    * through this.
    */
   @Override
   public Expression getCellValue(int id) {
      CylinderVariable variable = CylinderVariable.values()[id];

      switch(variable) {
      case Radius:
         return this.getRadius();
      case Diameter:
         return this.getDiameter();
      case Height:
         return this.getHeight();
      case Area:
         return this.getSecondInput();
      case Volume:
         return this.getVolume();
      case AreaLateral:
         return this.getAreaLateral();
      case AreaBase:
         return this.getAreaBase();
      case PerimeterBase:
         return this.getFirstInput();
      case AreaCrossSection:
         return this.getAreaCrossSection();
      case DiagonalCrossSection:
         return this.getDiagonalCrossSection();
      case AngleCrossSection:
         return this.getAngleCrossSection();
      default:
         return null;
      }
   }

   /**
    * Returns false when the target is already known. Otherwise it runs the first formula whose
    * inputs are all in varis and returns true. The order of the checks decides which formula is
    * used. For example, a radius with both Diameter and AreaBase known is taken from the diameter.
    */
   private boolean canDerive(CylinderVariable target, ArrayList<Integer> varis) {
      if (varis.contains(target.ordinal())) {
         return false;
      } else {
         switch(target) {
         // The single-input base routes (diameter, base area, perimeter) come before the two-input
         // lateral and volume routes.
         case Radius:
            if (varis.contains(CylinderVariable.Diameter.ordinal())) {
               this.solveBase(CylinderVariable.Radius, CylinderVariable.Diameter);
               return true;
            }

            if (varis.contains(CylinderVariable.AreaBase.ordinal())) {
               this.solveBase(CylinderVariable.Radius, CylinderVariable.AreaBase);
               return true;
            }

            if (varis.contains(CylinderVariable.PerimeterBase.ordinal())) {
               this.solveBase(CylinderVariable.Radius, CylinderVariable.PerimeterBase);
               return true;
            }

            // Solves lateral area 2πrh for r.
            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AreaLateral.ordinal())) {
               this.solveLateralFor(CylinderVariable.Radius);
               return true;
            }

            // Volume with height gives the radius through solveVolume; that path reads this.height
            // itself.
            if (varis.contains(CylinderVariable.Volume.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveVolume(CylinderVariable.Radius, CylinderVariable.Height);
               return true;
            }
            break;
         case Diameter:
            if (varis.contains(CylinderVariable.Radius.ordinal())) {
               this.solveBase(CylinderVariable.Diameter, CylinderVariable.Radius);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Diameter, CylinderVariable.Height, CylinderVariable.AngleCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.DiagonalCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Diameter, CylinderVariable.Height, CylinderVariable.DiagonalCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Diameter, CylinderVariable.Height, CylinderVariable.AreaCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.DiagonalCrossSection.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Diameter, CylinderVariable.DiagonalCrossSection, CylinderVariable.AngleCrossSection);
               return true;
            }
            break;
         // Height has the most routes. The cross-section pairs come first, then lateral area with
         // radius or perimeter, then volume, and finally total area with radius.
         case Height:
            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Height, CylinderVariable.Diameter, CylinderVariable.AngleCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.DiagonalCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Height, CylinderVariable.Diameter, CylinderVariable.DiagonalCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Height, CylinderVariable.Diameter, CylinderVariable.AreaCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.DiagonalCrossSection.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.Height, CylinderVariable.DiagonalCrossSection, CylinderVariable.AngleCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Radius.ordinal()) && varis.contains(CylinderVariable.AreaLateral.ordinal())) {
               this.solveLateralFor(CylinderVariable.Height);
               return true;
            }

            if (varis.contains(CylinderVariable.PerimeterBase.ordinal()) && varis.contains(CylinderVariable.AreaLateral.ordinal())) {
               this.solveLateralFromThree(CylinderVariable.Height, CylinderVariable.PerimeterBase, CylinderVariable.AreaLateral);
               return true;
            }

            if (varis.contains(CylinderVariable.Volume.ordinal()) && varis.contains(CylinderVariable.Radius.ordinal())) {
               this.solveVolume(CylinderVariable.Height, CylinderVariable.Radius);
               return true;
            }

            if (varis.contains(CylinderVariable.Volume.ordinal()) && varis.contains(CylinderVariable.AreaBase.ordinal())) {
               this.solveVolume(CylinderVariable.Height, CylinderVariable.AreaBase);
               return true;
            }

            // This uses the quadratic relation for total area, h = P/(2πr) − r.
            if (varis.contains(CylinderVariable.Radius.ordinal()) && varis.contains(CylinderVariable.Area.ordinal())) {
               this.computeHeightFromAreaRadius();
               return true;
            }
            break;
         // There are only two routes to total area. Total area from perimeter and height, or from
         // the cross-section, is not derived directly; it has to wait for the radius or base area
         // in a later pass.
         case Area:
            if (varis.contains(CylinderVariable.Radius.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.computeAreaFromRadiusHeight();
               return true;
            }

            if (varis.contains(CylinderVariable.AreaLateral.ordinal()) && varis.contains(CylinderVariable.AreaBase.ordinal())) {
               this.computeAreaFromBaseAndLateral();
               return true;
            }
            break;
         // When base area and radius are both known with the height, the base-area formula V =
         // Pb·h is used.
         case Volume:
            if (varis.contains(CylinderVariable.AreaBase.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.computeVolume(CylinderVariable.AreaBase);
               return true;
            }

            if (varis.contains(CylinderVariable.Radius.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.computeVolume(CylinderVariable.Radius);
               return true;
            }
            break;
         case AreaLateral:
            if (varis.contains(CylinderVariable.Radius.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.computeLateralFromRadiusHeight();
               return true;
            }

            if (varis.contains(CylinderVariable.PerimeterBase.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveLateralFromThree(CylinderVariable.AreaLateral, CylinderVariable.PerimeterBase, CylinderVariable.Height);
               return true;
            }

            if (varis.contains(CylinderVariable.Area.ordinal()) && varis.contains(CylinderVariable.AreaBase.ordinal())) {
               this.computeLateralFromAreaAndBase();
               return true;
            }
            break;
         // Base area from radius goes through the circle sub-solver; volume with height and total
         // area with lateral area are the fallbacks.
         case AreaBase:
            if (varis.contains(CylinderVariable.Radius.ordinal())) {
               this.solveBase(CylinderVariable.AreaBase, CylinderVariable.Radius);
               return true;
            }

            if (varis.contains(CylinderVariable.Volume.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveVolume(CylinderVariable.AreaBase, CylinderVariable.Height);
               return true;
            }

            if (varis.contains(CylinderVariable.Area.ordinal()) && varis.contains(CylinderVariable.AreaLateral.ordinal())) {
               this.computeAreaBaseFromAreaAndLateral();
               return true;
            }
            break;
         case PerimeterBase:
            if (varis.contains(CylinderVariable.Radius.ordinal())) {
               this.solveBase(CylinderVariable.PerimeterBase, CylinderVariable.Radius);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AreaLateral.ordinal())) {
               this.solveLateralFromThree(CylinderVariable.PerimeterBase, CylinderVariable.Height, CylinderVariable.AreaLateral);
               return true;
            }
            break;
         case AreaCrossSection:
            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveCrossSection(CylinderVariable.AreaCrossSection, CylinderVariable.Diameter, CylinderVariable.Height);
               return true;
            }
            break;
         case DiagonalCrossSection:
            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveCrossSection(CylinderVariable.DiagonalCrossSection, CylinderVariable.Diameter, CylinderVariable.Height);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.DiagonalCrossSection, CylinderVariable.Diameter, CylinderVariable.AngleCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AngleCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.DiagonalCrossSection, CylinderVariable.Height, CylinderVariable.AngleCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.DiagonalCrossSection, CylinderVariable.Height, CylinderVariable.AreaCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.DiagonalCrossSection, CylinderVariable.Diameter, CylinderVariable.AreaCrossSection);
               return true;
            }
            break;
         case AngleCrossSection:
            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.Height.ordinal())) {
               this.solveCrossSection(CylinderVariable.AngleCrossSection, CylinderVariable.Diameter, CylinderVariable.Height);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.DiagonalCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.AngleCrossSection, CylinderVariable.Diameter, CylinderVariable.DiagonalCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.DiagonalCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.AngleCrossSection, CylinderVariable.Height, CylinderVariable.DiagonalCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Height.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.AngleCrossSection, CylinderVariable.Height, CylinderVariable.AreaCrossSection);
               return true;
            }

            if (varis.contains(CylinderVariable.Diameter.ordinal()) && varis.contains(CylinderVariable.AreaCrossSection.ordinal())) {
               this.solveCrossSection(CylinderVariable.AngleCrossSection, CylinderVariable.Diameter, CylinderVariable.AreaCrossSection);
               return true;
            }
            break;
         // Any target without a case of its own returns false.
         default:
            return false;
         }

         return false;
      }
   }

   // Narrows the allowed range of a value using the quantities already known
   @Override
   protected Report checkCell(int id, Expression value) {
      // Builds a Range around the numeric value and narrows its bounds using the quantities that
      // are already known. It then hands the bounds to checkBounds, which records any messages in
      // the returned report.
      CylinderVariable variable = CylinderVariable.values()[id];
      // The report starts with the cell's hints. A null value returns it with nothing added.
      Report res = new Report(id, this.cells.getHints(id));
      if (value != null) {
         Range range = new Range(value.getValue());
         // NaN or infinite values produce an error message and return at once, before any bound is
         // computed.
         if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            res.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return res;
         }

         // A value that is zero or negative gets an upper bound of 0. The same bound check later
         // reports it.
         if (range.getValue() <= 0.0) {
            range.setMax(0.0);
            range.setHasMax(true);
         }

         Expression halfDiagonal;
         double v;
         switch(variable) {
         case Radius:
            // The rectangle checker works in diameters. The known cross-section quantities are
            // loaded into a fresh FaceSolver, and side A is left for the value being tested.
            if (this.height != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               // The radius is doubled into a diameter, for example 3 becomes 6. The range's value
               // is switched to the diameter while the rectangle checks side A, then restored to
               // the radius.
               halfDiagonal = Expression2.product(value, new RationalExpr(2L));
               range.setValue(halfDiagonal.getValue());
               checker.restrictRange(ParallelogramQuantity.SideA.ordinal(), halfDiagonal, range);
               range.setValue(value.getValue());
               // Bounds come back in diameter units and are halved into radius units. A diameter
               // maximum of 10 becomes a radius maximum of 5. The minimum is scaled only when it
               // is below Double.MAX_VALUE, and the maximum only when it is positive.
               if (range.getMin() < 1.7976931348623157E308D) {
                  range.setMin(range.getMin() / 2.0D);
               }

               if (range.getMax() > 0.0D) {
                  range.setMax(range.getMax() / 2.0D);
               }
            }

            if (this.secondInput != null) {
               // The reference value is the square root of the total area over 2π. Example: a
               // total of 6π gives √3 ≈ 1.732. The minimum is lowered to this value only when both
               // the value and the current minimum are at or above it.
               v = MathUtils.power(this.secondInput.getValue() / 6.283185307179586D, 0.5D);
               if (range.getValue() >= v && range.getMin() >= v) {
                  range.setMin(v);
                  range.setHasMin(true);
               }
            }
            break;
         case Diameter:
            // A diameter is side A of the cross-section rectangle directly, so no unit conversion
            // is needed.
            if (this.height != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               checker.restrictRange(ParallelogramQuantity.SideA.ordinal(), value, range);
            }
            break;
         case Height:
            // Height is side B, and side A comes from the diameter field only; a radius that has
            // been entered but not yet turned into a diameter is not used here.
            if (this.diameter != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideA.ordinal(), this.diameter);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               checker.restrictRange(ParallelogramQuantity.SideB.ordinal(), value, range);
            }
            break;
         case Area:
            // Three caps are tried in turn: twice the base area, the lateral area, and π times the
            // cross-section area. Each one only moves the maximum when both the value and the
            // current maximum are at or below it.
            if (this.areaBase != null) {
               v = this.areaBase.getValue() * 2.0D;
               if (range.getValue() <= v && range.getMax() <= v) {
                  range.setMax(v);
                  range.setHasMax(true);
               }
            }

            if (this.areaLateral != null) {
               v = this.areaLateral.getValue();
               if (range.getValue() <= v && range.getMax() <= v) {
                  range.setMax(v);
                  range.setHasMax(true);
               }
            }

            if (this.areaCrossSection != null) {
               // The axial cross-section is d·h, so π times it is πdh, which equals 2πrh, the
               // lateral area.
               v = this.areaCrossSection.getValue() * 3.141592653589793D;
               if (range.getValue() <= v && range.getMax() <= v) {
                  range.setMax(v);
                  range.setHasMax(true);
               }
            }
            break;
         case AreaLateral:
            // Total area is the reference for the lateral area; the minimum moves only when the
            // value and the current minimum are both at or above it.
            if (this.secondInput != null) {
               v = this.secondInput.getValue();
               if (range.getValue() >= v && range.getMin() >= v) {
                  range.setMin(v);
                  range.setHasMin(true);
               }
            }
            break;
         case PerimeterBase:
            if (this.height != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               // The perimeter is turned into a diameter by a throwaway CircleSolver, which is
               // separate from the shared circle sub-solver. The diameter is checked as side A,
               // and the bounds are then multiplied by π, since the perimeter is π·d. A diameter
               // maximum of 4 becomes a perimeter maximum of 4π.
               CircleSolver helper = new CircleSolver();
               helper.setValue(CircleMode.Perimeter.ordinal(), value);
               halfDiagonal = helper.getCellValue(CircleMode.Diameter.ordinal());
               range.setValue(halfDiagonal.getValue());
               checker.restrictRange(ParallelogramQuantity.SideA.ordinal(), halfDiagonal, range);
               range.setValue(value.getValue());
               if (range.getMin() < 1.7976931348623157E308D) {
                  range.setMin(range.getMin() * 3.141592653589793D);
               }

               if (range.getMax() > 0.0D) {
                  range.setMax(range.getMax() * 3.141592653589793D);
               }
            }
            break;
         case AreaBase:
            if (this.height != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               // Same conversion for base area. A throwaway CircleSolver gives the diameter, and
               // the bounds found for it are mapped back with π(d/2)². A diameter maximum of 4
               // becomes an area maximum of π·2² = 4π.
               CircleSolver helper = new CircleSolver();
               helper.setValue(CircleMode.Area.ordinal(), value);
               halfDiagonal = helper.getCellValue(CircleMode.Diameter.ordinal());
               range.setValue(halfDiagonal.getValue());
               checker.restrictRange(ParallelogramQuantity.SideA.ordinal(), halfDiagonal, range);
               range.setValue(value.getValue());
               if (range.getMin() < 1.7976931348623157E308D) {
                  range.setMin(MathUtils.power(range.getMin() / 2.0D, 2.0D) * 3.141592653589793D);
               }

               if (range.getMax() > 0.0D) {
                  range.setMax(MathUtils.power(range.getMax() / 2.0D, 2.0D) * 3.141592653589793D);
               }
            }

            if (this.secondInput != null) {
               // Half of the total area is the reference here, because two bases make up part of
               // the total.
               v = this.secondInput.getValue() / 2.0D;
               if (range.getValue() >= v && range.getMin() >= v) {
                  range.setMin(v);
                  range.setHasMin(true);
               }
            }
            break;
         case AreaCrossSection:
            if (this.secondInput != null) {
               // The reference is the total area divided by π, which mirrors the π·cross-section
               // cap used for Area above.
               v = this.secondInput.getValue() / 3.141592653589793D;
               if (range.getValue() >= v && range.getMin() >= v) {
                  range.setMin(v);
                  range.setHasMin(true);
               }
            }

            // The cross-section area is tested as the rectangle's area, with diameter, height,
            // diagonal and angle loaded wherever they are known.
            if (this.height != null || this.diameter != null || this.diagonalCrossSection != null || this.angleCrossSection != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideA.ordinal(), this.diameter);
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               checker.restrictRange(ParallelogramQuantity.Area.ordinal(), value, range);
            }
            break;
         case DiagonalCrossSection:
            // Unlike the other rectangle cases, this guard also fires on a radius alone. Side A
            // then becomes 2r when no diameter is stored.
            if (this.height != null || this.areaCrossSection != null || this.diameter != null || this.angleCrossSection != null || this.radius != null) {
               FaceSolver checker = new FaceSolver();
               // side A is the diameter, 2r when the radius was given
               checker.setCellValue(ParallelogramQuantity.SideA.ordinal(), this.diameter != null || this.radius == null ? this.diameter : Expression2.product(this.radius, new RationalExpr(2)));
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.setCellValue(ParallelogramQuantity.Alpha.ordinal(), this.angleCrossSection);
               checker.restrictRange(ParallelogramQuantity.Diagonal.ordinal(), value, range);
            }
            break;
         case AngleCrossSection:
            // The angle gets a 90° reference: the minimum is set to 90 and marked when both the
            // value and the current minimum are at or above it.
            if (range.getValue() >= 90.0D && range.getMin() >= 90.0D) {
               range.setMin(90.0D);
               range.setHasMin(true);
            }

            if (this.height != null || this.areaCrossSection != null || this.diagonalCrossSection != null || this.diameter != null) {
               FaceSolver checker = new FaceSolver();
               checker.setCellValue(ParallelogramQuantity.SideA.ordinal(), this.diameter);
               checker.setCellValue(ParallelogramQuantity.SideB.ordinal(), this.height);
               checker.setCellValue(ParallelogramQuantity.Diagonal.ordinal(), this.diagonalCrossSection);
               checker.setCellValue(ParallelogramQuantity.Area.ordinal(), this.areaCrossSection);
               checker.restrictRange(ParallelogramQuantity.Alpha.ordinal(), value, range);
            }
         }

         // Passes whichever bounds the cases above set, together with their flags; bounds that
         // were never set stay unflagged.
         this.checkBounds(res, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
      }

      return res;
   }

   // Maps a cylinder quantity to the matching quantity of the rectangular cross-section
   private ParallelogramQuantity toCircleSide(CylinderVariable id) {
      // Keys on raw ordinals, so it depends on the declaration order of CylinderVariable. Any
      // ordinal other than 1, 2, 8, 9 or 10 gives null. solveCrossSection calls ordinal() on the
      // result, so only quantities that map here may be passed to it.
      switch(id.ordinal()) {
      case 1:
         return ParallelogramQuantity.SideB;
      case 2:
         return ParallelogramQuantity.SideA;
      case 8:
         return ParallelogramQuantity.Area;
      case 9:
         return ParallelogramQuantity.Diagonal;
      case 10:
         return ParallelogramQuantity.Alpha;
      default:
         return null;
      }
   }

   /**
    * Derives a cross-section quantity from two known ones through the shared rectangle solver. If
    * either input is null, nothing happens.
    */
   public void solveCrossSection(CylinderVariable target, CylinderVariable src1, CylinderVariable src2) {
      Expression v1 = this.getCellValue(src1.ordinal());
      Expression v2 = this.getCellValue(src2.ordinal());
      if (v1 != null && v2 != null) {
         this.ensureRectSolver();
         if (this.rectSolver != null) {
            int id = target.ordinal();
            ParallelogramQuantity rs1 = this.toCircleSide(src1);
            ParallelogramQuantity rs2 = this.toCircleSide(src2);
            ParallelogramQuantity rTarget = this.toCircleSide(target);
            // Notices are off while the first value goes in and back on for the second. The
            // rectangle's own handling therefore runs once, with both inputs present.
            this.rectSolver.setNotifyEnabled(false);
            this.rectSolver.validateCell(rs1.ordinal(), v1);
            this.rectSolver.setNotifyEnabled(true);
            this.rectSolver.validateCell(rs2.ordinal(), v2);
            // If the rectangle solver produced nothing for the target, nothing is recorded here,
            // although canDerive has already reported success to onChanged.
            Expression r = this.rectSolver.getCellValue(rTarget.ordinal());
            if (r != null) {
               this.prepareCalculation(id);
               this.getCalculationNode(id).addNormalized(this.rectSolver.prepareOutput(rTarget.ordinal(), 0));
               this.addFormulaInputs(id, new int[]{src1.ordinal(), src2.ordinal()});
               // The value is stored through setCellValue, so no change notice is sent, unlike the
               // public setters.
               this.setCellValue(id, this.rectSolver.getCellValue(rTarget.ordinal()));
               // The sub-solver's calculation node for the target is attached at position 0 of
               // this solver's node, after the output row and the input list are in place.
               this.addNodeAt(id, this.rectSolver.getCalculationNode(rTarget.ordinal()), 0);
               this.endUpdate(id);
            }

         }
      }
   }

   // Maps a cylinder quantity to the matching quantity of the unrolled lateral surface
   private ParallelogramQuantity toLateralSide(CylinderVariable id) {
      // Every other quantity maps to null, and solveLateralFromThree dereferences the result. Only
      // Height, AreaLateral and PerimeterBase may be passed to it.
      switch(id) {
      case Height:
         return ParallelogramQuantity.SideB;
      case AreaLateral:
         return ParallelogramQuantity.Area;
      case PerimeterBase:
         return ParallelogramQuantity.SideA;
      default:
         return null;
      }
   }

   /**
    * Two of perimeter, height and lateral area give the third through the lateral rectangle, for
    * example perimeter 2π and height 2 give area 4π. The steps mirror solveCrossSection.
    */
   public void solveLateralFromThree(CylinderVariable target, CylinderVariable src1, CylinderVariable src2) {
      Expression v1 = this.getCellValue(src1.ordinal());
      Expression v2 = this.getCellValue(src2.ordinal());
      if (v1 != null && v2 != null) {
         this.ensureLateralSolver();
         if (this.lateralSolver != null) {
            int id = target.ordinal();
            ParallelogramQuantity rs1 = this.toLateralSide(src1);
            ParallelogramQuantity rs2 = this.toLateralSide(src2);
            ParallelogramQuantity rTarget = this.toLateralSide(target);
            // Same switching of notices as in solveCrossSection, so the lateral rectangle solves
            // only after both values are set.
            this.lateralSolver.setNotifyEnabled(false);
            this.lateralSolver.validateCell(rs1.ordinal(), v1);
            this.lateralSolver.setNotifyEnabled(true);
            this.lateralSolver.validateCell(rs2.ordinal(), v2);
            Expression r = this.lateralSolver.getCellValue(rTarget.ordinal());
            if (r != null) {
               this.prepareCalculation(id);
               this.getCalculationNode(id).addNormalized(this.lateralSolver.prepareOutput(rTarget.ordinal(), 0));
               this.addFormulaInputs(id, new int[]{src1.ordinal(), src2.ordinal()});
               this.setCellValue(id, this.lateralSolver.getCellValue(rTarget.ordinal()));
               this.addNodeAt(id, this.lateralSolver.getCalculationNode(rTarget.ordinal()), 0);
               this.endUpdate(id);
            }

         }
      }
   }

   /**
    * The base argument picks the route. Radius means V = r²πh, and anything else means V = Pb·h
    * using this.areaBase. Example: r = 1, h = 2 give 2π; base area π with height 2 gives the same.
    */
   public void computeVolume(CylinderVariable base) {
      Expression baseExpr = null;
      if (base == CylinderVariable.Radius) {
         baseExpr = this.radius;
      } else {
         baseExpr = this.areaBase;
      }

      if (baseExpr != null && this.height != null) {
         int formulaId = CylinderVariable.Volume.ordinal();
         this.prepareCalculation(formulaId);
         if (base == CylinderVariable.Radius) {
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getVolumeFromRadiusHeight()));
            this.addFormulaInputs(formulaId, new int[]{base.ordinal(), CylinderVariable.Height.ordinal()});
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildVolumeFromRadiusHeight(baseExpr, this.height)));
            // The radius is raised to the power 2, multiplied by π, then by the height.
            this.volume = Expression2.product(Expression2.product(Expression2.power(baseExpr, new Fraction(2L)), new PiConstant()), this.height);
         } else {
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getVolumeFromBaseHeight()));
            this.addFormulaInputs(formulaId, new int[]{base.ordinal(), CylinderVariable.Height.ordinal()});
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildVolumeFromBaseHeight(baseExpr, this.height)));
            this.volume = Expression2.product(baseExpr, this.height);
         }

         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, this.volume)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Solves volume for radius, height or base area. The base argument chooses which known field is
    * paired with the volume, with anything other than Radius or Height falling back to areaBase.
    * Nothing happens if that field or the volume is null.
    */
   public void solveVolume(CylinderVariable target, CylinderVariable base) {
      Expression baseExpr = null;
      if (base == CylinderVariable.Radius) {
         baseExpr = this.radius;
      } else if (base == CylinderVariable.Height) {
         baseExpr = this.height;
      } else {
         baseExpr = this.areaBase;
      }

      if (baseExpr != null && this.volume != null) {
         int formulaId = target.ordinal();
         this.prepareCalculation(formulaId);
         Expression2 v = null;
         if (target == CylinderVariable.Radius) {
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getRadiusFromVolume()));
            this.addFormulaInputs(formulaId, new int[]{base.ordinal(), CylinderVariable.Volume.ordinal()});
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildRadiusFromVolume(this.volume, baseExpr)));
            // The radius branch builds a division of a clone of the volume, with Fraction(1, 2)
            // passed to the Expression2 constructor, and divides by height times π. It reads
            // this.height directly, and canDerive only reaches this branch with Height as the
            // base.
            v = new Expression2(this.volume.clone(), Expression2.Operator.Division, new Fraction(1L, 2L));
            v.addTerm(Expression2.product(this.height, new PiConstant()));
            v.reset();
         } else if (base == CylinderVariable.Radius && target == CylinderVariable.Height) {
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.getHeightFromVolume()));
            this.addFormulaInputs(formulaId, new int[]{base.ordinal(), CylinderVariable.Volume.ordinal()});
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildHeightFromVolume(this.volume, baseExpr)));
            v = new Expression2(this.volume.clone(), Expression2.Operator.Division);
            v.addTerm(Expression2.product(Expression2.power(this.radius, new Fraction(2L)), new PiConstant()));
            v.reset();
         } else {
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.volumeFormulaFor(formulaId)));
            this.addFormulaInputs(formulaId, new int[]{base.ordinal(), CylinderVariable.Volume.ordinal()});
            this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildVolumeFormula(formulaId, this.volume, baseExpr)));
            // The remaining cases divide the volume by the base value. A target of Height with
            // base AreaBase gives V/Pb, and a target of AreaBase with base Height gives V/h.
            // Example: V = 2π and h = 2 give Pb = π.
            v = new Expression2(this.volume.clone(), Expression2.Operator.Division);
            v.addTerm(baseExpr.clone());
            v.reset();
         }

         // setCellValue writes the field that matches the target's id, with no change notice.
         this.setCellValue(formulaId, v);
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, v)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Converts one circle quantity into another through the shared circle sub-solver. Since
    * ensureCircleSolver clears it first, values from an earlier call do not carry over.
    */
   public void solveBase(CylinderVariable target, CylinderVariable src) {
      Expression v = this.getCellValue(src.ordinal());
      if (v != null) {
         this.ensureCircleSolver();
         if (this.circleSolver != null) {
            int id = target.ordinal();
            // Any source other than AreaBase, PerimeterBase or Diameter is treated as the circle's
            // radius. The target below is mapped the same way.
            CircleMode srcProp = CircleMode.Radius;
            if (src == CylinderVariable.AreaBase) {
               srcProp = CircleMode.Area;
            } else if (src == CylinderVariable.PerimeterBase) {
               srcProp = CircleMode.Perimeter;
            } else if (src == CylinderVariable.Diameter) {
               srcProp = CircleMode.Diameter;
            }

            CircleMode targetProp = CircleMode.Radius;
            if (target == CylinderVariable.AreaBase) {
               targetProp = CircleMode.Area;
            } else if (target == CylinderVariable.PerimeterBase) {
               targetProp = CircleMode.Perimeter;
            } else if (target == CylinderVariable.Diameter) {
               targetProp = CircleMode.Diameter;
            }

            // The target is set before the source value is validated, so the circle solver knows
            // which quantity to compute when the value arrives.
            this.circleSolver.setTarget(targetProp);
            this.circleSolver.validateCell(srcProp.ordinal(), v);
            Expression r = this.circleSolver.getCellValue(targetProp.ordinal());
            if (r != null) {
               this.prepareCalculation(id);
               this.getCalculationNode(id).addNormalized(this.circleSolver.prepareOutput(targetProp.ordinal(), 0));
               this.addFormulaInputs(id, new int[]{src.ordinal()});
               // The result is copied into this solver without a notice, and the circle solver's
               // working for the target is attached at position 0, as in solveCrossSection.
               this.setCellValue(id, this.circleSolver.getCellValue(targetProp.ordinal()));
               this.addNodeAt(id, this.circleSolver.getCalculationNode(targetProp.ordinal()), 0);
               this.endUpdate(id);
            }

         }
      }
   }

   /**
    * Solves the lateral area 2πrh for radius or height. A target of Radius divides by 2πh; any
    * other target divides by 2πr. Example: lateral area 4π with h = 2 gives r = 4π/(4π) = 1.
    */
   public void solveLateralFor(CylinderVariable target) {
      CylinderVariable other = target == CylinderVariable.Radius ? CylinderVariable.Height : CylinderVariable.Radius;
      Expression v2 = this.getCellValue(other.ordinal());
      if (v2 != null && this.areaLateral != null) {
         int formulaId = target.ordinal();
         this.prepareCalculation(formulaId);
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.formulaFor(formulaId)));
         this.addFormulaInputs(formulaId, new int[]{CylinderVariable.AreaLateral.ordinal(), other.ordinal()});
         this.getCalculationNode(formulaId).addNormalized(new Item(this.calculator.buildFormula(formulaId, this.areaLateral, v2)));
         // The dividend is a clone of the lateral area. The divisor is the other dimension times π
         // times 2, and reset is called after it is added.
         Expression2 r = new Expression2(this.areaLateral.clone(), Expression2.Operator.Division);
         r.addTerm(Expression2.product(Expression2.product(v2, new PiConstant()), new RationalExpr(2L)));
         r.reset();
         this.setCellValue(formulaId, r);
         this.getCalculationNode(formulaId).addNormalized(new Item(calculator.buildResult(formulaId, r)));
         this.endUpdate(formulaId);
      }
   }

   /**
    * Collects the reference formulas shown alongside the calculation, in five named groups:
    * volume, surface area, base area, lateral area and auxiliary formulas. The order they are
    * added in is the order they are returned.
    */
   @Override
   public ArrayList<ItemGroup> getExtraNodes() {
      ArrayList<ItemGroup> nodes = new ArrayList<>();
      ItemGroup volumeGroup = new ItemGroup();
      volumeGroup.setName(Translator.translate("Objętość"));
      FormattedRow volumeFromBaseHeight = this.calculator.getVolumeFromBaseHeight();
      volumeGroup.addItem(new Item(volumeFromBaseHeight));
      FormattedRow volumeFromRadiusHeight = this.calculator.getVolumeFromRadiusHeight();
      volumeGroup.addItem(new Item(volumeFromRadiusHeight));
      nodes.add(volumeGroup);
      ItemGroup surfaceGroup = new ItemGroup();
      surfaceGroup.setName(Translator.translate("Pole powierzchni"));
      FormattedRow totalFromBaseLateral = this.calculator.getTotalAreaFormula();
      surfaceGroup.addItem(new Item(totalFromBaseLateral));
      FormattedRow totalFromRadiusHeight = this.calculator.getAreaFormula();
      surfaceGroup.addItem(new Item(totalFromRadiusHeight));
      nodes.add(surfaceGroup);
      ItemGroup baseGroup = new ItemGroup();
      baseGroup.setName(Translator.translate("Pole podstawy"));
      // The base-area formula comes from the circle sub-solver, so the solver is created here if
      // needed. Its labels are applied so the row uses the circle's symbols.
      this.ensureCircleSolver();
      FormattedRow baseFromRadius = this.circleSolver.getFormulas().area();
      this.applyLabels(baseFromRadius, this.circleSolver.getLabels());
      baseGroup.addItem(new Item(baseFromRadius));
      nodes.add(baseGroup);
      ItemGroup areaLateralGroup = new ItemGroup();
      areaLateralGroup.setName(Translator.translate("Pole powierzchni bocznej"));
      FormattedRow lateralFromRadiusHeight = this.calculator.getLateralFromRadius();
      // The lateral-area row is the only one created with an extra argument of 1; the other rows
      // use the one-argument Item constructor.
      areaLateralGroup.addItem(new Item(lateralFromRadiusHeight, 1));
      FormattedRow radiusFromLateral = this.calculator.formulaFor(CylinderVariable.Radius.ordinal());
      areaLateralGroup.addItem(new Item(radiusFromLateral));
      FormattedRow heightFromLateral = this.calculator.formulaFor(CylinderVariable.Height.ordinal());
      areaLateralGroup.addItem(new Item(heightFromLateral));
      nodes.add(areaLateralGroup);
      ItemGroup auxiliaryGroup = new ItemGroup();
      auxiliaryGroup.setName(Translator.translate("Wzory uzupełniające"));
      FormattedRow radiusFromVolume = this.calculator.getRadiusFromVolume();
      auxiliaryGroup.addItem(new Item(radiusFromVolume));
      FormattedRow heightFromVolume = this.calculator.getHeightFromVolume();
      auxiliaryGroup.addItem(new Item(heightFromVolume));
      FormattedRow heightFromArea = this.calculator.getHeightFromArea();
      auxiliaryGroup.addItem(new Item(heightFromArea));
      nodes.add(auxiliaryGroup);
      return nodes;
   }
}
