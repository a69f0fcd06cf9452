/*
 * Solves a triangle of sides a, b and c, opposite α, β and γ, whose other cells are heights,
 * medians, sines, cosines, perimeter, half-perimeter, area and both radii. The constructor picks
 * the formula table, cell set and labels by kind, and enters the angles that the kind determines.
 * solveNext derives one cell per call, trying the kind's own rules first, then the general laws,
 * then the isosceles apex rules, then the height-by-sine rules. bounds narrows the range a cell
 * may take from the cells already known.
 */
package app.triangle;

import static app.triangle.EquationKey.*;

import app.core.FormattedRow;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.core.expr.Triangles;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The triangle solver. Cells are EquationKey ordinals. The kind given to the constructor picks the
 * formula table (Diagram, or TriangleCalculator, IsoscelesTriangle, EquilateralTriangle or
 * HalfEquilateralTriangle) and the values the kind fixes: the right angle at Gamma, 60° angles of
 * the equilateral triangle, 30°, 60° and 90° of the half-equilateral one. The isosceles triangle has
 * its apex at Alpha, so its legs are b and c. Known cells come in through validateCell or setValue;
 * onChanged derives the others one at a time, each with its formula, data, substitution and result,
 * until nothing more follows or the target set by setTarget is known. A rule runs only when its
 * cells are in the steps table, so a caller's smaller table limits what is derived.
 */
public class Figure extends TableSolver {
	/**
	 * Parallel arrays indexed 0 to 2 for a, b and c: entry i of each belongs to side i or to the
	 * angle opposite it, so each rule is written once and looped over the three rotations.
	 */
	private static final EquationKey[] SIDES = {SideA, SideB, SideC};
	private static final EquationKey[] ANGLES = {Alpha, Beta, Gamma};
	private static final EquationKey[] HEIGHTS = {HeightA, HeightB, HeightC};
	private static final EquationKey[] SINES = {SineAlpha, SineBeta, SineGamma};
	private static final EquationKey[] COSINES = {CosineAlpha, CosineBeta, CosineGamma};
	private static final EquationKey[] MEDIANS = {MedianA, MedianB, MedianC};

	private final ShapeType type;
	private final Diagram formulas;

	/**
	 * Builds the full cell table of the kind, then the kind's formula table over those cells.
	 */
	public Figure(ShapeType type) {
		this(type, createSteps(type));
	}

	/**
	 * Takes a caller's own table: rules that need cells missing from it never run, and the kind's
	 * set angles are still entered.
	 */
	public Figure(ShapeType type, SolutionSteps steps) {
		this(type, steps, createFormulas(type, steps));
	}

	/**
	 * The set angles are entered after the parent constructor, so they are in place before any
	 * cell is typed or solved.
	 */
	private Figure(ShapeType type, SolutionSteps steps, Diagram formulas) {
		super(EquationKey.values().length, steps, createLabels(type), formulas);
		this.type = type;
		this.formulas = formulas;
		if (formulas instanceof TriangleCalculator)
			fix(Gamma, number(90));
		if (formulas instanceof HalfEquilateralTriangle) {
			fix(Alpha, number(30));
			fix(Beta, number(60));
		}
		if (formulas instanceof EquilateralTriangle)
			for (EquationKey angle : ANGLES)
				fix(angle, number(60));
	}

	/**
	 * The right and Pythagorean kinds share one table with the right angle at Gamma. The sine and
	 * cosine theorem kinds fall to the general Diagram here and differ only in the cells and
	 * labels chosen below.
	 */
	private static Diagram createFormulas(ShapeType type, SolutionSteps steps) {
		switch (type) {
			case RightTriangle:
			case PythagoreanTheorem:
				return new TriangleCalculator(Gamma, steps);
			case HalfEquilateralTriangle:
				return new HalfEquilateralTriangle(Gamma, steps);
			case IsoscelesTriangle:
				return new IsoscelesTriangle(Alpha, steps);
			case EquilateralTriangle:
				return new EquilateralTriangle(steps);
			default:
				return new Diagram(steps);
		}
	}

	/**
	 * The full table of the kind, derived cells included, so every rule has its symbols; the
	 * screens show the rows of ShapeFormulas.forShape.
	 */
	private static SolutionSteps createSteps(ShapeType type) {
		switch (type) {
			case RightTriangle:
			case PythagoreanTheorem:
				return TriangleCalculator.createInput(Gamma, true);
			case HalfEquilateralTriangle:
				return HalfEquilateralTriangle.createInput(Gamma, true);
			case IsoscelesTriangle:
				return IsoscelesTriangle.createSteps(Alpha, true);
			case EquilateralTriangle:
				return EquilateralTriangle.createFullSet(true);
			case SineTheorem:
				return Diagram.createSineSet(true);
			case CosineTheorem:
				return Diagram.createBasicSet(true);
			default:
				return Diagram.createFullSet(true);
		}
	}

	private static LinkedHashMap<Integer, String> createLabels(ShapeType type) {
		switch (type) {
			case RightTriangle:
			case PythagoreanTheorem:
				return TriangleCalculator.labelsFor(Gamma);
			case HalfEquilateralTriangle:
				return HalfEquilateralTriangle.labelsFor(Gamma);
			case IsoscelesTriangle:
				return IsoscelesTriangle.labels(Alpha);
			case EquilateralTriangle:
				return EquilateralTriangle.fullLabels();
			case SineTheorem:
				return Diagram.sineLabels();
			case CosineTheorem:
				return Diagram.basicLabels();
			default:
				return Diagram.fullLabels();
		}
	}

	/**
	 * Returns the shown title for each kind; every name goes through the translator except the
	 * 30-60-90 suffix.
	 */
	public static String typeName(ShapeType type) {
		switch (type) {
			case RightTriangle:
				return Translator.translate("Trójkąt prostokątny");
			case PythagoreanTheorem:
				return Translator.translate("Twierdzenie Pitagorasa");
			case HalfEquilateralTriangle:
				return Translator.translate("Trójkąt") + " 30-60-90";
			case IsoscelesTriangle:
				return Translator.translate("Trójkąt równoramienny");
			case EquilateralTriangle:
				return Translator.translate("Trójkąt równoboczny");
			case SineTheorem:
				return Translator.translate("Twierdzenie sinusów");
			case CosineTheorem:
				return Translator.translate("Twierdzenie cosinusów");
			default:
				return Translator.translate("Trójkąt");
		}
	}

