/*
 * Solves a right prism with an equilateral triangular base. Quantities are edge, height, base
 * perimeter, base height and base area, lateral face area and diagonal, space diagonal, the angles
 * of both diagonals, total area and volume. Typed values enter through validateCell, which stores
 * them via setters that call notifyChange. onChanged then calls tryDerive repeatedly; tryDerive
 * picks the first rule whose inputs are known and delegates to a formula solver here or to one of
 * three cached helpers: a rectangular lateral face, a right triangle of height, base height and
 * space diagonal, and the equilateral base. Derived results are stored through setCellValue, which
 * skips notification, while checkCell bounds a candidate value using fresh helper objects built
 * from the current fields.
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
 * Cell ids are PrismProperty ordinals throughout. The inherited firstInput holds the base
 * perimeter and secondInput the total surface area, as the switches in setCellValue and
 * getCellValue show; every other quantity has its own field below.
 */
public class TriangularPrismSolver extends SolverBase {

	/**
	 * Lateral-face helper, created on first use by prepareFaceSolver. As toFaceKey maps it, its
	 * SideA is the base edge and its SideB the prism height, so the face is an edge-by-height
	 * rectangle.
	 */
	private FaceSolver faceSolver;
	/**
	 * Right-triangle helper, created on first use by prepareRightFigure. Its legs are the prism
	 * height (SideA) and the base height (SideB), and its hypotenuse is the space diagonal
	 * (SideC), matching toEquationKey.
	 */
	private Figure rightFigure;

	/**
	 * Each quantity field stays null until it is typed or derived; every solve method tests these
	 * nulls before it does any work.
	 */
	private Expression sideLength;
	private Expression height;
	private Expression volume;
	private Expression spaceDiagonal;
	private Expression faceDiagonal;
	private Expression faceArea;
	private Expression baseHeight;
	private Expression baseArea;
	/**
	 * The four angle fields get setApproximate(true) only when written through their setters;
	 * setCellValue stores them without that call.
	 */
	private Expression spaceDiagonalAndBaseAngle;
	private Expression spaceDiagonalAndHeightAngle;
	private Expression faceDiagonalAndBaseAngle;
	private Expression faceDiagonalAndHeightAngle;

	/**
	 * Base helper for the equilateral triangle: SideA is the edge, Area the base area, HeightA the
	 * base height and Perimeter the base perimeter.
	 */
	private Figure equilateralFigure;

	/**
	 * Produces the general, substituted and result rows for the rules this class solves itself. It
	 * is built in the main constructor from the same cells and labels the helpers read.
	 */
	private PrismFormulas formulas;

	public TriangularPrismSolver() {
		// Delegates with fresh symbol and label tables from PrismFormulas, so both constructors
		// end with formulas set before any solve method can run.
		this(PrismFormulas.buildSymbols(), PrismFormulas.buildLabels());
	}

	public static String getShortName() {
		// Static, so a menu can show the translated short name without building a solver.
		return Translator.translate("Gran. praw. tr\u00f3jk\u0105tny");
	}

	/**
	 * On first use this copies the rectangle's default variable set and overwrites six entries
	 * with this prism's steps for the matching cells. The helper's steps for edge, height, face
	 * area, diagonal and both angles are therefore the prism's own. Later calls reuse the same
	 * helper after clear(), so each derivation starts from an emptied helper rather than a new
	 * one.
	 */
	private void prepareFaceSolver() {
		if (faceSolver == null) {
			SolutionSteps solutionSteps = RectangleFormulas.createVariables();
			solutionSteps.put(ParallelogramQuantity.SideA.ordinal(),
					cells.getStep(PrismProperty.SideLength.ordinal()));
			solutionSteps.put(ParallelogramQuantity.SideB.ordinal(),
					cells.getStep(PrismProperty.Height.ordinal()));
			solutionSteps.put(ParallelogramQuantity.Area.ordinal(), cells
					.getStep(PrismProperty.FaceArea.ordinal()));
			solutionSteps.put(ParallelogramQuantity.Diagonal.ordinal(),
					cells.getStep(PrismProperty.FaceDiagonal.ordinal()));
			solutionSteps.put(ParallelogramQuantity.Alpha.ordinal(),
					cells.getStep(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal()));
			solutionSteps.put(ParallelogramQuantity.Beta.ordinal(),
					cells.getStep(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal()));
			faceSolver = new FaceSolver(solutionSteps);
		} else
			faceSolver.clear();
	}

	/**
	 * Same lazy pattern as prepareFaceSolver for the right triangle. The five keys overwritten
	 * here must stay in step with toEquationKey, because deriveRight and deriveRightOne address
	 * the helper through that mapping.
	 */
	private void prepareRightFigure() {
		if (rightFigure == null) {
			SolutionSteps solutionSteps = TriangleCalculator
					.createInput(EquationKey.Gamma, true);
			solutionSteps.put(EquationKey.SideA.ordinal(),
					cells.getStep(PrismProperty.Height.ordinal()));
			solutionSteps.put(EquationKey.SideB.ordinal(),
					cells.getStep(PrismProperty.BaseHeight.ordinal()));
			solutionSteps.put(EquationKey.SideC.ordinal(),
					cells.getStep(PrismProperty.SpaceDiagonal.ordinal()));
			solutionSteps.put(EquationKey.Alpha.ordinal(),
					cells.getStep(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal()));
			solutionSteps.put(EquationKey.Beta.ordinal(),
					cells.getStep(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal()));
			rightFigure = new Figure(ShapeType.RightTriangle, solutionSteps);
		} else
			rightFigure.clear();
	}

	/**
	 * Lazy setup of the base helper. The four keys overwritten here are exactly the ones the base
	 * solve methods use as targets and inputs: SideA, Area, HeightA and Perimeter.
	 */
	private void prepareEquilateralFigure() {
		if (equilateralFigure == null) {
			SolutionSteps solutionSteps = EquilateralTriangle.createFullSet(true);
			solutionSteps.put(EquationKey.SideA.ordinal(),
					cells.getStep(PrismProperty.SideLength.ordinal()));
			solutionSteps.put(EquationKey.Area.ordinal(),
					cells.getStep(PrismProperty.BaseArea.ordinal()));
			solutionSteps.put(EquationKey.HeightA.ordinal(),
					cells.getStep(PrismProperty.BaseHeight.ordinal()));
			solutionSteps.put(EquationKey.Perimeter.ordinal(),
					cells.getStep(PrismProperty.BasePerimeter.ordinal()));
			equilateralFigure = new Figure(ShapeType.EquilateralTriangle,
					solutionSteps);
		} else
			equilateralFigure.clear();
	}

