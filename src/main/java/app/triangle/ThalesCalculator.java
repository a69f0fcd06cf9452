/*
 * ThalesCalculator fills in the six segments a to f, keyed by PointLabel ordinals. solveNext tries
 * fixed rules in order and stops at the first one whose target is open and whose three inputs are
 * known. That rule hands derive a symbolic row and a substituted row from ThalesFormulas, plus the
 * Expression2 value it computes. bounds keeps e no larger than f.
 */
package app.triangle;

import static app.triangle.PointLabel.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * Thales' theorem: a/b = c/d for the segments the parallels cut off the two lines, and e/f =
 * a/(a + b) = c/(c + d) for the parallels themselves.
 */
public class ThalesCalculator extends TableSolver {
	private final ThalesFormulas formulas;

	public ThalesCalculator() {
		this(ThalesFormulas.createFormulas());
	}

	public ThalesCalculator(SolutionSteps cells) {
		this(cells, new ThalesFormulas(cells, ThalesFormulas.labels()));
	}

	private ThalesCalculator(SolutionSteps cells, ThalesFormulas formulas) {
		super(PointLabel.values().length, cells, ThalesFormulas.labels(), formulas);
		this.formulas = formulas;
	}

	public static String getName() {
		return Translator.translate("Twierdzenie Talesa");
	}

	public ThalesFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.ThalesTheorem;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected void bounds(int id, Range range) {
		super.bounds(id, range);
		// The parallel nearer the common point is e. Since e/f = a/(a + b) and this ratio is below
		// 1, e is capped by f and f is floored by e.
		if (id == E.ordinal() && isKnown(F))
			atMost(range, value(F), true);
		else if (id == F.ordinal() && isKnown(E))
			atLeast(range, value(E), true);
	}

	/**
	 * x = p·q/r
	 */
	private boolean product(PointLabel x, PointLabel p, PointLabel q, PointLabel r) {
		// Each formula is built twice: once with null values for the bare formula, and once with
		// the current values v(p), v(q) and v(r) filled in.
		return open(x) && known(p, q, r) && derive(x, formulas.product(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), null, null, null),
				formulas.product(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), v(p), v(q), v(r)),
				Expression2.divide(Expression2.product(v(p), v(q)), v(r)), p, q, r);
	}

	/**
	 * x = p·q/(q + r), or x = p·q/(r − p) without sum
	 */
	private boolean part(PointLabel x, PointLabel p, PointLabel q, PointLabel r, boolean sum) {
		if (!open(x) || !known(p, q, r))
			return false;
		// With sum this gives e = f·a/(a + b). Without sum it gives a = e·b/(f − e), so e = 2, b =
		// 2 and f = 6 give 4/4 = 1.
		Expression denominator = sum ? Expression2.sum(v(q), v(r)) : Expression2.subtract(v(r), v(p));
		return derive(x, formulas.part(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), sum, null, null, null),
				formulas.part(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), sum, v(p), v(q), v(r)),
				Expression2.divide(Expression2.product(v(p), v(q)), denominator), p, q, r);
	}

	/**
	 * x = p·(q + r)/q, or x = p·(r − q)/q without sum
	 */
	private boolean whole(PointLabel x, PointLabel p, PointLabel q, PointLabel r, boolean sum) {
		if (!open(x) || !known(p, q, r))
			return false;
		// With sum this gives f = e·(a + b)/a, so 2·3/1 = 6. Without sum it gives b = a·(f − e)/e,
		// so 1·4/2 = 2.
		Expression factor = sum ? Expression2.sum(v(q), v(r)) : Expression2.subtract(v(r), v(q));
		return derive(x, formulas.whole(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), sum, null, null, null),
				formulas.whole(x.ordinal(), p.ordinal(), q.ordinal(), r.ordinal(), sum, v(p), v(q), v(r)),
				Expression2.divide(Expression2.product(v(p), factor), v(q)), p, q, r);
	}

	@Override
	protected boolean solveNext() {
		// The cross-ratio a/b = c/d is tried first. Next come the parallels, and last a single
		// segment recovered from e and f.
		return product(A, B, C, D) || product(B, A, D, C) || product(C, A, D, B) || product(D, B, C, A)
				|| part(E, F, A, B, true) || part(E, F, C, D, true)
				|| whole(F, E, A, B, true) || whole(F, E, C, D, true)
				|| part(A, E, B, F, false) || part(C, E, D, F, false)
				|| whole(B, A, E, F, false) || whole(D, C, E, F, false);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> list = new ArrayList<>();
		// Both theorem rows are shown as one group under the theorem's title.
		list.add(group("Twierdzenie Talesa", formulas.theorem(), formulas.parallelTheorem()));
		return list;
	}
}
