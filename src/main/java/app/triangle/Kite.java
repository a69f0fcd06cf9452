/*
 * Solves a kite from its known variables (sides a and b, the two diagonals, area, perimeter and
 * the angles alpha, beta and gamma) and records a list of solution steps for each derived value.
 * Area and perimeter are kept in the inherited secondInput and firstInput, and the other variables
 * in fields here; getCellValue and setCellValue map variable ordinals onto these. validateCell
 * accepts an entry when evaluateCell reports no error, and stores it through a setter that fires
 * onValueChanged. onChanged runs passes of tryCompute, which applies a kite formula directly or
 * hands the work to a triangle with sides a, b and the second diagonal. Values cross into that
 * triangle halved for the first diagonal, area, alpha and beta, and come back doubled, and
 * checkCell uses a fresh triangle of the same kind to bound a new entry.
 */
package app.triangle;

import app.core.ExpressionFormatter2;
import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ExpressionTags;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.stream.Stream;

public class Kite extends SolverBase {
	/**
	 * Null means unknown, and every compute method tests its inputs for null before using them.
	 * Angles are in degrees, as the 180 and 360 limits in checkCell and the Math.toDegrees call in
	 * computeGammaFromArea show.
	 */
	private Expression sideA, sideB, diagonal1, diagonal2, alpha, beta, gamma;

	/**
	 * Created by the first buildTriangle call and reused afterwards; only computeFromTriangle
	 * drives it.
	 */
	private Figure triangle;

	/**
	 * Builds every formula and step text. It is given cells and labels when it is created, so the
	 * constructor must set those two fields first.
	 */
	private ShapeFormulas2 stepFactory;

	public Kite() {
		// Chains through the one-argument constructor, which adds ShapeFormulas2.getLabels, to the
		// constructor that sets up all state.
		this(ShapeFormulas2.createVariables());
	}

	@Override
	public String getTitle() {
		return localizedName();
	}

	public static String localizedName() {
		return Translator.translate("Deltoid");
	}

	// Builds the triangle made of side a, side b and the second diagonal, or clears it if it already exists
	private void buildTriangle() {
		if (triangle == null) {
			// Each triangle cell is bound to the entry of the kite cell it stands for. Side c is
			// bound to the second diagonal, the height on c to the first diagonal, the triangle's
			// alpha to the kite's beta and its beta to the kite's alpha, matching toTriangleKey.
			SolutionSteps input = Diagram.createFullSet(true);
			SolutionSteps steps;
			input.setValue(EquationKey.SideA.ordinal(), cells.getStep(QuadrilateralVariable.SideA.ordinal()));
			input.setValue(EquationKey.SideB.ordinal(), cells.getStep(QuadrilateralVariable.SideB.ordinal()));
			input.setValue(EquationKey.SideC.ordinal(), cells.getStep(QuadrilateralVariable.Diagonal2.ordinal()));

			// The four halved quantities get a formula built by ExpressionFormatter2 from the kite
			// cell's entry, with the kite index as its dependency, instead of the plain entry that
			// is copied for the sides and gamma. A new SolutionSteps is made for each so that
			// every formatter sees only one entry.
			steps = new SolutionSteps();
			steps.setValue(0, cells.getStep(QuadrilateralVariable.Diagonal1.ordinal()));
			ExpressionFormatter2 edd = new ExpressionFormatter2(steps);
			input.addFormula(EquationKey.HeightC.ordinal(), edd.formatBaseDefault(),
					new int[] { QuadrilateralVariable.Diagonal1.ordinal() });

			steps = new SolutionSteps();
			steps.setValue(0, cells.getStep(QuadrilateralVariable.Area.ordinal()));
			edd = new ExpressionFormatter2(steps);
			input.addFormula(EquationKey.Area.ordinal(), edd.formatBaseDefault(), new int[] { QuadrilateralVariable.Area.ordinal() });

			steps = new SolutionSteps();
			steps.setValue(0, cells.getStep(QuadrilateralVariable.Beta.ordinal()));
			edd = new ExpressionFormatter2(steps);
			input.addFormula(EquationKey.Alpha.ordinal(), edd.formatBaseDefault(), new int[] { QuadrilateralVariable.Beta.ordinal() });
			// Their sines read the same way: sin(β/2), where the triangle's rows write its sine of α.
			input.addFormula(EquationKey.SineAlpha.ordinal(), sineOf(edd.formatBaseDefault()), new int[] { QuadrilateralVariable.Beta.ordinal() });

			steps = new SolutionSteps();
			steps.setValue(0, cells.getStep(QuadrilateralVariable.Alpha.ordinal()));
			edd = new ExpressionFormatter2(steps);
			input.addFormula(EquationKey.Beta.ordinal(), edd.formatBaseDefault(), new int[] { QuadrilateralVariable.Alpha.ordinal() });
			input.addFormula(EquationKey.SineBeta.ordinal(), sineOf(edd.formatBaseDefault()), new int[] { QuadrilateralVariable.Alpha.ordinal() });

			// Gamma is copied unchanged because the triangle's gamma is the kite's gamma itself,
			// which toTriangleValue never halves.
			input.setValue(EquationKey.Gamma.ordinal(), cells.getStep(QuadrilateralVariable.Gamma.ordinal()));
			triangle = new Figure(ShapeType.Triangle, input);
		} else {
			// An existing triangle is cleared and reused rather than rebuilt, so it keeps the
			// bindings made above and takes fresh inputs on each computeFromTriangle call.
			triangle.clear();
		}
	}

	// "sin" before an angle's symbol
	private static String[] sineOf(String[] angle) {
		// Builds a new array with ExpressionTags.sineSymbol followed by the angle's tokens; for
		// example [x] becomes [sineSymbol, x], and the array passed in is not changed.
		return Stream.concat(Stream.of(ExpressionTags.sineSymbol), Arrays.stream(angle)).toArray(String[]::new);
	}

	// Maps a kite variable to the matching variable of the triangle; the perimeter has none
	private EquationKey toTriangleKey(QuadrilateralVariable variable) {
		// The kite's alpha and beta map crosswise to the triangle's beta and alpha, and the first
		// diagonal maps to the height on side c because the triangle holds half of it. Perimeter
		// leaves key null, so callers that call ordinal() on the result, such as
		// computeFromTriangle and limitByTriangle, must never pass it.
		EquationKey key = null;
		switch (variable) {
		case SideA:
			key = EquationKey.SideA;
			break;
		case SideB:
			key = EquationKey.SideB;
			break;
		case Area:
			key = EquationKey.Area;
			break;
		case Diagonal1:
			key = EquationKey.HeightC;
			break;
		case Diagonal2:
			key = EquationKey.SideC;
			break;
		case Perimeter:
			break;
		case Gamma:
			key = EquationKey.Gamma;
			break;
		case Alpha:
			key = EquationKey.Beta;
			break;
		case Beta:
			key = EquationKey.Alpha;
			break;
		}
		return key;
	}

