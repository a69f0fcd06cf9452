/*
 * Solves a prism with a regular pentagonal base and five rectangular lateral faces: from the
 * quantities a user enters it derives the rest and records a step-by-step derivation for each. A
 * value goes in through validateCell, which checks it against the known quantities in checkCell
 * and then stores it with a setter that calls onValueChanged. onChanged then repeats tryCalculate
 * until a full pass adds nothing. Each rule either builds a closed-form Expression2 tree or hands
 * the work to one of three helper solvers. These are a pentagon table for the base, a rectangle
 * solver for a lateral face, and a right triangle of height, base diagonal and space diagonal. The
 * total surface area has no field of its own and is kept in the inherited secondInput.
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
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each quantity has its own field, and getCellValue, setCellValue and validateCell dispatch on the
 * SolidQuantity ordinal. Adding a quantity therefore needs a field, a case in each of those
 * switches and rules in tryCalculate.
 */
public class PentagonalPrism extends SolverBase {

	/**
	 * Rectangle solver for one lateral face, with the side length and the height as its two sides.
	 * resetFaceSet creates it the first time and clears it on every later call.
	 */
	private FaceSolver lateralFaces;
	/**
	 * Right triangle whose legs are the height and the base diagonal and whose hypotenuse is the
	 * space diagonal. resetTriangle creates it the first time and clears it on every later call.
	 */
	private Figure triangle;
	
	/**
	 * Regular pentagon table linking the base's side, area and diagonal. resetBaseSet creates it
	 * the first time and clears it on every later call.
	 */
	private BaseTable baseSet;
	
	/**
	 * Formula rows for the prism's own equations, built over the same cells and labels as the
	 * solver.
	 */
	private SolidFormulas formulas;
	
	/**
	 * Each holds a quantity's value, or null while the quantity is neither entered nor derived.
	 */
	private Expression sideLength;
	private Expression height;
	private Expression volume;
	private Expression spaceDiagonal, faceDiagonal;
	private Expression faceArea, baseArea;
	private Expression baseDiagonal;
	/**
	 * The two angles at the space diagonal, which map to Alpha and Beta of the triangle; their
	 * setters flag them as angles.
	 */
	private Expression spaceDiagonalAndBaseAngle, spaceDiagonalAndHeightAngle;
	/**
	 * The two angles at the face diagonal, which map to Alpha and Beta of the rectangle.
	 */
	private Expression faceDiagonalAndBaseAngle, faceDiagonalAndHeightAngle;
	
	/**
	 * Builds the solver over a fresh set of steps and labels from SolidFormulas.
	 */
	public PentagonalPrism() {
		this(SolidFormulas.buildVariables(), SolidFormulas.buildLabels());
	}
	
	/**
	 * The steps and labels go into the inherited cells and labels fields first, because
	 * SolidFormulas is built from them.
	 */
	public PentagonalPrism(SolutionSteps variables, LinkedHashMap<Integer, String> labels) {
		this.cells = variables;
		this.labels = labels;
		formulas = new SolidFormulas(this.cells, this.labels);
	}
	
	/**
	 * Translated short label; it is static, so it can be read without an instance.
	 */
	public static String getShortName() {
		return Translator.translate("Gran. praw. pięciokątny");
	}
	
	/**
	 * Prepares baseSet for one derivation. On creation the prism's steps for side length, base
	 * area and base diagonal are placed in the pentagon's side, area and diagonal slots. Later
	 * calls only clear the table, so each caller starts from an empty table.
	 */
	private void resetBaseSet() {
		if (baseSet == null) {
			SolutionSteps variables = RegularPentagon.createSettings();
			variables.setStep(GeometryQuantity.Side.ordinal(), cells.getStep(SolidQuantity.SideLength.ordinal()));
			variables.setStep(GeometryQuantity.Area.ordinal(), cells.getStep(SolidQuantity.BaseArea.ordinal()));
			variables.setStep(GeometryQuantity.Diagonal.ordinal(), cells.getStep(SolidQuantity.BaseDiagonal.ordinal()));
			baseSet = new BaseTable(variables);
		} else {
			baseSet.clear();
		}
	}
	
	/**
	 * Same lazy pattern for the lateral face. The rectangle's sides are the prism's side length
	 * and height; its area, its diagonal and the diagonal's two angles are the face quantities.
	 */
	private void resetFaceSet() {
		if (lateralFaces == null) {
			SolutionSteps variables = RectangleFormulas.createVariables();
			variables.setStep(ParallelogramQuantity.SideA.ordinal(), cells.getStep(SolidQuantity.SideLength.ordinal()));
			variables.setStep(ParallelogramQuantity.SideB.ordinal(), cells.getStep(SolidQuantity.Height.ordinal()));
			variables.setStep(ParallelogramQuantity.Area.ordinal(), cells.getStep(SolidQuantity.FaceArea.ordinal()));
			variables.setStep(ParallelogramQuantity.Diagonal.ordinal(), cells.getStep(SolidQuantity.FaceDiagonal.ordinal()));
			variables.setStep(ParallelogramQuantity.Alpha.ordinal(), cells.getStep(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal()));
			variables.setStep(ParallelogramQuantity.Beta.ordinal(), cells.getStep(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal()));
			lateralFaces = new FaceSolver(variables);
		} else {
			lateralFaces.clear();
		}
	}
	