	@Override
	public String getTitle() {
		return typeName(type);
	}

	@Override
	public ShapeType getExpression() {
		return type;
	}

	public Diagram getFormulas() {
		return formulas;
	}

	/**
	 * Reads the angle straight from the cell array, without solving anything.
	 */
	public Expression getAngleBeta() {
		return values[Beta.ordinal()];
	}

	public Expression getAngleGamma() {
		return values[Gamma.ordinal()];
	}

	/**
	 * Works an angle out of the cells stored with setCellValue.
	 */
	public void describeAngle(EquationKey angle) {
		// The target is set first, so the solve from stored cells can stop once this angle is
		// found.
		setTarget(angle);
		solveStored();
	}

	/**
	 * The limits of one cell from the others; the cell's own value is left out.
	 */
	@Override
	protected void bounds(int id, Range range) {
		// The parent's limits are applied first, and every rule below that applies then adds its
		// own upper or lower bound.
		EquationKey key = EquationKey.values()[id];
		super.bounds(id, range);
		// One pass per rotation i: other1 and other2 are the two sides other than side i.
		for (int i = 0; i < 3; i++) {
			EquationKey other1 = SIDES[(i + 1) % 3], other2 = SIDES[(i + 2) % 3];
			if (key == SIDES[i]) {
				// Triangle inequality: with 3 and 4 known, the third side lies between 1 and 7.
				if (isKnown(other1) && isKnown(other2)) {
					atMost(range, value(other1) + value(other2), true);
					atLeast(range, Math.abs(value(other1) - value(other2)), true);
				}
				// A side is under half the perimeter, so a perimeter of 12 caps it at 6.
				if (isKnown(Perimeter))
					atMost(range, value(Perimeter) / 2, true);
				// The third side stays under the sum of the other two, the area under half their
				// product, and every side within the circumscribed circle's diameter.
				for (EquationKey other : new EquationKey[]{other1, other2})
					if (isKnown(other)) {
						// Applies only while the third side is unknown. The third side is under
						// side + other, so side > P/2 − other; a perimeter of 12 with other = 4
						// gives side > 2.
						if (isKnown(Perimeter) && !isKnown(other == other1 ? other2 : other1))
							atLeast(range, value(Perimeter) / 2 - value(other), true);
						// area = ½·side·other·sin ≤ ½·side·other, so side ≥ 2·area/other; an area
						// of 6 with other = 4 needs side ≥ 3.
						if (isKnown(Area))
							atLeast(range, 2 * value(Area) / value(other), false);
					}
				// A side is a chord of the circumcircle and so at most its diameter; R = 2.5 caps
				// every side at 5.
				if (isKnown(Circumradius))
					atMost(range, 2 * value(Circumradius), false);
				// The heights onto the other two sides start at the ends of this side, so neither
				// of them exceeds it: h_b ≤ a and h_c ≤ a.
				for (EquationKey height : new EquationKey[]{HEIGHTS[(i + 1) % 3], HEIGHTS[(i + 2) % 3]})
					if (isKnown(height))
						atLeast(range, value(height), false);
			} else if (key == ANGLES[i]) {
				// The three angles sum to 180°, so an angle stays under 180 minus the known
				// others: with 50° and 60° known it stays under 70°.
				double rest = 180;
				for (EquationKey angle : ANGLES)
					if (angle != key && isKnown(angle))
						rest -= value(angle);
				atMost(range, rest, true);
			} else if (key == HEIGHTS[i]) {
				// The height onto side i drops from the vertex where the other two sides meet, so
				// it is at most each of them.
				if (isKnown(other1))
					atMost(range, value(other1), false);
				if (isKnown(other2))
					atMost(range, value(other2), false);
			} else if (key == SINES[i]) {
				// A sine cell never goes above 1.
				atMost(range, 1, false);
			}
			// Law of sines: the sine it gives an angle, side · sin(angle) / side opposite, is at
			// most 1, and a side facing a right or obtuse angle is the longest (the right
			// triangle's hypotenuse has its own limits).
			for (int o = 0; o < 3 && !(formulas instanceof TriangleCalculator); o++) {
				if (o == i || !isKnown(SIDES[o]))
					continue;
				// Skipped for the right triangle. For each other known side o with angle o acute,
				// side i = side o·sin(angle i)/sin(angle o) ≤ side o/sin(angle o), so b = 5 and β
				// = 30° cap a at 10. With angle o right or obtuse, side o is the longest and caps
				// side i.
				if (key == SIDES[i] && isKnown(ANGLES[o]))
					atMost(range, value(ANGLES[o]) < 90 ? value(SIDES[o]) / Math.sin(Math.toRadians(value(ANGLES[o]))) : value(SIDES[o]),
							value(ANGLES[o]) >= 90);
				// A known angle i gives the lower bound side o·sin(angle i), because sin(angle o)
				// ≤ 1. With angle i right or obtuse, side i is the longest and at least side o.
				if (key == SIDES[i] && isKnown(ANGLES[i]))
					atLeast(range, value(ANGLES[i]) < 90 ? value(SIDES[o]) * Math.sin(Math.toRadians(value(ANGLES[i]))) : value(SIDES[o]),
							value(ANGLES[i]) >= 90);
				// A side i shorter than side o faces an acute angle with sin(angle i) ≤ side
				// i/side o, so a = 1 and b = 2 keep α at most 30°.
				if (key == ANGLES[i] && isKnown(SIDES[i]) && value(SIDES[i]) < value(SIDES[o]))
					atMost(range, Math.toDegrees(Math.asin(value(SIDES[i]) / value(SIDES[o]))), false);
			}
		}
		// Each side is under half the perimeter, so the perimeter exceeds twice every known side.
		if (key == Perimeter)
			for (EquationKey side : SIDES)
				if (isKnown(side))
					atLeast(range, 2 * value(side), true);
		// Applies when the two sides other than i are known and side i is not. The third side is
		// under their sum, so the perimeter is under 2(s1 + s2). The area is at most s1·s2/2,
		// reached with a right angle between them, so 3 and 4 give a perimeter under 14 and an
		// area of at most 6.
		for (int i = 0; i < 3; i++) {
			EquationKey side1 = SIDES[(i + 1) % 3], side2 = SIDES[(i + 2) % 3];
			if (!isKnown(side1) || !isKnown(side2) || isKnown(SIDES[i]))
				continue;
			if (key == Perimeter)
				atMost(range, 2 * (value(side1) + value(side2)), true);
			else if (key == Area)
				atMost(range, value(side1) * value(side2) / 2, false);
		}
		// Every side is a chord of the circumcircle, so R is at least half of each known side.
		if (key == Circumradius)
			for (EquationKey side : SIDES)
				if (isKnown(side))
					atLeast(range, value(side) / 2, false);
		// The right-angle limits, with c as the hypotenuse: each leg is under c, and the median
		// onto c equals c/2.
		if (formulas instanceof TriangleCalculator) {
			// The median onto the hypotenuse is half of it.
			if (key == SideA || key == SideB) {
				if (isKnown(SideC))
					atMost(range, value(SideC), true);
				// A leg is under c = 2·m_c, so m_c = 2.5 keeps both legs under 5.
				if (isKnown(MedianC))
					atMost(range, 2 * value(MedianC), true);
			} else if (key == SideC) {
				for (EquationKey leg : new EquationKey[]{SideA, SideB})
					if (isKnown(leg))
						atLeast(range, value(leg), true);
			} else if (key == MedianC) {
				// m_c = c/2 and c exceeds each leg, so m_c exceeds half of each known leg.
				for (EquationKey leg : new EquationKey[]{SideA, SideB})
					if (isKnown(leg))
						atLeast(range, value(leg) / 2, true);
			} else if (key == Alpha || key == Beta) {
				// The two acute angles share the remaining 90°, so each is under it.
				atMost(range, 90, true);
			}
		} else if (formulas instanceof IsoscelesTriangle) {
			// The base angles β and γ are equal, so each is under 90°. The base a is under b + c =
			// 2b, and each leg is over a/2.
			if (key == Beta || key == Gamma)
				atMost(range, 90, true);
			else if (key == SideA && isKnown(SideB))
				atMost(range, 2 * value(SideB), true);
			else if ((key == SideB || key == SideC) && isKnown(SideA))
				atLeast(range, value(SideA) / 2, true);
			// The base under twice the leg: the perimeter under four legs.
			if (key == Perimeter && isKnown(SideB))
				atMost(range, 4 * value(SideB), true);
			else if (key == SideB && isKnown(Perimeter))
				atLeast(range, value(Perimeter) / 4, true);
		}
	}

