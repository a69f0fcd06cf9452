package app.triangle;

import static app.triangle.ParallelogramQuantity.*;

import app.core.SolutionSteps;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The rectangle of sides a and b. Area, perimeter and diagonal follow from each other by the
 * rectangle's formulas; the sides, the diagonal and the angles α and β between the diagonal and
 * the sides a and b come from the right triangle the diagonal cuts off.
 */
public class FaceSolver extends TableSolver {
	private static final ParallelogramQuantity[] TRIANGLE_CELLS = {SideA, SideB, Diagonal, Alpha, Beta};
	private final RectangleFormulas formulas;
	/**
	 * Each cell's key in the triangle: legs a and b, the diagonal as hypotenuse, and α lying at the
	 * side a, that is opposite the leg b.
	 */
	private final EquationKey[] triangleKeys = new EquationKey[ParallelogramQuantity.values().length];
	private Figure triangle;

	public FaceSolver() {
		this(RectangleFormulas.createVariables());
	}

	public FaceSolver(SolutionSteps cells) {
		this(cells, new RectangleFormulas(cells, RectangleFormulas.getLabels()));
	}

	private FaceSolver(SolutionSteps cells, RectangleFormulas formulas) {
		super(ParallelogramQuantity.values().length, cells, RectangleFormulas.getLabels(), formulas);
		this.formulas = formulas;
		triangleKeys[SideA.ordinal()] = EquationKey.SideA;
		triangleKeys[SideB.ordinal()] = EquationKey.SideB;
		triangleKeys[Diagonal.ordinal()] = EquationKey.SideC;
		triangleKeys[Alpha.ordinal()] = EquationKey.Beta;
		triangleKeys[Beta.ordinal()] = EquationKey.Alpha;
	}

