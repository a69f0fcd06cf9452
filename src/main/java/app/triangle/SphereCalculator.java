/*
 * Solves a sphere's measures symbolically. Given some of radius, diameter, surface area, volume,
 * great-circle area and perimeter, and sector, segment and cap values, it derives the rest and
 * records each derivation as formula steps. A value enters through validateCell, which evaluates
 * it against the other cells and stores it with a notifying setter. The onChanged override then
 * calls tryCompute in repeated passes, and tryCompute picks a compute method from the set of known
 * property ids. Each compute method adds its generic formula, its inputs, the substituted formula
 * and the result row between prepareCalculation and endUpdate. Great-circle values are delegated
 * to a lazily built circle solver whose steps are attached as inputs.
 */
package app.triangle;

import static java.lang.Math.PI;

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
import java.util.LinkedHashMap;

/**
 * Every measure is addressed by its SphereProperty ordinal. setCellValue, getCellValue and
 * validateCell map ordinals to the fields below, and checkCell and tryCompute branch on the same
 * enum. A new property therefore needs a case in each of them and a tryCompute call in onChanged.
 */
public class SphereCalculator extends SolverBase {

	/**
	 * The sphere's own surface area has no field here. SphereProperty.Area is kept in the
	 * inherited secondInput, which computeArea, computeRadiusFromArea, setSecondInput,
	 * setCellValue, getCellValue and checkCell read or write.
	 */
	private Expression radius;
	private Expression diameter;
	private Expression volume;
	private Expression areaGreatCircle, perimeterGreatCircle;
	private Expression sectorVolume, sectorArea;	
	private Expression segmentVolume, segmentArea, segmentRadius, segmentHeight;
	private Expression capArea;
	/**
	 * Circle solver used for the great circle by the four great-circle compute methods and by
	 * getExtraNodes. initTable creates it once and calls its clear() on each later call, before
	 * the caller sets a target and an input.
	 */
	private CircleSolver table;
	/**
	 * Formula builder made in the (SolutionSteps, labels) constructor from cells and labels.
	 * Compute methods ask it for the generic formula, the substituted formula and the solutionFor
	 * row; getExtraNodes asks it for the reference formulas.
	 */
	private SphereFormulas formulas;
	
	/**
	 * Builds the step table with SphereFormulas.createVariables and chains through the
	 * SolutionSteps constructor, which adds SphereFormulas.getLabels before the fields are set.
	 */
	public SphereCalculator(){
		this(SphereFormulas.createVariables());
	}
	
	/**
	 * Creates the circle solver on first use. Its Radius, Area and Perimeter symbols are replaced
	 * with this sphere's Radius, AreaGreatCircle and PerimeterGreatCircle steps, so rows produced
	 * by the circle solver carry the sphere's symbols. The local variable formulas here is a
	 * SolutionSteps and shadows the SphereFormulas field of the same name.
	 */
	private void initTable(){
		if(this.table == null){
			SolutionSteps formulas = CircleFormulas2.formulaTable();					
	        formulas.setSymbol(CircleMode.Radius.ordinal(), cells.getStep(SphereProperty.Radius.ordinal()));
	        formulas.setSymbol(CircleMode.Area.ordinal(), cells.getStep(SphereProperty.AreaGreatCircle.ordinal()));
	        formulas.setSymbol(CircleMode.Perimeter.ordinal(), cells.getStep(SphereProperty.PerimeterGreatCircle.ordinal()));
	        this.table = new CircleSolver(formulas);
		} else {
			// A later call keeps the same solver and only clears it. Any caller of initTable,
			// getExtraNodes included, therefore starts the circle solver from its cleared state.
			this.table.clear();
		}
	}
		