	/**
	 * Derives one more cell, trying the rules of the kind of triangle before the general ones.
	 */
	@Override
	protected boolean solveNext() {
		// The kind rules run in this order, and the first one that derives a cell ends the call.
		if (formulas instanceof HalfEquilateralTriangle && solveHalfEquilateral())
			return true;
		if (formulas instanceof TriangleCalculator && solveRight((TriangleCalculator) formulas))
			return true;
		if (formulas instanceof IsoscelesTriangle && solveIsosceles((IsoscelesTriangle) formulas))
			return true;
		if (formulas instanceof EquilateralTriangle && solveEquilateral((EquilateralTriangle) formulas))
			return true;
		// The general laws come before the isosceles apex rules and the height-by-sine rules, so
		// those two only run when no general law applies.
		return solveGeneral() || (formulas instanceof IsoscelesTriangle && solveIsoscelesApex((IsoscelesTriangle) formulas))
				|| solveHeightBySine();
	}

	/**
	 * Once nothing else follows, the height onto a side is the side beside it times the sine of the
	 * angle between them, and that side the height over the sine, as a kite's half triangles take
	 * them.
	 */
	private boolean solveHeightBySine() {
		// i picks the angle and o another side, and HEIGHTS[3 − i − o] is the height onto the
		// third side, since the indices 0, 1 and 2 sum to 3. With i = 0 and o = 1 this is h_c =
		// b·sin α, so b = 4 and α = 30° give 2.
		for (int i = 0; i < 3; i++)
			for (int o = 0; o < 3; o++) {
				if (o == i || !known(ANGLES[i]))
					continue;
				EquationKey angle = ANGLES[i], other = SIDES[o], height = HEIGHTS[3 - i - o];
				if (open(height) && known(other))
					return derive(height, formulas.heightSideSine(false, other.ordinal(), height.ordinal(), angle.ordinal(), null, null, null),
							formulas.heightSideSine(false, other.ordinal(), height.ordinal(), angle.ordinal(), v(other), null, v(angle)),
							Expression2.product(v(other), trig(TrigFunction.Kind.Sin, v(angle))), other, angle);
				// The reverse, side = height/sin(angle): h_c = 2 and α = 30° give b = 4.
				if (open(other) && known(height))
					return derive(other, formulas.heightSideSine(true, other.ordinal(), height.ordinal(), angle.ordinal(), null, null, null),
							formulas.heightSideSine(true, other.ordinal(), height.ordinal(), angle.ordinal(), null, v(height), v(angle)),
							Expression2.divide(v(height), trig(TrigFunction.Kind.Sin, v(angle))), height, angle);
			}
		return false;
	}

	/**
	 * The area and the leg through the sine of the apex angle, once nothing exact is left.
	 */
	private boolean solveIsoscelesApex(IsoscelesTriangle f) {
		// area = ½b²·sin α, since the legs b and c are equal: b = 2 and α = 90° give 2.
		if (open(Area) && known(SideB, Alpha))
			return derive(Area, f.areaFromSineAngles(Alpha.ordinal(), null, null, null), f.areaFromSineAngles(Alpha.ordinal(), v(SideB), null, v(Alpha)),
					half(Expression2.product(power(v(SideB), 2, 1), trig(TrigFunction.Kind.Sin, v(Alpha)))), SideB, Alpha);
		// The inverse, b = √(2·area/sin α): an area of 2 with α = 90° gives b = 2.
		if (open(SideB) && known(Area, Alpha))
			return derive(SideB, f.legAreaEquation(null, null), f.legAreaEquation(v(Area), v(Alpha)),
					power(Expression2.divide(Expression2.product(number(2), v(Area)), trig(TrigFunction.Kind.Sin, v(Alpha))), 1, 2), Area, Alpha);
		return false;
	}

