/*
 * Models a barrel for a step-by-step solver: the seven cells handled here (large and small radius,
 * large and small diameter, height, and the volume when the side arc is part of an ellipse or of a
 * parabola) hold symbolic expressions, and the known ones are used to derive the rest.
 * validateCell evaluates an entry and checks it through checkCell, then a public setter stores it
 * and calls notifyChange. onChanged loops, asking canDerive which cells can be filled from those
 * known so far. Radius–diameter pairs go through two lazily built CircleSolver tables, one per
 * end, while the four volume methods build their expressions directly and record each step in the
 * target cell's calculation node.
 */
package app.triangle;

import static app.triangle.BarrelParam.*;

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
 * Every cell id in this class is a BarrelParam ordinal, so the enum's order fixes each cell's id,
 * and an id outside the enum throws ArrayIndexOutOfBoundsException at values()[id].
 */
public class BarrelModel extends SolverBase {

    /**
     * Static so the label can be read without an instance; getTitle returns the same text.
     */
    public static String getBarrelLabel() {
        return Translator.translate("Beczka");
    }

    /**
     * Each cell value stays null until it is entered or derived, and clear() nulls all seven. The
     * derivation and volume methods treat null as unknown.
     */
    private Expression diameterLarge;
    private Expression diameterSmall;
    private Expression height;
    private Expression radiusLarge;
    private Expression radiusSmall;
    private Expression volumeFromEllipse;
    private Expression volumeFromParabola;

    /**
     * Supplies the formula items shown in the calculation steps and in getExtraNodes, built over
     * the same cells and labels this model holds.
     */
    private BarrelFormulas formulas;
    /**
     * Solvers for the large and the small end, created on first use by resetLargeDependencies and
     * resetSmallDependencies and only cleared after that.
     */
    private CircleSolver largeTable;
    private CircleSolver smallTable;

    /**
     * Konstruktor bez argumentów.
     */
    public BarrelModel() {
        // createFormulas supplies the default SolutionSteps, and the chain then adds the default
        // labels.
        this(BarrelFormulas.createFormulas());
    }

    /**
     * Konstruktor z {@link SolutionSteps}.
     *
     * @param steps the steps
     */
    public BarrelModel(SolutionSteps steps) {
        this(steps, BarrelFormulas.createLabels());
    }

    /**
     * Konstruktor podstawowy.
     *
     * @param steps  the steps
     * @param labels the labels
     */
    public BarrelModel(SolutionSteps steps, LinkedHashMap<Integer, String> labels) {
        // cells and labels must be set before BarrelFormulas is built, because the formulas object
        // receives both.
        this.cells = steps;
        this.labels = labels;
        this.formulas = new BarrelFormulas(cells, this.labels);
        // Both volume cells start selected; resetCaches selects them again after each reset.
        setCellSelected(BarrelParam.VolumeFromEllipse.ordinal(), true);
        setCellSelected(BarrelParam.VolumeFromParabola.ordinal(), true);
    }

