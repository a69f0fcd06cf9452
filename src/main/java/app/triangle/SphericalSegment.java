/*
 * Holds the quantities of a spherical segment solver as Expression values and derives the missing
 * ones symbolically. Null means a quantity is unknown. When a value is entered, validateCell
 * checks it with checkCell and then calls a setter, which reports the change through notifyChange.
 * onChanged then keeps asking isSolvable which quantities the set of known indices allows, and
 * isSolvable runs the matching solve method. Each solve method adds its steps to the calculation
 * node for the target index, from prepareCalculation to endUpdate. The Area quantity is kept in
 * the inherited secondInput rather than in a field declared here, and getCellValue and
 * setCellValue map each RoundShapeQuantity ordinal to its storage.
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
 * Oblicza warstwe kulista
 */
public class SphericalSegment extends SolverBase {
    /**
     * Sphere radius, null while unknown; the solvers and checkCell test each of these fields for
     * null to decide which formulas and bounds they can use.
     */
    private Expression radius;
    /**
     * Smaller base radius; solveRadiusLarge reads it through getCellValue(RadiusSmall), which
     * returns this same field.
     */
    private Expression radiusSmall;
    /**
     * Larger base radius; solveRadiusSmall reads it through getCellValue(RadiusLarge), which
     * returns this same field.
     */
    private Expression radiusLarge;
    /**
     * Segment height, also the partner value for solveFromZone and solveFromAreaAndRadii when the
     * sphere radius is the unknown.
     */
    private Expression height;
    /**
     * Volume; solveVolume assigns it directly, so a derived volume never passes through setVolume
     * or notifyChange.
     */
    private Expression volume;
    /**
     * Zone area; solveZoneArea and solveZoneAreaFromRadiusHeight assign it directly, and
     * solveFromZone clones it before placing it in a result.
     */
    private Expression areaOfZone;

    /**
     * Built in the two-argument constructor from cells and labels; supplies every formula Item
     * shown in the calculation nodes and in getExtraNodes.
     */
    private SphericalZoneFormulas formulas;

    /**
     * Obtains the step store from SphericalZoneFormulas.createVariables and passes it to the
     * one-argument constructor, which then fetches the default labels before the formulas object
     * is built.
     */
    public SphericalSegment() {
        this(SphericalZoneFormulas.createVariables());
    }

    /**
     * Nazwa obiektu
     *
     * @return Nazwa
     */
    public static String displayName() {
        // Passes the Polish name through Translator, so the text returned depends on the active
        // translation; getTitle returns the same value.
        return Translator.translate("Warstwa kulista");
    }

