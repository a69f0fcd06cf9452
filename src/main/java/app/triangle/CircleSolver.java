/*
 * Solves the circle table keyed by CircleMode. solveNext first links diameter, area and
 * circumference to the radius. It then derives the arc, sector, segment, chord and apothem by
 * explicit rules, stopping at the first one that fills a cell. bounds limits a typed value by the
 * radius the other known cells imply, and limits the radius from below by a typed chord or
 * apothem. The setters, getters, keys and formula strings at the end expose the radius, diameter,
 * area and circumference cells by their ordinals.
 */
package app.triangle;

import static app.triangle.CircleMode.*;

import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.ItemGroup;
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.core.expr.TrigFunction;
import app.i18n.Translator;

import java.util.ArrayList;

/**
 * The circle: radius, diameter, area and circumference follow from one another; the central angle
 * α (in degrees) with the radius gives the arc, sector and segment, and the chord and the apothem
 * (its distance from the centre) give each other with the radius.
 */
public class CircleSolver extends TableSolver {
	/**
	 * The same instance passed to TableSolver; getFormulas and getFormatter both return it.
	 */
	private final CircleFormulas2 formulas;

	public CircleSolver() {
		this(CircleFormulas2.formulaTable());
	}

	public CircleSolver(SolutionSteps cells) {
		this(cells, new CircleFormulas2(cells, CircleFormulas2.unitNames()));
	}

	private CircleSolver(SolutionSteps cells, CircleFormulas2 formulas) {
		super(CircleMode.values().length, cells, CircleFormulas2.unitNames(), formulas);
		this.formulas = formulas;
	}

	public CircleFormulas2 getFormulas() {
		return formulas;
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Circle;
	}

	@Override
	public String getTitle() {
		return Translator.translate("Okrąg");
	}

	@Override
	protected void bounds(int id, Range range) {
		// The base class's limits apply first; the checks below are added on top of them.
		super.bounds(id, range);
		CircleMode key = CircleMode.values()[id];
		// The radius that the radius, diameter, area or circumference typed gives.
		double r = isKnown(Radius) ? value(Radius) : isKnown(Diameter) ? value(Diameter) / 2
				: isKnown(Area) ? Math.sqrt(value(Area) / Math.PI) : isKnown(Perimeter) ? value(Perimeter) / (2 * Math.PI) : -1;
		// The radius comes from the first known of radius, diameter, area and circumference, or is
		// -1 when none is known. For example, r = 2 caps the chord at 4, the apothem at 2, the
		// sector and segment at 4π, and the arc at 4π.
		if (key == Alpha)
			atMost(range, 360, false);
		else if (key == Chord && r > 0)
			atMost(range, 2 * r, false);
		else if (key == Apothem && r > 0)
			atMost(range, r, true);
		else if ((key == Sector || key == Segment) && r > 0)
			atMost(range, Math.PI * r * r, false);
		else if (key == Arc && r > 0)
			atMost(range, 2 * Math.PI * r, false);
		// Back: a radius (or what gives it) too small for a typed chord or apothem.
		double scale = key == Radius ? 1 : key == Diameter ? 2 : -1;
		// The least radius is the larger of half the chord and the apothem. For example, chord 6
		// and apothem 4 give 4, so the radius is held to at least 4, the diameter to 8, the area
		// to 16π and the circumference to 8π.
		double least = Math.max(isKnown(Chord) ? value(Chord) / 2 : 0, isKnown(Apothem) ? value(Apothem) : 0);
		if (scale > 0 && least > 0)
			atLeast(range, scale * least, isKnown(Apothem));
		else if (key == Area && least > 0)
			atLeast(range, Math.PI * least * least, isKnown(Apothem));
		else if (key == Perimeter && least > 0)
			atLeast(range, 2 * Math.PI * least, isKnown(Apothem));
	}