	/**
	 * Laws of sines and cosines, the angle sum, perimeter, Heron's formula, heights and the
	 * circumradius, for side i against angle i.
	 */
	private boolean solveGeneral() {
		Diagram f = formulas;
		// The perimeter and half-perimeter need all three sides; otherwise the loop's other rules
		// are used.
		if (open(Perimeter) && known(SideA, SideB, SideC))
			return derive(Perimeter, f.perimeterFormulaDefault(), f.perimeterFormula(v(SideA), v(SideB), v(SideC)),
					Expression2.sum(v(SideA), v(SideB), v(SideC)), SideA, SideB, SideC);
		if (open(HalfPerimeter) && known(SideA, SideB, SideC))
			return derive(HalfPerimeter, f.halfPerimeterFormulaDefault(), f.halfPerimeterFormula(v(SideA), v(SideB), v(SideC)),
					half(Expression2.sum(v(SideA), v(SideB), v(SideC))), SideA, SideB, SideC);
		// Heron's formula waits until s has been derived as a step of its own, then area =
		// √(s(s−a)(s−b)(s−c)): sides 3, 4 and 5 give s = 6 and an area of √36 = 6.
		if (open(Area) && known(SideA, SideB, SideC, HalfPerimeter)) {
			Expression s = v(HalfPerimeter);
			Expression product = Expression2.product(Expression2.product(s, Expression2.subtract(s, v(SideA))),
					Expression2.product(Expression2.subtract(s, v(SideB)), Expression2.subtract(s, v(SideC))));
			return derive(Area, f.heronAreaDefault(), f.heronAreaFormula(v(SideA), v(SideB), v(SideC), s), power(product, 1, 2),
					SideA, SideB, SideC, HalfPerimeter);
		}
		for (int i = 0; i < 3; i++) {
			// j and k are the other two indices, and lo and hi sort them so side1 and side2 stay
			// in a, b, c order; for i = 1, j = 2 and k = 0 give a and c.
			int j = (i + 1) % 3, k = (i + 2) % 3;
			int lo = Math.min(j, k), hi = Math.max(j, k);
			EquationKey side = SIDES[i], angle = ANGLES[i];
			EquationKey side1 = SIDES[lo], side2 = SIDES[hi], angle1 = ANGLES[lo], angle2 = ANGLES[hi];
			// Angle sum: α = 50° and β = 60° give γ = 70°.
			if (open(angle) && known(angle1, angle2))
				return derive(angle, f.angleFromOthersDefault(angle.ordinal()), f.angleFromOthers(angle.ordinal(), v(angle1), v(angle2)),
						angle(Expression2.sum(number(180), Expression2.negate(v(angle1)), Expression2.negate(v(angle2)))), angle1, angle2);
			// Law of cosines with the included angle: b = c = 1 and α = 60° give a² = 1 + 1 − 1,
			// so a = 1.
			if (open(side) && known(side1, side2, angle))
				return derive(side, f.sideLawOfCosinesDefault(side.ordinal()), f.cosineLawSideWithAngle(side.ordinal(), v(side1), v(side2), v(angle), true),
						Triangles.cosineTerm(v(side1), v(side2), v(angle)), side1, side2, angle);
			// The angle from three sides through its cosine: with sides 3, 4 and 5, the angle
			// opposite 5 has cosine (9 + 16 − 25)/24 = 0, so it is 90°.
			if (open(angle) && known(side, side1, side2))
				return derive(angle, f.cosineAngleLawDefault(angle.ordinal()), f.cosineAngleLaw(angle.ordinal(), v(side1), v(side2), v(side)),
						angle(TrigFunction.Kind.Cos, Triangles.heronTerm(v(side1), v(side2), v(side)).getValue()), side, side1, side2);
			// The same value, (s1² + s2² − side²)/(2·s1·s2), stored as the cosine cell itself.
			if (open(COSINES[i]) && known(side, side1, side2))
				return derive(COSINES[i], f.cosineLawSideDefault(COSINES[i].ordinal()), f.cosineLawSide(COSINES[i].ordinal(), v(side1), v(side2), v(side)),
						Triangles.heronTerm(v(side1), v(side2), v(side)), side, side1, side2);
			// o runs over the two other indices, and other is the side o facing angle o.
			for (int o : new int[]{j, k}) {
				EquationKey other = SIDES[o], otherAngle = ANGLES[o];
				// Law of sines, side i = side o·sin(angle i)/sin(angle o): b = 2, α = 30° and β =
				// 90° give a = 1.
				if (open(side) && known(other, angle, otherAngle))
					return derive(side, f.sideFromAnglesWithOptions(side.ordinal(), other.ordinal(), null, null, null, false),
							f.sideFromAnglesWithOptions(side.ordinal(), other.ordinal(), v(other), v(angle), v(otherAngle), true),
							Triangles.sinSinCombined(v(other), v(angle), v(otherAngle)), other, angle, otherAngle);
				// Runs only when both sine cells are in the table. sin(angle i) = side i·sin(angle
				// o)/side o, and the angle is taken back from the numeric value of that sine.
				if (open(angle) && known(side, other, otherAngle) && cells.hasStep(SINES[i].ordinal()) && cells.hasStep(SINES[o].ordinal())) {
					Expression sine = Expression2.divide(Expression2.product(v(side), trig(TrigFunction.Kind.Sin, v(otherAngle))), v(other));
					return derive(angle, f.sineFromSidesDefault(SINES[i].ordinal(), SINES[o].ordinal()),
							f.sineFromSides(SINES[i].ordinal(), SINES[o].ordinal(), v(side), v(other), trig(TrigFunction.Kind.Sin, v(otherAngle))),
							angle(TrigFunction.Kind.Sin, sine.getValue()), side, other, otherAngle);
				}
				// The height onto the third side is the other side times the sine of this angle.
				EquationKey height = HEIGHTS[3 - i - o];
				// sin(angle i) = height/side o, where the height is the one onto the third side:
				// h_c = 2 and b = 4 give sin α = 1/2.
				if (open(angle) && known(other, height) && cells.hasStep(SINES[i].ordinal()))
					return derive(angle, f.sineFromSideHeight(SINES[i].ordinal(), other.ordinal(), height.ordinal(), null, null),
							f.sineFromSideHeight(SINES[i].ordinal(), other.ordinal(), height.ordinal(), v(other), v(height)),
							angle(TrigFunction.Kind.Sin, Expression2.divide(v(height), v(other)).getValue()), other, height);
			}
			// R = side/(2·sin angle): a = 5 with α = 90° gives 2.5.
			if (open(Circumradius) && known(side, angle))
				return derive(Circumradius, f.circumradiusFromSideAngle(side.ordinal(), null, null, false),
						f.circumradiusFromSideAngle(side.ordinal(), v(side), v(angle), true), Triangles.divideBySin(v(side), v(angle)), side, angle);
			// The inverse, side = 2R·sin angle.
			if (open(side) && known(Circumradius, angle))
				return derive(side, f.sineLawSideFormula(side.ordinal(), null, null, false), f.sineLawSideFormula(side.ordinal(), v(angle), v(Circumradius), true),
						Triangles.sinProduct(v(angle), v(Circumradius)), Circumradius, angle);
			// sin(angle i) = side/(2R): a = 3 and R = 2.5 give 0.6.
			if (open(SINES[i]) && known(side, Circumradius))
				return derive(SINES[i], f.sineRatioFromCircumradiusDefault(SINES[i].ordinal()),
						f.sineRatioFromCircumradius(SINES[i].ordinal(), v(side), v(Circumradius)),
						Expression2.divide(v(side), Expression2.product(number(2), v(Circumradius))), side, Circumradius);
			// A side is the perimeter less the other two: 12 − 4 − 5 = 3.
			if (open(side) && known(Perimeter, side1, side2))
				return derive(side, f.sideFromPerimeterDefault(side.ordinal()), f.sideFromPerimeter(side.ordinal(), v(Perimeter), v(side1), v(side2)),
						Expression2.sum(v(Perimeter), Expression2.negate(v(side1)), Expression2.negate(v(side2))), Perimeter, side1, side2);
			// The height onto side i is 2·area/side: an area of 6 with a = 3 gives h_a = 4.
			if (open(HEIGHTS[i]) && known(Area, side))
				return derive(HEIGHTS[i], f.heightFormulaSide(HEIGHTS[i].ordinal(), null, null), f.heightFormulaSide(HEIGHTS[i].ordinal(), v(Area), v(side)),
						Expression2.divide(Expression2.product(number(2), v(Area)), v(side)), Area, side);
			// The inverse, side = 2·area/height.
			if (open(side) && known(Area, HEIGHTS[i]))
				return derive(side, f.sideFromAreaAndHeightDefault(side.ordinal()), f.sideFromAreaAndHeight(side.ordinal(), v(Area), v(HEIGHTS[i])),
						Expression2.divide(Expression2.product(number(2), v(Area)), v(HEIGHTS[i])), Area, HEIGHTS[i]);
			// area = ½·side·height: 3 and 4 give 6.
			if (open(Area) && known(side, HEIGHTS[i]))
				return derive(Area, f.areaFromSideHeightDefault(side.ordinal()), f.areaFromSideHeight(side.ordinal(), v(side), v(HEIGHTS[i])),
						half(Expression2.product(v(side), v(HEIGHTS[i]))), side, HEIGHTS[i]);
			// area = ½·s1·s2·sin(angle i), with angle i between the two sides: 3, 4 and 90° give
			// 6.
			if (open(Area) && known(side1, side2, angle))
				return derive(Area, f.areaFromSineAnglesDefault(angle.ordinal()), f.areaFromSineAngles(angle.ordinal(), v(side1), v(side2), v(angle)),
						half(Expression2.product(Expression2.product(v(side1), v(side2)), trig(TrigFunction.Kind.Sin, v(angle)))), side1, side2, angle);
			// The median onto side i is ½√(2s1² + 2s2² − side²): in the 3, 4, 5 triangle the
			// median onto 5 is ½√25 = 2.5.
			if (open(MEDIANS[i]) && known(side, side1, side2))
				return derive(MEDIANS[i], f.medianFormula(MEDIANS[i].ordinal(), null, null, null), f.medianFormula(MEDIANS[i].ordinal(), v(side), v(side1), v(side2)),
						half(power(Expression2.sum(Expression2.product(number(2), power(v(side1), 2, 1)), Expression2.product(number(2), power(v(side2), 2, 1)),
								Expression2.negate(power(v(side), 2, 1))), 1, 2)), side, side1, side2);
		}
		// area = abc/(4R), tried only after every rotation: 3, 4, 5 with R = 2.5 give 60/10 = 6.
		if (open(Area) && known(SideA, SideB, SideC, Circumradius))
			return derive(Area, f.areaFromCircumradiusDefault(), f.areaFromCircumradius(v(SideA), v(SideB), v(SideC), v(Circumradius)),
					Expression2.divide(Expression2.product(v(SideA), v(SideB), v(SideC)), Expression2.product(number(4), v(Circumradius))),
					SideA, SideB, SideC, Circumradius);
		return false;
	}

