/*
 * Models a truncated cone as indexed cells, one per FrustumQuantity, and fills in the cells left
 * blank from those entered, recording a step-by-step solution for each. An entered value comes in
 * through validateCell, which checks it against the limits built in checkCell and then calls the
 * matching setter. onChanged then asks canDerive for every quantity in a fixed order and repeats
 * the pass while any rule ran. Rules either build symbolic expressions with FrustumFormulas and
 * Expression2, or feed values to a CircleSolver for each base or a TriangleSolver2 for the
 * isosceles-trapezoid cross-section, then copy the result back. The total area and the large-base
 * perimeter live in the inherited secondInput and firstInput slots, not in fields declared here.
 */
package app.triangle;

import app.core.FormattedRow;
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
 * Model of a truncated cone (frustum) supporting formula rendering.
 */
public class TruncatedConeModel extends SolverBase {

    /**
     * Each quantity field holds the current value of one cell, whether entered or derived, and is
     * null while unknown. setCellValue, resetCaches and clear write these fields directly. The
     * public setters also call notifyValueChanged.
     */
    private Expression radiusLarge;
    private Expression radiusSmall;
    private Expression diameterLarge;
    private Expression diameterSmall;
    /**
     * height is paired with the trapezoid Height slot, and lateralHeight with trapezoid SideC, the
     * slanted side, as initTrapezoidCache and checkCell set them up.
     */
    private Expression height;
    private Expression lateralHeight;
    private Expression volume;
    private Expression lateralArea;
    private Expression baseAreaLarge;
    private Expression baseAreaSmall;
    /**
     * No field holds the large-base perimeter or the total area: validateCell, setCellValue and
     * getCellValue route those two cells to the inherited firstInput and secondInput.
     */
    private Expression perimeterBaseSmall;
    /**
     * The cross-section fields map to the trapezoid Area and Alpha slots, and are passed to every
     * throwaway trapezoid built in checkCell.
     */
    private Expression crossSectionArea;
    private Expression crossSectionAngle;

    /**
     * These three solvers are built on first use by the init methods. On later calls the init
     * methods clear them instead of rebuilding them, so each derivation starts from an emptied
     * solver that still has the same slot mapping.
     */
    private CircleSolver largeBaseCache;
    private CircleSolver smallBaseCache;
    private TriangleSolver2 trapezoidCache;

    /**
     * Builds the formula rows for solution steps and extra nodes. It is constructed over the same
     * cells and labels as this model.
     */
    private FrustumFormulas formulas;

    /**
     * Takes the default cell table from FrustumFormulas.createVariables and chains on for the
     * labels.
     */
    public TruncatedConeModel() {
        this(FrustumFormulas.createVariables());
    }

    /**
     * Pairs the given cell table with the default labels from FrustumFormulas.createLabels.
     */
    public TruncatedConeModel(SolutionSteps definitions) {
        this(definitions, FrustumFormulas.createLabels());
    }

    /**
     * The order matters here: FrustumFormulas is given this.cells and this.labels, and only the
     * two assignments before it set them.
     */
    public TruncatedConeModel(SolutionSteps definitions, LinkedHashMap<Integer, String> labels) {
        this.cells = definitions;
        this.labels = labels;
        formulas = new FrustumFormulas(this.cells, this.labels);
    }

    /**
     * Passes the Polish name key through Translator.translate; getTitle returns the same text.
     */
    public static String getLocalizedName() {
        return Translator.translate("Stożek ścięty");
    }

    @Override
    public ShapeType getExpression() {
        return ShapeType.TruncatedCone;
    }

    @Override
    public String getTitle() {
        return getLocalizedName();
    }

    /**
     * On the first call, starts from CircleFormulas2.formulaTable and puts this model's large-base
     * cells (radius, diameter, area, perimeter) into the matching circle slots, so the circle
     * solver works on the frustum's own cells. On later calls it only clears the existing solver,
     * which drops earlier values but keeps that mapping.
     */
    private void initLargeBaseCache() {
        if (largeBaseCache == null) {
            SolutionSteps steps = CircleFormulas2.formulaTable();
            steps.put(CircleMode.Radius.ordinal(), cells.get(FrustumQuantity.RadiusLarge.ordinal()));
            steps.put(CircleMode.Diameter.ordinal(), cells.get(FrustumQuantity.DiameterLarge.ordinal()));
            steps.put(CircleMode.Area.ordinal(), cells.get(FrustumQuantity.AreaBaseLarge.ordinal()));
            steps.put(CircleMode.Perimeter.ordinal(), cells.get(FrustumQuantity.PerimeterBaseLarge.ordinal()));
            largeBaseCache = new CircleSolver(steps);
        }
        else {
            largeBaseCache.clear();
        }
    }

    /**
     * Small-base version of initLargeBaseCache: the circle slots are bound to the small radius,
     * diameter, area and perimeter cells.
     */
    private void initSmallBaseCache() {
        if (smallBaseCache == null) {
            SolutionSteps steps = CircleFormulas2.formulaTable();
            steps.put(CircleMode.Radius.ordinal(), cells.get(FrustumQuantity.RadiusSmall.ordinal()));
            steps.put(CircleMode.Diameter.ordinal(), cells.get(FrustumQuantity.DiameterSmall.ordinal()));
            steps.put(CircleMode.Area.ordinal(), cells.get(FrustumQuantity.AreaBaseSmall.ordinal()));
            steps.put(CircleMode.Perimeter.ordinal(), cells.get(FrustumQuantity.PerimeterBaseSmall.ordinal()));
            smallBaseCache = new CircleSolver(steps);
        }
        else {
            smallBaseCache.clear();
        }
    }

    /**
     * Builds the trapezoid solver on first use. SideA and SideB take the large and small
     * diameters, SideC the slant height, and Height, Area and Alpha take the frustum height,
     * cross-section area and angle. buildDefinitions(true) supplies the rest of the table, and
     * later calls clear the solver. Radii have no slot, so deriveFromCrossSection replaces them
     * with diameters first.
     */
    private void initTrapezoidCache() {
        if (trapezoidCache == null) {
            SolutionSteps steps = TrapezoidFormulas2.buildDefinitions(true);
            steps.put(Quantity2.SideA.ordinal(), cells.get(FrustumQuantity.DiameterLarge.ordinal()));
            steps.put(Quantity2.SideB.ordinal(), cells.get(FrustumQuantity.DiameterSmall.ordinal()));
            steps.put(Quantity2.SideC.ordinal(), cells.get(FrustumQuantity.LateralHeight.ordinal()));
            steps.put(Quantity2.Height.ordinal(), cells.get(FrustumQuantity.Height.ordinal()));
            steps.put(Quantity2.Area.ordinal(), cells.get(FrustumQuantity.AreaCrossSection.ordinal()));
            steps.put(Quantity2.Alpha.ordinal(), cells.get(FrustumQuantity.AngleCrossSection.ordinal()));
            trapezoidCache = new TriangleSolver2(ShapeType.IsoscelesTrapezoid, steps);
        }
        else {
            trapezoidCache.clear();
        }
    }

    /**
     * Returns null for any quantity other than these four. deriveFromLargeBase calls ordinal() on
     * the result, so it holds for every call made from canDerive that both target and source are
     * large-base quantities from this list.
     */
    private CircleMode toLargeDimension(FrustumQuantity quantity) {
        switch (quantity) {
            case RadiusLarge: return CircleMode.Radius;
            case DiameterLarge: return CircleMode.Diameter;
            case AreaBaseLarge: return CircleMode.Area;
            case PerimeterBaseLarge: return CircleMode.Perimeter;
            default: return null;
        }
    }

    /**
     * Small-base counterpart of toLargeDimension, under the same rule: callers pass only these
     * four quantities.
     */
    private CircleMode toSmallDimension(FrustumQuantity quantity) {
        switch (quantity) {
            case RadiusSmall: return CircleMode.Radius;
            case DiameterSmall: return CircleMode.Diameter;
            case AreaBaseSmall: return CircleMode.Area;
            case PerimeterBaseSmall: return CircleMode.Perimeter;
            default: return null;
        }
    }

    /**
     * Radii, perimeters, base areas, total area and volume return null. deriveFromCrossSection
     * swaps radii for diameters before calling this, and canDerive passes it only trapezoid
     * quantities and radii.
     */
    private Quantity2 toTrapezoidSide(FrustumQuantity quantity) {
        switch (quantity) {
            case DiameterLarge: return Quantity2.SideA;
            case DiameterSmall: return Quantity2.SideB;
            case Height: return Quantity2.Height;
            case AreaCrossSection: return Quantity2.Area;
            case LateralHeight: return Quantity2.SideC;
            case AngleCrossSection: return Quantity2.Alpha;
            default: return null;
        }
    }

