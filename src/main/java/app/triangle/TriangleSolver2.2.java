package app.triangle;

import java.util.ArrayList;

import app.core.FormattedRow;
import app.core.Report;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

/**
 * Relations between a trapezoid's sides, angles, diagonals, height and the
 * segments cut off from its base by the heights.
 */
public class TriangleSolver2 extends DualInputFormula {

	
	private TriangleKind kind;
	private TriangleSolver3 segmentXTriangle;
	private TriangleSolver3 segmentXDiagonalTriangle;
	private TrapezoidVariable lastSolved;
	private Expression sideA;
	private Expression sideB;
	private Expression sideC;
	private Expression sideD;
	private Expression diagonal1;
	private Expression diagonal2;
	private Expression alpha;
	private Expression beta;
	private Expression height;
	private Expression segmentX;
	private Expression segmentY;
	private TrapezoidFormulas3 figure;
	/**
	 * classifyTrapezoid may replace figure with a specialised model. activeModel is what it falls
	 * back to.
	 */
	private TrapezoidFormulas3 activeModel;
    private ShapeType shapeType;
	
	/**
	 * kind is set only by classifyTrapezoid. The isosceles solvers require it to be Isosceles.
	 */
	private enum TriangleKind {
		Right,
		Isosceles
	}

	
	public void solveFromAlphaBeta() {
		// The method returns silently without opening a solution when any input is missing.
		if (sideA == null
				|| sideB == null
				|| alpha == null
				|| beta == null) { return; }
		int cell = TrapezoidVariable.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = getAngleCalculator(TrapezoidVariable.Alpha);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.trigSolutionFor(
				triangleIndexFor(TrapezoidVariable.Alpha, TrapezoidVariable.Height),
				TrigFunction.Kind.Tg);
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		tt = getHeightCalculator();
		grp = nextGroup(cell);
		row = tt.trigSolutionFor(triangleIndex(TrapezoidVariable.Height), TrigFunction.Kind.Tg);
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.segmentXAnglesFormula();
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {TrapezoidVariable.SideA.ordinal(), TrapezoidVariable.SideB.ordinal(), TrapezoidVariable.Alpha.ordinal(), TrapezoidVariable.Beta.ordinal()});
		grp = nextGroup(cell);
		row = figure.substituteSegmentXAngles(
			sideA, sideB, alpha, beta);
		grp.addNormalized(new Item(row));
		// This builds x = (a − b)·tg β / (tg α + tg β). It follows from h = x·tg α = y·tg β and x
		// + y = a − b. For example, a = 10, b = 4 and α = β = 45° give 6·1 / 2 = 3.
		Expression exp1 = Expression2.multiplyTerms(
				sideA, 
				Expression2.product(sideB, new RationalExpr(-1))
				);
		TrigFunction t1 = new TrigFunction(TrigFunction.Kind.Tg,
				TrigFunction.fromDegrees(alpha));
		TrigFunction t2 = new TrigFunction(TrigFunction.Kind.Tg,
				TrigFunction.fromDegrees(beta));
		// The result goes into the field directly rather than through setSegmentX.
		segmentX = new Expression2(
				Expression2.product(exp1, t2), Expression2.Operator.Division);
		((Expression2)segmentX).addTerm(Expression2.multiplyTerms(t1, t2));
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = figure.formatResult(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}
	
	
	public void solveSegmentXFromSides() {
		if (sideA == null
				|| sideB == null
				|| sideC == null
				|| sideD == null) { return; }
		int cell = TrapezoidVariable.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = getAngleCalculator(TrapezoidVariable.Alpha);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.solutionFor(
				triangleIndexFor(TrapezoidVariable.Alpha, TrapezoidVariable.Height));
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		tt = getHeightCalculator();
		grp = nextGroup(cell);
		row = tt.solutionFor(triangleIndex(TrapezoidVariable.Height));
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.segmentXSidesFormula();
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {TrapezoidVariable.SideA.ordinal(), TrapezoidVariable.SideB.ordinal(), TrapezoidVariable.SideC.ordinal(), TrapezoidVariable.SideD.ordinal()});
		grp = nextGroup(cell);
		row = figure.substituteSegmentXSides(
			sideA, sideB, sideC, sideD);
		grp.addNormalized(new Item(row));
		