	/**
	 * Right angle at Gamma: legs a and b, hypotenuse c, the heights onto the legs are the other
	 * legs.
	 */
	private boolean solveRight(TriangleCalculator f) {
		// The heights onto the legs are copied from the other legs before anything is computed,
		// and a copy ends the call just as a derivation does.
		if (copy(HeightA, SideB) || copy(HeightB, SideA))
			return true;
		// c = √(a² + b²): legs 3 and 4 give 5.
		if (open(SideC) && known(SideA, SideB))
			return derive(SideC, f.hypotenuseFromLegsDefault(), f.hypotenuseFromLegs(v(SideA), v(SideB)),
					power(Expression2.sum(power(v(SideA), 2, 1), power(v(SideB), 2, 1)), 1, 2), SideA, SideB);
		// P = a·b/2, written over the height onto a, which is the leg b
		if (open(Area) && known(SideA, SideB) && cells.hasStep(HeightA.ordinal()))
			return derive(Area, f.areaFromSideHeightDefault(SideA.ordinal()), f.areaFromSideHeight(SideA.ordinal(), v(SideA), v(SideB)),
					half(Expression2.product(v(SideA), v(SideB))), SideA, SideB);
		EquationKey[] legs = {SideA, SideB};
		EquationKey[] acute = {Alpha, Beta};
		// i = 0 handles leg a with α opposite it, i = 1 handles leg b with β, and other is the
		// remaining leg.
		for (int i = 0; i < 2; i++) {
			EquationKey leg = legs[i], other = legs[1 - i], angle = acute[i], otherAngle = acute[1 - i];
			// leg = √(c² − other²): c = 5 and b = 4 give a = 3.
			if (open(leg) && known(other, SideC))
				return derive(leg, f.sideFromPerimeter(leg.ordinal(), null, null), f.sideFromPerimeter(leg.ordinal(), v(other), v(SideC)),
						power(Expression2.subtract(power(v(SideC), 2, 1), power(v(other), 2, 1)), 1, 2), other, SideC);
			// α = 90° − β: 30° gives 60°.
			if (open(angle) && known(otherAngle))
				return derive(angle, f.complementAngleDefault(angle.ordinal()), f.complementAngle(angle.ordinal(), v(otherAngle)),
						angle(Expression2.subtract(number(90), v(otherAngle))), otherAngle);
			// The angle is tried in this order: tangent from both legs, sine from this leg over c,
			// cosine from the other leg over c. Sides 3, 4 and 5 give tg α = 3/4.
			if (open(angle) && known(leg, other))
				return deriveAngle(f, angle, TrigFunction.Kind.Tg, leg, other);
			if (open(angle) && known(leg, SideC))
				return deriveAngle(f, angle, TrigFunction.Kind.Sin, leg, SideC);
			if (open(angle) && known(other, SideC))
				return deriveAngle(f, angle, TrigFunction.Kind.Cos, other, SideC);
			// a = 0 uses this angle and a = 1 the other one: leg = c·sin(angle) = c·cos(other
			// angle), leg = other·tg(angle) = other·ctg(other angle), and c = leg/sin(angle) =
			// leg/cos(other angle). c = 10 with α = 30° gives a = 5.
			TrigFunction.Kind[] byHypotenuse = {TrigFunction.Kind.Sin, TrigFunction.Kind.Cos};
			TrigFunction.Kind[] byLeg = {TrigFunction.Kind.Tg, TrigFunction.Kind.Ctg};
			EquationKey[] angles = {angle, otherAngle};
			for (int a = 0; a < 2; a++) {
				if (open(leg) && known(SideC, angles[a]))
					return derive(leg, f.trigValueDefault(leg.ordinal(), byHypotenuse[a]), f.trigFormulaWithFlag(leg.ordinal(), byHypotenuse[a], v(SideC), v(angles[a]), true),
							Expression2.product(v(SideC), trig(byHypotenuse[a], v(angles[a]))), SideC, angles[a]);
				if (open(leg) && known(other, angles[a]))
					return derive(leg, f.trigValueDefault(leg.ordinal(), byLeg[a]), f.trigFormulaWithFlag(leg.ordinal(), byLeg[a], v(other), v(angles[a]), true),
							Expression2.product(v(other), trig(byLeg[a], v(angles[a]))), other, angles[a]);
				if (open(SideC) && known(leg, angles[a]))
					return derive(SideC, f.hypotenuseFromTrigDefault(leg.ordinal(), angles[a].ordinal()),
							f.hypotenuseFromTrig(leg.ordinal(), angles[a].ordinal(), v(leg), v(angles[a]), true),
							Expression2.divide(v(leg), trig(byHypotenuse[a], v(angles[a]))), leg, angles[a]);
			}
		}
		// R and the median onto c are both c/2, each way: c = 5 gives 2.5, and 2.5 gives back c =
		// 5.
		if (open(Circumradius) && known(SideC))
			return derive(Circumradius, f.circumradiusFromHypotenuseDefault(), f.circumradiusFromHypotenuse(v(SideC)), half(v(SideC)), SideC);
		if (open(SideC) && known(Circumradius))
			return derive(SideC, f.hypotenuseFromCircumradiusDefault(), f.hypotenuseFromCircumradius(v(Circumradius)),
					Expression2.product(number(2), v(Circumradius)), Circumradius);
		if (open(MedianC) && known(SideC))
			return derive(MedianC, f.medianFromHypotenuseDefault(), f.medianFromHypotenuse(v(SideC)), half(v(SideC)), SideC);
		if (open(SideC) && known(MedianC))
			return derive(SideC, f.sideFromMedianDefault(), f.sideFromMedian(v(MedianC)), Expression2.product(number(2), v(MedianC)), MedianC);
		// r = 2·area/perimeter: an area of 6 with a perimeter of 12 gives r = 1.
		if (open(Inradius) && known(Area, Perimeter))
			return derive(Inradius, f.inradiusFromAreaDefault(), f.inradiusFromArea(v(Area), v(Perimeter)),
					Expression2.divide(Expression2.product(number(2), v(Area)), v(Perimeter)), Area, Perimeter);
		return false;
	}

