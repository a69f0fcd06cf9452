/*
 * Solves a regular dodecagon through its side a. solveNext tries the cells in a fixed order, and
 * each scaled call ties one cell to a by a constant factor and power, with a formula for each
 * direction. The || chain stops at the first call that derives something, so at most one cell is
 * filled per call.
 */
package app.triangle;

import static app.triangle.ResultKind.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The regular dodecagon: every cell follows from the side, and the side from any one cell. The
 * diagonal is the longest one, through the centre; the span is the distance between opposite
 * sides.
 */
public class DodecagonSolver extends TableSolver {
	private final PolygonFormulas2 formulas;

	/**
	 * Starts from the default cell table of the formula class; the formulas are then built over it
	 * with the dodecagon labels.
	 */
	public DodecagonSolver() {
		this(PolygonFormulas2.buildFormulas());
	}

	public DodecagonSolver(SolutionSteps cells) {
		this(cells, new PolygonFormulas2(cells, PolygonFormulas2.buildLabels()));
	}

	/**
	 * The cell count is the number of ResultKind values, and the same formulas object serves both
	 * getFormulas and the solving rules.
	 */
	private DodecagonSolver(SolutionSteps cells, PolygonFormulas2 formulas) {
		super(ResultKind.values().length, cells, PolygonFormulas2.buildLabels(), formulas);
		this.formulas = formulas;
	}

	public static String getName() {
		return Translator.translate("Dwunastokąt foremny");
	}

	public PolygonFormulas2 getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Dodecagon;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected boolean solveNext() {
		PolygonFormulas2 f = formulas;
		// Two factors are shared: span = (2+√3)a and r = (2+√3)a/2, diagonal = (√6+√2)a and R =
		// (√6+√2)a/2.
		Expression twoPlusRoot3 = Expression2.sum(number(2), MathUtils.fractionSqrt(3, 1));
		Expression root6PlusRoot2 = Expression2.sum(MathUtils.fractionSqrt(6, 1), MathUtils.fractionSqrt(2, 1));
		// The arguments read as cell = factor·a^power, with power 2 only for the area 3(2+√3)a²; a
		// = 1 gives an area of 6+3√3 ≈ 11.20 and a perimeter of 12.
		return scaled(Area, Side, Expression2.product(number(3), twoPlusRoot3), 2, f::areaFromSpan, f::sideFromArea)
				|| scaled(Perimeter, Side, number(12), 1, f::perimeterFromSide, f::sideFromPerimeter)
				|| scaled(Diagonal, Side, root6PlusRoot2, 1, f::diagonalFromSide, f::sideFromDiagonal)
				|| scaled(Circumradius, Side, Expression2.product(root6PlusRoot2, fraction(1, 2)), 1, f::circumradiusFromSide, f::sideFromCircumradius)
				|| scaled(Span, Side, twoPlusRoot3, 1, f::spanFromSide, f::sideFromSpan)
				|| scaled(Inradius, Side, Expression2.product(twoPlusRoot3, fraction(1, 2)), 1, f::inradiusFromSide, f::sideFromInradius);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		PolygonFormulas2 f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.areaFromSpanDefault(), f.perimeterFromSideDefault(), f.diagonalFromSideDefault(),
				f.spanFromSideDefault(), f.inradiusFromSideDefault(), f.circumradiusFromSideDefault()));
		list.add(group("Wzory uzupełniające", f.sideFromAreaDefault(), f.sideFromPerimeterDefault(), f.sideFromDiagonalDefault(),
				f.sideFromSpanDefault(), f.sideFromInradiusDefault(), f.sideFromCircumradiusDefault()));
		return list;
	}
}
