/*
 * Solves an annulus table whose cells are keyed by CircleProperty ordinals. Each solveNext call
 * tries its derivation rules in a fixed order. The first rule whose target is open and whose
 * inputs are known returns what derive gives: the target, its general formula, the formula with
 * values put in, an expression for the value and the source cells. bounds narrows the range a
 * typed value may take, given the other known cells. getExtraNodes lists the general formulas in
 * two groups. One CircleFormulas instance is handed to TableSolver and also kept here.
 */
package app.triangle;

import static app.triangle.CircleProperty.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The annulus between circles of radii R and r: its width, area and perimeter (both circles), and
 * the part of it cut by a central angle α (in degrees), with that part's area and perimeter (two
 * arcs and two widths).
 */
public class AnnulusSolver extends TableSolver {
	/**
	 * The same instance passed to the base class; each rule uses it for the general formula (null
	 * arguments) and the substituted formula (current values).
	 */
	private final CircleFormulas formulas;

	public AnnulusSolver() {
		// The cells come from CircleFormulas.buildFormulas and go through the one-argument
		// constructor below.
		this(CircleFormulas.buildFormulas());
	}

	public AnnulusSolver(SolutionSteps cells) {
		this(cells, new CircleFormulas(cells, CircleFormulas.localizedLabels()));
	}

	private AnnulusSolver(SolutionSteps cells, CircleFormulas formulas) {
		// The row count is the number of CircleProperty keys, so each key's ordinal is its row id.
		super(CircleProperty.values().length, cells, CircleFormulas.localizedLabels(), formulas);
		this.formulas = formulas;
	}