	public RectangleFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Rectangle;
	}

	@Override
	public String getTitle() {
		return Translator.translate("Prostokąt");
	}

	private Figure triangle() {
		if (triangle == null) {
			SolutionSteps steps = TriangleCalculator.createInput(EquationKey.Gamma, true);
			for (ParallelogramQuantity cell : TRIANGLE_CELLS)
				if (cells.hasStep(cell.ordinal()))
					steps.setValue(triangleKeys[cell.ordinal()].ordinal(), cells.getStep(cell.ordinal()));
			triangle = new Figure(ShapeType.RightTriangle, steps);
		}
		return triangle;
	}

	@Override
	protected void bounds(int id, Range range) {
		super.bounds(id, range);
		ParallelogramQuantity key = ParallelogramQuantity.values()[id];
		if (key == Alpha || key == Beta)
			atMost(range, 90, true);
		else if ((key == SideA || key == SideB) && isKnown(Diagonal))
			atMost(range, value(Diagonal), true);
		else if (key == Diagonal)
			for (ParallelogramQuantity side : new ParallelogramQuantity[]{SideA, SideB})
				if (isKnown(side))
					atLeast(range, value(side), true);
		// A side is under half the perimeter, and for a given perimeter or diagonal the square has
		// the largest area: P ≤ Obw²/16, P ≤ d²/2, 2d < Obw ≤ 2√2·d.
		if ((key == SideA || key == SideB) && isKnown(Perimeter))
			atMost(range, value(Perimeter) / 2, true);
		if (key == Perimeter)
			for (ParallelogramQuantity side : new ParallelogramQuantity[]{SideA, SideB})
				if (isKnown(side))
					atLeast(range, 2 * value(side), true);
		if (key == Area && isKnown(Perimeter))
			atMost(range, value(Perimeter) * value(Perimeter) / 16, false);
		if (key == Perimeter && isKnown(Area))
			atLeast(range, 4 * Math.sqrt(value(Area)), false);
		if (key == Area && isKnown(Diagonal))
			atMost(range, value(Diagonal) * value(Diagonal) / 2, false);
		if (key == Diagonal && isKnown(Area))
			atLeast(range, Math.sqrt(2 * value(Area)), false);
		if (key == Perimeter && isKnown(Diagonal)) {
			atLeast(range, 2 * value(Diagonal), true);
			atMost(range, 2 * Math.sqrt(2) * value(Diagonal), false);
		}
		if (key == Diagonal && isKnown(Perimeter)) {
			atLeast(range, value(Perimeter) / (2 * Math.sqrt(2)), false);
			atMost(range, value(Perimeter) / 2, true);
		}
	}

	@Override
	protected boolean solveNext() {
		RectangleFormulas f = formulas;
		if (open(Area) && known(SideA, SideB))
			return derive(Area, f.areaFromSidesDefault(), f.areaFromSides(v(SideA), v(SideB)), Expression2.product(v(SideA), v(SideB)), SideA, SideB);
		if (open(Perimeter) && known(SideA, SideB))
			return derive(Perimeter, f.perimeterFromSidesDefault(), f.perimeterFromSides(v(SideA), v(SideB)),
					Expression2.product(number(2), Expression2.sum(v(SideA), v(SideB))), SideA, SideB);
		ParallelogramQuantity[] sides = {SideA, SideB};
		ParallelogramQuantity[] angles = {Alpha, Beta};
		for (int i = 0; i < 2; i++) {
			ParallelogramQuantity side = sides[i], other = sides[1 - i];
			if (open(side) && known(Area, other))
				return derive(side, f.sideFromAreaDefault(side.ordinal()), f.sideFromArea(side.ordinal(), v(Area), v(other)),
						Expression2.divide(v(Area), v(other)), Area, other);
			if (open(side) && known(Perimeter, other))
				return derive(side, f.sideFromPerimeterDefault(side.ordinal()), f.sideFromPerimeter(side.ordinal(), v(Perimeter), v(other)),
						Expression2.subtract(half(v(Perimeter)), v(other)), Perimeter, other);
			// a² = P/tg α, as tg α = b/a
			if (open(side) && known(Area, angles[i]))
				return derive(side, f.angleToDiagonalDefault(side.ordinal()), f.angleToDiagonalFormula(side.ordinal(), v(Area), v(angles[i]), true),
						power(Expression2.divide(v(Area), trig(TrigFunction.Kind.Tg, v(angles[i]))), 1, 2), Area, angles[i]);
		}
		// A typed angle gives the other one first, so that one does not come back from the sides
		// worked out from it.
		if ((open(Alpha) && activeIds.contains(Beta.ordinal()) && deriveFrom(triangle(), triangleKeys, Alpha, Beta))
				|| (open(Beta) && activeIds.contains(Alpha.ordinal()) && deriveFrom(triangle(), triangleKeys, Beta, Alpha)))
			return true;
		for (ParallelogramQuantity key : TRIANGLE_CELLS)
			for (ParallelogramQuantity first : TRIANGLE_CELLS)
				for (ParallelogramQuantity second : TRIANGLE_CELLS)
					if (key != first && key != second && first.ordinal() < second.ordinal()
							&& deriveFrom(triangle(), triangleKeys, key, first, second))
						return true;
		// Two of perimeter, diagonal and area give the third where the sides do not.
		if (open(Diagonal) && known(Perimeter, Area))
			return derive(Diagonal, f.diagonalFromPerimeterAndAreaDefault(), f.diagonalFromPerimeterAndArea(v(Perimeter), v(Area)),
					half(power(Expression2.subtract(power(v(Perimeter), 2, 1), Expression2.product(number(8), v(Area))), 1, 2)), Perimeter, Area);
		if (open(Perimeter) && known(Diagonal, Area))
			return derive(Perimeter, f.perimeterFromDiagonalAndAreaDefault(), f.perimeterFromDiagonalAndArea(v(Diagonal), v(Area)),
					Expression2.product(number(2), power(Expression2.sum(power(v(Diagonal), 2, 1), Expression2.product(number(2), v(Area))), 1, 2)),
					Diagonal, Area);
		if (open(Area) && known(Perimeter, Diagonal))
			return derive(Area, f.areaFromPerimeterAndDiagonalDefault(), f.areaFromPerimeterAndDiagonal(v(Perimeter), v(Diagonal)),
					Expression2.product(Expression2.subtract(power(v(Perimeter), 2, 1), Expression2.product(number(4), power(v(Diagonal), 2, 1))),
							fraction(1, 8)), Perimeter, Diagonal);
		return (open(Alpha) && deriveFrom(triangle(), triangleKeys, Alpha, Beta))
				|| (open(Beta) && deriveFrom(triangle(), triangleKeys, Beta, Alpha));
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		RectangleFormulas f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.areaFromSidesDefault(), f.perimeterFromSidesDefault(),
				((TriangleCalculator) triangle().getFormulas()).hypotenuseFromLegsDefault(), f.sideFromAreaDefault(SideA.ordinal()), f.sideFromPerimeterDefault(SideA.ordinal())));
		list.add(group("Wzory uzupełniające", f.diagonalFromPerimeterAndAreaDefault(), f.perimeterFromDiagonalAndAreaDefault(),
				f.areaFromPerimeterAndDiagonalDefault(), f.angleToDiagonalDefault(SideA.ordinal())));
		return list;
	}
}
