/*
 * Solves a spherical wedge over five linked quantities, indexed by SphereQuantity ordinals:
 * radius, alpha, area (held in the inherited secondInput), volume and area of lune. validateCell
 * bounds-checks an entered value with evaluateCell and only then stores it through a setter that
 * passes the new and old values to notifyChange. onChanged treats given and already derived cells
 * as known and keeps calling tryCompute, which picks a compute method by a fixed priority of input
 * pairs. Each compute method opens the target's calculation node with prepareCalculation, appends
 * its steps and result, writes the result straight into the field and closes the node with
 * endUpdate.
 */
package app.triangle;

import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.PiConstant;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Klin kulisty - oblicza objetosc, powierzchnie i powierzchnie wycinka sfery
 */
public class SphericalWedge extends SolverBase {
	/**
	 * Promien kuli
	 */
	private app.core.expr.Expression radius;
	/**
	 * Alfa [stopnie]
	 */
	private app.core.expr.Expression alpha;
	/**
	 * Objetosc klina
	 */
	private app.core.expr.Expression volume;
	/**
	 * Powierzchnia części sfery
	 */
	private app.core.expr.Expression areaOfLune;
	/**
	 * Symbole wyliczen
	 */
	private app.triangle.SphereFormulas2 formulas;

	/**
	 * Builds the step model with SphereFormulas2.createModel and hands it to the SolutionSteps
	 * constructor, which then adds the default labels.
	 */
	public SphericalWedge() {
		this(app.triangle.SphereFormulas2.createModel());
	}

	/**
	 * Translated display name; getTitle returns the same text.
	 */
	public static String getName() {
		return Translator.translate("Kulisty klin");
	}