	/**
	 * Total area as two bases plus three lateral faces, 2·Pb + 3·Pf. Like every formula solver
	 * here, it adds three rows to the cell's group: the general formula, the same formula with the
	 * values substituted, and the result from buildFormula. Example: Pb = √3 and Pf = 10 give 2√3
	 * + 30 ≈ 33.46.
	 */
	public void solveAreaFromBaseAndFace() {
		if (baseArea == null || faceArea == null)
			return;
		int cellId = PrismProperty.Area.ordinal();
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				new Item(formulas.areaFromBaseAreaAndFaceArea()));
		// Records which prism cells fed this step; the ids are PrismProperty ordinals, not helper
		// keys.
		addInputs(cellId, new int[] { PrismProperty.BaseArea.ordinal(), PrismProperty.FaceArea.ordinal() });
		getGroup(cellId).addNormalized(
				new Item(formulas.areaFromBaseAreaAndFaceArea(baseArea, faceArea)));
		// The result is written straight into the inherited secondInput, not through
		// setSecondInput, so notifyChange is not called while onChanged is still deriving.
		secondInput = Expression2.multiplyTerms(Expression2.product(baseArea,
				new RationalExpr(2L)), Expression2.product(faceArea,
				new RationalExpr(3L)));
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, secondInput)));
		endCell(cellId);
	}

	/**
	 * Total area from edge a and height h: two bases of a²√3/4 each plus three a×h faces, giving
	 * a²·√3/2 + 3·a·h. With a = 2 and h = 5 that is 2√3 + 30 ≈ 33.46; solveVolume builds a² the
	 * same way, with scaleTerm(a, 2).
	 */
	public void solveAreaFromSideAndHeight() {
		if (sideLength == null || height == null)
			return;
		int cellId = PrismProperty.Area.ordinal();
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				new Item(formulas.areaFromSideAndHeight()));
		addInputs(cellId, new int[] { PrismProperty.SideLength.ordinal(), PrismProperty.Height.ordinal() });
		getGroup(cellId).addNormalized(
				new Item(formulas.areaFromSideAndHeight(sideLength, height)));
		secondInput = Expression2.multiplyTerms(Expression2.product(Expression2
				.product(Expression2.scaleTerm(sideLength, new Fraction(2L)),
						new RationalExpr(1L, 2L)), MathUtils.fractionSqrt(3L, 1L)),
				Expression2.product(Expression2.product(sideLength, height),
						new RationalExpr(3L)));
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, secondInput)));
		endCell(cellId);
	}

	/**
	 * Inverts the total-area relation: Pb = (A − 3·Pf)/2. It combines A with −3·Pf and then halves
	 * the result. With A = 2√3 + 30 and Pf = 10 it returns √3. The total area is read from
	 * secondInput.
	 */
	public void solveBaseAreaFromAreaAndFace() {
		if (secondInput == null || faceArea == null)
			return;
		int cellId = PrismProperty.BaseArea.ordinal();
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				new Item(formulas.baseAreaFromAreaAndFaceArea()));
		addInputs(cellId, new int[] { PrismProperty.Area.ordinal(), PrismProperty.FaceArea.ordinal() });
		getGroup(cellId).addNormalized(
				new Item(formulas.baseAreaFromAreaAndFaceArea(secondInput, faceArea)));
		baseArea = Expression2.multiplyTerms(secondInput, Expression2.product(faceArea,
				new RationalExpr(-3L)));
		baseArea = Expression2.product(baseArea, new RationalExpr(1L, 2L));
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, baseArea)));
		endCell(cellId);
	}

	/**
	 * Delegates to the base helper: setTarget followed by setInput lets the helper compute Area
	 * from SideA. If the helper yields no value, the method returns before beginCell and the prism
	 * cell is left untouched. For a = 2 the helper's area is √3.
	 */
	public void solveBaseAreaFromSide() {
		if (sideLength == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.BaseArea.ordinal();
		equilateralFigure.setTarget(EquationKey.Area);
		equilateralFigure.setInput(EquationKey.SideA.ordinal(), sideLength);
		if (equilateralFigure.getCellValue(EquationKey.Area.ordinal()) == null) {
			return;
		}
		// The cell's group receives the helper's first step for the target, then the prism input
		// id, then the helper's value through setCellValue, and finally the helper's own inputs.
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				equilateralFigure.getStep(EquationKey.Area.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.SideLength.ordinal() });
		setCellValue(cellId, equilateralFigure.getCellValue(EquationKey.Area
				.ordinal()));
		appendInputs(cellId,
				equilateralFigure.getInputs(EquationKey.Area.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Same delegation for the base height, a·√3/2; for a = 2 the helper gives √3 ≈ 1.73.
	 */
	public void solveBaseHeightFromSide() {
		if (sideLength == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.BaseHeight.ordinal();
		equilateralFigure.setTarget(EquationKey.HeightA);
		equilateralFigure.setInput(EquationKey.SideA.ordinal(), sideLength);
		if (equilateralFigure.getCellValue(EquationKey.HeightA.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId)
				.addNormalized(
						equilateralFigure.getStep(EquationKey.HeightA
								.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.SideLength.ordinal() });
		setCellValue(cellId, equilateralFigure
				.getCellValue(EquationKey.HeightA.ordinal()));
		appendInputs(cellId, equilateralFigure
				.getInputs(EquationKey.HeightA.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Same delegation for the base perimeter, 3·a; for a = 2 the helper gives 6.
	 */
	public void solveBasePerimeterFromSide() {
		if (sideLength == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.BasePerimeter.ordinal();
		equilateralFigure.setTarget(EquationKey.Perimeter);
		equilateralFigure.setInput(EquationKey.SideA.ordinal(), sideLength);
		if (equilateralFigure.getCellValue(EquationKey.Perimeter.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				equilateralFigure.getStep(
						EquationKey.Perimeter.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.SideLength.ordinal() });
		setCellValue(cellId, equilateralFigure
				.getCellValue(EquationKey.Perimeter.ordinal()));
		appendInputs(cellId, equilateralFigure
				.getInputs(EquationKey.Perimeter.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Inverts the total-area relation for one face: Pf = (A − 2·Pb)/3. With A = 2√3 + 30 and Pb =
	 * √3 this returns 10. As in the base-area inverse, the result is assigned to the field
	 * directly.
	 */
	public void solveFaceAreaFromAreaAndBase() {
		if (secondInput == null || baseArea == null)
			return;
		int cellId = PrismProperty.FaceArea.ordinal();
		beginCell(cellId);
		getGroup(cellId)
				.addNormalized(new Item(formulas.faceAreaFromAreaAndBaseArea()));
		addInputs(cellId, new int[] { PrismProperty.Area.ordinal(), PrismProperty.BaseArea.ordinal() });
		getGroup(cellId).addNormalized(
				new Item(formulas.faceAreaFromAreaAndBaseArea(secondInput, baseArea)));
		faceArea = Expression2.multiplyTerms(secondInput, Expression2.product(baseArea,
				new RationalExpr(-2L)));
		faceArea = Expression2.product(faceArea, new RationalExpr(1L, 3L));
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, faceArea)));
		endCell(cellId);
	}

	/**
	 * Solves A = a²√3/2 + 3·a·h for h, giving h = A/(3a) − a·√3/6. The first term is the division
	 * built below and the second the −1/6·√3·a product. With a = 2 and A = 2√3 + 30: A/6 = √3/3 +
	 * 5, and subtracting 2√3/6 = √3/3 leaves 5.
	 */
	public void solveHeightFromAreaAndSide() {
		if (sideLength == null || secondInput == null)
			return;
		int cellId = PrismProperty.Height.ordinal();
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				new Item(formulas.heightFromAreaAndSide()));
		addInputs(cellId, new int[] { PrismProperty.Area.ordinal(), PrismProperty.SideLength.ordinal() });
		getGroup(cellId).addNormalized(
				new Item(formulas.heightFromAreaAndSide(secondInput, sideLength)));
		Expression2 fraction = new Expression2(secondInput.clone(),
				Expression2.Operator.Division);
		fraction.addTerm(Expression2.product(sideLength, new RationalExpr(3L)));
		fraction.reset();
		height = Expression2.multiplyTerms(fraction, Expression2.product(
				Expression2.product(sideLength, new RationalExpr(-1L, 6L)),
				MathUtils.fractionSqrt(3L, 1L)));
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, height)));
		endCell(cellId);
	}

	/**
	 * Edge from base area through the base helper; it inverts Pb = a²√3/4, so Pb = √3 gives a = 2.
	 */
	public void solveSideFromBaseArea() {
		if (baseArea == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.SideLength.ordinal();
		equilateralFigure.setTarget(EquationKey.SideA);
		equilateralFigure.setInput(EquationKey.Area.ordinal(), baseArea);
		if (equilateralFigure.getCellValue(EquationKey.SideA.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				equilateralFigure.getStep(EquationKey.SideA.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.BaseArea.ordinal() });
		setCellValue(cellId, equilateralFigure.getCellValue(EquationKey.SideA
				.ordinal()));
		appendInputs(cellId,
				equilateralFigure.getInputs(EquationKey.SideA.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Edge from base height through the base helper; it inverts hb = a·√3/2, so hb = √3 gives a =
	 * 2.
	 */
	public void solveSideFromBaseHeight() {
		if (baseHeight == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.SideLength.ordinal();
		equilateralFigure.setTarget(EquationKey.SideA);
		equilateralFigure.setInput(EquationKey.HeightA.ordinal(), baseHeight);
		if (equilateralFigure.getCellValue(EquationKey.SideA.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				equilateralFigure.getStep(EquationKey.SideA.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.BaseHeight.ordinal() });
		setCellValue(cellId, equilateralFigure.getCellValue(EquationKey.SideA
				.ordinal()));
		appendInputs(cellId,
				equilateralFigure.getInputs(EquationKey.SideA.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Edge from the base perimeter, which lives in firstInput; the helper divides by three, so 6
	 * gives 2.
	 */
	public void solveSideFromPerimeter() {
		if (firstInput == null)
			return;
		prepareEquilateralFigure();
		if (equilateralFigure == null)
			return;
		int cellId = PrismProperty.SideLength.ordinal();
		equilateralFigure.setTarget(EquationKey.SideA);
		equilateralFigure
				.setInput(EquationKey.Perimeter.ordinal(), firstInput);
		if (equilateralFigure.getCellValue(EquationKey.SideA.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				equilateralFigure.getStep(EquationKey.SideA.ordinal(), 0));
		addInputs(cellId, new int[] { PrismProperty.BasePerimeter.ordinal() });
		setCellValue(cellId, equilateralFigure.getCellValue(EquationKey.SideA
				.ordinal()));
		appendInputs(cellId, equilateralFigure
				.getInputs(EquationKey.SideA.ordinal()), 0);
		endCell(cellId);
	}

	public Expression getBaseArea() {
		return baseArea;
	}

	public Expression getBaseHeight() {
		return baseHeight;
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

	@Override
	public void setFirstInput(Expression perimeter) {
		// The previous perimeter must be read before super.setFirstInput replaces firstInput, so
		// that notifyChange gets both the new and the old value under the BasePerimeter cell id.
		Expression old = this.firstInput;
		super.setFirstInput(perimeter);
		notifyChange(PrismProperty.BasePerimeter.ordinal(), this.firstInput,
				old);
	}

	public Expression getSpaceDiagonalAndHeightAngle() {
		return spaceDiagonalAndHeightAngle;
	}

	@Override
	public void setSecondInput(Expression area) {
		// The old value is read before the super call for the same reason as in setFirstInput.
		Expression old = this.secondInput;
		super.setSecondInput(area);
		// The Area cell id is used because secondInput carries the total surface area.
		notifyChange(PrismProperty.Area.ordinal(), this.secondInput, old);
	}

	public Expression getVolume() {
		return volume;
	}

	/**
	 * Solves edge, height or base area from the volume and one other quantity. knownProperty picks
	 * the known value: SideLength, Height, or anything else, which means base area. Results are
	 * stored with setCellValue, so the field written follows outputProperty. The edge branch reads
	 * the height field directly, and tryDerive reaches that branch only with Height as the known
	 * property.
	 */
	public void solveWithVolume(PrismProperty outputProperty, PrismProperty knownProperty) {
		Expression knownValue;
		if (knownProperty == PrismProperty.SideLength)
			knownValue = sideLength;
		else if (knownProperty == PrismProperty.Height)
			knownValue = height;
		else
			knownValue = baseArea;
		if (knownValue == null || volume == null)
			return;
		int cellId = outputProperty.ordinal();
		beginCell(cellId);
		Expression2 expr;
		if (outputProperty == PrismProperty.SideLength) {
			getGroup(cellId).addNormalized(new Item(formulas.sideFromVolumeAndHeight()));
			addInputs(cellId, new int[] { knownProperty.ordinal(), PrismProperty.Volume.ordinal() });
			getGroup(cellId).addNormalized(new Item(formulas.sideFromVolumeAndHeight(volume, knownValue)));
			// Edge branch: a = (4√3·V/(3h))^(1/2). The Fraction(1, 2) argument and the 3h divisor
			// build this. With V = 5√3 and h = 5: 4√3·5√3 = 60, divided by 15 gives 4, whose root
			// is 2.
			expr = new Expression2(Expression2.product(Expression2.product(volume, new RationalExpr(4L)),
					MathUtils.fractionSqrt(3L, 1L)), Expression2.Operator.Division, new Fraction(1L, 2L));
			expr.addTerm(Expression2.product(height, new RationalExpr(3L)));
			expr.reset();
		} else if (knownProperty == PrismProperty.SideLength && outputProperty == PrismProperty.Height) {
			getGroup(cellId).addNormalized(new Item(formulas.heightFromVolumeAndSide()));
			addInputs(cellId, new int[] { knownProperty.ordinal(), PrismProperty.Volume.ordinal() });
			getGroup(cellId).addNormalized(new Item(formulas.heightFromVolumeAndSide(volume, knownValue)));
			// Height branch: h = 4√3·V/(3a²), from V = a²√3/4·h. With V = 5√3 and a = 2: 60/12 =
			// 5.
			expr = new Expression2(Expression2.product(Expression2.product(volume, new RationalExpr(4L)),
					MathUtils.fractionSqrt(3L, 1L)), Expression2.Operator.Division);
			expr.addTerm(Expression2.product(Expression2.scaleTerm(sideLength, new Fraction(2L)), new RationalExpr(3L)));
			expr.reset();
		} else {
			getGroup(cellId).addNormalized(new Item(formulas.quotientOfVolumeFormula(cellId)));
			addInputs(cellId, new int[] { knownProperty.ordinal(), PrismProperty.Volume.ordinal() });
			getGroup(cellId).addNormalized(new Item(formulas.quotientOfVolume(cellId, volume, knownValue)));
			// Remaining pairings are a plain quotient: h = V/Pb or Pb = V/h. For example, V = 5√3
			// over Pb = √3 gives h = 5.
			expr = new Expression2(volume.clone(), Expression2.Operator.Division);
			expr.addTerm(knownValue.clone());
			expr.reset();
		}
		setCellValue(cellId, expr);
		getGroup(cellId).addNormalized(
				new Item(formulas.buildFormula(cellId, expr)));
		endCell(cellId);
	}

	@Override
	public void clear() {
		sideLength = null;
		height = null;
		spaceDiagonal = null;
		volume = null;
		faceDiagonal = null;
		faceArea = null;
		baseHeight = null;
		baseArea = null;
		spaceDiagonalAndBaseAngle = null;
		spaceDiagonalAndHeightAngle = null;
		faceDiagonalAndBaseAngle = null;
		faceDiagonalAndHeightAngle = null;
		super.clear();
	}

	@Override
	protected Report checkCell(int cellId, Expression value) {
		// values()[cellId] throws ArrayIndexOutOfBoundsException for an id outside the enum.
		PrismProperty key = PrismProperty.values()[cellId];
		Report report = new Report(cellId, cells.getHints(cellId));
		if (value == null)
			return report;
		Range range = new Range(value.getValue());
		if (Double.isNaN(range.getValue())
				|| Double.isInfinite(range.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna warto\u015b\u0107")));
			return report;
		}
		if (range.getValue() <= 0.0) {
			range.setMax(0.0);
			range.setHasMax(true);
		}
		// The base edge as typed, or from the typed base perimeter 3a or area a²√3/4.
		Expression edge = sideLength != null ? sideLength : firstInput != null ? Expression2.product(firstInput, new RationalExpr(1, 3))
				: baseArea != null ? Expression2.power(Expression2.product(baseArea, MathUtils.fractionSqrt(3, 1), new RationalExpr(4, 3)), new Fraction(1, 2)) : null;
		// Each figure-based case skips its helper when none of the quantities it would load is
		// set. The secondary limits from the total area apply only when secondInput is set.
		switch (key) {
		case SpaceDiagonal: {
			if (baseHeight == null && height == null
					&& spaceDiagonalAndBaseAngle == null
					&& spaceDiagonalAndHeightAngle == null && edge == null)
				break;
			// A right triangle loaded with whatever legs and angles are known; validate narrows
			// range for the hypotenuse key. A missing quantity is passed as null.
			Figure right = new Figure(ShapeType.RightTriangle);
			// the base height is a·√3/2 when only the base edge is given
			right.setCellValue(toEquationKey(PrismProperty.BaseHeight)
					.ordinal(), baseHeight != null || edge == null ? baseHeight
					: Expression2.product(edge, MathUtils.fractionSqrt(3, 1), new RationalExpr(1, 2)));
			right.setCellValue(toEquationKey(PrismProperty.Height)
					.ordinal(), height);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(),
					spaceDiagonalAndBaseAngle);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(),
					spaceDiagonalAndHeightAngle);
			right.validate(toEquationKey(key).ordinal(), value, range);
			break;
		}
		// Edge checks against the face helper, where the edge is SideA, using whichever of height,
		// face diagonal, face area and face angles are set.
		case SideLength: {
			if (height != null || faceDiagonal != null || faceArea != null
					|| faceDiagonalAndBaseAngle != null
					|| faceDiagonalAndHeightAngle != null) {
				FaceSolver faceSolver = new FaceSolver();
				faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
						.ordinal(), height);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
						.ordinal(), faceDiagonal);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
						.ordinal(), faceArea);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
								.ordinal(), faceDiagonalAndBaseAngle);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
								.ordinal(), faceDiagonalAndHeightAngle);
				faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			}
			// Area-based limit for the edge: √(2A/√3). With A ≈ 33.46 that is about 6.22. It
			// becomes the range minimum only when both the value and the current minimum are at or
			// above it.
			if (secondInput != null) {
				double min = MathUtils.power(secondInput.getValue() * 2.0 / MathUtils.power(3.0, 0.5), 0.5);
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		}
		// Height is checked twice, against the face and then against the right triangle, each only
		// when one of its quantities is set; both narrow the same range.
		case Height: {
			if (sideLength != null || faceDiagonal != null || faceArea != null
					|| faceDiagonalAndBaseAngle != null
					|| faceDiagonalAndHeightAngle != null) {
				FaceSolver faceSolver = new FaceSolver();
				faceSolver.setCellValue(toFaceKey(PrismProperty.SideLength)
						.ordinal(), sideLength);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
						.ordinal(), faceDiagonal);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
						.ordinal(), faceArea);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
								.ordinal(), faceDiagonalAndBaseAngle);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
								.ordinal(), faceDiagonalAndHeightAngle);
				faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			}
			if (baseHeight == null && spaceDiagonal == null
					&& spaceDiagonalAndBaseAngle == null
					&& spaceDiagonalAndHeightAngle == null)
				break;
			Figure right = new Figure(ShapeType.RightTriangle);
			right.setCellValue(toEquationKey(PrismProperty.BaseHeight)
					.ordinal(), baseHeight);
			right.setCellValue(toEquationKey(PrismProperty.SpaceDiagonal)
					.ordinal(), spaceDiagonal);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(),
					spaceDiagonalAndBaseAngle);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(),
					spaceDiagonalAndHeightAngle);
			right.validate(toEquationKey(key).ordinal(), value, range);
			break;
		}
		// Caps the total area from its parts, 2·Pb and then 3·Pf. With Pb = √3 the first cap is
		// about 3.46. Each cap is taken as the maximum only when both the value and the current
		// maximum are at or below it, and a later cap can replace an earlier one.
		case Area: {
			if (baseArea != null) {
				double max = baseArea.getValue() * 2;
				if (range.getValue() <= max && range.getMax() <= max) {
					range.setMax(max);
					range.setHasMax(true);
				}
			}
			if (faceArea != null) {
				double max = faceArea.getValue() * 3;
				if (range.getValue() <= max && range.getMax() <= max) {
					range.setMax(max);
					range.setHasMax(true);
				}
			}
			break;
		}
		// Uses edge rather than sideLength, so an edge implied by a typed perimeter or base area
		// also bounds the face diagonal.
		case FaceDiagonal: {
			if (height == null && edge == null && faceArea == null
					&& faceDiagonalAndBaseAngle == null
					&& faceDiagonalAndHeightAngle == null)
				break;
			FaceSolver faceSolver = new FaceSolver();
			faceSolver.setCellValue(toFaceKey(PrismProperty.SideLength)
					.ordinal(), edge);
			faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
					.ordinal(), height);
			faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
					.ordinal(), faceArea);
			faceSolver.setCellValue(
					toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
							.ordinal(), faceDiagonalAndBaseAngle);
			faceSolver.setCellValue(
					toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
							.ordinal(), faceDiagonalAndHeightAngle);
			faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			break;
		}
		// Face-area limit A/3. With A ≈ 33.46 it is about 11.15, applied under the same
		// at-or-above condition as the edge limit.
		case FaceArea: {
			if (height != null || faceDiagonal != null || sideLength != null
					|| faceDiagonalAndBaseAngle != null
					|| faceDiagonalAndHeightAngle != null) {
				FaceSolver faceSolver = new FaceSolver();
				faceSolver.setCellValue(toFaceKey(PrismProperty.SideLength)
						.ordinal(), sideLength);
				faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
						.ordinal(), height);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
						.ordinal(), faceDiagonal);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
								.ordinal(), faceDiagonalAndBaseAngle);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
								.ordinal(), faceDiagonalAndHeightAngle);
				faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			}
			if (secondInput != null) {
				double min = secondInput.getValue() / 3.0;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		}
		// Only the right triangle is consulted for the base height; the base edge plays no part in
		// this case.
		case BaseHeight: {
			if (height == null && spaceDiagonal == null
					&& spaceDiagonalAndBaseAngle == null
					&& spaceDiagonalAndHeightAngle == null)
				break;
			Figure right = new Figure(ShapeType.RightTriangle);
			right.setCellValue(toEquationKey(PrismProperty.Height)
					.ordinal(), height);
			right.setCellValue(toEquationKey(PrismProperty.SpaceDiagonal)
					.ordinal(), spaceDiagonal);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(),
					spaceDiagonalAndBaseAngle);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(),
					spaceDiagonalAndHeightAngle);
			right.validate(toEquationKey(key).ordinal(), value, range);
			break;
		}
		// Base-area limit A/2. With A ≈ 33.46 it is about 16.73.
		case BaseArea: {
			if (secondInput != null) {
				double min = secondInput.getValue() / 2.0;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		}
		case BasePerimeter: {
			if (height != null || faceDiagonal != null || faceArea != null
					|| faceDiagonalAndBaseAngle != null
					|| faceDiagonalAndHeightAngle != null) {
				FaceSolver faceSolver = new FaceSolver();
				faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
						.ordinal(), height);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
						.ordinal(), faceDiagonal);
				faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
						.ordinal(), faceArea);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
								.ordinal(), faceDiagonalAndBaseAngle);
				faceSolver.setCellValue(
						toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
								.ordinal(), faceDiagonalAndHeightAngle);
				// The perimeter has no face key; it is checked through the side length it implies
				Expression side = Expression2.product(value, new RationalExpr(
						1L, 3L));
				// The range's value is swapped to the edge for the face check and restored
				// afterwards. The limits found in edge units are then tripled back into perimeter
				// units, so an edge range of [1, 4] becomes [3, 12].
				range.setValue(side.getValue());
				faceSolver.validate(toFaceKey(PrismProperty.SideLength)
						.ordinal(), side, range);
				range.setValue(value.getValue());
				// Tripling is skipped at Double.MAX_VALUE because three times that value overflows
				// to Infinity in double arithmetic.
				if (range.getMin() < Double.MAX_VALUE) {
					range.setMin(range.getMin() * 3);
				}
				if (range.getMax() > 0.0) {
					range.setMax(range.getMax() * 3);
				}
			}
			if (secondInput != null) {
				// The edge limit times three: with A ≈ 33.46 it is about 18.65.
				double min = MathUtils.power(secondInput.getValue() * 2.0 / MathUtils.power(3.0, 0.5), 0.5) * 3.0;
				if (range.getValue() >= min && range.getMin() >= min) {
					range.setMin(min);
					range.setHasMin(true);
				}
			}
			break;
		}
		// Each angle is compared with 90, in the same units the angle values carry. The 90 becomes
		// the minimum only when both the value and the current minimum are at or above it. The
		// helper check then runs if any related quantity is set.
		case SpaceDiagonalAndBaseAngle: {
			if (range.getValue() >= 90.0 && range.getMin() >= 90.0) {
				range.setMin(90.0);
				range.setHasMin(true);
			}
			if (baseHeight == null && spaceDiagonal == null && height == null
					&& spaceDiagonalAndHeightAngle == null)
				break;
			Figure right = new Figure(ShapeType.RightTriangle);
			right.setCellValue(toEquationKey(PrismProperty.BaseHeight)
					.ordinal(), baseHeight);
			right.setCellValue(
					toEquationKey(PrismProperty.Height).ordinal(), height);
			right.setCellValue(toEquationKey(PrismProperty.SpaceDiagonal)
					.ordinal(), spaceDiagonal);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndHeightAngle).ordinal(),
					spaceDiagonalAndHeightAngle);
			right.validate(toEquationKey(key).ordinal(), value, range);
			break;
		}
		case SpaceDiagonalAndHeightAngle: {
			if (range.getValue() >= 90.0 && range.getMin() >= 90.0) {
				range.setMin(90.0);
				range.setHasMin(true);
			}
			if (baseHeight == null && spaceDiagonal == null
					&& spaceDiagonalAndBaseAngle == null && height == null)
				break;
			Figure right = new Figure(ShapeType.RightTriangle);
			right.setCellValue(toEquationKey(PrismProperty.BaseHeight)
					.ordinal(), baseHeight);
			right.setCellValue(
					toEquationKey(PrismProperty.Height).ordinal(), height);
			right.setCellValue(toEquationKey(PrismProperty.SpaceDiagonal)
					.ordinal(), spaceDiagonal);
			right.setCellValue(toEquationKey(
					PrismProperty.SpaceDiagonalAndBaseAngle).ordinal(),
					spaceDiagonalAndBaseAngle);
			right.validate(toEquationKey(key).ordinal(), value, range);
			break;
		}
		// Face-diagonal angles go to a fresh face helper loaded with every face quantity except
		// the angle under test.
		case FaceDiagonalAndBaseAngle: {
			if (range.getValue() >= 90.0 && range.getMin() >= 90.0) {
				range.setMin(90.0);
				range.setHasMin(true);
			}
			if (height == null && faceDiagonal == null && faceArea == null
					&& sideLength == null
					&& faceDiagonalAndHeightAngle == null)
				break;
			FaceSolver faceSolver = new FaceSolver();
			faceSolver.setCellValue(toFaceKey(PrismProperty.SideLength)
					.ordinal(), sideLength);
			faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
					.ordinal(), height);
			faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
					.ordinal(), faceDiagonal);
			faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
					.ordinal(), faceArea);
			faceSolver.setCellValue(
					toFaceKey(PrismProperty.FaceDiagonalAndHeightAngle)
							.ordinal(), faceDiagonalAndHeightAngle);
			faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			break;
		}
		case FaceDiagonalAndHeightAngle: {
			if (range.getValue() >= 90.0 && range.getMin() >= 90.0) {
				range.setMin(90.0);
				range.setHasMin(true);
			}
			if (height == null && faceDiagonal == null && faceArea == null
					&& faceDiagonalAndBaseAngle == null && sideLength == null)
				break;
			FaceSolver faceSolver = new FaceSolver();
			faceSolver.setCellValue(toFaceKey(PrismProperty.SideLength)
					.ordinal(), sideLength);
			faceSolver.setCellValue(toFaceKey(PrismProperty.Height)
					.ordinal(), height);
			faceSolver.setCellValue(toFaceKey(PrismProperty.FaceDiagonal)
					.ordinal(), faceDiagonal);
			faceSolver.setCellValue(toFaceKey(PrismProperty.FaceArea)
					.ordinal(), faceArea);
			faceSolver.setCellValue(
					toFaceKey(PrismProperty.FaceDiagonalAndBaseAngle)
							.ordinal(), faceDiagonalAndBaseAngle);
			faceSolver.validate(toFaceKey(key).ordinal(), value, range);
			break;
		}
		default:
			break;
		}
		// Runs for every key, including the default branch, so the zero cap set for non-positive
		// values always reaches checkBounds.
		checkBounds(report, range.getMax(), range.getHasMax(), range.getMin(),
				range.getHasMin());
		return report;
	}

	public void setBaseArea(Expression baseArea) {
		// Setter pattern used for typed values: capture the old value, store the new one, then
		// notifyChange with the cell id. Derivation instead writes through setCellValue.
		Expression old = this.baseArea;
		this.baseArea = baseArea;
		notifyChange(PrismProperty.BaseArea.ordinal(), this.baseArea, old);
	}

	public void setBaseHeight(Expression baseHeight) {
		Expression old = this.baseHeight;
		this.baseHeight = baseHeight;
		notifyChange(PrismProperty.BaseHeight.ordinal(),
				this.baseHeight, old);
	}

	public void setFaceArea(Expression faceArea) {
		Expression old = this.faceArea;
		this.faceArea = faceArea;
		notifyChange(PrismProperty.FaceArea.ordinal(), this.faceArea,
				old);
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.TriangularPrism;
	}

	public void setFaceDiagonalAndBaseAngle(Expression faceDiagonalAndBaseAngle) {
		Expression old = this.faceDiagonalAndBaseAngle;
		this.faceDiagonalAndBaseAngle = faceDiagonalAndBaseAngle;
		// The flag is set before notifyChange, so the value passed on already carries it; a null
		// angle clears the field without a flag.
		if (this.faceDiagonalAndBaseAngle != null)
			this.faceDiagonalAndBaseAngle.setApproximate(true);
		notifyChange(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(),
				this.faceDiagonalAndBaseAngle, old);
	}

	public void setFaceDiagonalAndHeightAngle(
			Expression faceDiagonalAndHeightAngle) {
		Expression old = this.faceDiagonalAndHeightAngle;
		this.faceDiagonalAndHeightAngle = faceDiagonalAndHeightAngle;
		if (this.faceDiagonalAndHeightAngle != null)
			this.faceDiagonalAndHeightAngle.setApproximate(true);
		notifyChange(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(),
				this.faceDiagonalAndHeightAngle, old);
	}

	public void setHeight(Expression height) {
		Expression old = this.height;
		this.height = height;
		notifyChange(PrismProperty.Height.ordinal(),
				this.height, old);
	}

	public void setSideLength(Expression sideLength) {
		Expression old = this.sideLength;
		this.sideLength = sideLength;
		notifyChange(PrismProperty.SideLength.ordinal(),
				this.sideLength, old);
	}

	public void setSpaceDiagonal(Expression spaceDiagonal) {
		Expression old = this.spaceDiagonal;
		this.spaceDiagonal = spaceDiagonal;
		notifyChange(PrismProperty.SpaceDiagonal.ordinal(),
				this.spaceDiagonal, old);
	}

	public void setSpaceDiagonalAndBaseAngle(
			Expression spaceDiagonalAndBaseAngle) {
		Expression old = this.spaceDiagonalAndBaseAngle;
		this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
		if (this.spaceDiagonalAndBaseAngle != null)
			this.spaceDiagonalAndBaseAngle.setApproximate(true);
		notifyChange(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(),
				this.spaceDiagonalAndBaseAngle, old);
	}

	public void setSpaceDiagonalAndHeightAngle(
			Expression spaceDiagonalAndHeightAngle) {
		Expression old = this.spaceDiagonalAndHeightAngle;
		this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
		if (this.spaceDiagonalAndHeightAngle != null)
			this.spaceDiagonalAndHeightAngle.setApproximate(true);
		notifyChange(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(),
				this.spaceDiagonalAndHeightAngle, old);
	}

	public void setVolume(Expression volume) {
		Expression old = this.volume;
		this.volume = volume;
		notifyChange(PrismProperty.Volume.ordinal(), this.volume,
				old);
	}

	@Override
	public String getTitle() {
		return Translator.translate("Graniastos\u0142up prawid\u0142owy tr\u00f3jk\u0105tny");
	}

	// Derives further quantities until a full pass finds nothing new
	@Override
	protected void onChanged() {
		// recalculateAll runs before the known set is built. That set starts as activeIds plus
		// pendingIds; cloning the ArrayLists gives a shallow copy, so adding to excludeIds leaves
		// both inherited lists unchanged.
		recalculateAll();
		ArrayList<Integer> excludeIds = (ArrayList<Integer>) this.activeIds
				.clone();
		excludeIds.addAll((ArrayList<Integer>) this.pendingIds.clone());
		boolean changed;
		// The same list serves tryDerive as the set of known inputs and as the set of targets to
		// skip. It is not extended within a pass, so an id that reaches pendingIds during a pass
		// becomes usable only in the next one. Targets are tried in the order written, with the
		// edge first.
		do {
			changed = false;
			if (tryDerive(PrismProperty.SideLength, excludeIds)) {
				markDerived(PrismProperty.SideLength.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.BaseHeight, excludeIds)) {
				markDerived(PrismProperty.BaseHeight.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.BaseArea, excludeIds)) {
				markDerived(PrismProperty.BaseArea.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.BasePerimeter, excludeIds)) {
				markDerived(PrismProperty.BasePerimeter.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.Height, excludeIds)) {
				markDerived(PrismProperty.Height.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.SpaceDiagonal, excludeIds)) {
				markDerived(PrismProperty.SpaceDiagonal.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.SpaceDiagonalAndBaseAngle, excludeIds)) {
				markDerived(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.SpaceDiagonalAndHeightAngle,
					excludeIds)) {
				markDerived(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.Area, excludeIds)) {
				markDerived(PrismProperty.Area.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.Volume, excludeIds)) {
				markDerived(PrismProperty.Volume.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.FaceDiagonal, excludeIds)) {
				markDerived(PrismProperty.FaceDiagonal.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.FaceDiagonalAndBaseAngle, excludeIds)) {
				markDerived(PrismProperty.FaceDiagonalAndBaseAngle.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.FaceDiagonalAndHeightAngle, excludeIds)) {
				markDerived(PrismProperty.FaceDiagonalAndHeightAngle.ordinal());
				changed = true;
			}
			if (tryDerive(PrismProperty.FaceArea, excludeIds)) {
				markDerived(PrismProperty.FaceArea.ordinal());
				changed = true;
			}
			// Repeated addAll can put duplicates in the list; that does no harm because tryDerive
			// only calls contains. The loop stops after a pass in which no tryDerive chose a rule.
			excludeIds.addAll((ArrayList<Integer>) this.pendingIds.clone());
		} while (changed);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> nodes = new ArrayList<ItemGroup>();
		ItemGroup volumeGroup = new ItemGroup();
		volumeGroup.setName(Translator.translate("Obj\u0119to\u015b\u0107"));
		Item item = new Item(formulas.volumeFromBaseAreaAndHeight());
		volumeGroup.addItem(item);
		item = new Item(formulas.volumeFromSideAndHeight());
		volumeGroup.addItem(item);
		nodes.add(volumeGroup);

		ItemGroup total = new ItemGroup();
		total.setName(Translator.translate("Pole powierzchni"));
		item = new Item(formulas.areaFromBaseAreaAndFaceArea());
		total.addItem(item);
		item = new Item(formulas.areaFromSideAndHeight());
		total.addItem(item);
		nodes.add(total);

		ItemGroup baseGroup = new ItemGroup();
		baseGroup.setName(Translator.translate("Pole podstawy"));
		prepareEquilateralFigure();
		// Base rows come from the helper's formula set, cast to EquilateralTriangle, and pass
		// through resolveDependencies with the helper's labels before they are added.
		FormattedRow row = ((EquilateralTriangle) equilateralFigure
				.getFormulas())
				.sideFromAreaDefault();
		resolveDependencies(row,
				equilateralFigure.getLabels());
		baseGroup.addItem(new Item(row));
		row = ((EquilateralTriangle) equilateralFigure
				.getFormulas())
				.areaFormulaDefault();
		resolveDependencies(row,
				equilateralFigure.getLabels());
		baseGroup.addItem(new Item(row));
		nodes.add(baseGroup);

		ItemGroup sideGroup = new ItemGroup();
		sideGroup.setName(Translator.translate("Pole powierzchni bocznej"));
		prepareFaceSolver();
		// The face-area row is added with a second argument of 1. The two following rows solve for
		// SideA, the base edge, and SideB, the prism height.
		row = faceSolver.getFormulas().areaFromSidesDefault();
		resolveDependencies(row, faceSolver.getLabels());
		sideGroup.addItem(new Item(row, 1));
		row = faceSolver.getFormulas().sideFromAreaDefault(
				ParallelogramQuantity.SideA.ordinal());
		resolveDependencies(row, faceSolver.getLabels());
		sideGroup.addItem(new Item(row));
		row = faceSolver.getFormulas().sideFromAreaDefault(
				ParallelogramQuantity.SideB.ordinal());
		resolveDependencies(row, faceSolver.getLabels());
		sideGroup.addItem(new Item(row));
		nodes.add(sideGroup);

		ItemGroup otherGroup = new ItemGroup();
		otherGroup.setName(Translator.translate("Wzory uzupe\u0142niaj\u0105ce"));

		item = new Item(formulas.sideFromVolumeAndHeight());
		otherGroup.addItem(item);
		item = new Item(formulas.heightFromVolumeAndSide());
		otherGroup.addItem(item);
		item = new Item(formulas.heightFromAreaAndSide());
		otherGroup.addItem(item);
		nodes.add(otherGroup);
		return nodes;
	}

	public TriangularPrismSolver(SolutionSteps hints,
			LinkedHashMap<Integer, String> labels) {
		// The step table and labels go into the inherited fields first, because PrismFormulas is
		// built from both and the helpers later read the same table through cells.getStep.
		this.cells = hints;
		this.labels = labels;
		formulas = new PrismFormulas(this.cells, this.labels);
	}

	public void setFaceDiagonal(Expression faceDiagonal) {
		Expression old = this.faceDiagonal;
		this.faceDiagonal = faceDiagonal;
		notifyChange(PrismProperty.FaceDiagonal.ordinal(),
				this.faceDiagonal, old);
	}

	@Override
	public Report validateCell(int cellId, Expression value) {
		PrismProperty key = PrismProperty.values()[cellId];
		recalculateCell(cellId);
		Report report = evaluateCell(cellId, value);
		if (report.hasError())
			return report;
		switch (key) {
		case SpaceDiagonal:
			setSpaceDiagonal(value);
			break;
		case SideLength:
			setSideLength(value);
			break;
		case Height:
			setHeight(value);
			break;
		case Area:
			setSecondInput(value);
			break;
		case Volume:
			setVolume(value);
			break;
		case FaceDiagonal:
			setFaceDiagonal(value);
			break;
		case FaceArea:
			setFaceArea(value);
			break;
		case BaseHeight:
			setBaseHeight(value);
			break;
		case BaseArea:
			setBaseArea(value);
			break;
		case BasePerimeter:
			setFirstInput(value);
			break;
		case SpaceDiagonalAndBaseAngle:
			setSpaceDiagonalAndBaseAngle(value);
			break;
		case SpaceDiagonalAndHeightAngle:
			setSpaceDiagonalAndHeightAngle(value);
			break;
		case FaceDiagonalAndBaseAngle:
			setFaceDiagonalAndBaseAngle(value);
			break;
		case FaceDiagonalAndHeightAngle:
			setFaceDiagonalAndHeightAngle(value);
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public void setCellValue(int cellId, Expression value) {
		PrismProperty key = PrismProperty.values()[cellId];
		switch (key) {
		case SpaceDiagonal:
			spaceDiagonal = value;
			break;
		case SideLength:
			sideLength = value;
			break;
		case Height:
			height = value;
			break;
		case Area:
			secondInput = value;
			break;
		case Volume:
			volume = value;
			break;
		case FaceDiagonal:
			faceDiagonal = value;
			break;
		case FaceArea:
			faceArea = value;
			break;
		case BaseHeight:
			baseHeight = value;
			break;
		case BaseArea:
			baseArea = value;
			break;
		case BasePerimeter:
			firstInput = value;
			break;
		case SpaceDiagonalAndBaseAngle:
			spaceDiagonalAndBaseAngle = value;
			break;
		case SpaceDiagonalAndHeightAngle:
			spaceDiagonalAndHeightAngle = value;
			break;
		case FaceDiagonalAndBaseAngle:
			faceDiagonalAndBaseAngle = value;
			break;
		case FaceDiagonalAndHeightAngle:
			faceDiagonalAndHeightAngle = value;
			break;
		default:
			break;
		}
	}

	@Override
	public void resetCaches() {
		for (Integer cellId : pendingIds) {
			setCellValue(cellId.intValue(), null);
		}
		super.resetCaches();
	}

	@Override
	public Expression getCellValue(int cellId) {
		PrismProperty key = PrismProperty.values()[cellId];
		switch (key) {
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
		case BaseHeight:
			return getBaseHeight();
		case BaseArea:
			return getBaseArea();
		case BasePerimeter:
			return getFirstInput();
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

	// Tries to compute the target from the quantities already listed in meas
	private boolean tryDerive(PrismProperty target, ArrayList<Integer> meas) {
		if (meas.contains(target.ordinal()))
			return false;
		switch (target) {
		case Height:
			if (meas.contains(PrismProperty.Volume.ordinal()) &&
					meas.contains(PrismProperty.BaseArea.ordinal())) {
				solveWithVolume(target, PrismProperty.BaseArea);
				return true;
			}
			if (meas.contains(PrismProperty.Volume.ordinal()) &&
					meas.contains(PrismProperty.SideLength.ordinal())) {
				solveWithVolume(target, PrismProperty.SideLength);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceArea.ordinal())) {
				deriveFace(target, PrismProperty.SideLength,
						PrismProperty.FaceArea);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.SideLength,
						PrismProperty.FaceDiagonal);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.SpaceDiagonal);
				return true;
			}
			if (meas.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.SpaceDiagonal);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.FaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.FaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.SideLength,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.SideLength,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			// The total-area rule for the height is tried last, after every volume, face and
			// right-triangle pairing.
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Area.ordinal())) {
				solveHeightFromAreaAndSide();
				return true;
			}
			break;
		case SideLength:
			// One base quantity is enough for the edge because the base is equilateral; the
			// perimeter rule wins over base height and base area.
			if (meas.contains(PrismProperty.BasePerimeter.ordinal())) {
				solveSideFromPerimeter();
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal())) {
				solveSideFromBaseHeight();
				return true;
			}
			if (meas.contains(PrismProperty.BaseArea.ordinal())) {
				solveSideFromBaseArea();
				return true;
			}
			if (meas.contains(PrismProperty.Volume.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				solveWithVolume(target, PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceArea.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.FaceArea);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.FaceDiagonal);
				return true;
			}
			if (meas.contains(PrismProperty.FaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.FaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.Height,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.Height,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			break;
		// Area prefers edge and height over base area and face area when both pairs are known.
		case Area:
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				solveAreaFromSideAndHeight();
				return true;
			}
			if (meas.contains(PrismProperty.FaceArea.ordinal()) &&
					meas.contains(PrismProperty.BaseArea.ordinal())) {
				solveAreaFromBaseAndFace();
				return true;
			}
			break;
		case Volume:
			if (meas.contains(PrismProperty.BaseArea.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				solveVolume(PrismProperty.BaseArea);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				solveVolume(PrismProperty.SideLength);
				return true;
			}
			break;
		case BaseArea:
			if (meas.contains(PrismProperty.SideLength.ordinal())) {
				solveBaseAreaFromSide();
				return true;
			}
			if (meas.contains(PrismProperty.Volume.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				solveWithVolume(target, PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Area.ordinal()) &&
					meas.contains(PrismProperty.FaceArea.ordinal())) {
				solveBaseAreaFromAreaAndFace();
				return true;
			}
			break;
		case BaseHeight:
			if (meas.contains(PrismProperty.SideLength.ordinal())) {
				solveBaseHeightFromSide();
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.SpaceDiagonal);
				return true;
			}
			if (meas.contains(PrismProperty.SpaceDiagonal.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target,
						PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.SpaceDiagonal);
				return true;
			}
			break;
		case BasePerimeter:
			if (meas.contains(PrismProperty.SideLength.ordinal())) {
				solveBasePerimeterFromSide();
				return true;
			}
			break;
		case FaceArea:
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveFace(target, PrismProperty.SideLength,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Area.ordinal()) &&
					meas.contains(PrismProperty.BaseArea.ordinal())) {
				solveFaceAreaFromAreaAndBase();
				return true;
			}
			break;
		case FaceDiagonal:
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveFace(target, PrismProperty.SideLength,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceArea.ordinal())) {
				deriveFace(target, PrismProperty.SideLength,
						PrismProperty.FaceArea);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceArea.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.FaceArea);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.SideLength,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveFace(target,
						PrismProperty.SideLength,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			break;
		case FaceDiagonalAndBaseAngle:
			// The two face-diagonal angles sum to 90 in the rectangle, so one angle alone fixes
			// the other; this rule comes before the pairings that need two lengths.
			if (meas.contains(PrismProperty.FaceDiagonalAndHeightAngle
					.ordinal())) {
				deriveFaceOne(target,
						PrismProperty.FaceDiagonalAndHeightAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.SideLength);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.SideLength);
				return true;
			}
			break;
		case FaceDiagonalAndHeightAngle:
			if (meas.contains(PrismProperty.FaceDiagonalAndBaseAngle
					.ordinal())) {
				deriveFaceOne(target,
						PrismProperty.FaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveFace(target, PrismProperty.Height,
						PrismProperty.SideLength);
				return true;
			}
			if (meas.contains(PrismProperty.SideLength.ordinal()) &&
					meas.contains(PrismProperty.FaceDiagonal.ordinal())) {
				deriveFace(target, PrismProperty.FaceDiagonal,
						PrismProperty.SideLength);
				return true;
			}
			break;
		case SpaceDiagonal:
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveRight(target, PrismProperty.Height,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
							.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonalAndBaseAngle,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
							.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonalAndHeightAngle,
						PrismProperty.BaseHeight);
				return true;
			}
			break;
		case SpaceDiagonalAndBaseAngle:
			// In the right triangle the two acute angles are complementary, so one space-diagonal
			// angle alone gives the other; for example, 30 yields 60.
			if (meas.contains(PrismProperty.SpaceDiagonalAndHeightAngle
					.ordinal())) {
				deriveRightOne(target,
						PrismProperty.SpaceDiagonalAndHeightAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveRight(target, PrismProperty.Height,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.BaseHeight);
				return true;
			}
			break;
		case SpaceDiagonalAndHeightAngle:
			if (meas.contains(PrismProperty.SpaceDiagonalAndBaseAngle
					.ordinal())) {
				deriveRightOne(target,
						PrismProperty.SpaceDiagonalAndBaseAngle);
				return true;
			}
			if (meas.contains(PrismProperty.Height.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.Height);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.Height.ordinal())) {
				deriveRight(target, PrismProperty.Height,
						PrismProperty.BaseHeight);
				return true;
			}
			if (meas.contains(PrismProperty.BaseHeight.ordinal()) &&
					meas.contains(PrismProperty.SpaceDiagonal.ordinal())) {
				deriveRight(target, PrismProperty.SpaceDiagonal,
						PrismProperty.BaseHeight);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Only these five properties have a right-triangle key. Passing any other returns null, and
	 * the .ordinal() calls made on the result would then throw NullPointerException.
	 */
	private EquationKey toEquationKey(PrismProperty key) {
		switch (key) {
		case SpaceDiagonal:
			return EquationKey.SideC;
		case Height:
			return EquationKey.SideA;
		case BaseHeight:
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
	 * Loads two prism values into the right-triangle helper and copies its result and step into
	 * the target cell. When either value is null, nothing happens. Notification is off for the
	 * first setInput and back on for the second, so only the second can start the helper's
	 * recalculation, by which time both inputs are in place.
	 */
	public void deriveRight(PrismProperty target, PrismProperty one,
			PrismProperty other) {
		Expression oneValue = getCellValue(one.ordinal());
		Expression otherValue = getCellValue(other.ordinal());
		if (oneValue == null || otherValue == null)
			return;
		prepareRightFigure();
		if (rightFigure == null)
			return;
		int cellId = target.ordinal();
		EquationKey oneKey = toEquationKey(one);
		EquationKey otherKey = toEquationKey(other);
		EquationKey targetKey = toEquationKey(target);
		rightFigure.setTarget(targetKey);
		rightFigure.setNotifyEnabled(false);
		rightFigure.setInput(oneKey.ordinal(), oneValue);
		rightFigure.setNotifyEnabled(true);
		rightFigure.setInput(otherKey.ordinal(), otherValue);
		// If the helper could not reach the target, the method returns before beginCell and the
		// prism cell keeps its current value.
		if (rightFigure.getCellValue(targetKey.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				rightFigure.getStep(targetKey.ordinal(), 0));
		// Prism input ids go in first, then the helper's own inputs are appended after the value
		// is stored.
		addInputs(cellId, new int[] { one.ordinal(), other.ordinal() });
		setCellValue(cellId, rightFigure.getCellValue(targetKey.ordinal()));
		appendInputs(cellId, rightFigure.getInputs(targetKey.ordinal()), 0);
		endCell(cellId);

	}

	/**
	 * Single-input form used for the complementary angle. The one setInput runs without toggling
	 * notification, and unlike deriveFaceOne it does not hand the input's own step group to the
	 * helper.
	 */
	public void deriveRightOne(PrismProperty target, PrismProperty one) {
		Expression oneValue = getCellValue(one.ordinal());
		if (oneValue == null)
			return;
		prepareRightFigure();
		if (rightFigure == null)
			return;
		int cellId = target.ordinal();
		EquationKey oneKey = toEquationKey(one);
		EquationKey targetKey = toEquationKey(target);
		rightFigure.setTarget(targetKey);
		rightFigure.setInput(oneKey.ordinal(), oneValue);
		if (rightFigure.getCellValue(targetKey.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				rightFigure.getStep(targetKey.ordinal(), 0));
		addInputs(cellId, new int[] { one.ordinal() });
		setCellValue(cellId, rightFigure.getCellValue(targetKey.ordinal()));
		appendInputs(cellId, rightFigure.getInputs(targetKey.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Only the six face quantities have a rectangle key; BasePerimeter is not among them, which is
	 * why checkCell converts a perimeter to an edge before validating it against the face.
	 */
	private ParallelogramQuantity toFaceKey(PrismProperty key) {
		switch (key) {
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
	 * Volume as base area times height: from the edge as a²·√3/4·h, otherwise as Pb·h. With a = 2
	 * and h = 5 this gives 5√3 ≈ 8.66, the same as Pb = √3 times 5. The result is assigned to the
	 * volume field directly, without notifyChange.
	 */
	public void solveVolume(PrismProperty knownProperty) {
		Expression knownValue;
		if (knownProperty == PrismProperty.SideLength)
			knownValue = sideLength;
		else
			knownValue = baseArea;
		if (knownValue == null || height == null)
			return;
		int cellId = PrismProperty.Volume.ordinal();
		beginCell(cellId);
		if (knownProperty == PrismProperty.SideLength) {
			getGroup(cellId).addNormalized(new Item(formulas.volumeFromSideAndHeight()));
			addInputs(cellId, new int[] { knownProperty.ordinal(), PrismProperty.Height.ordinal() });
			getGroup(cellId).addNormalized(
					new Item(formulas.volumeFromSideAndHeight(knownValue, height)));
			volume = Expression2.product(
					Expression2.product(Expression2.product(
							Expression2.scaleTerm(knownValue, new Fraction(2L)),
							new RationalExpr(1L, 4L)), MathUtils
							.fractionSqrt(3L, 1L)), height);
		} else {
			getGroup(cellId).addNormalized(
					new Item(formulas.volumeFromBaseAreaAndHeight()));
			addInputs(cellId, new int[] { knownProperty.ordinal(), PrismProperty.Height.ordinal() });
			getGroup(cellId).addNormalized(
					new Item(formulas.volumeFromBaseAreaAndHeight(knownValue,
							height)));
			volume = Expression2.product(knownValue, height);
		}
		getGroup(cellId).addNormalized(new Item(formulas.buildFormula(cellId, volume)));
		endCell(cellId);
	}

	/**
	 * The face counterpart of deriveRight, with the same null guards, the same notification toggle
	 * across the two inputs, and the same order of step, prism inputs, value and helper inputs.
	 * Argument order matters only for which input is set with notification off.
	 */
	public void deriveFace(PrismProperty target, PrismProperty one,
			PrismProperty other) {
		Expression oneValue = getCellValue(one.ordinal());
		Expression otherValue = getCellValue(other.ordinal());
		if (oneValue == null || otherValue == null)
			return;
		prepareFaceSolver();
		if (faceSolver == null)
			return;
		int cellId = target.ordinal();
		ParallelogramQuantity oneKey = toFaceKey(one);
		ParallelogramQuantity otherKey = toFaceKey(other);
		ParallelogramQuantity targetKey = toFaceKey(target);
		faceSolver.setNotifyEnabled(false);
		faceSolver.setInput(oneKey.ordinal(), oneValue);
		faceSolver.setNotifyEnabled(true);
		faceSolver.setInput(otherKey.ordinal(), otherValue);
		if (faceSolver.getCellValue(targetKey.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				faceSolver.getStep(targetKey.ordinal(), 0));
		addInputs(cellId, new int[] { one.ordinal(), other.ordinal() });
		setCellValue(cellId, faceSolver.getCellValue(targetKey.ordinal()));
		appendInputs(cellId, faceSolver.getInputs(targetKey.ordinal()), 0);
		endCell(cellId);
	}

	/**
	 * Derives one face angle from the other. When the input angle was not typed (its id is absent
	 * from activeIds), that cell's own step group is inserted into the helper at position 0,
	 * between prepareCalculation and endUpdate, before the input value is set.
	 */
	public void deriveFaceOne(PrismProperty target, PrismProperty one) {
		Expression oneValue = getCellValue(one.ordinal());
		if (oneValue == null)
			return;
		prepareFaceSolver();
		if (faceSolver == null)
			return;
		int cellId = target.ordinal();
		ParallelogramQuantity oneKey = toFaceKey(one);
		ParallelogramQuantity targetKey = toFaceKey(target);
		if (!activeIds.contains(one.ordinal())) {
			faceSolver.prepareCalculation(oneKey.ordinal());
			faceSolver.addNodeAt(oneKey.ordinal(), getGroup(one.ordinal()),
					0);
			faceSolver.endUpdate(oneKey.ordinal());
		}
		faceSolver.setInput(oneKey.ordinal(), oneValue);
		if (faceSolver.getCellValue(targetKey.ordinal()) == null) {
			return;
		}
		beginCell(cellId);
		getGroup(cellId).addNormalized(
				faceSolver.getStep(targetKey.ordinal(), 0));
		addInputs(cellId, new int[] { one.ordinal() });
		setCellValue(cellId, faceSolver.getCellValue(targetKey.ordinal()));
		appendInputs(cellId, faceSolver.getInputs(targetKey.ordinal()), 0);
		endCell(cellId);
	}
}