	public void computeAreaFromDiagonals() {
		// Area equals d1·d2/2; for example d1 = 6 and d2 = 4 give 12. Nothing happens unless both
		// diagonals are known.
		if (diagonal1 != null && diagonal2 != null) {
			int area = QuadrilateralVariable.Area.ordinal();
			// Every compute method here brackets its steps between startCalculation and
			// finishCalculation in that order: first the formula, then the dependencies and the
			// substituted values, then the result.
			startCalculation(area);
			stepsFor(area).add(new Item(stepFactory.areaByDiagonalsFormula()));
			setDependencies(area, new int[] { QuadrilateralVariable.Diagonal1.ordinal(), QuadrilateralVariable.Diagonal2.ordinal() });
			stepsFor(area).add(new Item(stepFactory.areaByDiagonals(diagonal1, diagonal2)));
			// The field is written directly rather than through setSecondInput, so onValueChanged
			// is not fired for a computed area. The same holds for every result the compute
			// methods store through setCellValue.
			secondInput = Expression2.multiply(Expression2.multiply(diagonal1, diagonal2),
					new RationalExpr(1L, 2L));
			stepsFor(area).add(new Item(stepFactory.formatStep(area, secondInput)));
			finishCalculation(area);
		}
	}

	public void computeAreaFromSides() {
		// Area equals a·b·sin γ, which is twice the ½·a·b·sin γ of one of the two triangles that
		// the second diagonal cuts off. For example a = 3, b = 4 and γ = 90° give 12.
		if (sideA != null && sideB != null && gamma != null) {
			int area = QuadrilateralVariable.Area.ordinal();
			startCalculation(area);
			stepsFor(area).add(new Item(stepFactory.areaBySidesAngleFormula()));
			setDependencies(area, new int[] { QuadrilateralVariable.SideA.ordinal(), QuadrilateralVariable.SideB.ordinal(),
					QuadrilateralVariable.Gamma.ordinal() });
			// The substitution step is added twice, with the last argument false and then true,
			// before the step that holds the evaluated product.
			stepsFor(area).add(new Item(stepFactory.areaBySidesAngle(sideA, sideB, gamma, false)));
			stepsFor(area).add(new Item(stepFactory.areaBySidesAngle(sideA, sideB, gamma, true)));
			// Gamma is cloned, passed through toArgument and marked as an angle before it becomes
			// the sine's argument, in the same way as in computeSide.
			Expression2 inner = TrigFunction.toArgument(gamma.clone());
			inner.setAngle(true);
			TrigFunction sin = new TrigFunction(TrigFunction.Kind.Sin, inner);
			secondInput = Expression2.multiply(
					Expression2.multiply(sideA, sideB),
					sin);
			stepsFor(area).add(new Item(stepFactory.formatStep(area, secondInput)));
			finishCalculation(area);
		}
	}

	public void computeGammaFromArea() {
		// Solves S = a·b·sin γ for γ. For example S = 6, a = 3 and b = 4 give sin γ = 0.5, and γ =
		// 30°.
		if (sideA != null && sideB != null && secondInput != null) {
			int Gamma = QuadrilateralVariable.Gamma.ordinal();
			startCalculation(Gamma);
			stepsFor(Gamma).add(new Item(stepFactory.sineFormula()));
			setDependencies(Gamma, new int[] { QuadrilateralVariable.Area.ordinal(), QuadrilateralVariable.SideA.ordinal(),
					QuadrilateralVariable.SideB.ordinal() });
			stepsFor(Gamma).add(new Item(stepFactory.sineFromArea(secondInput, sideA, sideB)));
			// The quotient S/(a·b) is built from a clone of the area and simplified before its
			// numeric value is read. The ratio is also shown as its own step, labelled sin.
			Expression2 sin = new Expression2(secondInput.clone(), Expression2.Operator.Division);
			sin.addOperand(Expression2.multiply(sideA, sideB));
			sin.simplify();
			stepsFor(Gamma).add(new Item(stepFactory.formatStepLabel(Gamma, sin, "sin")));

			// Math.asin gives an angle between −90° and 90° after toDegrees, so of the two angles
			// with this sine, this picks the one not above 90°. The decimal result is wrapped by
			// RationalExpr.fromDouble and marked as an angle.
			Expression Gam = RationalExpr.fromDouble(Math.toDegrees(Math.asin(sin.getValue())));
			Gam.setAngle(true);
			setCellValue(Gamma, Gam);
			stepsFor(Gamma).add(new Item(stepFactory.formatStep(Gamma, Gam)));
			finishCalculation(Gamma);
		}
	}

	public void computePerimeter() {
		// Perimeter equals 2(a + b); for example a = 3 and b = 5 give 16. Like the area, it is
		// stored straight into the inherited field.
		if (sideA != null && sideB != null) {
			int Perimeter = QuadrilateralVariable.Perimeter.ordinal();
			startCalculation(Perimeter);
			stepsFor(Perimeter).add(new Item(stepFactory.perimeterFormula()));
			setDependencies(Perimeter, new int[] { QuadrilateralVariable.SideA.ordinal(), QuadrilateralVariable.SideB.ordinal() });
			stepsFor(Perimeter).add(new Item(stepFactory.perimeterFromSides(sideA, sideB)));
			firstInput = Expression2.multiply(
					Expression2.add(sideA, sideB),
					new RationalExpr(2L));
			stepsFor(Perimeter).add(new Item(stepFactory.formatStep(Perimeter, firstInput)));
			finishCalculation(Perimeter);
		}
	}

	public Expression getAlpha() {
		return alpha;
	}

	public Expression getBeta() {
		return beta;
	}

	public Expression getDiagonal1() {
		return diagonal1;
	}

	public Expression getDiagonal2() {
		return diagonal2;
	}

	public Expression getGamma() {
		return gamma;
	}

	public Expression getSideA() {
		return sideA;
	}

	public Expression getSideB() {
		return sideB;
	}

