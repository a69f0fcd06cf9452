/*
 * Solves an ellipse from its semi-axes a and b, its area and its perimeter. solveNext fills at
 * most one cell per call: first the area, then the perimeter from both semi-axes, then a missing
 * semi-axis from the area and the other one. bounds narrows the range a cell may take, given the
 * cells already known, so that the semi-axes keep their order and agree with the area.
 */
package app.triangle;

import static app.triangle.EllipseProperty.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.PiConstant;
import app.core.expr.Range;

import java.util.ArrayList;

/**
 * The ellipse of semi-axes a and b: its area πab, either semi-axis from the area and the other,
 * and the perimeter by the approximation π(3(a + b)/2 − √(ab)).
 */
public class EllipseSolver extends TableSolver {
	private final Ellipse formulas;

	public EllipseSolver() {
		this(Ellipse.createSettings());
	}

	public EllipseSolver(SolutionSteps cells) {
		this(cells, new Ellipse(cells, Ellipse.labels()));
	}

	/**
	 * The same formulas object is handed to the parent and kept for getFormulas and solveNext.
	 */
	private EllipseSolver(SolutionSteps cells, Ellipse formulas) {
		super(EllipseProperty.values().length, cells, Ellipse.labels(), formulas);
		this.formulas = formulas;
	}

	public Ellipse getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Ellipse;
	}

	@Override
	public String getTitle() {
		return Ellipse.getName();
	}

	@Override
	protected void bounds(int id, Range range) {
		super.bounds(id, range);
		// The minor semi-axis is capped by the major one and the major one floored by the minor,
		// so the circle a = b is the limit case.
		if (id == SemiMinorAxis.ordinal() && isKnown(SemiMajorAxis))
			atMost(range, value(SemiMajorAxis), false);
		else if (id == SemiMajorAxis.ordinal() && isKnown(SemiMinorAxis))
			atLeast(range, value(SemiMinorAxis), false);
		// The area πab lies between πb² and πa².
		if (id == Area.ordinal() && isKnown(SemiMajorAxis))
			atMost(range, Math.PI * value(SemiMajorAxis) * value(SemiMajorAxis), false);
		if (id == Area.ordinal() && isKnown(SemiMinorAxis))
			atLeast(range, Math.PI * value(SemiMinorAxis) * value(SemiMinorAxis), false);
		// From πab = area and b ≤ a it follows that a ≥ √(area/π) and b ≤ √(area/π); an area of 4π
		// gives a ≥ 2 and b ≤ 2.
		if (id == SemiMajorAxis.ordinal() && isKnown(Area))
			atLeast(range, Math.sqrt(value(Area) / Math.PI), false);
		if (id == SemiMinorAxis.ordinal() && isKnown(Area))
			atMost(range, Math.sqrt(value(Area) / Math.PI), false);
	}

	@Override
	protected boolean solveNext() {
		Ellipse f = formulas;
		Expression pi = new PiConstant();
		// The area comes first: a = 3 and b = 2 give 6π.
		if (open(Area) && known(SemiMajorAxis, SemiMinorAxis))
			return derive(Area, f.defaultAreaEquation(), f.areaEquation(v(SemiMajorAxis), v(SemiMinorAxis)),
					Expression2.product(pi, v(SemiMajorAxis), v(SemiMinorAxis)), SemiMajorAxis, SemiMinorAxis);
		// With a = b = 1 the approximation gives π(3 − 1) = 2π, the circle's perimeter.
		if (open(Perimeter) && known(SemiMajorAxis, SemiMinorAxis))
			return derive(Perimeter, f.defaultPerimeterEquation(), f.perimeterEquation(v(SemiMajorAxis), v(SemiMinorAxis)),
					Expression2.product(pi, Expression2.subtract(Expression2.product(fraction(3, 2), Expression2.sum(v(SemiMajorAxis),
							v(SemiMinorAxis))), power(Expression2.product(v(SemiMajorAxis), v(SemiMinorAxis)), 1, 2))),
					SemiMajorAxis, SemiMinorAxis);
		// i = 0 finds a from the area and b, and i = 1 finds b from the area and a, each as
		// area/(π·other): an area of 6π with b = 2 gives a = 3.
		EllipseProperty[] axes = {SemiMajorAxis, SemiMinorAxis};
		for (int i = 0; i < 2; i++)
			if (open(axes[i]) && known(Area, axes[1 - i]))
				return derive(axes[i], f.defaultEquationFor(axes[i].ordinal()), f.equationFor(axes[i].ordinal(), v(Area), v(axes[1 - i])),
						Expression2.divide(v(Area), Expression2.product(pi, v(axes[1 - i]))), Area, axes[1 - i]);
		return false;
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		Ellipse f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.defaultAreaEquation(), f.defaultPerimeterEquation(),
				f.defaultEquationFor(SemiMajorAxis.ordinal()), f.defaultEquationFor(SemiMinorAxis.ordinal())));
		return list;
	}
}