	public CircleFormulas getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Annulus;
	}

	@Override
	public String getTitle() {
		return Translator.translate("Pierścień kołowy");
	}

	@Override
	protected void bounds(int id, Range range) {
		// The base class's limits apply first; the annulus checks below are added on top of them.
		super.bounds(id, range);
		// id must be a CircleProperty ordinal, or this indexing throws.
		CircleProperty key = CircleProperty.values()[id];
		if (key == SegmentAlpha)
			atMost(range, 360, false);
		else if ((key == RadiusSmall || key == Width) && isKnown(RadiusLarge))
			atMost(range, value(RadiusLarge), true);
		else if (key == RadiusLarge && isKnown(RadiusSmall))
			atLeast(range, value(RadiusSmall), true);
		else if (key == SegmentArea && isKnown(Area))
			atMost(range, value(Area), false);
		// The inner radius the others give, R − w, √(R² − P/π), Obw/(2π) − R, Obw/(4π) − P/Obw or
		// P/(2πw) − w/2, lies between 0 and R.
		double pi = Math.PI;
		// For example, R = 3 and r = 1 give the width 2, so a known width of 2 holds R to at least
		// 2.
		if (key == RadiusLarge && isKnown(Width))
			atLeast(range, value(Width), true);
		// P = π(R² − r²) stays under πR². For example, R = 2 caps the area at 4π ≈ 12.57.
		if (key == Area && isKnown(RadiusLarge))
			atMost(range, pi * value(RadiusLarge) * value(RadiusLarge), true);
		if (key == RadiusLarge && isKnown(Area))
			atLeast(range, Math.sqrt(value(Area) / pi), true);
		// Obw = 2π(R + r) with R > r exceeds 4πr. For example, r = 1 needs a perimeter of at least
		// ≈ 12.57.
		if (key == Perimeter && isKnown(RadiusSmall))
			atLeast(range, 4 * pi * value(RadiusSmall), true);
		if (key == RadiusSmall && isKnown(Perimeter))
			atMost(range, value(Perimeter) / (4 * pi), true);
		// With 0 < r < R, 2π(R + r) lies between 2πR and 4πR. For example, R = 1 gives between ≈
		// 6.28 and ≈ 12.57.
		if (key == Perimeter && isKnown(RadiusLarge)) {
			atLeast(range, 2 * pi * value(RadiusLarge), true);
			atMost(range, 4 * pi * value(RadiusLarge), true);
		}
		if (key == RadiusLarge && isKnown(Perimeter)) {
			atLeast(range, value(Perimeter) / (4 * pi), true);
			atMost(range, value(Perimeter) / (2 * pi), true);
		}
		// Obw²/(4π) = π(R + r)², which is at least π(R − r)(R + r) = P. The next rule is the same
		// limit solved for the perimeter.
		if (key == Area && isKnown(Perimeter))
			atMost(range, value(Perimeter) * value(Perimeter) / (4 * pi), true);
		if (key == Perimeter && isKnown(Area))
			atLeast(range, Math.sqrt(4 * pi * value(Area)), true);
		// w = R − r is below R + r = Obw/(2π).
		if (key == Width && isKnown(Perimeter))
			atMost(range, value(Perimeter) / (2 * pi), true);
		if (key == Perimeter && isKnown(Width))
			atLeast(range, 2 * pi * value(Width), true);
		// P = π·w·(R + r) and R + r ≥ w, so P ≥ πw². The next rule is the same limit solved for
		// the width.
		if (key == Area && isKnown(Width))
			atLeast(range, pi * value(Width) * value(Width), true);
		if (key == Width && isKnown(Area))
			atMost(range, Math.sqrt(value(Area) / pi), true);
		// A sector's area P₁ with its angle α stands for the area 360·P₁/α, held to πw² < P < πR²;
		// its perimeter α·π(R + r)/180 + 2(R − r) takes an angle up to 360°.
		double sector = isKnown(SegmentArea) && isKnown(SegmentAlpha) ? 360 * value(SegmentArea) / value(SegmentAlpha) : -1;
		if (key == RadiusLarge && sector > 0)
			atLeast(range, Math.sqrt(sector / pi), true);
		if (key == Width && sector > 0)
			atMost(range, Math.sqrt(sector / pi), true);
		// P₁ = α/360·π(R² − r²), and (R − r)(R + r) ≥ w², so P₁ lies between α/360·πw² and
		// α/360·πR². The angle gets the matching reverse limits. For example, R = 2 at α = 90 caps
		// P₁ at π.
		for (CircleProperty part : new CircleProperty[]{RadiusLarge, Width})
			if (isKnown(part)) {
				double circle = pi * value(part) * value(part);
				if (key == SegmentArea && isKnown(SegmentAlpha) && part == RadiusLarge)
					atMost(range, value(SegmentAlpha) / 360 * circle, true);
				else if (key == SegmentArea && isKnown(SegmentAlpha))
					atLeast(range, value(SegmentAlpha) / 360 * circle, true);
				else if (key == SegmentAlpha && isKnown(SegmentArea) && part == RadiusLarge)
					atLeast(range, 360 * value(SegmentArea) / circle, true);
				else if (key == SegmentAlpha && isKnown(SegmentArea))
					atMost(range, 360 * value(SegmentArea) / circle, true);
			}
		// The perimeter runs from the two widths alone, 2(R − r), to both full circles plus the
		// widths. For example, R = 3 and r = 1 give between 4 and 8π + 4 ≈ 29.13.
		if (key == SegmentPerimeter && isKnown(RadiusLarge) && isKnown(RadiusSmall)) {
			double sides = 2 * (value(RadiusLarge) - value(RadiusSmall));
			atLeast(range, sides, true);
			atMost(range, 2 * pi * (value(RadiusLarge) + value(RadiusSmall)) + sides, false);
		}
	}

	@Override
	protected boolean solveNext() {
		// The order of the rules below decides which derivation is shown when several could fill
		// the same cell.
		CircleFormulas f = formulas;
		Expression pi = new PiConstant();
		Expression twoPi = Expression2.product(number(2), pi);
		Expression fourPi = Expression2.product(number(4), pi);
		// For example, R = 3 and r = 1 give w = 2. The next two rules give r = R − w and R = w +
		// r.
		if (open(Width) && known(RadiusLarge, RadiusSmall))
			return derive(Width, f.radiusDifference(Width.ordinal(), null, null), f.radiusDifference(Width.ordinal(), v(RadiusLarge), v(RadiusSmall)),
					Expression2.subtract(v(RadiusLarge), v(RadiusSmall)), RadiusLarge, RadiusSmall);
		if (open(RadiusSmall) && known(RadiusLarge, Width))
			return derive(RadiusSmall, f.radiusDifference(RadiusSmall.ordinal(), null, null),
					f.radiusDifference(RadiusSmall.ordinal(), v(RadiusLarge), v(Width)), Expression2.subtract(v(RadiusLarge), v(Width)), RadiusLarge, Width);
		if (open(RadiusLarge) && known(Width, RadiusSmall))
			return derive(RadiusLarge, f.widthFormula(null, null), f.widthFormula(v(Width), v(RadiusSmall)),
					Expression2.sum(v(Width), v(RadiusSmall)), Width, RadiusSmall);
		// For example, R = 3 and r = 1 give P = π(9 − 1) = 8π. The next rule gives Obw = 2π·4 =
		// 8π.
		if (open(Area) && known(RadiusLarge, RadiusSmall))
			return derive(Area, f.areaFormula(null, null), f.areaFormula(v(RadiusLarge), v(RadiusSmall)),
					Expression2.product(pi, Expression2.subtract(power(v(RadiusLarge), 2, 1), power(v(RadiusSmall), 2, 1))), RadiusLarge, RadiusSmall);
		if (open(Perimeter) && known(RadiusLarge, RadiusSmall))
			return derive(Perimeter, f.perimeterFormula(null, null), f.perimeterFormula(v(RadiusLarge), v(RadiusSmall)),
					Expression2.product(twoPi, Expression2.sum(v(RadiusLarge), v(RadiusSmall))), RadiusLarge, RadiusSmall);
		// R = √(P/π + r²); the next rule is r = √(R² − P/π).
		if (open(RadiusLarge) && known(Area, RadiusSmall))
			return derive(RadiusLarge, f.radiusSmallFromAreaRadius(null, null), f.radiusSmallFromAreaRadius(v(Area), v(RadiusSmall)),
					power(Expression2.sum(Expression2.divide(v(Area), pi), power(v(RadiusSmall), 2, 1)), 1, 2), Area, RadiusSmall);
		if (open(RadiusSmall) && known(Area, RadiusLarge))
			return derive(RadiusSmall, f.radiusSmallFromArea(null, null), f.radiusSmallFromArea(v(Area), v(RadiusLarge)),
					power(Expression2.subtract(power(v(RadiusLarge), 2, 1), Expression2.divide(v(Area), pi)), 1, 2), Area, RadiusLarge);
		// From Obw = 2π(R + r), each radius is Obw/(2π) minus the other one.
		if (open(RadiusLarge) && known(Perimeter, RadiusSmall))
			return derive(RadiusLarge, f.radiusLargeFromPerimeter(null, null), f.radiusLargeFromPerimeter(v(Perimeter), v(RadiusSmall)),
					Expression2.subtract(Expression2.divide(v(Perimeter), twoPi), v(RadiusSmall)), Perimeter, RadiusSmall);
		if (open(RadiusSmall) && known(Perimeter, RadiusLarge))
			return derive(RadiusSmall, f.radiusSmallFromPerimeter(null, null), f.radiusSmallFromPerimeter(v(Perimeter), v(RadiusLarge)),
					Expression2.subtract(Expression2.divide(v(Perimeter), twoPi), v(RadiusLarge)), Perimeter, RadiusLarge);
		// R = Obw/(4π) + P/Obw and r = Obw/(4π) − P/Obw, from R + r = Obw/(2π) and R − r = P/(π(R + r)).
		if (open(RadiusLarge) && known(Area, Perimeter))
			return derive(RadiusLarge, f.radiusLargeFromAreaPerimeter(null, null), f.radiusLargeFromAreaPerimeter(v(Area), v(Perimeter)),
					Expression2.sum(Expression2.divide(v(Perimeter), fourPi), Expression2.divide(v(Area), v(Perimeter))), Area, Perimeter);
		// For example, R = 3 and r = 1 give P = Obw = 8π. Then Obw/(4π) = 2 and P/Obw = 1, so r =
		// 2 − 1 = 1, and the rule above gives R = 2 + 1 = 3.
		if (open(RadiusSmall) && known(Area, Perimeter))
			return derive(RadiusSmall, f.radiusSmallFromAreaAndPerimeter(null, null), f.radiusSmallFromAreaAndPerimeter(v(Area), v(Perimeter)),
					Expression2.subtract(Expression2.divide(v(Perimeter), fourPi), Expression2.divide(v(Area), v(Perimeter))), Area, Perimeter);
		// R + r = Obw/(2π) and R − r = w, so R is their half-sum, Obw/(4π) + w/2.
		if (open(RadiusLarge) && known(Perimeter, Width))
			return derive(RadiusLarge, f.radiusLargeFromPerimeterAndWidth(null, null), f.radiusLargeFromPerimeterAndWidth(v(Perimeter), v(Width)),
					Expression2.sum(Expression2.divide(v(Perimeter), fourPi), half(v(Width))), Perimeter, Width);
		// P = πw(R + r) gives R + r = P/(πw), so R = P/(2πw) + w/2.
		if (open(RadiusLarge) && known(Area, Width))
			return derive(RadiusLarge, f.radiusLargeFromAreaAndWidth(null, null), f.radiusLargeFromAreaAndWidth(v(Area), v(Width)),
					Expression2.sum(Expression2.divide(v(Area), Expression2.product(twoPi, v(Width))), half(v(Width))), Area, Width);
		// For example, α = 90 and P = 8π give P₁ = 2π. The two rules after this one solve the same
		// ratio for α and for P.
		if (open(SegmentArea) && known(Area, SegmentAlpha))
			return derive(SegmentArea, f.segmentAreaFromAlpha(null, null), f.segmentAreaFromAlpha(v(Area), v(SegmentAlpha)),
					Expression2.product(v(SegmentAlpha), fraction(1, 360), v(Area)), Area, SegmentAlpha);
		if (open(SegmentAlpha) && known(Area, SegmentArea))
			return derive(SegmentAlpha, f.segmentAlphaFromAreaAndSegment(null, null), f.segmentAlphaFromAreaAndSegment(v(Area), v(SegmentArea)),
					angle(Expression2.divide(Expression2.product(number(360), v(SegmentArea)), v(Area))), Area, SegmentArea);
		if (open(Area) && known(SegmentArea, SegmentAlpha))
			return derive(Area, f.areaFromSegmentArea(null, null), f.areaFromSegmentArea(v(SegmentArea), v(SegmentAlpha)),
					Expression2.divide(Expression2.product(number(360), v(SegmentArea)), v(SegmentAlpha)), SegmentArea, SegmentAlpha);
		// O₁ = α·π·(R + r)/180 + 2(R − r)
		Expression perDegree = Expression2.product(pi, fraction(1, 180));
		// For example, R = 3, r = 1 and α = 90 give 90·π/180·4 + 2·2 = 2π + 4.
		if (open(SegmentPerimeter) && known(RadiusLarge, RadiusSmall, SegmentAlpha))
			return derive(SegmentPerimeter, f.segmentPerimeterFromAlpha(null, null, null),
					f.segmentPerimeterFromAlpha(v(RadiusLarge), v(RadiusSmall), v(SegmentAlpha)),
					Expression2.sum(Expression2.product(v(SegmentAlpha), perDegree, Expression2.sum(v(RadiusLarge), v(RadiusSmall))),
							Expression2.product(number(2), Expression2.subtract(v(RadiusLarge), v(RadiusSmall)))),
					RadiusLarge, RadiusSmall, SegmentAlpha);
		// The inverse of the rule above: α = (O₁ − 2(R − r)) / (π(R + r)/180).
		if (open(SegmentAlpha) && known(RadiusLarge, RadiusSmall, SegmentPerimeter))
			return derive(SegmentAlpha, f.segmentAlphaFormula(null, null, null),
					f.segmentAlphaFormula(v(RadiusLarge), v(RadiusSmall), v(SegmentPerimeter)),
					angle(Expression2.divide(Expression2.subtract(v(SegmentPerimeter), Expression2.product(number(2),
							Expression2.subtract(v(RadiusLarge), v(RadiusSmall)))), Expression2.product(perDegree,
							Expression2.sum(v(RadiusLarge), v(RadiusSmall))))), RadiusLarge, RadiusSmall, SegmentPerimeter);
		// R² − r² = 360·P₁/(π·α)
		if (open(RadiusLarge) && known(RadiusSmall, SegmentArea, SegmentAlpha))
			return derive(RadiusLarge, f.radiusLargeFromSegmentArea(null, null, null),
					f.radiusLargeFromSegmentArea(v(RadiusSmall), v(SegmentArea), v(SegmentAlpha)),
					power(Expression2.sum(Expression2.divide(Expression2.product(number(360), v(SegmentArea)), Expression2.product(pi, v(SegmentAlpha))),
							power(v(RadiusSmall), 2, 1)), 1, 2), RadiusSmall, SegmentArea, SegmentAlpha);
		// r = √(R² − 360·P₁/(π·α)), the rule above solved for the inner radius.
		if (open(RadiusSmall) && known(RadiusLarge, SegmentArea, SegmentAlpha))
			return derive(RadiusSmall, f.radiusSmallFromSegmentAlpha(null, null, null),
					f.radiusSmallFromSegmentAlpha(v(RadiusLarge), v(SegmentArea), v(SegmentAlpha)),
					power(Expression2.subtract(power(v(RadiusLarge), 2, 1),
							Expression2.divide(Expression2.product(number(360), v(SegmentArea)), Expression2.product(pi, v(SegmentAlpha)))), 1, 2),
					RadiusLarge, SegmentArea, SegmentAlpha);
		// Reached when no rule has an open target with all its inputs known.
		return false;
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		// Each formula is built with null arguments, the same form every derive call above passes
		// first.
		CircleFormulas f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.areaFormula(null, null), f.perimeterFormula(null, null),
				f.radiusDifference(Width.ordinal(), null, null)));
		list.add(group("Wycinek pierścienia", f.segmentAreaFormula(null, null, null), f.segmentAreaFromAlpha(null, null),
				f.segmentPerimeterFromAlpha(null, null, null)));
		return list;
	}
}