    /**
     * Returns true only when it has just computed the derived cell from cells listed in used. It
     * returns false at once if derived is already listed, and this is what lets the loop in
     * onChanged stop. With arrow cases there is no fall-through: if a case's inputs are missing,
     * control leaves the switch and reaches the final false.
     */
    private boolean canDerive(BarrelParam derived, ArrayList<Integer> used) {

        if (used.contains(derived.ordinal()))
            return false;

        switch (derived) {
            case RadiusLarge -> {
                if (used.contains(DiameterLarge.ordinal())) {
                    deriveLarge(derived, DiameterLarge);
                    return true;
                }
            }
            case RadiusSmall -> {
                if (used.contains(DiameterSmall.ordinal())) {
                    deriveSmall(derived, DiameterSmall);
                    return true;
                }
            }
            case DiameterLarge -> {
                if (used.contains(RadiusLarge.ordinal())) {
                    deriveLarge(derived, RadiusLarge);
                    return true;
                }
            }
            case DiameterSmall -> {
                if (used.contains(RadiusSmall.ordinal())) {
                    deriveSmall(derived, RadiusSmall);
                    return true;
                }
            }
            // The radius form is tried first, so when both radii and both diameters are known the
            // volume comes from the radii. Height is needed in either form.
            case VolumeFromEllipse -> {
                if (used.contains(RadiusLarge.ordinal()))
                    if (used.contains(RadiusSmall.ordinal()))
                        if (used.contains(Height.ordinal())) {
                            calcEllipseRadiusVolume();
                            return true;
                        }

                if (used.contains(DiameterLarge.ordinal()))
                    if (used.contains(DiameterSmall.ordinal()))
                        if (used.contains(Height.ordinal())) {
                            calcEllipseDiameterVolume();
                            return true;
                        }
            }
            case VolumeFromParabola -> {
                if (used.contains(RadiusLarge.ordinal()))
                    if (used.contains(RadiusSmall.ordinal()))
                        if (used.contains(Height.ordinal())) {
                            calcParabolaRadiusVolume();
                            return true;
                        }

                if (used.contains(DiameterLarge.ordinal()))
                    if (used.contains(DiameterSmall.ordinal()))
                        if (used.contains(Height.ordinal())) {
                            calcParabolaDiameterVolume();
                            return true;
                        }
            }
        }

        return false;
    }

    @Override
    public Report validateCell(int cellId, Expression expr) {
        // The cell is recalculated before the new expression is evaluated, so the checks see
        // values derived from the other cells.
        final BarrelParam cell = BarrelParam.values()[cellId];

        recalculateCell(cellId);

        //
        // Ocena podanego wyrażenia
        //
        Report response = evaluateCell(cellId, expr);

        //
        // Jezeli ocena podanej komorki zawiodla to zwroc komunikat o bledzie
        //
        if (response.hasError())
            return response;

        //
        // Przypisz poprawina wartosc komorke
        //
        switch (cell) {
            // A public setter is used here, not setCellValue, so the user's entry goes through
            // notifyChange. The method returns null on success and a Report only when evaluation
            // fails.
            case RadiusSmall -> setRadiusSmall(expr);
            case RadiusLarge -> setRadiusLarge(expr);
            case DiameterLarge -> setDiameterLarge(expr);
            case DiameterSmall -> setDiameterSmall(expr);
            case Height -> setHeight(expr);
            case VolumeFromEllipse -> setVolumeFromEllipse(expr);
            case VolumeFromParabola -> setVolumeFromParabola(expr);
            default -> {
            }
        }

        //
        // Operacja zakonczona sukcesem
        //
        return null;
    }

    @Override
    public void setCellValue(int cellId, Expression value) {
        // Writes the field directly, without notifyChange. The derivation methods store results
        // this way, unlike the public setters. The default branch ignores any other constant.
        final BarrelParam cell = BarrelParam.values()[cellId];
        switch (cell) {
            case RadiusLarge -> radiusLarge = value;
            case RadiusSmall -> radiusSmall = value;
            case DiameterLarge -> diameterLarge = value;
            case DiameterSmall -> diameterSmall = value;
            case Height -> height = value;
            case VolumeFromEllipse -> volumeFromEllipse = value;
            case VolumeFromParabola -> volumeFromParabola = value;
            default -> {
            }
        }
    }

    public Expression getDiameterLarge() {
        return diameterLarge;
    }

