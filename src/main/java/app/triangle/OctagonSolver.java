/*
 * Solves a regular octagon by relating each quantity to the side through a fixed factor.
 * TableSolver.onChanged calls solveNext repeatedly, and each call records at most one cell. Every
 * rule either derives a quantity from a known side or derives the side back from that quantity. So
 * any one entered value first yields the side, and later calls spread it to the rest. One
 * PolygonFormulas instance serves both as the base class's result-row table and as the source of
 * the displayed formula rows.
 */
package app.triangle;

import static app.triangle.PolygonProperty.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The regular octagon: every cell follows from the side, and the side from any one cell. The
 * diagonal is the longest one, through the centre; the span is the distance between opposite
 * sides.
 */
public class OctagonSolver extends TableSolver {
	private final PolygonFormulas formulas;

	public OctagonSolver() {
		this(PolygonFormulas.buildFormulas());
	}

	public OctagonSolver(SolutionSteps cells) {
		this(cells, new PolygonFormulas(cells, PolygonFormulas.getLabels()));
	}

	private OctagonSolver(SolutionSteps cells, PolygonFormulas formulas) {
		// The cell count comes from PolygonProperty, so its ordinals must match the labels and
		// formulas.
		super(PolygonProperty.values().length, cells, PolygonFormulas.getLabels(), formulas);
		this.formulas = formulas;
	}

	public static String getName() {
		return Translator.translate("Ośmiokąt foremny");
	}

	public PolygonFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Octagon;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected boolean solveNext() {
		PolygonFormulas f = formulas;
		Expression root2 = MathUtils.fractionSqrt(2, 1);
		Expression onePlusRoot2 = Expression2.sum(number(1), root2);
		// R = a·√((2 + √2)/2)
		Expression circumradius = power(Expression2.product(Expression2.sum(number(2), root2), fraction(1, 2)), 1, 2);
		// The rules are tried in order and the first that fires ends the call. With only perimeter
		// 16 known, the area rule finds side and area both open, so it does nothing. The perimeter
		// rule then gives the side 16/8 = 2. On the next call the area rule gives 2(1+√2)·2² =
		// 8+8√2.
		return scaled(Area, Side, Expression2.product(number(2), onePlusRoot2), 2, f::areaFromSide, f::sideFromArea)
				|| scaled(Perimeter, Side, number(8), 1, f::perimeterFromSide, f::sideFromPerimeter)
				|| scaled(Circumradius, Side, circumradius, 1, f::circumradiusFromSide, f::sideFromCircumradius)
				|| scaled(Diagonal, Side, Expression2.product(number(2), circumradius), 1, f::diagonalFromSide, f::sideFromDiagonal)
				|| scaled(Span, Side, onePlusRoot2, 1, f::spanFromSide, f::sideFromSpan)
				|| scaled(Inradius, Side, Expression2.product(onePlusRoot2, fraction(1, 2)), 1, f::inradiusFromSide, f::sideFromInradius);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		PolygonFormulas f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.areaFromSide(), f.perimeterFromSide(), f.diagonalFromSide(), f.spanFromSide(),
				f.inradiusFromSide(), f.circumradiusFromSide()));
		// The Polish group names are translation keys passed through Translator.translate in
		// group.
		list.add(group("Wzory uzupełniające", f.sideFromArea(), f.sideFromPerimeter(), f.sideFromDiagonal(), f.sideFromSpan(),
				f.sideFromInradius(), f.sideFromCircumradius(), f.areaFromInradius(), f.areaFromCircumradius()));
		return list;
	}
}