	/**
	 * An acute angle from the ratio of two sides: its tangent, sine or cosine.
	 */
	private boolean deriveAngle(TriangleCalculator f, EquationKey angle, TrigFunction.Kind kind, EquationKey numerator, EquationKey denominator) {
		// The ratio is evaluated to a number before angle() turns it back into an angle in
		// degrees, while both formula lines keep the symbolic sides.
		Expression ratio = Expression2.divide(v(numerator), v(denominator));
		return derive(angle, f.trigRatio(angle.ordinal(), kind, null, null), f.trigRatio(angle.ordinal(), kind, v(numerator), v(denominator)),
				angle(kind, ratio.getValue()), numerator, denominator);
	}

	/**
	 * Apex at Alpha: base a, legs b and c, base angles Beta and Gamma.
	 */
	private boolean solveIsosceles(IsoscelesTriangle f) {
		// The equal parts are copied first: legs, base angles and the heights onto the legs in
		// both directions, the median onto c only from the median onto b.
		if (copy(SideC, SideB) || copy(SideB, SideC) || copy(Gamma, Beta) || copy(Beta, Gamma)
				|| copy(HeightC, HeightB) || copy(HeightB, HeightC) || copy(MedianC, MedianB))
			return true;
		// β = (180° − α)/2, so α = 40° gives 70°; the next rule reverses it with α = 180° − 2β.
		if (open(Beta) && known(Alpha))
			return derive(Beta, f.angleExpression(Beta.ordinal()), f.angleEquation(Beta.ordinal(), v(Alpha)),
					angle(half(Expression2.subtract(number(180), v(Alpha)))), Alpha);
		if (open(Alpha) && known(Beta))
			return derive(Alpha, f.angleExpression(Alpha.ordinal()), f.angleEquation(Alpha.ordinal(), v(Beta)),
					angle(Expression2.subtract(number(180), Expression2.product(number(2), v(Beta)))), Beta);
		// The perimeter is a + 2b, so a base of 6 and a leg of 5 give 16; the next two rules solve
		// it for b and for a.
		if (open(Perimeter) && known(SideA, SideB))
			return derive(Perimeter, f.perimeterFormulaDefault(), f.perimeterEquation(v(SideA), v(SideB)),
					Expression2.sum(v(SideA), Expression2.product(number(2), v(SideB))), SideA, SideB);
		if (open(SideB) && known(Perimeter, SideA))
			return derive(SideB, f.sideFromPerimeterDefault(SideB.ordinal()), f.sideEquation(SideB.ordinal(), v(Perimeter), v(SideA)),
					half(Expression2.subtract(v(Perimeter), v(SideA))), Perimeter, SideA);
		if (open(SideA) && known(Perimeter, SideB))
			return derive(SideA, f.sideFromPerimeterDefault(SideA.ordinal()), f.sideEquation(SideA.ordinal(), v(Perimeter), v(SideB)),
					Expression2.subtract(v(Perimeter), Expression2.product(number(2), v(SideB))), Perimeter, SideB);
		// The formula object names the base, the leg and the height onto the base. That height
		// halves the base, so leg = √(h² + (base/2)²): a base of 6 with a height of 4 gives a leg
		// of 5, and base = 2√(leg² − h²) reverses it.
		EquationKey base = f.getBase(), leg = f.getLeg(), height = f.getBaseHeight();
		if (open(leg) && known(base, height))
			return derive(leg, f.legFromBaseHeight(null, null), f.legFromBaseHeight(half(v(base)), v(height)),
					power(Expression2.sum(power(v(height), 2, 1), power(half(v(base)), 2, 1)), 1, 2), base, height);
		if (open(base) && known(leg, height))
			return derive(base, f.baseFromLegHeight(null, null), f.baseFromLegHeight(v(leg), v(height)), Expression2.product(number(2),
					power(Expression2.subtract(power(v(leg), 2, 1), power(v(height), 2, 1)), 1, 2)), leg, height);
		return false;
	}