	/**
	 * Same lazy pattern for the right triangle: SideA is the height, SideB the base diagonal and
	 * SideC the space diagonal. The two angles of the space diagonal become Alpha and Beta.
	 */
	private void resetTriangle() {
		if (triangle == null) {
			SolutionSteps variables = TriangleCalculator.createInput(EquationKey.Gamma, true);
			variables.setStep(EquationKey.SideA.ordinal(), cells.getStep(SolidQuantity.Height.ordinal()));
			variables.setStep(EquationKey.SideB.ordinal(), cells.getStep(SolidQuantity.BaseDiagonal.ordinal()));
			variables.setStep(EquationKey.SideC.ordinal(), cells.getStep(SolidQuantity.SpaceDiagonal.ordinal()));
			variables.setStep(EquationKey.Alpha.ordinal(), cells.getStep(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
			variables.setStep(EquationKey.Beta.ordinal(), cells.getStep(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
			triangle = new Figure(ShapeType.RightTriangle, variables);
		} else {
			triangle.clear();
		}
	}
	
	/**
	 * Derives the total surface area from one base area and one face area, and returns without a
	 * step if either is unknown. The result is assigned straight to secondInput rather than
	 * through setSecondInput, so no change notification is sent for it.
	 */
	public void computeAreaFromBaseAndFaceAreas() {
		if (baseArea == null || faceArea == null) {
			return;
		}
		
		final int main = SolidQuantity.Area.ordinal();
		// Step order shared by the compute methods. prepareCalculation opens the target's step;
		// then the general equation, the list of input quantities and the equation with values are
		// added; endUpdate closes the step.
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(new Item(formulas.areaEquation()));
		addFormulaInputs(main, new int[] {SolidQuantity.BaseArea.ordinal(), SolidQuantity.FaceArea.ordinal()});
		getCalculationNode(main).addNormalized(new Item(formulas.areaFormula(baseArea, faceArea)));
		
		// area = 2 * base area + 5 * face area
		secondInput = Expression2.sum(
				Expression2.product(baseArea, new Fraction(2L)),
				Expression2.product(faceArea, new Fraction(5L))
				);
		// Example: base area 10 and face area 12 give 2·10 + 5·12 = 80, shown here with the values
		// substituted.
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, secondInput)));
		
		endUpdate(main);
	}
	
	/**
	 * Derives the total area from side length a and height h as two pentagonal bases plus five
	 * a-by-h rectangles. Both values must be known.
	 */
	public void computeAreaFromSideAndHeight() {
		if (sideLength == null || height == null) {
			return;
		}
		final int main = SolidQuantity.Area.ordinal();
		
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(new Item(formulas.areaFromSideAndHeightEquation()));
		addFormulaInputs(main, new int[] {SolidQuantity.SideLength.ordinal(), SolidQuantity.Height.ordinal()});
		getCalculationNode(main).addNormalized(new Item(formulas.areaFromSideAndHeight(sideLength, height)));
		
		// area = a^2 * 1/2 * coefficient + 5 * a * h
		secondInput = Expression2.sum(
				Expression2.product(Expression2.product(
						Expression2.power(sideLength, new Fraction(2L)),
						new Fraction(1L, 2L)), Expression2.product(BaseTable.areaCoefficient(), new Fraction(4L))),
						Expression2.productOfThree(sideLength, height, new Fraction(5L))
				);
		// The base part is a² · 1/2 · (4·areaCoefficient), covering both bases, and the lateral
		// part is 5·a·h. With a = 2 and h = 3 the total is 8·areaCoefficient + 30.
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, secondInput)));
		
		endUpdate(main);
	}
	
	/**
	 * Solves the area relation for the base area. It needs the total area in secondInput and the
	 * face area, and it assigns baseArea directly, without setBaseArea and its notification.
	 */
	public void computeBaseAreaFromAreaAndFaceArea() {
		if (secondInput == null || faceArea == null) {
			return;
		}
		final int main = SolidQuantity.BaseArea.ordinal();
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(new Item(formulas.baseAreaEquation()));
		addFormulaInputs(main, new int[] {SolidQuantity.Area.ordinal(), SolidQuantity.FaceArea.ordinal()});
		getCalculationNode(main).addNormalized(new Item(formulas.baseAreaFormula(secondInput, faceArea)));
		
		// base area = (area - 5 * face area) / 2
		baseArea = Expression2.sum(secondInput, Expression2.product(faceArea, new Fraction(-5L)));
		// The difference is built as a sum with a −5 factor on the face area and then halved.
		// Example: area 80 and face area 12 give (80 − 60) / 2 = 10.
		baseArea = Expression2.product(baseArea, new Fraction(1L, 2L));
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, baseArea)));
		
		endUpdate(main);
	}
	
	/**
	 * Gets the base area by putting the side length into the pentagon table and reading back the
	 * area along with the table's own derivation. If the table gives no area, the method returns
	 * before prepareCalculation, so no step is opened for the base area.
	 */
	public void computeBaseAreaFromSide() {
		if (sideLength == null) {
			return;
		}
		resetBaseSet();
		if (baseSet == null) {
			return;
		}
		
		final int main = SolidQuantity.BaseArea.ordinal();
		baseSet.put(GeometryQuantity.Side.ordinal(), sideLength);
		if (baseSet.get(GeometryQuantity.Area.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		// The pentagon's own step for the area becomes the first item here. addInputAt below adds
		// the pentagon's inputs at position 0, so the prism step carries the pentagon's route to
		// the value.
		getCalculationNode(main).addNormalized(baseSet.getItem(GeometryQuantity.Area.ordinal(), 0));
		addFormulaInputs(main, new int[] {SolidQuantity.SideLength.ordinal()});
		
		setCellValue(main, baseSet.get(GeometryQuantity.Area.ordinal()));
		addInputAt(main, baseSet.inputOf(GeometryQuantity.Area.ordinal()), 0);
		endUpdate(main);
	}
	
	/**
	 * Same route for the base diagonal: the side goes into the pentagon table and the diagonal
	 * comes out with the pentagon's derivation attached.
	 */
	public void computeBaseDiagonalFromSide() {
		if (sideLength == null) {
			return;
		}
		resetBaseSet();
		if (baseSet == null) {
			return;
		}
		
		final int main = SolidQuantity.BaseDiagonal.ordinal();
		baseSet.put(GeometryQuantity.Side.ordinal(), sideLength);
		if (baseSet.get(GeometryQuantity.Diagonal.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(baseSet.getItem(GeometryQuantity.Diagonal.ordinal(), 0));
		addFormulaInputs(main, new int[] {SolidQuantity.SideLength.ordinal()});
		setCellValue(main, baseSet.get(GeometryQuantity.Diagonal.ordinal()));
		addInputAt(main, baseSet.inputOf(GeometryQuantity.Diagonal.ordinal()), 0);
		
		endUpdate(main);
	}
	
	/**
	 * Solves the area relation for one lateral face. It needs the total area and the base area,
	 * and it assigns faceArea directly.
	 */
	public void computeFaceAreaFromAreaAndBaseArea() {
		if (secondInput == null || baseArea == null) {
			return;
		}
		final int main = SolidQuantity.FaceArea.ordinal();
		
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(new Item(formulas.faceAreaEquation()));
		addFormulaInputs(main, new int[] {SolidQuantity.Area.ordinal(), SolidQuantity.BaseArea.ordinal()});
		getCalculationNode(main).addNormalized(new Item(formulas.faceAreaFormula(secondInput, baseArea)));
		
		// face area = (area - 2 * base area) / 5
		faceArea = Expression2.sum(secondInput, Expression2.product(baseArea, new Fraction(-2L)));
		// Example: area 80 and base area 10 give (80 − 20) / 5 = 12, the inverse of
		// computeAreaFromBaseAndFaceAreas.
		faceArea = Expression2.product(faceArea, new Fraction(1L, 5L));
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, faceArea)));
		
		endUpdate(main);
	}
	
	/**
	 * Solves the area formula of computeAreaFromSideAndHeight for h. Since 2·area =
	 * 4·areaCoefficient·a² + 10·a·h, it follows that h = (2·area − 4·areaCoefficient·a²) / (10·a).
	 */
	public void computeHeightFromAreaAndSide() {
		if (sideLength == null || secondInput == null) {
			return;
		}
		final int main = SolidQuantity.Height.ordinal();
		
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(new Item(formulas.heightFromAreaEquation()));
		addFormulaInputs(main, new int[] {SolidQuantity.Area.ordinal(), SolidQuantity.SideLength.ordinal()});
		getCalculationNode(main).addNormalized(new Item(formulas.heightFromArea(secondInput, sideLength)));
		
		// h = (2 * area - a^2 * coefficient) / (10 * a)
		Expression doubleBaseArea = Expression2.product(Expression2.power(sideLength, new Fraction(2L)), Expression2.product(BaseTable.areaCoefficient(), new Fraction(4L)));
		Expression numerator = Expression2.sum(Expression2.product(secondInput, new Fraction(2L)), Expression2.negate(doubleBaseArea));
		// The quotient is built as an Expression2 with Division, the divisor is appended, and then
		// reset is called; every quotient in this class uses this same sequence.
		Expression2 quotient = new Expression2(numerator, Expression2.Operator.Division);
		quotient.appendOperand(Expression2.product(sideLength, new Fraction(10L)));
		quotient.reset();
		height = quotient;
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, height)));
		
		endUpdate(main);
	}
	
	/**
	 * Inverse of computeBaseAreaFromSide: the base area goes into the pentagon table and the side
	 * comes out, with the table's derivation.
	 */
	public void computeSideFromBaseArea() {
		if (baseArea == null) {
			return;
		}
		resetBaseSet();
		if (baseSet == null) {
			return;
		}
		
		final int main = SolidQuantity.SideLength.ordinal();
		baseSet.put(GeometryQuantity.Area.ordinal(), baseArea);
		if (baseSet.get(GeometryQuantity.Side.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		
		getCalculationNode(main).addNormalized(baseSet.getItem(GeometryQuantity.Side.ordinal(), 0));
		addFormulaInputs(main, new int[] {SolidQuantity.BaseArea.ordinal()});
		setCellValue(main, baseSet.get(GeometryQuantity.Side.ordinal()));
		addInputAt(main, baseSet.inputOf(GeometryQuantity.Side.ordinal()), 0);
		
		endUpdate(main);
	}
	
	/**
	 * Inverse of computeBaseDiagonalFromSide, done the same way through the pentagon table.
	 */
	public void computeSideFromBaseDiagonal() {
		if (baseDiagonal == null) {
			return;
		}
		resetBaseSet();
		if (baseSet == null) {
			return;
		}
		final int main = SolidQuantity.SideLength.ordinal();
		baseSet.put(GeometryQuantity.Diagonal.ordinal(), baseDiagonal);
		if (baseSet.get(GeometryQuantity.Side.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(baseSet.getItem(GeometryQuantity.Side.ordinal(), 0));
		final int[] inputs = new int[] {SolidQuantity.BaseDiagonal.ordinal()};
		addFormulaInputs(main, inputs);
		setCellValue(main, baseSet.get(GeometryQuantity.Side.ordinal()));
		addInputAt(main, baseSet.inputOf(GeometryQuantity.Side.ordinal()), 0);
		
		endUpdate(main);
	}
	
	/**
	 * Plain getters; each returns the stored Expression as it is, or null while the quantity is
	 * unknown.
	 */
	public Expression getBaseArea() {
		return baseArea;
	}
	
	public Expression getBaseDiagonal() {
		return baseDiagonal;
	}
	
	public Expression getFaceArea() {
		return faceArea;
	}
	
	public Expression getFaceDiagonal() {
		return faceDiagonal;
	}
	
	public Expression getFaceDiagonalAndBaseAngle() {
		return faceDiagonalAndBaseAngle;
	}
	
	public Expression getFaceDiagonalAndHeightAngle() {
		return faceDiagonalAndHeightAngle;
	}
	
	public Expression getHeight() {
		return height;
	}
	
	public Expression getSideLength() {
		return sideLength;
	}
	
	public Expression getSpaceDiagonal() {
		return spaceDiagonal;
	}
	
	public Expression getSpaceDiagonalAndBaseAngle() {
		return spaceDiagonalAndBaseAngle;
	}
	
	public Expression getSpaceDiagonalAndHeightAngle() {
		return spaceDiagonalAndHeightAngle;
	}
	
	public Expression getVolume() {
		return volume;
	}
	
	/**
	 * Checks a value entered for cell index and, if it passes, stores it through the matching
	 * setter, whose onValueChanged call reports the change. The report is returned only when it
	 * has errors; null means the value was accepted. An index beyond SolidQuantity.values() throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public Report validateCell(int index, Expression value) {
		SolidQuantity quantity = SolidQuantity.values()[index];
		recalculateCell(index);
		Report report = evaluateCell(index, value);
		if (report.hasErrors()) {
			return report;
		}
		switch (quantity) {
			case SpaceDiagonal:
				setSpaceDiagonal(value);
				return null;
			case SideLength:
				setSideLength(value);
				return null;
			case Height:
				setHeight(value);
				return null;
			// The total area has no field of its own, so it goes to setSecondInput.
			case Area:
				setSecondInput(value);
				return null;
			case Volume:
				setVolume(value);
				return null;
			case FaceDiagonal:
				setFaceDiagonal(value);
				return null;
			case FaceArea:
				setFaceArea(value);
				return null;
			case BaseDiagonal:
				setBaseDiagonal(value);
				return null;
			case BaseArea:
				setBaseArea(value);
				return null;
			case SpaceDiagonalAndBaseAngle:
				setSpaceDiagonalAndBaseAngle(value);
				return null;
			case SpaceDiagonalAndHeightAngle:
				setSpaceDiagonalAndHeightAngle(value);
				return null;
			case FaceDiagonalAndBaseAngle:
				setFaceDiagonalAndBaseAngle(value);
				return null;
			case FaceDiagonalAndHeightAngle:
				setFaceDiagonalAndHeightAngle(value);
				return null;
			// Any other quantity is accepted without being stored.
			default:
				return null;
		}
	}
	
	/**
	 * Keeps the previous value before super stores the new one, then reports the change under the
	 * Area index with whatever super left in secondInput.
	 */
	@Override
	public void setSecondInput(Expression value) {
		Expression previous = this.secondInput;
		super.setSecondInput(value);
		onValueChanged(SolidQuantity.Area.ordinal(), this.secondInput, previous);
	}
	
	// Calculates the target from the volume and one known quantity.
	public void computeFromVolume(SolidQuantity target, SolidQuantity known) {
		// The known value is the side length or the height when either is named, and the base area
		// for any other known quantity.
		Expression knownValue;
		if (known == SolidQuantity.SideLength) {
			knownValue = sideLength;
		} else if (known == SolidQuantity.Height) {
			knownValue = height;
		} else {
			knownValue = baseArea;
		}
		// Both the volume and the known value are needed; otherwise no step is started.
		if (knownValue == null || volume == null) {
			return;
		}
		final int main = target.ordinal();
		prepareCalculation(main);
		Expression2 result;
		// Side from volume uses the height field directly. tryCalculate reaches this branch only
		// with known = Height, so the null check above covers it. With a = 2 and h = 3,
		// computeVolume gives V = 12·areaCoefficient, and 4V / (3 · 4·areaCoefficient) = 4, whose
		// square root is 2.
		if (target == SolidQuantity.SideLength) {
			getCalculationNode(main).addNormalized(new Item(formulas.sideFromVolumeEquation()));
			addFormulaInputs(main, new int[] {known.ordinal(), SolidQuantity.Volume.ordinal()});
			getCalculationNode(main).addNormalized(new Item(formulas.sideFromVolume(volume, knownValue)));
			// a = sqrt(4V / (h * coefficient))
			result = new Expression2(Expression2.product(volume, new Fraction(4L)), Expression2.Operator.Division, new Fraction(1L, 2L));
			result.appendOperand(Expression2.product(height, Expression2.product(BaseTable.areaCoefficient(), new Fraction(4L))));
			result.reset();
		} else if (known == SolidQuantity.SideLength && target == SolidQuantity.Height) {
			getCalculationNode(main).addNormalized(new Item(formulas.heightFromVolumeEquation()));
			addFormulaInputs(main, new int[] {known.ordinal(), SolidQuantity.Volume.ordinal()});
			getCalculationNode(main).addNormalized(new Item(formulas.heightFromVolume(volume, knownValue)));
			// h = 4V / (a^2 * coefficient)
			result = new Expression2(Expression2.product(volume, new Fraction(4L)), Expression2.Operator.Division);
			result.appendOperand(Expression2.product(Expression2.power(sideLength, new Fraction(2L)), Expression2.product(BaseTable.areaCoefficient(), new Fraction(4L))));
			result.reset();
		} else {
			getCalculationNode(main).addNormalized(new Item(formulas.formulaForVariable(main)));
			addFormulaInputs(main, new int[] {known.ordinal(), SolidQuantity.Volume.ordinal()});
			getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, volume, knownValue)));
			result = new Expression2(volume.clone(), Expression2.Operator.Division);
			result.appendOperand(knownValue.clone());
			result.reset();
		}
		// Unlike the area methods, this method stores its result through setCellValue before
		// adding the equation with values substituted.
		setCellValue(main, result);
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, result)));
		endUpdate(main);
	}
	
	/**
	 * Sets each of the prism's own quantities to null before calling super.clear(); secondInput is
	 * not set to null by this override.
	 */
	@Override
	public void clear() {
		sideLength = null;
		height = null;
		spaceDiagonal = null;
		volume = null;
		faceDiagonal = null;
		faceArea = null;
		baseDiagonal = null;
		baseArea = null;
		spaceDiagonalAndBaseAngle = null;
		spaceDiagonalAndHeightAngle = null;
		faceDiagonalAndBaseAngle = null;
		faceDiagonalAndHeightAngle = null;
		super.clear();
	}
	
	/**
	 * Finds the allowed range for a candidate value of cell index, given the other known
	 * quantities, and adds an error to the report when the value falls outside it. A null value
	 * returns a report holding only the cell's hints.
	 */
	@Override
	protected Report checkCell(int index, Expression value) {
		SolidQuantity quantity = SolidQuantity.values()[index];
		Report report = new Report(index, this.cells.getHints(index));
		if (value == null) {
			return report;
		}
		Range range = new Range(value.getValue());
		// Here min is the lowest value allowed and max the highest, so both start unbounded.
		range.setMin(-Double.MAX_VALUE);
		range.setMax(Double.MAX_VALUE);
		// NaN or infinite values are refused at once, before any bound is computed.
		if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return report;
		}
		// A bound is set only when the value breaks it. A value of 0 or less gets an exclusive
		// minimum of 0, while a positive value keeps the open lower end, so checkBounds reports
		// only a bound that is crossed.
		if (range.getValue() <= 0.0) {
			range.setMinimum(0.0);
			range.setMinimumExclusive(true);
		}
		// The base edge as typed, or from the typed base area through a pentagon of its own.
		Expression edge = sideLength;
		// A local pentagon table is used rather than baseSet, so checking a value never clears or
		// fills the table that the derivations use.
		if (edge == null && baseArea != null) {
			BaseTable pentagon = new BaseTable(RegularPentagon.createSettings());
			pentagon.put(GeometryQuantity.Area.ordinal(), baseArea);
			edge = pentagon.get(GeometryQuantity.Side.ordinal());
		}
		switch (quantity) {
			// The space diagonal is the hypotenuse of the triangle of height and base diagonal.
			// The check is skipped when none of the triangle's other quantities is known and no
			// edge is known either.
			case SpaceDiagonal: {
				if (baseDiagonal == null && height == null && spaceDiagonalAndBaseAngle == null && spaceDiagonalAndHeightAngle == null && edge == null) {
					break;
				}
				// A fresh right triangle is filled with what is known, and the value and range are
				// passed to limitRange for the SideC slot.
				Figure rightTriangle = new Figure(ShapeType.RightTriangle);
				// the base diagonal is a·(1 + √5)/2 when only the base edge is given
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.BaseDiagonal).ordinal(), baseDiagonal != null || edge == null ? baseDiagonal
						: Expression2.product(Expression2.sum(edge, Expression2.product(edge, MathUtils.fractionSqrt(5, 1))), new Fraction(1L, 2L)));
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.Height).ordinal(), height);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
				rightTriangle.limitRange(toTriangleProperty(quantity).ordinal(), value, range);
				break;
			}
			// The side length is one side of a lateral face, so a fresh rectangle holding the
			// known face quantities narrows it; the total area adds an upper bound below.
			case SideLength: {
				if (height != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
					FaceSolver face = new FaceSolver();
					face.setCellValue(toFaceQuantity(SolidQuantity.Height).ordinal(), height);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceArea).ordinal(), faceArea);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
					face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				}
				Expression area = this.secondInput;
				if (area != null) {
					// The two bases a²·√(25 + 10√5)/2 stay under the area: for area 90 the limit is
					// sqrt(2 * 90 / 6.882), about 5.11. Each bound of
					// this kind is set only when the entered value reaches it and it is tighter
					// than the maximum already there. The bound is then exclusive.
					double limit = MathUtils.pow(area.getValue() * 2.0 / MathUtils.pow(25.0 + 10.0 * MathUtils.pow(5.0, 0.5), 0.5), 0.5);
					if (range.getValue() >= limit && range.getMaximum() >= limit) {
						range.setMaximum(limit);
						range.setMaximumExclusive(true);
					}
				}
				break;
			}
			// The height is both a side of a lateral face and a leg of the space-diagonal
			// triangle, so it is checked against each in turn. The triangle check runs only when
			// one of the triangle's quantities is known.
			case Height: {
				if (sideLength != null || faceDiagonal != null || faceArea != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
					FaceSolver face = new FaceSolver();
					face.setCellValue(toFaceQuantity(SolidQuantity.SideLength).ordinal(), sideLength);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceArea).ordinal(), faceArea);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
					face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				}
				if (baseDiagonal == null && spaceDiagonal == null && spaceDiagonalAndBaseAngle == null && spaceDiagonalAndHeightAngle == null) {
					break;
				}
				Figure rightTriangle = new Figure(ShapeType.RightTriangle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
				rightTriangle.limitRange(toTriangleProperty(quantity).ordinal(), value, range);
				break;
			}
			// The total area must exceed twice the base area, five face areas, and the two bases
			// that a known side implies. Each lower bound is applied only when the value reaches
			// it and it is above the current minimum. Example: base area 10, face area 12, value
			// 50: since 50 > 20 the first bound is skipped, but 50 ≤ 60, so the minimum becomes
			// 60, exclusive.
			case Area: {
				Expression base = baseArea;
				if (base != null) {
					double limit = base.getValue() * 2.0;
					if (range.getValue() <= limit && range.getMinimum() <= limit) {
						range.setMinimum(limit);
						range.setMinimumExclusive(true);
					}
				}
				Expression face = faceArea;
				if (face != null) {
					double limit = face.getValue() * 5.0;
					if (range.getValue() <= limit && range.getMinimum() <= limit) {
						range.setMinimum(limit);
						range.setMinimumExclusive(true);
					}
				}
				Expression side = sideLength;
				if (side != null) {
					// Two bases of side a give a²·√(25 + 10√5)/2; for a = 2 that is about 2 ·
					// 6.882 = 13.76.
					double limit = MathUtils.pow(side.getValue(), 2.0) * MathUtils.pow(25.0 + 10.0 * MathUtils.pow(5.0, 0.5), 0.5) / 2.0;
					if (range.getValue() <= limit && range.getMinimum() <= limit) {
						range.setMinimum(limit);
						range.setMinimumExclusive(true);
					}
				}
				break;
			}
			// The face diagonal is checked using edge, so a side derived from the base area also
			// bounds it.
			case FaceDiagonal: {
				if (height == null && edge == null && faceArea == null && faceDiagonalAndBaseAngle == null && faceDiagonalAndHeightAngle == null) {
					break;
				}
				FaceSolver face = new FaceSolver();
				face.setCellValue(toFaceQuantity(SolidQuantity.SideLength).ordinal(), edge);
				face.setCellValue(toFaceQuantity(SolidQuantity.Height).ordinal(), height);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceArea).ordinal(), faceArea);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
				face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				break;
			}
			// The face area is bounded by the face's own quantities and, from above, by a fifth of
			// the total area. For example, area 80 keeps the face area below 16, exclusive.
			case FaceArea: {
				if (height != null || faceDiagonal != null || sideLength != null || faceDiagonalAndBaseAngle != null || faceDiagonalAndHeightAngle != null) {
					FaceSolver face = new FaceSolver();
					face.setCellValue(toFaceQuantity(SolidQuantity.SideLength).ordinal(), sideLength);
					face.setCellValue(toFaceQuantity(SolidQuantity.Height).ordinal(), height);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
					face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
					face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				}
				Expression area = this.secondInput;
				if (area != null) {
					double limit = area.getValue() / 5.0;
					if (range.getValue() >= limit && range.getMaximum() >= limit) {
						range.setMaximum(limit);
						range.setMaximumExclusive(true);
					}
				}
				break;
			}
			// The base diagonal is checked only as a leg of the triangle here; the side length is
			// not used to bound it.
			case BaseDiagonal: {
				if (height == null && spaceDiagonal == null && spaceDiagonalAndBaseAngle == null && spaceDiagonalAndHeightAngle == null) {
					break;
				}
				Figure rightTriangle = new Figure(ShapeType.RightTriangle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.Height).ordinal(), height);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
				rightTriangle.limitRange(toTriangleProperty(quantity).ordinal(), value, range);
				break;
			}
			// The base area must stay below half the total area, exclusive: area 80 keeps it below
			// 40.
			case BaseArea: {
				Expression area = this.secondInput;
				if (area != null) {
					double limit = area.getValue() / 2.0;
					if (range.getValue() >= limit && range.getMaximum() >= limit) {
						range.setMaximum(limit);
						range.setMaximumExclusive(true);
					}
				}
				break;
			}
			// Angles in the right triangle stay below 90 degrees. This cap is applied before the
			// triangle, which may narrow the range further.
			case SpaceDiagonalAndBaseAngle: {
				if (range.getValue() >= 90.0 && range.getMaximum() >= 90.0) {
					range.setMaximum(90.0);
					range.setMaximumExclusive(true);
				}
				if (baseDiagonal == null && spaceDiagonal == null && height == null && spaceDiagonalAndHeightAngle == null) {
					break;
				}
				Figure rightTriangle = new Figure(ShapeType.RightTriangle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.Height).ordinal(), height);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndHeightAngle).ordinal(), spaceDiagonalAndHeightAngle);
				rightTriangle.limitRange(toTriangleProperty(quantity).ordinal(), value, range);
				break;
			}
			case SpaceDiagonalAndHeightAngle: {
				if (range.getValue() >= 90.0 && range.getMaximum() >= 90.0) {
					range.setMaximum(90.0);
					range.setMaximumExclusive(true);
				}
				if (baseDiagonal == null && spaceDiagonal == null && spaceDiagonalAndBaseAngle == null && height == null) {
					break;
				}
				Figure rightTriangle = new Figure(ShapeType.RightTriangle);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.BaseDiagonal).ordinal(), baseDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.Height).ordinal(), height);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonal).ordinal(), spaceDiagonal);
				rightTriangle.setCellValue(toTriangleProperty(SolidQuantity.SpaceDiagonalAndBaseAngle).ordinal(), spaceDiagonalAndBaseAngle);
				rightTriangle.limitRange(toTriangleProperty(quantity).ordinal(), value, range);
				break;
			}
			// The same 90-degree cap applies to the angles of the face diagonal, after which the
			// rectangle narrows the range.
			case FaceDiagonalAndBaseAngle: {
				if (range.getValue() >= 90.0 && range.getMaximum() >= 90.0) {
					range.setMaximum(90.0);
					range.setMaximumExclusive(true);
				}
				if (height == null && faceDiagonal == null && faceArea == null && sideLength == null && faceDiagonalAndHeightAngle == null) {
					break;
				}
				FaceSolver face = new FaceSolver();
				face.setCellValue(toFaceQuantity(SolidQuantity.SideLength).ordinal(), sideLength);
				face.setCellValue(toFaceQuantity(SolidQuantity.Height).ordinal(), height);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceArea).ordinal(), faceArea);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndHeightAngle).ordinal(), faceDiagonalAndHeightAngle);
				face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				break;
			}
			case FaceDiagonalAndHeightAngle: {
				if (range.getValue() >= 90.0 && range.getMaximum() >= 90.0) {
					range.setMaximum(90.0);
					range.setMaximumExclusive(true);
				}
				if (height == null && faceDiagonal == null && faceArea == null && faceDiagonalAndBaseAngle == null && sideLength == null) {
					break;
				}
				FaceSolver face = new FaceSolver();
				face.setCellValue(toFaceQuantity(SolidQuantity.SideLength).ordinal(), sideLength);
				face.setCellValue(toFaceQuantity(SolidQuantity.Height).ordinal(), height);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonal).ordinal(), faceDiagonal);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceArea).ordinal(), faceArea);
				face.setCellValue(toFaceQuantity(SolidQuantity.FaceDiagonalAndBaseAngle).ordinal(), faceDiagonalAndBaseAngle);
				face.limitRange(toFaceQuantity(quantity).ordinal(), value, range);
				break;
			}
			default:
				break;
		}
		// Every branch ends here, passing the final range to checkBounds, which adds any breach to
		// the report.
		checkBounds(report, range.getMinimum(), range.isMinExclusive(), range.getMaximum(), range.isMaxExclusive());
		return report;
	}
	
	/**
	 * Each setter stores the value and passes the new and previous values to onValueChanged under
	 * the quantity's index. The calculation paths bypass the setters and use setCellValue instead.
	 */
	public void setBaseArea(Expression value) {
		Expression previous = baseArea;
		baseArea = value;
		onValueChanged(SolidQuantity.BaseArea.ordinal(), baseArea, previous);
	}
	
	public void setBaseDiagonal(Expression value) {
		Expression previous = baseDiagonal;
		baseDiagonal = value;
		onValueChanged(SolidQuantity.BaseDiagonal.ordinal(), baseDiagonal, previous);
	}
	
	public void setFaceArea(Expression value) {
		Expression previous = faceArea;
		faceArea = value;
		onValueChanged(SolidQuantity.FaceArea.ordinal(), faceArea, previous);
	}
	
	/**
	 * Identifies this solver's shape as ShapeType.PentagonalPrism.
	 */
	@Override
	public ShapeType getExpression() {
		return ShapeType.PentagonalPrism;
	}
	
	/**
	 * Angle setters also flag a non-null value with setAngle(true) before the notification;
	 * setCellValue does not do this.
	 */
	public void setFaceDiagonalAndBaseAngle(Expression value) {
		Expression previous = faceDiagonalAndBaseAngle;
		faceDiagonalAndBaseAngle = value;
		if (faceDiagonalAndBaseAngle != null) {
			faceDiagonalAndBaseAngle.setAngle(true);
		}
		onValueChanged(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal(), faceDiagonalAndBaseAngle, previous);
	}
	
	public void setFaceDiagonalAndHeightAngle(Expression value) {
		Expression previous = faceDiagonalAndHeightAngle;
		faceDiagonalAndHeightAngle = value;
		if (faceDiagonalAndHeightAngle != null) {
			faceDiagonalAndHeightAngle.setAngle(true);
		}
		onValueChanged(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal(), faceDiagonalAndHeightAngle, previous);
	}
	
	public void setHeight(Expression value) {
		Expression previous = height;
		height = value;
		onValueChanged(SolidQuantity.Height.ordinal(), height, previous);
	}
	
	public void setSideLength(Expression value) {
		Expression previous = sideLength;
		sideLength = value;
		onValueChanged(SolidQuantity.SideLength.ordinal(), sideLength, previous);
	}
	
	public void setSpaceDiagonal(Expression value) {
		Expression previous = spaceDiagonal;
		spaceDiagonal = value;
		onValueChanged(SolidQuantity.SpaceDiagonal.ordinal(), spaceDiagonal, previous);
	}
	
	public void setSpaceDiagonalAndBaseAngle(Expression value) {
		Expression previous = spaceDiagonalAndBaseAngle;
		spaceDiagonalAndBaseAngle = value;
		if (spaceDiagonalAndBaseAngle != null) {
			spaceDiagonalAndBaseAngle.setAngle(true);
		}
		onValueChanged(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal(), spaceDiagonalAndBaseAngle, previous);
	}
	
	public void setSpaceDiagonalAndHeightAngle(Expression value) {
		Expression previous = spaceDiagonalAndHeightAngle;
		spaceDiagonalAndHeightAngle = value;
		if (spaceDiagonalAndHeightAngle != null) {
			spaceDiagonalAndHeightAngle.setAngle(true);
		}
		onValueChanged(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal(), spaceDiagonalAndHeightAngle, previous);
	}
	
	public void setVolume(Expression value) {
		Expression previous = volume;
		volume = value;
		onValueChanged(SolidQuantity.Volume.ordinal(), volume, previous);
	}
	
	/**
	 * Full translated title, as opposed to the short name from getShortName.
	 */
	@Override
	public String getTitle() {
		return Translator.translate("Graniastosłup prawidłowy pięciokątny");
	}
	
	// Repeats the derivation rules until no further quantity can be calculated.
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected void onChanged() {
		// recalculateAll runs first. list then starts as clones of activeIds, the entered indices,
		// plus pendingIds, so the loop does not modify either of those lists.
		recalculateAll();
		ArrayList list = (ArrayList) activeIds.clone();
		list.addAll((ArrayList) pendingIds.clone());
		boolean changed;
		// Each pass tries every target in a fixed order, with side length, base diagonal and base
		// area first. list grows only at the end of a pass, so a value derived in one pass becomes
		// an input from the next pass on. The loop stops after a pass in which tryCalculate
		// accepts no target.
		do {
			changed = false;
			if (tryCalculate(SolidQuantity.SideLength, list)) {
				markCalculated(SolidQuantity.SideLength.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.BaseDiagonal, list)) {
				markCalculated(SolidQuantity.BaseDiagonal.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.BaseArea, list)) {
				markCalculated(SolidQuantity.BaseArea.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.Height, list)) {
				markCalculated(SolidQuantity.Height.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.SpaceDiagonal, list)) {
				markCalculated(SolidQuantity.SpaceDiagonal.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.SpaceDiagonalAndBaseAngle, list)) {
				markCalculated(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.SpaceDiagonalAndHeightAngle, list)) {
				markCalculated(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.Area, list)) {
				markCalculated(SolidQuantity.Area.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.Volume, list)) {
				markCalculated(SolidQuantity.Volume.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.FaceDiagonal, list)) {
				markCalculated(SolidQuantity.FaceDiagonal.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.FaceDiagonalAndBaseAngle, list)) {
				markCalculated(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.FaceDiagonalAndHeightAngle, list)) {
				markCalculated(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal());
				changed = true;
			}
			if (tryCalculate(SolidQuantity.FaceArea, list)) {
				markCalculated(SolidQuantity.FaceArea.ordinal());
				changed = true;
			}
			// Adding pendingIds lets quantities recorded during this pass count as known;
			// duplicates do no harm because list is only queried with contains.
			list.addAll((ArrayList) pendingIds.clone());
		} while (changed);
	}
	
	/**
	 * Builds the reference sheet. It holds titled groups for volume, total area, base area,
	 * lateral face area and supplementary formulas, in that order, each holding the general
	 * formula rows without values.
	 */
	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> list = new ArrayList<>();
		
		ItemGroup volumeGroup = new ItemGroup();
		volumeGroup.setTitle(Translator.translate("Objętość"));
		FormattedRow volumeRow = formulas.volumeFromBaseAndHeightEquation();
		volumeGroup.addItem(new Item(volumeRow));
		FormattedRow volumeFromSideRow = formulas.volumeFromSideEquation();
		volumeGroup.addItem(new Item(volumeFromSideRow));
		list.add(volumeGroup);
		
		ItemGroup areaGroup = new ItemGroup();
		areaGroup.setTitle(Translator.translate("Pole powierzchni"));
		FormattedRow areaRow = formulas.areaEquation();
		areaGroup.addItem(new Item(areaRow));
		FormattedRow areaFromSideRow = formulas.areaFromSideAndHeightEquation();
		areaGroup.addItem(new Item(areaFromSideRow));
		list.add(areaGroup);
		
		ItemGroup baseGroup = new ItemGroup();
		baseGroup.setTitle(Translator.translate("Pole podstawy"));
		// resetBaseSet makes sure baseSet exists; when it already exists the call also clears it,
		// so building this sheet discards any values the table held.
		resetBaseSet();
		FormattedRow baseAreaRow = baseSet.getFormulas().defaultAreaEquation();
		// The pentagon's row is labelled with the pentagon table's own labels, not the prism's.
		applyLabels(baseAreaRow, baseSet.getLabels());
		baseGroup.addItem(new Item(baseAreaRow));
		list.add(baseGroup);
		
		ItemGroup faceGroup = new ItemGroup();
		faceGroup.setTitle(Translator.translate("Pole powierzchni bocznej"));
		// The face solver is handled the same way; its rows are the area from both sides and each
		// side from the area.
		resetFaceSet();
		FormattedRow faceAreaRow = lateralFaces.getFormulas().areaFromSidesDefault();
		applyLabels(faceAreaRow, lateralFaces.getLabels());
		faceGroup.addItem(new Item(faceAreaRow, 1));
		FormattedRow sideARow = lateralFaces.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideA.ordinal());
		applyLabels(sideARow, lateralFaces.getLabels());
		faceGroup.addItem(new Item(sideARow));
		FormattedRow sideBRow = lateralFaces.getFormulas().sideFromAreaDefault(ParallelogramQuantity.SideB.ordinal());
		applyLabels(sideBRow, lateralFaces.getLabels());
		faceGroup.addItem(new Item(sideBRow));
		list.add(faceGroup);
		
		// The supplementary group lists the side and height from the volume and the height from
		// the total area, the rearranged forms used by computeFromVolume and
		// computeHeightFromAreaAndSide.
		ItemGroup extraGroup = new ItemGroup();
		extraGroup.setTitle(Translator.translate("Wzory uzupełniające"));
		FormattedRow sideFromVolumeRow = formulas.sideFromVolumeEquation();
		extraGroup.addItem(new Item(sideFromVolumeRow));
		FormattedRow heightFromVolumeRow = formulas.heightFromVolumeEquation();
		extraGroup.addItem(new Item(heightFromVolumeRow));
		FormattedRow heightFromAreaRow = formulas.heightFromAreaEquation();
		extraGroup.addItem(new Item(heightFromAreaRow));
		list.add(extraGroup);
		return list;
	}
	
	public void setFaceDiagonal(Expression value) {
		Expression previous = faceDiagonal;
		faceDiagonal = value;
		onValueChanged(SolidQuantity.FaceDiagonal.ordinal(), faceDiagonal, previous);
	}
	
	/**
	 * Raw store used by the calculation paths. It assigns the field for index with no
	 * onValueChanged call and no angle flag.
	 */
	@Override
	public void setCellValue(int index, Expression value) {
		SolidQuantity quantity = SolidQuantity.values()[index];
		switch (quantity) {
			case SpaceDiagonal:
				spaceDiagonal = value;
				return;
			case SideLength:
				sideLength = value;
				return;
			case Height:
				height = value;
				return;
			case Area:
				// Area maps to the inherited secondInput.
				secondInput = value;
				return;
			case Volume:
				volume = value;
				return;
			case FaceDiagonal:
				faceDiagonal = value;
				return;
			case FaceArea:
				faceArea = value;
				return;
			case BaseDiagonal:
				baseDiagonal = value;
				return;
			case BaseArea:
				baseArea = value;
				return;
			case SpaceDiagonalAndBaseAngle:
				spaceDiagonalAndBaseAngle = value;
				return;
			case SpaceDiagonalAndHeightAngle:
				spaceDiagonalAndHeightAngle = value;
				return;
			case FaceDiagonalAndBaseAngle:
				faceDiagonalAndBaseAngle = value;
				return;
			case FaceDiagonalAndHeightAngle:
				faceDiagonalAndHeightAngle = value;
				return;
			default:
				return;
		}
	}
	
	/**
	 * Sets to null each quantity whose index is in pendingIds before the base reset; quantities
	 * not listed there keep their values.
	 */
	@Override
	public void resetCaches() {
		for (Integer index : pendingIds) {
			setCellValue(index.intValue(), null);
		}
		super.resetCaches();
	}
	
	/**
	 * Picks the first rule whose inputs are all in list and runs it. A target already in list is
	 * refused, whether it was entered or derived. It returns true once a rule is chosen, even if
	 * the called method then returns without a value.
	 */
	private boolean tryCalculate(SolidQuantity target, ArrayList<Integer> list) {
		if (list.contains(target.ordinal())) {
			return false;
		}
		switch (target) {
			case SpaceDiagonal:
				// Space diagonal: both legs first, then either leg with either angle of the space
				// diagonal.
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonal, SolidQuantity.Height, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonal, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonal, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonal, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonal, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.BaseDiagonal);
					return true;
				}
				break;
			case SideLength:
				// Side length: the base pentagon is tried first, then the volume with the height,
				// then pairs of face quantities.
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal())) {
					computeSideFromBaseDiagonal();
					return true;
				}
				if (list.contains(SolidQuantity.BaseArea.ordinal())) {
					computeSideFromBaseArea();
					return true;
				}
				// Only Volume with Height reaches the side-length branch of computeFromVolume.
				if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					computeFromVolume(SolidQuantity.SideLength, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceArea.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.Height, SolidQuantity.FaceArea);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.Height, SolidQuantity.FaceDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.FaceDiagonal.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.FaceDiagonal, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.FaceDiagonal.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.FaceDiagonal, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.Height, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.SideLength, SolidQuantity.Height, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				break;
			case Height:
				// Height: first from the volume, then from a lateral face with the side, then from
				// the space-diagonal triangle, then from the other face pairs, and last from the
				// total area with the side.
				if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.BaseArea.ordinal())) {
					computeFromVolume(SolidQuantity.Height, SolidQuantity.BaseArea);
					return true;
				}
				if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.SideLength.ordinal())) {
					computeFromVolume(SolidQuantity.Height, SolidQuantity.SideLength);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceArea.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.SideLength, SolidQuantity.FaceArea);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.SideLength, SolidQuantity.FaceDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.Height, SolidQuantity.SpaceDiagonal, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.SpaceDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.Height, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.SpaceDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.SpaceDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.Height, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.SpaceDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.Height, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.Height, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.FaceDiagonal.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.FaceDiagonal, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.FaceDiagonal.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.FaceDiagonal, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.SideLength, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.Height, SolidQuantity.SideLength, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Area.ordinal())) {
					computeHeightFromAreaAndSide();
					return true;
				}
				break;
			// Area from side and height is used before base and face areas when both pairs are
			// known.
			case Area:
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					computeAreaFromSideAndHeight();
					return true;
				}
				if (list.contains(SolidQuantity.FaceArea.ordinal()) && list.contains(SolidQuantity.BaseArea.ordinal())) {
					computeAreaFromBaseAndFaceAreas();
					return true;
				}
				break;
			// Volume from base area and height is used before the side-length form.
			case Volume:
				if (list.contains(SolidQuantity.BaseArea.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					computeVolume(SolidQuantity.BaseArea);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					computeVolume(SolidQuantity.SideLength);
					return true;
				}
				break;
			// Face diagonal: from any two of side, height and face area, or from either of those
			// sides with either face angle.
			case FaceDiagonal:
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.SideLength, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceArea.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.SideLength, SolidQuantity.FaceArea);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceArea.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.Height, SolidQuantity.FaceArea);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.Height, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.Height, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.SideLength, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonal, SolidQuantity.SideLength, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				break;
			// Face area: from both sides of the face, else from the total area less the two bases.
			case FaceArea:
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByFace(SolidQuantity.FaceArea, SolidQuantity.SideLength, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Area.ordinal()) && list.contains(SolidQuantity.BaseArea.ordinal())) {
					computeFaceAreaFromAreaAndBaseArea();
					return true;
				}
				break;
			// Base diagonal: from the side through the pentagon first, else as a leg of the
			// space-diagonal triangle.
			case BaseDiagonal:
				if (list.contains(SolidQuantity.SideLength.ordinal())) {
					computeBaseDiagonalFromSide();
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.BaseDiagonal, SolidQuantity.SpaceDiagonal, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.BaseDiagonal, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.BaseDiagonal, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.SpaceDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.BaseDiagonal, SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.SpaceDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.SpaceDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.BaseDiagonal, SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.SpaceDiagonal);
					return true;
				}
				break;
			// Base area: from the side, then from the volume with the height, then from the total
			// area less five faces.
			case BaseArea:
				if (list.contains(SolidQuantity.SideLength.ordinal())) {
					computeBaseAreaFromSide();
					return true;
				}
				if (list.contains(SolidQuantity.Volume.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					computeFromVolume(SolidQuantity.BaseArea, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.Area.ordinal()) && list.contains(SolidQuantity.FaceArea.ordinal())) {
					computeBaseAreaFromAreaAndFaceArea();
					return true;
				}
				break;
			// Either angle of the space diagonal follows from the other alone, through the
			// two-argument solveByTriangle; otherwise two of the triangle's sides are needed.
			case SpaceDiagonalAndBaseAngle:
				if (list.contains(SolidQuantity.SpaceDiagonalAndHeightAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.SpaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.SpaceDiagonal, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.Height, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndBaseAngle, SolidQuantity.SpaceDiagonal, SolidQuantity.BaseDiagonal);
					return true;
				}
				break;
			case SpaceDiagonalAndHeightAngle:
				if (list.contains(SolidQuantity.SpaceDiagonalAndBaseAngle.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.SpaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.SpaceDiagonal, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.Height, SolidQuantity.BaseDiagonal);
					return true;
				}
				if (list.contains(SolidQuantity.BaseDiagonal.ordinal()) && list.contains(SolidQuantity.SpaceDiagonal.ordinal())) {
					solveByTriangle(SolidQuantity.SpaceDiagonalAndHeightAngle, SolidQuantity.SpaceDiagonal, SolidQuantity.BaseDiagonal);
					return true;
				}
				break;
			// Likewise, either angle of the face diagonal follows from the other through the
			// two-argument solveByFace, or else from two of the face's lengths.
			case FaceDiagonalAndBaseAngle:
				if (list.contains(SolidQuantity.FaceDiagonalAndHeightAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndBaseAngle, SolidQuantity.FaceDiagonalAndHeightAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndBaseAngle, SolidQuantity.FaceDiagonal, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndBaseAngle, SolidQuantity.Height, SolidQuantity.SideLength);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndBaseAngle, SolidQuantity.FaceDiagonal, SolidQuantity.SideLength);
					return true;
				}
				break;
			case FaceDiagonalAndHeightAngle:
				if (list.contains(SolidQuantity.FaceDiagonalAndBaseAngle.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndHeightAngle, SolidQuantity.FaceDiagonalAndBaseAngle);
					return true;
				}
				if (list.contains(SolidQuantity.Height.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndHeightAngle, SolidQuantity.FaceDiagonal, SolidQuantity.Height);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.Height.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndHeightAngle, SolidQuantity.Height, SolidQuantity.SideLength);
					return true;
				}
				if (list.contains(SolidQuantity.SideLength.ordinal()) && list.contains(SolidQuantity.FaceDiagonal.ordinal())) {
					solveByFace(SolidQuantity.FaceDiagonalAndHeightAngle, SolidQuantity.FaceDiagonal, SolidQuantity.SideLength);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Reads any quantity by index through its getter; Area comes from getSecondInput, and any
	 * other index outside the switch gives null.
	 */
	@Override
	public Expression getCellValue(int index) {
		SolidQuantity quantity = SolidQuantity.values()[index];
		switch (quantity) {
			case SpaceDiagonal:
				return getSpaceDiagonal();
			case SideLength:
				return getSideLength();
			case Height:
				return getHeight();
			case Area:
				return getSecondInput();
			case Volume:
				return getVolume();
			case FaceDiagonal:
				return getFaceDiagonal();
			case FaceArea:
				return getFaceArea();
			case BaseDiagonal:
				return getBaseDiagonal();
			case BaseArea:
				return getBaseArea();
			case SpaceDiagonalAndBaseAngle:
				return getSpaceDiagonalAndBaseAngle();
			case SpaceDiagonalAndHeightAngle:
				return getSpaceDiagonalAndHeightAngle();
			case FaceDiagonalAndBaseAngle:
				return getFaceDiagonalAndBaseAngle();
			case FaceDiagonalAndHeightAngle:
				return getFaceDiagonalAndHeightAngle();
			default:
				return null;
		}
	}
	
	// Maps a prism quantity to its place in the right triangle of height, base diagonal and space diagonal.
	private EquationKey toTriangleProperty(SolidQuantity quantity) {
		// Only these five quantities have a place in the triangle; any other gives null, and
		// solveByTriangle would then throw NullPointerException on ordinal().
		switch (quantity) {
			case SpaceDiagonal:
				return EquationKey.SideC;
			case Height:
				return EquationKey.SideA;
			case BaseDiagonal:
				return EquationKey.SideB;
			case SpaceDiagonalAndBaseAngle:
				return EquationKey.Alpha;
			case SpaceDiagonalAndHeightAngle:
				return EquationKey.Beta;
			default:
				return null;
		}
	}
	
	/**
	 * Derives target from two known triangle quantities. The values are read through getCellValue,
	 * the triangle is reset, the target is set before the two values are put in, and the result is
	 * taken together with the triangle's derivation. Nothing is recorded if either value is null
	 * or the triangle gives no result. Example: height 3 and base diagonal 4 give space diagonal
	 * 5.
	 */
	public void solveByTriangle(SolidQuantity target, SolidQuantity first, SolidQuantity second) {
		Expression firstValue = getCellValue(first.ordinal());
		Expression secondValue = getCellValue(second.ordinal());
		if (firstValue == null || secondValue == null) {
			return;
		}
		resetTriangle();
		if (triangle == null) {
			return;
		}
		final int main = target.ordinal();
		EquationKey firstProperty = toTriangleProperty(first);
		EquationKey secondProperty = toTriangleProperty(second);
		EquationKey targetProperty = toTriangleProperty(target);
		triangle.setTarget(targetProperty);
		triangle.put(firstProperty.ordinal(), firstValue);
		triangle.put(secondProperty.ordinal(), secondValue);
		if (triangle.get(targetProperty.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(triangle.getItem(targetProperty.ordinal(), 0));
		addFormulaInputs(main, new int[] {first.ordinal(), second.ordinal()});
		setCellValue(main, triangle.get(targetProperty.ordinal()));
		addInputAt(main, triangle.inputOf(targetProperty.ordinal()), 0);
		endUpdate(main);
	}
	
	/**
	 * Single-input form; tryCalculate uses it only between the two angles of the space diagonal.
	 */
	public void solveByTriangle(SolidQuantity target, SolidQuantity known) {
		Expression knownValue = getCellValue(known.ordinal());
		if (knownValue == null) {
			return;
		}
		resetTriangle();
		if (triangle == null) {
			return;
		}
		final int main = target.ordinal();
		EquationKey knownProperty = toTriangleProperty(known);
		EquationKey targetProperty = toTriangleProperty(target);
		triangle.setTarget(targetProperty);
		triangle.put(knownProperty.ordinal(), knownValue);
		if (triangle.get(targetProperty.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(triangle.getItem(targetProperty.ordinal(), 0));
		addFormulaInputs(main, new int[] {known.ordinal()});
		setCellValue(main, triangle.get(targetProperty.ordinal()));
		addInputAt(main, triangle.inputOf(targetProperty.ordinal()), 0);
		endUpdate(main);
	}
	
	// Maps a prism quantity to its place in a lateral rectangular face.
	private ParallelogramQuantity toFaceQuantity(SolidQuantity quantity) {
		// Quantities without a role in the face map to null, so callers must pass only these six.
		switch (quantity) {
			case SideLength:
				return ParallelogramQuantity.SideA;
			case Height:
				return ParallelogramQuantity.SideB;
			case FaceDiagonal:
				return ParallelogramQuantity.Diagonal;
			case FaceArea:
				return ParallelogramQuantity.Area;
			case FaceDiagonalAndBaseAngle:
				return ParallelogramQuantity.Alpha;
			case FaceDiagonalAndHeightAngle:
				return ParallelogramQuantity.Beta;
			default:
				return null;
		}
	}
	
	/**
	 * Computes the volume from the height and either the side length or the base area, chosen by
	 * source; any source other than SideLength means the base area. It assigns volume directly.
	 */
	public void computeVolume(SolidQuantity source) {
		Expression base;
		if (source == SolidQuantity.SideLength) {
			base = sideLength;
		} else {
			base = baseArea;
		}
		if (base == null || height == null) {
			return;
		}
		final int main = SolidQuantity.Volume.ordinal();
		prepareCalculation(main);
		if (source == SolidQuantity.SideLength) {
			// Side form: a² · 1/4 · 4·areaCoefficient · h, where the 1/4 and the 4 cancel to
			// a²·areaCoefficient·h. For example, a = 2 and h = 3 give 12·areaCoefficient.
			getCalculationNode(main).addNormalized(new Item(formulas.volumeFromSideEquation()));
			addFormulaInputs(main, new int[] {source.ordinal(), SolidQuantity.Height.ordinal()});
			getCalculationNode(main).addNormalized(new Item(formulas.volumeFromSide(base, height)));
			// V = a^2 * 1/4 * coefficient * h
			volume = Expression2.product(Expression2.product(Expression2.product(
					Expression2.power(base, new Fraction(2L)), new Fraction(1L, 4L)),
					Expression2.product(BaseTable.areaCoefficient(), new Fraction(4L))), height);
		} else {
			getCalculationNode(main).addNormalized(new Item(formulas.volumeFromBaseAndHeightEquation()));
			addFormulaInputs(main, new int[] {source.ordinal(), SolidQuantity.Height.ordinal()});
			getCalculationNode(main).addNormalized(new Item(formulas.volumeFromBaseAndHeight(base, height)));
			// Base form: V = base area · h, so 12 · 5 = 60.
			volume = Expression2.product(base, height);
		}
		getCalculationNode(main).addNormalized(new Item(formulas.formulaWithSubstitutions(main, volume)));
		endUpdate(main);
	}
	
	/**
	 * Face counterpart of solveByTriangle: two known face quantities go into a cleared rectangle,
	 * and the target comes out with its derivation. Example: side 3 and height 4 give face
	 * diagonal 5 and face area 12.
	 */
	public void solveByFace(SolidQuantity target, SolidQuantity first, SolidQuantity second) {
		Expression firstValue = getCellValue(first.ordinal());
		Expression secondValue = getCellValue(second.ordinal());
		if (firstValue == null || secondValue == null) {
			return;
		}
		resetFaceSet();
		if (lateralFaces == null) {
			return;
		}
		final int main = target.ordinal();
		ParallelogramQuantity firstProperty = toFaceQuantity(first);
		ParallelogramQuantity secondProperty = toFaceQuantity(second);
		ParallelogramQuantity targetProperty = toFaceQuantity(target);
		lateralFaces.put(firstProperty.ordinal(), firstValue);
		lateralFaces.put(secondProperty.ordinal(), secondValue);
		if (lateralFaces.get(targetProperty.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(lateralFaces.getItem(targetProperty.ordinal(), 0));
		addFormulaInputs(main, new int[] {first.ordinal(), second.ordinal()});
		setCellValue(main, lateralFaces.get(targetProperty.ordinal()));
		addInputAt(main, lateralFaces.inputOf(targetProperty.ordinal()), 0);
		endUpdate(main);
	}
	
	/**
	 * Single-input form; tryCalculate uses it only between the two angles of the face diagonal.
	 */
	public void solveByFace(SolidQuantity target, SolidQuantity known) {
		Expression knownValue = getCellValue(known.ordinal());
		if (knownValue == null) {
			return;
		}
		resetFaceSet();
		if (lateralFaces == null) {
			return;
		}
		final int main = target.ordinal();
		ParallelogramQuantity knownProperty = toFaceQuantity(known);
		ParallelogramQuantity targetProperty = toFaceQuantity(target);
		// A calculated input brings its own derivation into the face solver.
		if (!activeIds.contains(known.ordinal())) {
			// activeIds holds the entered indices, so only a derived known value has its prism
			// calculation node added to the face's step, at position 0, before the value is put
			// in.
			lateralFaces.prepareCalculation(knownProperty.ordinal());
			lateralFaces.addInputAt(knownProperty.ordinal(), getCalculationNode(known.ordinal()), 0);
			lateralFaces.endUpdate(knownProperty.ordinal());
		}
		lateralFaces.put(knownProperty.ordinal(), knownValue);
		if (lateralFaces.get(targetProperty.ordinal()) == null) {
			return;
		}
		prepareCalculation(main);
		getCalculationNode(main).addNormalized(lateralFaces.getItem(targetProperty.ordinal(), 0));
		addFormulaInputs(main, new int[] {known.ordinal()});
		setCellValue(main, lateralFaces.get(targetProperty.ordinal()));
		addInputAt(main, lateralFaces.inputOf(targetProperty.ordinal()), 0);
		endUpdate(main);
	}
}
