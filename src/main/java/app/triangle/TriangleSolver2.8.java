package app.triangle;

import app.core.FormattedRow;
import app.circle.QuadraticSolver;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.MathUtils;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import java.util.ArrayList;

/**
 * Oblicza elementy trapezu prostokątnego i trapezu równoramiennego.
 * Korzysta z solverów trójkątów wyznaczonych przez boki, przekątne i kąty.
 */
public class TriangleSolver2 extends SolverBase
{
	/** Rodzaj trapezu. */
	private TriangleKind kind;

	/** Solver trójkąta z bokiem A, bokiem D i przekątną 1 (kąt Beta). */
	private Figure betaSolver;
	/** Solver trójkąta z bokiem A, bokiem C i przekątną 2 (kąt Alfa). */
	private Figure alphaSolver;

	/** Trójkąt, w którym szukany jest kąt dla Alfa. */
	private Figure alphaTriangle;

	/** Trójkąt, w którym szukany jest kąt dla Beta. */
	private Figure betaTriangle;

	/** Bok a. */
	private Expression sideA;
	/** Bok b. */
	private Expression sideB;
	/** Bok C. */
	private Expression sideC;
	/** Bok D. */
	private Expression sideD;
	/** Przekątna 1. */
	private Expression diagonal1;
	/** Przekątna 2. */
	private Expression diagonal2;
	/** Kąt Alfa. */
	private Expression alpha;
	/** Kąt Beta. */
	private Expression beta;
	/** Wysokość. */
	private Expression height;
	/** Odcinek X. */
	private Expression segmentX;
	/** Odcinek Y. */
	private Expression segmentY;

	/** Model figury. */
	private ShapeModel figure;

	/**
	 * Rozpoznaje figurę i uzupełnia elementy wynikające z jej rodzaju.
	 *
	 * @param b     czy figura jest już rozpoznana
	 * @param known indeksy znanych elementów
	 * @return prawda, gdy figura jest rozpoznana
	 */
	private boolean resolveElements(boolean b, ArrayList<Integer> known)
	{
		// Classification runs only when the figure is not yet recognized, and derivation runs only
		// once it is. A false result leaves known unchanged.
		if (!b)
			b = classifyTrapezoid();
		if (b)
			deriveMissingSides(known);
		return b;
	}

