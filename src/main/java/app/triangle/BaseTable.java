/*
 * Solves the regular pentagon table keyed by GeometryQuantity. solveNext chains scaled rules with
 * ||, each linking one cell to the side through a fixed coefficient and power, with a formula each
 * way. The first rule that fills a cell ends the call. Every cell therefore reaches any other
 * through the side. getExtraNodes lists the general formulas in two groups.
 */
package app.triangle;

import static app.triangle.GeometryQuantity.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The regular pentagon: every cell follows from the side, and the side from any one cell.
 */
public class BaseTable extends TableSolver {
	private final RegularPentagon formulas;

	public BaseTable() {
		this(RegularPentagon.createSettings());
	}

	public BaseTable(SolutionSteps cells) {
		this(cells, new RegularPentagon(cells, RegularPentagon.labels()));
	}

	private BaseTable(SolutionSteps cells, RegularPentagon formulas) {
		// The row count is the number of GeometryQuantity keys, so each ordinal is a row id.
		super(GeometryQuantity.values().length, cells, RegularPentagon.labels(), formulas);
		this.formulas = formulas;
	}

	/**
	 * Static so the name is available without a solver; getTitle returns the same text.
	 */
	public static String getName() {
		return Translator.translate("Pięciokąt foremny");
	}

	/**
	 * √(25 + 10√5), the root the area, inradius and circumradius of the pentagon share.
	 */
	private static Expression root() {
		return power(Expression2.sum(number(25), Expression2.product(number(10), MathUtils.fractionSqrt(5, 1))), 1, 2);
	}

	/**
	 * The area of the pentagon of side 1, √(25 + 10√5)/4.
	 */
	public static Expression areaCoefficient() {
		return Expression2.product(root(), fraction(1, 4));
	}

	public RegularPentagon getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Pentagon;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected boolean solveNext() {
		RegularPentagon f = formulas;
		// √(50 + 10√5)/10 ≈ 0.851, the circumradius of the pentagon with side 1.
		Expression circumradius = Expression2.product(power(Expression2.sum(number(50), Expression2.product(number(10),
				MathUtils.fractionSqrt(5, 1))), 1, 2), fraction(1, 10));
		// Coefficients: area ≈ 1.720 at power 2, perimeter 5, diagonal (1 + √5)/2 ≈ 1.618,
		// inradius √(25 + 10√5)/10 ≈ 0.688. For example, side 2 gives area ≈ 6.88, perimeter 10
		// and diagonal ≈ 3.236.
		return scaled(Area, Side, areaCoefficient(), 2, f::areaEquation, f::sideFromAreaEquation)
				|| scaled(Perimeter, Side, number(5), 1, f::perimeterEquation, f::sideFromPerimeter)
				|| scaled(Diagonal, Side, Expression2.product(Expression2.sum(number(1), MathUtils.fractionSqrt(5, 1)), fraction(1, 2)), 1,
						f::diagonalEquation, f::sideFromDiagonal)
				|| scaled(Inradius, Side, Expression2.product(root(), fraction(1, 10)), 1, f::inradiusEquation, f::sideFromInradius)
				|| scaled(Circumradius, Side, circumradius, 1, f::circumradiusEquation, f::sideFromCircumradius);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		RegularPentagon f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		// The default forms also give the circumradius and inradius from each other, which no rule
		// in solveNext derives.
		list.add(group("Wzory podstawowe", f.defaultAreaEquation(), f.defaultPerimeterEquation(), f.defaultDiagonalEquation(),
				f.defaultInradiusEquation(), f.defaultCircumradiusEquation(), f.defaultCircumradiusFromInradius(),
				f.defaultInradiusFromCircumradius()));
		list.add(group("Wzory uzupełniające", f.defaultSideFromArea(), f.defaultSideFromPerimeter(), f.defaultSideFromDiagonal(),
				f.defaultSideFromInradius(), f.defaultSideFromCircumradius()));
		return list;
	}
}