	@Override
	public void setFirstInput(Expression input) {
		// The old perimeter is read before super.setFirstInput replaces it, so onValueChanged gets
		// both the new and the old value under the Perimeter index.
		Expression backup = firstInput;
		super.setFirstInput(input);
		onValueChanged(QuadrilateralVariable.Perimeter.ordinal(), firstInput, backup);
	}

	@Override
	public void setSecondInput(Expression input) {
		// Same order as setFirstInput: the old area is saved first, then reported together with
		// the new one under the Area index.
		Expression old = secondInput;
		super.setSecondInput(input);
		onValueChanged(QuadrilateralVariable.Area.ordinal(), secondInput, old);
	}

	public void computeSide(QuadrilateralVariable variable) {
		// Solves S = a·b·sin γ for the requested side: side = S/(other·sin γ). For example S = 12,
		// other = 4 and γ = 90° give 3. The other side is SideB when SideA is requested, and SideA
		// for any other argument.
		QuadrilateralVariable other = QuadrilateralVariable.SideA;
		if (variable == other)
			other = QuadrilateralVariable.SideB;
		// The other side is read through getCellValue, so the same code serves both sides.
		Expression sidePLazy = getCellValue(other.ordinal());

		if (secondInput != null && sidePLazy != null && gamma != null) {
			int index = variable.ordinal();
			startCalculation(index);
			stepsFor(index).add(new Item(stepFactory.sideFromAreaFormula(index)));
			setDependencies(index, new int[] { QuadrilateralVariable.Area.ordinal(), other.ordinal(), QuadrilateralVariable.Gamma.ordinal() });
			stepsFor(index).add(new Item(stepFactory.sideFromArea(index, secondInput, sidePLazy, gamma, false)));
			stepsFor(index).add(new Item(stepFactory.sideFromArea(index, secondInput, sidePLazy, gamma, true)));
			Expression2 inner = TrigFunction.toArgument(gamma.clone());
			inner.setAngle(true);
			TrigFunction sin = new TrigFunction(TrigFunction.Kind.Sin, inner);
			// The divisor is other·sin γ, and the dividend is a clone of the area. The quotient is
			// simplified before it is stored and shown.
			Expression fullSin = Expression2.multiply(sidePLazy, sin);
			Expression2 fraction = new Expression2(secondInput.clone(), Expression2.Operator.Division);
			fraction.addOperand(fullSin);
			fraction.simplify();

			setCellValue(index, fraction);
			stepsFor(index).add(new Item(stepFactory.formatStep(index, fraction)));
			finishCalculation(index);
		}
	}

	@Override
	public void clear() {
		// Only the kite's own fields are set to null here; super.clear() is called afterwards for
		// whatever the base class holds.
		sideA = null;
		sideB = null;
		diagonal1 = null;
		diagonal2 = null;
		alpha = null;
		beta = null;
		gamma = null;
		super.clear();
	}