	/**
	 * Surface area from radius, stored in secondInput, the slot the Area property uses. The
	 * expression is (r² · 4) · π; scaleTerm with Fraction(2) is the square, as in the r ^ 2 of the
	 * sector-volume comment further down. For r = 5 it gives 100π ≈ 314.16. Nothing happens while
	 * radius is null.
	 */
	public void computeArea(){
		if(this.radius != null){
			int measure = SphereProperty.Area.ordinal();
			// Every compute method calls prepareCalculation before it touches
			// getCalculationNode(measure) and ends with endUpdate. New steps belong between those
			// two calls.
			prepareCalculation(measure);

			// Rows go in a fixed order. First the generic formula, then the input values through
			// addFormulaInputs, then the formula with the values put in, and last the solutionFor
			// row of the result.
			this.getCalculationNode(measure).addNormalized(new Item(formulas.areaFormula()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.areaFormula(this.radius)));
			// The result is assigned to secondInput directly, not through setSecondInput, so no
			// change notification is raised for Area here.
			this.secondInput = Expression2.product(Expression2.product(Expression2.scaleTerm(radius, new Fraction(2)), new RationalExpr(4)), new PiConstant());
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.secondInput)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Great-circle area by delegation. The circle solver is aimed at its Area and given the sphere
	 * radius as its radius cell. Its result, first calculation item and calculation node are then
	 * copied into AreaGreatCircle. Nothing happens while radius is null.
	 */
	public void computeAreaGreatCircle(){
		if(this.radius != null){
			this.initTable();			
			if(this.table != null){
				int measure = SphereProperty.AreaGreatCircle.ordinal();
				
				table.setTarget(CircleMode.Area);
				table.validateCell(CircleMode.Radius.ordinal(), this.radius);			
				
				// When the circle solver leaves its area cell null, no rows are added and
				// AreaGreatCircle keeps whatever value it had before.
				if(this.table.getCellValue(CircleMode.Area.ordinal()) != null){
					prepareCalculation(measure);

					this.getCalculationNode(measure).addNormalized(table.getCalculationItem(CircleMode.Area.ordinal(), 0));
					addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal()});
					// setCellValue stores the circle solver's value without notifying. addInputAt
					// then attaches the circle solver's calculation node at index 0 of this
					// measure's inputs.
					setCellValue(measure, table.getCellValue(CircleMode.Area.ordinal()));
					this.addInputAt(measure, table.getCalculationNode(CircleMode.Area.ordinal()), 0);
					this.endUpdate(measure);
				}
			}
		}
	}

	/**
	 * Cap area from radius and segment height as 2 · π · r · h. For r = 5, h = 2 it gives 20π ≈
	 * 62.83, the same value the other cap-area routes below reach for this sphere. The result is
	 * written to capArea directly, without a notification.
	 */
	public void computeCapArea(){
		if(this.radius != null && this.segmentHeight != null){
			int measure = SphereProperty.CapArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFromHeight()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), SphereProperty.SegmentHeight.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFromHeight(this.radius, this.segmentHeight)));
			this.capArea = Expression2.product(new RationalExpr(2), Expression2.productOfThree(new PiConstant(), this.radius, this.segmentHeight));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.capArea)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Cap area as the whole segment surface minus its base disc: segmentArea − π · ρ².
	 * multiplyTerms with a negated term is the subtraction, as in the sqrt(S / pi - x^2) comment
	 * of computeFromCapAndSegment. A segment area of 36π and ρ = 4 give 36π − 16π = 20π. The value
	 * is stored through setCellValue.
	 */
	public void computeCapAreaFromSegment(){
		if(this.segmentArea != null && this.segmentRadius != null){
			int measure = SphereProperty.CapArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.capAreaFromSegmentArea()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentArea.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.capAreaFromSegmentArea(this.segmentArea, this.segmentRadius)));
			Expression sub = Expression2.negate(Expression2.product(new PiConstant(), Expression2.scaleTerm(this.segmentRadius, new Fraction(2))));
			Expression v = Expression2.multiplyTerms(this.segmentArea, sub);
			this.setCellValue(measure, v);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, v)));
			this.endUpdate(measure);
		}
	}
	/**
	 * Cap area from segment height and segment radius as π · (h² + ρ²). For h = 2, ρ = 4 it gives
	 * π · 20 = 20π, matching 2 · π · r · h for r = 5. The inputs listed for the step are
	 * SegmentRadius and SegmentHeight.
	 */
	public void computeCapAreaFromHeight(){
		if(this.radius != null && this.segmentHeight != null){
			int measure = SphereProperty.CapArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.capAreaFromSegment()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentRadius.ordinal(), SphereProperty.SegmentHeight.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.capAreaFromSegment(this.segmentHeight, this.segmentRadius)));
			Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
			Expression b = Expression2.scaleTerm(this.segmentRadius, new Fraction(2));
			this.capArea = Expression2.product(new PiConstant(), Expression2.multiplyTerms(a, b));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.capArea)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Diameter as r · 2; r = 5 gives 10. The value is written to the diameter field directly, so
	 * no notification is raised.
	 */
	public void computeDiameter(){
		if(this.radius != null){
			int measure = SphereProperty.Diameter.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.diameterFormula()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.diameterFormula(this.radius)));
			this.diameter = Expression2.product(this.radius, new RationalExpr(2));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.diameter)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment height from sphere radius and segment radius as r − sqrt(r² − ρ²). sub is r² − ρ²,
	 * scaleTerm with Fraction(1, 2) takes its root, and the negated root is added to r. For r = 5,
	 * ρ = 4 it gives 5 − 3 = 2. Only the minus root is built, so a real result stays at or below
	 * r.
	 */
	public void computeSegmentHeight(){
		if(this.radius != null && this.segmentRadius != null){
			int measure = SphereProperty.SegmentHeight.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentHeightFromRadius()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentHeightFromRadius(this.radius, this.segmentRadius)));
			Expression a = Expression2.scaleTerm(this.radius, new Fraction(2));
			Expression b = Expression2.scaleTerm(this.segmentRadius, new Fraction(2));
			Expression sub = Expression2.multiplyTerms(a, Expression2.negate(b));
			this.segmentHeight = Expression2.multiplyTerms(this.radius, Expression2.negate(Expression2.scaleTerm(sub, new Fraction(1, 2))));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.segmentHeight)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Great-circle perimeter, with the same delegation as computeAreaGreatCircle but the circle
	 * solver aimed at its Perimeter cell. Nothing is recorded when the circle solver leaves that
	 * cell null.
	 */
	public void computePerimeterGreatCircle(){
		if(this.radius != null){
			this.initTable();			
			if(this.table != null){
				int measure = SphereProperty.PerimeterGreatCircle.ordinal();
				
				table.setTarget(CircleMode.Perimeter);
				table.validateCell(CircleMode.Radius.ordinal(), this.radius);			
				
				if(this.table.getCellValue(CircleMode.Perimeter.ordinal()) != null){
					prepareCalculation(measure);

					this.getCalculationNode(measure).addNormalized(table.getCalculationItem(CircleMode.Perimeter.ordinal(), 0));
					addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal()});
					setCellValue(measure, table.getCellValue(CircleMode.Perimeter.ordinal()));
					this.addInputAt(measure, table.getCalculationNode(CircleMode.Perimeter.ordinal()), 0);
					this.endUpdate(measure);
				}
			}
		}
	}

	/**
	 * Radius from the surface area held in secondInput. The quotient node is built from A · ¼ with
	 * Fraction(1, 2), receives π through addTerm, and is then reset. This gives sqrt(A / 4 / π),
	 * matching the sqrt pattern commented in computeFromSectorVolume. For A = 100π it gives
	 * sqrt(25) = 5.
	 */
	public void computeRadiusFromArea(){
		if(this.secondInput != null){
			int measure = SphereProperty.Radius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromArea()));
			addFormulaInputs(measure, new int[]{SphereProperty.Area.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromArea(this.secondInput)));
			this.radius = new Expression2(Expression2.product(new RationalExpr(1, 4), this.secondInput.clone()), Expression2.Operator.Division, new Fraction(1, 2));
			((Expression2)this.radius).addTerm(new PiConstant());
			this.radius.reset();
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.radius)));
			this.endUpdate(measure);
		}
	}

	/**
	 * Radius from great-circle area. The circle solver is aimed at its Radius and given
	 * AreaGreatCircle in its Area cell; its result and steps are then copied into Radius. If there
	 * is no result, no rows are added.
	 */
	public void computeRadiusFromAreaGreatCircle(){
		if(this.areaGreatCircle != null){
			this.initTable();
			if(this.table != null){
				int measure = SphereProperty.Radius.ordinal();
				
				table.setTarget(CircleMode.Radius);
				table.validateCell(CircleMode.Area.ordinal(), this.areaGreatCircle);			
				
				if(this.table.getCellValue(CircleMode.Radius.ordinal()) != null){
					prepareCalculation(measure);

					this.getCalculationNode(measure).addNormalized(table.getCalculationItem(CircleMode.Radius.ordinal(), 0));
					addFormulaInputs(measure, new int[]{SphereProperty.AreaGreatCircle.ordinal()});
					setCellValue(measure, table.getCellValue(CircleMode.Radius.ordinal()));
					this.addInputAt(measure, table.getCalculationNode(CircleMode.Radius.ordinal()), 0);
					this.endUpdate(measure);
				}
			}
		}
	}
				
	/**
	 * Radius as d · ½; d = 10 gives 5. This route is checked first in tryCompute's radius list, so
	 * a known diameter wins over every other route.
	 */
	public void computeRadiusFromDiameter(){
		if(this.diameter != null){
			int measure = SphereProperty.Radius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromDiameter()));
			addFormulaInputs(measure, new int[]{SphereProperty.Diameter.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromDiameter(this.diameter)));
			this.radius = Expression2.product(this.diameter, new RationalExpr(1, 2));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.radius)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Radius from segment height and segment radius as (h² + ρ²) / (2h): sub is the sum of squares
	 * and the divisor is h · 2. For h = 2, ρ = 4 it gives 20 / 4 = 5. With h = 0 the divisor is
	 * zero.
	 */
	public void computeRadiusFromSegment(){
		if(this.segmentHeight != null && this.segmentRadius != null){
			int measure = SphereProperty.Radius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromSegmentHeight()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentHeight.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromSegmentHeight(this.segmentHeight, this.segmentRadius)));
			Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
			Expression b = Expression2.scaleTerm(this.segmentRadius, new Fraction(2));
			Expression sub = Expression2.multiplyTerms(a, b);
			Expression2 div = new Expression2(sub, Expression2.Operator.Division);
			div.addTerm(Expression2.product(this.segmentHeight, new RationalExpr(2)));
			div.reset();
			this.radius = div;
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.radius)));
			this.endUpdate(measure);
		}
	}

	/**
	 * Radius from great-circle perimeter through the circle solver, aimed at Radius with
	 * PerimeterGreatCircle in its Perimeter cell. If the solver yields no radius, nothing is
	 * recorded.
	 */
	public void computeRadiusFromPerimeterGreatCircle(){
		if(this.perimeterGreatCircle != null){
			this.initTable();
			if(this.table != null){
				int measure = SphereProperty.Radius.ordinal();
				
				table.setTarget(CircleMode.Radius);
				table.validateCell(CircleMode.Perimeter.ordinal(), this.perimeterGreatCircle);			
				
				if(this.table.getCellValue(CircleMode.Radius.ordinal()) != null){
					prepareCalculation(measure);

					this.getCalculationNode(measure).addNormalized(table.getCalculationItem(CircleMode.Radius.ordinal(), 0));
					addFormulaInputs(measure, new int[]{SphereProperty.PerimeterGreatCircle.ordinal()});
					setCellValue(measure, table.getCellValue(CircleMode.Radius.ordinal()));
					this.addInputAt(measure, table.getCalculationNode(CircleMode.Radius.ordinal()), 0);
					this.endUpdate(measure);
				}
			}
		}
	}

	/**
	 * Radius from segment volume and segment height as V / (π · h²) + h / 3. Two generic rows come
	 * first: the segment volume formula and its rearrangement for r. For V = 52π/3, h = 2 it gives
	 * 13/3 + 2/3 = 5. The segment volume is cloned before it becomes the dividend.
	 */
	public void computeRadiusFromSegmentVolume(){
		if(this.segmentHeight != null && this.segmentVolume != null){
			int measure = SphereProperty.Radius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFromRadius()));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.sphereRadiusFromSegmentVolume()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentHeight.ordinal(), SphereProperty.SegmentVolume.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.sphereRadiusFromSegmentVolume(this.segmentVolume, this.segmentHeight)));
			Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
			Expression2 b = new Expression2(this.segmentVolume.clone(), Expression2.Operator.Division);
			b.addTerm(Expression2.product(a, new PiConstant()));
			b.reset();
			Expression r = Expression2.multiplyTerms(b, Expression2.product(this.segmentHeight, new RationalExpr(1, 3)));
			this.radius = r;
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.radius)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Radius from volume as the cube root of (V · ¾) / π; Fraction(1, 3) takes the place of the
	 * Fraction(1, 2) root used for area. For V = 500π/3, V · ¾ is 125π, the quotient is 125, and
	 * its cube root is 5.
	 */
	public void computeRadiusFromVolume(){
		if(this.volume != null){
			int measure = SphereProperty.Radius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromVolume()));
			addFormulaInputs(measure, new int[]{SphereProperty.Volume.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromVolume(this.volume)));
			this.radius = new Expression2(Expression2.product(this.volume, new RationalExpr(3, 4)), Expression2.Operator.Division, new Fraction(1,3));
			((Expression2)this.radius).addTerm(new PiConstant());
			this.radius.reset();
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.radius)));
			this.endUpdate(measure);
		}
	}

	/**
	 * Sector area from radius, segment height and segment radius as π · r · (ρ + 2h). For r = 5, h
	 * = 2, ρ = 4 it gives 5π · 8 = 40π ≈ 125.66. All three values must be non-null, and the result
	 * goes to sectorArea directly.
	 */
	public void computeSectorArea(){
		if(this.radius != null && this.segmentHeight != null && this.segmentRadius != null){
			int measure = SphereProperty.SectorArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorAreaFormula()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), SphereProperty.SegmentHeight.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorAreaFormula(this.radius, this.segmentHeight, this.segmentRadius)));
			Expression a = Expression2.product(this.radius, new PiConstant());
			Expression b = Expression2.multiplyTerms(this.segmentRadius, Expression2.product(new RationalExpr(2), this.segmentHeight));
			this.sectorArea = Expression2.product(a, b);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.sectorArea)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment area as cap area plus base disc: S_cap + π · ρ². For example, 20π + 16π = 36π. The
	 * value is stored through setCellValue, so it raises no notification.
	 */
	public void computeSegmentAreaFromCap(){
		if(this.capArea != null && this.segmentRadius != null){
			int measure = SphereProperty.SegmentArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFromCap()));
			addFormulaInputs(measure, new int[]{SphereProperty.CapArea.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFromCap(this.capArea, this.segmentRadius)));
			Expression b = Expression2.product(new PiConstant(), Expression2.scaleTerm(segmentRadius, new Fraction(2)));
			Expression v = Expression2.multiplyTerms(this.capArea, b);			
			this.setCellValue(measure, v);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, v)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment area from radius, segment height and segment radius as 2 · π · r · h + π · ρ², which
	 * is the cap area of computeCapArea plus the base disc. For r = 5, h = 2, ρ = 4 it gives 20π +
	 * 16π = 36π.
	 */
	public void computeSegmentAreaFromRadius(){
		if(this.radius != null && this.segmentHeight != null && this.segmentRadius != null){
			int measure = SphereProperty.SegmentArea.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFormula()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), SphereProperty.SegmentHeight.ordinal(), SphereProperty.SegmentRadius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentAreaFormula(this.radius, this.segmentHeight, this.segmentRadius)));
			Expression b = Expression2.multiplyTerms(Expression2.product(new RationalExpr(2), Expression2.productOfThree(new PiConstant(), this.radius, this.segmentHeight)), Expression2.product(new PiConstant(), Expression2.scaleTerm(segmentRadius, new Fraction(2))));
			this.setCellValue(measure, b);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, b)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment radius from sphere radius and segment height as sqrt(h · (2r − h)). Here b is 2r −
	 * h, c is h times b, and scaleTerm with Fraction(1, 2) takes the root. For r = 5, h = 2 it
	 * gives sqrt(16) = 4.
	 */
	public void computeSegmentRadius(){
		if(this.radius != null && this.segmentHeight != null){
			int measure = SphereProperty.SegmentRadius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentRadiusFromHeight()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), SphereProperty.SegmentHeight.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentRadiusFromHeight(this.radius, this.segmentHeight)));
			Expression a = Expression2.product(new RationalExpr(2), this.radius);
			Expression b = Expression2.multiplyTerms(a, Expression2.negate(this.segmentHeight));
			Expression c = Expression2.product(this.segmentHeight, b);
			Expression v = Expression2.scaleTerm(c, new Fraction(1, 2));
			this.segmentRadius = v;
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.segmentRadius)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment radius as sqrt((segmentArea − capArea) / π), the base disc recovered from the two
	 * surfaces. For areas 36π and 20π it gives sqrt(16) = 4.
	 */
	public void computeSegmentRadiusFromArea(){
		if(this.segmentArea != null && this.capArea != null){
			int measure = SphereProperty.SegmentRadius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentRadiusFromAreas()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentArea.ordinal(), SphereProperty.CapArea.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentRadiusFromAreas(this.segmentArea, this.capArea)));
			Expression2 a = new Expression2(Expression2.multiplyTerms(this.segmentArea, Expression2.negate(this.capArea)), Expression2.Operator.Division, new Fraction(1, 2));
			a.addTerm(new PiConstant());
			a.reset();
			this.setCellValue(measure, a);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, a)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * Segment radius from segment volume and height as sqrt(2V / (h · π) − h² / 3), rearranged
	 * from V = π · h · (3ρ² + h²) / 6. For V = 52π/3, h = 2 it gives 52/3 − 4/3 = 16, so ρ = 4.
	 * Two generic rows precede the inputs, as in computeRadiusFromSegmentVolume.
	 */
	public void computeSegmentRadiusFromVolume(){
		if(this.segmentHeight != null && this.segmentVolume != null){
			int measure = SphereProperty.SegmentRadius.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFormula()));
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromSegmentVolume()));
			addFormulaInputs(measure, new int[]{SphereProperty.SegmentHeight.ordinal(), SphereProperty.SegmentVolume.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.radiusFromSegmentVolume(this.segmentVolume, this.segmentHeight)));
			Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
			Expression2 b = new Expression2(Expression2.product(this.segmentVolume, new RationalExpr(2)), Expression2.Operator.Division);
			b.addTerm(Expression2.product(this.segmentHeight, new PiConstant()));
			b.reset();
			Expression c = Expression2.product(a, new RationalExpr(1,3));
			Expression sub = Expression2.multiplyTerms(b, Expression2.negate(c));
			Expression v = Expression2.scaleTerm(sub, new Fraction(1, 2));
			this.setCellValue(measure, v);
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, v)));
			this.endUpdate(measure);
		}
	}
	
	public Expression getRadius() {
		return this.radius;
	}

	/**
	 * Volume as (r³ · 4/3) · π, with scaleTerm and Fraction(3) as the cube. For r = 5 it gives
	 * 500π/3 ≈ 523.6. The value is written to volume directly.
	 */
	public void computeVolume(){
		if(this.radius != null){
			int measure = SphereProperty.Volume.ordinal();
			prepareCalculation(measure);

			this.getCalculationNode(measure).addNormalized(new Item(formulas.volumeFormula()));
			addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal()});
			this.getCalculationNode(measure).addNormalized(new Item(formulas.volumeFormula(this.radius)));
			this.volume = Expression2.product(Expression2.product(Expression2.scaleTerm(radius, new Fraction(3)), new RationalExpr(4, 3)), new PiConstant());
			this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.volume)));
			this.endUpdate(measure);
		}
	}
	
	/**
	 * The old value is read first because the base setter replaces secondInput. notifyChange then
	 * reports Area with the new value read back from secondInput and the old one.
	 */
	@Override
	public void setSecondInput(Expression expr){
		Expression old = this.secondInput;
		super.setSecondInput(expr);
		this.notifyChange(SphereProperty.Area.ordinal(), this.secondInput, old);
	}
	
	public Expression getAreaGreatCircle() {
		return this.areaGreatCircle;
	}

	/**
	 * Each of the field setters here keeps the old value, assigns, then calls notifyChange with
	 * the property ordinal, the new value and the old one. Compute methods instead assign fields
	 * directly or go through setCellValue, and neither path calls notifyChange.
	 */
	public void setRadius(Expression radius) {
		Expression old = this.radius;
		this.radius = radius;
		this.notifyChange(SphereProperty.Radius.ordinal(), this.radius, old);
	}
	
	@Override
	public ShapeType getExpression(){
		return ShapeType.Sphere;
	}

	public Expression getCapArea() {
		return this.capArea;
	}

	/**
	 * Nulls every field of this class before the base clear runs. The circle solver in table is
	 * left as it is until initTable next clears it.
	 */
	@Override
	public void clear(){
		this.radius = null;
		this.diameter = null;
		this.volume = null;
		this.areaGreatCircle = null;
		this.perimeterGreatCircle = null;
		this.sectorVolume = null;
		this.sectorArea = null;
		this.segmentVolume = null;
		this.segmentArea = null;
		this.segmentRadius = null;
		this.segmentHeight = null;
		this.capArea = null;
		super.clear();
	}
	
	public void setDiameter(Expression diameter) {
		Expression old = this.diameter;
		this.diameter = diameter;
		this.notifyChange(SphereProperty.Diameter.ordinal(), this.diameter, old);
	}

	public Expression getPerimeterGreatCircle() {
		return this.perimeterGreatCircle;
	}

	public Expression getSectorArea() {
		return this.sectorArea;
	}
	
	public Expression getSectorVolume() {
		return this.sectorVolume;
	}
	
	public void setAreaGreatCircle(Expression area) {
		Expression old = this.areaGreatCircle;
		this.areaGreatCircle = area;
		this.notifyChange(SphereProperty.AreaGreatCircle.ordinal(), this.areaGreatCircle, old);
	}

	public Expression getSegmentArea() {
		return this.segmentArea;
	}

	public void setCapArea(Expression area) {
		Expression old = this.capArea;
		this.capArea = area;
		this.notifyChange(SphereProperty.CapArea.ordinal(), this.capArea, old);
	}

	public Expression getSegmentHeight() {
		return this.segmentHeight;
	}

	public void setPerimeterGreatCircle(Expression perimeter) {
		Expression old = this.perimeterGreatCircle;
		this.perimeterGreatCircle = perimeter;
		this.notifyChange(SphereProperty.PerimeterGreatCircle.ordinal(), this.perimeterGreatCircle, old);
	}

	public Expression getSegmentRadius() {
		return this.segmentRadius;
	}

	public Expression getSegmentVolume() {
		return this.segmentVolume;
	}

	public void setSectorVolume(Expression sectorVolume) {
		Expression old = this.sectorVolume;
		this.sectorVolume = sectorVolume;
		this.notifyChange(SphereProperty.SectorVolume.ordinal(), this.sectorVolume, old);
	}
	
	public Expression getVolume() {
		return this.volume;
	}

	public void setSegmentArea(Expression area) {
		Expression old = this.segmentArea;
		this.segmentArea = area;
		this.notifyChange(SphereProperty.SegmentArea.ordinal(), this.segmentArea, old);
	}
	
	public void setSegmentHeight(Expression segmentHeight) {
		Expression old = this.segmentHeight;
		this.segmentHeight = segmentHeight;
		this.notifyChange(SphereProperty.SegmentHeight.ordinal(), this.segmentHeight, old);
	}

	public void setSegmentRadius(Expression segmentRadius) {
		Expression old = this.segmentRadius;
		this.segmentRadius = segmentRadius;
		this.notifyChange(SphereProperty.SegmentRadius.ordinal(), this.segmentRadius, old);
	}

	public void setSegmentVolume(Expression segmentVolume) {
		Expression old = this.segmentVolume;
		this.segmentVolume = segmentVolume;
		this.notifyChange(SphereProperty.SegmentVolume.ordinal(), this.segmentVolume, old);
	} 
	
	public void setVolume(Expression volume) {
		Expression old = this.volume;
		this.volume = volume;
		this.notifyChange(SphereProperty.Volume.ordinal(), this.volume, old);
	}

	// Usuwa wartości wszystkich wyliczonych komórek
	@Override
	public void resetCaches(){
		// Nulls only the ids listed in pendingIds, through setCellValue so that no notification
		// fires, then calls the base resetCaches. Ids outside pendingIds keep their values.
		for(int i : this.pendingIds)
			this.setCellValue(i, null);
		super.resetCaches();
	}

	@Override
	public String getTitle() {
		return Translator.translate("Kula");
	}

	@Override
	protected void onChanged(){
		// recalculateAll runs before the ids are gathered. The derivation below then works from
		// the union of activeIds and pendingIds.
		this.recalculateAll();
		// Copies are taken so that ids can grow inside the loop without touching activeIds or
		// pendingIds. The unchecked casts need both to be ArrayList<Integer> at run time.
		ArrayList<Integer> ids = (ArrayList<Integer>)activeIds.clone();
		ids.addAll((ArrayList<Integer>)pendingIds.clone());
		boolean again;
		// Each pass tries all thirteen properties in a fixed order and marks every one for which
		// tryCompute returned true. ids grows only at the end of a pass, so a value derived in one
		// pass is an input only from the next. For example, with only Diameter known, pass one
		// calls computeRadiusFromDiameter. If Radius is then in pendingIds, pass two reaches Area,
		// Volume and the great-circle values. The loop stops after a pass in which no call
		// returned true.
		do {
			again = false;
			if(tryCompute(SphereProperty.Radius, ids)){
				this.markPending(SphereProperty.Radius.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.Diameter, ids)){
				this.markPending(SphereProperty.Diameter.ordinal());
				again = true;			
			}
			if(tryCompute(SphereProperty.Area, ids)){
				this.markPending(SphereProperty.Area.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.Volume, ids)){
				this.markPending(SphereProperty.Volume.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.AreaGreatCircle, ids)){
				this.markPending(SphereProperty.AreaGreatCircle.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.PerimeterGreatCircle, ids)){
				this.markPending(SphereProperty.PerimeterGreatCircle.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SectorArea, ids)){
				this.markPending(SphereProperty.SectorArea.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SectorVolume, ids)){
				this.markPending(SphereProperty.SectorVolume.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SegmentRadius, ids)){
				this.markPending(SphereProperty.SegmentRadius.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SegmentHeight, ids)){
				this.markPending(SphereProperty.SegmentHeight.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SegmentArea, ids)){
				this.markPending(SphereProperty.SegmentArea.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.SegmentVolume, ids)){
				this.markPending(SphereProperty.SegmentVolume.ordinal());	
				again = true;		
			}
			if(tryCompute(SphereProperty.CapArea, ids)){
				this.markPending(SphereProperty.CapArea.ordinal());	
				again = true;		
			}
			// ids may collect duplicates from the repeated addAll calls. It is only queried with
			// contains, so duplicates do not change which method is chosen.
			ids.addAll((ArrayList<Integer>)pendingIds.clone());
		} while(again);
	}

	/**
	 * Builds the reference list of six named groups of formulas from SphereFormulas and the circle
	 * solver, in the order they are added. Group names go through Translator.translate.
	 */
	@Override
	public ArrayList<ItemGroup> getExtraNodes(){
        ArrayList<ItemGroup> nodes = new ArrayList<ItemGroup>();
        
        ItemGroup group = new ItemGroup();
        group.setName(Translator.translate("Wzory podstawowe"));
        FormattedRow formula = formulas.volumeFormula();
        group.addItem(new Item(formula));
        formula = formulas.areaFormula();
        group.addItem(new Item(formula));
        formula = formulas.diameterFormula();
        group.addItem(new Item(formula));
        nodes.add(group);
        
        // initTable must run before table is read below. Because it clears an existing circle
        // solver, calling getExtraNodes also resets that solver's state.
        this.initTable();		
		
        group = new ItemGroup();
        group.setName(Translator.translate("Koło wielkie"));
		// The circle area and perimeter formulas come from the circle solver's own formula set.
		// They pass through resolveDependencies with the solver's labels before being added.
		formula = this.table.getFormulas().area();
		this.resolveDependencies(formula, this.table.getLabels());
        group.addItem(new Item(formula));
		formula = this.table.getFormulas().perimeter();
		this.resolveDependencies(formula, this.table.getLabels());
        group.addItem(new Item(formula));
        nodes.add(group);
        
        group = new ItemGroup();
        group.setName(Translator.translate("Wycinek kuli"));
        formula = formulas.sectorVolumeFromSegment();
        group.addItem(new Item(formula));
        formula = formulas.sectorVolumeFromCap();
        group.addItem(new Item(formula));
        formula = formulas.sectorAreaFormula();
        group.addItem(new Item(formula));
        nodes.add(group);
        
        group = new ItemGroup();
        group.setName(Translator.translate("Czasza kuli"));
        formula = formulas.segmentAreaFromHeight();
        group.addItem(new Item(formula));
        formula = formulas.capAreaFromSegment();
        group.addItem(new Item(formula));
        // solveSegmentLength, solveCapArea and solveCapSegment take a SphereProperty ordinal, the
        // same one the compute methods pass as their target measure. Here it is CapArea; the
        // supplementary group below also asks for Radius, SegmentHeight and SegmentRadius.
        formula = formulas.solveSegmentLength(SphereProperty.CapArea.ordinal());
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Odcinek kuli"));        
        formula = formulas.segmentVolumeFromRadius();
        group.addItem(new Item(formula));
        formula = formulas.segmentVolumeFormula();
        group.addItem(new Item(formula, 1));
        formula = formulas.segmentAreaFormula();
        group.addItem(new Item(formula));
        formula = formulas.segmentAreaFromCap();
        group.addItem(new Item(formula));
        nodes.add(group);

        group = new ItemGroup();
        group.setName(Translator.translate("Wzory uzupełniające"));
        formula = formulas.radiusFromVolume();
        group.addItem(new Item(formula));
        formula = formulas.radiusFromArea();
        group.addItem(new Item(formula));
        formula = formulas.radiusFromDiameter();
        group.addItem(new Item(formula, 1));
        formula = formulas.radiusFromSegmentHeight();
        group.addItem(new Item(formula));
        formula = formulas.segmentHeightFromRadius();
        group.addItem(new Item(formula));
        formula = formulas.segmentRadiusFromHeight();
        group.addItem(new Item(formula, 1));
        formula = formulas.radiusFromSectorVolume();
        group.addItem(new Item(formula));
        formula = formulas.segmentHeightFromSector();
        group.addItem(new Item(formula, 1));
        formula = formulas.solveCapArea(SphereProperty.Radius.ordinal());
        group.addItem(new Item(formula));
        formula = formulas.solveCapArea(SphereProperty.SegmentHeight.ordinal());
        group.addItem(new Item(formula, 1));
        formula = formulas.solveCapSegment(SphereProperty.SegmentRadius.ordinal());
        group.addItem(new Item(formula));
        formula = formulas.solveCapSegment(SphereProperty.SegmentHeight.ordinal());
        group.addItem(new Item(formula, 1));
        formula = formulas.solveSegmentLength(SphereProperty.Radius.ordinal());
        group.addItem(new Item(formula));
        nodes.add(group);
        
		return nodes;
	}
	
	public SphereCalculator(SolutionSteps formulas){
		this(formulas, SphereFormulas.getLabels());
	}
	
	/**
	 * Checks a value for one measure and stores it through the matching setter, which notifies,
	 * unless evaluation reports an error. Returns the error report, or null when the value was
	 * stored.
	 */
	@Override
	public Report validateCell(int measure, Expression value) {
        // values()[measure] throws ArrayIndexOutOfBoundsException for an ordinal outside
        // SphereProperty. setCellValue, getCellValue and checkCell index the enum the same way.
        SphereProperty property = SphereProperty.values()[measure];
        
        // Wartość jest sprawdzana przed jej ustawieniem
        if(isDefined(value)){
            // Reached only for a value that isDefined accepts. Any other value skips
            // recalculateCell and evaluateCell and goes straight to its setter.
            this.recalculateCell(measure);
        	Report report = this.evaluateCell(measure, value);
			// On an error the setter is skipped, so the stored value stays as it was and no
			// notifyChange is called.
			if(report.hasError())
				return report;
        }
        
        // Area is routed to setSecondInput because the Area value lives in secondInput.
        switch(property){
            case Diameter:
            	setDiameter(value);
                break;
            case Radius:
            	setRadius(value);
                break;
            case Area:
            	setSecondInput(value);
                break;
            case Volume:
            	setVolume(value);
                break;
            case AreaGreatCircle:
            	setAreaGreatCircle(value);
                break;
            case PerimeterGreatCircle:
            	setPerimeterGreatCircle(value);
                break;
            case SectorArea:
            	setSectorArea(value);
                break;
            case SectorVolume:
            	setSectorVolume(value);
                break;
            case SegmentArea:
            	setSegmentArea(value);
                break;
            case SegmentVolume:
            	setSegmentVolume(value);
                break;
            case SegmentRadius:
            	setSegmentRadius(value);
                break;
            case SegmentHeight:
            	setSegmentHeight(value);
                break;
            case CapArea:
            	setCapArea(value);
                break;
            default: break;
        }
        
		// A report without errors is dropped here, so callers see null for every stored value.
		return null;
	}
	
	public void setSectorArea(Expression sectorArea) {
		Expression old = this.sectorArea;
		this.sectorArea = sectorArea;
		this.notifyChange(SphereProperty.SectorArea.ordinal(), this.sectorArea, old);
	}

	/**
	 * Main constructor: stores the step table and labels and builds the SphereFormulas from them;
	 * the other two constructors end here. The circle solver is not built until initTable runs.
	 */
	public SphereCalculator(SolutionSteps formulas, LinkedHashMap<Integer, String> variables){			
        this.cells = formulas;
        this.labels = variables;
        this.formulas = new SphereFormulas(this.cells, this.labels);
	}
	
	/**
	 * Stores a value without calling notifyChange, and compute methods use it for derived values.
	 * Area goes to secondInput. An ordinal whose constant has no case here falls to the default
	 * and stores nothing.
	 */
	@Override
	public void setCellValue(int measure, Expression value){
		
		SphereProperty property = SphereProperty.values()[measure];
    	
        switch(property) {
        case Diameter:
            this.diameter = value;
            break;
        case Radius:
            this.radius = value;
            break;
        case Area:
            this.secondInput = value;
            break;
        case Volume:
            this.volume = value;
            break;
        case AreaGreatCircle:
            this.areaGreatCircle = value;
            break;
        case PerimeterGreatCircle:
            this.perimeterGreatCircle = value;
            break;
        case SectorArea:
            this.sectorArea = value;        
            break;
        case SectorVolume:
            this.sectorVolume = value;        
            break;
        case SegmentArea:
            this.segmentArea = value;        
            break;
        case SegmentVolume:
            this.segmentVolume = value;
            break;
        case SegmentRadius:
            this.segmentRadius = value;
            break;
        case SegmentHeight:
            this.segmentHeight = value;
            break;
        case CapArea:
            this.capArea = value;
            break;
        default: break;
		}
	}
	
	public Expression getDiameter() {
		return this.diameter;
	}
	
	/**
	 * Collects bounds for a candidate value from the other known measures, then passes them with
	 * the report to checkBounds. The bounds come from sphere relations. For example, a cap area S
	 * contributes the length sqrt(S / (2π)) to the checks for Diameter, Radius, Volume and
	 * PerimeterGreatCircle.
	 */
	@Override
	protected Report checkCell(int measure, Expression expr) {
        SphereProperty property = SphereProperty.values()[measure];
        Report report = new Report(measure, this.cells.getHints(measure));
        Range range = null;
        // expr must be non-null, since getValue is called on it without a check. The Range starts
        // from that numeric value.
        range = new Range(expr.getValue());
        // A value that isOverflow flags is rejected with an error at once, and no bounds are
        // computed.
        if(MathUtils.isOverflow(range.getValue())){
        	report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
        	return report;
        }
        	// A value at or below zero gets a maximum of 0 with hasMax set before any other bound
        	// is applied.
        	if(range.getValue() <= 0){
        		range.setMax(0);
        		range.setHasMax(true);
        	}
            // The usual test below takes a candidate maximum only when both the entered value and
            // the range's current maximum compare as less than it. A candidate minimum is taken
            // only when both the value and the current minimum compare as greater. Some cases use
            // the approximate-equality variants instead, and the flag stored with each bound goes
            // to checkBounds.
            switch(property){
            case Diameter:{
            	// 2 * r <= d
            	final double factor = 2.0;
            	// Candidates for a diameter are twice each length from the other cells: 2ρ, 2h, 2
            	// · sqrt(S_cap / (2π)), 2 · sqrt(S_segment / (3π)) and 2 · sqrt(S_sector / (3π)).
            	// For example, with ρ = 4, an entered d = 6 and a current maximum below 8, the
            	// candidate 8 becomes the maximum with hasMax false.
            	double max = 0;
            	boolean hasMax = false;
            	if(this.segmentRadius != null){
            		max = this.segmentRadius.getValue() * factor;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentHeight != null){
            		max = this.segmentHeight.getValue() * factor;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		max = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5) * factor;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentArea != null){
            		max = MathUtils.power(this.segmentArea.getValue() / (PI * 3), 0.5) * factor;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorArea != null){
            		max = MathUtils.power(this.sectorArea.getValue() / (PI * 3), 0.5) * factor;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            } case Radius:{
            	// The radius checks use the same five lengths as the diameter, without the factor
            	// 2. A cap area of 20π, for instance, gives sqrt(20π / 2π) = sqrt(10) ≈ 3.16.
            	double max = 0;
            	boolean hasMax = false;
            	if(this.segmentRadius != null){
            		max = this.segmentRadius.getValue();
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentHeight != null){
            		max = this.segmentHeight.getValue();
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		max = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5);
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentArea != null){
            		max = MathUtils.power(this.segmentArea.getValue() / (PI * 3), 0.5);
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorArea != null){
            		max = MathUtils.power(this.sectorArea.getValue() / (PI * 3), 0.5);
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            } case Area:{
            	// Surface-area candidates are 4π times the square of ρ or h, twice the cap area,
            	// and four thirds of the segment or sector area. For ρ = 4 the first gives 64π ≈
            	// 201.06.
            	double max = 0;
            	boolean hasMax = false;
            	if(this.segmentRadius != null){
            		max = MathUtils.power(this.segmentRadius.getValue(), 2) * PI * 4;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentHeight != null){
            		max = MathUtils.power(this.segmentHeight.getValue(), 2) * PI * 4;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		max = this.capArea.getValue() * 2;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentArea != null){
            		max = this.segmentArea.getValue() * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorArea != null){
            		max = this.sectorArea.getValue() * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            } case Volume:{
            	// Volume candidates are the sphere volume 4/3 · π · x³ for each length x taken
            	// from ρ, h or the area-derived roots, plus twice the segment or sector volume.
            	// For h = 2 this gives 32π/3 ≈ 33.51.
            	double max = 0;
            	boolean hasMax = false;
            	if(this.segmentRadius != null){
            		max = MathUtils.power(this.segmentRadius.getValue(), 3) * PI * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentHeight != null){
            		max = MathUtils.power(this.segmentHeight.getValue(), 3) * PI * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		double r = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5);
            		max = MathUtils.power(r, 3) * PI * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentArea != null){
            		double r = MathUtils.power(this.segmentArea.getValue() / (PI * 3), 0.5);
            		max = MathUtils.power(r, 3) * PI * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorArea != null){
            		double r = MathUtils.power(this.sectorArea.getValue() / (PI * 3), 0.5);
            		max = MathUtils.power(r, 3) * PI * 4 / 3;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentVolume != null){
            		// 2V
            		max = this.segmentVolume.getValue() * 2;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorVolume != null){
            		// 2V
            		max = this.sectorVolume.getValue() * 2;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            } case PerimeterGreatCircle:{
            	// Perimeter candidates are 2π times the same lengths used for the radius. For ρ =
            	// 4 this gives 8π ≈ 25.13.
            	double max = 0;
            	boolean hasMax = false;
            	if(this.segmentRadius != null){
            		// Obwód wielkiego koła opisanego na kuli
            		max = this.segmentRadius.getValue() * 2 * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentHeight != null){
            		// Obwód wielkiego koła opisanego na kuli
            		max = this.segmentHeight.getValue() * 2 * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		// Obwód wielkiego koła opisanego na kuli
            		double r = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5);
            		max = r * 2 * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.segmentArea != null){
            		// Obwód wielkiego koła opisanego na kuli
            		double r = MathUtils.power(this.segmentArea.getValue() / (PI * 3), 0.5);
            		max = r * 2 * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.sectorArea != null){
            		// Obwód wielkiego koła opisanego na kuli
            		double r = MathUtils.power(this.sectorArea.getValue() / (PI * 3), 0.5);
            		max = r * 2 * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            }  case SectorArea:{
            	// A sector area is capped by 1.5 times the cap area and by the segment area. It
            	// gets a minimum of three quarters of the surface area held in secondInput.
            	double min = 0, max = 0;
            	boolean hasMin = false, hasMax = false;
            	if(this.capArea != null){
            		max = this.capArea.getValue() * 1.5;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.secondInput != null){
            		min = this.secondInput.getValue() * 0.75;
            		hasMin = false;
            		if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
            			range.setMin(min);
            			range.setHasMin(hasMin);
            		}
            	}
            	if(this.segmentArea != null){
            		max = this.segmentArea.getValue();
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            }  case SectorVolume:{
            	// A sector volume gets half the sphere volume as a minimum and the segment volume
            	// as a maximum.
            	double min = 0, max = 0;
            	boolean hasMin = false, hasMax = false;
            	if(this.volume != null){
            		min = this.volume.getValue() / 2;
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            	}
            	if(this.segmentVolume != null){
            		max = this.segmentVolume.getValue();
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	break;
            }  case SegmentArea:{
            	double min = 0, max = 0;
            	boolean hasMin = false, hasMax = false;
            	// A known cap area gives two candidates. Twice its value is a minimum, compared
            	// with the approximate-equality helpers and stored with hasMin true; 1.5 times its
            	// value is a maximum.
            	if(this.capArea != null){
            		min = this.capArea.getValue() * 2;
            		hasMin = true;
                	if(MathUtils.isGreaterOrApproxEqual(range.getValue(), min) && MathUtils.isGreaterOrApproxEqual(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
                	//1.5 * P_c >= P_o
            		max = this.capArea.getValue() * 1.5;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.secondInput != null){
            		min = this.secondInput.getValue() * 0.75; 
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            	}
            	if(this.sectorArea != null){
            		min = this.sectorArea.getValue();
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            	}
            	break;
            }  case SegmentVolume:{
            	// Half the sphere volume and the sector volume are both minimum candidates for a
            	// segment volume.
            	double min = 0;
            	boolean hasMin = false;
            	if(this.volume != null){
                 	/// V_o <= V_s / 2
            		min = this.volume.getValue() / 2;
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            	}
            	if(this.sectorVolume != null){
            		min = this.sectorVolume.getValue();
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);                	
                	}
            	}
            	break;
            }  case SegmentRadius:{
            	// The sphere radius is a minimum candidate and the segment height a maximum one. A
            	// cap area adds sqrt(S / π) as a minimum, using the approximate-equality helpers
            	// with hasMin true, and sqrt(S / (2π)) as a maximum. For S = 20π these are
            	// sqrt(20) ≈ 4.47 and sqrt(10) ≈ 3.16.
            	double min = 0, max = 0;
            	boolean hasMin = false, hasMax = false;
            	if(this.radius != null){
            		min = this.radius.getValue();
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);                	
                	}
            	}
            	if(this.segmentHeight != null){
            		max = this.segmentHeight.getValue();
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.capArea != null){
            		double min1 = MathUtils.power(this.capArea.getValue() / PI, 0.5);
            		min = min1;
            		hasMin = true;
                	if(MathUtils.isGreaterOrApproxEqual(range.getValue(), min) && MathUtils.isGreaterOrApproxEqual(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            		max = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5);
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);                	
                	}
            	}
            	break;
            }  case SegmentHeight:{
            	double min = 0, max = 0;
            	boolean hasMin = false;
            	if(this.radius != null){
            		// 0 <= h <= r
            		max = this.radius.getValue();
                	if(MathUtils.isGreater(range.getValue(), max) && MathUtils.isGreater(range.getMin(), max)){
                		range.setMin(max);
                		range.setHasMin(hasMin);                	
                	}
            	}
            	if(this.segmentRadius != null){
            		max = this.segmentRadius.getValue();
                	if(MathUtils.isGreater(range.getValue(), max) && MathUtils.isGreater(range.getMin(), max)){
                		range.setMin(max);
                		range.setHasMin(hasMin);                	
                	}
            	}
            	// A cap area yields sqrt(S / (2π)) as a minimum candidate for the segment height.
            	if(this.capArea != null){
            		min = MathUtils.power(this.capArea.getValue() / (PI * 2), 0.5);
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);                	
                	}
            	}
            	break;
            }  case CapArea:{
            	double min = 0, max = 0;
            	boolean hasMin = false, hasMax = false;
            	if(this.segmentRadius != null){
            		max = MathUtils.power(this.segmentRadius.getValue(), 2) * PI;
            		hasMax = true;
                	if(MathUtils.isLessOrApproxEqual(range.getValue(), max) && MathUtils.isLessOrApproxEqual(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            		max = MathUtils.power(this.segmentRadius.getValue(), 2) * PI * 2;
            		hasMax = false;
                	if(MathUtils.isGreater(range.getValue(), max) && MathUtils.isGreater(range.getMin(), max)){
                		range.setMin(max);
                		range.setHasMin(hasMax);                	
                	}
            	}
            	if(this.segmentHeight != null){
            		max = MathUtils.power(this.segmentHeight.getValue(), 2) * PI;
            		hasMax = false;
                	if(MathUtils.isLess(range.getValue(), max) && MathUtils.isLess(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            	}
            	if(this.radius != null){
            		max = MathUtils.power(this.radius.getValue(), 2) * PI * 2;
            		hasMax = false;
                	if(MathUtils.isGreater(range.getValue(), max) && MathUtils.isGreater(range.getMin(), max)){
                		range.setMin(max);
                		range.setHasMin(hasMax);                	
                	}
            	}
            	if(this.segmentArea != null){
            		max = this.segmentArea.getValue() / 2;
            		hasMax = true;
                	if(MathUtils.isLessOrApproxEqual(range.getValue(), max) && MathUtils.isLessOrApproxEqual(range.getMax(), max)){
                		range.setMax(max);
                		range.setHasMax(hasMax);
                	}
            		max = this.segmentArea.getValue() * 2 / 3;
            		hasMax = false;
                	if(MathUtils.isGreater(range.getValue(), max) && MathUtils.isGreater(range.getMin(), max)){
                		range.setMin(max);
                		range.setHasMin(hasMax);                	
                	}
            	}
            	// Half of the surface area held in secondInput is a minimum candidate for the cap
            	// area.
            	if(this.secondInput != null){
            		min = this.secondInput.getValue() / 2;
            		hasMin = false;
                	if(MathUtils.isGreater(range.getValue(), min) && MathUtils.isGreater(range.getMin(), min)){
                		range.setMin(min);
                		range.setHasMin(hasMin);
                	}
            	}
            	// TODO więcej sprawdzeń
            	break;
            } default: break;
            }            	
        // checkBounds is given the final maximum and minimum with their flags, together with the
        // report that is then returned.
        checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
		return report;
	}
	    
    /**
     * Solves the cap relation for either segment radius or segment height from the cap area and
     * the other of the two, as sqrt(S / π − x²). A cap of 20π with h = 2 gives sqrt(20 − 4) = 4
     * for the segment radius; with ρ = 4 it gives sqrt(20 − 16) = 2 for the height. Any measure
     * other than SegmentRadius takes SegmentRadius as the known value.
     */
    public void computeFromCapAndSegment(SphereProperty measure){
    	SphereProperty second = measure == SphereProperty.SegmentRadius ? SphereProperty.SegmentHeight : SphereProperty.SegmentRadius;
    	Expression secondExpr = getCellValue(second.ordinal());
    	if(this.capArea != null && secondExpr != null){
    		int m = measure.ordinal();
	    	prepareCalculation(m);

	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveCapSegment(m)));
	        addFormulaInputs(m, new int[]{SphereProperty.CapArea.ordinal(), second.ordinal()});
	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveCapSegment(m, this.capArea, secondExpr)));
	    	Expression values = Expression2.scaleTerm(secondExpr, new Fraction(2));
    		// sqrt(S / pi - x^2)
    		Expression a = Expression2.divide(capArea.clone(), new PiConstant());
    		Expression b = Expression2.multiplyTerms(a, Expression2.negate(values));
    		Expression r = Expression2.scaleTerm(b, new Fraction(1, 2));	    	
	    	setCellValue(m, r);
	    	this.getCalculationNode(m).addNormalized(new Item(this.formulas.solutionFor(m, r)));
	    	this.endUpdate(m);
    	}
    }

	/**
	 * V_o = (pi * h ^ 2 (3 * r - h)) / 3
	 */
	public void computeSegmentVolume(SphereProperty secondMeasure){
		// The radius route builds h² · π · (3r − h) · ⅓; the segment-radius route builds h · π ·
		// (3ρ² + h²) · ⅙. With r = 5, h = 2 and with ρ = 4, h = 2 both give 52π/3 ≈ 54.45. Only
		// secondMeasure Radius selects the first branch; tryCompute passes Radius or
		// SegmentRadius.
		Expression secondExpr = secondMeasure == SphereProperty.SegmentRadius ? this.segmentRadius : this.radius;
    	if(secondExpr != null && this.segmentHeight != null){
    		int measure = SphereProperty.SegmentVolume.ordinal();
    		prepareCalculation(measure);
    		Expression volume = null;
    		if(secondMeasure == SphereProperty.Radius){
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFromRadius()));
    	        addFormulaInputs(measure, new int[]{SphereProperty.SegmentHeight.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFromRadius(secondExpr, this.segmentHeight)));
        		Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
        		Expression b = Expression2.product(new RationalExpr(3), secondExpr);
        		Expression c = Expression2.multiplyTerms(b, Expression2.negate(this.segmentHeight));
        		Expression v = Expression2.product(Expression2.productOfThree(a, new PiConstant(), c), new RationalExpr(1, 3));
        		volume = v;
    		} else {
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFormula()));
    	        addFormulaInputs(measure, new int[]{SphereProperty.SegmentHeight.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.segmentVolumeFormula(this.segmentHeight, secondExpr)));
    	    	Expression a = Expression2.scaleTerm(this.segmentHeight, new Fraction(2));
    	    	Expression b = Expression2.scaleTerm(secondExpr, new Fraction(2));
    	    	Expression c = Expression2.multiplyTerms(Expression2.product(new RationalExpr(3), b), a);
    	    	Expression v = Expression2.product(Expression2.productOfThree(this.segmentHeight, new PiConstant(), c), new RationalExpr(1, 6));
    	    	volume = v;
    		}
	    	// Both branches store the result through setCellValue, so it raises no notification.
	    	setCellValue(measure, volume);
	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, volume)));
	    	this.endUpdate(measure);
    	}
	}
	
	/**
	 * V_s = (2/3) pi r ^ 2 * h = (1/3) r S
	 */
	public void computeSectorVolume(SphereProperty secondMeasure){
		// The height route builds r² · π · h · ⅔ and the cap route builds S · r · ⅓. With r = 5
		// and either h = 2 or S = 20π, both give 100π/3 ≈ 104.72. Any secondMeasure other than
		// SegmentHeight reads capArea, and the result goes to sectorVolume directly.
		Expression secondExpr = secondMeasure == SphereProperty.SegmentHeight ? this.segmentHeight : this.capArea;
    	if(secondExpr != null && this.radius != null){
    		int measure = SphereProperty.SectorVolume.ordinal();
    		prepareCalculation(measure);
    		if(secondMeasure == SphereProperty.SegmentHeight){
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorVolumeFromSegment()));
    	        addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorVolumeFromSegment(this.radius, secondExpr)));
        		Expression a1 = Expression2.scaleTerm(this.radius, new Fraction(2));
        		this.sectorVolume = Expression2.product(Expression2.productOfThree(a1, new PiConstant(), secondExpr), new RationalExpr(2, 3));        		
    		} else {
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorVolumeFromCap()));
    	        addFormulaInputs(measure, new int[]{SphereProperty.Radius.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.sectorVolumeFromCap(this.radius, secondExpr)));
        		Expression a1 = Expression2.productOfThree(secondExpr, this.radius, new RationalExpr(1, 3));
        		this.sectorVolume = a1;
    		}
	    	this.getCalculationNode(measure).addNormalized(new Item(formulas.solutionFor(measure, this.sectorVolume)));
	    	this.endUpdate(measure);
    	}
	}
		
	/**
	 * Solves the sector volume for one unknown. Radius from height is sqrt(3V / (2πh)) and height
	 * from radius is 3V / (2πr²); any other pair, radius from cap area or cap area from radius,
	 * uses 3V / x. secondMeasure picks the known value: Radius, SegmentHeight, or otherwise
	 * capArea. With V = 100π/3 these give 5, 2, and 5 or 20π.
	 */
	public void computeFromSectorVolume(SphereProperty measure, SphereProperty secondMeasure){
		Expression secondExpr = secondMeasure == SphereProperty.Radius ? this.radius : (secondMeasure == SphereProperty.SegmentHeight ? this.segmentHeight : this.capArea);
    	if(secondExpr != null && this.sectorVolume != null){
    		int m = measure.ordinal();
    		prepareCalculation(m);
    		Expression2 v = null;
    		if(measure == SphereProperty.Radius && secondMeasure == SphereProperty.SegmentHeight){
        		// sqrt(3 * V_s / (2 * pi * h))
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.sectorVolumeFromSegment()));
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.radiusFromSectorVolume()));
    	        addFormulaInputs(m, new int[]{SphereProperty.SectorVolume.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.radiusFromSectorVolume(this.sectorVolume, secondExpr)));
        		Expression a = Expression2.product(sectorVolume, new RationalExpr(3));
        		Expression b = Expression2.productOfThree(secondExpr, new PiConstant(), new RationalExpr(2));
        		// Fraction(1, 2) gives the root here. The height branch below passes no Fraction
        		// and keeps the plain quotient.
        		Expression2 d = new Expression2(a, Expression2.Operator.Division, new Fraction(1, 2));
        		d.addTerm(b);
        		d.reset();        		
        		v = d;
    		} else if(measure == SphereProperty.SegmentHeight && secondMeasure == SphereProperty.Radius) {
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.sectorVolumeFromSegment()));
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.segmentHeightFromSector()));
    	        addFormulaInputs(m, new int[]{SphereProperty.SectorVolume.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.segmentHeightFromSector(secondExpr, this.sectorVolume)));
        		Expression a = Expression2.product(sectorVolume, new RationalExpr(3));
        		// The divisor uses this.radius, which in this branch is the same value as
        		// secondExpr.
        		Expression b = Expression2.productOfThree(Expression2.scaleTerm(this.radius, new Fraction(2)), new PiConstant(), new RationalExpr(2));
        		Expression2 d = new Expression2(a, Expression2.Operator.Division);
        		d.addTerm(b);
        		d.reset();
        		v = d;
    		} else {
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.sectorVolumeFromCap()));
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveSegmentLength(m)));
    	        addFormulaInputs(m, new int[]{SphereProperty.SectorVolume.ordinal(), secondMeasure.ordinal()});
    	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveSegmentLength(m, this.sectorVolume, secondExpr)));
    	    	Expression a = Expression2.product(sectorVolume, new RationalExpr(3));
    	    	Expression2 d = new Expression2(a, Expression2.Operator.Division);
    	    	// secondExpr is cloned before it becomes the divisor, as capArea and segmentVolume
    	    	// are in the other quotients of this class.
    	    	d.addTerm(secondExpr.clone());
    	    	d.reset();
        		v = d;        		
    		}
	    	setCellValue(m, v);
	    	this.getCalculationNode(m).addNormalized(new Item(this.formulas.solutionFor(m,v)));
	    	this.endUpdate(m);
    	}
	}
	
	/**
	 * Solves S = 2πrh for radius or segment height as S / (2π · x), where x is the other of the
	 * two. S = 20π with h = 2 gives 5 for the radius; with r = 5 it gives 2 for the height. Any
	 * measure other than Radius takes Radius as the known value.
	 */
	public void computeFromCapAndRadius(SphereProperty measure){
		SphereProperty secondMeasure = measure == SphereProperty.Radius ? SphereProperty.SegmentHeight : SphereProperty.Radius;
		Expression secondExpr = getCellValue(secondMeasure.ordinal());
    	if(this.capArea != null && secondExpr != null){
    		int m = measure.ordinal();
    		prepareCalculation(m);
    		
	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveCapArea(m)));
	        addFormulaInputs(m, new int[]{SphereProperty.CapArea.ordinal(), secondMeasure.ordinal()});
	    	this.getCalculationNode(m).addNormalized(new Item(formulas.solveCapArea(m, this.capArea, secondExpr)));
    		Expression2 q = new Expression2(this.capArea.clone(), Expression2.Operator.Division);
    		q.addTerm(Expression2.productOfThree(new RationalExpr(2), new PiConstant(), secondExpr));
    		q.reset();
    		setCellValue(m, q);
	    	this.getCalculationNode(m).addNormalized(new Item(this.formulas.solutionFor(m, q)));
	    	this.endUpdate(m);
    	}
	}
	
	@Override
	public boolean isSingleConstant(){
        return false;
	}
	
	@Override
	public Expression getCellValue(int measure){
		
		// Reads through the getters, with Area coming from the inherited getSecondInput. An
		// ordinal whose constant has no case returns null.
		SphereProperty property = SphereProperty.values()[measure];
        switch(property){
            case Diameter:
                return getDiameter();
            case Radius:
                return getRadius();
            case Area:
                return getSecondInput();
            case Volume:
                return getVolume();
            case AreaGreatCircle:
                return getAreaGreatCircle();
            case PerimeterGreatCircle:
                return getPerimeterGreatCircle();
            case SectorArea:
                return getSectorArea();
            case SectorVolume:
                return getSectorVolume();
            case SegmentArea:
                return getSegmentArea();
            case SegmentVolume:
                return getSegmentVolume();
            case SegmentRadius:
                return getSegmentRadius();
            case SegmentHeight:
                return getSegmentHeight();
            case CapArea:
                return getCapArea();
            default: return null;
		}
	}
    
    /**
     * Chooses at most one derivation for measure from the ids already known, trying the
     * alternatives in a fixed priority order. Returns true when it called a compute method. true
     * does not promise a value, because the called method may still skip on a null field or a
     * missing circle-solver result. A measure already in ids is not recomputed.
     */
    private boolean tryCompute(SphereProperty measure, ArrayList<Integer> ids){  
    	if(ids.contains(measure.ordinal()))
    		return false;
        // Each case lists its routes in priority order and takes the first whose inputs are all in
        // ids.
        switch(measure){
            case Diameter:
            	if(ids.contains(SphereProperty.Radius.ordinal())){
            		this.computeDiameter();
            		return true;
            	} 
                break;                
            case Radius:
            	// Radius routes that need a single known value come first: diameter, surface area,
            	// volume, then the great-circle area and perimeter through the circle solver. The
            	// two-value segment routes are tried only when none of those is known.
            	if(ids.contains(SphereProperty.Diameter.ordinal())){
            		this.computeRadiusFromDiameter();
            		return true;
            	} else if(ids.contains(SphereProperty.Area.ordinal())){
            		this.computeRadiusFromArea();
            		return true;
            	} else if(ids.contains(SphereProperty.Volume.ordinal())){
            		this.computeRadiusFromVolume();
            		return true;
            	} else if(ids.contains(SphereProperty.AreaGreatCircle.ordinal())){
            		this.computeRadiusFromAreaGreatCircle();
            		return true;
            	} else if(ids.contains(SphereProperty.PerimeterGreatCircle.ordinal())){
            		this.computeRadiusFromPerimeterGreatCircle();
            		return true;
            	} else if(ids.contains(SphereProperty.CapArea.ordinal()) && ids.contains(SphereProperty.SectorVolume.ordinal())){
            		// Cap area with sector volume is tried before segment height with sector
            		// volume, so with all three known the radius comes from 3V / S.
            		this.computeFromSectorVolume(measure, SphereProperty.CapArea);
            		return true;
            	} else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SectorVolume.ordinal())){
            		this.computeFromSectorVolume(measure, SphereProperty.SegmentHeight);
            		return true;
            	} else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
            		this.computeRadiusFromSegment();
            		return true;
            	} else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
	            	this.computeFromCapAndRadius(measure);
    	        	return true;            
	            } else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentVolume.ordinal())){
	            	this.computeRadiusFromSegmentVolume();
	            	return true;
	            }
	            break;                
            case Area:
            	if(ids.contains(SphereProperty.Radius.ordinal())){
            		this.computeArea();        
            		return true;
            	} 
                break;                
            case Volume:
            	if(ids.contains(SphereProperty.Radius.ordinal())){
	                this.computeVolume();            
	            	return true;
    	        } 
	            break;
            case AreaGreatCircle:
            	if(ids.contains(SphereProperty.Radius.ordinal())){
	                this.computeAreaGreatCircle();   
	            	return true;         
    	        } 
	            break;
            case PerimeterGreatCircle:
            	if(ids.contains(SphereProperty.Radius.ordinal())){
                	this.computePerimeterGreatCircle();
                	return true;
            	}
                break;
            case SectorArea:
            	// SectorArea needs all three of radius, segment height and segment radius; it has
            	// no other route.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
            		this.computeSectorArea();
            		return true;
            	}
                break;
            case SectorVolume:
            	// The height route is preferred; the cap-area route is used only when the segment
            	// height is not in ids.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal())){
                	this.computeSectorVolume(SphereProperty.SegmentHeight);
                	return true;
            	} else if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
                	this.computeSectorVolume(SphereProperty.CapArea);
                	return true;
            	}
            	break;
            case SegmentArea:
            	// Segment area from radius, height and segment radius comes before the cap-area
            	// route, which needs only cap area and segment radius.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
            		this.computeSegmentAreaFromRadius();
            		return true;
            	} else if(ids.contains(SphereProperty.CapArea.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
            		this.computeSegmentAreaFromCap();
            		return true;
            	}
                break;
            case SegmentVolume:
            	// Segment volume prefers the sphere-radius formula; the segment-radius formula is
            	// used when radius is not in ids.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal())){
                	this.computeSegmentVolume(SphereProperty.Radius);
                	return true;
            	} else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
                	this.computeSegmentVolume(SphereProperty.SegmentRadius);
                	return true;
            	}
                break;
            case SegmentRadius:
            	// Four routes for the segment radius are tried in order: radius with height, cap
            	// area with height, segment volume with height, and the two areas.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal())){
                	this.computeSegmentRadius();
                	return true;
            	}  else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
            		this.computeFromCapAndSegment(measure);
	            	return true;
	            } else if(ids.contains(SphereProperty.SegmentHeight.ordinal()) && ids.contains(SphereProperty.SegmentVolume.ordinal())){
	            	this.computeSegmentRadiusFromVolume();
	            	return true;
	            } else if(ids.contains(SphereProperty.SegmentArea.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
	            	this.computeSegmentRadiusFromArea();
	            	return true;
	            }
            	break;
            case SegmentHeight:
            	// The sector-volume route comes before radius with segment radius. The last route
            	// reaches the height from segment radius and cap area through
            	// computeFromCapAndSegment.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SectorVolume.ordinal())){
            		this.computeFromSectorVolume(measure, SphereProperty.Radius);
            		return true;
            	} else if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentRadius.ordinal())){
                	this.computeSegmentHeight();
                	return true;
	            } else if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
	            	this.computeFromCapAndRadius(measure);
	            	return true;
	            } else if(ids.contains(SphereProperty.SegmentRadius.ordinal()) && ids.contains(SphereProperty.CapArea.ordinal())){
            		this.computeFromCapAndSegment(measure);
	            	return true;
	            }
            	break;
            case CapArea:
            	// Cap area routes are tried in order: sector volume with radius, radius with
            	// height, segment radius with height, and segment radius with segment area.
            	if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SectorVolume.ordinal())){
            		this.computeFromSectorVolume(measure, SphereProperty.Radius);
            		return true;
            	} else if(ids.contains(SphereProperty.Radius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal())){
	                this.computeCapArea();
	            	return true;
            	} else if(ids.contains(SphereProperty.SegmentRadius.ordinal()) && ids.contains(SphereProperty.SegmentHeight.ordinal())){
	                this.computeCapAreaFromHeight();
	            	return true;
            	} else if(ids.contains(SphereProperty.SegmentRadius.ordinal()) && ids.contains(SphereProperty.SegmentArea.ordinal())){
	                this.computeCapAreaFromSegment();
	            	return true;
            	}
            	break;            	
            default: 
            	break;
        }
        // Reached when no route has all its inputs known, so onChanged does not mark this measure
        // in the current pass.
        return false;
    }
	
}