	/**
	 * Every cell follows from the side a.
	 */
	private boolean solveEquilateral(EquilateralTriangle f) {
		// The three sides are made equal from whichever side is known, and h_b and h_c are copied
		// from h_a only.
		if (copy(SideA, SideB) || copy(SideA, SideC) || copy(SideB, SideA) || copy(SideC, SideA)
				|| copy(HeightB, HeightA) || copy(HeightC, HeightA))
			return true;
		Expression root3 = MathUtils.fractionSqrt(3, 1);
		// From a: h = a√3/2, area a²√3/4, perimeter 3a, r = a√3/6 and R = a√3/3. a = 2 gives h =
		// √3, an area of √3, a perimeter of 6, r = √3/3 and R = 2√3/3.
		if (open(HeightA) && known(SideA))
			return derive(HeightA, f.heightFromSideDefault(), f.heightFromSideFormula(v(SideA)),
					Expression2.product(v(SideA), Expression2.product(root3, new RationalExpr(1, 2))), SideA);
		if (open(Area) && known(SideA))
			return derive(Area, f.sideFromAreaDefault(), f.sideFromAreaFormula(v(SideA)),
					Expression2.product(power(v(SideA), 2, 1), Expression2.product(root3, new RationalExpr(1, 4))), SideA);
		if (open(Perimeter) && known(SideA))
			return derive(Perimeter, f.perimeterDefault(), f.perimeterFormula(v(SideA)), Expression2.product(number(3), v(SideA)), SideA);
		if (open(Inradius) && known(SideA))
			return derive(Inradius, f.sideFormula(Inradius.ordinal()), f.formulaFromSide(Inradius.ordinal(), v(SideA)),
					Expression2.product(v(SideA), Expression2.product(root3, new RationalExpr(1, 6))), SideA);
		if (open(Circumradius) && known(SideA))
			return derive(Circumradius, f.sideFormula(Circumradius.ordinal()), f.formulaFromSide(Circumradius.ordinal(), v(SideA)),
					Expression2.product(v(SideA), Expression2.product(root3, new RationalExpr(1, 3))), SideA);
		// The inverses: a = 2h√3/3, a = √(4·area·√3/3), a = P/3, a = 2√3·r and a = R√3; h = √3
		// gives a = 2.
		if (open(SideA) && known(HeightA))
			return derive(SideA, f.sideFromHeightDefault(), f.sideFromHeightFormula(v(HeightA)),
					Expression2.product(v(HeightA), Expression2.product(root3, new RationalExpr(2, 3))), HeightA);
		if (open(SideA) && known(Area))
			return derive(SideA, f.sideFromAreaAltDefault(), f.sideFromAreaAltFormula(v(Area)),
					power(Expression2.product(v(Area), Expression2.product(root3, new RationalExpr(4, 3))), 1, 2), Area);
		if (open(SideA) && known(Perimeter))
			return derive(SideA, f.sideFromPerimeterDefault(), f.sideFromPerimeterFormula(v(Perimeter)),
					Expression2.product(v(Perimeter), new RationalExpr(1, 3)), Perimeter);
		if (open(SideA) && known(Inradius))
			return derive(SideA, f.formulaFromSideRatio(Inradius.ordinal(), null), f.formulaFromSideRatio(Inradius.ordinal(), v(Inradius)),
					Expression2.product(v(Inradius), Expression2.product(root3, number(2))), Inradius);
		if (open(SideA) && known(Circumradius))
			return derive(SideA, f.circumradiusFormula(Circumradius.ordinal()), f.formulaFromSideRatio(Circumradius.ordinal(), v(Circumradius)),
					Expression2.product(v(Circumradius), root3), Circumradius);
		return false;
	}