	@Override
	protected boolean solveNext() {
		CircleFormulas2 f = formulas;
		Expression pi = new PiConstant();
		// For example, r = 3 gives a diameter of 6, an area of 9π and a circumference of 6π.
		if (scaled(Diameter, Radius, number(2), 1, f::diameter, f::radiusFromDiameter)
				|| scaled(Area, Radius, pi, 2, f::area, f::radiusFromArea)
				|| scaled(Perimeter, Radius, Expression2.product(number(2), pi), 1, f::perimeter, f::radiusFromPerimeter))
			return true;
		// L = α·π·r/180 and P₁ = α·π·r²/360
		Expression perDegree = Expression2.product(pi, fraction(1, 180));
		// For example, r = 2 and α = 90 give L = 90·π/180·2 = π.
		if (open(Arc) && known(Radius, Alpha))
			return derive(Arc, f.arc(null, null), f.arc(v(Radius), v(Alpha)),
					Expression2.product(v(Alpha), perDegree, v(Radius)), Radius, Alpha);
		if (open(Alpha) && known(Arc, Radius))
			return derive(Alpha, f.alphaFromArcDefault(), f.alphaFromArc(v(Arc), v(Radius)),
					angle(Expression2.divide(v(Arc), Expression2.product(perDegree, v(Radius)))), Arc, Radius);
		if (open(Radius) && known(Arc, Alpha))
			return derive(Radius, f.radiusFromArc(), f.radiusFromArc(v(Arc), v(Alpha)),
					Expression2.divide(v(Arc), Expression2.product(perDegree, v(Alpha))), Arc, Alpha);
		// For example, r = 2 and α = 90 give P₁ = (90·π/180·4)/2 = π. The next rule reaches the
		// same value as r·L/2 = 2·π/2.
		if (open(Sector) && known(Radius, Alpha))
			return derive(Sector, f.sectorAreaDefault(), f.sectorArea(v(Radius), v(Alpha)),
					half(Expression2.product(v(Alpha), perDegree, power(v(Radius), 2, 1))), Radius, Alpha);
		if (open(Sector) && known(Radius, Arc))
			return derive(Sector, f.sectorFromRadiusAndArc(), f.sectorFromRadiusAndArc(v(Radius), v(Arc)),
					half(Expression2.product(v(Radius), v(Arc))), Radius, Arc);
		// The inverse of the sector formula: α = 2P₁ / (π/180·r²).
		if (open(Alpha) && known(Sector, Radius))
			return derive(Alpha, f.alphaFromSectorDefault(), f.alphaFromSector(v(Sector), v(Radius)),
					angle(Expression2.divide(Expression2.product(number(2), v(Sector)), Expression2.product(perDegree, power(v(Radius), 2, 1)))),
					Sector, Radius);
		if (open(Radius) && known(Sector, Alpha))
			return derive(Radius, f.radiusFromSector(), f.radiusFromSector(v(Sector), v(Alpha)),
					power(Expression2.divide(Expression2.product(number(2), v(Sector)), Expression2.product(perDegree, v(Alpha))), 1, 2),
					Sector, Alpha);
		// L = 2P₁/r, and the next rule gives r = 2P₁/L, both from P₁ = r·L/2.
		if (open(Arc) && known(Sector, Radius))
			return derive(Arc, f.arcFromSectorDefault(), f.arcFromSector(v(Radius), v(Sector)),
					Expression2.divide(Expression2.product(number(2), v(Sector)), v(Radius)), Radius, Sector);
		if (open(Radius) && known(Arc, Sector))
			return derive(Radius, f.sectorFromArcDefault(), f.sectorFromArc(v(Arc), v(Sector)),
					Expression2.divide(Expression2.product(number(2), v(Sector)), v(Arc)), Arc, Sector);
		// P₂ = P₁ − r²·sin α/2
		if (open(Segment) && known(Radius, Alpha))
			return derive(Segment, f.segmentAreaDefault(), f.segmentArea(v(Radius), v(Alpha)),
					half(Expression2.product(power(v(Radius), 2, 1), Expression2.subtract(Expression2.product(v(Alpha), perDegree),
							trig(TrigFunction.Kind.Sin, v(Alpha))))), Radius, Alpha);
		// c = 2√(r² − a²). For example, r = 5 and a = 3 give 8.
		if (open(Chord) && known(Radius, Apothem))
			return derive(Chord, f.areaFromChordDefault(), f.chordFromRadiusAndApothem(v(Radius), v(Apothem)),
					Expression2.product(number(2), power(Expression2.subtract(power(v(Radius), 2, 1), power(v(Apothem), 2, 1)), 1, 2)),
					Radius, Apothem);
		// a = √(4r² − c²)/2. For example, r = 5 and c = 8 give √36/2 = 3.
		if (open(Apothem) && known(Radius, Chord))
			return derive(Apothem, f.apothemDefault(), f.apothem(v(Radius), v(Chord)),
					half(power(Expression2.subtract(Expression2.product(number(4), power(v(Radius), 2, 1)), power(v(Chord), 2, 1)), 1, 2)),
					Radius, Chord);
		// r = √(c² + 4a²)/2. For example, c = 8 and a = 3 give √100/2 = 5.
		if (open(Radius) && known(Chord, Apothem))
			return derive(Radius, f.chord(), f.chord(v(Chord), v(Apothem)),
					half(power(Expression2.sum(power(v(Chord), 2, 1), Expression2.product(number(4), power(v(Apothem), 2, 1))), 1, 2)),
					Chord, Apothem);
		// Reached when no rule has an open target with all its inputs known.
		return false;
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		CircleFormulas2 f = formulas;
		ArrayList<ItemGroup> list = new ArrayList<>();
		list.add(group("Wzory podstawowe", f.area(), f.perimeter(), f.diameter(), f.radiusFromArea(), f.radiusFromPerimeterDefault(),
				f.radiusFromDiameterDefault()));
		list.add(group("Wycinek i odcinek koła", f.arc(null, null), f.sectorAreaDefault(), f.sectorFromRadiusAndArc(), f.segmentAreaDefault(),
				f.alphaFromArcDefault(), f.alphaFromSectorDefault()));
		list.add(group("Cięciwa", f.areaFromChordDefault(), f.apothemDefault(), f.chord()));
		return list;
	}