		Expression exp1 = Expression2.multiplyTerms(
				sideA, 
				Expression2.product(sideB, new RationalExpr(-1))
				);
		// This builds x = ((a − b)² + c² − d²) / (2(a − b)). It follows from c² = x² + h², d² = y²
		// + h² and y = a − b − x. For example, a = 10, b = 4, c = 5 and d² = 25 give (36 + 25 −
		// 25) / 12 = 3.
		Expression squared = Expression2.scaleTerm(exp1, new Fraction(2));
		Expression2 exp = new Expression2(
				squared, Expression2.Operator.Addition);
		exp.addTerm(Expression2.scaleTerm(sideC, new Fraction(2)));
		exp.addTerm(Expression2.product(Expression2.scaleTerm(sideD, new Fraction(2)), 
				new RationalExpr(-1)));
		exp.reset();
		Expression2 exp2 = new Expression2(exp, Expression2.Operator.Division);
		exp2.addTerm(Expression2.product(exp1, new RationalExpr(2)));
		segmentX = exp2;
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = figure.formatResult(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}	
	
	
	public void solveSideBFromPerimeter() {
		if (kind != TriangleKind.Isosceles
				|| !(figure instanceof TrapezoidFormulas2)) {
			return;
		}
		// This local copy shadows the field only to reach the TrapezoidFormulas2 methods. It is
		// the same object as this.figure.
		TrapezoidFormulas2 figure = (TrapezoidFormulas2)this.figure;
		if (perimeter == null
				|| segmentX == null
				|| sideC == null) {
			return;
		}
		int cell = TrapezoidVariable.SideB.ordinal();
		beginSolution(cell);
		ItemGroup grp1 = nextGroup(cell);
		grp1.addNormalized(
			new Item(figure.sideBFormula()));
		addDependencies(cell, new int[] {TrapezoidVariable.SideC.ordinal(), TrapezoidVariable.SegmentX.ordinal(), TrapezoidVariable.Perimeter.ordinal()});
		grp1 = nextGroup(cell);
		grp1.addNormalized(new Item(
				figure.substituteSideB(perimeter, sideC, segmentX)));
		// For an isosceles trapezoid, P = a + b + 2c and a = b + 2x, so b = (P − 2c − 2x) / 2. For
		// example, P = 24, c = 5 and x = 3 give (24 − 10 − 6) / 2 = 4.
		Expression2 exp = new Expression2(
				perimeter.clone(), Expression2.Operator.Addition);
		exp.addTerm(Expression2.product(sideC, new RationalExpr(-2)));
		exp.addTerm(Expression2.product(segmentX, new RationalExpr(-2)));
		Expression result = Expression2.product(exp, new RationalExpr(1, 2));
		grp1 = nextGroup(cell);
		String[] lines = this.figure.formatResult(cell, result);
		grp1.addNormalized(new Item(lines));
		setCellValue(cell, result);
		endSolution(cell);
	}
	
	
	public boolean classifyTrapezoid() {
		
		// A right trapezoid keeps its current model and counts as specialised. Every type other
		// than the plain trapezoid is rejected before kind is touched.
		if (shapeType == ShapeType.RightTrapezoid) {
			return true;
		} else if (shapeType != ShapeType.Trapezoid) {
			return false;
		}
		
		// kind is cleared first, so it stays null when no special case matches.
		kind = null;
		// Equal angles of zero would pass the equality test on a degenerate figure, so zero is
		// excluded explicitly.
		if (alpha != null && beta != null 
				&& MathUtils.isApproxEqual(alpha.getValue(), beta.getValue())
				&& !MathUtils.isApproxEqual(alpha.getValue(), 0.0)
				&& !MathUtils.isApproxEqual(beta.getValue(), 0.0)) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (sideC != null && sideD != null 
				&& MathUtils.isApproxEqual(sideC.getValue(), sideD.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (segmentX != null && segmentY != null
				&& MathUtils.isApproxEqual(segmentX.getValue(), segmentY.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (diagonal1 != null && diagonal2 != null
				&& MathUtils.isApproxEqual(diagonal1.getValue(), diagonal2.getValue())) {
			kind = TriangleKind.Isosceles;
			figure = new TrapezoidFormulas2(TrapezoidFormulas2.buildDefinitions(true));
		} else if (beta != null && MathUtils.isApproxEqual(beta.getValue(), 90.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Beta, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Beta, true));
		} else if (sideD != null 
				&& height != null
				&& MathUtils.isApproxEqual(sideD.getValue(), height.getValue())) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Beta, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Beta, true));
		} else if (segmentY != null
				&& MathUtils.isApproxEqual(segmentY.getValue(), 0.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Beta, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Beta, true));
		} else if (alpha != null
				&& MathUtils.isApproxEqual(alpha.getValue(), 90.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Alpha, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Alpha, true));
		} else if (sideC != null
				&& height != null
				&& MathUtils.isApproxEqual(sideC.getValue(), height.getValue())) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Alpha, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Alpha, true));
		} else if (segmentX != null
				&& MathUtils.isApproxEqual(segmentX.getValue(), 0.0)) {
			kind = TriangleKind.Right;
			figure = new TrapezoidFormulas(
				TrapezoidVariable.Alpha, TrapezoidFormulas.buildParameters(
					TrapezoidVariable.Alpha, true));
		} else {
			// With no special case, a specialised model chosen on an earlier call is swapped back
			// to activeModel.
			if (figure instanceof TrapezoidFormulas
				|| figure instanceof TrapezoidFormulas2) {
				figure = activeModel;
			}
			return false;
		}
		return true;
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


	public Expression getHeight() {
		return height;
	}
	
	
	public Expression getSegmentX() {
		return segmentX;
	}
	
	
	public Expression getSegmentY() {
		return segmentY;
	}
	

	@Override
	public void setSecondInput(Expression segmentX) {
		// prev is read before the super call, so the notification pairs the area value from before
		// the change with the new one.
		Expression prev = area;
		super.setSecondInput(segmentX);
		notifyChanged(TrapezoidVariable.Area.ordinal(), area, prev);
	}
	
	
	public Expression getSideA() {
		return sideA;
	}
	
	
	/**
	 * @param layer the variable to solve for; valid values are
	 * <code>SideA / SideB / SegmentX / SegmentY</code>
	 */
	public void solveUnknownFromSide(
			TrapezoidVariable layer) {
		TrapezoidVariable v1 = null, v2 = null, v3 = null;
		// Only the four listed layers are accepted. Any other layer leaves v1 null when
		// v1.ordinal() is read below.
		switch (layer) {
		case SideA:
			v1 = TrapezoidVariable.SideB;
			v2 = TrapezoidVariable.SegmentX;
			v3 = TrapezoidVariable.SegmentY;
			break;
		case SideB:
			v1 = TrapezoidVariable.SideA;
			v2 = TrapezoidVariable.SegmentX;
			v3 = TrapezoidVariable.SegmentY;
			break;
		case SegmentX:
			v1 = TrapezoidVariable.SideA;
			v2 = TrapezoidVariable.SideB;
			v3 = TrapezoidVariable.SegmentY;
			break;
		case SegmentY:
			v1 = TrapezoidVariable.SideA;
			v2 = TrapezoidVariable.SideB;
			v3 = TrapezoidVariable.SegmentX;
			break;
		}
		Expression val1 = getCellValue(v1.ordinal());
		Expression val2 = getCellValue(v2.ordinal());
		Expression val3 = getCellValue(v3.ordinal());
		if (val1 == null || val2 == null || val3 == null) {
			return;
		}
		int i = layer.ordinal();
		beginSolution(i);
		ItemGroup c = nextGroup(i);
		c.addNormalized(new Item(figure.baseRelationFormula(i)));
		addDependencies(i, new int[] {v1.ordinal(), v2.ordinal(), v3.ordinal()});
		Expression2 result;
		c = nextGroup(i);
		c.addNormalized(new Item(figure.substituteBaseRelation(i, val1, val2, val3)));
		// The base relation is a = b + x + y. SideA is the sum of the other three, and every other
		// unknown is a − v2 − v3. For example, a = 10, b = 4 and x = 3 give y = 3.
		result = new Expression2(
				val1.clone(), Expression2.Operator.Addition);
		if (layer == TrapezoidVariable.SideA) {
			result.addTerm(val2.clone());
			result.addTerm(val3.clone());
		} else {
			result.addTerm(Expression2.product(val2, new RationalExpr(-1)));
			result.addTerm(Expression2.product(val3, new RationalExpr(-1)));
		}
		result.reset();
		c = nextGroup(i);
		c.addNormalized(new Item(figure.formatResult(i, result)));
		setCellValue(i, result);
		endSolution(i);
	}
	
	
	public Expression getSideB() {
		return sideB;
	}


	@Override
	public void clear() {
		sideA = null;
		sideB = null;
		sideC = null;
		sideD = null;
		diagonal1 = null;
		diagonal2 = null;
		area = null;
		perimeter = null;
		// On a right trapezoid, alpha and segmentX survive clear(). Every other value is dropped.
		if (shapeType != ShapeType.RightTrapezoid) {
			alpha = null;
		}
		beta = null;
		height = null;
		if (shapeType != ShapeType.RightTrapezoid) {
			segmentX = null;
		}
		segmentY = null;
		lastSolved = null;
		// The fields are cleared before the superclass runs its own clear().
		super.clear();
	}


	@Override
	protected Report createReport(int index, Expression value) {
		// The report range collapses to the single computed value. It is null when there is no
		// value.
		return buildReport(index, value,
				value != null ? new Range(value.getValue()) : null, false);
	}
	
	
	public Expression getSideC() {
		return sideC;
	}
	
	
	public void setAndMark(int index, Expression value) {
        setCellValue(index, value);

        // The value is stored even when null, but only a non-null value is marked as given. The
        // contains check keeps givenCells free of duplicates.
        if (value == null) return;
        if (!givenCells.contains(index)) {
            givenCells.add(index);
        }
    }
	
	
	public Expression getSideD() {
		return sideD;
	}
	
	
	public void solveIsoscelesFromSide(TrapezoidVariable layer) {
		if (kind != TriangleKind.Isosceles
				|| !(figure instanceof TrapezoidFormulas2)) {
			return;
		}
		TrapezoidFormulas2 figure = (TrapezoidFormulas2)this.figure;
		// Every layer other than SideA is treated as base b.
		Expression sideQ = layer == TrapezoidVariable.SideA ?
				sideA :
					sideB;
		if (sideQ == null
				|| sideC == null
				|| diagonal1 == null) { return; }
		int cell = TrapezoidVariable.SegmentX.ordinal();
		beginSolution(cell);
		TriangleCalculator tt = getAngleCalculator(TrapezoidVariable.Beta);
		ItemGroup grp = nextGroup(cell);
		FormattedRow row = tt.solutionFor(
				triangleIndexFor(TrapezoidVariable.Beta, TrapezoidVariable.Height));
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		tt = null;
		// Only SideA and SideB pick a triangle. Any other layer leaves tt null when solutionFor is
		// called below.
		if (layer == TrapezoidVariable.SideA) {
			updateSegmentXDiagonalTriangle();
			tt = (TriangleCalculator)segmentXDiagonalTriangle.getShape();
		} else if (layer == TrapezoidVariable.SideB) {
			updateSegmentXTriangle();
			tt = (TriangleCalculator)segmentXTriangle.getShape();
		}
		grp = nextGroup(cell);
		row = tt.solutionFor(TriangleProperty.SideA.ordinal());
		applyLabels(row, tt.getLabels());
		grp.addNormalized(new Item(row));
		grp = nextGroup(cell);
		row = figure.segmentXFormula(layer.ordinal());
		grp.addNormalized(new Item(row));
		addDependencies(cell, new int[] {layer.ordinal(), TrapezoidVariable.SideC.ordinal(), TrapezoidVariable.Diagonal1.ordinal()});
		grp = nextGroup(cell);
		row = figure.substituteSegmentX(layer.ordinal(), sideQ, sideC, diagonal1);
		grp.addNormalized(new Item(row));
		Expression2 exp;
		// For base a the diagonal spans a − x horizontally, so c² − d₁² = 2ax − a² and x = (a² +
		// c² − d₁²) / (2a). For example, a = 10, c = 5 and d₁² = 65 give (100 + 25 − 65) / 20 = 3.
		if (layer == TrapezoidVariable.SideA) {
			exp = new Expression2(Expression2.scaleTerm(sideA, new Fraction(2)), 
					Expression2.Operator.Addition);
			Expression t = Expression2.scaleTerm(sideC, new Fraction(2));
			exp.addTerm(t);
			t = Expression2.product(Expression2.scaleTerm(diagonal1, new Fraction(2)), 
					new RationalExpr(-1));
			exp.addTerm(t);
			exp.reset();
		} else {
			Expression first = Expression2.scaleTerm(diagonal1, new Fraction(2));
			exp = new Expression2(first, Expression2.Operator.Addition);
			Expression t = Expression2.product(
				Expression2.scaleTerm(sideC, new Fraction(2)),
				new RationalExpr(-1));
			exp.addTerm(t
			);
			t = Expression2.product(
				Expression2.scaleTerm(sideB, new Fraction(2)),
				new RationalExpr(-1));
			exp.addTerm(t
			);
			exp.reset();
		}
		Expression2 exp1;
		exp1 = new Expression2(exp, Expression2.Operator.Division);
		Expression t = Expression2.product(sideQ, new RationalExpr(2));
		exp1.addTerm(t);
		segmentX = exp1;
		segmentX.reset();
		grp = nextGroup(cell);
		String[] lines = this.figure.formatResult(cell, segmentX);
		grp.addNormalized(new Item(lines));
		endSolution(cell);
	}
	
	
	public void setAlpha(Expression p) {
		Expression prev = alpha;
		alpha = p;
		// The flag is set on the passed object itself, so the caller's expression is changed too.
		if (alpha != null)
			alpha.setNegative(true);
		notifyChanged(TrapezoidVariable.Alpha.ordinal(), alpha, prev);
	}
	
	
	public void setBeta(Expression p) {
		Expression prev = beta;
		beta = p;
		// The flag is set on the passed object itself, as in setAlpha.
		if (beta != null)
			beta.setNegative(true);
		notifyChanged(TrapezoidVariable.Beta.ordinal(), beta, prev);
	}
	
	
	/**
	 * The parameter is stored in diagonal1 whatever its name.
	 */
	public void setDiagonal1(Expression diagonal2) {
		Expression prev = diagonal1;
		diagonal1 = diagonal2;
		notifyChanged(TrapezoidVariable.Diagonal1.ordinal(), diagonal1, prev);
	}


	/**
	 * The parameter is stored in diagonal2 whatever its name.
	 */
	public void setDiagonal2(Expression diagonal1) {
		Expression prev = diagonal2;
		diagonal2 = diagonal1;
		notifyChanged(TrapezoidVariable.Diagonal2.ordinal(), diagonal2, prev);
	}


	public void setHeight(Expression height) {
		Expression prev = this.height;
		this.height = height;
		notifyChanged(TrapezoidVariable.Height.ordinal(), this.height, prev);
	}
	

	public void setSegmentX(Expression segmentX) {
		Expression prev = this.segmentX;
		this.segmentX = segmentX;
		notifyChanged(TrapezoidVariable.SegmentX.ordinal(), this.segmentX, prev);
	}


	public void setSegmentY(Expression segmentY) {
		Expression prev = this.segmentY;
		this.segmentY = segmentY;
		notifyChanged(TrapezoidVariable.SegmentY.ordinal(), this.segmentY, prev);
	}
	
	
	public void setSideA(Expression p) {
		Expression prev = sideA;
		sideA = p;
		notifyChanged(TrapezoidVariable.SideA.ordinal(), sideA, prev);
	}
	
	
	public void setSideB(Expression p) {
		Expression prev = sideB;
		sideB = p;
		notifyChanged(TrapezoidVariable.SideB.ordinal(), sideB, prev);
	}


	public void setSideC(Expression p) {
		Expression prev = sideC;
		sideC = p;
		notifyChanged(TrapezoidVariable.SideC.ordinal(), sideC, prev);
	}


	public void setSideD(Expression p) {
		Expression prev = sideD;
		sideD = p;
		notifyChanged(TrapezoidVariable.SideD.ordinal(), sideD, prev);
	}


	@Override
	public void resetCaches() {
		// Only fields whose cells are listed as derived are nulled, so values the user gave
		// remain. This runs while derivedCells still holds them, before the superclass reset.
		for (int i : derivedCells) {
			TrapezoidVariable var = TrapezoidVariable.values()[i];
			switch (var) {
			case SideA:
				sideA = null;
				break;
			case SideB:
				sideB = null;
				break;
			case SideC:
				sideC = null;
				break;
			case SideD:
				sideD = null;
				break;
			case Diagonal1:
				diagonal1 = null;
				break;
			case Diagonal2:
				diagonal2 = null;
				break;
			case Area:
				area = null;
				break;
			case Perimeter:
				perimeter = null;
				break;
			case Alpha:
				alpha = null;
				break;
			case Beta:
				beta = null;
				break;
			case Height:
				height = null;
				break;
			case SegmentX:
				segmentX = null;
				break;
			case SegmentY:
				segmentY = null;
				break;
			default: break;
			}
		}
		super.resetCaches();
	}


	@Override
	public String getDisplayName() {
		if (shapeType == ShapeType.RightTrapezoid) {
			return Translator.translate("Trapez prostokątny");
		} else if (shapeType == ShapeType.IsoscelesTrapezoid) {
			return Translator.translate("Trapez równoramienny");
		}
		return Translator.translate("Trapez");
	}


	@Override
	protected void onChanged() {
		
		prepareSolving();

		// These are copies, so the growth of b in the loop below never changes givenCells or
		// derivedCells.
		ArrayList<Integer> b = (ArrayList<Integer>)givenCells.clone();
		b.addAll((ArrayList<Integer>)derivedCells.clone());
		boolean solved = false;
		// once the last solved variable has been derived again, the loop ends
		boolean lastDone = false;
		boolean t;
		// A pass solves lastSolved first if it can be derived and then ends the loop. Otherwise it
		// tries every variable in a fixed order, resolving elements between attempts. The loop
		// repeats only while at least one variable was solved in the pass.
		do {
			solved = resolveElements(solved, b);
			if (lastSolved != null && canDerive(lastSolved, b)) {
				solve(lastSolved.ordinal());
				lastDone = true;
			}
			if (!lastDone) {
				t = false;
				if (canDerive(TrapezoidVariable.Alpha, b)) {
					solve(TrapezoidVariable.Alpha.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Beta, b)) {
					solve(TrapezoidVariable.Beta.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SideA, b)) {
					solve(TrapezoidVariable.SideA.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SideB, b)) {
					solve(TrapezoidVariable.SideB.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SideC, b)) {
					solve(TrapezoidVariable.SideC.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SideD, b)) {
					solve(TrapezoidVariable.SideD.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SegmentX, b)) {
					solve(TrapezoidVariable.SegmentX.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.SegmentY, b)) {
					solve(TrapezoidVariable.SegmentY.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Area, b)) {
					solve(TrapezoidVariable.Area.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Perimeter, b)) {
					solve(TrapezoidVariable.Perimeter.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Height, b)) {
					solve(TrapezoidVariable.Height.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Diagonal1, b)) {
					solve(TrapezoidVariable.Diagonal1.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				if (canDerive(TrapezoidVariable.Diagonal2, b)) {
					solve(TrapezoidVariable.Diagonal2.ordinal());
					t = true;
				}
				solved = resolveElements(solved, b);
				// This extends b with the cells derived in this pass, so the next pass's canDerive
				// checks see them.
				b.addAll((ArrayList<Integer>)derivedCells.clone());
			} else {
				t = false;
			}
		} while (t);
	}
}