    public Expression getDiameterSmall() {
        return diameterSmall;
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

    @Override
    public Expression getCellValue(int paramId) {
        final BarrelParam param = BarrelParam.values()[paramId];
        // Returns null for any constant not listed, as well as for a cell that is still empty.
        return switch (param) {
            case RadiusLarge -> getRadiusLarge();
            case RadiusSmall -> getRadiusSmall();
            case DiameterLarge -> getDiameterLarge();
            case DiameterSmall -> getDiameterSmall();
            case Height -> getHeight();
            case VolumeFromEllipse -> getVolumeFromEllipse();
            case VolumeFromParabola -> getVolumeFromParabola();
            default -> null;
        };
    }

    public Expression getVolumeFromEllipse() {
        return volumeFromEllipse;
    }

    public Expression getVolumeFromParabola() {
        return volumeFromParabola;
    }

    /**
     * Only this class's seven fields are nulled here; the base class's state is reset by
     * super.clear().
     */
    @Override
    public void clear() {

        //
        // Wyzeruj komorki
        //
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;
        volumeFromEllipse = null;
        volumeFromParabola = null;
        //
        // Wyczsc komorki w {@link SolverBase}
        //
        super.clear();
    }

    @Override
    protected Report checkCell(int cellId, Expression expr) {
        BarrelParam cell = BarrelParam.values()[cellId];
        // The report starts with the cell's hints and is returned without messages when expr is
        // null, so an empty cell passes.
        Report response = new Report(cellId, cells.getHints(cellId));

        if (expr == null)
            return response;

        //
        // Sprawdz czy podana wartosc jest >= 0
        //
        Range range = new Range(expr.getValue());
        // A value that overflows is rejected before the sign test and the proportion checks.
        if (MathUtils.isOverflow(range.getValue())) {
            response.addMessage(new TypedText(TypedText.Status.Error, Translator.translate("Niepoprawna wartość")));
            return response;
        }

        // For a value of zero or less, the range gets an upper bound of 0, and checkBounds then
        // judges the value against it.
        if (range.getValue() <= 0) {
            range.setMax(0);
            range.setHasMax(true);
        }

        //
        // Uzupelnij ograniczenia proporcji
        //
        switch (cell) {
            // When the small radius is known and the entered large radius is not above it, the
            // range's upper bound is moved to the small radius. For example, small radius 3 and
            // large radius 2 give max 3. The same rule applies to the diameters, with the small
            // cell receiving a lower bound instead.
            case RadiusLarge -> {
                if (radiusSmall != null) {
                    double oppositeSide = radiusSmall.getValue();
                    if (range.getValue() <= oppositeSide && range.getMax() <= oppositeSide) {
                        range.setMax(oppositeSide);
                        range.setHasMax(true);
                    }
                }
            }

            case RadiusSmall -> {
                if (radiusLarge != null) {
                    double oppositeSide = radiusLarge.getValue();
                    if (range.getValue() >= oppositeSide && range.getMin() >= oppositeSide) {
                        range.setMin(oppositeSide);
                        range.setHasMin(true);
                    }
                }
            }

            case DiameterLarge -> {
                if (diameterSmall != null) {
                    double oppositeSide = diameterSmall.getValue();
                    if (range.getValue() <= oppositeSide && range.getMax() <= oppositeSide) {
                        range.setMax(oppositeSide);
                        range.setHasMax(true);
                    }
                }
            }

            case DiameterSmall -> {
                if (diameterLarge != null) {
                    double oppositeSide = diameterLarge.getValue();
                    if (range.getValue() >= oppositeSide && range.getMin() >= oppositeSide) {
                        range.setMin(oppositeSide);
                        range.setHasMin(true);
                    }
                }
            }
        }

        //
        // Sprawdz czy wartosc w komorce miesci sie we wskazanych ograniczeniach
        //
        checkBounds(response, range.getMax(), range.hasMax(), range.getMin(), range.hasMin());

        return response;
    }

    /**
     * Sets diameter large.
     *
     * @param diameterLarge the diameter large
     */
    public void setDiameterLarge(Expression diameterLarge) {
        // Each setter keeps the previous value so that notifyChange gets both the new and the old
        // expression.
        Expression prevValue = this.diameterLarge;
        this.diameterLarge = diameterLarge;
        notifyChange(DiameterLarge.ordinal(), this.diameterLarge, prevValue);
    }

    /**
     * Sets diameter small.
     *
     * @param diameterSmall the diameter small
     */
    public void setDiameterSmall(Expression diameterSmall) {
        Expression prevValue = this.diameterSmall;
        this.diameterSmall = diameterSmall;
        notifyChange(DiameterSmall.ordinal(), this.diameterSmall, prevValue);
    }

    /**
     * Sets height.
     *
     * @param height the height
     */
    public void setHeight(Expression height) {
        Expression prevValue = this.height;
        this.height = height;
        notifyChange(BarrelParam.Height.ordinal(), this.height, prevValue);
    }

    @Override
    public ShapeType getExpression() {
        // Identifies this model's shape as Barrel to the base class.
        return ShapeType.Barrel;
    }

    /**
     * Sets radius large.
     *
     * @param radiusLarge the radius large
     */
    public void setRadiusLarge(Expression radiusLarge) {
        Expression prevValue = this.radiusLarge;
        this.radiusLarge = radiusLarge;
        notifyChange(RadiusLarge.ordinal(), this.radiusLarge, prevValue);
    }

    /**
     * Sets radius small.
     *
     * @param radiusSmall the radius small
     */
    public void setRadiusSmall(Expression radiusSmall) {
        Expression prevValue = this.radiusSmall;
        this.radiusSmall = radiusSmall;
        notifyChange(RadiusSmall.ordinal(), this.radiusSmall, prevValue);
    }

    /**
     * Sets volume from ellipse.
     *
     * @param volume the volume
     */
    public void setVolumeFromEllipse(Expression volume) {
        Expression prevValue = this.volumeFromEllipse;
        this.volumeFromEllipse = volume;
        notifyChange(VolumeFromEllipse.ordinal(), this.volumeFromEllipse, prevValue);
    }

    /**
     * Sets volume from parabola.
     *
     * @param volume the volume
     */
    public void setVolumeFromParabola(Expression volume) {
        Expression prevValue = this.volumeFromParabola;
        this.volumeFromParabola = volume;
        notifyChange(VolumeFromParabola.ordinal(), this.volumeFromParabola, prevValue);
    }

    @Override
    public void resetCaches() {
        // Values derived in the last round are nulled while pendingIds still lists them. After the
        // base reset, the two volume cells are selected again, as in the constructor.
        for (Integer obsolete : pendingIds) {
            setCellValue(obsolete, null);
        }

        super.resetCaches();

        setCellSelected(VolumeFromEllipse.ordinal(), true);
        setCellSelected(VolumeFromParabola.ordinal(), true);
    }

    @Override
    public String getTitle() {
        return getBarrelLabel();
    }

    /**
     * Derive large.
     *
     * @param derived derived
     * @param using   using
     */
    public void deriveLarge(BarrelParam derived, BarrelParam using) {
        // Solves one radius–diameter pair of the large end. derived and using must be RadiusLarge
        // or DiameterLarge, because largeKeyOf returns null for anything else and .ordinal() would
        // then throw. Nothing happens when the source cell is empty.
        Expression expr = getCellValue(using.ordinal());
        if (expr == null)
            return;

        // The large table is created on the first call and cleared on later ones, so no value left
        // from an earlier derivation can feed this one.
        resetLargeDependencies();

        if (largeTable != null) {
            int derivedId = derived.ordinal();
            CircleMode derivedMode = largeKeyOf(derived);
            CircleMode usingMode = largeKeyOf(using);
            // The target is set before the known value, and the derived value is then read back.
            // Only a non-null result is recorded.
            largeTable.setTarget(derivedMode);
            largeTable.setValue(usingMode.ordinal(), expr);

            Expression derivedExpr = largeTable.getValue(derivedMode.ordinal());
            if (derivedExpr != null) {
                // prepareCalculation runs first, because the first formula step and the inputs are
                // added to the node it prepares. The table's full step list is then inserted at
                // position 0, and endUpdate closes the cell.
                prepareCalculation(derivedId);
                getCalculationNode(derivedId).addNormalized(largeTable.getStep(derivedMode.ordinal(), 0));
                addFormulaInputs(derivedId, using.ordinal());
                setCellValue(derivedId, largeTable.getValue(derivedMode.ordinal()));
                addNodeAt(derivedId, largeTable.getSteps(derivedMode.ordinal()), 0);
                endUpdate(derivedId);
            }
        }
    }

    /**
     * Maps the barrel's large-end cells to the circle solver's modes; any other cell gives null.
     */
    private CircleMode largeKeyOf(BarrelParam cell) {
        return switch (cell) {
            case RadiusLarge -> CircleMode.Radius;
            case DiameterLarge -> CircleMode.Diameter;
            default -> null;
        };
    }

    /**
     * Same as deriveLarge but for the small end, with smallTable and smallKeyOf. derived and using
     * must be RadiusSmall or DiameterSmall.
     */
    public void deriveSmall(BarrelParam derived, BarrelParam using) {
        Expression expr = getCellValue(using.ordinal());
        if (expr == null)
            return;

        resetSmallDependencies();

        if (smallTable != null) {
            int derivedId = derived.ordinal();
            CircleMode derivedMode = smallKeyOf(derived);
            CircleMode usingMode = smallKeyOf(using);
            smallTable.setTarget(derivedMode);
            smallTable.setValue(usingMode.ordinal(), expr);

            Expression derivedExpr = smallTable.getValue(derivedMode.ordinal());
            if (derivedExpr != null) {
                prepareCalculation(derivedId);
                getCalculationNode(derivedId).addNormalized(smallTable.getStep(derivedMode.ordinal(), 0));
                addFormulaInputs(derivedId, using.ordinal());
                setCellValue(derivedId, smallTable.getValue(derivedMode.ordinal()));
                addNodeAt(derivedId, smallTable.getSteps(derivedMode.ordinal()), 0);
                endUpdate(derivedId);
            }
        }
    }

    /**
     * Maps the barrel's small-end cells to the circle solver's modes; any other cell gives null.
     */
    private CircleMode smallKeyOf(BarrelParam cell) {
        return switch (cell) {
            case RadiusSmall -> CircleMode.Radius;
            case DiameterSmall -> CircleMode.Diameter;
            default -> null;
        };
    }

    @Override
    protected void onChanged() {
        // References starts as copies of activeIds and pendingIds, so adding to it leaves both
        // base lists unchanged.
        recalculateAll();

        ArrayList<Integer> references = (ArrayList<Integer>) activeIds.clone();
        references.addAll((ArrayList<Integer>) pendingIds.clone());

        //
        // Powtarzaj wyprowadzanie, dopoki pojawiaja sie nowe wartosci
        //
        boolean finished;
        // Cells derived in one pass join references only at its end, so a value that depends on
        // them waits for the next pass. Each success marks its cell pending; on the next pass it
        // is already listed and canDerive refuses it, so a pass with no success ends the loop. For
        // example, with both diameters and height entered, the first pass derives both volumes
        // from the diameters and both radii, and the second pass finds nothing new.
        do {
            finished = true;

            if (canDerive(VolumeFromEllipse, references)) {
                markPending(VolumeFromEllipse.ordinal());
                finished = false;
            }

            if (canDerive(VolumeFromParabola, references)) {
                markPending(VolumeFromParabola.ordinal());
                finished = false;
            }

            if (canDerive(RadiusLarge, references)) {
                markPending(RadiusLarge.ordinal());
                finished = false;
            }

            if (canDerive(RadiusSmall, references)) {
                markPending(RadiusSmall.ordinal());
                finished = false;
            }

            if (canDerive(DiameterLarge, references)) {
                markPending(DiameterLarge.ordinal());
                finished = false;
            }

            if (canDerive(DiameterSmall, references)) {
                markPending(DiameterSmall.ordinal());
                finished = false;
            }

            // Duplicate ids may pile up in references; canDerive only tests membership, so they do
            // not change the result.
            references.addAll((ArrayList<Integer>) pendingIds.clone());
        }
        while (!finished);
    }

    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        // A new list is built on each call: one group per arc shape, each with the radius formula
        // followed by the diameter formula.
        ArrayList<ItemGroup> extraNodes = new ArrayList<>();

        {
            ItemGroup volumeFromEllipse = new ItemGroup();
            volumeFromEllipse.setName(Translator.translate("Objętość, gdy łuk jest fragmentem elipsy"));
            volumeFromEllipse.addItem(new Item(formulas.volumeFromEllipseFormula()));
            volumeFromEllipse.addItem(new Item(formulas.volumeFromEllipseDiameters()));
            extraNodes.add(volumeFromEllipse);
        }

        {
            ItemGroup volumeFromParabola = new ItemGroup();
            volumeFromParabola.setName(Translator.translate("Objętość, gdy łuk jest fragmentem paraboli"));
            volumeFromParabola.addItem(new Item(formulas.volumeFromParabolaFormula()));
            volumeFromParabola.addItem(new Item(formulas.volumeFromParabolaDiameters()));
            extraNodes.add(volumeFromParabola);
        }

        return extraNodes;
    }

