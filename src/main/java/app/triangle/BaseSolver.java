/*
 * Solves the square table keyed by PolygonQuantity. solveNext chains scaled rules with ||, so it
 * stops at the first one that fills a cell. Each rule ties a cell to a base cell by a coefficient
 * and a power, with a formula each way. The circumradius is tied to the diagonal, not the side, so
 * it follows once the diagonal is known. getExtraNodes lists the general formulas in two groups.
 */
package app.triangle;

import static app.triangle.PolygonQuantity.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The square: every cell follows from the side, and the side from any one cell; the circumradius
 * is half the diagonal.
 */
public class BaseSolver extends TableSolver {
	private final SquareFormulas formulas;

	public BaseSolver() {
		this(SquareFormulas.createSymbols());
	}

	public BaseSolver(SolutionSteps cells) {
		this(cells, new SquareFormulas(cells, SquareFormulas.getLabels()));
	}

	private BaseSolver(SolutionSteps cells, SquareFormulas formulas) {
		// The row count is the number of PolygonQuantity keys, so each ordinal is a row id.
		super(PolygonQuantity.values().length, cells, SquareFormulas.getLabels(), formulas);
		this.formulas = formulas;
	}

	public SquareFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Square;
	}

	@Override
	public String getTitle() {
		return Translator.translate("Kwadrat");
	}

	@Override
	protected boolean solveNext() {
		SquareFormulas f = formulas;
		// The arguments read as value = coefficient·base^power. For example, side 2 gives area 4,
		// perimeter 8, diagonal 2√2, inradius 1, and circumradius √2 from that diagonal.
		return scaled(Area, Side, number(1), 2, f::areaFromSide, f::sideFromArea)
				|| scaled(Perimeter, Side, number(4), 1, f::perimeterFromSide, f::sideFromPerimeter)
				|| scaled(Diagonal, Side, MathUtils.fractionSqrt(2, 1), 1, f::diagonalFromSide, f::sideFromDiagonal)
				|| scaled(Inradius, Side, fraction(1, 2), 1, e -> f.radiusFormulaByIndex(Inradius.ordinal(), e),
						e -> f.radiusFormulaFromSide(Side.ordinal(), e))
				|| scaled(Circumradius, Diagonal, fraction(1, 2), 1, e -> f.radiusFormulaByIndex(Circumradius.ordinal(), e),
						e -> f.radiusFormulaFromSide(Diagonal.ordinal(), e))
				|| scaled(Area, Diagonal, fraction(1, 2), 2, f::areaFromDiagonal, null);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		SquareFormulas f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.areaFromSide(), f.areaFromDiagonal(), f.perimeterFromSide(), f.diagonalFromSide(),
				f.radiusFormulaByIndex(Inradius.ordinal()), f.radiusFormulaByIndex(Circumradius.ordinal())));
		list.add(group("Wzory uzupełniające", f.sideFromArea(), f.sideFromPerimeter(), f.sideFromDiagonal(),
				f.radiusFormulaFromSide(Side.ordinal()), f.radiusFormulaFromSide(Diagonal.ordinal())));
		return list;
	}
}