	/**
	 * Oblicza kąt w stopniach z pola powierzchni i promienia
	 */
	public void computeAlphaFromAreaRadius() {
		// Returns without touching the Alpha node when either input is missing, because
		// prepareCalculation has not run yet.
		if(secondInput == null || radius == null) return;
		int index = app.triangle.SphereQuantity.Alpha.ordinal();
		// Opens the Alpha node before any item is added; endUpdate at the end closes it, and every
		// compute method keeps this pair around its steps.
		this.prepareCalculation(index);

		// Steps go in a fixed order: the symbolic formula, the source quantities by ordinal, the
		// formula with current values, and last the assignment of the computed result.
		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromArea()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Area.ordinal(), app.triangle.SphereQuantity.Radius.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromArea(secondInput, radius)));

		// The division node starts from area times 90, addTerm appends scaleTerm(radius, 2) times
		// π to it, and the finished quotient is passed with −90 to multiplyTerms to give alpha.
		Expression numerator = Expression2.product(secondInput, new RationalExpr(90));
		Expression2 fraction = new Expression2(numerator, Expression2.Operator.Division);
		Expression pi = Expression2.product(Expression2.scaleTerm(radius, new Fraction(2)), new PiConstant());
		fraction.addTerm(pi);
		// reset is called only after the last term is in place, before the node is read for the
		// result step.
		fraction.reset();
		alpha = Expression2.multiplyTerms(fraction, new RationalExpr(-90));
		// The result contains π and is flagged approximate.
		alpha.setApproximate(true);

		// variableFormula records the assignment of the new alpha as the last step of the node.
		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, alpha)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza kąt w stopniach z pola części sfery i promienia
	 */
	public void computeAlphaFromAreaOfLuneRadius() {
		// Needs both areaOfLune and radius; otherwise the Alpha node is left as it was.
		if(areaOfLune == null || radius == null) return;
		int index = app.triangle.SphereQuantity.Alpha.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromLuneArea()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.AreaOfLune.ordinal(), app.triangle.SphereQuantity.Radius.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromLuneArea(areaOfLune, radius)));

		Expression numerator = Expression2.product(areaOfLune, new RationalExpr(90));
		// Here alpha is the division node itself, which is why the cast to Expression2 below
		// holds.
		alpha = new Expression2(numerator, Expression2.Operator.Division);
		Expression pi = Expression2.product(Expression2.scaleTerm(radius, new Fraction(2)), new PiConstant());
		((Expression2) alpha).addTerm(pi);
		alpha.reset();
		alpha.setApproximate(true);

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, alpha)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza kąt w stopniach z objętości i promienia
	 */
	public void computeAlphaFromVolumeRadius() {
		if(volume == null || radius == null) return;
		int index = app.triangle.SphereQuantity.Alpha.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromVolume()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Volume.ordinal(), app.triangle.SphereQuantity.Radius.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.alphaFromVolume(volume, radius)));

		// Same shape as the lune variant, with volume times 270 and scaleTerm(radius, 3) in place
		// of 90 and scaleTerm(radius, 2), and no multiplyTerms step afterwards.
		Expression numerator = Expression2.product(volume, new RationalExpr(270));
		alpha = new Expression2(numerator, Expression2.Operator.Division);
		Expression pi = Expression2.product(Expression2.scaleTerm(radius, new Fraction(3)), new PiConstant());
		((Expression2) alpha).addTerm(pi);
		alpha.reset();
		alpha.setApproximate(true);

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, alpha)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza pole powierzchni z pola części sfery i promienia
	 */
	public void computeAreaFromRadiusAreaOfLune() {
		// The area result is written straight into the inherited secondInput field, not through
		// setSecondInput, so no notifyChange is raised for a derived area; every compute method
		// does the same with its own field.
		if(radius == null || areaOfLune == null) return;
		int index = app.triangle.SphereQuantity.Area.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.areaFromLuneArea()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.AreaOfLune.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.areaFromLuneArea(radius, areaOfLune)));

		Expression two = Expression2.scaleTerm(radius, new Fraction(2));
		// areaOfLune and the product of scaleTerm(radius, 2) with π are combined by multiplyTerms.
		secondInput = Expression2.multiplyTerms(areaOfLune, Expression2.product(two, new PiConstant()));

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, secondInput)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza pole powierzchni z kąta w stopniach i promienia
	 */
	public void computeAreaFromRadiusAlpha() {
		if(radius == null || alpha == null) return;
		int index = app.triangle.SphereQuantity.Area.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.areaFromAlpha()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.areaFromAlpha(radius, alpha)));

		// Three factors: scaleTerm(radius, 2), alpha passed through multiplyTerms with 90 and then
		// scaled by 1/90, and π.
		secondInput = Expression2.productOfThree(Expression2.scaleTerm(radius, new Fraction(2)),
				Expression2.product(Expression2.multiplyTerms(alpha, new RationalExpr(90)), new RationalExpr(1, 90)), new PiConstant());

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, secondInput)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza pole części sfery z promienia i pola powierzchni
	 */
	public void computeAreaOfLuneFromRadiusArea() {
		// The area is read from secondInput; a null there skips the step just like a missing
		// radius.
		if(radius == null || secondInput == null) return;
		int index = app.triangle.SphereQuantity.AreaOfLune.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromArea()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.Area.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromArea(secondInput, radius)));

		Expression two = Expression2.scaleTerm(radius, new Fraction(2));
		// The π product is negated before multiplyTerms joins it with the area.
		areaOfLune = Expression2.multiplyTerms(secondInput, Expression2.negate(Expression2.product(two, new PiConstant())));

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, areaOfLune)));

		this.endUpdate(index);
	}

	/**
	 * Oblicza pole części sfery z promienia i kąta
	 */
	public void computeAreaOfLuneFromRadiusAlpha() {
		if(radius == null || alpha == null) return;
		int index = app.triangle.SphereQuantity.AreaOfLune.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromAlpha()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromAlpha(radius, alpha)));
		
		// Product of scaleTerm(radius, 2), alpha times 1/90 and π; with alpha 90 the middle factor
		// is exactly 1, with alpha 45 it is 1/2.
		areaOfLune = Expression2.productOfThree(Expression2.scaleTerm(radius, new Fraction(2)),
				Expression2.product(alpha, new RationalExpr(1, 90)), new PiConstant());

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, areaOfLune)));

		this.endUpdate(index);
	}
	
	/**
	 * Oblicza pole części sfery z objętości i promienia
	 */
	public void computeAreaOfLuneFromRadiusVolume() {
		if(volume == null || radius == null) return;
		int index = app.triangle.SphereQuantity.AreaOfLune.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromVolume()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Volume.ordinal(), app.triangle.SphereQuantity.Radius.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.luneAreaFromVolume(volume, radius)));

		// Volume times 3 divided by radius.clone(); for volume 12 and radius 3 the node holds 36 /
		// 3, which evaluates to 12.
		areaOfLune = Expression2.divide(Expression2.product(volume, new RationalExpr(3)), radius.clone());
		areaOfLune.reset();

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, areaOfLune)));

		this.endUpdate(index);
	}
	
	/**
	 * Oblicza promień z pola powierzchni i kąta.
	 */
	public void computeRadiusFromAreaAlpha() {
		if(secondInput == null || alpha == null) return;
		int radiusIndex = app.triangle.SphereQuantity.Radius.ordinal();
		this.prepareCalculation(radiusIndex);

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromArea()));
		this.addFormulaInputs(radiusIndex, new int[]{app.triangle.SphereQuantity.Area.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromArea(secondInput, alpha)));

		// The division carries Fraction 1/2 as its third argument, and its first term is area
		// times 90.
		Expression areaTerm = Expression2.product(secondInput, new RationalExpr(90));
		radius = new Expression2(areaTerm, Expression2.Operator.Division, new Fraction(1,2));
		// alpha's approximate flag is cleared while the π term is built from it and set to true
		// afterwards, whatever it was on entry.
		alpha.setApproximate(false);
		Expression pi = Expression2.product(Expression2.multiplyTerms(alpha, new RationalExpr(90)), new PiConstant());
		((Expression2)radius).addTerm(pi);
		alpha.setApproximate(true);
		radius.reset();

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.variableFormula(radiusIndex, radius)));

		this.endUpdate(radiusIndex);
	}

	/**
	 * Oblicza promień z pola powierzchni i części sfery
	 */
	public void computeRadiusFromAreaAreaOfLune() {
		if(areaOfLune == null || secondInput == null) return;
		int radiusIndex = app.triangle.SphereQuantity.Radius.ordinal();
		this.prepareCalculation(radiusIndex);

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromAreas()));
		this.addFormulaInputs(radiusIndex, new int[]{app.triangle.SphereQuantity.Area.ordinal(), app.triangle.SphereQuantity.AreaOfLune.ordinal()});
		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromAreas(secondInput, areaOfLune)));

		Expression areaTerm = Expression2.product(secondInput, new RationalExpr(90));
		// The divided term is the area joined by multiplyTerms with the negated lune area; the
		// division again carries Fraction 1/2 and receives a bare π as its added term.
		Expression cos = Expression2.multiplyTerms(secondInput, Expression2.negate(areaOfLune));
		radius = new Expression2(cos, Expression2.Operator.Division, new Fraction(1,2));
		((Expression2)radius).addTerm(new PiConstant());
		radius.reset();

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.variableFormula(radiusIndex, radius)));

		this.endUpdate(radiusIndex);
	}
	
	/**
	 * Oblicza promień z pola części sfery i kąta
	 */
	public void computeRadiusFromAreaOfLuneAlpha() {
		if(areaOfLune == null || alpha == null) return;
		int radiusIndex = app.triangle.SphereQuantity.Radius.ordinal();
		this.prepareCalculation(radiusIndex);

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromLuneArea()));
		this.addFormulaInputs(radiusIndex, new int[]{app.triangle.SphereQuantity.AreaOfLune.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromLuneArea(areaOfLune, alpha)));

		// Same shape as computeRadiusFromAreaAlpha, but the added term is alpha times π directly,
		// without the multiplyTerms step.
		Expression areaTerm = Expression2.product(areaOfLune, new RationalExpr(90));
		radius = new Expression2(areaTerm, Expression2.Operator.Division, new Fraction(1,2));
		alpha.setApproximate(false);
		Expression pi = Expression2.product(alpha, new PiConstant());
		((Expression2)radius).addTerm(pi);
		alpha.setApproximate(true);
		radius.reset();

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.variableFormula(radiusIndex, radius)));

		this.endUpdate(radiusIndex);
	}

	/**
	 * Oblicza promień z objętości i kąta
	 */
	public void computeRadiusFromVolumeAlpha() {
		if(volume == null || alpha == null) return;
		int radiusIndex = app.triangle.SphereQuantity.Radius.ordinal();
		this.prepareCalculation(radiusIndex);

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromVolume()));
		this.addFormulaInputs(radiusIndex, new int[]{app.triangle.SphereQuantity.Volume.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromVolume(volume, alpha)));

		// Volume times 270 with Fraction 1/3 as third argument and alpha times π as the added
		// term, with the same clearing and setting of alpha's approximate flag around it.
		Expression areaTerm = Expression2.product(volume, new RationalExpr(270));
		radius = new Expression2(areaTerm, Expression2.Operator.Division, new Fraction(1,3));
		alpha.setApproximate(false);
		Expression pi = Expression2.product(alpha, new PiConstant());
		((Expression2)radius).addTerm(pi);
		alpha.setApproximate(true);
		radius.reset();

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.variableFormula(radiusIndex, radius)));

		this.endUpdate(radiusIndex);
	}

	/**
	 * Oblicza promień z objętości i pola części sfery
	 */
	public void computeRadiusFromVolumeAreaOfLune() {
		if(volume == null || areaOfLune == null) return;
		int radiusIndex = app.triangle.SphereQuantity.Radius.ordinal();
		this.prepareCalculation(radiusIndex);

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromVolumeAndLuneArea()));
		this.addFormulaInputs(radiusIndex, new int[]{app.triangle.SphereQuantity.Volume.ordinal(), app.triangle.SphereQuantity.AreaOfLune.ordinal()});
		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.radiusFromVolumeAndLuneArea(volume, areaOfLune)));

		// Volume times 3 over areaOfLune; volume 12 with lune area 12 gives 36 / 12 = 3, the
		// inverse of the example in computeAreaOfLuneFromRadiusVolume.
		radius = Expression2.divide(Expression2.product(volume, new RationalExpr(3)), areaOfLune.clone());
		radius.reset();

		this.getCalculationNode(radiusIndex).addNormalized(new Item(formulas.variableFormula(radiusIndex, radius)));

		this.endUpdate(radiusIndex);
	}

	/**
	 * Oblicza objetosc kulistego klina z promienia i kąta
	 */
	public void computeVolumeFromRadiusAlpha() {
		if(radius == null || alpha == null) return;
		int index = app.triangle.SphereQuantity.Volume.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.volumeFromAlpha()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.Alpha.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.volumeFromAlpha(radius, alpha)));

		// Product of scaleTerm(radius, 3), alpha times 1/270 and π; alpha 270 makes the middle
		// factor 1.
		volume = Expression2.productOfThree(Expression2.scaleTerm(radius, new Fraction(3)),
				Expression2.product(alpha, new RationalExpr(1, 270)), new PiConstant());

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, volume)));

		this.endUpdate(index);
	}
	
	/**
	 * Oblicza objetosc kulistego klina z promienia i pola części sfery
	 */
	public void computeVolumeFromRadiusAreaOfLune() {
		if(radius == null || areaOfLune == null) return;
		int index = app.triangle.SphereQuantity.Volume.ordinal();
		this.prepareCalculation(index);

		this.getCalculationNode(index).addNormalized(new Item(formulas.volumeFromLuneArea()));
		this.addFormulaInputs(index, new int[]{app.triangle.SphereQuantity.Radius.ordinal(), app.triangle.SphereQuantity.AreaOfLune.ordinal()});
		this.getCalculationNode(index).addNormalized(new Item(formulas.volumeFromLuneArea(radius, areaOfLune)));

		Expression2.scaleTerm(radius, new Fraction(3));
		// areaOfLune times radius times 1/3; lune area 12 and radius 3 give 12, the volume used in
		// the lune-from-volume example.
		volume = Expression2.productOfThree(areaOfLune, radius, new RationalExpr(1, 3));

		this.getCalculationNode(index).addNormalized(new Item(formulas.variableFormula(index, volume)));

		this.endUpdate(index);
	}

    /**
     * @return the alpha
     */
    public Expression getAlpha() {
        return alpha;
    }

    /**
     * @return the areaOfLune
     */
    public Expression getAreaOfLune() {
        return areaOfLune;
    }

    /**
     * @return the volume
     */
    public Expression getVolume() {
        return volume;
    }

    /**
     * @return the radius
     */
    public Expression getRadius() {
        return radius;
    }

    /**
     * The old area is captured before super.setSecondInput replaces it, so notifyChange gets the
     * new value read back from the field and the old one, under the Area ordinal.
     */
    @Override
	public void setSecondInput(Expression area) {
		Expression oldArea = this.secondInput;
		super.setSecondInput(area);
		this.notifyChange(app.triangle.SphereQuantity.Area.ordinal(), this.secondInput, oldArea);
	}
	
    /**
     * @param radius the radius to set
     */
    public void setRadius(Expression radius) {
		// Same capture-then-assign order as the other setters; unlike setCellValue, this path
		// reports the change.
		Expression oldRadius = this.radius;
		this.radius = radius;
		this.notifyChange(app.triangle.SphereQuantity.Radius.ordinal(), this.radius, oldRadius);
    }

	@Override
	public void clear() {
		// Only the four fields declared here are nulled; the area lives in the inherited
		// secondInput and is not touched in this method.
		this.radius = null;
		this.alpha = null;
		this.volume = null;
		this.areaOfLune = null;
		super.clear();
	}

	@Override
	protected Report checkCell(int cell, Expression e) {
		// cell must be a valid SphereQuantity ordinal; a negative or too large value throws
		// ArrayIndexOutOfBoundsException from values().
		app.triangle.SphereQuantity q = app.triangle.SphereQuantity.values()[cell];
		Report r = new Report(cell, cells.getHints(cell));

		// The range starts from the entered value; an overflowing value yields a single error
		// message and skips every other check.
		Range bounds = new Range(e.getValue());
		if(MathUtils.isOverflow(bounds.getValue())) {
			r.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
			return r;
		}

		// A value of zero or below sets the range max to 0 with hasMax true before the
		// per-quantity checks.
		if(bounds.getValue() <= 0) {
			bounds.setMax(0);
			bounds.setHasMax(true);
		}

		switch(q) {
			case Area:
				if(radius != null) {
					// Both limits use the current radius: with radius 2, a is 5·4·π ≈ 62.83 and a1
					// is 4·π ≈ 12.57. Each limit is written only when both the value and the
					// range's current bound lie past it; with no radius the area gets neither.
					double a = MathUtils.power(radius.getValue(), 2.0) * 5.0 * Math.PI;
					if(MathUtils.isGreater(bounds.getValue(), a) && MathUtils.isGreater(bounds.getMin(), a)) {
						bounds.setMin(a);
						bounds.setHasMin(false);
					}
					double a1 = MathUtils.power(radius.getValue(), 2.0) * Math.PI;
					if(MathUtils.isLessOrEqual(bounds.getValue(), a1) && MathUtils.isLessOrEqual(bounds.getMax(), a1)) {
						bounds.setMax(a1);
						bounds.setHasMax(true);
					}
				}
				break;
			case Alpha:
				// Angles are in degrees; a value and min both above 360 set min to 360 with hasMin
				// false.
				if(MathUtils.isGreater(bounds.getValue(), 360) && MathUtils.isGreater(bounds.getMin(), 360)) {
					bounds.setMin(360);
					bounds.setHasMin(false);
				}
				break;
			case AreaOfLune:
				if(radius != null) {
					// l is four times π times the squared radius, about 12.57 for radius 1; a lune
					// area above it, with min also above, has min set to l.
					double l = MathUtils.power(radius.getValue(), 2.0) * 4.0 * Math.PI;
					if(MathUtils.isGreater(bounds.getValue(), l) && MathUtils.isGreater(bounds.getMin(), l)) {
						bounds.setMin(l);
						bounds.setHasMin(false);
					}
				}
				break;
			case Radius:
				if(volume != null) {
					// r1 is the cube root of 3V/(4π); volume 36π gives 3·36π/(4π) = 27, so r1 = 3.
					// A smaller radius, with max also below, has max set to r1 with hasMax false.
					double r1 = MathUtils.power(3 * volume.getValue() / (4 * Math.PI), 1/3.0);
					if(MathUtils.isLess(bounds.getValue(), r1) && MathUtils.isLess(bounds.getMax(), r1)) {
						bounds.setMax(r1);
						bounds.setHasMax(false);
					}
				}
				if(areaOfLune != null) {
					// r2 is the square root of lune area/(4π); lune area 16π gives r2 = 2.
					double r2 = MathUtils.power(areaOfLune.getValue() / (4 * Math.PI), 1/2.0);
					if(MathUtils.isLess(bounds.getValue(), r2) && MathUtils.isLess(bounds.getMax(), r2)) {
						bounds.setMax(r2);
						bounds.setHasMax(false);
					}
				}
				if(secondInput != null) {
					// With area 20π, r3 = √(20π/(5π)) = 2 is written to max when value and max
					// both fall below it, and r4 = √(20π/π) ≈ 4.47 is written to min with hasMin
					// true when value and min both reach it, approximate equality included.
					double r3 = MathUtils.power(secondInput.getValue() / (5.0 * Math.PI), 1/2.0);
					if(MathUtils.isLess(bounds.getValue(), r3) && MathUtils.isLess(bounds.getMax(), r3)) {
						bounds.setMax(r3);
						bounds.setHasMax(false);
					}
					double r4 = MathUtils.power(secondInput.getValue() / Math.PI, 1/2.0);
					if(MathUtils.isGreaterOrApproxEqual(bounds.getValue(), r4) && MathUtils.isGreaterOrApproxEqual(bounds.getMin(), r4)) {
						bounds.setMin(r4);
						bounds.setHasMin(true);
					}
				}
				break;
			case Volume:
				if(radius != null) {
					// v is 4πr³/3; radius 3 gives 36π ≈ 113.1.
					double v = MathUtils.power(radius.getValue(), 3.0) * 4.0 * Math.PI / 3.0;
					if(MathUtils.isGreater(bounds.getValue(), v) && MathUtils.isGreater(bounds.getMin(), v)) {
						bounds.setMin(v);
						bounds.setHasMin(false);
					}
				}
				break;
		}
		// checkBounds gets the adjusted max, min and their flags along with r, and r is returned
		// whether or not any message was added.
		checkBounds(r, bounds.getMax(), bounds.hasMax(), bounds.getMin(), bounds.hasMin());

		return r;
	}

	/**
	 * @param alpha the alpha to set
	 */
	public void setAlpha(Expression alpha) {
		Expression oldAlpha = this.alpha;
		this.alpha = alpha;
		this.notifyChange(app.triangle.SphereQuantity.Alpha.ordinal(), this.alpha, oldAlpha);
	}

	/**
	 * @param areaOfLune the areaOfLune to set
	 */
	public void setAreaOfLune(Expression areaOfLune) {
		Expression oldAreaOfLune = this.areaOfLune;
		this.areaOfLune = areaOfLune;
		this.notifyChange(app.triangle.SphereQuantity.AreaOfLune.ordinal(), this.areaOfLune, oldAreaOfLune);
	}

	/**
	 * @param volume the volume to set
	 */
	public void setVolume(Expression volume) {
		Expression oldVolume = this.volume;
		this.volume = volume;
		this.notifyChange(app.triangle.SphereQuantity.Volume.ordinal(), this.volume, oldVolume);
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.SphericalWedge;
	}

    @Override
    public void resetCaches() {
		// Cells listed in pendingIds, which onChanged extends through markPending, are nulled via
		// setCellValue, so no notifyChange fires, before the base caches are reset.
		for(int id : this.pendingIds) {
			this.setCellValue(id, null);
        }
        super.resetCaches();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    protected void onChanged() {
		// recalculateAll runs first; the known list is then a clone of activeIds plus a clone of
		// pendingIds, so additions below never alter the inherited lists.
		this.recalculateAll();
		ArrayList<Integer> activeUnknowns = (ArrayList<Integer>)this.activeIds.clone();
		activeUnknowns.addAll((ArrayList<Integer>)this.pendingIds.clone());
		boolean cont;
		// Each pass tries Radius, Alpha, Area, Volume, AreaOfLune in that order against the list
		// as it stood at the pass start, and the loop ends after a pass where no tryCompute
		// returns true. With radius and volume given, pass one derives Alpha and AreaOfLune from
		// radius and volume while Area finds no pair; once pendingIds is appended, pass two
		// derives Area from radius and lune area.
		do {
			cont = false;
			
			if(this.tryCompute(app.triangle.SphereQuantity.Radius, activeUnknowns)) {
				this.markPending(app.triangle.SphereQuantity.Radius.ordinal());
				cont = true;
			}
			if(this.tryCompute(app.triangle.SphereQuantity.Alpha, activeUnknowns)) {
				this.markPending(app.triangle.SphereQuantity.Alpha.ordinal());
				cont = true;
			}
			if(this.tryCompute(app.triangle.SphereQuantity.Area, activeUnknowns)) {
				this.markPending(app.triangle.SphereQuantity.Area.ordinal());
				cont = true;
			}
			if(this.tryCompute(app.triangle.SphereQuantity.Volume, activeUnknowns)) {
				this.markPending(app.triangle.SphereQuantity.Volume.ordinal());
				cont = true;
			}
			if(this.tryCompute(app.triangle.SphereQuantity.AreaOfLune, activeUnknowns)) {
				this.markPending(app.triangle.SphereQuantity.AreaOfLune.ordinal());
				cont = true;
			}
			
			// nowe wartosci
			activeUnknowns.addAll((ArrayList<Integer>)this.pendingIds.clone());
		} while(cont);
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		// Builds a new list on each call with four named groups in order (volume, area, lune area,
		// supplementary formulas), each holding the argument-free formula forms from formulas.
		ArrayList<ItemGroup> nodes = new ArrayList<ItemGroup>();

		ItemGroup g4 = new ItemGroup();
		g4.setName(Translator.translate("Objętość"));
		g4.addItem(new Item(formulas.volumeFromAlpha()));
		g4.addItem(new Item(formulas.volumeFromLuneArea()));
		nodes.add(g4);

		ItemGroup g3 = new ItemGroup();
		g3.setName(Translator.translate("Pole powierzchni"));
		g3.addItem(new Item(formulas.areaFromAlpha()));
		g3.addItem(new Item(formulas.areaFromLuneArea()));
		nodes.add(g3);

		ItemGroup g2 = new ItemGroup();
		g2.setName(Translator.translate("Pole części sfery"));
		g2.addItem(new Item(formulas.luneAreaFromAlpha()));
		g2.addItem(new Item(formulas.luneAreaFromArea()));
		g2.addItem(new Item(formulas.luneAreaFromVolume()));
		nodes.add(g2);

		ItemGroup g1 = new ItemGroup();
		g1.setName(Translator.translate("Wzory uzupełniające"));
		g1.addItem(new Item(formulas.radiusFromVolume()));
		g1.addItem(new Item(formulas.radiusFromArea()));
		g1.addItem(new Item(formulas.radiusFromLuneArea()));
		g1.addItem(new Item(formulas.radiusFromAreas()));
		g1.addItem(new Item(formulas.radiusFromVolumeAndLuneArea(), 1));
		g1.addItem(new Item(formulas.alphaFromVolume()));
		g1.addItem(new Item(formulas.alphaFromLuneArea()));
		g1.addItem(new Item(formulas.alphaFromArea()));
		nodes.add(g1);

		return nodes;
	}
	
	/**
	 * Uses the default SphereFormulas2 labels for the given steps.
	 */
	public SphericalWedge(SolutionSteps steps) {
		this(steps, app.triangle.SphereFormulas2.getLabels());
	}

	@Override
	public Report validateCell(int cell, Expression expression) {
		app.triangle.SphereQuantity q = app.triangle.SphereQuantity.values()[cell];
		
		// Only a defined expression is recalculated and bounds-checked; an undefined one goes
		// straight to its setter unchecked.
		if(this.isDefined(expression)) {
			this.recalculateCell(cell);
			
			// check bounds
			Report bounds = this.evaluateCell(cell, expression);
			// An error report returns before any setter runs, so the rejected value is never
			// stored; a report without errors is dropped and the method returns null.
			if(bounds.hasError()) return bounds;
		}

		switch(q) {
			case Alpha:
				this.setAlpha(expression);
				break;
			case Radius:
				this.setRadius(expression);
				break;
			case Area:
				this.setSecondInput(expression);
				break;
			case Volume:
				this.setVolume(expression);
				break;
			case AreaOfLune:
				this.setAreaOfLune(expression);
				break;
		}
		
		return null;
	}
	
	public SphericalWedge(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
		// formulas is created last because its constructor is handed this.cells and this.labels,
		// which must already be assigned.
		super();
		this.cells = steps;
		this.labels = labels;
		this.formulas = new app.triangle.SphereFormulas2(this.cells, this.labels);
	}

	@Override
	public void setCellValue(int cell, Expression expression) {
		// Stores straight into the field with no notifyChange; resetCaches relies on this to clear
		// pending cells quietly.
		app.triangle.SphereQuantity q = app.triangle.SphereQuantity.values()[cell];

		switch(q) {
			case Alpha:
				this.alpha = expression;
				break;
			case Radius:
				this.radius = expression;
				break;
			case Area:
				this.secondInput = expression;
				break;
			case Volume:
				this.volume = expression;
				break;
			case AreaOfLune:
				this.areaOfLune = expression;
				break;
		}
	}

	@Override
	public Expression getCellValue(int cell) {
		// The area is read from the inherited secondInput; the trailing null is reached only for a
		// quantity outside the five cases.
		app.triangle.SphereQuantity q = app.triangle.SphereQuantity.values()[cell];
		
		switch(q) {
			case Alpha:
				return this.getAlpha();
			case Radius:
				return this.getRadius();
			case Area:
				return this.getSecondInput();
			case Volume:
				return this.getVolume();
			case AreaOfLune:
				return this.getAreaOfLune();
		}
		return null;
	}

	/**
	 * Znajduje i oblicza niewiadomą x
	 */
	private boolean tryCompute(app.triangle.SphereQuantity x, ArrayList<Integer> activeUnknowns) { 
		// x is known
		if(activeUnknowns.contains(x.ordinal())) return false;
		
		// pierwszeństwo
		switch(x) {
			// The known list holds ordinals, and an x already in it returns false at once.
			// Otherwise pairs are tried in the order written and the first pair whose two ordinals
			// are both present picks the compute method. True means that method was called; it
			// still returns early if a field it needs is null.
			case Alpha:
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Area.ordinal())) {
					this.computeAlphaFromAreaRadius();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal())) {
					this.computeAlphaFromAreaOfLuneRadius();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Volume.ordinal())) {
					this.computeAlphaFromVolumeRadius();
					return true;
				}
				break;
			// Radius has five routes; with alpha, area and lune area all known, the area-and-alpha
			// pair wins because it is checked first.
			case Radius:
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Area.ordinal())) {
					this.computeRadiusFromAreaAlpha();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Area.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal())) {
					this.computeRadiusFromAreaAreaOfLune();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal())) {
					this.computeRadiusFromAreaOfLuneAlpha();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal())&& activeUnknowns.contains(app.triangle.SphereQuantity.Volume.ordinal())) {
					this.computeRadiusFromVolumeAlpha();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Volume.ordinal())) {
					this.computeRadiusFromVolumeAreaOfLune();
					return true;
				}
				break;
			// Area has no route from volume; it waits for radius with lune area or radius with
			// alpha.
			case Area:
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal())) {
					this.computeAreaFromRadiusAreaOfLune();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal())) {
					this.computeAreaFromRadiusAlpha();
					return true;
				}
				break;
			// Radius with alpha is preferred over radius with lune area.
			case Volume:
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal())) {
					this.computeVolumeFromRadiusAlpha();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.AreaOfLune.ordinal())) {
					this.computeVolumeFromRadiusAreaOfLune();
					return true;
				}
				break;
			// Radius with area is tried first, then radius with alpha, then radius with volume.
			case AreaOfLune:
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Area.ordinal())) {
					this.computeAreaOfLuneFromRadiusArea();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Alpha.ordinal())) {
					this.computeAreaOfLuneFromRadiusAlpha();
					return true;
				}
				if(activeUnknowns.contains(app.triangle.SphereQuantity.Radius.ordinal()) && activeUnknowns.contains(app.triangle.SphereQuantity.Volume.ordinal())) {
					this.computeAreaOfLuneFromRadiusVolume();
					return true;
				}
				break;
		}
		
		return false;
	}
}