	/**
	 * Uzupełnia elementy wynikające z rodzaju trapezu.
	 * <p>
	 * Dla trapezu prostokątnego: wysokość równa bokowi C lub D (i odwrotnie),
	 * odcinek X lub Y równy zero oraz kąt 90°. Dla trapezu równoramiennego:
	 * przenosi znane wartości między przekątnymi, bokami C i D, kątami Alfa i Beta
	 * oraz odcinkami X i Y.
	 *
	 * @param known aktualne indeksy znanych elementów; zostaną uzupełnione nowymi
	 */
	private void deriveMissingSides(ArrayList<Integer> known)
	{
		// Both the kind and the model's class must match. If either differs, no element is
		// derived.
		if (kind == TriangleKind.Right && figure instanceof RightTrapezoidModel) {
			var rt = (RightTrapezoidModel) figure;
			// The model's type tells which angle is right. With Alfa, side C equals the height and
			// segment X is zero. With Beta, side D equals the height and segment Y is zero.
			if (rt.getType() == Quantity2.Alpha) {
				// A value is copied only from the known member of the pair to the unknown one.
				// When both or neither are known, nothing changes.
				if (known.contains(Quantity2.SideC.ordinal()) && !known.contains(Quantity2.Height.ordinal())) {
					var ordinal = Quantity2.Height.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.SideC.ordinal()));
					// known is extended in place, so the checks further down and the caller see
					// the newly filled index.
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SideC.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				} else if (known.contains(Quantity2.Height.ordinal()) && !known.contains(Quantity2.SideC.ordinal())) {
					var ordinal = Quantity2.SideC.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.Height.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Height.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				// Zero and 90 are filled in only when the element is not already known, so an
				// existing value is kept as it is.
				if (!known.contains(Quantity2.SegmentX.ordinal())) {
					segmentX = new RationalExpr(0L);
					known.add(Quantity2.SegmentX.ordinal());
					markKnown(Quantity2.SegmentX.ordinal());
					var ordinal = Quantity2.SegmentX.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.Alpha.ordinal())) {
					alpha = new RationalExpr(90L);
					known.add(Quantity2.Alpha.ordinal());
					markKnown(Quantity2.Alpha.ordinal());
					var ordinal = Quantity2.Alpha.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
			} else if (rt.getType() == Quantity2.Beta) {
				// This branch mirrors the Alfa branch with side D, segment Y and Beta.
				if (known.contains(Quantity2.SideD.ordinal()) && !known.contains(Quantity2.Height.ordinal())) {
					var ordinal = Quantity2.Height.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.SideD.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SideD.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				} else if (known.contains(Quantity2.Height.ordinal()) && !known.contains(Quantity2.SideD.ordinal())) {
					var ordinal = Quantity2.SideD.ordinal();
					setCellValue(ordinal, getCellValue(Quantity2.Height.ordinal()));
					known.add(ordinal);
					markKnown(ordinal);
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Height.ordinal()), 0, 1));
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.SegmentY.ordinal())) {
					segmentY = new RationalExpr(0L);
					known.add(Quantity2.SegmentY.ordinal());
					markKnown(Quantity2.SegmentY.ordinal());
					var ordinal = Quantity2.SegmentY.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
				if (!known.contains(Quantity2.Beta.ordinal())) {
					beta = new RationalExpr(90L);
					known.add(Quantity2.Beta.ordinal());
					markKnown(Quantity2.Beta.ordinal());
					var ordinal = Quantity2.Beta.ordinal();
					beginSteps(ordinal);
					getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
					endSteps(ordinal);
				}
			}
		} else if (kind == TriangleKind.Isosceles && figure instanceof IsoscelesModel) {
			// In the isosceles trapezoid the diagonals, sides C and D, angles Alfa and Beta, and
			// segments X and Y are equal in pairs. Each pair is filled in from whichever member is
			// known.
			if (known.contains(Quantity2.Diagonal1.ordinal()) && !known.contains(Quantity2.Diagonal2.ordinal())) {
				var ordinal = Quantity2.Diagonal2.ordinal();
				setCellValue(Quantity2.Diagonal2.ordinal(), getCellValue(Quantity2.Diagonal1.ordinal()));
				known.add(Quantity2.Diagonal2.ordinal());
				markKnown(Quantity2.Diagonal2.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Diagonal1.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.Diagonal2.ordinal()) && !known.contains(Quantity2.Diagonal1.ordinal())) {
				var ordinal = Quantity2.Diagonal1.ordinal();
				setCellValue(Quantity2.Diagonal1.ordinal(), getCellValue(Quantity2.Diagonal2.ordinal()));
				known.add(Quantity2.Diagonal1.ordinal());
				markKnown(Quantity2.Diagonal1.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Diagonal2.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}

			// The pairs are handled independently, so one known member is enough for its partner.
			// When both members of a pair are known, they are not compared.
			if (known.contains(Quantity2.SideC.ordinal()) && !known.contains(Quantity2.SideD.ordinal())) {
				var ordinal = Quantity2.SideD.ordinal();
				setCellValue(Quantity2.SideD.ordinal(), getCellValue(Quantity2.SideC.ordinal()));
				known.add(Quantity2.SideD.ordinal());
				markKnown(Quantity2.SideD.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SideC.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.SideD.ordinal()) && !known.contains(Quantity2.SideC.ordinal())) {
				var ordinal = Quantity2.SideC.ordinal();
				setCellValue(Quantity2.SideC.ordinal(), getCellValue(Quantity2.SideD.ordinal()));
				known.add(Quantity2.SideC.ordinal());
				markKnown(Quantity2.SideC.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SideD.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}
			if (known.contains(Quantity2.Alpha.ordinal()) && !known.contains(Quantity2.Beta.ordinal())) {
				var ordinal = Quantity2.Beta.ordinal();
				setCellValue(Quantity2.Beta.ordinal(), getCellValue(Quantity2.Alpha.ordinal()));
				known.add(Quantity2.Beta.ordinal());
				markKnown(Quantity2.Beta.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Alpha.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.Beta.ordinal()) && !known.contains(Quantity2.Alpha.ordinal())) {
				var ordinal = Quantity2.Alpha.ordinal();
				setCellValue(Quantity2.Alpha.ordinal(), getCellValue(Quantity2.Beta.ordinal()));
				known.add(Quantity2.Alpha.ordinal());
				markKnown(Quantity2.Alpha.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.Beta.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}

			if (known.contains(Quantity2.SegmentX.ordinal()) && !known.contains(Quantity2.SegmentY.ordinal())) {
				var ordinal = Quantity2.SegmentY.ordinal();
				setCellValue(Quantity2.SegmentY.ordinal(), getCellValue(Quantity2.SegmentX.ordinal()));
				known.add(Quantity2.SegmentY.ordinal());
				markKnown(Quantity2.SegmentY.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SegmentX.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			} else if (known.contains(Quantity2.SegmentY.ordinal()) && !known.contains(Quantity2.SegmentX.ordinal())) {
				var ordinal = Quantity2.SegmentX.ordinal();
				setCellValue(Quantity2.SegmentX.ordinal(), getCellValue(Quantity2.SegmentY.ordinal()));
				known.add(Quantity2.SegmentX.ordinal());
				markKnown(Quantity2.SegmentX.ordinal());
				beginSteps(ordinal);
				getSteps(ordinal).addNormalized(new Item(figure.formatEquals(Measures.getSymbol(ordinal), Quantity2.SegmentY.ordinal()), 0, 1));
				getSteps(ordinal).addNormalized(new Item(figure.formatValue(Measures.getSymbol(ordinal), getCellValue(ordinal)), 0, 1));
				endSteps(ordinal);
			}
		}
	}

	/**
	 * Tworzy równanie kwadratowe w postaci standardowej.
	 * <p>
	 * Współczynnik przy najwyższej potędze wynosi 1, drugi to <code>c - a</code>,
	 * trzeci powstaje z <code>b</code> i liczby 2.
	 *
	 * @param index indeks elementu, którego symbol staje się niewiadomą
	 * @param a     wyrażenie odejmowane w drugim współczynniku
	 * @param b     wyrażenie użyte w trzecim współczynniku
	 * @param c     wyrażenie, od którego odejmowane jest <code>a</code>
	 * @return uzupełniony solver kwadratowy
	 */
	private QuadraticSolver createConstraint(int index, Expression a, Expression b, Expression c)
	{
		var solver = new QuadraticSolver(QuadraticSolver.FormType.Standard);
		solver.getVariable().setSymbol(Measures.getSymbol(index));
		solver.setA(new RationalExpr(1L));
		// Builds x² + (c − a)x + 2b, with the symbol of index as x. For example, a = 5, b = 3 and
		// c = 2 give x² − 3x + 6.
		solver.setB(Expression2.add(c, Expression2.negate(a)));
		solver.setC(Expression2.multiply(b, new RationalExpr(2L)));
		return solver;
	}

	/**
	 * Wyznacza kąt z funkcji trygonometrycznej dwóch znanych odcinków.
	 * <p>
	 * Wysokość z bokiem C lub D daje sinus, odcinek X lub Y z bokiem C lub D daje
	 * cosinus, wysokość z odcinkiem X lub Y daje tangens. Kąt liczony jest funkcją
	 * odwrotną z ilorazu odcinków i staje się nową wartością komórki.
	 *
	 * @param target szukany kąt
	 * @param s11    pierwszy znany odcinek (licznik)
	 * @param s0     drugi znany odcinek (mianownik)
	 */
	public void applyTrigRule(Quantity2 target, Quantity2 s11, Quantity2 s0)
	{
		Expression t;
		Expression x;
		String y;
		TrigFunction.Kind trigFn = null;
		// Only these pairs are accepted. Sin takes height over side C or D. Cos takes segment X
		// over side C, or segment Y over side D. Tg takes height over segment X or Y. Any other
		// pair, including segment X over side D, leaves t and x null.
		if ((s0 == Quantity2.SideC && s11 == Quantity2.Height) || (s0 == Quantity2.SideD && s11 == Quantity2.Height)) {
			trigFn = TrigFunction.Sin;
			t = height;
			x = s0 == Quantity2.SideC ? sideC : sideD;
			y = "sin";
		} else if ((s0 == Quantity2.SideC && s11 == Quantity2.SegmentX) || (s0 == Quantity2.SideD && s11 == Quantity2.SegmentY)) {
			trigFn = TrigFunction.Cos;
			t = s11 == Quantity2.SegmentX ? segmentX : segmentY;
			x = s0 == Quantity2.SideC ? sideC : sideD;
			y = "cos";
		} else if ((s0 == Quantity2.SegmentX && s11 == Quantity2.Height) || (s0 == Quantity2.SegmentY && s11 == Quantity2.Height)) {
			trigFn = TrigFunction.Tg;
			t = height;
			x = s0 == Quantity2.SegmentX ? segmentX : segmentY;
			y = "tg";
		} else {
			t = null;
			x = null;
			y = null;
		}
		// Returning here happens before beginSteps, so an unsupported pair, or a pair whose field
		// is still null, adds no steps and sets no value.
		if (t == null || x == null)
			return;

		int ordinal = target.ordinal();
		beginSteps(ordinal);
		var formula = buildFormula(target);
		var definitionSteps = getSteps(ordinal);
		// The steps for the target follow a fixed order: the function's definition, the two
		// inputs, the substitution, the ratio and the resulting angle.
		FormattedRow definition = formula.trigFormulaDefault(mapSideIndex(target, target), trigFn);
		configureRow(definition, formula.getContext());
		definitionSteps.addNormalized(new Item(definition));
		addInputs(ordinal, new int[]{s11.ordinal(), s0.ordinal()});
		var substitutionSteps = getSteps(ordinal);
		substitutionSteps.addNormalized(new Item(formula.trigFormula(mapSideIndex(target, target), trigFn, t, x)));
		var numerator = t.clone();
		// The ratio is s11 over s0, numerator over denominator. For example, height 3 and side C 6
		// simplify to 1/2 before the inverse function is applied.
		var ratio = new Expression2(numerator, Expression2.Operator.Division);
		ratio.setRight(x.clone());
		ratio.simplify();
		var ratioSteps = getSteps(ordinal);
		String[] ratioLines = formula.ratioFormula(mapSideIndex(target, target), ratio, y);
		ratioSteps.addNormalized(new Item(ratioLines));
		// The inverse function takes the numeric value of the simplified ratio. The stored angle
		// is therefore built from a double, not kept symbolic.
		Expression angle = RationalExpr.fromDouble(MathUtils.inverseTrig(trigFn, ratio.getValue()));
		angle.setNegative(true);
		var resultSteps = getSteps(ordinal);
		String[] resultLines = figure.formatResult(ordinal, angle);
		resultSteps.addNormalized(new Item(resultLines));
		// The computed angle replaces the target's cell value even if that cell already held one.
		setCellValue(ordinal, angle);
		endSteps(ordinal);
	}

	/**
	 * Wyznacza kąt Alfa lub Beta z trzech boków trójkąta z przekątną.
	 * <p>
	 * Alfa: bok A, bok C i przekątna 2; Beta: bok A, bok D i przekątna 1.
	 * Gdy solver trójkąta potrzebował więcej niż jednego kroku, dołącza jego kroki.
	 *
	 * @param target szukany kąt
	 */
	public void solveAngle(Quantity2 target)
	{
		int ordinal = target.ordinal();
		if (target == Quantity2.Alpha && sideA != null && sideC != null && diagonal2 != null) {
			// The Alfa angle is solved in the triangle with side A, side C and diagonal 2. All
			// three must be non-null, otherwise nothing happens.
			updateDiagonalTriangle2();
			var label = toLabelFour(target);
			alphaSolver.setTarget(label);
			alphaSolver.setAutoSolve(false);
			alphaSolver.setValue(toLabelFour(Quantity2.SideC).ordinal(), sideC);
			alphaSolver.setValue(toLabelFour(Quantity2.SideA).ordinal(), sideA);
			// Auto-solve is switched back on before the last input. Solving is therefore triggered
			// by the diagonal 2 assignment, when side C, side A and diagonal 2 are all set. Inputs
			// added after this line would arrive after that solve.
			alphaSolver.setAutoSolve(true);
			alphaSolver.setValue(toLabelFour(Quantity2.Diagonal2).ordinal(), diagonal2);
			// A null value means the triangle gave no result for the target. The method then
			// returns before beginSteps, so no step group is opened and the cell keeps its value.
			if (alphaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaSolver.getStep(label.ordinal(), 0));
			// When the triangle produced a single step, only that step is shown. When it produced
			// more, the three inputs are listed and the triangle's whole step group is appended.
			if (alphaSolver.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{Quantity2.SideA.ordinal(), Quantity2.SideC.ordinal(), Quantity2.Diagonal2.ordinal()});
				appendSteps(ordinal, alphaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, alphaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		} else if (target == Quantity2.Beta && sideA != null && sideD != null && diagonal1 != null) {
			// Beta uses its own triangle of side A, side D and diagonal 1. The same order applies:
			// auto-solve is off for the first two inputs and on for the third.
			updateDiagonalTriangle1();
			var label = toLabelTwo(target);
			betaSolver.setTarget(label);
			betaSolver.setAutoSolve(false);
			betaSolver.setValue(toLabelTwo(Quantity2.SideD).ordinal(), sideD);
			betaSolver.setValue(toLabelTwo(Quantity2.SideA).ordinal(), sideA);
			betaSolver.setAutoSolve(true);
			betaSolver.setValue(toLabelTwo(Quantity2.Diagonal1).ordinal(), diagonal1);
			if (betaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaSolver.getStep(label.ordinal(), 0));
			if (betaSolver.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{Quantity2.SideA.ordinal(), Quantity2.SideD.ordinal(), Quantity2.Diagonal1.ordinal()});
				appendSteps(ordinal, betaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, betaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		}
	}

	/**
	 * Wyznacza kąt z trzech innych znanych kątów w trójkącie dla Alfa lub Beta.
	 * <p>
	 * Kąty Alfa i Beta trapezu zamieniane są na <code>180 - kąt</code> przed
	 * podaniem do solvera trójkąta; tak samo przeliczany jest wynik, gdy szukany
	 * jest kąt odpowiadający Alfa lub Beta.
	 *
	 * @param target     szukany kąt
	 * @param solverType <code>Quantity2.Alpha</code> / <code>Beta</code> — który trójkąt rozwiązać
	 * @param first      pierwszy znany kąt
	 * @param second     drugi znany kąt
	 * @param third      trzeci znany kąt
	 */
	public void solveThreeAngles(Quantity2 target, Quantity2 solverType, Quantity2 first, Quantity2 second, Quantity2 third)
	{
		// Each of the three input angles is read from its cell and converted when it is Alfa or
		// Beta. Only then are the inputs checked.
		int ordinal = target.ordinal();

		Expression firstValue;
		Expression secondValue;

		firstValue = getCellValue(first.ordinal());
		if (first == Quantity2.Alpha || first == Quantity2.Beta) {
			// Alfa and Beta are trapezoid angles, so they enter the triangle as 180 minus their
			// value. For example, Alfa 70 is passed to the triangle as 110. The same conversion is
			// repeated for the second and third inputs.
			firstValue = Expression2.add(new RationalExpr(180L), Expression2.negate(firstValue));
			firstValue.setNegative(true);
		}
		secondValue = getCellValue(second.ordinal());
		if (second == Quantity2.Alpha || second == Quantity2.Beta) {
			secondValue = Expression2.add(new RationalExpr(180L), Expression2.negate(secondValue));
			secondValue.setNegative(true);
		}
		var thirdValue = getCellValue(third.ordinal());
		if (third == Quantity2.Alpha || third == Quantity2.Beta) {
			thirdValue = Expression2.add(new RationalExpr(180L), Expression2.negate(thirdValue));
			thirdValue.setNegative(true);
		}

		if (solverType == Quantity2.Alpha) {
			// If any of the three inputs is missing, the method ends before any step group is
			// opened.
			if (firstValue == null || secondValue == null || thirdValue == null)
				return;
			updateAlphaTriangle();
			var label = toLabelOne(target);
			alphaTriangle.setTarget(label);
			alphaTriangle.setAutoSolve(false);
			alphaTriangle.setValue(toLabelOne(first).ordinal(), firstValue);
			alphaTriangle.setValue(toLabelOne(second).ordinal(), secondValue);
			alphaTriangle.setAutoSolve(true);
			alphaTriangle.setValue(toLabelOne(third).ordinal(), thirdValue);
			if (alphaTriangle.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaTriangle.getStep(label.ordinal(), 0));
			if (alphaTriangle.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
				appendSteps(ordinal, alphaTriangle.getStepGroup(label.ordinal()), 0);
			}
			var result = alphaTriangle.getValue(label.ordinal());
			if (ordinal == EquationKey.Alpha.ordinal()) {
				// Only when the target is Alfa is the triangle angle turned back into a trapezoid
				// angle, so a triangle result of 110 is stored as 70. Any other target is stored
				// exactly as the triangle returns it.
				result = Expression2.add(new RationalExpr(180L), Expression2.negate(result));
				result.setNegative(true);
			}
			setCellValue(ordinal, result);
			// The formatted result row is added after the triangle's steps and shows the converted
			// value when the target is Alfa.
			getSteps(ordinal).addNormalized(new Item(figure.formatResult(ordinal, result)));
			endSteps(ordinal);
		} else if (solverType == Quantity2.Beta) {
			// This branch mirrors the Alfa branch for the triangle behind Beta, using the
			// toLabelThree labels.
			if (firstValue == null || secondValue == null || thirdValue == null)
				return;
			updateBetaTriangle();
			var label = toLabelThree(target);
			betaTriangle.setTarget(label);
			betaTriangle.setAutoSolve(false);
			betaTriangle.setValue(toLabelThree(first).ordinal(), firstValue);
			betaTriangle.setValue(toLabelThree(second).ordinal(), secondValue);
			betaTriangle.setAutoSolve(true);
			betaTriangle.setValue(toLabelThree(third).ordinal(), thirdValue);
			if (betaTriangle.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaTriangle.getStep(label.ordinal(), 0));
			if (betaTriangle.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), third.ordinal()});
				appendSteps(ordinal, betaTriangle.getStepGroup(label.ordinal()), 0);
			}
			var result = betaTriangle.getValue(label.ordinal());
			if (ordinal == EquationKey.Beta.ordinal()) {
				// This is the same conversion back for Beta. The test compares against an
				// EquationKey ordinal, so it holds only while EquationKey.Beta has the same
				// ordinal as Quantity2.Beta.
				result = Expression2.add(new RationalExpr(180L), Expression2.negate(result));
				result.setNegative(true);
			}
			setCellValue(ordinal, result);
			getSteps(ordinal).addNormalized(new Item(figure.formatResult(ordinal, result)));
			endSteps(ordinal);
		}
	}

	/**
	 * Wyznacza bok lub przekątną z dwóch pozostałych elementów trójkąta i kąta Alfa lub Beta.
	 * <p>
	 * Alfa: trójkąt z bokiem A, bokiem C i przekątną 2; Beta: trójkąt z bokiem A,
	 * bokiem D i przekątną 1.
	 *
	 * @param target szukany element
	 * @param s      <code>Alpha</code> / <code>Beta</code> — który trójkąt rozwiązać
	 */
	public void solveUnknown(Quantity2 target, Quantity2 s)
	{
		int ordinal = target.ordinal();
		if (s == Quantity2.Alpha) {
			Expression firstValue;
			Expression secondValue;
			Quantity2 first = null;
			Quantity2 second;
			// The target decides which two of side A, side C and diagonal 2 are the inputs. Any
			// other target returns at once.
			if (target == Quantity2.Diagonal2) {
				firstValue = sideA;
				first = Quantity2.SideA;
				second = Quantity2.SideC;
				secondValue = sideC;
			} else if (target == Quantity2.SideA) {
				first = Quantity2.Diagonal2;
				second = Quantity2.SideC;
				firstValue = diagonal2;
				secondValue = sideC;
			} else if (target == Quantity2.SideC) {
				first = Quantity2.SideA;
				second = Quantity2.Diagonal2;
				firstValue = sideA;
				secondValue = diagonal2;
			} else
				return;

			// Alfa is always the third input and is required. Without it the triangle is not
			// touched.
			if (firstValue == null || secondValue == null || alpha == null)
				return;

			var firstLabel = toLabelFour(first);
			var secondLabel = toLabelFour(second);
			var label = toLabelFour(target);
			updateDiagonalTriangle2();
			alphaSolver.setTarget(label);
			alphaSolver.setAutoSolve(false);
			alphaSolver.setValue(firstLabel.ordinal(), firstValue);
			alphaSolver.setValue(secondLabel.ordinal(), secondValue);
			alphaSolver.setAutoSolve(true);
			// Alfa is set last, after auto-solve is back on, so the triangle solves only once both
			// sides and the angle are present.
			alphaSolver.setValue(toLabelFour(Quantity2.Alpha).ordinal(), alpha);
			if (alphaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(alphaSolver.getStep(label.ordinal(), 0));
			if (alphaSolver.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), Quantity2.Alpha.ordinal()});
				appendSteps(ordinal, alphaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, alphaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		} else if (s == Quantity2.Beta) {
			Expression firstValue;
			Expression secondValue;
			Quantity2 first = null;
			Quantity2 second;
			// The target decides which two of side A, side D and diagonal 1 are the inputs, with
			// Beta as the required third. Any other target returns.
			if (target == Quantity2.Diagonal1) {
				first = Quantity2.SideA;
				second = Quantity2.SideD;
				firstValue = sideA;
				secondValue = sideD;
			} else if (target == Quantity2.SideA) {
				first = Quantity2.Diagonal1;
				second = Quantity2.SideD;
				firstValue = diagonal1;
				secondValue = sideD;
			} else if (target == Quantity2.SideD) {
				first = Quantity2.SideA;
				second = Quantity2.Diagonal1;
				firstValue = sideA;
				secondValue = diagonal1;
			} else
				return;

			if (firstValue == null || secondValue == null || beta == null)
				return;

			var firstLabel = toLabelTwo(first);
			var secondLabel = toLabelTwo(second);
			var label = toLabelTwo(target);
			updateDiagonalTriangle1();
			betaSolver.setTarget(label);
			betaSolver.setAutoSolve(false);
			betaSolver.setValue(firstLabel.ordinal(), firstValue);
			betaSolver.setValue(secondLabel.ordinal(), secondValue);
			betaSolver.setAutoSolve(true);
			// Beta is set last, after auto-solve is back on, for the same reason as Alfa above.
			betaSolver.setValue(toLabelTwo(Quantity2.Beta).ordinal(), beta);
			if (betaSolver.getValue(label.ordinal()) == null)
				return;
			beginSteps(ordinal);
			getSteps(ordinal).addNormalized(betaSolver.getStep(label.ordinal(), 0));
			if (betaSolver.getStepGroup(label.ordinal()).getCount() > 1) {
				addInputs(ordinal, new int[]{first.ordinal(), second.ordinal(), Quantity2.Beta.ordinal()});
				appendSteps(ordinal, betaSolver.getStepGroup(label.ordinal()), 0);
			}
			setCellValue(ordinal, betaSolver.getValue(label.ordinal()));
			endSteps(ordinal);
		}
	}

	/**
	 * Rodzaj trapezu.
	 */
	private static enum TriangleKind { Right, Isosceles }
}
