/*
 * Solves one angle's trigonometry table keyed by AngleOrTrigKind. solveNext first finds the angle
 * in degrees, from radians or from the first known ratio. It then fills radians and each ratio
 * from the degrees. Each call fills at most one cell through derive. bounds holds the sine and
 * cosine to [-1, 1]. getExtraNodes lists angle-measure, ratio and inverse formulas.
 */
package app.triangle;

import static app.triangle.AngleOrTrigKind.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * Trigonometry of one angle: given in degrees, in radians or by its sine, cosine, tangent or
 * cotangent, the angle is found in degrees (the principal value of the inverse function) and every
 * other cell follows from it.
 */
public class Calculator extends TableSolver {
	/**
	 * This order decides which known ratio gives the angle when several are typed: sine, then
	 * cosine, tangent and cotangent.
	 */
	private static final AngleOrTrigKind[] RATIOS = {Sine, Cosine, Tangent, Cotangent};
	private final TrigonometryFormulas formulas;

	public Calculator() {
		this(TrigonometryFormulas.createFormulas());
	}

	public Calculator(SolutionSteps cells) {
		this(cells, new TrigonometryFormulas(cells, TrigonometryFormulas.labels()));
	}

	private Calculator(SolutionSteps cells, TrigonometryFormulas formulas) {
		// The row count is the number of AngleOrTrigKind keys, so each ordinal is a row id.
		super(AngleOrTrigKind.values().length, cells, TrigonometryFormulas.labels(), formulas);
		this.formulas = formulas;
	}

	public static String getName() {
		return Translator.translate("Trygonometria");
	}

	public TrigonometryFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Trigonometry;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	/**
	 * The sine and the cosine lie between -1 and 1; the other cells take any value.
	 */
	@Override
	protected void bounds(int id, Range range) {
		if (id == Sine.ordinal() || id == Cosine.ordinal()) {
			atLeast(range, -1, false);
			atMost(range, 1, false);
		}
	}

	/**
	 * Only called with members of RATIOS, so the default branch serves the cotangent.
	 */
	private static TrigFunction.Kind kind(AngleOrTrigKind ratio) {
		switch (ratio) {
			case Sine:
				return TrigFunction.Kind.Sin;
			case Cosine:
				return TrigFunction.Kind.Cos;
			case Tangent:
				return TrigFunction.Kind.Tg;
			default:
				return TrigFunction.Kind.Ctg;
		}
	}

	@Override
	protected boolean solveNext() {
		TrigonometryFormulas f = formulas;
		Expression pi = new PiConstant();
		// For example, π/2 radians gives (π/2·180)/π = 90°.
		if (open(AngleInDegrees) && known(AngleInRadians))
			return derive(AngleInDegrees, f.degrees(null), f.degrees(v(AngleInRadians)),
					angle(Expression2.divide(Expression2.product(v(AngleInRadians), number(180)), pi)), AngleInRadians);
		for (AngleOrTrigKind ratio : RATIOS)
			if (open(AngleInDegrees) && known(ratio)) {
				double x = value(ratio);
				// The cotangent has no separate inverse here: arccot x = 90° − arctan x, rounded,
				// which lies in (0°, 180°). For example, x = 1 gives 45° and x = -1 gives 135°.
				Expression degrees = ratio == Cotangent
						? angle(RationalExpr.fromDouble(MathUtils.toRoundedDegrees(Math.PI / 2 - Math.atan(x))))
						: angle(kind(ratio), x);
				return derive(AngleInDegrees, f.angle(ratio, null), f.angle(ratio, v(ratio)), degrees, ratio);
			}
		// For example, 180° gives π radians.
		if (open(AngleInRadians) && known(AngleInDegrees))
			return derive(AngleInRadians, f.radians(null), f.radians(v(AngleInDegrees)),
					Expression2.product(v(AngleInDegrees), pi, fraction(1, 180)), AngleInDegrees);
		// The tangent of 90° + k·180° and the cotangent of k·180° have no value: their rows stay
		// empty.
		for (AngleOrTrigKind ratio : RATIOS)
			if (open(ratio) && known(AngleInDegrees) && !((ratio == Tangent || ratio == Cotangent)
					&& MathUtils.isApproxEqual(Math.IEEEremainder(value(AngleInDegrees) - (ratio == Tangent ? 90 : 0), 180), 0)))
				return derive(ratio, f.ratio(ratio, null), f.ratio(ratio, v(AngleInDegrees)), trig(kind(ratio), v(AngleInDegrees)), AngleInDegrees);
		// Also reached when the only open cells are a tangent or cotangent at an excluded angle.
		// For example, the tangent at 270°: IEEEremainder(270 − 90, 180) = 0.
		return false;
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		TrigonometryFormulas f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		// The ratio and inverse groups follow the RATIOS order.
		list.add(group("Miara kąta", f.radians(null), f.degrees(null)));
		list.add(group("Funkcje trygonometryczne", f.ratio(Sine, null), f.ratio(Cosine, null), f.ratio(Tangent, null), f.ratio(Cotangent, null)));
		list.add(group("Funkcje odwrotne", f.angle(Sine, null), f.angle(Cosine, null), f.angle(Tangent, null), f.angle(Cotangent, null)));
		return list;
	}
}