	// The drawing of the analytic circle (app.circle.ConicFigure) loads a radius here and reads
	// the diameter, circumference and area back with their formulas and cell ids.
	public void setRadius(Expression radius) { setValue(Radius.ordinal(), radius); }
	/**
	 * Each setter writes the cell keyed by the matching CircleMode ordinal.
	 */
	public void setDiameter(Expression diameter) { setValue(Diameter.ordinal(), diameter); }
	public void setArea(Expression area) { setValue(Area.ordinal(), area); }
	public void setPerimeter(Expression perimeter) { setValue(Perimeter.ordinal(), perimeter); }
	/**
	 * Each getter reads the cell through v, the same read the rules use.
	 */
	public Expression getRadiusExpr() { return v(Radius); }
	public Expression getDiameter() { return v(Diameter); }
	@Override
	public Expression getArea() { return v(Area); }
	@Override
	public Expression getPerimeter() { return v(Perimeter); }
	/**
	 * The ordinals double as the cell ids of the matching setters and getters.
	 */
	public int radiusKey() { return Radius.ordinal(); }
	public int diameterKey() { return Diameter.ordinal(); }
	public int areaKey() { return Area.ordinal(); }
	public int perimeterKey() { return Perimeter.ordinal(); }
	/**
	 * The radius is shown with the radius-from-diameter formula.
	 */
	public String[] radiusFormula() { return formulas.radiusFromDiameterDefault().toStrings(); }
	public String[] diameterFormula() { return formulas.diameter().toStrings(); }
	public String[] areaFormula() { return formulas.area().toStrings(); }
	public String[] getPerimeterFormula() { return formulas.perimeter().toStrings(); }
	public CircleFormulas2 getFormatter() { return formulas; }
}