    /**
     * Calc ellipse radius volume.
     */
    public void calcEllipseRadiusVolume() {
        // Returns without recording anything unless both radii and height are known. The same null
        // guard, and the same step order (formula, inputs with values, result), appear in all four
        // volume methods.
        if (radiusLarge == null || radiusSmall == null || height == null)
            return;

        int targetId = VolumeFromEllipse.ordinal();
        prepareCalculation(targetId);

        //
        // Formula
        //
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromEllipseFormula()));

        //
        // Wstaw dostepne komorki do formuly
        //
        addFormulaInputs(targetId, RadiusSmall.ordinal(), RadiusLarge.ordinal(), Height.ordinal());
        // This adds the formula again with the current expressions for r, R and h substituted,
        // after addFormulaInputs has recorded which cells fed it.
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromEllipseFormula(radiusSmall, radiusLarge, height)));

        //
        // Przeksztalcenie
        //
        Expression volumeExpr = Expression2.product(
                Expression2.productOfThree(
                        new RationalExpr(1, 3),
                        new PiConstant(),
                        height),
                Expression2.multiplyTerms(
                        Expression2.product(
                                new RationalExpr(2),
                                Expression2.scaleTerm(radiusLarge, new Fraction(2))),
                        Expression2.scaleTerm(radiusSmall, new Fraction(2)))
        );
        // The result is stored with setCellValue, then shown once more as the cell's final formula
        // before endUpdate.
        setCellValue(targetId, volumeExpr);
        getCalculationNode(targetId).addNormalized(new Item(formulas.formulaFor(targetId, volumeExpr)));
        endUpdate(targetId);
    }

    /**
     * Calc ellipse diameter volume.
     */
    public void calcEllipseDiameterVolume() {
        // The same steps as the radius form, but this version needs both diameters and height.
        if (diameterSmall == null || diameterLarge == null || height == null)
            return;

        int targetId = VolumeFromEllipse.ordinal();
        prepareCalculation(targetId);

        //
        // Formula
        //
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromEllipseDiameters()));

        //
        // Wstaw dostepne komorki do formuly
        //
        addFormulaInputs(targetId, DiameterSmall.ordinal(), DiameterLarge.ordinal(), Height.ordinal());
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromEllipseDiameters(diameterSmall, diameterLarge, height)));

        //
        // Przeksztalcenie
        //
        Expression volumeExpr = Expression2.product(
                Expression2.productOfThree(
                        new RationalExpr(1, 12),
                        new PiConstant(),
                        height),
                Expression2.multiplyTerms(
                        Expression2.product(
                                new RationalExpr(2),
                                Expression2.scaleTerm(diameterLarge, new Fraction(2))),
                        Expression2.scaleTerm(diameterSmall, new Fraction(2)))
        );
        setCellValue(targetId, volumeExpr);
        getCalculationNode(targetId).addNormalized(new Item(formulas.formulaFor(targetId, volumeExpr)));
        endUpdate(targetId);
    }

    /**
     * Calc parabola radius volume.
     */
    public void calcParabolaRadiusVolume() {
        // Returns without recording anything unless both radii and height are known.
        if (radiusLarge == null || radiusSmall == null || height == null)
            return;

        int targetId = VolumeFromParabola.ordinal();
        prepareCalculation(targetId);

        //
        // Formula
        //
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromParabolaFormula()));

        //
        // Wstaw dostepne komorki do formuly
        //
        addFormulaInputs(targetId, RadiusSmall.ordinal(), RadiusLarge.ordinal(), Height.ordinal());
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromParabolaFormula(radiusSmall, radiusLarge, height)));

        //
        // Przeksztalcenie
        //
        Expression volumeExpr = Expression2.product(
                Expression2.productOfThree(
                        new RationalExpr(1, 15),
                        new PiConstant(),
                        height
                ),
                Expression2.multiplyAll(
                        Expression2.product(
                                new RationalExpr(8),
                                Expression2.scaleTerm(radiusLarge, new Fraction(2))),
                        Expression2.product(
                                new RationalExpr(3),
                                Expression2.scaleTerm(radiusSmall, new Fraction(2))),
                        Expression2.productOfThree(
                                new RationalExpr(4),
                                radiusSmall,
                                radiusLarge
                        )
                )
        );
        setCellValue(targetId, volumeExpr);
        getCalculationNode(targetId).addNormalized(new Item(formulas.formulaFor(targetId, volumeExpr)));
        endUpdate(targetId);
    }

    /**
     * Calc parabola diameter volume.
     */
    public void calcParabolaDiameterVolume() {
        // Returns without recording anything unless both diameters and height are known.
        if (diameterSmall == null || diameterLarge == null || height == null)
            return;

        int targetId = VolumeFromParabola.ordinal();
        prepareCalculation(targetId);

        //
        // Formula
        //
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromParabolaDiameters()));

        //
        // Wstaw dostepne komorki do formuly
        //
        addFormulaInputs(targetId, DiameterSmall.ordinal(), DiameterLarge.ordinal(), Height.ordinal());
        getCalculationNode(targetId).addNormalized(new Item(formulas.volumeFromParabolaDiameters(diameterSmall, diameterLarge, height)));

        //
        // Przeksztalcenie
        //
        Expression volumeExpr = Expression2.product(
                Expression2.productOfThree(
                        new RationalExpr(1, 60),
                        new PiConstant(),
                        height
                ),
                Expression2.multiplyAll(
                        Expression2.product(
                                new RationalExpr(8),
                                Expression2.scaleTerm(diameterLarge, new Fraction(2))),
                        Expression2.product(
                                new RationalExpr(3),
                                Expression2.scaleTerm(diameterSmall, new Fraction(2))),
                        Expression2.productOfThree(
                                new RationalExpr(4),
                                diameterSmall,
                                diameterLarge
                        )
                )
        );
        setCellValue(targetId, volumeExpr);
        getCalculationNode(targetId).addNormalized(new Item(formulas.formulaFor(targetId, volumeExpr)));
        endUpdate(targetId);
    }

    private void resetSmallDependencies() {
        if (smallTable == null) {
            // The circle formula table's radius and diameter steps are replaced by this barrel's
            // steps for the small end, so the solver's output refers to the barrel's own cells.
            // The table is built once; later calls only clear it.
            SolutionSteps commonTriangleSteps = CircleFormulas2.formulaTable();
            commonTriangleSteps.setStep(CircleMode.Radius.ordinal(), cells.getStep(BarrelParam.RadiusSmall.ordinal()));
            commonTriangleSteps.setStep(CircleMode.Diameter.ordinal(), cells.getStep(BarrelParam.DiameterSmall.ordinal()));
            smallTable = new CircleSolver(commonTriangleSteps);
        } else {
            smallTable.clear();
        }
    }

    private void resetLargeDependencies() {
        if (largeTable == null) {
            // The same as resetSmallDependencies, but wiring the large end's radius and diameter
            // steps into largeTable.
            SolutionSteps commonTriangleSteps = CircleFormulas2.formulaTable();
            commonTriangleSteps.setStep(CircleMode.Radius.ordinal(), cells.getStep(BarrelParam.RadiusLarge.ordinal()));
            commonTriangleSteps.setStep(CircleMode.Diameter.ordinal(), cells.getStep(BarrelParam.DiameterLarge.ordinal()));
            largeTable = new CircleSolver(commonTriangleSteps);
        } else {
            largeTable.clear();
        }
    }
}
