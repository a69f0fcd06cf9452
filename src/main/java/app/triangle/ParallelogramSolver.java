/*
 * Keeps ten parallelogram quantities: two sides, two diagonals, area, perimeter, angles alpha and
 * beta, and the heights onto each side. Each is addressed by its ParallelogramSide ordinal.
 * validateCell checks a candidate value and then stores it through a setter that calls
 * notifyChange; onChanged then applies derivation rules over and over. Each rule calls a solve
 * method that writes a field and records formula, inputs, substitution and result as steps between
 * prepareCalculation and endUpdate. Law-of-cosines rules run through two lazily built triangles,
 * one per diagonal, and height-and-angle rules through four cached right-triangle formula models.
 */
package app.triangle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import app.core.SolutionSteps;
import app.core.Report;
import app.core.TypedText;
import app.core.FormattedRow;
import app.core.ExpressionFormatter2;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.RationalExpr;
import app.core.expr.ItemGroup;
import app.core.expr.Item;
import app.core.expr.MathUtils;
import app.core.expr.TrigFunction;
import app.core.expr.Range;
import app.core.expr.Triangles;
import app.circle.LinearSystem;
import app.i18n.Translator;

/**
 * perimeter, area, cells, labels, activeIds and pendingIds are not declared here; the class reads
 * and writes them as inherited fields, and getArea and getPerimeter come from the same place.
 */
public class ParallelogramSolver extends SolverBase {

	/**
	 * Each of these fields holds the current value of the quantity with the matching
	 * ParallelogramSide name, or null while that quantity is unknown; setCellValue, getCellValue,
	 * clear and resetCaches all switch over the same ten names.
	 */
	private Expression sideA, sideB;
	private Expression diagonal1, diagonal2;
	private Expression alpha, beta;
	private Expression heightA, heightB;
	/**
	 * Right-triangle models that getFormulaModel builds on first use, one for each pairing of side
	 * (A or B) with reference angle. Once built they are reused, so their labels come from cells
	 * as they were at the first call.
	 */
	private TriangleCalculator sideAFormula, defaultFormula, sideBAlphaFormula, sideBBetaFormula;
	/**
	 * Triangles spanned by side a, side b and one diagonal, built by resetAlphaTriangle and
	 * resetBetaTriangle and used by solveFromTriangle; after the first build they are only
	 * cleared, never rebuilt.
	 */
	private Figure alphaTriangle, betaTriangle;
	/**
	 * Formats the labelled formulas and result steps for this shape.
	 */
	private LabelProvider labels2;
	
	/**
	 * Uses the step labels from LabelProvider.buildFormulas() and, through the next constructor,
	 * the default label map.
	 */
	public ParallelogramSolver() {
		this(LabelProvider.buildFormulas());
	}

	/**
	 * Takes caller-supplied step labels and pairs them with the default label map from
	 * LabelProvider.labels().
	 */
	public ParallelogramSolver(SolutionSteps steps) {
		this(steps, LabelProvider.labels());
	}

	public ParallelogramSolver(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
		this.cells = steps;
		this.labels = labels;
		// Created only after cells and labels are assigned, because LabelProvider receives both.
		this.labels2 = new LabelProvider(this.cells, this.labels);
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Parallelogram;
	}