	/**
	 * The short leg a lies opposite the 30° angle: b = a√3 and c = 2a.
	 */
	private boolean solveHalfEquilateral() {
		HalfEquilateralTriangle f = (HalfEquilateralTriangle) formulas;
		Expression root3 = MathUtils.fractionSqrt(3, 1);
		// Every known cell first gives the short leg a, tried in the order b, c, area, h_c, r,
		// perimeter; a = b√3/3 and a = c/2.
		if (open(SideA) && known(SideB))
			return derive(SideA, f.formulaFor(SideA.ordinal(), SideB.ordinal()), f.buildFormula(SideA.ordinal(), SideB.ordinal(), v(SideB)),
					Expression2.product(v(SideB), Expression2.product(root3, new RationalExpr(1, 3))), SideB);
		if (open(SideA) && known(SideC))
			return derive(SideA, f.formulaFor(SideA.ordinal(), SideC.ordinal()), f.buildFormula(SideA.ordinal(), SideC.ordinal(), v(SideC)),
					half(v(SideC)), SideC);
		// area = a²√3/2 gives a = √(2·area·√3/3), and h_c = ab/c = a√3/2 gives a = 2h_c√3/3.
		if (open(SideA) && known(Area))
			return derive(SideA, f.sideFromAreaFormula(), f.sideFromAreaFormula(v(Area)),
					power(Expression2.product(v(Area), Expression2.product(root3, new RationalExpr(2, 3))), 1, 2), Area);
		if (open(SideA) && known(HeightC))
			return derive(SideA, f.heightFromSideFormula(), f.heightFromSideFormula(v(HeightC)),
					Expression2.product(v(HeightC), Expression2.product(root3, new RationalExpr(2, 3))), HeightC);
		// r = (a + b − c)/2 = a(√3 − 1)/2, so a = r(√3 + 1); the perimeter is a(3 + √3), so a =
		// P(3 − √3)/6.
		if (open(SideA) && known(Inradius))
			return derive(SideA, f.sideFromInradiusFormula(), f.sideFromInradiusFormula(v(Inradius)),
					Expression2.product(v(Inradius), Expression2.sum(root3, number(1))), Inradius);
		if (open(SideA) && known(Perimeter))
			return derive(SideA, f.sideFromPerimeterFormula(), f.sideFromPerimeterFormula(v(Perimeter)),
					Expression2.divide(Expression2.product(v(Perimeter), Expression2.subtract(number(3), root3)), number(6)), Perimeter);
		// Past this point every cell follows from a, so with a unknown these rules derive nothing
		// more.
		if (!known(SideA))
			return false;
		// a = 1 gives b = √3, c = 2, an area of √3/2, a perimeter of 3 + √3, h_c = √3/2 and r =
		// (√3 − 1)/2.
		if (open(SideB))
			return derive(SideB, f.formulaFor(SideB.ordinal(), SideA.ordinal()), f.buildFormula(SideB.ordinal(), SideA.ordinal(), v(SideA)),
					Expression2.product(v(SideA), root3), SideA);
		if (open(SideC))
			return derive(SideC, f.formulaFor(SideC.ordinal(), SideA.ordinal()), f.buildFormula(SideC.ordinal(), SideA.ordinal(), v(SideA)),
					Expression2.product(number(2), v(SideA)), SideA);
		if (open(Area))
			return derive(Area, f.areaFormula(), f.areaFormula(v(SideA)),
					Expression2.product(power(v(SideA), 2, 1), Expression2.product(root3, new RationalExpr(1, 2))), SideA);
		if (open(Perimeter))
			return derive(Perimeter, f.perimeterFormula(null), f.perimeterFormula(v(SideA)),
					Expression2.product(v(SideA), Expression2.sum(number(3), root3)), SideA);
		if (open(HeightC))
			return derive(HeightC, f.sideFromHeightFormula(), f.sideFromHeightFormula(v(SideA)),
					Expression2.product(v(SideA), Expression2.product(root3, new RationalExpr(1, 2))), SideA);
		if (open(Inradius))
			return derive(Inradius, f.inradiusFormula(), f.inradiusFormula(v(SideA)),
					half(Expression2.product(v(SideA), Expression2.subtract(root3, number(1)))), SideA);
		return false;
	}

	/**
	 * The formula groups of the kind, shown on its formula page.
	 */
	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> list = new ArrayList<>();
		Diagram f = formulas;
		// The half-equilateral check comes before the right-angle one. Any kind not matched, the
		// sine and cosine theorem kinds among them, gets the general groups.
		if (f instanceof HalfEquilateralTriangle) {
			HalfEquilateralTriangle h = (HalfEquilateralTriangle) f;
			list.add(group("Wzory podstawowe", h.formulaFor(SideB.ordinal(), SideA.ordinal()), h.formulaFor(SideC.ordinal(), SideA.ordinal()),
					h.areaFormula(), h.perimeterFormula(null), h.sideFromHeightFormula(), h.inradiusFormula()));
		} else if (f instanceof TriangleCalculator) {
			TriangleCalculator r = (TriangleCalculator) f;
			list.add(group("Twierdzenie Pitagorasa", r.pythagoreanSolution(), r.hypotenuseFromLegsDefault()));
			list.add(group("Funkcje trygonometryczne", r.trigRatio(Alpha.ordinal(), TrigFunction.Kind.Sin, null, null),
					r.trigRatio(Alpha.ordinal(), TrigFunction.Kind.Cos, null, null), r.trigRatio(Alpha.ordinal(), TrigFunction.Kind.Tg, null, null),
					r.complementAngleDefault(Beta.ordinal())));
			list.add(group("Wzory uzupełniające", r.circumradiusFromHypotenuseDefault(), r.inradiusFromAreaDefault(), r.medianFromHypotenuseDefault()));
		} else if (f instanceof EquilateralTriangle) {
			EquilateralTriangle e = (EquilateralTriangle) f;
			list.add(group("Wzory podstawowe", e.heightFromSideDefault(), e.sideFromAreaDefault(), e.perimeterDefault(),
					e.sideFormula(Inradius.ordinal()), e.sideFormula(Circumradius.ordinal())));
			list.add(group("Wzory uzupełniające", e.sideFromHeightDefault(), e.sideFromAreaAltDefault(), e.sideFromPerimeterDefault()));
		} else if (f instanceof IsoscelesTriangle) {
			IsoscelesTriangle s = (IsoscelesTriangle) f;
			list.add(group("Wzory podstawowe", s.angleSumFormula(), s.perimeterFormulaDefault(),
					s.areaFromSineAngles(Alpha.ordinal(), null, null, null), s.heightFormulaSide(HeightA.ordinal(), null, null)));
		} else {
			list.add(group("Wzory podstawowe", f.perimeterFormulaDefault(), f.halfPerimeterFormulaDefault(), f.heronAreaDefault(),
					f.areaFromSideHeightDefault(SideA.ordinal()), f.areaFromSineAnglesDefault(Alpha.ordinal()), f.angleSumFormula()));
			list.add(group("Twierdzenie sinusów", f.sineRatioChain(), f.areaFromCircumradiusDefault()));
			list.add(group("Twierdzenie cosinusów", f.sideLawOfCosinesDefault(SideA.ordinal()), f.cosineAngleLawDefault(Alpha.ordinal())));
		}
		return list;
	}
}