    /**
     * Runs only when both base areas and the lateral area are known. The steps go in a fixed
     * order: general formula, formula with values substituted, then result. The result is assigned
     * to secondInput directly, so no notifyValueChanged call is made for the Area cell here,
     * unlike setSecondInput.
     */
    public void solveAreaFromBases() {
        if (baseAreaLarge != null && baseAreaSmall != null && lateralArea != null) {
            int i = FrustumQuantity.Area.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.totalArea()));
            setSources(i, new int[] { FrustumQuantity.AreaBaseLarge.ordinal(), FrustumQuantity.AreaBaseSmall.ordinal(), FrustumQuantity.AreaLateral.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.totalAreaFormula(baseAreaLarge, baseAreaSmall, lateralArea)));
            // Combines the three parts with Expression2.multiplyAll. This value feeds the result
            // row and is what getCellValue later returns for the Area cell.
            secondInput = Expression2.multiplyAll(baseAreaLarge, baseAreaSmall, lateralArea);
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, secondInput)));
            finishSolution(i);
        }
    }

    /**
     * Second route to the total area, from both radii and the slant height. canDerive tries it
     * before solveAreaFromBases, so when both sets of inputs are known this route is used.
     */
    public void solveAreaFromRadii() {
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int i = FrustumQuantity.Area.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.radiusFormula()));
            setSources(i, new int[] { FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.LateralHeight.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.surfaceAreaFormula(radiusLarge, radiusSmall, lateralHeight)));
            // Builds three pieces, each with a PiConstant: radiusLarge passed through scaleTerm
            // with Fraction(2), radiusSmall treated the same way, and π times lateralHeight times
            // the two radii joined by multiplyTerms. multiplyAll then joins the three pieces into
            // the stored value.
            secondInput = Expression2.multiplyAll(
                    Expression2.product(Expression2.scaleTerm(radiusLarge, new Fraction(2)), new PiConstant()),
                    Expression2.product(Expression2.scaleTerm(radiusSmall, new Fraction(2)), new PiConstant()),
                    Expression2.productOfThree(new PiConstant(), lateralHeight, Expression2.multiplyTerms(radiusLarge, radiusSmall)));
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, secondInput)));
            finishSolution(i);
        }
    }

    /**
     * Lists both radii and the slant height as sources. The result goes straight into the
     * lateralArea field without a notification, so later derivations that read lateralArea, such
     * as deriveFromTotalArea, see the new value at once.
     */
    public void solveLateralAreaFromRadii() {
        if (radiusLarge != null && radiusSmall != null && lateralHeight != null) {
            int i = FrustumQuantity.AreaLateral.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.lateralArea()));
            setSources(i, new int[] { FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.LateralHeight.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.lateralAreaFormula(radiusLarge, radiusSmall, lateralHeight)));
            // The factors are the radii joined by multiplyTerms, then π and the slant height. This
            // is the same grouping as the third piece in solveAreaFromRadii.
            lateralArea = Expression2.productOfThree(Expression2.multiplyTerms(radiusLarge, radiusSmall), new PiConstant(), lateralHeight);
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, lateralArea)));
            finishSolution(i);
        }
    }

    /**
     * Solves the volume formula for the height, needing the volume and both radii. It writes two
     * general rows, the volume formula and its rearranged form, before the substituted row and the
     * result.
     */
    public void solveHeightFromVolume() {
        if (radiusLarge != null && radiusSmall != null && volume != null) {
            int i = FrustumQuantity.Height.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.volume()));
            getSteps(i).addNormalized(new Item(formulas.height()));
            setSources(i, new int[] { FrustumQuantity.Volume.ordinal(), FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.heightFormula(volume, radiusLarge, radiusSmall)));
            // The numerator is volume times 3. addTerm supplies the denominator: π times the
            // radius group built with multiplyAll, the same group solveVolumeFromRadii uses. reset
            // is called only after both operands are in place, and before the value is stored.
            Expression2 division = new Expression2(Expression2.product(volume, new RationalExpr(3)), Expression2.Operator.Division);
            Expression squareLarge = Expression2.scaleTerm(radiusLarge, new Fraction(2));
            Expression squareSmall = Expression2.scaleTerm(radiusSmall, new Fraction(2));
            division.addTerm(Expression2.product(new PiConstant(),
                    Expression2.multiplyAll(squareLarge, squareSmall, Expression2.product(radiusLarge, radiusSmall))));
            division.reset();
            // setCellValue writes the height field without notification, like the other derive
            // methods.
            setCellValue(i, division);
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, division)));
            finishSolution(i);
        }
    }

    /**
     * Solves the lateral-area formula for the slant height, using the lateral area and both radii,
     * which are listed as sources in that order.
     */
    public void solveLateralHeightFromRadii() {
        if (radiusLarge != null && radiusSmall != null && lateralArea != null) {
            int i = FrustumQuantity.LateralHeight.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.lateralArea()));
            getSteps(i).addNormalized(new Item(formulas.lateralHeight()));
            setSources(i, new int[] { FrustumQuantity.AreaLateral.ordinal(), FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.lateralHeightFormula(lateralArea, radiusLarge, radiusSmall)));
            // The numerator is lateralArea.clone(). The denominator, added afterwards, is the
            // radii joined by multiplyTerms, times π.
            Expression2 division = new Expression2(lateralArea.clone(), Expression2.Operator.Division);
            division.addTerm(Expression2.product(Expression2.multiplyTerms(radiusLarge, radiusSmall), new PiConstant()));
            division.reset();
            setCellValue(i, division);
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, division)));
            finishSolution(i);
        }
    }

    /**
     * Derives the volume from both radii and the height. The stored value is the product of three
     * parts: π; the radius group (each radius through scaleTerm with Fraction(2), plus their
     * product, joined by multiplyAll); and height times the rational one third.
     */
    public void solveVolumeFromRadii() {
        if (radiusLarge != null && radiusSmall != null && height != null) {
            int i = FrustumQuantity.Volume.ordinal();
            startSolution(i);
            getSteps(i).addNormalized(new Item(formulas.volume()));
            setSources(i, new int[] { FrustumQuantity.RadiusLarge.ordinal(), FrustumQuantity.RadiusSmall.ordinal(), FrustumQuantity.Height.ordinal() });
            getSteps(i).addNormalized(new Item(formulas.volumeFormula(radiusLarge, radiusSmall, height)));
            Expression squareLarge = Expression2.scaleTerm(radiusLarge, new Fraction(2));
            Expression squareSmall = Expression2.scaleTerm(radiusSmall, new Fraction(2));
            volume = Expression2.productOfThree(
                    new PiConstant(),
                    Expression2.multiplyAll(squareLarge, squareSmall, Expression2.product(radiusLarge, radiusSmall)),
                    Expression2.product(height, new RationalExpr(1, 3)));
            getSteps(i).addNormalized(new Item(formulas.resultFormula(i, volume)));
            finishSolution(i);
        }
    }

    /**
     * Builds the reference list of general formulas, which does not depend on current values. It
     * returns six groups in a fixed order: volume, total area, large-base area, small-base area,
     * lateral area, and a helper group holding the height rearrangement.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> groups = new ArrayList<>();

        ItemGroup volumeGroup = new ItemGroup();
        volumeGroup.setName(Translator.translate("Objętość"));
        FormattedRow volumeFormula = formulas.volume();
        volumeGroup.addItem(new Item(volumeFormula));
        groups.add(volumeGroup);

        ItemGroup surfaceGroup = new ItemGroup();
        surfaceGroup.setName(Translator.translate("Pole powierzchni"));
        FormattedRow totalArea = formulas.totalArea();
        surfaceGroup.addItem(new Item(totalArea));
        FormattedRow radiusFormula = formulas.radiusFormula();
        surfaceGroup.addItem(new Item(radiusFormula));
        groups.add(surfaceGroup);

        ItemGroup largeBaseGroup = new ItemGroup();
        largeBaseGroup.setName(Translator.translate("Pole dolnej podstawy"));
        // initLargeBaseCache clears a large-base solver left from an earlier derivation, so
        // calling getExtraNodes also empties the circle caches. The area row comes from the circle
        // solver's formulas, and applyLabels is run on it with that solver's labels before it is
        // added.
        initLargeBaseCache();
        FormattedRow largeBaseItem = largeBaseCache.getFormulas().area();
        applyLabels(largeBaseItem, largeBaseCache.getLabels());
        largeBaseGroup.addItem(new Item(largeBaseItem));
        groups.add(largeBaseGroup);

        ItemGroup smallBaseGroup = new ItemGroup();
        smallBaseGroup.setName(Translator.translate("Pole górnej podstawy"));
        initSmallBaseCache();
        FormattedRow smallBaseItem = smallBaseCache.getFormulas().area();
        applyLabels(smallBaseItem, smallBaseCache.getLabels());
        smallBaseGroup.addItem(new Item(smallBaseItem));
        groups.add(smallBaseGroup);

        ItemGroup lateralGroup = new ItemGroup();
        lateralGroup.setName(Translator.translate("Pole powierzchni bocznej"));
        FormattedRow lateralForumula = formulas.lateralArea();
        // The lateral group has the lateral-area formula, one rearrangement for each radius and
        // one for the slant height. Only the first Item is built with the extra argument 1.
        lateralGroup.addItem(new Item(lateralForumula, 1));
        FormattedRow radiusLargeFormula = formulas.solveRadius(FrustumQuantity.RadiusLarge.ordinal());
        lateralGroup.addItem(new Item(radiusLargeFormula));
        FormattedRow radiusSmallFormula = formulas.solveRadius(FrustumQuantity.RadiusSmall.ordinal());
        lateralGroup.addItem(new Item(radiusSmallFormula));
        FormattedRow lateralHeightFormula = formulas.lateralHeight();
        lateralGroup.addItem(new Item(lateralHeightFormula));
        groups.add(lateralGroup);

        ItemGroup helperGroup = new ItemGroup();
        helperGroup.setName(Translator.translate("Wzory uzupełniające"));
        FormattedRow heightFormula = formulas.height();
        helperGroup.addItem(new Item(heightFormula));
        groups.add(helperGroup);

        return groups;
    }

    /**
     * Converts index to a FrustumQuantity by its position in values(), so index must be inside
     * that enum's range. recalculateCell runs before evaluateCell. A report containing an error is
     * returned as it is, and nothing is stored. Otherwise the value goes through the matching
     * setter, which notifies listeners, and the method returns null; a null return therefore means
     * the value was accepted and stored.
     */
    @Override
    public Report validateCell(int index, Expression value) {
        FrustumQuantity quantity = FrustumQuantity.values()[index];
        recalculateCell(index);
        Report messages = evaluateCell(index, value);
        if (messages.hasError()) {
            return messages;
        }
        switch (quantity) {
            case RadiusLarge:
                setRadiusLarge(value);
                break;
            case RadiusSmall:
                setRadiusSmall(value);
                break;
            case DiameterLarge:
                setDiameterLarge(value);
                break;
            case DiameterSmall:
                setDiameterSmall(value);
                break;
            case Height:
                setHeight(value);
                break;
            // Area and PerimeterBaseLarge use the inherited setSecondInput and setFirstInput. The
            // overrides further down notify under these two cells' indices.
            case Area:
                setSecondInput(value);
                break;
            case Volume:
                setVolume(value);
                break;
            case AreaLateral:
                setLateralArea(value);
                break;
            case AreaBaseLarge:
                setBaseAreaLarge(value);
                break;
            case AreaBaseSmall:
                setBaseAreaSmall(value);
                break;
            case PerimeterBaseLarge:
                setFirstInput(value);
                break;
            case AreaCrossSection:
                setCrossSectionArea(value);
                break;
            case LateralHeight:
                setLateralHeight(value);
                break;
            case PerimeterBaseSmall:
                setPerimeterBaseSmall(value);
                break;
            case AngleCrossSection:
                setCrossSectionAngle(value);
                break;
        }
        return null;
    }

    /**
     * Raw store used by the derive methods. It sets the field for the index and, unlike the
     * setters, does not call notifyValueChanged.
     */
    @Override
    public void setCellValue(int index, Expression value) {
        FrustumQuantity quantity = FrustumQuantity.values()[index];
        switch (quantity) {
            case RadiusLarge:
                radiusLarge = value;
                break;
            case RadiusSmall:
                radiusSmall = value;
                break;
            case DiameterLarge:
                diameterLarge = value;
                break;
            case DiameterSmall:
                diameterSmall = value;
                break;
            case Height:
                height = value;
                break;
            case Area:
                secondInput = value;
                break;
            case Volume:
                volume = value;
                break;
            case AreaLateral:
                lateralArea = value;
                break;
            case AreaBaseLarge:
                baseAreaLarge = value;
                break;
            case AreaBaseSmall:
                baseAreaSmall = value;
                break;
            case PerimeterBaseLarge:
                firstInput = value;
                break;
            case AreaCrossSection:
                crossSectionArea = value;
                break;
            case LateralHeight:
                lateralHeight = value;
                break;
            case PerimeterBaseSmall:
                perimeterBaseSmall = value;
                break;
            case AngleCrossSection:
                crossSectionAngle = value;
                break;
        }
    }

    /**
     * Nulls only the cells whose indices are listed in pendingIds and leaves every other field
     * unchanged; the Area and PerimeterBaseLarge entries clear secondInput and firstInput.
     * SolverBase.resetCaches runs afterwards.
     */
    @Override
    public void resetCaches() {
        for (Integer index : pendingIds) {
            FrustumQuantity quantity = FrustumQuantity.values()[index];
            switch (quantity) {
                case RadiusLarge: radiusLarge = null; break;
                case RadiusSmall: radiusSmall = null; break;
                case DiameterLarge: diameterLarge = null; break;
                case DiameterSmall: diameterSmall = null; break;
                case Height: height = null; break;
                case Area: secondInput = null; break;
                case Volume: volume = null; break;
                case AreaLateral: lateralArea = null; break;
                case AreaBaseLarge: baseAreaLarge = null; break;
                case AreaBaseSmall: baseAreaSmall = null; break;
                case PerimeterBaseLarge: firstInput = null; break;
                case AreaCrossSection: crossSectionArea = null; break;
                case LateralHeight: lateralHeight = null; break;
                case PerimeterBaseSmall: perimeterBaseSmall = null; break;
                case AngleCrossSection: crossSectionAngle = null; break;
            }
        }
        super.resetCaches();
    }

    /**
     * Reads each cell through its getter; Area and PerimeterBaseLarge come from getSecondInput and
     * getFirstInput.
     */
    @Override
    public Expression getCellValue(int index) {
        FrustumQuantity quantity = FrustumQuantity.values()[index];
        switch (quantity) {
            case RadiusLarge: return getRadiusLarge();
            case RadiusSmall: return getRadiusSmall();
            case DiameterLarge: return getDiameterLarge();
            case DiameterSmall: return getDiameterSmall();
            case Height: return getHeight();
            case Area: return getSecondInput();
            case Volume: return getVolume();
            case AreaLateral: return getLateralArea();
            case AreaBaseLarge: return getBaseAreaLarge();
            case AreaBaseSmall: return getBaseAreaSmall();
            case PerimeterBaseLarge: return getFirstInput();
            case AreaCrossSection: return getCrossSectionArea();
            case LateralHeight: return getLateralHeight();
            case PerimeterBaseSmall: return getPerimeterBaseSmall();
            case AngleCrossSection: return getCrossSectionAngle();
            default: return null;
        }
    }

    /**
     * Returns false at once if quantity is already listed in knownIndices; this is what keeps
     * onChanged from deriving a cell twice. Otherwise it checks the rules for quantity in the
     * order written, runs the first one whose inputs are all listed, and returns true. True means
     * a rule ran, not that it stored a value, because each derive method can return early when a
     * value is null. Only the radius–diameter rules add the target to knownIndices here.
     */
    private boolean canDerive(FrustumQuantity quantity, ArrayList<Integer> knownIndices) {
        if (knownIndices.contains(quantity.ordinal())) {
            return false;
        }
        switch (quantity) {
            case RadiusLarge:
                // A known diameter is tried before the base area and the perimeter; it is also the
                // only large-radius rule that adds RadiusLarge to knownIndices.
                if (knownIndices.contains(FrustumQuantity.DiameterLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.DiameterLarge);
                    knownIndices.add(quantity.ordinal());
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.AreaBaseLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.AreaBaseLarge);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.PerimeterBaseLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.PerimeterBaseLarge);
                    return true;
                }
                // Needs the slant height, the lateral area and the other radius;
                // deriveRadiusFromLateralArea itself decides which radius counts as the other one.
                if (knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.AreaLateral.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveRadiusFromLateralArea(quantity);
                    return true;
                }
                // The next two rules go through the trapezoid, using the small radius and the
                // height plus either the cross-section area or the slant height.
                // deriveFromCrossSection turns the radii into diameters.
                if (knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusSmall, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.Height);
                    return true;
                }
                break;
            case RadiusSmall:
                if (knownIndices.contains(FrustumQuantity.DiameterSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.DiameterSmall);
                    knownIndices.add(quantity.ordinal());
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.AreaBaseSmall);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.PerimeterBaseSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.PerimeterBaseSmall);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.AreaLateral.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveRadiusFromLateralArea(quantity);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                    return true;
                }
                break;
            // Height comes from the volume formula when the volume and both radii are listed.
            // Otherwise the trapezoid rules are tried in order. The slant-height-and-angle rule
            // needs only two inputs and uses the three-argument overload.
            case Height:
                if (knownIndices.contains(FrustumQuantity.Volume.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    solveHeightFromVolume();
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.AreaCrossSection, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                break;
            case DiameterLarge:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.RadiusLarge);
                    knownIndices.add(quantity.ordinal());
                    return true;
                }
                break;
            case DiameterSmall:
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.RadiusSmall);
                    knownIndices.add(quantity.ordinal());
                    return true;
                }
                break;
            // The radii route is checked before the three-part sum, so it wins when both sets of
            // inputs are listed.
            case Area:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal())) {
                    solveAreaFromRadii();
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.AreaLateral.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseSmall.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseLarge.ordinal())) {
                    solveAreaFromBases();
                    return true;
                }
                break;
            case Volume:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    solveVolumeFromRadii();
                    return true;
                }
                break;
            case AreaLateral:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal())) {
                    solveLateralAreaFromRadii();
                    return true;
                }
                // deriveFromTotalArea serves all three parts of the total area. From the target
                // alone it chooses which two other parts to read.
                if (knownIndices.contains(FrustumQuantity.Area.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                    deriveFromTotalArea(quantity);
                    return true;
                }
                break;
            case AreaBaseLarge:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.RadiusLarge);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Area.ordinal()) && knownIndices.contains(FrustumQuantity.AreaLateral.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseSmall.ordinal())) {
                    deriveFromTotalArea(quantity);
                    return true;
                }
                break;
            case AreaBaseSmall:
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.RadiusSmall);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Area.ordinal()) && knownIndices.contains(FrustumQuantity.AreaBaseLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaLateral.ordinal())) {
                    deriveFromTotalArea(quantity);
                    return true;
                }
                break;
            case PerimeterBaseLarge:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal())) {
                    deriveFromLargeBase(quantity, FrustumQuantity.RadiusLarge);
                    return true;
                }
                break;
            case PerimeterBaseSmall:
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromSmallBase(quantity, FrustumQuantity.RadiusSmall);
                    return true;
                }
                break;
            // Seven trapezoid routes to the cross-section area, each needing three listed inputs.
            // The routes using both radii come first.
            case AreaCrossSection:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.LateralHeight);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.Height, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.Height, FrustumQuantity.RadiusSmall, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.RadiusSmall, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                break;
            case LateralHeight:
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.AreaLateral.ordinal())) {
                    solveLateralHeightFromRadii();
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.Height, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AngleCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AngleCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                    return true;
                }
                break;
            // The rule with slant height and height needs two inputs and is tried before every
            // three-input rule.
            case AngleCrossSection:
                if (knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.LateralHeight, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.Height);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.LateralHeight.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.LateralHeight);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.RadiusSmall, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusLarge.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.Height, FrustumQuantity.RadiusLarge, FrustumQuantity.AreaCrossSection);
                    return true;
                }
                if (knownIndices.contains(FrustumQuantity.RadiusSmall.ordinal()) && knownIndices.contains(FrustumQuantity.AreaCrossSection.ordinal()) && knownIndices.contains(FrustumQuantity.Height.ordinal())) {
                    deriveFromCrossSection(quantity, FrustumQuantity.Height, FrustumQuantity.RadiusSmall, FrustumQuantity.AreaCrossSection);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Reads the source value with getCellValue and returns silently if it is null. Once
     * initSmallBaseCache has cleared the solver, the target slot is chosen with setTarget and the
     * source is entered with validateCell. Steps are written only if the circle solver then holds
     * a value for the target: its first step, the single source, the value, and its step list from
     * position 0.
     */
    public void deriveFromSmallBase(FrustumQuantity target, FrustumQuantity source) {
        Expression radius = getCellValue(source.ordinal());
        if (radius == null) {
            return;
        }
        initSmallBaseCache();
        if (smallBaseCache == null) {
            return;
        }
        int position = target.ordinal();
        CircleMode sourceMode = toSmallDimension(source);
        CircleMode targetMode = toSmallDimension(target);
        smallBaseCache.setTarget(targetMode);
        smallBaseCache.validateCell(sourceMode.ordinal(), radius);
        if (smallBaseCache.getCellValue(targetMode.ordinal()) != null) {
            startSolution(position);
            getSteps(position).addNormalized(smallBaseCache.getStep(targetMode.ordinal(), 0));
            setSources(position, new int[] { source.ordinal() });
            setCellValue(position, smallBaseCache.getCellValue(targetMode.ordinal()));
            appendSteps(position, smallBaseCache.getSteps(targetMode.ordinal()), 0);
            finishSolution(position);
        }
    }

    /**
     * Picks the known radius from the target: any target other than RadiusLarge makes RadiusLarge
     * the known one. Returns without writing steps if that radius, lateralArea or lateralHeight is
     * null.
     */
    public void deriveRadiusFromLateralArea(FrustumQuantity target) {
        FrustumQuantity sourceRadius = (target == FrustumQuantity.RadiusLarge) ? FrustumQuantity.RadiusSmall : FrustumQuantity.RadiusLarge;
        Expression knownRadius = getCellValue(sourceRadius.ordinal());
        if (knownRadius == null || lateralArea == null || lateralHeight == null) {
            return;
        }
        int index = target.ordinal();
        startSolution(index);
        getSteps(index).addNormalized(new Item(formulas.lateralArea()));
        getSteps(index).addNormalized(new Item(formulas.solveRadius(index)));
        setSources(index, new int[] { FrustumQuantity.AreaLateral.ordinal(), sourceRadius.ordinal(), FrustumQuantity.LateralHeight.ordinal() });
        getSteps(index).addNormalized(new Item(formulas.solveRadiusFormula(index, lateralArea, lateralHeight, knownRadius)));
        // Divides a clone of lateralArea by lateralHeight times π, calling reset after the
        // denominator is added. multiplyTerms then joins that quotient with the negated known
        // radius to form the result.
        Expression2 division = new Expression2(lateralArea.clone(), Expression2.Operator.Division);
        division.addTerm(Expression2.product(lateralHeight, new PiConstant()));
        division.reset();
        Expression result = Expression2.multiplyTerms(division, Expression2.negate(knownRadius));
        setCellValue(index, result);
        getSteps(index).addNormalized(new Item(formulas.resultFormula(index, result)));
        finishSolution(index);
    }

    /**
     * Large-base counterpart of deriveFromSmallBase, working through largeBaseCache. The value
     * read may be a radius, diameter, area or perimeter, depending on source.
     */
    public void deriveFromLargeBase(FrustumQuantity target, FrustumQuantity source) {
        Expression value = getCellValue(source.ordinal());
        if (value == null) {
            return;
        }
        initLargeBaseCache();
        if (largeBaseCache == null) {
            return;
        }
        int index = target.ordinal();
        CircleMode sourceMode = toLargeDimension(source);
        CircleMode targetMode = toLargeDimension(target);
        largeBaseCache.setTarget(targetMode);
        largeBaseCache.validateCell(sourceMode.ordinal(), value);
        if (largeBaseCache.getCellValue(targetMode.ordinal()) != null) {
            startSolution(index);
            getSteps(index).addNormalized(largeBaseCache.getStep(targetMode.ordinal(), 0));
            setSources(index, new int[] { source.ordinal() });
            setCellValue(index, largeBaseCache.getCellValue(targetMode.ordinal()));
            appendSteps(index, largeBaseCache.getSteps(targetMode.ordinal()), 0);
            finishSolution(index);
        }
    }

    /**
     * Two-input form of deriveFromCrossSection: passing null as third means only first and second
     * are entered into the trapezoid.
     */
    public void deriveFromCrossSection(FrustumQuantity target, FrustumQuantity first, FrustumQuantity second) {
        deriveFromCrossSection(target, first, second, null);
    }

    /**
     * The trapezoid's parallel sides are diameters, so radius inputs and a radius target are
     * swapped for the matching diameter, and the result is halved back when the target is a
     * radius. Every input must be non-null, or the method returns without steps. setSources
     * records the swapped quantities, so a radius input shows up as its diameter.
     */
    public void deriveFromCrossSection(FrustumQuantity target, FrustumQuantity first, FrustumQuantity second, FrustumQuantity third) {
        if (first == FrustumQuantity.RadiusLarge) first = FrustumQuantity.DiameterLarge;
        else if (first == FrustumQuantity.RadiusSmall) first = FrustumQuantity.DiameterSmall;
        if (second == FrustumQuantity.RadiusLarge) second = FrustumQuantity.DiameterLarge;
        else if (second == FrustumQuantity.RadiusSmall) second = FrustumQuantity.DiameterSmall;
        if (third != null) {
            if (third == FrustumQuantity.RadiusLarge) third = FrustumQuantity.DiameterLarge;
            else if (third == FrustumQuantity.RadiusSmall) third = FrustumQuantity.DiameterSmall;
        }
        Expression firstValue = getCellValue(first.ordinal());
        Expression secondValue = getCellValue(second.ordinal());
        Expression thirdValue = (third != null) ? getCellValue(third.ordinal()) : null;
        if (firstValue == null || secondValue == null) {
            return;
        }
        if (third != null && thirdValue == null) {
            return;
        }
        // initTrapezoidCache clears a trapezoid left from an earlier derivation before these
        // inputs are entered.
        initTrapezoidCache();
        if (trapezoidCache == null) {
            return;
        }
        int index = target.ordinal();
        FrustumQuantity trapezoidTarget = target;
        if (target == FrustumQuantity.RadiusLarge) trapezoidTarget = FrustumQuantity.DiameterLarge;
        else if (target == FrustumQuantity.RadiusSmall) trapezoidTarget = FrustumQuantity.DiameterSmall;
        Quantity2 firstSide = toTrapezoidSide(first);
        Quantity2 secondSide = toTrapezoidSide(second);
        Quantity2 targetSide = toTrapezoidSide(trapezoidTarget);
        // setPendingSide names the slot that is wanted. autoSolve is off while the earlier inputs
        // go in and is turned on just before the last validateCell, whether the last input is
        // second or third, so only the final entry is made with it on.
        trapezoidCache.setPendingSide(targetSide);
        trapezoidCache.setAutoSolve(false);
        trapezoidCache.validateCell(firstSide.ordinal(), firstValue);
        if (third != null) {
            trapezoidCache.validateCell(secondSide.ordinal(), secondValue);
            trapezoidCache.setAutoSolve(true);
            Quantity2 thirdSide = toTrapezoidSide(third);
            trapezoidCache.validateCell(thirdSide.ordinal(), thirdValue);
        }
        else {
            trapezoidCache.setAutoSolve(true);
            trapezoidCache.validateCell(secondSide.ordinal(), secondValue);
        }
        // Steps are written only if the trapezoid holds a value for the target slot once all
        // inputs are in.
        if (trapezoidCache.getCellValue(targetSide.ordinal()) != null) {
            startSolution(index);
            getSteps(index).addNormalized(trapezoidCache.getStep(targetSide.ordinal(), 0));
            if (third == null) {
                setSources(index, new int[] { first.ordinal(), second.ordinal() });
            }
            else {
                setSources(index, new int[] { first.ordinal(), second.ordinal(), third.ordinal() });
            }
            // Example: if the trapezoid gives SideA as 10, RadiusLarge is stored as 10 × 1/2 = 5,
            // and getCellValue returns that halved value for the final row.
            if (target == FrustumQuantity.RadiusLarge || target == FrustumQuantity.RadiusSmall) {
                setCellValue(index, Expression2.product(trapezoidCache.getCellValue(targetSide.ordinal()), new RationalExpr(1, 2)));
                appendSteps(index, trapezoidCache.getSteps(targetSide.ordinal()), 0);
                // Replace the last step with the halved result for the radius
                getSteps(index).removeItemAt(getSteps(index).size()-1);
                getSteps(index).addNormalized(new Item(formulas.resultFormula(index, getCellValue(index))));
            }
            else {
                setCellValue(index, trapezoidCache.getCellValue(targetSide.ordinal()));
                appendSteps(index, trapezoidCache.getSteps(targetSide.ordinal()), 0);
            }
            finishSolution(index);
        }
    }

    /**
     * Derives one part of the total area from the total in secondInput and the other two parts.
     * The large base uses AreaBaseSmall and AreaLateral, the small base uses AreaBaseLarge and
     * AreaLateral, and the lateral area uses AreaBaseLarge and AreaBaseSmall. The ternaries
     * produce this: baseComplement is the small base only when the target is the large base, and
     * lateralComplement is the small base only when the target is the lateral area. If any input
     * is null, no steps are written.
     */
    public void deriveFromTotalArea(FrustumQuantity target) {
        FrustumQuantity baseComplement = (target.ordinal() == FrustumQuantity.AreaBaseLarge.ordinal()) ? FrustumQuantity.AreaBaseSmall : FrustumQuantity.AreaBaseLarge;
        FrustumQuantity lateralComplement = (target.ordinal() == FrustumQuantity.AreaLateral.ordinal()) ? FrustumQuantity.AreaBaseSmall : FrustumQuantity.AreaLateral;
        Expression complement = getCellValue(baseComplement.ordinal());
        Expression lateralSide = getCellValue(lateralComplement.ordinal());
        if (secondInput == null || complement == null || lateralSide == null) {
            return;
        }
        int index = target.ordinal();
        startSolution(index);
        getSteps(index).addNormalized(new Item(formulas.totalArea()));
        getSteps(index).addNormalized(new Item(formulas.solveAreaBase(index)));
        setSources(index, new int[] { FrustumQuantity.Area.ordinal(), baseComplement.ordinal(), lateralComplement.ordinal() });
        getSteps(index).addNormalized(new Item(formulas.areaBaseFormula(index, secondInput, complement, lateralSide)));
        // Joins the total with both negated parts using multiplyAll. Here the result row is built
        // before setCellValue stores the value; the other derive methods store first.
        Expression derived = Expression2.multiplyAll(secondInput, Expression2.negate(complement), Expression2.negate(lateralSide));
        getSteps(index).addNormalized(new Item(formulas.resultFormula(index, derived)));
        setCellValue(index, derived);
        finishSolution(index);
    }

    /**
     * Calls recalculateAll, then runs a loop that repeats until nothing changes. known starts as
     * activeIds plus pendingIds, and each pass calls canDerive for all fifteen quantities in a
     * fixed order. Order within a pass matters: radii and diameters come first, so rules that need
     * them can run in the same pass when those cells were added to known directly.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        // Both lists are cloned before merging, so growing known leaves activeIds and pendingIds
        // alone. An index can appear in known more than once; the only query on known is contains,
        // so duplicates have no effect.
        ArrayList<Integer> known = (ArrayList<Integer>) activeIds.clone();
        known.addAll((ArrayList<Integer>) pendingIds.clone());
        boolean changed;
        // Example: with DiameterLarge, DiameterSmall and Height entered, the first pass derives
        // both radii and adds them to known. LateralHeight, Volume, both base areas, both
        // perimeters, AreaCrossSection and AngleCrossSection can then run in that same pass. Area
        // and AreaLateral need LateralHeight to be in known, so they wait for a later pass.
        do {
            changed = false;
            // refreshCell is called for each quantity canDerive reports as handled, whether or not
            // a value was stored.
            if (canDerive(FrustumQuantity.RadiusLarge, known)) {
                refreshCell(FrustumQuantity.RadiusLarge.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.RadiusSmall, known)) {
                refreshCell(FrustumQuantity.RadiusSmall.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.DiameterLarge, known)) {
                refreshCell(FrustumQuantity.DiameterLarge.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.DiameterSmall, known)) {
                refreshCell(FrustumQuantity.DiameterSmall.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.LateralHeight, known)) {
                refreshCell(FrustumQuantity.LateralHeight.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.Height, known)) {
                refreshCell(FrustumQuantity.Height.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.Area, known)) {
                refreshCell(FrustumQuantity.Area.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.Volume, known)) {
                refreshCell(FrustumQuantity.Volume.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.AreaLateral, known)) {
                refreshCell(FrustumQuantity.AreaLateral.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.AreaBaseLarge, known)) {
                refreshCell(FrustumQuantity.AreaBaseLarge.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.AreaBaseSmall, known)) {
                refreshCell(FrustumQuantity.AreaBaseSmall.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.PerimeterBaseLarge, known)) {
                refreshCell(FrustumQuantity.PerimeterBaseLarge.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.PerimeterBaseSmall, known)) {
                refreshCell(FrustumQuantity.PerimeterBaseSmall.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.AreaCrossSection, known)) {
                refreshCell(FrustumQuantity.AreaCrossSection.ordinal());
                changed = true;
            }
            if (canDerive(FrustumQuantity.AngleCrossSection, known)) {
                refreshCell(FrustumQuantity.AngleCrossSection.ordinal());
                changed = true;
            }
            // This merge is the only path by which results of rules other than radius–diameter
            // reach known. The loop ends on a pass where no canDerive call returns true.
            known.addAll((ArrayList<Integer>) pendingIds.clone());
        } while (changed);
    }

    /**
     * Builds limits for a proposed value of cell index from the other cells currently known, then
     * hands them to checkBounds. A null value returns a report holding only the cell hints. NaN or
     * infinity adds an error and returns before any limit is built. The limits live in a Range:
     * setMax is used for a limit the value is at or below, with the getMax() check keeping the
     * largest such limit; setMin is used for a limit the value is at or above, with getMin()
     * keeping the smallest.
     */
    @Override
    protected Report checkCell(int index, Expression value) {
        FrustumQuantity quantity = FrustumQuantity.values()[index];
        Report messages = new Report(index, this.cells.getHints(index));
        if (value == null) {
            return messages;
        }
        Range range = new Range(value.getValue());
        if (Double.isNaN(range.getValue()) || Double.isInfinite(range.getValue())) {
            messages.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return messages;
        }
        // A value of zero or less gets max 0 with hasMax set before any case runs, and later max
        // checks compare against it.
        if (range.getValue() <= 0) {
            range.setMax(0);
            range.setHasMax(true);
        }
        // half, minHalfBoth and halfValue are scratch numbers reused by the cases. halfValue
        // starts at Double.MAX_VALUE and is lowered only in the Area case, when the lateral area
        // exceeds a base area.
        double half;
        double minHalfBoth;
        double halfValue = Double.MAX_VALUE;
        switch (quantity) {
            case RadiusLarge:
                // The trapezoid works in diameters, so the radius is doubled for applyConstraints. The
                // value is then restored and the limits are halved back to radius units. Example:
                // a diameter limit of 10 becomes a radius limit of 5. A minimum still at
                // Double.MAX_VALUE or a maximum not above 0 counts as unset and is left unscaled.
                if (height != null || crossSectionArea != null || diameterSmall != null || crossSectionAngle != null || lateralHeight != null) {
                    // A throwaway trapezoid receives the known small diameter, slant height,
                    // height, cross-section area and angle, and setAndMark is called even when a
                    // field is null. applyConstraints then adjusts range for the SideA slot.
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    Expression conv = Expression2.product(value, new RationalExpr(2));
                    range.setValue(conv.getValue());
                    triangle.applyConstraints(Quantity2.SideA.ordinal(), conv, range, false);
                    range.setValue(value.getValue());
                    if (range.getMin() < Double.MAX_VALUE) {
                        range.setMin(range.getMin() / 2);
                    }
                    if (range.getMax() > 0) {
                        range.setMax(range.getMax() / 2);
                    }
                }
                // Example: lateralArea 30π and lateralHeight 3 give half = 30π / (3 · 2π) = 5. A
                // large radius of 4 is then recorded with max 5, unless max is already above 5.
                if (lateralArea != null && lateralHeight != null) {
                    half = lateralArea.getValue() / (lateralHeight.getValue() * 2 * Math.PI);
                    if (range.getValue() <= half && range.getMax() <= half) {
                        range.setMax(half);
                        range.setHasMax(true);
                    }
                }
                // Example: a total area of 50π gives half = √(50π / 2π) = 5. A large radius of 5
                // or more is recorded with min 5.
                if (secondInput != null) {
                    half = MathUtils.power(secondInput.getValue() / (Math.PI * 2), 0.5);
                    if (range.getValue() >= half && range.getMin() >= half) {
                        range.setMin(half);
                        range.setHasMin(true);
                    }
                }
                break;
            // Mirror of the large-radius case on SideB, the small diameter, with the same doubling
            // and halving of limits. The lateral-area bound runs the other way here: a small
            // radius at or above lateralArea / (2π · lateralHeight) is recorded as min.
            case RadiusSmall:
                if (height != null || crossSectionArea != null || diameterLarge != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    Expression conv = Expression2.product(value, new RationalExpr(2));
                    range.setValue(conv.getValue());
                    triangle.applyConstraints(Quantity2.SideB.ordinal(), conv, range, false);
                    range.setValue(value.getValue());
                    if (range.getMin() < Double.MAX_VALUE) {
                        range.setMin(range.getMin() / 2);
                    }
                    if (range.getMax() > 0) {
                        range.setMax(range.getMax() / 2);
                    }
                }
                if (lateralHeight != null) {
                    if (lateralArea != null) {
                        half = lateralArea.getValue() / (lateralHeight.getValue() * 2 * Math.PI);
                        if (range.getValue() >= half && range.getMin() >= half) {
                            range.setMin(half);
                            range.setHasMin(true);
                        }
                    }
                    if (secondInput != null) {
                        // With the slant height known, the total-area bound becomes √(total / 2π)
                        // minus lateralHeight. For example, total 50π and slant 2 give 5 − 2 = 3,
                        // recorded as max when the radius is 3 or less.
                        half = MathUtils.power(secondInput.getValue() / (Math.PI * 2), 0.5) - lateralHeight.getValue();
                        if (range.getValue() <= half && range.getMax() <= half) {
                            range.setMax(half);
                            range.setHasMax(true);
                        }
                    }
                }
                else if (secondInput != null) {
                    // Without the slant height, the plain √(total / 2π) is used as a min, as in
                    // the large-radius case.
                    half = MathUtils.power(secondInput.getValue() / (Math.PI * 2), 0.5);
                    if (range.getValue() >= half && range.getMin() >= half) {
                        range.setMin(half);
                        range.setHasMin(true);
                    }
                }
                break;
            // Diameters map straight onto trapezoid sides, so value and range go to
            // applyConstraints without any scaling.
            case DiameterLarge:
                if (height != null || crossSectionArea != null || diameterSmall != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    triangle.applyConstraints(Quantity2.SideA.ordinal(), value, range, false);
                }
                break;
            case DiameterSmall:
                if (height != null || crossSectionArea != null || diameterLarge != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    triangle.applyConstraints(Quantity2.SideB.ordinal(), value, range, false);
                }
                break;
            // The height check fills every trapezoid slot except Height itself, using the
            // diameters, slant height, cross-section area and angle.
            case Height:
                if (diameterLarge != null || crossSectionArea != null || diameterSmall != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    triangle.applyConstraints(Quantity2.Height.ordinal(), value, range, false);
                }
                break;
            // Total-area limits come from the first part found, in this order: large base, small
            // base, lateral area, cross-section area. Example for the large base: baseAreaLarge 10
            // and lateralArea 20 give minHalfBoth 30 and halfValue 40. A value of 25 records max
            // 30, a value of 45 records min 40, and 35 records neither.
            case Area:
                if (baseAreaLarge != null) {
                    minHalfBoth = baseAreaLarge.getValue()*2;
                    if (lateralArea != null && lateralArea.getValue() > baseAreaLarge.getValue()) {
                        minHalfBoth = baseAreaLarge.getValue() + lateralArea.getValue();
                        halfValue = baseAreaLarge.getValue()*2 + lateralArea.getValue();
                    }
                    else if (crossSectionArea != null && crossSectionArea.getValue() * Math.PI > baseAreaLarge.getValue()) {
                        minHalfBoth = baseAreaLarge.getValue() + crossSectionArea.getValue() * Math.PI;
                    }
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                    if (range.getValue() >= halfValue && range.getMin() >= halfValue) {
                        range.setMin(halfValue);
                        range.setHasMin(true);
                    }
                }
                else if (baseAreaSmall != null) {
                    // In the small-base branch, halfValue is twice (baseAreaSmall + lateralArea):
                    // baseAreaSmall 10 and lateralArea 20 give 30 and 60, unlike 2·base + lateral
                    // above.
                    minHalfBoth = baseAreaSmall.getValue()*2;
                    if (lateralArea != null && lateralArea.getValue() > baseAreaSmall.getValue()) {
                        minHalfBoth = baseAreaSmall.getValue() + lateralArea.getValue();
                        halfValue = minHalfBoth * 2;
                    }
                    else if (crossSectionArea != null && crossSectionArea.getValue() * Math.PI > baseAreaSmall.getValue()) {
                        minHalfBoth = baseAreaSmall.getValue() + crossSectionArea.getValue() * Math.PI;
                    }
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                    if (range.getValue() >= halfValue && range.getMin() >= halfValue) {
                        range.setMin(halfValue);
                        range.setHasMin(true);
                    }
                }
                else if (lateralArea != null) {
                    // With no base area known, the lateral area alone is the max, or, in the next
                    // branch, π times the cross-section area.
                    minHalfBoth = lateralArea.getValue();
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                }
                else if (crossSectionArea != null) {
                    minHalfBoth = crossSectionArea.getValue() * Math.PI;
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                }
                // A separate bound from the small radius and slant height, checked after the
                // branches above: lateralHeight·π·(2r + l) + π(l + r)² + πr². With r = 1 and l = 1
                // this is 3π + 4π + π = 8π ≈ 25.13, and a total of 8π or more is recorded as min.
                if (radiusSmall != null && lateralHeight != null) {
                    minHalfBoth = lateralHeight.getValue();
                    half = radiusSmall.getValue();
                    minHalfBoth = minHalfBoth*Math.PI*(2*half + minHalfBoth) + MathUtils.power(minHalfBoth + half, 2) * Math.PI + MathUtils.power(half, 2) * Math.PI;
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                break;
            case AreaLateral:
                // With the total known, the code subtracts baseAreaLarge once if known, otherwise
                // twice baseAreaSmall, otherwise nothing, and records the remainder as min.
                // Example: total 100 with baseAreaSmall 20 gives 100 − 40 = 60.
                if (secondInput != null) {
                    minHalfBoth = 0;
                    if (baseAreaLarge != null) {
                        minHalfBoth = baseAreaLarge.getValue();
                    }
                    else if (baseAreaSmall != null) {
                        minHalfBoth = baseAreaSmall.getValue() * 2;
                    }
                    minHalfBoth = secondInput.getValue() - minHalfBoth;
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                else if (baseAreaLarge != null && baseAreaSmall != null) {
                    // Without the total but with both base areas, baseAreaLarge − baseAreaSmall is
                    // the max.
                    minHalfBoth = baseAreaLarge.getValue() - baseAreaSmall.getValue();
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                }
                // π times the cross-section area is a max, checked whatever the branches above
                // did.
                if (crossSectionArea != null) {
                    double area = Math.PI * crossSectionArea.getValue();
                    if (range.getValue() <= area && range.getMax() <= area) {
                        range.setMax(area);
                        range.setHasMax(true);
                    }
                }
                // With the slant height known, 2π·lateralHeight·radiusLarge is a min and
                // 2π·lateralHeight·radiusSmall a max. Example: lateralHeight 2 and radiusLarge 3
                // give 12π.
                if (lateralHeight != null) {
                    if (radiusLarge != null) {
                        minHalfBoth = lateralHeight.getValue() * radiusLarge.getValue() * 2 * Math.PI;
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                    }
                    if (radiusSmall != null) {
                        minHalfBoth = lateralHeight.getValue() * radiusSmall.getValue() * 2 * Math.PI;
                        if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                            range.setMax(minHalfBoth);
                            range.setHasMax(true);
                        }
                    }
                }
                break;
            case AreaBaseLarge:
                // When the total and either lateralArea or baseAreaSmall are known, the total
                // minus that part is the min. Then (total − lateralArea)/2 is the max if the
                // lateral area is known, otherwise baseAreaSmall is. With the total alone, half of
                // it is the min: a total of 80 gives 40.
                if (secondInput != null) {
                    if (lateralArea != null || baseAreaSmall != null) {
                        minHalfBoth = lateralArea != null ? lateralArea.getValue() : baseAreaSmall.getValue();
                        minHalfBoth = secondInput.getValue() - minHalfBoth;
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                        if (lateralArea != null) {
                            minHalfBoth = secondInput.getValue() - lateralArea.getValue();
                            if (range.getValue() <= minHalfBoth / 2 && range.getMax() <= minHalfBoth / 2) {
                                range.setMax(minHalfBoth / 2);
                                range.setHasMax(true);
                            }
                        }
                        else {
                            minHalfBoth = baseAreaSmall.getValue();
                            if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                                range.setMax(minHalfBoth);
                                range.setHasMax(true);
                            }
                        }
                    }
                    else {
                        minHalfBoth = secondInput.getValue() / 2;
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                    }
                }
                else if (baseAreaSmall != null) {
                    // Without the total, baseAreaSmall is the max and, when the lateral area is
                    // also known, baseAreaSmall + lateralArea is the min.
                    minHalfBoth = baseAreaSmall.getValue();
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                    if (lateralArea != null) {
                        minHalfBoth = baseAreaSmall.getValue() + lateralArea.getValue();
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                    }
                }
                // R − r stays under the slant height, so the base is under π(r + l)².
                if (radiusSmall != null && lateralHeight != null) {
                    // Example: radiusSmall 1 and lateralHeight 2 give π·3² = 9π ≈ 28.27.
                    minHalfBoth = Math.PI * MathUtils.power(radiusSmall.getValue() + lateralHeight.getValue(), 2);
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                break;
            // When baseAreaLarge is known it is the min, and with the lateral area also known,
            // baseAreaLarge − lateralArea is the max. Otherwise the total gives a min of (total −
            // lateralArea)/2, or total/2 when the lateral area is unknown.
            case AreaBaseSmall:
                if (baseAreaLarge != null) {
                    minHalfBoth = baseAreaLarge.getValue();
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                    if (lateralArea != null) {
                        minHalfBoth = baseAreaLarge.getValue() - lateralArea.getValue();
                        if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                            range.setMax(minHalfBoth);
                            range.setHasMax(true);
                        }
                    }
                }
                else if (secondInput != null) {
                    if (lateralArea != null) {
                        minHalfBoth = (secondInput.getValue() - lateralArea.getValue()) / 2;
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                    }
                    else {
                        minHalfBoth = secondInput.getValue() / 2;
                        if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                            range.setMin(minHalfBoth);
                            range.setHasMin(true);
                        }
                    }
                }
                // R − r stays under the slant height, so the base is over π(R − l)².
                if (radiusLarge != null && lateralHeight != null && radiusLarge.getValue() > lateralHeight.getValue()) {
                    // Only when radiusLarge exceeds lateralHeight. Example: radiusLarge 5 and
                    // lateralHeight 2 give π·3² = 9π, recorded as max for a value of 9π or less.
                    minHalfBoth = Math.PI * MathUtils.power(radiusLarge.getValue() - lateralHeight.getValue(), 2);
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                }
                break;
            case AreaCrossSection:
                // lateralArea / π is the min, or else total / π; the trapezoid Area-slot
                // constraints follow.
                if (lateralArea != null) {
                    minHalfBoth = lateralArea.getValue() / Math.PI;
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                else if (secondInput != null) {
                    minHalfBoth = secondInput.getValue() / Math.PI;
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                if (height != null || diameterLarge != null || diameterSmall != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    triangle.applyConstraints(Quantity2.Area.ordinal(), value, range, false);
                }
                break;
            case LateralHeight:
                // The slant height is checked first against trapezoid SideC, using the diameters,
                // height, cross-section area and angle.
                if (height != null || crossSectionArea != null || diameterSmall != null || crossSectionAngle != null || diameterLarge != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    triangle.applyConstraints(Quantity2.SideC.ordinal(), value, range, false);
                }
                if (lateralArea != null && radiusLarge != null) {
                    // Example: lateralArea 24π and radiusLarge 3 give 24π / 6π = 4, recorded as
                    // min for a slant of 4 or more.
                    minHalfBoth = lateralArea.getValue() / (radiusLarge.getValue() * 2 * Math.PI);
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                if (radiusSmall != null) {
                    if (lateralArea != null) {
                        minHalfBoth = lateralArea.getValue() / (radiusSmall.getValue() * 2 * Math.PI);
                        if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                            range.setMax(minHalfBoth);
                            range.setHasMax(true);
                        }
                    }
                    else if (secondInput != null) {
                        // Without the lateral area but with the total, √(total / 2π) − radiusSmall
                        // is the max, the same expression used for the small radius with the roles
                        // swapped.
                        minHalfBoth = secondInput.getValue() / (Math.PI * 2);
                        minHalfBoth = MathUtils.power(minHalfBoth, 0.5) - radiusSmall.getValue();
                        if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                            range.setMax(minHalfBoth);
                            range.setHasMax(true);
                        }
                    }
                }
                break;
            // A perimeter is divided by π to get a diameter before the SideA check, and the limits
            // are multiplied by π afterwards. For example, a perimeter of 10π is checked as
            // diameter 10, and a diameter limit of 8 becomes 8π. A min still at Double.MAX_VALUE
            // or a max not above 0 is left unscaled.
            case PerimeterBaseLarge:
                if (height != null || crossSectionArea != null || diameterSmall != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    Expression2 conv = new Expression2(value.clone(), Expression2.Operator.Division);
                    conv.addTerm(new PiConstant());
                    conv.reset();
                    range.setValue(conv.getValue());
                    triangle.applyConstraints(Quantity2.SideA.ordinal(), conv, range, false);
                    range.setValue(value.getValue());
                    if (range.getMin() < Double.MAX_VALUE) {
                        range.setMin(range.getMin() * Math.PI);
                    }
                    if (range.getMax() > 0) {
                        range.setMax(range.getMax() * Math.PI);
                    }
                }
                // A known small-base perimeter is a max for the large one.
                if (perimeterBaseSmall != null) {
                    minHalfBoth = perimeterBaseSmall.getValue();
                    if (range.getValue() <= minHalfBoth && range.getMax() <= minHalfBoth) {
                        range.setMax(minHalfBoth);
                        range.setHasMax(true);
                    }
                }
                break;
            case PerimeterBaseSmall:
                // Same π conversion on SideB. Afterwards, a known large-base perimeter held in
                // firstInput is a min for the small one.
                if (height != null || crossSectionArea != null || diameterLarge != null || crossSectionAngle != null || lateralHeight != null) {
                    TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                    triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                    triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                    triangle.setAndMark(Quantity2.Height.ordinal(), height);
                    triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                    triangle.setAndMark(Quantity2.Alpha.ordinal(), crossSectionAngle);
                    Expression2 conv = new Expression2(value.clone(), Expression2.Operator.Division);
                    conv.addTerm(new PiConstant());
                    conv.reset();
                    range.setValue(conv.getValue());
                    triangle.applyConstraints(Quantity2.SideB.ordinal(), conv, range, false);
                    range.setValue(value.getValue());
                    if (range.getMin() < Double.MAX_VALUE) {
                        range.setMin(range.getMin() * Math.PI);
                    }
                    if (range.getMax() > 0) {
                        range.setMax(range.getMax() * Math.PI);
                    }
                }
                if (firstInput != null) {
                    minHalfBoth = firstInput.getValue();
                    if (range.getValue() >= minHalfBoth && range.getMin() >= minHalfBoth) {
                        range.setMin(minHalfBoth);
                        range.setHasMin(true);
                    }
                }
                break;
            // The angle is checked against a trapezoid in every case, without first testing
            // whether any other cell is known.
            case AngleCrossSection: {
                TriangleSolver2 triangle = new TriangleSolver2(ShapeType.IsoscelesTrapezoid);
                triangle.setAndMark(Quantity2.SideB.ordinal(), diameterSmall);
                triangle.setAndMark(Quantity2.SideC.ordinal(), lateralHeight);
                triangle.setAndMark(Quantity2.Height.ordinal(), height);
                triangle.setAndMark(Quantity2.Area.ordinal(), crossSectionArea);
                triangle.setAndMark(Quantity2.SideA.ordinal(), diameterLarge);
                triangle.applyConstraints(Quantity2.Alpha.ordinal(), value, range, false);
                break;
            }
        }
        // checkBounds receives the final limits with their hasMax and hasMin flags, after the
        // case-specific adjustments.
        checkBounds(messages, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());
        return messages;
    }

    public Expression getBaseAreaLarge() {
        return baseAreaLarge;
    }

    /**
     * Each setter reads the old value, stores the new one, then calls notifyValueChanged with the
     * cell index, the new value and the old value. Direct field writes elsewhere skip this call.
     */
    public void setBaseAreaLarge(Expression baseAreaLarge) {
        Expression oldValue = this.baseAreaLarge;
        this.baseAreaLarge = baseAreaLarge;
        notifyValueChanged(FrustumQuantity.AreaBaseLarge.ordinal(), this.baseAreaLarge, oldValue);
    }

    public Expression getBaseAreaSmall() {
        return baseAreaSmall;
    }

    public void setBaseAreaSmall(Expression baseAreaSmall) {
        Expression oldValue = this.baseAreaSmall;
        this.baseAreaSmall = baseAreaSmall;
        notifyValueChanged(FrustumQuantity.AreaBaseSmall.ordinal(), this.baseAreaSmall, oldValue);
    }

    public Expression getLateralArea() {
        return lateralArea;
    }

    public void setLateralArea(Expression lateralArea) {
        Expression oldValue = this.lateralArea;
        this.lateralArea = lateralArea;
        notifyValueChanged(FrustumQuantity.AreaLateral.ordinal(), this.lateralArea, oldValue);
    }

    public Expression getDiameterLarge() {
        return diameterLarge;
    }

    public void setDiameterLarge(Expression diameterLarge) {
        Expression oldValue = this.diameterLarge;
        this.diameterLarge = diameterLarge;
        notifyValueChanged(FrustumQuantity.DiameterLarge.ordinal(), this.diameterLarge, oldValue);
    }

    public Expression getDiameterSmall() {
        return diameterSmall;
    }

    public void setDiameterSmall(Expression diameterSmall) {
        Expression oldValue = this.diameterSmall;
        this.diameterSmall = diameterSmall;
        notifyValueChanged(FrustumQuantity.DiameterSmall.ordinal(), this.diameterSmall, oldValue);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression height) {
        Expression oldValue = this.height;
        this.height = height;
        notifyValueChanged(FrustumQuantity.Height.ordinal(), this.height, oldValue);
    }

    public Expression getLateralHeight() {
        return lateralHeight;
    }

    public void setLateralHeight(Expression lateralHeight) {
        Expression oldValue = this.lateralHeight;
        this.lateralHeight = lateralHeight;
        notifyValueChanged(FrustumQuantity.LateralHeight.ordinal(), this.lateralHeight, oldValue);
    }

    public Expression getPerimeterBaseSmall() {
        return perimeterBaseSmall;
    }

    public void setPerimeterBaseSmall(Expression perimeterBaseSmall) {
        Expression oldValue = this.perimeterBaseSmall;
        this.perimeterBaseSmall = perimeterBaseSmall;
        // setApproximate(true) is called on the Expression that was passed in, so the caller's object
        // is flagged as well. A null value skips it. Only this setter and setCrossSectionAngle do
        // this.
        if (this.perimeterBaseSmall != null) {
            this.perimeterBaseSmall.setApproximate(true);
        }
        notifyValueChanged(FrustumQuantity.PerimeterBaseSmall.ordinal(), this.perimeterBaseSmall, oldValue);
    }

    public Expression getCrossSectionArea() {
        return crossSectionArea;
    }

    public Expression getCrossSectionAngle() {
        return crossSectionAngle;
    }

    public void setCrossSectionAngle(Expression crossSectionAngle) {
        Expression oldValue = this.crossSectionAngle;
        this.crossSectionAngle = crossSectionAngle;
        if (this.crossSectionAngle != null) {
            this.crossSectionAngle.setApproximate(true);
        }
        notifyValueChanged(FrustumQuantity.AngleCrossSection.ordinal(), this.crossSectionAngle, oldValue);
    }

    public Expression getRadiusLarge() {
        return radiusLarge;
    }

    public void setRadiusLarge(Expression radiusLarge) {
        Expression oldValue = this.radiusLarge;
        this.radiusLarge = radiusLarge;
        notifyValueChanged(FrustumQuantity.RadiusLarge.ordinal(), this.radiusLarge, oldValue);
    }

    public Expression getRadiusSmall() {
        return radiusSmall;
    }

    public void setRadiusSmall(Expression radiusSmall) {
        Expression oldValue = this.radiusSmall;
        this.radiusSmall = radiusSmall;
        notifyValueChanged(FrustumQuantity.RadiusSmall.ordinal(), this.radiusSmall, oldValue);
    }

    public Expression getVolume() {
        return volume;
    }

    public void setVolume(Expression volume) {
        Expression oldValue = this.volume;
        this.volume = volume;
        notifyValueChanged(FrustumQuantity.Volume.ordinal(), this.volume, oldValue);
    }

    /**
     * The old value is read before super.setFirstInput replaces it. The notification uses the
     * PerimeterBaseLarge index because that cell is kept in firstInput.
     */
    @Override
    public void setFirstInput(Expression firstInput) {
        Expression oldValue = this.firstInput;
        super.setFirstInput(firstInput);
        notifyValueChanged(FrustumQuantity.PerimeterBaseLarge.ordinal(), this.firstInput, oldValue);
    }

    /**
     * Same pattern for the total-area cell, which is kept in secondInput and notified under the
     * Area index.
     */
    @Override
    public void setSecondInput(Expression secondInput) {
        Expression oldValue = this.secondInput;
        super.setSecondInput(secondInput);
        notifyValueChanged(FrustumQuantity.Area.ordinal(), this.secondInput, oldValue);
    }

    public void setCrossSectionArea(Expression crossSectionArea) {
        Expression oldValue = this.crossSectionArea;
        this.crossSectionArea = crossSectionArea;
        notifyValueChanged(FrustumQuantity.AreaCrossSection.ordinal(), this.crossSectionArea, oldValue);
    }

    /**
     * Nulls the thirteen quantity fields declared here, then calls SolverBase.clear. firstInput,
     * secondInput and the three solver caches are not touched in this method.
     */
    @Override
    public void clear() {
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;

        volume = null;
        lateralArea = null;
        baseAreaLarge = null;
        baseAreaSmall = null;
        crossSectionArea = null;

        lateralHeight = null;
        perimeterBaseSmall = null;
        crossSectionAngle = null;
        super.clear();
    }
}