	@Override
	protected Report checkCell(int index, Expression content) {
		// When content is null, the returned report carries only the cell's hints. For a finite
		// number, the allowed range is narrowed from kite rules and the other known values, and
		// the bounds with their exclusive flags are passed to checkBounds.
		QuadrilateralVariable variable = QuadrilateralVariable.values()[index];
		Report report = new Report(index, cells.getHints(index));

		if (content != null) {
			Range range = new Range(content.getValue());
			// Here min is the lowest value allowed and max the highest, so both start unbounded.
			range.setMin(-Double.MAX_VALUE);
			range.setMax(Double.MAX_VALUE);
			double helperRange;
			Figure simulator;
			if (!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue())) {
				// This zero floor, like every limit written directly in this switch, is set only
				// when the value breaks it and only if the new bound is tighter than the current
				// one. A value inside all these limits leaves them unset, and only limitByTriangle
				// may have changed the range.
				if (range.getValue() <= 0.0) {
					range.setMin(0.0);
					range.setMinExclusive(true);
				}

				switch (variable) {
				case SideA:
					// When any other value is known, a fresh simulator triangle, separate from the
					// triangle field, receives each other kite value at its triangle key.
					// triangleValue halves the values that need it, and unknown values are passed
					// as null. Side a is then bounded through limitByTriangle with the reversed
					// flag set.
					if (sideB != null || secondInput != null || diagonal1 != null || diagonal2 != null
							|| alpha != null || beta != null || gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(),
								triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(),
								triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, true);
					}
					// Since P = 2(a + b) with b > 0, side a must stay below P/2. For example P =
					// 16 allows a < 8, and a = 8 is rejected as well, hence greaterOrEqual and the
					// exclusive bound.
					if (firstInput != null) {
						helperRange = firstInput.getValue() / 2.0;
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case SideB:
					// Mirrors the side-a case with the roles of a and b swapped, and again with
					// the reversed flag set.
					if (sideA != null || secondInput != null || diagonal1 != null || diagonal2 != null
							|| alpha != null || beta != null || gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(),
								triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(),
								triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, true);
					}
					if (firstInput != null) {
						helperRange = firstInput.getValue() / 2.0;
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case Diagonal1:
					// The simulator gets every other value that the triangle holds, and the
					// reversed flag is set, as for the sides.
					if (diagonal2 != null
							|| sideA != null || sideB != null || secondInput != null || alpha != null || beta != null
							|| gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(), triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, true);
					}
					// With the second diagonal and the perimeter known, the first diagonal is held
					// between two closed bounds: max = √(P²/4 − d2²) and min = √(P² − 2·P·d2)/2.
					// For example P = 16 and d2 = 6 give max = √28 ≈ 5.29 and min = √64/2 = 4.
					if (diagonal2 != null && firstInput != null) {
						helperRange = MathUtils.pow(MathUtils.pow(firstInput.getValue(), 2.0) * 0.25
								- MathUtils.pow(diagonal2.getValue(), 2.0), 0.5);
						if (range.getValue() > helperRange && range.getMax() > helperRange) {
							range.setMax(helperRange);
							range.setMaxExclusive(false);
						}
						helperRange = MathUtils.pow(MathUtils.pow(firstInput.getValue(), 2.0)
								- firstInput.getValue() * 2.0 * diagonal2.getValue(), 0.5) * 0.5;
						if (range.getValue() < helperRange && range.getMin() < helperRange) {
							range.setMin(helperRange);
							range.setMinExclusive(false);
						}
					} else if (firstInput != null) {
						// With only the perimeter known, the diagonal must stay strictly below
						// P/2; for example P = 16 requires a value below 8.
						helperRange = firstInput.getValue() / 2.0;
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case Diagonal2:
					// Mirrors the first-diagonal case with d1 in place of d2, except that
					// limitByTriangle is called with the reversed flag false.
					if (diagonal1 != null
							|| sideA != null || sideB != null || secondInput != null || alpha != null || beta != null
							|| gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(), triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, false);
					}
					if (diagonal1 != null && firstInput != null) {
						helperRange = MathUtils.pow(MathUtils.pow(firstInput.getValue(), 2.0) * 0.25
								- MathUtils.pow(diagonal1.getValue(), 2.0), 0.5);
						if (range.getValue() > helperRange && range.getMax() > helperRange) {
							range.setMax(helperRange);
							range.setMaxExclusive(false);
						}
						helperRange = MathUtils.pow(MathUtils.pow(firstInput.getValue(), 2.0)
								- firstInput.getValue() * 2.0 * diagonal1.getValue(), 0.5) * 0.5;
						if (range.getValue() < helperRange && range.getMin() < helperRange) {
							range.setMin(helperRange);
							range.setMinExclusive(false);
						}
					} else if (firstInput != null) {
						helperRange = firstInput.getValue() / 2.0;
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case Perimeter:
					// The perimeter has a closed lower bound of 4·√S; for example S = 9 gives P ≥
					// 12.
					if (secondInput != null) {
						helperRange = MathUtils.pow(secondInput.getValue(), 0.5) * 4.0;
						if (range.getValue() < helperRange && range.getMin() < helperRange) {
							range.setMin(helperRange);
							range.setMinExclusive(false);
						}
					}
					// The perimeter 2(a + b) must exceed twice either known side; for example a =
					// 5 requires P > 10, and P = 10 itself is rejected.
					if (sideA != null) {
						helperRange = sideA.getValue() * 2.0;
						if (MathUtils.lessOrEqual(range.getValue(), helperRange) && MathUtils.lessOrEqual(range.getMin(), helperRange)) {
							range.setMin(helperRange);
							range.setMinExclusive(true);
						}
					}
					if (sideB != null) {
						helperRange = sideB.getValue() * 2.0;
						if (MathUtils.lessOrEqual(range.getValue(), helperRange) && MathUtils.lessOrEqual(range.getMin(), helperRange)) {
							range.setMin(helperRange);
							range.setMinExclusive(true);
						}
					}
					if (diagonal1 != null && diagonal2 != null) {
						// With both diagonals known, the lower bound is 4·√((d1/2)² + (d2/2)²);
						// for example d1 = 6 and d2 = 8 give 4·5 = 20.
						helperRange = MathUtils.pow(MathUtils.pow(diagonal1.getValue() / 2.0, 2.0) +
								MathUtils.pow(diagonal2.getValue() / 2.0, 2.0), 0.5) * 4.0;
						if (range.getValue() < helperRange && range.getMin() < helperRange) {
							range.setMin(helperRange);
							range.setMinExclusive(false);
						}
						// The upper bound is the shorter diagonal plus twice √((shorter/2)² +
						// longer²). For example d1 = 6 and d2 = 8 give 6 + 2·√73 ≈ 23.09. Equal
						// diagonals take the else branch, which gives the same value.
						double sum;
						if (diagonal1.getValue() < diagonal2.getValue()) {
							sum = diagonal1.getValue();
							sum += MathUtils.pow(MathUtils.pow(diagonal1.getValue() / 2.0, 2.0) +
									MathUtils.pow(diagonal2.getValue(), 2.0), 0.5) * 2.0;
						} else {
							sum = diagonal2.getValue();
							sum += MathUtils.pow(MathUtils.pow(diagonal1.getValue(), 2.0) +
									MathUtils.pow(diagonal2.getValue() / 2.0, 2.0), 0.5) * 2.0;
						}
						if (range.getValue() > sum && range.getMax() > sum) {
							range.setMax(sum);
							range.setMaxExclusive(false);
						}
					} else if (diagonal1 != null) {
						// With one diagonal only, the perimeter must exceed twice it; for example
						// d = 6 requires P > 12. The checks on side a, side b and the diagonals
						// each apply independently, and a later, higher floor replaces an earlier
						// one.
						helperRange = diagonal1.getValue() * 2.0;
						if (MathUtils.lessOrEqual(range.getValue(), helperRange) && MathUtils.lessOrEqual(range.getMin(), helperRange)) {
							range.setMin(helperRange);
							range.setMinExclusive(true);
						}
					} else if (diagonal2 != null) {
						helperRange = diagonal2.getValue() * 2.0;
						if (MathUtils.lessOrEqual(range.getValue(), helperRange) && MathUtils.lessOrEqual(range.getMin(), helperRange)) {
							range.setMin(helperRange);
							range.setMinExclusive(true);
						}
					}
					break;

				case Area:
					// The simulator gets every other value that the triangle holds; the area
					// itself is left out, and the reversed flag is false.
					if (sideA != null || sideB != null || diagonal1 != null || diagonal2 != null
							|| alpha != null || beta != null || gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(), triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(), triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, false);
					}
					if (firstInput != null) {
						// For a given perimeter the area is capped at (P/4)², inclusive; for
						// example P = 16 caps it at 16.
						helperRange = MathUtils.pow(firstInput.getValue() / 4.0, 2.0);
						if (range.getValue() > helperRange && range.getMax() > helperRange) {
							range.setMax(helperRange);
							range.setMaxExclusive(false);
						}
					}
					break;

				case Alpha:
					if (sideA != null || sideB != null || secondInput != null || diagonal1 != null || diagonal2 != null
							|| beta != null || gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(), triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(), triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, false);
					}
					// Each kite angle is bounded below 180°, and 180 itself is rejected.
					if (range.getValue() >= 180.0 && range.getMax() >= 180.0) {
						range.setMax(180.0);
						range.setMaxExclusive(true);
					}
					if (beta != null || gamma != null) {
						// From α + β + 2γ = 360°, alpha must stay below 360 − β − 2γ, with a
						// missing angle counted as 0. For example β = 100 and γ = 70 give α < 120.
						helperRange = 360.0 - (beta == null ? 0.0 : beta.getValue());
						helperRange -= (gamma == null ? 0.0 : gamma.getValue() * 2.0);
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case Beta:
					if (sideA != null || sideB != null || secondInput != null || diagonal1 != null || diagonal2 != null
							|| alpha != null || gamma != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(), triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(), triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Gamma).ordinal(), triangleValue(QuadrilateralVariable.Gamma));

						limitByTriangle(variable, simulator, range, content, false);
					}
					if (range.getValue() >= 180.0 && range.getMax() >= 180.0) {
						range.setMax(180.0);
						range.setMaxExclusive(true);
					}
					if (alpha != null || gamma != null) {
						// Mirrors the alpha case: beta must stay below 360 − α − 2γ, with a
						// missing angle counted as 0.
						helperRange = 360.0 - (alpha == null ? 0.0 : alpha.getValue());
						helperRange -= (gamma == null ? 0.0 : gamma.getValue() * 2.0);
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;

				case Gamma:
					if (sideA != null || sideB != null || secondInput != null || diagonal1 != null || diagonal2 != null
							|| alpha != null || beta != null) {
						simulator = new Figure(ShapeType.Triangle);
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideA).ordinal(), triangleValue(QuadrilateralVariable.SideA));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.SideB).ordinal(), triangleValue(QuadrilateralVariable.SideB));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Area).ordinal(), triangleValue(QuadrilateralVariable.Area));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal1).ordinal(), triangleValue(QuadrilateralVariable.Diagonal1));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Diagonal2).ordinal(), triangleValue(QuadrilateralVariable.Diagonal2));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Alpha).ordinal(), triangleValue(QuadrilateralVariable.Alpha));
						simulator.setCellValue(toTriangleKey(QuadrilateralVariable.Beta).ordinal(), triangleValue(QuadrilateralVariable.Beta));

						limitByTriangle(variable, simulator, range, content, false);
					}
					if (range.getValue() >= 180.0 && range.getMax() >= 180.0) {
						range.setMax(180.0);
						range.setMaxExclusive(true);
					}
					if (alpha != null || beta != null) {
						// Gamma must stay below (360 − α − β)/2; for example α = 100 and β = 60
						// give γ < 100. The halving reflects that gamma occurs twice in the angle
						// sum.
						helperRange = 360.0 - (alpha == null ? 0.0 : alpha.getValue());
						helperRange -= (beta == null ? 0.0 : beta.getValue());
						helperRange = helperRange / 2.0;
						if (MathUtils.greaterOrEqual(range.getValue(), helperRange) && MathUtils.greaterOrEqual(range.getMax(), helperRange)) {
							range.setMax(helperRange);
							range.setMaxExclusive(true);
						}
					}
					break;
				}
				// checkBounds is reached only for a finite value, and receives the final bounds
				// together with their exclusive flags.
				checkBounds(report, range.getMin(), range.isMinExclusive(), range.getMax(), range.isMaxExclusive());
			} else {
				// NaN or an infinite value gets an error message instead of a range check.
				report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			}
		}
		return report;
	}

	public void setAlpha(Expression alpha) {
		// The given expression object itself is marked as an angle before onValueChanged receives
		// the new and the old value; setBeta and setGamma follow the same order. The length
		// setters do not mark anything.
		Expression old = this.alpha;
		this.alpha = alpha;
		if (this.alpha != null) {
			this.alpha.setAngle(true);
		}
		onValueChanged(QuadrilateralVariable.Alpha.ordinal(), this.alpha, old);
	}

	public void setBeta(Expression beta) {
		Expression old = this.beta;
		this.beta = beta;
		if (this.beta != null) {
			this.beta.setAngle(true);
		}
		onValueChanged(QuadrilateralVariable.Beta.ordinal(), this.beta, old);
	}

	public void setDiagonal1(Expression diagonal1) {
		Expression old = this.diagonal1;
		this.diagonal1 = diagonal1;
		onValueChanged(QuadrilateralVariable.Diagonal1.ordinal(), this.diagonal1, old);
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Kite;
	}

	public void setGamma(Expression Gamma) {
		Expression old = this.gamma;
		this.gamma = Gamma;
		if (this.gamma != null) {
			this.gamma.setAngle(true);
		}
		onValueChanged(QuadrilateralVariable.Gamma.ordinal(), this.gamma, old);
	}

	public void setSideA(Expression sideA) {
		Expression old = this.sideA;
		this.sideA = sideA;
		onValueChanged(QuadrilateralVariable.SideA.ordinal(), this.sideA, old);
	}

	public void setSideB(Expression sideB) {
		Expression old = this.sideB;
		this.sideB = sideB;
		onValueChanged(QuadrilateralVariable.SideB.ordinal(), this.sideB, old);
	}

	@Override
	public void resetCaches() {
		// Every index in pendingIds, which onChanged treats as computed, has its value set to null
		// before the base reset. Values of other indices are left alone here.
		for (Integer i : pendingIds) {
			setCellValue(i, null);
		}
		super.resetCaches();
	}

	/**
	 * Recomputes every derivable variable in repeated passes. list holds the indices already
	 * known: the inputs first, then the computed ones. A value computed during a pass is seen by
	 * the other tryCompute calls only after pendingIds is appended to list at the end of that
	 * pass. A chain such as diagonals, then area, then a side therefore takes one pass per link.
	 * The loop stops after a pass in which no tryCompute reports a change.
	 */
	@Override
	protected void onChanged() {
		// recalculateAll runs before the known set is built. list is a clone, so adding indices to
		// it never changes activeIds or pendingIds.
		recalculateAll();
		boolean changed = false;
		@SuppressWarnings("unchecked")
		ArrayList<Integer> list = (ArrayList<Integer>) activeIds.clone();
		list.addAll((ArrayList<Integer>) pendingIds.clone());
		do {
			changed = false;
			// Within a pass the variables are tried in a fixed order: sides, diagonals, area,
			// perimeter, then gamma, alpha and beta.
			if (tryCompute(QuadrilateralVariable.SideA, list)) {
				markComputed(QuadrilateralVariable.SideA.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.SideB, list)) {
				markComputed(QuadrilateralVariable.SideB.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Diagonal1, list)) {
				markComputed(QuadrilateralVariable.Diagonal1.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Diagonal2, list)) {
				markComputed(QuadrilateralVariable.Diagonal2.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Area, list)) {
				markComputed(QuadrilateralVariable.Area.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Perimeter, list)) {
				markComputed(QuadrilateralVariable.Perimeter.ordinal());
				changed = true;
			}

			if (tryCompute(QuadrilateralVariable.Gamma, list)) {
				markComputed(QuadrilateralVariable.Gamma.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Alpha, list)) {
				markComputed(QuadrilateralVariable.Alpha.ordinal());
				changed = true;
			}
			if (tryCompute(QuadrilateralVariable.Beta, list)) {
				markComputed(QuadrilateralVariable.Beta.ordinal());
				changed = true;
			}

			// pendingIds is appended in full after each pass, so list may hold an index more than
			// once; the contains checks in tryCompute are unaffected by this.
			list.addAll((ArrayList<Integer>) pendingIds.clone());
		} while (changed);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		// Two groups are built: the basic formulas for area and perimeter, then the supplementary
		// formulas for diagonals and sides. Both titles pass through Translator.
		ArrayList<ItemGroup> list = new ArrayList<ItemGroup>();
		ItemGroup it;

		it = new ItemGroup();
		it.setTitle(Translator.translate("Wzory podstawowe"));
		it.addItem(new Item(stepFactory.areaByDiagonalsFormula()));
		it.addItem(new Item(stepFactory.areaBySidesAngleFormula(), 1));
		it.addItem(new Item(stepFactory.perimeterFormula()));
		list.add(it);

		it = new ItemGroup();
		it.setTitle(Translator.translate("Wzory uzupełniające"));
		it.addItem(new Item(stepFactory.diagonalFormula(QuadrilateralVariable.Diagonal1.ordinal())));
		it.addItem(new Item(stepFactory.diagonalFormula(QuadrilateralVariable.Diagonal2.ordinal()), 1));
		it.addItem(new Item(stepFactory.sideFromPerimeterFormula(QuadrilateralVariable.SideA.ordinal())));
		it.addItem(new Item(stepFactory.sideFromPerimeterFormula(QuadrilateralVariable.SideB.ordinal()), 1));
		it.addItem(new Item(stepFactory.sideFromAreaFormula(QuadrilateralVariable.SideA.ordinal())));
		it.addItem(new Item(stepFactory.sideFromAreaFormula(QuadrilateralVariable.SideB.ordinal())));
		list.add(it);

		return list;
	}

	public Kite(SolutionSteps dd) {
		this(dd, ShapeFormulas2.getLabels());
	}

	public void setDiagonal2(Expression diagonal2) {
		Expression old = this.diagonal2;
		this.diagonal2 = diagonal2;
		onValueChanged(QuadrilateralVariable.Diagonal2.ordinal(), this.diagonal2, old);
	}

	public Kite(SolutionSteps dd, LinkedHashMap<Integer, String> labels) {
		// Cells and labels are set before ShapeFormulas2 is built from them, so the step factory
		// sees the same objects as the solver.
		this.cells = dd;
		this.labels = labels;
		stepFactory = new ShapeFormulas2(this.cells, this.labels);
	}

	@Override
	public Report validateCell(int index, Expression content) {
		// Returns evaluateCell's report when it has an error, and in that case no setter is
		// called. An accepted entry is stored and the method returns null.
		QuadrilateralVariable area = QuadrilateralVariable.values()[index];
		recalculateCell(index);
		Report result = evaluateCell(index, content);
		if (result.hasError()) {
			return result;
		}

		// Area and perimeter go through setSecondInput and setFirstInput, whose overrides fire
		// onValueChanged just as the other setters do.
		switch (area) {
		case SideA:
			setSideA(content);
			break;
		case SideB:
			setSideB(content);
			break;
		case Diagonal1:
			setDiagonal1(content);
			break;
		case Diagonal2:
			setDiagonal2(content);
			break;
		case Area:
			setSecondInput(content);
			break;
		case Perimeter:
			setFirstInput(content);
			break;
		case Alpha:
			setAlpha(content);
			break;
		case Beta:
			setBeta(content);
			break;
		case Gamma:
			setGamma(content);
			break;
		}

		return null;
	}

	@Override
	public void setCellValue(int index, Expression content) {
		// Stores a value without calling onValueChanged and without marking angles; compute
		// methods use it for their results and resetCaches uses it to null them. An index outside
		// the enum's range makes values()[index] throw.
		QuadrilateralVariable area = QuadrilateralVariable.values()[index];
		switch (area) {
		case SideA:
			sideA = content;
			break;
		case SideB:
			sideB = content;
			break;
		case Diagonal1:
			diagonal1 = content;
			break;
		case Diagonal2:
			diagonal2 = content;
			break;
		case Area:
			secondInput = content;
			break;
		case Perimeter:
			firstInput = content;
			break;
		case Alpha:
			alpha = content;
			break;
		case Beta:
			beta = content;
			break;
		case Gamma:
			gamma = content;
			break;
		}
	}

	@Override
	public Expression getCellValue(int index) {
		// Returns null for an unknown variable. Area and perimeter are read from the inherited
		// inputs through their getters.
		QuadrilateralVariable variable = QuadrilateralVariable.values()[index];
		Expression result = null;
		switch (variable) {
		case SideA:
			result = getSideA();
			break;
		case SideB:
			result = getSideB();
			break;
		case Diagonal1:
			result = getDiagonal1();
			break;
		case Diagonal2:
			result = getDiagonal2();
			break;
		case Area:
			result = getSecondInput();
			break;
		case Perimeter:
			result = getFirstInput();
			break;
		case Alpha:
			result = getAlpha();
			break;
		case Beta:
			result = getBeta();
			break;
		case Gamma:
			result = getGamma();
			break;
		}
		return result;
	}

	// Computes the variable if it is still unknown and the known values allow it
	private boolean tryCompute(QuadrilateralVariable area, ArrayList<Integer> list) {
		// A variable that is already listed is skipped at once. Otherwise its rules are tried in
		// the order written, and the first rule whose inputs are all in list runs. changed becomes
		// true as soon as a rule is chosen, whatever the called method then stores.
		if (list.contains(Integer.valueOf(area.ordinal()))) {
			return false;
		}
		boolean changed = false;

		switch (area) {
		case SideA:
			// Side a comes from area, gamma and side b through computeSide; otherwise it comes
			// from the first diagonal and alpha through the triangle, where they enter as the
			// height d1/2 and as the triangle's beta α/2.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Area.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeSide(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Alpha.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.Diagonal1, QuadrilateralVariable.Alpha);
				changed = true;
			}
			break;
		case SideB:
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Area.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))) {
				computeSide(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Beta.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.Diagonal1, QuadrilateralVariable.Beta);
				changed = true;
			}
			break;
		case Diagonal1:
			// Rules for the first diagonal in order: 2S/d2; the triangle from both sides and the
			// second diagonal; then the triangle from one side and its neighbouring halved angle,
			// alpha with side a or beta with side b.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal2.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Area.ordinal()))) {
				computeDiagonal(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal2.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Diagonal2);
				changed = true;

			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Alpha.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.Alpha);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Beta.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideB, QuadrilateralVariable.Beta);
				changed = true;
			}
			break;
		case Diagonal2:
			// Rules for the second diagonal in order: 2S/d1; the triangle from both sides and the
			// height d1/2; then the triangle from both sides and the angle gamma between them.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Area.ordinal()))) {
				computeDiagonal(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Diagonal1);
				changed = true;

			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Gamma);
				changed = true;
			}
			break;
		case Area:
			// Diagonals are tried first, then both sides with gamma, then the triangle built from
			// both sides and the second diagonal, whose area is doubled on the way back.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal2.ordinal()))) {
				computeAreaFromDiagonals();
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))) {
				computeAreaFromSides();
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal2.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Diagonal2);
				changed = true;
			}
			break;
		case Perimeter:
			if (list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computePerimeter();
				changed = true;
			}
			break;
		case Alpha:
			// The angle sum is tried first. If it cannot be used, the triangle solves for alpha
			// from the first diagonal and side a, or from both sides and gamma.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Beta.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))) {
				computeAngleFromSum(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.Diagonal1, QuadrilateralVariable.SideA);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Gamma);
				changed = true;
			}
			break;
		case Beta:
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Alpha.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))) {
				computeAngleFromSum(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Diagonal1.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.Diagonal1, QuadrilateralVariable.SideB);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Gamma.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeFromTriangle(area, QuadrilateralVariable.SideA, QuadrilateralVariable.SideB, QuadrilateralVariable.Gamma);
				changed = true;
			}
			break;
		case Gamma:
			// Gamma has no triangle rule: it comes from the angle sum, or from the area and both
			// sides through computeGammaFromArea.
			if (list.contains(Integer.valueOf(QuadrilateralVariable.Beta.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.Alpha.ordinal()))) {
				computeAngleFromSum(area);
				changed = true;
			} else if (list.contains(Integer.valueOf(QuadrilateralVariable.Area.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideA.ordinal()))
					&& list.contains(Integer.valueOf(QuadrilateralVariable.SideB.ordinal()))) {
				computeGammaFromArea();
				changed = true;
			}
			break;
		}
		return changed;
	}

	public void computeDiagonal(QuadrilateralVariable area) {
		// Solves S = d1·d2/2 for the requested diagonal: d = 2S/other. For example S = 12 and
		// other = 4 give 6. The other diagonal is chosen the same way as the other side in
		// computeSide.
		QuadrilateralVariable other = QuadrilateralVariable.Diagonal1;
		if (area == other)
			other = QuadrilateralVariable.Diagonal2;
		Expression secondPLazy = getCellValue(other.ordinal());

		if (secondInput != null && secondPLazy != null) {
			int index = area.ordinal();
			startCalculation(index);
			stepsFor(index).add(new Item(stepFactory.diagonalFormula(index)));
			setDependencies(index, new int[] { QuadrilateralVariable.Area.ordinal(), other.ordinal() });
			stepsFor(index).add(new Item(stepFactory.diagonalFromArea(index, secondInput, secondPLazy)));

			// The doubled area is divided by a clone of the other diagonal, and the quotient is
			// simplified before it is stored.
			Expression inner = Expression2.multiply(secondInput, new RationalExpr(2L));
			Expression2 frac = new Expression2(inner, Expression2.Operator.Division);
			frac.addOperand(secondPLazy.clone());
			frac.simplify();

			setCellValue(index, frac);
			stepsFor(index).add(new Item(stepFactory.formatStep(index, frac)));
			finishCalculation(index);
		}

	}

	// Value of a kite variable as used in the triangle
	public Expression triangleValue(QuadrilateralVariable cell) {
		// Returns null when the kite value is unknown, because toTriangleValue passes null through
		// unchanged.
		return toTriangleValue(cell, getCellValue(cell.ordinal()));
	}

	// Halves the first diagonal, the area and the angles alpha and beta for use in the triangle
	public Expression toTriangleValue(QuadrilateralVariable variable, Expression value) {
		// For example a kite area of 12 becomes 6 and a kite alpha of 100° becomes 50°. Sides, the
		// second diagonal and gamma pass through unchanged.
		Expression result = value;
		if (value != null) {
			switch (variable) {
			case Diagonal1:
			case Area:
			case Alpha:
			case Beta:
				result = Expression2.multiply(value, new RationalExpr(1L, 2L));
				break;
			}
		}
		return result;
	}

	public void computeFromTriangle(QuadrilateralVariable area, QuadrilateralVariable first, QuadrilateralVariable second,
			QuadrilateralVariable third) {
		// All three inputs are converted to triangle scale first, and the triangle is built or
		// cleared only when all three are known.
		Expression firstPLazy = triangleValue(first);
		Expression secondPLazy = triangleValue(second);
		Expression thirdPLazy = triangleValue(third);

		if (firstPLazy != null && secondPLazy != null && thirdPLazy != null) {
			buildTriangle();
			if (triangle != null) {
				int index = area.ordinal();
				EquationKey kfirst = toTriangleKey(first);
				EquationKey ksecond = toTriangleKey(second);
				EquationKey kthird = toTriangleKey(third);
				EquationKey karea = toTriangleKey(area);
				// The target is set on the freshly cleared triangle before the inputs are
				// validated into it at their triangle keys.
				triangle.setTarget(karea);
				triangle.validateCell(kfirst.ordinal(), firstPLazy);
				triangle.validateCell(ksecond.ordinal(), secondPLazy);
				triangle.validateCell(kthird.ordinal(), thirdPLazy);
				// A null target value means the triangle could not derive it from these inputs. In
				// that case no calculation is opened and the kite cell stays as it was.
				if (triangle.getCellValue(karea.ordinal()) != null) {
					startCalculation(index);
					stepsFor(index).add(triangle.getStep(karea.ordinal(), 0));
					// The kite cell's steps are the triangle's first step for the target, then its
					// step group, then the result at kite scale. The dependencies name kite
					// variables, not triangle keys.
					setDependencies(index, new int[] { first.ordinal(), second.ordinal(), third.ordinal() });
					// fromTriangleValue scales the result back; for example a triangle beta of 50°
					// becomes a kite alpha of 100°.
					setCellValue(index, fromTriangleValue(area, triangle.getCellValue(karea.ordinal())));
					appendSteps(index, triangle.getStepGroup(karea.ordinal()), 0);
					stepsFor(index).add(new Item(stepFactory.formatStep(index, getCellValue(index))));
					finishCalculation(index);
				}
			}
		}
	}

	public void computeFromTriangle(QuadrilateralVariable area, QuadrilateralVariable first, QuadrilateralVariable second) {
		// Same flow as the three-input version, for the rules that need only two known values.
		Expression firstPLazy = triangleValue(first);
		Expression secondPLazy = triangleValue(second);

		if (firstPLazy != null && secondPLazy != null) {
			buildTriangle();
			if (triangle != null) {
				int index = area.ordinal();
				EquationKey kfirst = toTriangleKey(first);
				EquationKey ksecond = toTriangleKey(second);
				EquationKey karea = toTriangleKey(area);
				triangle.setTarget(karea);
				triangle.validateCell(kfirst.ordinal(), firstPLazy);
				triangle.validateCell(ksecond.ordinal(), secondPLazy);
				if (triangle.getCellValue(karea.ordinal()) != null) {
					startCalculation(index);
					stepsFor(index).add(triangle.getStep(karea.ordinal(), 0));
					setDependencies(index, new int[] { first.ordinal(), second.ordinal() });
					setCellValue(index, fromTriangleValue(area, triangle.getCellValue(karea.ordinal())));
					appendSteps(index, triangle.getStepGroup(karea.ordinal()), 0);
					stepsFor(index).add(new Item(stepFactory.formatStep(index, getCellValue(index))));
					finishCalculation(index);
				}
			}
		}
	}

	// Computes one angle from the other two using the kite's angle sum
	public void computeAngleFromSum(QuadrilateralVariable area) {
		// area must be Alpha, Beta or Gamma; for any other value first stays null and
		// first.ordinal() throws. The two other angles are taken as the inputs.
		QuadrilateralVariable first = null;
		QuadrilateralVariable second = null;
		if (area == QuadrilateralVariable.Alpha) {
			first = QuadrilateralVariable.Beta;
			second = QuadrilateralVariable.Gamma;
		} else if (area == QuadrilateralVariable.Beta) {
			first = QuadrilateralVariable.Alpha;
			second = QuadrilateralVariable.Gamma;
		} else if (area == QuadrilateralVariable.Gamma) {
			first = QuadrilateralVariable.Alpha;
			second = QuadrilateralVariable.Beta;
		}

		Expression firstPLazy = getCellValue(first.ordinal());
		Expression secondPLazy = getCellValue(second.ordinal());
		if (firstPLazy != null && secondPLazy != null) {
			int index = area.ordinal();
			startCalculation(index);
			stepsFor(index).add(new Item(stepFactory.angleFormula(index)));
			setDependencies(index, new int[] { first.ordinal(), second.ordinal() });
			stepsFor(index).add(new Item(stepFactory.angleFormula(index, firstPLazy, secondPLazy)));

			Expression expr;
			if (area == QuadrilateralVariable.Gamma) {

				Expression inner = Expression2.add(
						Expression2.multiply(firstPLazy, new RationalExpr(-1L, 2L)),
						Expression2.multiply(secondPLazy, new RationalExpr(-1L, 2L)));

				expr = Expression2.add(new RationalExpr(180L), inner);
				expr.setAngle(true);
			} else {
				// For alpha or beta the result is 360 − other − 2γ, because first holds the other
				// of the two and second holds gamma. For example β = 60 and γ = 100 give α = 100.
				Expression inner = Expression2.add(Expression2.multiply(firstPLazy, new RationalExpr(-1L)),
						Expression2.multiply(secondPLazy, new RationalExpr(-2L)));

				expr = Expression2.add(new RationalExpr(360L), inner);
				expr.setAngle(true);
			}
			stepsFor(index).add(new Item(stepFactory.formatStep(index, expr)));

			setCellValue(index, expr);
			finishCalculation(index);
		}
	}

	// Doubles the values that the triangle holds halved
	public Expression fromTriangleValue(QuadrilateralVariable area, Expression expr) {
		// The switch is keyed on the kite variable, not on the triangle key, so a triangle beta
		// read back for the kite's alpha is doubled. A null value passes through unchanged.
		Expression result = expr;
		if (expr != null) {
			switch (area) {
			case Diagonal1:
			case Area:
			case Alpha:
			case Beta:
				result = Expression2.multiply(expr, new RationalExpr(2L));
				break;
			}
		}
		return result;
	}

	public void limitByTriangle(QuadrilateralVariable area, Figure simulator, Range range, Expression content,
			boolean reverseOperationNeeded) {
		// While the simulator narrows the bounds, the range's value is swapped to triangle scale;
		// afterwards the kite value is restored and scaleRange doubles the bounds of the halved
		// variables. content must not be null, and area must not be Perimeter, since toTriangleKey
		// gives null for it.
		Expression memoContent = toTriangleValue(area, content);
		range.setValue(memoContent.getValue());
		// With the flag set, the key itself goes to limitRangeReversed; otherwise its ordinal goes
		// to limitRange. checkCell sets the flag only for the two sides and the first diagonal.
		if (reverseOperationNeeded) {
			simulator.limitRangeReversed(toTriangleKey(area), memoContent, range);
		} else {
			simulator.limitRange(toTriangleKey(area).ordinal(), memoContent, range);
		}
		range.setValue(content.getValue());
		scaleRange(area, range);
	}

	public void scaleRange(QuadrilateralVariable area, Range range) {
		// Doubles the bounds of the halved variables; for example a triangle bound of 50° for the
		// kite's alpha becomes 100°. An unbounded Double.MAX_VALUE maximum stays as it is, since
		// doubling it would overflow to infinity. A minimum of 0 or below also stays, so the open
		// −Double.MAX_VALUE floor and the 0 floor keep their meaning.
		switch (area) {
		case Diagonal1:
		case Area:
		case Alpha:
		case Beta:
			if (range.getMax() < Double.MAX_VALUE) {
				range.setMax(range.getMax() * 2.0);
			}
			if (range.getMin() > 0.0) {
				range.setMin(range.getMin() * 2.0);
			}
			break;
		}
	}
}