	/**
	 * Labels the triangle's side a, side b, side c and angle beta with the steps of the
	 * parallelogram's side a, diagonal 1, side b and angle beta, so the triangle's steps read in
	 * parallelogram terms; mapToTriangleSide gives the same pairing for values. The first call
	 * builds the figure and later calls only clear it, so the labels are fixed from the first
	 * call.
	 */
	private void resetBetaTriangle() {
		if (this.betaTriangle == null) {
			SolutionSteps steps = Diagram.createFullSet(true);
			steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.SideA.ordinal()));
			steps.setStep(EquationKey.SideB.ordinal(), cells.getStep(ParallelogramSide.Diagonal1.ordinal()));
			steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideB.ordinal()));
			steps.setStep(EquationKey.Beta.ordinal(), cells.getStep(ParallelogramSide.Beta.ordinal()));
			this.betaTriangle = new Figure(ShapeType.Triangle, steps);
		}
		else {
			// Clearing instead of rebuilding keeps the labels while making room for the three
			// values solveFromTriangle sets next.
			this.betaTriangle.clear();
		}
	}

	/**
	 * Same scheme with diagonal 2: triangle side a is diagonal 2, side b is parallelogram side a,
	 * side c is parallelogram side b, and its alpha is the parallelogram's alpha;
	 * mapToTriangleSideAlt mirrors this pairing.
	 */
	private void resetAlphaTriangle() {
		if (this.alphaTriangle == null) {
			SolutionSteps steps = Diagram.createFullSet(true);
			steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.Diagonal2.ordinal()));
			steps.setStep(EquationKey.SideB.ordinal(), cells.getStep(ParallelogramSide.SideA.ordinal()));
			steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideB.ordinal()));
			steps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(ParallelogramSide.Alpha.ordinal()));
			this.alphaTriangle = new Figure(ShapeType.Triangle, steps);
		}
		else {
			this.alphaTriangle.clear();
		}
	}

	/**
	 * Value counterpart of resetBetaTriangle's labels: side a to triangle a, diagonal 1 to b, side
	 * b to c, beta to beta. Any other quantity gives null, so callers may pass only these four, as
	 * every rule routed through the beta triangle does.
	 */
	private EquationKey mapToTriangleSide(ParallelogramSide side) {
		switch (side) {
			case SideA: return EquationKey.SideA;
			case SideB: return EquationKey.SideC;
			case Diagonal1: return EquationKey.SideB;
			case Beta: return EquationKey.Beta;
		}
		return null;
	}

	/**
	 * Counterpart for the alpha triangle: diagonal 2 to triangle side a, side a to b, side b to c,
	 * alpha to alpha; other quantities give null.
	 */
	private EquationKey mapToTriangleSideAlt(ParallelogramSide side) {
		switch (side) {
			case SideA: return EquationKey.SideB;
			case SideB: return EquationKey.SideC;
			case Diagonal2: return EquationKey.SideA;
			case Alpha: return EquationKey.Alpha;
		}
		return null;
	}

	/**
	 * Returns the id of a parallelogram quantity inside a getFormulaModel right triangle. The side
	 * being worked on (targetSide) is the hypotenuse SideC and the height onto the other side is
	 * leg SideA. The angle equal to quadSide, the reference angle, is the triangle's Alpha, and
	 * the other parallelogram angle is its Beta. For example triangleSideId(SideB, Beta, Alpha)
	 * gives EquationKey.Beta.ordinal(), since alpha is not the reference. Any other combination
	 * gives -1.
	 */
	private int triangleSideId(ParallelogramSide targetSide, ParallelogramSide quadSide, ParallelogramSide sourceSide) {
		if (targetSide == ParallelogramSide.SideB) {
			switch (sourceSide) {
				case SideB: return EquationKey.SideC.ordinal();
				case Alpha: return (quadSide == ParallelogramSide.Alpha ? EquationKey.Alpha : EquationKey.Beta).ordinal();
				case Beta: return (quadSide == ParallelogramSide.Alpha ? EquationKey.Beta : EquationKey.Alpha).ordinal();
				case HeightA: return EquationKey.SideA.ordinal();
			}
		}
		else {
			switch (sourceSide) {
				case SideA: return EquationKey.SideC.ordinal();
				case Alpha: return (quadSide == ParallelogramSide.Alpha ? EquationKey.Alpha : EquationKey.Beta).ordinal();
				case Beta: return (quadSide == ParallelogramSide.Alpha ? EquationKey.Beta : EquationKey.Alpha).ordinal();
				case HeightB: return EquationKey.SideA.ordinal();
			}
		}
		return -1;
	}

	/**
	 * Plain accessors; null means the quantity is neither entered nor derived yet.
	 */
	public Expression getAlpha() {
		return this.alpha;
	}

	public Expression getBeta() {
		return this.beta;
	}

	public Expression getDiagonal1() {
		return this.diagonal1;
	}

	public Expression getDiagonal2() {
		return this.diagonal2;
	}

	public Expression getHeightA() {
		return this.heightA;
	}

	public Expression getHeightB() {
		return heightB;
	}

	public Expression getSideA() {
		return this.sideA;
	}

	public Expression getSideB() {
		return this.sideB;
	}

	/**
	 * The perimeter is stored through setFirstInput and the area through setSecondInput;
	 * validateCell routes those two quantities through them, and notifyChange receives both the
	 * new and the previous value.
	 */
	@Override
	public void setFirstInput(Expression value) {
		Expression prev = this.perimeter;
		this.perimeter = value;
		notifyChange(ParallelogramSide.Perimeter.ordinal(), this.perimeter, prev);
	}

	@Override
	public void setSecondInput(Expression value) {
		Expression prev = this.area;
		this.area = value;
		notifyChange(ParallelogramSide.Area.ordinal(), this.area, prev);
	}

	/**
	 * A stored angle gets setApproximate(true), as solveAngle and solveAngleFromSide do with the
	 * angles they compute. null clears the cell.
	 */
	public void setAlpha(Expression value) {
		Expression prev = this.alpha;
		this.alpha = value;
		if (this.alpha != null) this.alpha.setApproximate(true);
		notifyChange(ParallelogramSide.Alpha.ordinal(), this.alpha, prev);
	}

	/**
	 * Same as setAlpha for the second angle: a non-null beta is flagged approximate before
	 * notifyChange runs.
	 */
	public void setBeta(Expression value) {
		Expression prev = this.beta;
		this.beta = value;
		if (this.beta != null) this.beta.setApproximate(true);
		notifyChange(ParallelogramSide.Beta.ordinal(), this.beta, prev);
	}

	/**
	 * The remaining setters only store the value and pass new and previous values to notifyChange,
	 * which setCellValue does not do.
	 */
	public void setDiagonal1(Expression value) {
		Expression prev = this.diagonal1;
		this.diagonal1 = value;
		notifyChange(ParallelogramSide.Diagonal1.ordinal(), this.diagonal1, prev);
	}

	public void setDiagonal2(Expression value) {
		Expression prev = this.diagonal2;
		this.diagonal2 = value;
		notifyChange(ParallelogramSide.Diagonal2.ordinal(), this.diagonal2, prev);
	}

	public void setHeightA(Expression value) {
		Expression prev = this.heightA;
		this.heightA = value;
		notifyChange(ParallelogramSide.HeightA.ordinal(), this.heightA, prev);
	}

	public void setHeightB(Expression value) {
		Expression prev = this.heightB;
		this.heightB = value;
		notifyChange(ParallelogramSide.HeightB.ordinal(), this.heightB, prev);
	}

	public void setSideA(Expression value) {
		Expression prev = this.sideA;
		this.sideA = value;
		notifyChange(ParallelogramSide.SideA.ordinal(), this.sideA, prev);
	}

	public void setSideB(Expression value) {
		Expression prev = this.sideB;
		this.sideB = value;
		notifyChange(ParallelogramSide.SideB.ordinal(), this.sideB, prev);
	}

	/**
	 * Stores a value without notifyChange; deriveAngles and several solve methods write their
	 * results this way while onChanged runs. i must be a valid ParallelogramSide ordinal, or
	 * values()[i] throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void setCellValue(int i, Expression value) {
		ParallelogramSide item = ParallelogramSide.values()[i];
		switch (item) {
			case SideA: this.sideA = value; break;
			case SideB: this.sideB = value; break;
			case Diagonal1: this.diagonal1 = value; break;
			case Diagonal2: this.diagonal2 = value; break;
			case Area: this.area = value; break;
			case Perimeter: this.perimeter = value; break;
			case Alpha: this.alpha = value; break;
			case Beta: this.beta = value; break;
			case HeightA: this.heightA = value; break;
			case HeightB: this.heightB = value; break;
		}
	}

	/**
	 * Area and Perimeter come from the inherited getters and the rest from this class's fields; i
	 * follows the same range rule as in setCellValue.
	 */
	@Override
	public Expression getCellValue(int i) {
		ParallelogramSide item = ParallelogramSide.values()[i];
		switch (item) {
			case SideA: return getSideA();
			case SideB: return getSideB();
			case Diagonal1: return getDiagonal1();
			case Diagonal2: return getDiagonal2();
			case Area: return getArea();
			case Perimeter: return getPerimeter();
			case Alpha: return getAlpha();
			case Beta: return getBeta();
			case HeightA: return getHeightA();
			case HeightB: return getHeightB();
		}
		return null;
	}

	/**
	 * Nulls all ten quantities before the base class does its own clearing.
	 */
	@Override
	public void clear() {
		this.sideA = null;
		this.sideB = null;
		this.diagonal1 = null;
		this.diagonal2 = null;
		this.area = null;
		this.perimeter = null;
		this.alpha = null;
		this.beta = null;
		this.heightA = null;
		this.heightB = null;
		super.clear();
	}
	
	/**
	 * Nulls only the quantities whose ids are in pendingIds, the list onChanged reads back after
	 * each markPending; quantities not listed keep their values, and the base reset runs after.
	 */
	@Override
	public void resetCaches() {
		for (int i: this.pendingIds) {
			ParallelogramSide item = ParallelogramSide.values()[i];
			switch (item) {
				case SideA: this.sideA = null; break;
				case SideB: this.sideB = null; break;
				case Diagonal1: this.diagonal1 = null; break;
				case Diagonal2: this.diagonal2 = null; break;
				case Area: this.area = null; break;
				case Perimeter: this.perimeter = null; break;
				case Alpha: this.alpha = null; break;
				case Beta: this.beta = null; break;
				case HeightA: this.heightA = null; break;
				case HeightB: this.heightB = null; break;
			}
		}
		super.resetCaches();
	}

	@Override
	public String getTitle() {
		return Translator.translate("Równoległobok");
	}

	/**
	 * Builds a report for a candidate value of quantity id and narrows a Range around it with the
	 * limits the known quantities impose; a null value gives the report with hints only. Each
	 * check raises max or lowers min only when both the value and the bound already held lie past
	 * the new limit, so the strictest limit the value breaks is what reaches checkBounds. The flag
	 * is set true with limits the shape cannot reach, such as a side of 0 or of half the
	 * perimeter, and false with limits it can reach, such as a side equal to the other height.
	 */
	@Override
	protected Report checkCell(int id, Expression value) {
		ParallelogramSide side = ParallelogramSide.values()[id];
		Report report = new Report(id, this.cells.getHints(id));
		if (value != null) {
			Range range = new Range(value.getValue());
			if (!Double.isNaN(range.getValue()) && !Double.isInfinite(range.getValue())) {
				// Zero or a negative value records 0 as the max, since no quantity here may be 0
				// or less.
				if (range.getValue() <= 0) {
					range.setMax(0.0);
					range.setHasMax(true);
				}
				switch (side) {
					case SideA:
						// Side a is the hypotenuse of a right triangle with leg h_b, so it cannot
						// be shorter than h_b; h_b = 4 with a = 3 raises max to 4. a = h_b is a
						// rectangle, hence the false flag.
						if (this.heightB != null) {
							double h = this.heightB.getValue();
							if (range.getValue() < h && range.getMax() < h) {
								range.setMax(h);
								range.setHasMax(false);
							}
						}
						// Side b = P/2 − a must stay positive, so a must stay below P/2; P = 20
						// with a = 10 sets min 10 and flags it.
						if (this.perimeter != null) {
							double h = this.perimeter.getValue() / 2;
							if (range.getValue() >= h && range.getMin() >= h) {
								range.setMin(h);
								range.setHasMin(true);
							}
						}
						// A diagonal splits the parallelogram into two congruent triangles with
						// sides a, b and that diagonal, with the same heights and half the area.
						// Here diagonal 1 goes in as side c and beta as Gamma, and the triangle
						// solver checks the candidate as its side a. This runs only when at least
						// one of the other inputs is known.
						if (this.sideB != null || this.diagonal1 != null || this.heightA != null || this.heightB != null || beta != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal1);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), beta);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideA.ordinal(), value, range, report);
						}
						// Same check in the triangle with diagonal 2, where alpha takes the place
						// of beta.
						if (this.sideB != null || this.diagonal2 != null || this.heightA != null || this.heightB != null || alpha != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal2);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), alpha);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideA.ordinal(), value, range, report);
						}
						break;
					// Mirror of the side a checks: b must be at least h_a and below P/2, and it is
					// checked as side b in both diagonal triangles.
					case SideB:
						if (this.heightA != null) {
							double h = this.heightA.getValue();
							if (range.getValue() < h && range.getMax() < h) {
								range.setMax(h);
								range.setHasMax(false);
							}
						}
						if (this.perimeter != null) {
							double h = this.perimeter.getValue() / 2;
							if (range.getValue() >= h && range.getMin() >= h) {
								range.setMin(h);
								range.setHasMin(true);
							}
						}
						if (this.sideA != null || this.diagonal1 != null || this.heightA != null || this.heightB != null || beta != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal1);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), beta);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideB.ordinal(), value, range, report);
						}
						if (this.sideA != null || this.diagonal2 != null || this.heightA != null || this.heightB != null || alpha != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal2);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), alpha);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideB.ordinal(), value, range, report);
						}
						break;
					// Diagonal 1 is side c of the triangle with sides a and b and beta as Gamma,
					// checked by the triangle solver as for the sides.
					case Diagonal1:
						if (this.sideA != null || this.sideB != null || this.heightA != null || this.heightB != null || beta != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), beta);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideC.ordinal(), value, range, report);
						}
						// The diagonals bisect each other, so a, half of diagonal 2 and half of
						// diagonal 1 form a triangle. The candidate is halved and constrained as
						// that triangle's side c. The range is then set back to the full value
						// with its bounds doubled, so d1 = 10 is checked as 5, and a min of 4
						// found there comes back as 8.
						if (this.sideA != null && this.diagonal2 != null) {
							Figure overlap = new Figure(ShapeType.Triangle);
							overlap.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							overlap.setCellValue(EquationKey.SideB.ordinal(), Expression2.product(this.diagonal2, new RationalExpr(1, 2)));
							Expression e2 = Expression2.product(value, new RationalExpr(1, 2));
							range.setValue(e2.getValue());
							overlap.constrainRange(EquationKey.SideC, e2, range);
							range.setValue(value.getValue());
							// A min still at Double.MAX_VALUE or a max at or below 0 is left
							// unscaled, so doubling neither overflows to infinity nor moves those
							// bounds.
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() * 2);
							if (range.getMax() > 0) range.setMax(range.getMax() * 2);
						}
						// Same half-triangle with side b in place of side a; here the current
						// bounds are also halved before constraining, putting them on the scale of
						// the halved value.
						if (this.sideB != null && this.diagonal2 != null) {
							Figure overlap = new Figure(ShapeType.Triangle);
							overlap.setCellValue(EquationKey.SideA.ordinal(), this.sideB);
							overlap.setCellValue(EquationKey.SideB.ordinal(), Expression2.product(this.diagonal2, new RationalExpr(1, 2)));
							Expression e2 = Expression2.product(value, new RationalExpr(1, 2));
							range.setValue(e2.getValue());
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() / 2);
							if (range.getMax() > 0) range.setMax(range.getMax() / 2);
							overlap.constrainRange(EquationKey.SideC, e2, range);
							range.setValue(value.getValue());
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() * 2);
							if (range.getMax() > 0) range.setMax(range.getMax() * 2);
						}
						if (this.perimeter != null) {
							if (this.diagonal2 != null) {
								// From d1² + d2² = 2(a² + b²) and a + b = P/2, diagonal 1 is at
								// least 2·√((P/4)² − (d2/2)²). P = 20 with d2 = 6 gives 2·√(25 −
								// 9) = 8, which a rhombus reaches, so the flag is false.
								double v = 2 * MathUtils.power(MathUtils.power(this.perimeter.getValue() / 4, 2) - MathUtils.power(this.diagonal2.getValue() / 2, 2), 0.5);
								if (MathUtils.isLess(range.getValue(), v) && MathUtils.isLess(range.getMax(), v)) {
									range.setMax(v);
									range.setHasMax(false);
								}
							}
							// By the triangle inequality in a, b and d1, the diagonal is shorter
							// than a + b = P/2, and P/2 itself is excluded.
							double v = this.perimeter.getValue() / 2;
							if (MathUtils.isGreaterOrApproxEqual(range.getValue(), v) && MathUtils.isGreaterOrApproxEqual(range.getMin(), v)) {
								range.setMin(v);
								range.setHasMin(true);
							}
						}
						break;
					// Same limits as for diagonal 1 with the diagonals swapped and alpha in place
					// of beta.
					case Diagonal2:
						if (this.sideA != null || this.sideB != null || this.heightA != null || this.heightB != null || alpha != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), alpha);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.SideC.ordinal(), value, range, report);
						}
						if (this.sideA != null && this.diagonal1 != null) {
							Figure overlap = new Figure(ShapeType.Triangle);
							overlap.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							overlap.setCellValue(EquationKey.SideB.ordinal(), Expression2.product(this.diagonal1, new RationalExpr(1, 2)));
							Expression e2 = Expression2.product(value, new RationalExpr(1, 2));
							range.setValue(e2.getValue());
							overlap.constrainRange(EquationKey.SideC, e2, range);
							range.setValue(value.getValue());
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() * 2);
							if (range.getMax() > 0) range.setMax(range.getMax() * 2);
						}
						if (this.sideB != null && this.diagonal1 != null) {
							Figure overlap = new Figure(ShapeType.Triangle);
							overlap.setCellValue(EquationKey.SideA.ordinal(), this.sideB);
							overlap.setCellValue(EquationKey.SideB.ordinal(), Expression2.product(this.diagonal1, new RationalExpr(1, 2)));
							Expression e2 = Expression2.product(value, new RationalExpr(1, 2));
							range.setValue(e2.getValue());
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() / 2);
							if (range.getMax() > 0) range.setMax(range.getMax() / 2);
							overlap.constrainRange(EquationKey.SideC, e2, range);
							range.setValue(value.getValue());
							if (range.getMin() < Double.MAX_VALUE) range.setMin(range.getMin() * 2);
							if (range.getMax() > 0) range.setMax(range.getMax() * 2);
						}
						if (this.perimeter != null) {
							if (this.diagonal1 != null) {
								double v = 2 * MathUtils.power(MathUtils.power(this.perimeter.getValue() / 4, 2) - MathUtils.power(this.diagonal1.getValue() / 2, 2), 0.5);
								if (MathUtils.isLess(range.getValue(), v) && MathUtils.isLess(range.getMax(), v)) {
									range.setMax(v);
									range.setHasMax(false);
								}
							}
							double v = this.perimeter.getValue() / 2;
							if (MathUtils.isGreaterOrApproxEqual(range.getValue(), v) && MathUtils.isGreaterOrApproxEqual(range.getMin(), v)) {
								range.setMin(v);
								range.setHasMin(true);
							}
						}
						break;
					// Area = a·b·sin of either angle, so it cannot exceed a·b; a = 3 and b = 4 cap
					// it at 12, which a rectangle reaches.
					case Area:
						if (this.sideA != null && this.sideB != null) {
							double v = this.sideA.getValue() * this.sideB.getValue();
							if (range.getValue() > v && range.getMin() > v) {
								range.setMin(v);
								range.setHasMin(false);
							}
						}
						// a·b is at most ((a + b)/2)² = (P/4)², so the area is capped there; P =
						// 16 allows up to 16, a square.
						if (this.perimeter != null) {
							double v = MathUtils.power(this.perimeter.getValue() / 4, 2);
							if (range.getValue() > v && range.getMin() > v) {
								range.setMin(v);
								range.setHasMin(false);
							}
						}
						// Area = d1·d2·sin θ / 2, with θ the angle between the diagonals, so it is
						// at most d1·d2/2.
						if (this.diagonal1 != null && this.diagonal2 != null) {
							double v = this.diagonal1.getValue() * this.diagonal2.getValue() / 2;
							if (range.getValue() > v && range.getMin() > v) {
								range.setMin(v);
								range.setHasMin(false);
							}
						}
						// Area = a·h_a and a ≥ h_b, so the area is at least h_a·h_b; h_a = 2 and
						// h_b = 3 require at least 6.
						if (this.heightA != null && this.heightB != null) {
							double v = this.heightA.getValue() * this.heightB.getValue();
							if (range.getValue() < v && range.getMax() < v) {
								range.setMax(v);
								range.setHasMax(false);
							}
						}
						break;
					case Perimeter:
						// The other side b = P/2 − a carries the area over at most the full height
						// (Area ≤ a·b) and stays within a diagonal of a (b < a + d).
						for (Expression known : new Expression[]{this.sideA, this.sideB}) {
							if (known == null)
								continue;
							// Worked case for the limits above: a = 4 and area 12 give b ≥ 3, so P
							// must be at least 2·(4 + 3) = 14; with a diagonal of 5 as well, b <
							// 9, so P must stay below 2·(8 + 5) = 26.
							double a = known.getValue();
							if (this.area != null && range.getValue() < 2 * (a + this.area.getValue() / a) && range.getMax() < 2 * (a + this.area.getValue() / a)) {
								range.setMax(2 * (a + this.area.getValue() / a));
								range.setHasMax(false);
							}
							for (Expression d : new Expression[]{this.diagonal1, this.diagonal2})
								if (d != null && range.getValue() >= 2 * (2 * a + d.getValue()) && range.getMin() >= 2 * (2 * a + d.getValue())) {
									range.setMin(2 * (2 * a + d.getValue()));
									range.setHasMin(true);
								}
						}
						// Side b must be positive, so P must exceed 2a, and P = 2a itself is
						// flagged; the same holds for 2b.
						if (this.sideA != null) {
							double v = 2 * this.sideA.getValue();
							if (range.getValue() <= v && range.getMax() <= v) {
								range.setMax(v);
								range.setHasMax(true);
							}
						}
						if (this.sideB != null) {
							double v = 2 * this.sideB.getValue();
							if (range.getValue() <= v && range.getMax() <= v) {
								range.setMax(v);
								range.setHasMax(true);
							}
						}
						// Each side is at least the height onto the other (a ≥ h_b, b ≥ h_a), so P
						// ≥ 2(h_a + h_b), which a rectangle reaches (flag false). With only one
						// height, b ≥ h_a and a > 0 put P strictly above 2h_a (flag true).
						if (this.heightA != null || this.heightB != null) {
							double v = (this.heightA != null ? 2 * this.heightA.getValue() : 0.0)
									+ (this.heightB != null ? 2 * this.heightB.getValue() : 0.0);
							if (this.heightA != null && this.heightB != null) {
								if (MathUtils.isLess(range.getValue(), v) && MathUtils.isLess(range.getMax(), v)) {
									range.setMax(v);
									range.setHasMax(false);
								}
							}
							else if (MathUtils.isLessOrEqual(range.getValue(), v) && MathUtils.isLessOrEqual(range.getMax(), v)) {
								range.setMax(v);
								range.setHasMax(true);
							}
						}
						if (this.diagonal1 != null || this.diagonal2 != null) {
							if (this.diagonal1 != null && this.diagonal2 != null) {
								// (a + b)² ≤ 2(a² + b²) = d1² + d2², so P is at most 2·√(d1² +
								// d2²), which a rhombus reaches; d1 = 6 and d2 = 8 cap P at 20.
								double v = 4 * MathUtils.power(MathUtils.power(this.diagonal1.getValue() / 2, 2) + MathUtils.power(this.diagonal2.getValue() / 2, 2), 0.5);
								if (MathUtils.isGreater(range.getValue(), v) && MathUtils.isGreater(range.getMin(), v)) {
									range.setMin(v);
									range.setHasMin(false);
								}
							}
							// Each diagonal is shorter than a + b, so P must exceed twice the
							// longer known diagonal.
							double v = Math.max(this.diagonal1 != null ? 2 * this.diagonal1.getValue() : 0.0, this.diagonal2 != null ? 2 * this.diagonal2.getValue() : 0.0);
							if (MathUtils.isLessOrEqual(range.getValue(), v) && MathUtils.isLessOrEqual(range.getMax(), v)) {
								range.setMax(v);
								range.setHasMax(true);
							}
						}
						// Area ≤ (P/4)² turned round gives P ≥ 4·√area, so area 9 needs a
						// perimeter of at least 12.
						if (this.area != null) {
							double v = 4 * MathUtils.power(this.area.getValue(), 0.5);
							if (range.getValue() < v && range.getMax() < v) {
								range.setMax(v);
								range.setHasMax(false);
							}
						}
						break;
					case Alpha:
						// An angle of 180 or more is out; with the positivity check this leaves
						// the open interval from 0 to 180.
						if (range.getValue() >= 180 && range.getMin() >= 180) {
							range.setMin(180);
							range.setHasMin(true);
						}
						// Two unequal diagonals rule out a rectangle, so an angle of about 90 is
						// reported as an error and the triangle check is skipped.
						if (this.diagonal1 != null && this.diagonal2 != null && !MathUtils.isApproxEqual(this.diagonal1.getValue(), this.diagonal2.getValue())
								&& MathUtils.isApproxEqual(range.getValue(), 90)) {
							TypedText error = new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), range.getValue()));
							report.addMessage(error);
						}
						else {
							// Otherwise alpha is checked as the Alpha of the triangle with sides
							// a, b and diagonal 2.
							if (this.sideA != null || this.sideB != null || this.diagonal2 != null || this.heightA != null || this.heightB != null || this.area != null) {
								Figure triangle = new Figure(ShapeType.Triangle);
								triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
								triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
								triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal2);
								triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
								triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
								if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
								triangle.validateInto(EquationKey.Alpha.ordinal(), value, range, report);
							}
						}
						break;
					// Same checks as for alpha, with diagonal 1 as the triangle's third side.
					case Beta:
						if (range.getValue() >= 180 && range.getMin() >= 180) {
							range.setMin(180);
							range.setHasMin(true);
						}
						if (this.diagonal1 != null && this.diagonal2 != null && !MathUtils.isApproxEqual(this.diagonal1.getValue(), this.diagonal2.getValue())
								&& MathUtils.isApproxEqual(range.getValue(), 90)) {
							TypedText error = new TypedText(TypedText.Status.Error, String.format(Translator.translate("Wartość musi być różna od %s"), range.getValue()));
							report.addMessage(error);
						}
						else {
							if (this.sideA != null || this.sideB != null || this.diagonal1 != null || this.heightA != null || this.heightB != null || this.area != null) {
								Figure triangle = new Figure(ShapeType.Triangle);
								triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
								triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
								triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal1);
								triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
								triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
								if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
								triangle.validateInto(EquationKey.Beta.ordinal(), value, range, report);
							}
						}
						break;
					case HeightA:
						// h_a is a leg of a right triangle with hypotenuse b, so it cannot exceed
						// b; equality is a rectangle.
						if (this.sideB != null) {
							double v = this.sideB.getValue();
							if (range.getValue() > v && range.getMin() > v) {
								range.setMin(v);
								range.setHasMin(false);
							}
						}
						// h_a is also the height onto side a in both diagonal triangles, so each
						// is checked with its diagonal and angle.
						if (this.sideA != null || this.sideB != null || this.diagonal2 != null || this.heightB != null || alpha != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal2);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), alpha);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.HeightA.ordinal(), value, range, report);
						}
						if (this.sideA != null || this.sideB != null || this.diagonal1 != null || this.heightB != null || beta != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal1);
							triangle.setCellValue(EquationKey.HeightB.ordinal(), this.heightB);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), beta);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.HeightA.ordinal(), value, range, report);
						}
						if (this.perimeter != null) {
							// h_a + h_b ≤ a + b = P/2, so with h_b known h_a may reach P/2 − h_b
							// but not pass it (P = 20 and h_b = 3 allow at most 7). Without h_b,
							// h_a ≤ b < P/2, so P/2 itself is excluded.
							double v = this.perimeter.getValue() / 2 - (this.heightB != null ? this.heightB.getValue() : 0.0);
							if (this.heightB != null) {
								if (MathUtils.isGreater(range.getValue(), v) && MathUtils.isGreater(range.getMin(), v)) {
									range.setMin(v);
									range.setHasMin(false);
								}
							}
							else if (MathUtils.isGreaterOrApproxEqual(range.getValue(), v) && MathUtils.isGreaterOrApproxEqual(range.getMin(), v)) {
								range.setMin(v);
								range.setHasMin(true);
							}
						}
						break;
					// Mirror of the h_a checks with sides and heights swapped.
					case HeightB:
						if (this.sideA != null) {
							double v = this.sideA.getValue();
							if (range.getValue() > v && range.getMin() > v) {
								range.setMin(v);
								range.setHasMin(false);
							}
						}
						if (this.sideA != null || this.sideB != null || this.diagonal2 != null || this.heightA != null || alpha != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal2);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), alpha);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.HeightB.ordinal(), value, range, report);
						}
						if (this.sideA != null || this.sideB != null || this.diagonal1 != null || this.heightA != null || beta != null || this.area != null) {
							Figure triangle = new Figure(ShapeType.Triangle);
							triangle.setCellValue(EquationKey.SideA.ordinal(), this.sideA);
							triangle.setCellValue(EquationKey.SideB.ordinal(), this.sideB);
							triangle.setCellValue(EquationKey.SideC.ordinal(), this.diagonal1);
							triangle.setCellValue(EquationKey.HeightA.ordinal(), this.heightA);
							triangle.setCellValue(EquationKey.Gamma.ordinal(), beta);
							if (this.area != null) triangle.setCellValue(EquationKey.Area.ordinal(), Expression2.product(this.area, new RationalExpr(1, 2)));
							triangle.validateInto(EquationKey.HeightB.ordinal(), value, range, report);
						}
						if (this.perimeter != null) {
							double v = this.perimeter.getValue() / 2 - (this.heightA != null ? this.heightA.getValue() : 0.0);
							if (this.heightA != null) {
								if (MathUtils.isGreater(range.getValue(), v) && MathUtils.isGreater(range.getMin(), v)) {
									range.setMin(v);
									range.setHasMin(false);
								}
							} else if (MathUtils.isGreaterOrApproxEqual(range.getValue(), v) && MathUtils.isGreaterOrApproxEqual(range.getMin(), v)) {
								range.setMin(v);
								range.setHasMin(true);
							}
						}
						break;
				}
				checkBounds(report, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
			}
			else {
				// NaN or an infinite value cannot be bounded, so it gets a plain error and none of
				// the checks above.
				TypedText message = new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość"));
				report.addMessage(message);
			}
		}
		// With a null value the report carries only the hints from cells.
		return report;
	}

	/**
	 * recalculateAll runs first; then activeIds and pendingIds together form the set of known ids
	 * that the rules test against.
	 */
	@Override
	protected void onChanged() {
		recalculateAll();

		@SuppressWarnings("unchecked")
		ArrayList<Integer> keys = (ArrayList<Integer>)this.activeIds.clone();
		keys.addAll((ArrayList<Integer>)this.pendingIds.clone());
		boolean cont;
		// Each pass runs deriveAngles and then the rules in a fixed order. A firing rule's id
		// reaches keys only at the end of the pass, when pendingIds is appended again, so a value
		// found in one pass feeds the rules of the next. canDerive refuses ids already in keys, so
		// the loop stops after a pass where nothing fires. This relies on markPending putting the
		// id into pendingIds.
		do {
			cont = false;
			deriveAngles(keys);
			if (canDerive(ParallelogramSide.Alpha, keys)) {
				markPending(ParallelogramSide.Alpha.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.Beta, keys)) {
				markPending(ParallelogramSide.Beta.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.SideA, keys)) {
				markPending(ParallelogramSide.SideA.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.SideB, keys)) {
				markPending(ParallelogramSide.SideB.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.Area, keys)) {
				markPending(ParallelogramSide.Area.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.Perimeter, keys)) {
				markPending(ParallelogramSide.Perimeter.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.HeightA, keys)) {
				markPending(ParallelogramSide.HeightA.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.HeightB, keys)) {
				markPending(ParallelogramSide.HeightB.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.Diagonal1, keys)) {
				markPending(ParallelogramSide.Diagonal1.ordinal());
				cont = true;
			}
			if (canDerive(ParallelogramSide.Diagonal2, keys)) {
				markPending(ParallelogramSide.Diagonal2.ordinal());
				cont = true;
			}
			// Appends everything marked so far, including ids from earlier passes; the repeats do
			// not change any contains check.
			keys.addAll((ArrayList<Integer>)this.pendingIds.clone());
		}
		while (cont);
	}

	// A right angle makes both diagonals equal; equal diagonals make both angles right.
	private void deriveAngles(ArrayList<Integer> ids) {
		boolean rightAngle;
		// With neither angle known there is nothing to test; rightAngle stays false so the
		// equal-diagonals case below can still set both angles.
		if (!ids.contains(ParallelogramSide.Alpha.ordinal()) && !ids.contains(ParallelogramSide.Beta.ordinal())) {
			rightAngle = false;
		}
		else {
			// A known alpha of about 90 within MathUtils tolerance settles it; otherwise a known
			// beta is tested the same way.
			if (ids.contains(ParallelogramSide.Alpha.ordinal()) && this.alpha != null && MathUtils.isApproxEqual(this.alpha.getValue(), 90)) {
				rightAngle = true;
			}
			else if (ids.contains(ParallelogramSide.Beta.ordinal())) {
				rightAngle = this.beta != null && MathUtils.isApproxEqual(this.beta.getValue(), 90);
			}
			else {
				rightAngle = false;
			}
			if (rightAngle) {
				// With exactly one diagonal known, the other gets a clone of its value, joins ids,
				// is marked pending, and its steps show the equality and the value; alpha = 90 and
				// d1 = 13 give d2 = 13.
				if (ids.contains(ParallelogramSide.Diagonal1.ordinal()) && !ids.contains(ParallelogramSide.Diagonal2.ordinal())) {
					final int t = ParallelogramSide.Diagonal2.ordinal();
					setCellValue(t, getCellValue(ParallelogramSide.Diagonal1.ordinal()).clone());
					ids.add(Integer.valueOf(t));
					markPending(t);
					super.prepareCalculation(t);
					super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatEquals(t, ParallelogramSide.Diagonal1.ordinal()), 0, 1));
					super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, getCellValue(t)), 0, 1));
					super.endUpdate(t);
				}
				else if (!ids.contains(ParallelogramSide.Diagonal1.ordinal()) && ids.contains(ParallelogramSide.Diagonal2.ordinal())) {
					final int t = ParallelogramSide.Diagonal1.ordinal();
					setCellValue(t, getCellValue(ParallelogramSide.Diagonal2.ordinal()).clone());
					ids.add(Integer.valueOf(t));
					markPending(t);
					super.prepareCalculation(t);
					super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatEquals(t, ParallelogramSide.Diagonal2.ordinal()), 0, 1));
					super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, getCellValue(t)), 0, 1));
					super.endUpdate(t);
				}
			}
		}
		// Equal diagonals make the shape a rectangle, so each unknown angle is set to exactly 90
		// as a rational and recorded with a single result step. The diagonal fields are read
		// directly, which relies on ids listing only quantities whose fields are set.
		if (!rightAngle && ids.contains(ParallelogramSide.Diagonal1.ordinal()) && ids.contains(ParallelogramSide.Diagonal2.ordinal())
				&& MathUtils.isApproxEqual(this.diagonal1.getValue(), this.diagonal2.getValue())) {
			if (!ids.contains(ParallelogramSide.Alpha.ordinal())) {
				final int t = ParallelogramSide.Alpha.ordinal();
				setCellValue(t, new RationalExpr(90));
				ids.add(Integer.valueOf(t));
				markPending(t);
				super.prepareCalculation(t);
				super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, getCellValue(t)), 0, 1));
				super.endUpdate(t);
			}
			if (!ids.contains(ParallelogramSide.Beta.ordinal())) {
				final int t = ParallelogramSide.Beta.ordinal();
				setCellValue(t, new RationalExpr(90));
				ids.add(Integer.valueOf(t));
				markPending(t);
				super.prepareCalculation(t);
				super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, getCellValue(t)), 0, 1));
				super.endUpdate(t);
			}
		}
	}

	/**
	 * Returns false at once for a quantity already known. Otherwise it tries that quantity's rules
	 * in order, and the first rule whose input ids are all in ids runs its solve method and
	 * returns true. Where either angle can serve, alpha is chosen when it is known.
	 */
	private boolean canDerive(ParallelogramSide item, ArrayList<Integer> ids) {
		if (ids.contains(item.ordinal())) return false;
		switch (item) {
			case SideA:
				// a = (P − 2b)/2 comes first, then a = area / h_a, then a = h_b / sin of an angle.
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && ids.contains(ParallelogramSide.Perimeter.ordinal())) {
					solveSideFromPerimeter(ParallelogramSide.SideA);
					return true;
				}
				if (ids.contains(ParallelogramSide.HeightA.ordinal()) && ids.contains(ParallelogramSide.Area.ordinal())) {
					solveSideFromArea(ParallelogramSide.SideA);
					return true;
				}
				if (ids.contains(ParallelogramSide.HeightB.ordinal()) && (ids.contains(ParallelogramSide.Alpha.ordinal()) || ids.contains(ParallelogramSide.Beta.ordinal()))) {
					ParallelogramSide angle = ids.contains(ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Alpha : ParallelogramSide.Beta;
					solveSideFromAngle(ParallelogramSide.SideA, angle);
					return true;
				}
				// Triangle rules: a from b, diagonal 2 and alpha in the alpha triangle, or from b,
				// diagonal 1 and beta in the beta triangle.
				if (ids.contains(ParallelogramSide.SideB.ordinal())
						&& ids.contains(ParallelogramSide.Diagonal2.ordinal()) 
						&& ids.contains(ParallelogramSide.Alpha.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Alpha, ParallelogramSide.SideB, ParallelogramSide.Diagonal2, ParallelogramSide.Alpha);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideB.ordinal())
						&& ids.contains(ParallelogramSide.Diagonal1.ordinal()) 
						&& ids.contains(ParallelogramSide.Beta.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Beta, ParallelogramSide.SideB, ParallelogramSide.Diagonal1, ParallelogramSide.Beta);
					return true;
				}
				// Perimeter with both heights solves for a and b at once through a linear system.
				if (ids.contains(ParallelogramSide.Perimeter.ordinal()) && ids.contains(ParallelogramSide.HeightA.ordinal()) && ids.contains(ParallelogramSide.HeightB.ordinal())) {
					solveFromHeightsAndPerimeter();
					return true;
				}
				break;
			case SideB:
				// Perimeter with both heights is solved for both sides together in the SideA rule,
				// which onChanged tries first. This branch only reports SideB as found once that rule has set it.
				if (ids.contains(ParallelogramSide.Perimeter.ordinal()) && ids.contains(ParallelogramSide.HeightA.ordinal()) && ids.contains(ParallelogramSide.HeightB.ordinal()) && this.sideB != null) {
					return true;
				}
				// Same order as for side a with roles swapped: b from a and P, from h_b and area,
				// from h_a and an angle, then from the triangles.
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.Perimeter.ordinal())) {
					solveSideFromPerimeter(ParallelogramSide.SideB);
					return true;
				}
				if (ids.contains(ParallelogramSide.HeightB.ordinal()) && ids.contains(ParallelogramSide.Area.ordinal())) {
					solveSideFromArea(ParallelogramSide.SideB);
					return true;
				}
				if (ids.contains(ParallelogramSide.HeightA.ordinal()) && (ids.contains(ParallelogramSide.Alpha.ordinal()) || ids.contains(ParallelogramSide.Beta.ordinal()))) {
					ParallelogramSide angle = ids.contains(ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Alpha : ParallelogramSide.Beta;
					solveSideFromAngle(ParallelogramSide.SideB, angle);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) 
						&& ids.contains(ParallelogramSide.Diagonal2.ordinal()) 
						&& ids.contains(ParallelogramSide.Alpha.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Alpha, ParallelogramSide.SideA, ParallelogramSide.Diagonal2, ParallelogramSide.Alpha);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) 
						&& ids.contains(ParallelogramSide.Diagonal1.ordinal()) 
						&& ids.contains(ParallelogramSide.Beta.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Beta, ParallelogramSide.SideA, ParallelogramSide.Diagonal1, ParallelogramSide.Beta);
					return true;
				}
				break;
			// Each diagonal comes only from a, b and the angle paired with it in its triangle:
			// beta for diagonal 1, alpha for diagonal 2.
			case Diagonal1:
				if (ids.contains(ParallelogramSide.SideA.ordinal()) 
						&& ids.contains(ParallelogramSide.SideB.ordinal()) 
						&& ids.contains(ParallelogramSide.Beta.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Beta, ParallelogramSide.SideA, ParallelogramSide.SideB, ParallelogramSide.Beta);
					return true;
				}
				break;
			case Diagonal2:
				if (ids.contains(ParallelogramSide.SideA.ordinal()) 
						&& ids.contains(ParallelogramSide.SideB.ordinal()) 
						&& ids.contains(ParallelogramSide.Alpha.ordinal())) {
					solveFromTriangle(item, ParallelogramSide.Alpha, ParallelogramSide.SideA, ParallelogramSide.SideB, ParallelogramSide.Alpha);
					return true;
				}
				break;
			// Area = a·h_a comes first, then b·h_b, then a·b·sin of an angle.
			case Area:
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.HeightA.ordinal())) {
					solveAreaFromHeight(ParallelogramSide.SideA);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && ids.contains(ParallelogramSide.HeightB.ordinal())) {
					solveAreaFromHeight(ParallelogramSide.SideB);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.SideB.ordinal())
						&& (ids.contains(ParallelogramSide.Alpha.ordinal()) || ids.contains(ParallelogramSide.Beta.ordinal()))) {
					ParallelogramSide angle = ids.contains(ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Alpha : ParallelogramSide.Beta;
					solveAreaFromSidesAndAngle(angle);
					return true;
				}
				break;
			// P = 2a + 2b is the only perimeter rule.
			case Perimeter:
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.SideB.ordinal())) {
					solvePerimeterSides();
					return true;
				}
				break;
			// alpha = 180 − beta comes first, then a side with the height onto the other side,
			// then a, b and diagonal 2 in the alpha triangle.
			case Alpha:
				if (ids.contains(ParallelogramSide.Beta.ordinal())) {
					solveAngle(ParallelogramSide.Alpha);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.HeightB.ordinal())) {
					solveAngleFromSide(ParallelogramSide.Alpha, ParallelogramSide.SideA);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && ids.contains(ParallelogramSide.HeightA.ordinal())) {
					solveAngleFromSide(ParallelogramSide.Alpha, ParallelogramSide.SideB);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal())
						&& ids.contains(ParallelogramSide.SideB.ordinal())
						&& ids.contains(ParallelogramSide.Diagonal2.ordinal())) {
					solveFromTriangle(item, item, ParallelogramSide.SideA, ParallelogramSide.SideB, ParallelogramSide.Diagonal2);
					return true;
				}
				break;
			// Same rules for beta, using diagonal 1 in the beta triangle.
			case Beta:
				if (ids.contains(ParallelogramSide.Alpha.ordinal())) {
					solveAngle(ParallelogramSide.Beta);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.HeightB.ordinal())) {
					solveAngleFromSide(ParallelogramSide.Beta, ParallelogramSide.SideA);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && ids.contains(ParallelogramSide.HeightA.ordinal())) {
					solveAngleFromSide(ParallelogramSide.Beta, ParallelogramSide.SideB);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal())
						&& ids.contains(ParallelogramSide.SideB.ordinal())
						&& ids.contains(ParallelogramSide.Diagonal1.ordinal())) {
					solveFromTriangle(item, item, ParallelogramSide.SideA, ParallelogramSide.SideB, ParallelogramSide.Diagonal1);
					return true;
				}
				break;
			// h_a = area / a, else h_a = b·sin of an angle.
			case HeightA:
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && ids.contains(ParallelogramSide.Area.ordinal())) {
					solveHeight(ParallelogramSide.HeightA);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && (ids.contains(ParallelogramSide.Alpha.ordinal()) || ids.contains(ParallelogramSide.Beta.ordinal()))) {
					ParallelogramSide angle = ids.contains(ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Alpha : ParallelogramSide.Beta;
					solveHeightFromSideAndAngle(ParallelogramSide.HeightA, angle);
					return true;
				}
				break;
			// h_b = area / b, else h_b = a·sin of an angle.
			case HeightB:
				if (ids.contains(ParallelogramSide.SideB.ordinal()) && ids.contains(ParallelogramSide.Area.ordinal())) {
					solveHeight(ParallelogramSide.HeightB);
					return true;
				}
				if (ids.contains(ParallelogramSide.SideA.ordinal()) && (ids.contains(ParallelogramSide.Alpha.ordinal()) || ids.contains(ParallelogramSide.Beta.ordinal()))) {
					ParallelogramSide angle = ids.contains(ParallelogramSide.Alpha.ordinal()) ? ParallelogramSide.Alpha : ParallelogramSide.Beta;
					solveHeightFromSideAndAngle(ParallelogramSide.HeightB, angle);
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Does nothing unless both sides are set. It records the generic perimeter formula with its
	 * dependencies resolved, then the input ids, then the formula with a and b substituted, then P
	 * = 2a + 2b; a = 3 and b = 5 give 16.
	 */
	public void solvePerimeterSides() {
		if (this.sideA == null || this.sideB == null) return;
		final int t = ParallelogramSide.Perimeter.ordinal();
		super.prepareCalculation(t);
		ItemGroup group = super.getCalculationNode(t);
		FormattedRow row = this.labels2.areaSolver().perimeterFromSidesDefault();
		resolveDependencies(row, this.labels2.areaSolver().getSteps());
		group.addNormalized(new Item(row));
		addFormulaInputs(t, new int[] {ParallelogramSide.SideA.ordinal(), ParallelogramSide.SideB.ordinal()});
		group = super.getCalculationNode(t);
		row = this.labels2.areaSolver().perimeterFromSides(this.sideA, this.sideB);
		group.addNormalized(new Item(row));
		this.perimeter = Expression2.sum(Expression2.product(this.sideA, new RationalExpr(2)), Expression2.product(this.sideB, new RationalExpr(2)));
		group = super.getCalculationNode(t);
		group.addNormalized(new Item(this.labels2.formatStep(t, this.perimeter)));
		super.endUpdate(t);
	}

	/**
	 * Solves both sides together and records the same derivation under SideA and under SideB;
	 * returns early unless both heights and the perimeter are set.
	 */
	public void solveFromHeightsAndPerimeter() {
		if (this.heightA == null || this.heightB == null || this.perimeter == null) return;
		int t = ParallelogramSide.SideA.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideA.ordinal())));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideB.ordinal())));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.areaSolver().perimeterFromSidesDefault()));
		addFormulaInputs(t, new int[] {ParallelogramSide.HeightA.ordinal(), ParallelogramSide.HeightB.ordinal(), ParallelogramSide.Perimeter.ordinal()});
		// Area = a·h_a = b·h_b gives h_a·a − h_b·b = 0, solved together with 2a + 2b = P; P = 20,
		// h_a = 2 and h_b = 3 give a = 6 and b = 4.
		LinearSystem systemOne = new LinearSystem(false);
		systemOne.setVariableNames(cells.getLines(ParallelogramSide.SideA.ordinal()), cells.getLines(ParallelogramSide.SideB.ordinal()), null);
		systemOne.setCoefficientX1(new RationalExpr(2));
		systemOne.setCoefficientY1(new RationalExpr(2));
		systemOne.setConstant1(this.perimeter);
		systemOne.setCoefficientX2(this.heightA);
		systemOne.setCoefficientY2(Expression2.negate(this.heightB));
		systemOne.setConstant2(new RationalExpr(0));
		// Without a solution the sides keep their previous values, yet the steps, including the
		// system's substitution steps, are still recorded.
		if (systemOne.hasSolution()) {
			this.sideA = systemOne.getResultX();
			this.sideB = systemOne.getResultY();
		}
		super.getCalculationNode(t).addAllFromGroup(systemOne.getCalculationNode(LinearSystem.SolvingMethod.BySubstitution.getCode()));
		super.endUpdate(t);

		// SideB gets the same formulas and the system's substitution steps again, so both cells
		// show the full derivation.
		t = ParallelogramSide.SideB.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideA.ordinal())));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideB.ordinal())));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.areaSolver().perimeterFromSidesDefault()));
		addFormulaInputs(t, new int[] {ParallelogramSide.HeightA.ordinal(), ParallelogramSide.HeightB.ordinal(), ParallelogramSide.Perimeter.ordinal()});
		super.getCalculationNode(t).addAllFromGroup(systemOne.getCalculationNode(LinearSystem.SolvingMethod.BySubstitution.getCode()));
		super.endUpdate(t);
	}

	/**
	 * Finds a side from the height onto the other side and an angle, as side = height / sin(angle)
	 * in the right triangle that getFormulaModel models for this side.
	 */
	public void solveSideFromAngle(ParallelogramSide side, ParallelogramSide angleSide) {
		Expression angle = angleSide == ParallelogramSide.Alpha ? this.alpha : this.beta;
		ParallelogramSide refAngle;
		// an obtuse angle is reduced by 90 degrees and handled as the other angle
		if (MathUtils.isGreater(angle.getValue(), 90)) {
			angle = Expression2.sum(angle, new RationalExpr(-90));
			refAngle = angleSide == ParallelogramSide.Alpha ? ParallelogramSide.Beta : ParallelogramSide.Alpha;
		}
		else {
			refAngle = angleSide;
		}
		angle.setApproximate(true);
		// The reduction swaps sine for cosine, since sin θ = cos(θ − 90); beta = 120 with h = 6 is
		// worked as 6 / cos 30 ≈ 6.93, the same as 6 / sin 120.
		TrigFunction.Kind kind = angleSide == refAngle ? TrigFunction.Kind.Sin : TrigFunction.Kind.Cos;
		ParallelogramSide heightSide = side == ParallelogramSide.SideA ? ParallelogramSide.HeightB : ParallelogramSide.HeightA;
		Expression height = getCellValue(heightSide.ordinal());
		// The angle's value is read earlier, so callers must have it set; canDerive only calls
		// this with the angle's id known.
		if (height == null || angle == null) return;
		final int t = side.ordinal();
		super.prepareCalculation(t);
		TriangleCalculator model = this.getFormulaModel(side, refAngle);
		ItemGroup group = super.getCalculationNode(t);
		// Steps: the generic hypotenuse-from-leg-and-angle formula, the input ids, the formula
		// with values in twice (the second call passes true), then the result.
		FormattedRow row = model.hypotenuseFromTrigDefault(this.triangleSideId(side, refAngle, heightSide), this.triangleSideId(side, refAngle, angleSide));
		resolveDependencies(row, model.getSteps());
		group.addNormalized(new Item(row));
		addFormulaInputs(t, new int[] {angleSide.ordinal(), heightSide.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(model.hypotenuseFromTrig(this.triangleSideId(side, refAngle, heightSide), this.triangleSideId(side, refAngle, angleSide), height, angle)));
		super.getCalculationNode(t).addNormalized(new Item(model.hypotenuseFromTrig(this.triangleSideId(side, refAngle, heightSide), this.triangleSideId(side, refAngle, angleSide), height, angle, true)));
		// Builds height over the sine or cosine of the angle, reduced when obtuse.
		Expression result = Triangles.divideByTrig(height, angle, kind);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, result)));
		if (side == ParallelogramSide.SideA) this.sideA = result;
		else this.sideB = result;
		super.endUpdate(t);
	}

	/**
	 * Supplementary angles: the result is 180 − other, built as 180 + (−1)·other and flagged
	 * approximate; beta = 70 gives alpha = 110.
	 */
	public void solveAngle(ParallelogramSide side) {
		ParallelogramSide pairSide = side == ParallelogramSide.Alpha ? ParallelogramSide.Beta : ParallelogramSide.Alpha;
		Expression angle = getCellValue(pairSide.ordinal());
		if (angle == null) return;
		final int t = side.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.angleFormula(t)));
		addFormulaInputs(t, new int[] {pairSide.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.supplementaryAngleFormula(t, angle)));
		Expression e3 = Expression2.product(angle, new RationalExpr(-1));
		Expression a = Expression2.sum(new RationalExpr(180), e3);
		a.setApproximate(true);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, a)));
		if (side == ParallelogramSide.Alpha) this.alpha = a;
		else this.beta = a;
		super.endUpdate(t);
	}

	/**
	 * Finds an angle from a side and the height onto the other side. The right triangle takes
	 * alpha as reference unless both diagonals are known and diagonal 2 is longer, in which case
	 * it takes beta. The reference angle is asin(h / side) and the other is acos(h / side) + 90; a
	 * = 10 with h_b = 5 gives alpha = 30 and beta = 60 + 90 = 150.
	 */
	public void solveAngleFromSide(ParallelogramSide angle, ParallelogramSide dimension) {
		ParallelogramSide refAngle = ParallelogramSide.Alpha;
		if (diagonal1 != null && diagonal2 != null) {
			if (MathUtils.isGreater(diagonal2.getValue(), diagonal1.getValue())) {
				refAngle = ParallelogramSide.Beta;
			}
		}
		TrigFunction.Kind kind = angle == refAngle ? TrigFunction.Kind.Sin : TrigFunction.Kind.Cos;
		String functionName = kind == TrigFunction.Kind.Sin ? "sin" : "cos";
		Expression value = dimension == ParallelogramSide.SideA ? this.sideA : this.sideB;
		Expression height = dimension == ParallelogramSide.SideA ? this.heightB : this.heightA;
		ParallelogramSide heightSide = dimension == ParallelogramSide.SideA ? ParallelogramSide.HeightB : ParallelogramSide.HeightA;

		if (value == null || height == null) return;
		final int t = angle.ordinal();
		super.prepareCalculation(t);
		TriangleCalculator r = this.getFormulaModel(dimension, refAngle);
		ItemGroup group = super.getCalculationNode(t);
		FormattedRow row = r.trigRatioDefault(this.triangleSideId(dimension, refAngle, angle), kind);
		resolveDependencies(row, r.getSteps());
		group.addNormalized(new Item(row));
		addFormulaInputs(t, new int[] {dimension.ordinal(), heightSide.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(r.trigRatio(this.triangleSideId(dimension, refAngle, angle), kind, height, value)));
		// The ratio is kept as an exact quotient h / side for display, and its numeric value feeds
		// the inverse function.
		Expression2 quotient = new Expression2(height.clone(), Expression2.Operator.Division);
		quotient.addTerm(value.clone());
		quotient.reset();
		super.getCalculationNode(t).addNormalized(new Item(r.formatStepLabel(this.triangleSideId(dimension, refAngle, angle), quotient, functionName)));

		// The result is a decimal, flagged approximate, and is in the same degrees as the 90 and
		// 180 used throughout.
		Expression result = RationalExpr.fromDouble(MathUtils.inverseTrig(kind, quotient.getValue()));
		result.setApproximate(true);
		// For the non-reference angle, the bare acos value is shown as an intermediate step before
		// 90 is added.
		if (angle != refAngle) {
			super.getCalculationNode(t).addNormalized(new Item(r.formatStep(this.triangleSideId(dimension, refAngle, angle), result)));
			result = Expression2.sum(result, new RationalExpr(90));
			result.setApproximate(true);
		}
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, result)));
		setCellValue(t, result);
		super.endUpdate(t);
	}

	/**
	 * Solves the target passed as angle, which may be a side, a diagonal or an angle, in the
	 * triangle chosen by angleRef. It uses the three known quantities passed as sideA, sideB and
	 * result. If the triangle yields a value for the target, its first step opens the record, and
	 * when it has more steps the input ids and its step items follow, then the result. If it
	 * yields nothing, no step is recorded and the field is unchanged.
	 */
	public void solveFromTriangle(ParallelogramSide angle, ParallelogramSide angleRef, ParallelogramSide sideA, ParallelogramSide sideB, ParallelogramSide result) {
		final int tt = angle.ordinal();
		final Expression e1 = getCellValue(sideA.ordinal()), e2 = getCellValue(sideB.ordinal()), e3 = getCellValue(result.ordinal());

		// Any null input returns before the triangle is touched; an angleRef other than Alpha or
		// Beta does nothing.
		if (angleRef == ParallelogramSide.Beta) {
			if (e1 == null || e2 == null || e3 == null) return;
			resetBetaTriangle();
			EquationKey t = mapToTriangleSide(angle);
			betaTriangle.setTarget(t);
			betaTriangle.setValue(mapToTriangleSide(sideA).ordinal(), e1);
			betaTriangle.setValue(mapToTriangleSide(sideB).ordinal(), e2);
			betaTriangle.setValue(mapToTriangleSide(result).ordinal(), e3);
			if (betaTriangle.getCellValue(t.ordinal()) != null) {
				super.prepareCalculation(tt);
				super.getCalculationNode(tt).addNormalized(betaTriangle.getStep(t.ordinal(), 0));
				if (betaTriangle.getStepGroup(t.ordinal()).size() > 1) {
					addFormulaInputs(tt, new int[] {sideA.ordinal(), sideB.ordinal(), result.ordinal()});
					appendItems(tt, betaTriangle.getStepGroup(t.ordinal()).getItems(), 0, false);
				}
				Expression r = betaTriangle.getCellValue(t.ordinal());
				setCellValue(tt, r);
				super.getCalculationNode(tt).addNormalized(new Item(this.labels2.formatStep(tt, r)));
				super.endUpdate(tt);
			}
		}
		else if (angleRef == ParallelogramSide.Alpha) {
			if (e1 == null || e2 == null || e3 == null) return;
			resetAlphaTriangle();
			EquationKey t = mapToTriangleSideAlt(angle);
			alphaTriangle.setTarget(t);
			alphaTriangle.setValue(mapToTriangleSideAlt(sideA).ordinal(), e1);
			alphaTriangle.setValue(mapToTriangleSideAlt(sideB).ordinal(), e2);
			alphaTriangle.setValue(mapToTriangleSideAlt(result).ordinal(), e3);
			if (alphaTriangle.getCellValue(t.ordinal()) != null) {
				super.prepareCalculation(tt);
				super.getCalculationNode(tt).addNormalized(alphaTriangle.getStep(t.ordinal(), 0));
				if (alphaTriangle.getStepGroup(t.ordinal()).size() > 1) {
					addFormulaInputs(tt, new int[] {sideA.ordinal(), sideB.ordinal(), result.ordinal()});
					appendItems(tt, alphaTriangle.getStepGroup(t.ordinal()).getItems(), 0, false);
				}
				Expression r = alphaTriangle.getCellValue(t.ordinal());
				setCellValue(tt, r);
				super.getCalculationNode(tt).addNormalized(new Item(this.labels2.formatStep(tt, r)));
				super.endUpdate(tt);
			}
		}
	}

	/**
	 * Area = side × height onto it (a·h_a or b·h_b); a = 5 with h_a = 2 gives 10. Here
	 * buildFormula records the input ids in place of addFormulaInputs.
	 */
	public void solveAreaFromHeight(ParallelogramSide dimension) {
		Expression value = getCellValue(dimension.ordinal());
		ParallelogramSide heightSide = dimension == ParallelogramSide.SideA ? ParallelogramSide.HeightA : ParallelogramSide.HeightB;
		Expression height = getCellValue(heightSide.ordinal());
		if (value == null || height == null) return;
		final int t = ParallelogramSide.Area.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(dimension.ordinal())));
		buildFormula(t, new int[] {dimension.ordinal(), heightSide.ordinal()}, true);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideAreaFormula(dimension.ordinal(), value, height)));
		this.area = Expression2.product(value, height);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, this.area)));
		super.endUpdate(t);
	}

	/**
	 * Returns, building it on first use, a right triangle whose leg SideA carries the label of the
	 * height onto the other side (h_b for side a, h_a for side b). Leg SideB carries the
	 * placeholder x, hypotenuse SideC the side itself, and Alpha the reference angle. Its Beta
	 * gets a formula built by buildDifference from the other parallelogram angle's label and 90,
	 * tied to that angle's id. The last branch serves side a with beta and any other pairing.
	 */
	private TriangleCalculator getFormulaModel(ParallelogramSide dimension, ParallelogramSide angleRef) {
		if (dimension == ParallelogramSide.SideB && angleRef == ParallelogramSide.Alpha) {
			if (this.sideBAlphaFormula == null) {
				SolutionSteps labels = new SolutionSteps();
				labels.setValue(1, cells.getStep(ParallelogramSide.Beta.ordinal()));
				ExpressionFormatter2 f = new ExpressionFormatter2(labels);
				SolutionSteps steps = new SolutionSteps();
				steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.HeightA.ordinal()));
				steps.setLines(EquationKey.SideB.ordinal(), new String[] {"x"});
				steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideB.ordinal()));
				steps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(ParallelogramSide.Alpha.ordinal()));
				steps.addFormula(EquationKey.Beta.ordinal(), f.buildDifference(null, new RationalExpr(90)), new int[] {ParallelogramSide.Beta.ordinal()});
				this.sideBAlphaFormula = new TriangleCalculator(steps);
			}
			return this.sideBAlphaFormula;
		}
		else if (dimension == ParallelogramSide.SideB && angleRef == ParallelogramSide.Beta) {
			if (this.sideBBetaFormula == null) {
				SolutionSteps labels = new SolutionSteps();
				labels.setValue(1, cells.getStep(ParallelogramSide.Alpha.ordinal()));
				ExpressionFormatter2 f = new ExpressionFormatter2(labels);
				SolutionSteps steps = new SolutionSteps();
				steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.HeightA.ordinal()));
				steps.setLines(EquationKey.SideB.ordinal(), new String[] {"x"});
				steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideB.ordinal()));
				steps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(ParallelogramSide.Beta.ordinal()));
				steps.addFormula(EquationKey.Beta.ordinal(), f.buildDifference(null, new RationalExpr(90)), new int[] {ParallelogramSide.Alpha.ordinal()});
				this.sideBBetaFormula = new TriangleCalculator(steps);
			}
			return this.sideBBetaFormula;
		}
		else if (dimension == ParallelogramSide.SideA && angleRef == ParallelogramSide.Alpha) {
			if (this.sideAFormula == null) {
				SolutionSteps labels = new SolutionSteps();
				labels.setValue(1, cells.getStep(ParallelogramSide.Beta.ordinal()));
				ExpressionFormatter2 f = new ExpressionFormatter2(labels);
				SolutionSteps steps = new SolutionSteps();
				steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.HeightB.ordinal()));
				steps.setLines(EquationKey.SideB.ordinal(), new String[] {"x"});
				steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideA.ordinal()));
				steps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(ParallelogramSide.Alpha.ordinal()));
				steps.addFormula(EquationKey.Beta.ordinal(), f.buildDifference(null, new RationalExpr(90)), new int[] {ParallelogramSide.Beta.ordinal()});
				this.sideAFormula = new TriangleCalculator(steps);
			}
			return this.sideAFormula;
		}
		else {
			if (this.defaultFormula == null) {
				SolutionSteps labels = new SolutionSteps();
				labels.setValue(1, cells.getStep(ParallelogramSide.Alpha.ordinal()));
				ExpressionFormatter2 f = new ExpressionFormatter2(labels);
				SolutionSteps steps = new SolutionSteps();
				steps.setStep(EquationKey.SideA.ordinal(), cells.getStep(ParallelogramSide.HeightB.ordinal()));
				steps.setLines(EquationKey.SideB.ordinal(), new String[] {"x"});
				steps.setStep(EquationKey.SideC.ordinal(), cells.getStep(ParallelogramSide.SideA.ordinal()));
				steps.setStep(EquationKey.Alpha.ordinal(), cells.getStep(ParallelogramSide.Beta.ordinal()));
				steps.addFormula(EquationKey.Beta.ordinal(), f.buildDifference(null, new RationalExpr(90)), new int[] {ParallelogramSide.Alpha.ordinal()});
				this.defaultFormula = new TriangleCalculator(steps);
			}
			return this.defaultFormula;
		}
	}

	/**
	 * Finds h_a from b, or h_b from a, as side × sin(angle), reducing an obtuse angle by 90 and
	 * using cosine instead. a = 8 with alpha = 150 gives h_b = 8·cos 60 = 4, the same as 8·sin
	 * 150.
	 */
	public void solveHeightFromSideAndAngle(ParallelogramSide side, ParallelogramSide angleSide) {
		Expression angle = angleSide == ParallelogramSide.Alpha ? this.alpha : this.beta;
		ParallelogramSide refAngle;
		// an obtuse angle is reduced by 90 degrees and handled as the other angle
		if (MathUtils.isGreater(angle.getValue(), 90)) {
			angle = Expression2.sum(angle, new RationalExpr(-90));
			refAngle = angleSide == ParallelogramSide.Alpha ? ParallelogramSide.Beta : ParallelogramSide.Alpha;
		}
		else {
			refAngle = angleSide;
		}
		angle.setApproximate(true);
		TrigFunction.Kind kind = angleSide == refAngle ? TrigFunction.Kind.Sin : TrigFunction.Kind.Cos;
		Expression value = side == ParallelogramSide.HeightA ? this.sideB : this.sideA;
		ParallelogramSide dimension = side == ParallelogramSide.HeightA ? ParallelogramSide.SideB : ParallelogramSide.SideA;
		if (value == null || angle == null) return;
		final int t = side.ordinal();
		super.prepareCalculation(t);
		TriangleCalculator f = this.getFormulaModel(dimension, refAngle);
		ItemGroup group = super.getCalculationNode(t);
		FormattedRow row = f.trigValueDefault(this.triangleSideId(dimension, refAngle, side), kind);
		resolveDependencies(row, f.getSteps());
		group.addNormalized(new Item(row));
		addFormulaInputs(t, new int[] {dimension.ordinal(), angleSide.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(f.trigValue(this.triangleSideId(dimension, refAngle, side), kind, value, angle)));
		super.getCalculationNode(t).addNormalized(new Item(f.trigFormulaWithFlag(this.triangleSideId(dimension, refAngle, side), kind, value, angle, true)));
		Expression2 arg = TrigFunction.argumentOf(angle.clone());
		arg.setApproximate(true);
		Expression h = Expression2.product(value, new TrigFunction(kind, arg));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, h)));
		if (side == ParallelogramSide.HeightA) this.heightA = h;
		else this.heightB = h;
		super.endUpdate(t);
	}

	/**
	 * h = area / side gives h_a from a and h_b from b, kept as an exact quotient; area 12 with a =
	 * 4 gives h_a = 3.
	 */
	public void solveHeight(ParallelogramSide side) {
		ParallelogramSide dimension = side == ParallelogramSide.HeightA ? ParallelogramSide.SideA : ParallelogramSide.SideB;
		Expression value = getCellValue(dimension.ordinal());
		if (this.area == null || value == null) return;
		final int t = side.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.heightFromAreaFormula(t)));
		addFormulaInputs(t, new int[] {ParallelogramSide.Area.ordinal(), dimension.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.heightFromAreaFormulaWithArgs(t, this.area, value)));
		Expression divisor = value.clone();
		Expression2 q = new Expression2(this.area.clone(), Expression2.Operator.Division);
		q.addTerm(divisor);
		q.reset();
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, q)));
		if (side == ParallelogramSide.HeightA) this.heightA = q;
		else this.heightB = q;
		super.endUpdate(t);
	}

	/**
	 * Side = (P − 2·other)/2, built as (P + (−2)·other) times 1/2; P = 20 with b = 4 gives a = 6.
	 */
	public void solveSideFromPerimeter(ParallelogramSide dimension) {
		ParallelogramSide pd = dimension == ParallelogramSide.SideA ? ParallelogramSide.SideB : ParallelogramSide.SideA;
		Expression value = getCellValue(pd.ordinal());
		if (this.perimeter == null || value == null) return;
		final int t = dimension.ordinal();
		super.prepareCalculation(t);
		ItemGroup group = super.getCalculationNode(t);
		FormattedRow row = this.labels2.sideAreaFormulaDefault(t);
		resolveDependencies(row, this.labels2.areaSolver().getSteps());
		group.addNormalized(new Item(row));
		addFormulaInputs(t, new int[] {pd.ordinal(), ParallelogramSide.Perimeter.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.solvedSideFormulaWithArgs(t, this.perimeter, value)));
		Expression v = Expression2.product(value, new RationalExpr(-2));
		Expression2 e = new Expression2(this.perimeter.clone(), Expression2.Operator.Addition);
		e.addTerm(v);
		e.reset();
		Expression s = Expression2.product(e, new RationalExpr(1, 2));
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, s)));
		if (dimension == ParallelogramSide.SideA) this.sideA = s;
		else this.sideB = s;
		super.endUpdate(t);
	}

	/**
	 * Side = area / its height, giving a from h_a and b from h_b; area 12 with h_b = 2 gives b =
	 * 6.
	 */
	public void solveSideFromArea(ParallelogramSide dimension) {
		ParallelogramSide height = dimension == ParallelogramSide.SideA ? ParallelogramSide.HeightA : ParallelogramSide.HeightB;
		Expression value = getCellValue(height.ordinal());
		if (this.area == null || value == null) return;
		final int t = dimension.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideFromAreaFormula(t)));
		addFormulaInputs(t, new int[] {ParallelogramSide.Area.ordinal(), height.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sideFromAreaFormulaWithArgs(t, this.area, value)));
		Expression divisor = value.clone();
		Expression2 q = new Expression2(this.area.clone(), Expression2.Operator.Division);
		q.addTerm(divisor);
		q.reset();
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, q)));
		if (dimension == ParallelogramSide.SideA) this.sideA = q;
		else this.sideB = q;
		super.endUpdate(t);
	}

	/**
	 * Area = a·b·sin(angle) works with either angle, since sin θ = sin(180 − θ); a = 4, b = 5 and
	 * alpha = 30 give 10.
	 */
	public void solveAreaFromSidesAndAngle(ParallelogramSide kind) {
		Expression angle = kind == ParallelogramSide.Beta ? this.beta : this.alpha;
		if (this.sideA == null || this.sideB == null || angle == null) return;
		final int t = ParallelogramSide.Area.ordinal();
		super.prepareCalculation(t);
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sineAreaFormula(kind.ordinal())));
		addFormulaInputs(t, new int[] {ParallelogramSide.SideA.ordinal(), ParallelogramSide.SideB.ordinal(), kind.ordinal()});
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.sineAreaFormulaWithArgs(kind.ordinal(), this.sideA, this.sideB, angle)));
		Expression2 arg = TrigFunction.argumentOf(angle);
		TrigFunction sinFunc = new TrigFunction(TrigFunction.Kind.Sin, arg);
		Expression2 product = new Expression2(this.sideA.clone(), Expression2.Operator.Multiplication);
		product.addTerm(this.sideB.clone());
		product.addTerm(sinFunc);
		product.reset();
		this.area = product;
		super.getCalculationNode(t).addNormalized(new Item(this.labels2.formatStep(t, this.area)));
		super.endUpdate(t);
	}

	/**
	 * Recalculates the cell and evaluates the candidate, returning the report only when it holds
	 * an error. Otherwise it stores the value through the matching setter, so notifyChange fires,
	 * and returns null.
	 */
	@Override
	public Report validateCell(int i, Expression value) {
		ParallelogramSide item = ParallelogramSide.values()[i];
		super.recalculateCell(i);
		Report report = evaluateCell(i, value);
		if (report.hasError()) {
			return report;
		}
		switch (item) {
			case SideA: this.setSideA(value); break;
			case SideB: this.setSideB(value); break;
			case Diagonal1: this.setDiagonal1(value); break;
			case Diagonal2: this.setDiagonal2(value); break;
			// Area and perimeter are stored through setSecondInput and setFirstInput.
			case Area: this.setSecondInput(value); break;
			case Perimeter: this.setFirstInput(value); break;
			case Alpha: this.setAlpha(value); break;
			case Beta: this.setBeta(value); break;
			case HeightA: this.setHeightA(value); break;
			case HeightB: this.setHeightB(value); break;
		}
		return null;
	}

	/**
	 * Builds two named reference groups. The first holds the base formulas: area from side and
	 * height, area from sides and sine, the perimeter and the angle relation. The second holds the
	 * rearranged ones solved for sides and heights.
	 */
	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> collection = new ArrayList<ItemGroup>();

		ItemGroup group = new ItemGroup();
		group.setName(Translator.translate("Wzory podstawowe"));
		group.addItem(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideA.ordinal())));
		group.addItem(new Item(this.labels2.sideAreaFormula(ParallelogramSide.SideB.ordinal()), 1));
		group.addItem(new Item(this.labels2.sineAreaFormula(ParallelogramSide.Alpha.ordinal())));
		group.addItem(new Item(this.labels2.sineAreaFormula(ParallelogramSide.Beta.ordinal()), 1));
		group.addItem(new Item(this.labels2.areaSolver().perimeterFromSidesDefault(), 1));
		group.addItem(new Item(this.labels2.angleFormula(ParallelogramSide.Alpha.ordinal())));
		collection.add(group);

		group = new ItemGroup();
		group.setName(Translator.translate("Wzory uzupełniające"));
		group.addItem(new Item(this.labels2.sideFromAreaFormula(ParallelogramSide.SideA.ordinal())));
		group.addItem(new Item(this.labels2.sideFromAreaFormula(ParallelogramSide.SideB.ordinal()), 1));
		group.addItem(new Item(this.labels2.sideAreaFormulaDefault(ParallelogramSide.SideA.ordinal())));
		group.addItem(new Item(this.labels2.sideAreaFormulaDefault(ParallelogramSide.SideB.ordinal()), 1));
		group.addItem(new Item(this.labels2.heightFromAreaFormula(ParallelogramSide.HeightA.ordinal())));
		group.addItem(new Item(this.labels2.heightFromAreaFormula(ParallelogramSide.HeightB.ordinal())));
		collection.add(group);
		return collection;
	}
}