    /**
     * Niezbędne dane:
     * promień mniejszy
     * promień większy
     * wysokość
     * promień
     */
    public void solveArea() {
        // The Area ordinal names both the node that receives the steps and, through secondInput,
        // the slot where the result is stored.
        int index = RoundShapeQuantity.Area.ordinal();
        // All four inputs are required; if any is null the method returns before any node call,
        // yet isSolvable still reports the quantity as solved.
        if (radius == null || radiusSmall == null || radiusLarge == null || height == null)
            return;
        // Every solver starts with prepareCalculation on the target index and finishes with
        // endUpdate; the items added in between appear in this order: general formula, inputs,
        // substituted formula, result.
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultSurfaceArea()));
        // Lists the cells whose values feed this step; the order given here need not match the
        // argument order of surfaceAreaFormula.
        addFormulaInputs(index, RoundShapeQuantity.Radius.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal(), RoundShapeQuantity.Height.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.surfaceAreaFormula(radius, radiusLarge, radiusSmall, height)));
        // Each base radius is scaled by 2 and multiplied by π; the same pair of terms is rebuilt
        // in solveAreaFromZone, and in negated form in solveZoneArea and solveFromAreaAndRadii.
        Expression radiusLargeDouble = Expression2.product(Expression2.scaleTerm(radiusLarge, new Fraction(2)),
                new PiConstant());
        Expression radiusSmallDouble = Expression2.product(Expression2.scaleTerm(radiusSmall, new Fraction(2)),
                new PiConstant());
        // Assigns secondInput directly, which is the Area storage used by setCellValue and
        // getCellValue, so no notifyChange is raised for this derived value. The zone term
        // radius·height·(2·π) is combined with the two base terms by multiplyAll.
        secondInput = Expression2.multiplyAll(Expression2.productOfThree(radius, height,
                Expression2.product(new RationalExpr(2), new PiConstant())), radiusLargeDouble, radiusSmallDouble);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, secondInput)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * promień mniejszy
     * promień większy
     * powierzchnia pasa sferycznego
     */
    public void solveAreaFromZone() {
        // A second route to the Area cell. The given zone area takes the place of the
        // radius·height·2π term used by solveArea, so the sphere radius and height are not needed.
        int index = RoundShapeQuantity.Area.ordinal();
        if (areaOfZone == null || radiusLarge == null || radiusSmall == null)
            return;
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultAreaFormula()));
        // Three inputs only: zone area and the two base radii, in the order passed to
        // areaOfZoneFormula.
        addFormulaInputs(index, RoundShapeQuantity.AreaOfZone.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.areaOfZoneFormula(areaOfZone, radiusLarge, radiusSmall)));
        Expression radiusLargeDouble = Expression2.product(Expression2.scaleTerm(radiusLarge, new Fraction(2)),
                new PiConstant());
        Expression radiusSmallDouble = Expression2.product(Expression2.scaleTerm(radiusSmall, new Fraction(2)),
                new PiConstant());
        // Stores into secondInput like solveArea. isSolvable prefers this route whenever both
        // radii and the zone area are known, even if radius and height are also present.
        secondInput = Expression2.multiplyAll(areaOfZone, radiusLargeDouble, radiusSmallDouble);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, secondInput)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * Pole powierzchni całkowitej
     * promień większy
     * promień mniejszy
     */
    public void solveZoneArea() {
        // Inverse of solveAreaFromZone: recovers the zone area from the known Area value and both
        // base radii.
        int index = RoundShapeQuantity.AreaOfZone.ordinal();
        // Tests secondInput, the Area storage, since this class keeps no separate Area field.
        if (secondInput == null || radiusLarge == null || radiusSmall == null)
            return;
        prepareCalculation(index);
        // Shows defaultVolumeSolution as the general form; getExtraNodes lists the same item under
        // the zone-area group.
        getCalculationNode(index).addNormalized(new Item(formulas.defaultVolumeSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Area.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.areaOfZoneSubtractFormula(secondInput, radiusLarge, radiusSmall)));
        // Both base terms are negated here, unlike in solveAreaFromZone, so in the multiplyAll
        // below they carry the opposite sign to that method.
        Expression radiusLargeDouble = Expression2.negate(Expression2.product(Expression2.scaleTerm(radiusLarge,
                new Fraction(2)),
                new PiConstant()));
        Expression radiusSmallDouble = Expression2.negate(Expression2.product(Expression2.scaleTerm(radiusSmall,
                new Fraction(2)),
                new PiConstant()));
        // Writes the field directly instead of through setAreaOfZone, so no change notification is
        // raised for a derived value.
        this.areaOfZone = Expression2.multiplyAll(secondInput, radiusLargeDouble, radiusSmallDouble);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, this.areaOfZone)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * Promień
     * wysokość
     */
    public void solveZoneAreaFromRadiusHeight() {
        // Zone area from sphere radius and height alone; isSolvable tries this before the
        // Area-based route.
        int index = RoundShapeQuantity.AreaOfZone.ordinal();
        if (radius == null || height == null)
            return;
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultAreaSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Radius.ordinal(), RoundShapeQuantity.Height.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.heightAreaFormula(radius, height)));
        // radius·height·(2·π); the same product is the first term in solveArea and, negated, the
        // second term in solveFromAreaAndHeight.
        this.areaOfZone = Expression2.productOfThree(radius, height,
                Expression2.product(new RationalExpr(2), new PiConstant()));
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, this.areaOfZone)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * promień
     * promień mniejszy
     * promień większy
     */
    public void solveHeight() {
        // Height from the sphere radius and both base radii. isSolvable uses it only while Area is
        // unknown; with Area known it calls solveFromAreaAndRadii instead.
        int index = RoundShapeQuantity.Height.ordinal();
        if (radius == null || radiusLarge == null || radiusSmall == null)
            return;
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultHeightSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Radius.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.heightFormula(radius, radiusLarge, radiusSmall)));
        // Both base radii are doubled and negated and the sphere radius is doubled. Each base term
        // is then combined with 2r by multiplyTerms and halved, and the large-radius half is
        // negated once more before the two halves are joined.
        Expression radiusLargeDouble = Expression2.negate(Expression2.scaleTerm(radiusLarge, new Fraction(2)));
        Expression radiusSmallDouble = Expression2.negate(Expression2.scaleTerm(radiusSmall, new Fraction(2)));
        Expression radiusDouble = Expression2.scaleTerm(radius, new Fraction(2));
        Expression heightSolution = Expression2.multiplyTerms(
                Expression2.scaleTerm(Expression2.multiplyTerms(radiusDouble, radiusSmallDouble), new Fraction(1, 2)),
                Expression2.negate(Expression2.scaleTerm(
                        Expression2.multiplyTerms(radiusDouble, radiusLargeDouble), new Fraction(1, 2))));
        // Unlike solveVolume and the zone solvers, the result goes through setCellValue, which
        // stores it in height without notifyChange.
        setCellValue(index, heightSolution);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, heightSolution)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * promień większy
     * promień mniejszy
     * wysokość
     */
    public void solveRadius() {
        // Sphere radius from height and both base radii, the last fallback isSolvable tries for
        // Radius, after the zone route and the Area route.
        int index = RoundShapeQuantity.Radius.ordinal();
        if (height == null || radiusLarge == null || radiusSmall == null)
            return;
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultRadiusSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Height.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.radiusFormula(radiusLarge, radiusSmall, height)));
        Expression radiusLargeDouble = Expression2.scaleTerm(radiusLarge, new Fraction(2));
        Expression radiusSmallDouble = Expression2.negate(Expression2.scaleTerm(radiusSmall, new Fraction(2)));
        Expression heightDouble = Expression2.negate(Expression2.scaleTerm(height, new Fraction(2)));
        // A Division node holding the doubled-and-negated base radius and height terms over 2.
        // addTerm attaches 2·height and reset is called only after the term is added.
        // solveFromZone, solveFromVolume and the Area-based solvers follow the same build,
        // addTerm, reset pattern.
        Expression radiusSolution = new Expression2(Expression2.multiplyAll(radiusLargeDouble,
                radiusSmallDouble, heightDouble), Expression2.Operator.Division, new Fraction(2));
        ((Expression2) radiusSolution).addTerm(Expression2.product(new RationalExpr(2), height));
        ((Expression2) radiusSolution).reset();
        // The partial result is combined with the doubled large radius and scaled by one half
        // before being stored through setCellValue.
        radiusSolution = Expression2.scaleTerm(Expression2.multiplyTerms(radiusLargeDouble, radiusSolution),
                new Fraction(1, 2));
        setCellValue(index, radiusSolution);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, radiusSolution)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * promień
     * promień mniejszy
     * wysokość
     */
    public void solveRadiusLarge() {
        // Reads the small radius through getCellValue rather than the field; both give
        // radiusSmall. The index is kept for addFormulaInputs.
        int rsI = RoundShapeQuantity.RadiusSmall.ordinal();
        Expression rs = this.getCellValue(rsI);
        // Needs radius, small radius and height; isSolvable calls this only when Area is unknown,
        // otherwise solveFromAreaAndHeight handles the same inputs.
        if (radius == null || rs == null || height == null)
            return;
        int index = RoundShapeQuantity.RadiusLarge.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultLargeRadiusSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Radius.ordinal(), rsI,
                RoundShapeQuantity.Height.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.largeRadiusFormula(radius, rs, height)));
        Expression smallRadiusDouble = Expression2.scaleTerm(rs, new Fraction(2));
        Expression heightDouble = Expression2.negate(Expression2.scaleTerm(height, new Fraction(2)));
        // term is half of 2r combined with −2·rs; it becomes the third factor of the
        // productOfThree with 2 and height.
        Expression term = Expression2.scaleTerm(
                Expression2.multiplyTerms(Expression2.scaleTerm(radius, new Fraction(2)),
                        Expression2.negate(smallRadiusDouble)), new Fraction(1, 2));
        // The doubled small radius, the negated doubled height and 2·height·term are combined by
        // multiplyAll and halved.
        Expression radiusSolution = Expression2.scaleTerm(
                Expression2.multiplyAll(smallRadiusDouble, heightDouble, Expression2.productOfThree(
                        new RationalExpr(2), height, term)), new Fraction(1, 2));
        setCellValue(index, radiusSolution);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, radiusSolution)));
        endUpdate(index);
    }

    /**
     * Niezbędne dane:
     * promień
     * promień większy
     * wysokość
     */
    public void solveRadiusSmall() {
        // Mirror of solveRadiusLarge with the roles of the two base radii swapped; it reads the
        // large radius through getCellValue.
        int rlI = RoundShapeQuantity.RadiusLarge.ordinal();
        Expression rl = this.getCellValue(rlI);
        if (radius == null || rl == null || height == null)
            return;
        int index = RoundShapeQuantity.RadiusSmall.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultSmallRadiusSolution()));
        addFormulaInputs(index, RoundShapeQuantity.Radius.ordinal(), rlI,
                RoundShapeQuantity.Height.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.smallRadiusFormula(radius, rl, height)));
        Expression largeRadiusDouble = Expression2.scaleTerm(rl, new Fraction(2));
        Expression heightDouble = Expression2.negate(Expression2.scaleTerm(height, new Fraction(2)));
        Expression term = Expression2.scaleTerm(
                Expression2.multiplyTerms(Expression2.scaleTerm(radius, new Fraction(2)),
                        Expression2.negate(largeRadiusDouble)), new Fraction(1, 2));
        // Apart from the swapped radii, the only structural difference from solveRadiusLarge is
        // the extra negate around the productOfThree, which flips the sign of the 2·height·term
        // part.
        Expression radiusSolution = Expression2.scaleTerm(
                Expression2.multiplyAll(largeRadiusDouble, heightDouble, Expression2.negate(
                        Expression2.productOfThree(new RationalExpr(2), height, term))), new Fraction(1, 2));
        setCellValue(index, radiusSolution);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, radiusSolution)));
        endUpdate(index);
    }

    /**
     * Oblicza objętość
     * Niezbędne dane:
     * promień większy
     * promień mniejszy
     * wysokość
     */
    public void solveVolume() {
        // Volume from both base radii and height, the only route isSolvable offers for Volume.
        int index = RoundShapeQuantity.Volume.ordinal();
        if (radiusLarge == null || radiusSmall == null || height == null)
            return;
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.defaultVolumeFormula()));
        addFormulaInputs(index, RoundShapeQuantity.Height.ordinal(), RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.volumeFormula(radiusLarge, radiusSmall, height)));
        Expression radiusLargeDouble = Expression2.scaleTerm(radiusLarge, new Fraction(2));
        Expression radiusSmallDouble = Expression2.scaleTerm(radiusSmall, new Fraction(2));
        Expression heightDouble = Expression2.scaleTerm(height, new Fraction(2));
        // Each doubled base radius is multiplied by 3 and combined with the doubled height through
        // multiplyAll. That sum-like node is then multiplied by height·1/6 and π and stored
        // straight into volume, bypassing setVolume.
        this.volume = Expression2.productOfThree(
                Expression2.multiplyAll(Expression2.product(
                        new RationalExpr(3), radiusLargeDouble),
                        Expression2.product(new RationalExpr(3), radiusSmallDouble), heightDouble),
                Expression2.product(height, new RationalExpr(1, 6)),
                new PiConstant());
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, this.volume)));
        endUpdate(index);
    }

    public Expression getAreaOfZone() {
        return areaOfZone;
    }

    public Expression getHeight() {
        return height;
    }

    public Expression getRadiusLarge() {
        return radiusLarge;
    }

    public Expression getRadiusSmall() {
        return radiusSmall;
    }

    public Expression getVolume() {
        return volume;
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * Keeps the old value before the base setter replaces secondInput, so notifyChange receives
     * both new and old values under the Area index.
     */
    @Override
    public void setSecondInput(Expression value) {
        Expression old = secondInput;
        super.setSecondInput(value);
        notifyChange(RoundShapeQuantity.Area.ordinal(), secondInput, old);
    }

    /**
     * Every setter here follows this pattern: remember the old value, assign, then notify with the
     * quantity's ordinal. Swapping the first two steps would pass the new value as the old one.
     */
    public void setRadius(Expression value) {
        Expression old = radius;
        this.radius = value;
        notifyChange(RoundShapeQuantity.Radius.ordinal(), radius, old);
    }

    @Override
    public void clear() {
        // Only the six fields declared in this class are nulled here; secondInput, which holds
        // Area, is not touched before super.clear runs last.
        radius = null;
        radiusSmall = null;
        radiusLarge = null;
        height = null;
        volume = null;
        areaOfZone = null;
        super.clear();
    }

    @Override
    protected Report checkCell(int index, Expression value) {
        // index must be a valid RoundShapeQuantity ordinal; values()[index] throws for any other
        // number.
        RoundShapeQuantity variable = RoundShapeQuantity.values()[index];
        Report report = new Report(index, cells.getHints(index));
        // The range starts from the numeric value of the entry, so value must be non-null; the
        // rules below narrow its minimum and maximum.
        Range ranges = new Range(value.getValue());
        // An overflowing value yields an error report at once, skipping every bound rule and
        // checkBounds.
        if (MathUtils.isOverflow(ranges.getValue())) {
            report.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return report;
        }
        double h;
        // Zero or a negative value records an inclusive maximum of 0 before any quantity-specific
        // rule runs.
        if (ranges.getValue() <= 0) {
            h = 0;
            ranges.setMax(h);
            ranges.setHasMax(true);
        }
        // Each rule computes a bound h from the other known quantities. It records h only when
        // both the entered value and the current minimum or maximum lie on the tested side of it.
        // All rules share one Range, so the order of rules matters. In every rule, a non-strict
        // comparison sets the flag to true and a strict one sets it to false.
        switch (variable) {
            case Area -> {
                if (this.radius != null) {
                    // Lower bound 3πr²; with r = 2 this is 12π ≈ 37.70.
                    h = MathUtils.power(this.radius.getValue(), 2) * 3 * Math.PI;
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                // The upper bound is skipped only when none of zone area, the two base radii and
                // height is known.
                if (!(areaOfZone == null && radiusLarge == null && radiusSmall == null && height == null)) {
                    double rl, rs, ar, s;
                    if (radiusLarge != null)
                        rl = MathUtils.power(radiusLarge.getValue(), 2) * Math.PI;
                    else
                        rl = 0;
                    // Without the large radius, the small-radius term is counted twice through s =
                    // 2.
                    if (radiusLarge != null)
                        s = 1;
                    else
                        s = 2;
                    if (radiusSmall != null)
                        rs = s * MathUtils.power(radiusSmall.getValue(), 2) * Math.PI;
                    else
                        rs = 0;
                    // The zone area is used when known. Otherwise 2πh² from the height takes its
                    // place, and 0 if neither is known.
                    if (areaOfZone != null)
                        ar = areaOfZone.getValue();
                    else
                        if (height != null)
                            ar = 2 * MathUtils.power(height.getValue(), 2) * Math.PI;
                        else
                            ar = 0;
                    // Example: zone 20, rL 3, rS 2 gives 20 + 9π + 4π ≈ 60.84. With rL unknown it
                    // is 20 + 2·4π ≈ 45.13.
                    h = ar + rl + rs;
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
            }
            case RadiusSmall -> {
                if (radius != null) {
                    // The sphere radius and then the large radius serve directly as inclusive
                    // lower bounds.
                    h = radius.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (radiusLarge != null) {
                    h = radiusLarge.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (height != null && areaOfZone != null) {
                    // zone / (2πh) as an inclusive lower bound; zone 24π and h 3 give 4.
                    h = areaOfZone.getValue() / (2 * height.getValue() * Math.PI);
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if(radius !=null && height !=null) {
                    // Strict lower bound √(r² − h²); r 5 and h 3 give 4, recorded with a false
                    // flag.
                    h = MathUtils.power(MathUtils.power(radius.getValue(), 2) - MathUtils.power(height.getValue(), 2), 0.5);
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
            }
            case RadiusLarge -> {
                if (radius != null) {
                    h = radius.getValue();
                    // The sphere radius is a strict lower bound here, whereas the small radius and
                    // the height below cap the value inclusively from above.
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
                if (radiusSmall != null) {
                    h = radiusSmall.getValue();
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (height != null) {
                    h = height.getValue();
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (areaOfZone != null && height != null) {
                    // zone / (2πh) again, but here as a strict lower bound.
                    h = areaOfZone.getValue() / (2 * height.getValue() * Math.PI);
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
                if(radius != null && height !=null){
                    // Inclusive upper bound √(2rh − h²); r 5 and h 2 give √16 = 4.
                    h = MathUtils.power(2* radius.getValue() * height.getValue() - MathUtils.power(height.getValue(),2), 0.5);
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
            }
            case Height -> {
                if (radius != null) {
                    // The first two lower bounds are the sphere radius and the large radius
                    // themselves.
                    h = radius.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (radiusLarge != null) {
                    h = radiusLarge.getValue();
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (radiusLarge != null && areaOfZone != null) {
                    // zone / (2π·rL) is a strict lower bound, while the same quotient with the
                    // small radius below is inclusive.
                    h = areaOfZone.getValue() / (radiusLarge.getValue() * 2 * Math.PI);
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
                if (radiusSmall != null && areaOfZone != null) {
                    h = areaOfZone.getValue() / (radiusSmall.getValue() * 2 * Math.PI);
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (areaOfZone != null) {
                    // √(zone / 2π), strict; zone 18π gives 3.
                    h = MathUtils.power(areaOfZone.getValue() / (2 * Math.PI), 0.5);
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
                if (radius != null && radiusSmall != null) {
                    // √(r² − rS²), strict; r 5 and rS 3 give 4.
                    h = MathUtils.power(
                            MathUtils.power(radius.getValue(), 2) -
                                    MathUtils.power(radiusSmall.getValue(), 2), 0.5);
                    if (MathUtils.isGreater(ranges.getValue(), h) &&
                            MathUtils.isGreater(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(false);
                    }
                }
                if (radius != null && radiusLarge != null) {
                    // r − √(r² − rL²), inclusive; r 5 and rL 3 give 5 − 4 = 1.
                    h = radius.getValue() - MathUtils.power(
                            MathUtils.power(radius.getValue(), 2) -
                                    MathUtils.power(radiusLarge.getValue(), 2), 0.5);
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
            }
            case Radius -> {
                // For the sphere radius most rules are caps: small radius, height, √(zone/2π) and
                // the volume root are inclusive, while large radius and √(rS² + h²) are strict.
                if (radiusSmall != null) {
                    h = radiusSmall.getValue();
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (radiusLarge != null) {
                    h = radiusLarge.getValue();
                    if (MathUtils.isLess(ranges.getValue(), h) &&
                            MathUtils.isLess(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(false);
                    }
                }
                if (height != null) {
                    h = height.getValue();
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (areaOfZone != null) {
                    // √(zone / 2π) as an inclusive cap; zone 18π gives 3.
                    h = MathUtils.power(areaOfZone.getValue() / (2 * Math.PI), 0.5);
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (volume != null) {
                    // Cube root of 3V / 2π; V 18π gives 27^(1/3) = 3.
                    h = MathUtils.power(volume.getValue() * 3 / (2 * Math.PI), 1 / 3.0);
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (radiusSmall != null && height != null) {
                    // √(rS² + h²), strict; rS 3 and h 4 give 5.
                    h = MathUtils.power(MathUtils.power(radiusSmall.getValue(), 2) +
                            MathUtils.power(height.getValue(), 2), 0.5);
                    if (MathUtils.isLess(ranges.getValue(), h) &&
                            MathUtils.isLess(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(false);
                    }
                }
                if (radiusLarge != null && height != null) {
                    // (rL² + h²) / 2h is the one lower bound for the radius; rL 4 and h 2 give 20
                    // / 4 = 5.
                    h = (MathUtils.power(radiusLarge.getValue(), 2) +
                            MathUtils.power(height.getValue(), 2)) / (2 * height.getValue());
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
            }
            case Volume -> {
                if (radius != null) {
                    // 2πr³/3; r 3 gives 18π ≈ 56.55.
                    h = MathUtils.power(radius.getValue(), 3) * 2 * Math.PI / 3;
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {

                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
            }
            case AreaOfZone -> {
                if (radius != null) {
                    // 2πr² as an inclusive lower bound; r 2 gives 8π ≈ 25.13.
                    h = MathUtils.power(radius.getValue(), 2) * 2 * Math.PI;
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {

                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
                if (radiusLarge != null && height != null) {
                    // Strict cap 2π·rL·h, followed by inclusive caps 2π·rS·h and 2πh².
                    h = radiusLarge.getValue() * 2 * height.getValue() * Math.PI;
                    if (MathUtils.isLess(ranges.getValue(), h) &&
                            MathUtils.isLess(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(false);
                    }
                }
                if (radiusSmall != null && height != null) {
                    h = radiusSmall.getValue() * 2 * height.getValue() * Math.PI;
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                if (height != null) {
                    h = MathUtils.power(height.getValue(), 2) * 2 * Math.PI;
                    if (MathUtils.isLessOrEqual(ranges.getValue(), h) &&
                            MathUtils.isLessOrEqual(ranges.getMax(), h)) {
                        ranges.setMax(h);
                        ranges.setHasMax(true);
                    }
                }
                // With Area known, the zone area gets the lower bound Area − π·rL² − s·π·rS²,
                // where s works as in the Area case and the small term is 0 when that radius is
                // unknown. Area 100, rL 3 and rS 2 give 100 − 13π ≈ 59.16.
                if (secondInput != null) {
                    double rl, rs, ar = 0, s;
                    if (radiusLarge != null)
                        rl = MathUtils.power(radiusLarge.getValue(), 2) * Math.PI;
                    else
                        rl = 0;
                    if (radiusLarge != null)
                        s = 1;
                    else
                        s = 2;
                    if (radiusSmall != null)
                        rs = s * MathUtils.power(radiusSmall.getValue(), 2) * Math.PI;
                    else
                        rs = ar;
                    h = secondInput.getValue() - rl - rs;
                    if (MathUtils.isGreaterOrApproxEqual(ranges.getValue(), h) &&
                            MathUtils.isGreaterOrApproxEqual(ranges.getMin(), h)) {
                        ranges.setMin(h);
                        ranges.setHasMin(true);
                    }
                }
            }
        }
        // The accumulated bounds and their flags go to checkBounds with the report. This also
        // happens for non-positive entries, which carry the 0 maximum.
        checkBounds(report, ranges.getMax(), ranges.hasMax(), ranges.getMin(), ranges.hasMin());
        return report;
    }

    /**
     * Rozwiązuje przypadek, w
     * którym podane jest pole pasa
     * oraz druga z wartości (promień lub wysokość)
     */
    public void solveFromZone(RoundShapeQuantity variable) {
        // isSolvable passes only Radius or Height. The other of the two is taken as the known
        // partner value.
        RoundShapeQuantity second;
        if (variable == RoundShapeQuantity.Radius)
            second = RoundShapeQuantity.Height;
        else
            second = RoundShapeQuantity.Radius;
        int sI = second.ordinal();
        Expression secondValue = this.getCellValue(sI);
        // Needs the zone area and the partner; otherwise it returns before any node call.
        if (areaOfZone == null || secondValue == null)
            return;
        int index = variable.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.smallRadiusSolution(index)));
        addFormulaInputs(index, RoundShapeQuantity.AreaOfZone.ordinal(), sI);
        getCalculationNode(index).addNormalized(new Item(formulas.solveHeightFromAreaOfZone(index, areaOfZone, secondValue)));
        // A Division node whose first operand is a clone of the zone area rather than the field
        // itself. addTerm attaches partner·2·π and reset follows.
        Expression result = new Expression2(this.areaOfZone.clone(), Expression2.Operator.Division);
        ((Expression2) result).addTerm(Expression2.productOfThree(secondValue,
                new RationalExpr(2), new PiConstant()));
        ((Expression2) result).reset();
        // Stored through setCellValue, so the partner field itself is not modified and no
        // notification is raised.
        setCellValue(index, result);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, result)));
        endUpdate(index);
    }

    public void setAreaOfZone(Expression value) {
        Expression old = this.areaOfZone;
        this.areaOfZone = value;
        notifyChange(RoundShapeQuantity.AreaOfZone.ordinal(), areaOfZone, old);
    }

    public void setHeight(Expression value) {
        Expression old = this.height;
        this.height = value;
        notifyChange(RoundShapeQuantity.Height.ordinal(), height, old);
    }

    public void setRadiusLarge(Expression value) {
        Expression old = this.radiusLarge;
        this.radiusLarge = value;
        notifyChange(RoundShapeQuantity.RadiusLarge.ordinal(), radiusLarge, old);
    }

    @Override
    public ShapeType getExpression() {
        // Always reports the SphericalSegment shape type.
        return ShapeType.SphericalSegment;
    }

    public void setVolume(Expression value) {
        Expression old = volume;
        this.volume = value;
        notifyChange(RoundShapeQuantity.Volume.ordinal(), volume, old);
    }

    @Override
    public void resetCaches() {
        // Clears the stored value of each index listed in pendingIds through setCellValue, and
        // only then hands over to the base reset.
        for (Integer number : pendingIds) {
            setCellValue(number, null);
        }
        super.resetCaches();
    }

    @Override
    public String getTitle() {
        return displayName();
    }

    @Override
    protected void onChanged() {
        // recalculateAll runs first. The search then starts from the entered indices plus any
        // already pending.
        recalculateAll();
        boolean found;
        // Works on clones so that growing the working list does not alter activeIds or pendingIds.
        ArrayList<Integer> availableForCalculation = (ArrayList<Integer>) activeIds.clone();
        availableForCalculation.addAll((ArrayList<Integer>) pendingIds.clone());
        // Each pass tries the seven quantities in a fixed order. Indices solved during a pass join
        // the working list only when pendingIds is re-read at the end, so a later quantity in the
        // same pass cannot use them. The loop stops after a pass in which isSolvable returned true
        // for none.
        do {
            found = false;
            if (isSolvable(RoundShapeQuantity.Radius, availableForCalculation)) {
                markPending(RoundShapeQuantity.Radius.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.RadiusSmall, availableForCalculation)) {
                markPending(RoundShapeQuantity.RadiusSmall.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.RadiusLarge, availableForCalculation)) {
                markPending(RoundShapeQuantity.RadiusLarge.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.Height, availableForCalculation)) {
                markPending(RoundShapeQuantity.Height.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.Area, availableForCalculation)) {
                markPending(RoundShapeQuantity.Area.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.Volume, availableForCalculation)) {
                markPending(RoundShapeQuantity.Volume.ordinal());
                found = true;
            }
            if (isSolvable(RoundShapeQuantity.AreaOfZone, availableForCalculation)) {
                markPending(RoundShapeQuantity.AreaOfZone.ordinal());
                found = true;
            }
            // pendingIds is appended whole on every pass, so the list can hold repeats; the
            // contains checks in isSolvable are unaffected.
            availableForCalculation.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (found);
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // Builds four named groups in a fixed order: volume, surface area, zone area and
        // complementary formulas, each filled from formulas.
        ArrayList<ItemGroup> groups = new ArrayList<>();
        ItemGroup volumesGroup = new ItemGroup();
        volumesGroup.setName(Translator.translate("Objętość"));
        volumesGroup.addItem(new Item(formulas.defaultVolumeFormula()));
        groups.add(volumesGroup);

        ItemGroup areasGroup = new ItemGroup();
        areasGroup.setName(Translator.translate("Pole powierzchni"));
        areasGroup.addItem(new Item(formulas.defaultSurfaceArea()));
        areasGroup.addItem(new Item(formulas.defaultAreaFormula()));
        groups.add(areasGroup);

        ItemGroup zoneGroup = new ItemGroup();
        zoneGroup.setName(Translator.translate("Pole pasa sferycznego"));
        zoneGroup.addItem(new Item(formulas.defaultAreaSolution()));
        zoneGroup.addItem(new Item(formulas.defaultVolumeSolution()));

        groups.add(zoneGroup);

        ItemGroup complementaryParts = new ItemGroup();
        complementaryParts.setName(Translator.translate("Wzory uzupełniające"));
        // The complementary group holds blocks in the order sphere radius, height, large radius,
        // small radius. Each block ends with an Item given a second argument of 1, except the
        // small-radius block.
        complementaryParts.addItem(new Item(formulas.defaultRadiusSolution()));
        complementaryParts.addItem(new Item(formulas.smallRadiusSolution(RoundShapeQuantity.Radius.ordinal())));
        complementaryParts.addItem(new Item(formulas.areaSolutionOfVariable(RoundShapeQuantity.Radius.ordinal()), 1));

        complementaryParts.addItem(new Item(formulas.defaultHeightSolution()));
        complementaryParts.addItem(new Item(formulas.smallRadiusSolution(RoundShapeQuantity.Height.ordinal())));
        complementaryParts.addItem(new Item(formulas.areaSolutionOfVariable(RoundShapeQuantity.Height.ordinal()), 1));

        complementaryParts.addItem(new Item(formulas.defaultLargeRadiusSolution()));
        complementaryParts.addItem(new Item(formulas.solveAreaOfZoneVariable(RoundShapeQuantity.RadiusLarge.ordinal())));
        complementaryParts.addItem(new Item(formulas.solutionOfVariable(RoundShapeQuantity.RadiusLarge.ordinal())));
        complementaryParts.addItem(new Item(formulas.volumeSolutionOfVariable(RoundShapeQuantity.RadiusLarge.ordinal()), 1));

        complementaryParts.addItem(new Item(formulas.defaultSmallRadiusSolution()));
        complementaryParts.addItem(new Item(formulas.solveAreaOfZoneVariable(RoundShapeQuantity.RadiusSmall.ordinal())));
        complementaryParts.addItem(new Item(formulas.solutionOfVariable(RoundShapeQuantity.RadiusSmall.ordinal())));
        complementaryParts.addItem(new Item(formulas.volumeSolutionOfVariable(RoundShapeQuantity.RadiusSmall.ordinal())));
        groups.add(complementaryParts);
        return groups;
    }

    /**
     * Uses the default label map from SphericalZoneFormulas.getLabels.
     */
    public SphericalSegment(SolutionSteps steps) {
        this(steps, SphericalZoneFormulas.getLabels());
    }

    /**
     * Sprawdza czy wartość jest poprawna i odpowiednio ustawia
     *
     * @param index index pola
     * @param value wartosc
     */
    @Override
    public Report validateCell(int index, Expression value) {
        // An undefined value skips the checks and still reaches the setter, which stores it as
        // given.
        RoundShapeQuantity variable = RoundShapeQuantity.values()[index];
        if (isDefined(value)) {
            recalculateCell(index);
            // An error report stops the update and leaves the stored value unchanged. Otherwise
            // the value is stored and null is returned, so a non-null result always carries an
            // error.
            Report report = evaluateCell(index, value);
            if (report.hasError())
                return report;
        }
        switch (variable) {
            // Area goes through setSecondInput, whose override notifies under the Area index.
            case Area -> setSecondInput(value);
            case Radius -> setRadius(value);
            case RadiusSmall -> setRadiusSmall(value);
            case RadiusLarge -> setRadiusLarge(value);
            case Height -> setHeight(value);
            case Volume -> setVolume(value);
            case AreaOfZone -> setAreaOfZone(value);
        }
        return null;
    }

    public void setRadiusSmall(Expression value) {
        Expression old = radiusSmall;
        radiusSmall = value;
        notifyChange(RoundShapeQuantity.RadiusSmall.ordinal(), radiusSmall, old);
    }

    public SphericalSegment(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        // cells and labels must be assigned before SphericalZoneFormulas is built from them.
        this.cells = steps;
        this.labels = labels;
        formulas = new SphericalZoneFormulas(this.cells, this.labels);
    }

    @Override
    public void setCellValue(int index, Expression value) {
        // Writes storage without notifyChange; the solvers use this for derived values. Quantities
        // not listed are ignored.
        RoundShapeQuantity variable = RoundShapeQuantity.values()[index];
        switch (variable) {
            case Area -> secondInput = value;
            case Radius -> radius = value;
            case RadiusLarge -> radiusLarge = value;
            case RadiusSmall -> radiusSmall = value;
            case Height -> height = value;
            case Volume -> volume = value;
            case AreaOfZone -> areaOfZone = value;
        }
    }

    /**
     * Rozwiązuje przypadek, w
     * którym podana jest objętość, wysokość
     * oraz drugi z promieni (mniejszy lub większy)
     */
    public void solveFromVolume(RoundShapeQuantity variable) {
        // RadiusLarge is paired with RadiusSmall, and any other quantity with RadiusLarge;
        // isSolvable passes only the two base radii.
        RoundShapeQuantity second;
        if (variable == RoundShapeQuantity.RadiusLarge)
            second = RoundShapeQuantity.RadiusSmall;
        else
            second = RoundShapeQuantity.RadiusLarge;
        int sI = second.ordinal();
        Expression secondValue = this.getCellValue(sI);
        // Needs volume, the other base radius and height, and returns before any node call
        // otherwise.
        if (this.volume == null || secondValue == null || height == null)
            return;
        int index = variable.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.volumeSolutionOfVariable(index)));
        addFormulaInputs(index, RoundShapeQuantity.Volume.ordinal(), sI, RoundShapeQuantity.Height.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.volumeSolution(index, volume, height, secondValue)));
        Expression h2 = Expression2.scaleTerm(secondValue, new Fraction(2));
        Expression height2 = Expression2.scaleTerm(height, new Fraction(2));
        // A Division node of 2V over height·π. It is then combined by multiplyAll with −2·(other
        // radius) and −(2h)/3, and the whole is halved.
        Expression result = new Expression2(
                Expression2.product(this.volume, new RationalExpr(2)),
                Expression2.Operator.Division);
        ((Expression2) result).addTerm(Expression2.product(height, new PiConstant()));
        ((Expression2) result).reset();
        result = Expression2.scaleTerm(Expression2.multiplyAll(result,
                Expression2.negate(h2),
                Expression2.negate(Expression2.product(height2, new RationalExpr(1, 3)))), new Fraction(1, 2));
        setCellValue(index, result);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, result)));
        endUpdate(index);
    }

    @Override
    public Expression getCellValue(int index) {
        RoundShapeQuantity variable = RoundShapeQuantity.values()[index];
        // The default arm returns null for any quantity not listed.
        return switch (variable) {
            case Area -> getSecondInput();
            case Radius -> getRadius();
            case RadiusLarge -> getRadiusLarge();
            case RadiusSmall -> getRadiusSmall();
            case Height -> getHeight();
            case Volume -> getVolume();
            case AreaOfZone -> getAreaOfZone();
            default -> null;
        };
    }

    /**
     * Runs the chosen solver as a side effect and returns true once a branch matches, even if that
     * solver returns early on a null value. A quantity already in ids is never solved again.
     */
    private boolean isSolvable(RoundShapeQuantity variable, ArrayList<Integer> ids) {
        if (ids.contains(variable.ordinal()))
            return false;
        switch (variable) {
            case Radius -> {
                // The zone route comes first. The Area route needs height as well, so it has to
                // come before plain solveRadius, whose inputs are a subset of its own.
                if (ids.contains(RoundShapeQuantity.Height.ordinal()) &&
                        ids.contains(RoundShapeQuantity.AreaOfZone.ordinal())) {
                    solveFromZone(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveFromAreaAndRadii(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveRadius();
                    return true;
                }
            }
            case RadiusSmall -> {
                // The volume route comes first. The next two branches split on whether Area is
                // known, so when radius, large radius and height are present exactly one of
                // solveRadiusSmall and solveFromAreaAndHeight applies.
                if (ids.contains(RoundShapeQuantity.Volume.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveFromVolume(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal()) &&
                        !ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveRadiusSmall();
                    return true;
                } else if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())
                        && ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveFromAreaAndHeight(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.AreaOfZone.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveFromAreaAndZone(variable);
                    return true;
                }
            }
            case RadiusLarge -> {
                // Same order as the small-radius case, with the two base radii swapped.
                if (ids.contains(RoundShapeQuantity.Volume.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveFromVolume(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal()) &&
                        !ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveRadiusLarge();
                    return true;
                } else if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveFromAreaAndHeight(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.AreaOfZone.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveFromAreaAndZone(variable);
                    return true;
                }
            }
            case Area -> {
                // The zone route comes first, so solveArea runs only when no zone area is known.
                if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.AreaOfZone.ordinal())) {
                    solveAreaFromZone();
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveArea();
                    return true;
                }
            }
            case Volume -> {
                if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveVolume();
                    return true;
                }
            }
            case AreaOfZone -> {
                // Radius and height are preferred; the Area and radii route is used only without
                // them.
                if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Height.ordinal())) {
                    solveZoneAreaFromRadiusHeight();
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveZoneArea();
                    return true;
                }
            }
            case Height -> {
                // Radius with zone area comes first; the radii routes then split on whether Area
                // is known, as for the base radii.
                if (ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.AreaOfZone.ordinal())) {
                    solveFromZone(variable);
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        !ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveHeight();
                    return true;
                } else if (ids.contains(RoundShapeQuantity.RadiusLarge.ordinal()) &&
                        ids.contains(RoundShapeQuantity.RadiusSmall.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Radius.ordinal()) &&
                        ids.contains(RoundShapeQuantity.Area.ordinal())) {
                    solveFromAreaAndRadii(variable);
                    return true;
                }
            }
        }
        // A switch arm with no matching branch falls through to here.
        return false;
    }

    /**
     * Rozwiazuje przypadek, w
     * którym podane jest pole
     * i znane sa promien, wysokosc
     * oraz jeszcze jedna inna dana (promien mniejszy lub wiekszy)
     */
    public void solveFromAreaAndHeight(RoundShapeQuantity variable) {
        // RadiusLarge is paired with RadiusSmall, and any other quantity with RadiusLarge;
        // isSolvable passes only the two base radii.
        RoundShapeQuantity second;
        if (variable == RoundShapeQuantity.RadiusLarge)
            second = RoundShapeQuantity.RadiusSmall;
        else
            second = RoundShapeQuantity.RadiusLarge;
        int sI = second.ordinal();
        Expression secondValue = this.getCellValue(sI);
        if (secondInput == null || secondValue == null || height == null || radius == null)
            return;
        int index = variable.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionOfVariable(index)));
        addFormulaInputs(index, RoundShapeQuantity.Area.ordinal(), sI, RoundShapeQuantity.Height.ordinal(),
                RoundShapeQuantity.Radius.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.solveAreaVariable(index, secondInput, radius, height, secondValue)));
        // three is −2·(other radius)·π and two is the negated zone term radius·height·(2·π). Both
        // are combined with Area by multiplyAll, and the Division node with 1/2 then takes π
        // through addTerm before reset.
        Expression three = Expression2.negate(Expression2.product(
                Expression2.scaleTerm(secondValue, new Fraction(2)), new PiConstant()));
        Expression two = Expression2.negate(Expression2.productOfThree(
               radius, height, Expression2.product(new RationalExpr(2), new PiConstant())));
        Expression result = new Expression2(Expression2.multiplyAll(
                secondInput, two, three), Expression2.Operator.Division, new Fraction(1, 2));
        ((Expression2)result).addTerm(new PiConstant());
        ((Expression2)result).reset();
        setCellValue(index, result);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, result)));
        endUpdate(index);
    }

    /**
     * Rozwiazuje przypadek, w
     * którym podane jest pole,
     * pole pasa sferycznego oraz drugi z promieni (mniejszy lub wiekszy)
     */
    public void solveFromAreaAndZone(RoundShapeQuantity variable) {
        // Same pairing rule as solveFromAreaAndHeight. Here the known zone area takes the place of
        // the radius·height term.
        RoundShapeQuantity second;
        if (variable == RoundShapeQuantity.RadiusLarge)
            second = RoundShapeQuantity.RadiusSmall;
        else
            second = RoundShapeQuantity.RadiusLarge;
        int sI = second.ordinal();
        Expression secondValue = this.getCellValue(sI);
        if (secondInput == null || secondValue == null || areaOfZone == null)
            return;
        int index = variable.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.solveAreaOfZoneVariable(index)));
        addFormulaInputs(index, RoundShapeQuantity.Area.ordinal(), sI, RoundShapeQuantity.AreaOfZone.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.solveRadiusVariable(index, secondInput, areaOfZone, secondValue)));
        Expression three = Expression2.negate(Expression2.product(
                Expression2.scaleTerm(secondValue, new Fraction(2)), new PiConstant()));
        // Area is combined with the negated zone area and −2·(other radius)·π, then placed in a
        // Division node with 1/2 that takes π as its added term.
        Expression result = new Expression2(Expression2.multiplyAll(
                secondInput, Expression2.negate(areaOfZone), three), Expression2.Operator.Division, new Fraction(1, 2));
        ((Expression2)result).addTerm(new PiConstant());
        ((Expression2)result).reset();
        setCellValue(index, result);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, result)));
        endUpdate(index);
    }

    /**
     * Rozwiazuje przypadek, w
     * którym podane jest pole
     * i znane sa promienie oraz jeszcze jedna inna dana (promien lub wysokosc)
     */
    public void solveFromAreaAndRadii(RoundShapeQuantity variable) {
        // Radius is paired with Height, and any other quantity with Radius; isSolvable passes only
        // Radius or Height.
        RoundShapeQuantity second;
        if (variable == RoundShapeQuantity.Radius)
            second = RoundShapeQuantity.Height;
        else
            second = RoundShapeQuantity.Radius;
        int sI = second.ordinal();
        Expression secondValue = this.getCellValue(sI);
        if (secondInput == null || secondValue == null || radiusLarge == null || radiusSmall == null)
            return;
        int index = variable.ordinal();
        prepareCalculation(index);
        getCalculationNode(index).addNormalized(new Item(formulas.areaSolutionOfVariable(index)));
        addFormulaInputs(index, RoundShapeQuantity.Area.ordinal(), sI, RoundShapeQuantity.RadiusLarge.ordinal(),
                RoundShapeQuantity.RadiusSmall.ordinal());
        getCalculationNode(index).addNormalized(new Item(formulas.solveHeightVariable(index,
                secondInput, radiusLarge, radiusSmall, secondValue)));
        // Both base terms, −2·rL·π and −2·rS·π, are combined with Area. The Division node then
        // takes partner·2·π as its added term before reset.
        Expression three = Expression2.negate(Expression2.product(
                Expression2.scaleTerm(radiusLarge, new Fraction(2)), new PiConstant()));
        Expression two = Expression2.negate(Expression2.product(
                Expression2.scaleTerm(radiusSmall, new Fraction(2)), new PiConstant()));
        Expression result = new Expression2(Expression2.multiplyAll(
                secondInput, three, two),
                Expression2.Operator.Division);
        ((Expression2) result).addTerm(Expression2.productOfThree(
                secondValue, new RationalExpr(2), new PiConstant()));
        ((Expression2) result).reset();
        setCellValue(index, result);
        getCalculationNode(index).addNormalized(new Item(formulas.solutionFor(index, result)));
        endUpdate(index);
    }


}
