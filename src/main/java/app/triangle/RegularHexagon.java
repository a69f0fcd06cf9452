/*
 * Solves a regular hexagon from a known measure. Each cell is keyed by a QuantityKind ordinal and
 * stored in its own field, with the perimeter kept in the inherited firstInput and the area in
 * secondInput. When a value changes, onChanged repeatedly calls tryComputeFrom, which first
 * derives the side from whichever measure is known and then derives each other measure from the
 * side. convertSideAndCircumradius copies side and circumradius into each other. Each
 * add...Formula method records a general formula, its substituted form and the result as solution
 * steps between prepareCalculation and endUpdate, and resetCaches nulls the fields of the ids
 * marked pending.
 */
package app.triangle;

import app.core.Report;
import app.core.SolutionSteps;
import app.core.TypedText;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.RationalExpr;
import app.i18n.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RegularHexagon extends SolverBase {

	private Expression side;
	private Expression diagonalLong;
	private Expression diagonalShort;
	private Expression inradius;
	private Expression circumradius;
	/**
	 * Set through setEditedParameter and reset by clear; when non-null, onChanged tries to derive
	 * this quantity first and ends its loop once that succeeds, and validateCell stores values
	 * without evaluating them.
	 */
	private QuantityKind editedParameter;
	/**
	 * Builds the formula and step items used in the calculation nodes and in getExtraNodes;
	 * created by the three-argument constructor from the same cells and labels.
	 */
	private HexagonFormulas formulas;

	/**
	 * Starts from the default solution steps given by HexagonFormulas.createFormulas.
	 */
	public RegularHexagon() {
		this(HexagonFormulas.createFormulas());
	}

	/**
	 * Uses the default label map from HexagonFormulas.createLabels.
	 */
	public RegularHexagon(SolutionSteps cells) {
		this(cells, HexagonFormulas.createLabels());
	}

	/**
	 * The formulas builder is given the same cells and labels that this solver keeps.
	 */
	public RegularHexagon(SolutionSteps cells,LinkedHashMap<Integer,String> labels) {
		this.cells = cells;
		this.labels = labels;
		formulas = new HexagonFormulas(this.cells,this.labels);

	}
	/**
	 * Derives the area from the side and does nothing while side is null. Like each add...Formula
	 * method, it opens the node with prepareCalculation and appends the general formula, the input
	 * list, the formula with the value substituted and the formatted result before endUpdate
	 * closes it. The result is written straight into secondInput rather than through
	 * setSecondInput, so no change notification is raised.
	 */
	public void addAreaFormula() {
		if (side == null)
			return;
		int resultId = QuantityKind.Area.ordinal();
		prepareCalculation(resultId);
		getCalculationNode(resultId).addNormalized(
				new Item(formulas.areaFormula()));

		addFormulaInputs(resultId,
				new int[] { QuantityKind.Side.ordinal() });

		getCalculationNode(resultId).addNormalized(
				new Item(formulas.areaFormula(side)));

		// Area is side scaled by Fraction(2), times RationalExpr(3, 1/2), times 3/2.
		Expression f = Expression2.product(
				Expression2.scaleTerm(side, new Fraction(2)),
				Expression2.product(new RationalExpr(new Fraction(3),
						new Fraction(1, 2)), new RationalExpr(3, 2)));
		this.secondInput = f;
		getCalculationNode(resultId).addNormalized(
				new Item(formulas.formatStep(resultId, f)));

		endUpdate(resultId);

	}

	/**
	 * Derives the long diagonal as twice the side, so a side of 3 gives 6; skipped while side is
	 * null.
	 */
	public void addDiagonalLongFormula() {
		if (side == null)
			return;
		int diagonalId = QuantityKind.DiagonalLong.ordinal();
		prepareCalculation(diagonalId);
		getCalculationNode(diagonalId).addNormalized(
				new Item(formulas.diagonalLongFormula()));

		addFormulaInputs(diagonalId,
				new int[] { QuantityKind.Side.ordinal() });

		getCalculationNode(diagonalId).addNormalized(
				new Item(formulas.diagonalLongFormula(side)));

		Expression f = Expression2.product(side, new RationalExpr(2));
		this.diagonalLong = f;
		getCalculationNode(diagonalId).addNormalized(
				new Item(formulas.formatStep(diagonalId, f)));

		endUpdate(diagonalId);

	}

	/**
	 * Derives the short diagonal as side times MathUtils.fractionSqrt(3, 1); skipped while side is
	 * null.
	 */
	public void addDiagonalShortFormula() {
		if (side == null)
			return;
		int shortDiagonalId = QuantityKind.DiagonalShort.ordinal();
		prepareCalculation(shortDiagonalId);
		getCalculationNode(shortDiagonalId).addNormalized(
				new Item(formulas.diagonalShortFormula()));

		addFormulaInputs(shortDiagonalId,
				new int[] { QuantityKind.Side.ordinal() });

		getCalculationNode(shortDiagonalId).addNormalized(
				new Item(formulas.diagonalShortFormula(side)));

		Expression f = Expression2.product(side,
				MathUtils.fractionSqrt(3, 1));
		this.diagonalShort = f;
		getCalculationNode(shortDiagonalId).addNormalized(
				new Item(formulas.formatStep(shortDiagonalId, f)));

		endUpdate(shortDiagonalId);

	}

	/**
	 * Derives the inradius as side times fractionSqrt(3, 1) times 1/2; skipped while side is null.
	 */
	public void addInradiusFormula() {
		if (side == null)
			return;
		int inradiusId = QuantityKind.Inradius.ordinal();
		prepareCalculation(inradiusId);
		getCalculationNode(inradiusId).addNormalized(
				new Item(formulas.inradiusFormula()));

		addFormulaInputs(inradiusId,
				new int[] { QuantityKind.Side.ordinal() });

		getCalculationNode(inradiusId).addNormalized(
				new Item(formulas.inradiusFormula(side)));

		Expression f = Expression2.product(side,
				Expression2.product(MathUtils.fractionSqrt(3, 1),
						new RationalExpr(1, 2)));
		this.inradius = f;
		getCalculationNode(inradiusId).addNormalized(
				new Item(formulas.formatStep(inradiusId, f)));

		endUpdate(inradiusId);

	}

	/**
	 * Derives the perimeter as six times the side, so a side of 2.5 gives 15, and stores it in
	 * firstInput directly without the notification from setFirstInput.
	 */
	public void addPerimeterFormula() {
		if (side == null)
			return;
		int perimeterId = QuantityKind.Perimeter.ordinal();
		prepareCalculation(perimeterId);
		getCalculationNode(perimeterId).addNormalized(
				new Item(formulas.perimeterFormula()));

		addFormulaInputs(perimeterId,
				new int[] { QuantityKind.Side.ordinal() });

		getCalculationNode(perimeterId).addNormalized(
				new Item(formulas.perimeterFormula(side)));

		Expression f = Expression2.product(side, new RationalExpr(6));
		this.firstInput = f;
		getCalculationNode(perimeterId).addNormalized(
				new Item(formulas.formatStep(perimeterId, f)));

		endUpdate(perimeterId);

	}

	/**
	 * Recovers the side from the area held in secondInput, returning at once while no area is set.
	 */
	public void addSideFromAreaFormula() {
		if (this.secondInput == null)
			return;

		int sideId = QuantityKind.Side.ordinal();
		prepareCalculation(sideId);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromArea()));

		addFormulaInputs(sideId,
				new int[] { QuantityKind.Area.ordinal() });

		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromArea(secondInput)));

		// The side is built from the area in steps: it is multiplied by RationalExpr(3, 1/2) and
		// 2/9 and then scaled by Fraction(1, 2). The field is assigned directly, without the
		// notification from setSide.
		side = secondInput;

		side = Expression2.product(side,
				Expression2.product(new RationalExpr(new Fraction(3),
						new Fraction(1, 2)), new RationalExpr(2, 9)));
		side = Expression2.scaleTerm(side, new Fraction(1, 2));
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.formatStep(sideId, side)));

		endUpdate(sideId);

	}

	/**
	 * Recovers the side as half the long diagonal, so 8 gives 4; does nothing while diagonalLong
	 * is null.
	 */
	public void addSideFromDiagonalLongFormula() {
		if (this.diagonalLong == null)
			return;

		int sideId = QuantityKind.Side.ordinal();
		prepareCalculation(sideId);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromDiagonalLong()));

		addFormulaInputs(sideId,
				new int[] { QuantityKind.DiagonalLong.ordinal() });

		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromDiagonalLong(diagonalLong)));

		side = Expression2.product(diagonalLong, new RationalExpr(1, 2));
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.formatStep(sideId, side)));

		endUpdate(sideId);

	}

	/**
	 * Recovers the side from the short diagonal; does nothing while diagonalShort is null.
	 */
	public void addSideFromDiagonalShortFormula() {
		if (this.diagonalShort == null)
			return;

		int sideId = QuantityKind.Side.ordinal();
		prepareCalculation(sideId);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromDiagonalShort()));

		addFormulaInputs(sideId,
				new int[] { QuantityKind.DiagonalShort.ordinal() });

		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromDiagonalShort(diagonalShort)));

		// The factor RationalExpr(3, 1/2) times 1/3 is built first, then multiplied by
		// diagonalShort.
		side = Expression2.product(
				new RationalExpr(new Fraction(3), new Fraction(1, 2)),
				new RationalExpr(1, 3));
		side = Expression2.product(diagonalShort, side);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.formatStep(sideId, side)));

		endUpdate(sideId);

	}

	/**
	 * Recovers the side as inradius times RationalExpr(3, 1/2) times 2/3; does nothing while
	 * inradius is null.
	 */
	public void addSideFromInradiusFormula() {
		if (this.inradius == null)
			return;

		int sideId = QuantityKind.Side.ordinal();
		prepareCalculation(sideId);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromInradius()));

		addFormulaInputs(sideId,
				new int[] { QuantityKind.Inradius.ordinal() });

		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromInradius(inradius)));

		side = Expression2.product(inradius, Expression2.product(
				new RationalExpr(new Fraction(3), new Fraction(1, 2)),
				new RationalExpr(2, 3)));
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.formatStep(sideId, side)));

		endUpdate(sideId);

	}

	/**
	 * Recovers the side as one sixth of the perimeter in firstInput, so 18 gives 3; does nothing
	 * while no perimeter is set.
	 */
	public void addSideFromPerimeterFormula() {
		if (this.firstInput == null)
			return;

		int sideId = QuantityKind.Side.ordinal();
		prepareCalculation(sideId);
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromPerimeter()));

		addFormulaInputs(sideId,
				new int[] { QuantityKind.Perimeter.ordinal() });

		getCalculationNode(sideId).addNormalized(
				new Item(formulas.sideFromPerimeter(firstInput)));

		side = Expression2.product(firstInput, new RationalExpr(1, 6));
		getCalculationNode(sideId).addNormalized(
				new Item(formulas.formatStep(sideId, side)));

		endUpdate(sideId);

	}

	public Expression getCircumradius() {
		return circumradius;
	}

	public Expression getDiagonalLong() {
		return diagonalLong;
	}

	public Expression getDiagonalShort() {
		return diagonalShort;
	}

	public Expression getInradius() {
		return inradius;
	}

	public Expression getSide() {
		return side;
	}

	/**
	 * The perimeter lives in firstInput, so its change is reported under the Perimeter id, with
	 * the value held before super stored the new one.
	 */
	@Override
	public void setFirstInput(Expression input) {
		Expression old = firstInput;
		super.setFirstInput(input);
		notifyChange(QuantityKind.Perimeter.ordinal(), firstInput, old);
	}

	/**
	 * The area lives in secondInput, so its change is reported under the Area id.
	 */
	@Override
	public void setSecondInput(Expression input) {
		Expression old = secondInput;
		super.setSecondInput(input);
		notifyChange(QuantityKind.Area.ordinal(), secondInput, old);
	}

	/**
	 * Nulls each measure field and editedParameter, then lets the base class clear its own state;
	 * formulas is kept.
	 */
	@Override
	public void clear() {
		side = null;
		diagonalLong = null;
		diagonalShort = null;
		inradius = null;
		circumradius = null;
		editedParameter = null;
		super.clear();
	}


	public HexagonFormulas getFormulaBuilder() {
		return formulas;
	}

	/**
	 * Like the other setters, this keeps the previous value so that notifyChange receives both the
	 * new and the old value; setCellValue stores a value without this notification.
	 */
	public void setCircumradius(Expression circumradius) {
		Expression old = this.circumradius;
		this.circumradius = circumradius;
		notifyChange(QuantityKind.Circumradius.ordinal(),
				this.circumradius, old);
	}

	public void setDiagonalLong(Expression diagonalLong) {
		Expression old = this.diagonalLong;
		this.diagonalLong = diagonalLong;
		notifyChange(QuantityKind.DiagonalLong.ordinal(),
				this.diagonalLong, old);
	}

	public void setDiagonalShort(Expression diagonalShort) {
		Expression old = this.diagonalShort;
		this.diagonalShort = diagonalShort;
		notifyChange(QuantityKind.DiagonalShort.ordinal(),
				this.diagonalShort, old);
	}

	@Override
	public ShapeType getExpression() {
		return ShapeType.Hexagon;
	}

	public void setInradius(Expression inradius) {
		Expression old = this.inradius;
		this.inradius = inradius;
		notifyChange(QuantityKind.Inradius.ordinal(),
				this.inradius, old);

	}

	public void setSide(Expression side) {
		Expression old = this.side;
		this.side = side;
		notifyChange(QuantityKind.Side.ordinal(), this.side, old);
	}

	@Override
	public boolean isSingleConstant() {
		return true;

	}
	/**
	 * Nulls the field of each id in pendingIds, with Area and Perimeter clearing secondInput and
	 * firstInput. Fields whose ids are not pending keep their values, and ids of any other kind
	 * fall through to default unchanged.
	 */
	@Override
	public void resetCaches() {

		for (Integer id : pendingIds) {
			QuantityKind kind = QuantityKind.values()[id];
			switch (kind) {

			case Side: {
				side = null;
				break;
			}
			case Area: {
				secondInput = null;
				break;
			}
			case Perimeter: {
				firstInput = null;
				break;
			}
			case Inradius: {
				inradius = null;
				break;
			}
			case Circumradius: {
				circumradius = null;
				break;
			}
			case DiagonalLong: {
				diagonalLong = null;
				break;
			}

			case DiagonalShort: {
				diagonalShort = null;
				break;
			}
			default:
				break;

			}
		}
		super.resetCaches();
	}

	@Override
	public String getTitle() {
		return Translator.translate("Sześciokąt foremny");
	}

	/**
	 * Derives each quantity it can from the known ones. copy starts as the active plus pending ids
	 * and acts as the set of known quantities; tryComputeFrom skips any kind already in it. The
	 * loop repeats while a pass derives something. With only Perimeter known, the first pass gives
	 * Side as P/6. Once Side is in copy, the next pass mirrors it to Circumradius and derives
	 * Area, both diagonals and Inradius, and a pass with nothing new ends the loop.
	 */
	@Override
	protected void onChanged() {
		recalculateAll();
		ArrayList<Integer> copy = (ArrayList<Integer>) activeIds.clone();
		copy.addAll((ArrayList<Integer>) pendingIds.clone());
		// once the edited quantity has been derived, the loop stops
		boolean editedComputed = false;
		boolean computed;
		do {
			// Runs at the top of each pass, so a side or circumradius known from the previous pass
			// is mirrored before anything is derived.
			convertSideAndCircumradius(copy);
			// An edited quantity that is already in copy is rejected by tryComputeFrom, so the
			// normal derivations below still run.
			if(editedParameter != null && tryComputeFrom(editedParameter,copy)) {
				markPending(editedParameter.ordinal());
				editedComputed = true;
			}
			computed = false;
			if (!editedComputed) {
				if (tryComputeFrom(QuantityKind.Side, copy)) {
					computed = true;
					markPending(QuantityKind.Side.ordinal());
				}
				// Runs again before the side-based derivations; because it adds the filled id to
				// copy itself, that value is usable in this same pass.
				convertSideAndCircumradius(copy);
				if (tryComputeFrom(QuantityKind.Area, copy)) {
					computed = true;
					markPending(QuantityKind.Area.ordinal());
				}
				if (tryComputeFrom(QuantityKind.Perimeter, copy)) {
					computed = true;
					markPending(QuantityKind.Perimeter.ordinal());
				}

				if (tryComputeFrom(QuantityKind.DiagonalLong, copy)) {
					computed = true;
					markPending(QuantityKind.DiagonalLong.ordinal());
				}
				if (tryComputeFrom(QuantityKind.DiagonalShort, copy)) {
					computed = true;
					markPending(QuantityKind.DiagonalShort.ordinal());
				}
				if (tryComputeFrom(QuantityKind.Inradius, copy)) {
					computed = true;
					markPending(QuantityKind.Inradius.ordinal());
				}
				// Ids now in pendingIds are merged into copy, so the next pass treats them as
				// known. Duplicates in copy are harmless because it is only queried with contains.
				copy.addAll((ArrayList<Integer>) pendingIds.clone());

			}

		} while (computed);

	}

	/**
	 * Returns two display groups. The first holds the general formula for each measure derived
	 * from the side, plus circumradius equals side. The second holds the formulas giving the side
	 * from each other measure except the circumradius.
	 */
	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		ArrayList<ItemGroup> list = new ArrayList<>();
		ItemGroup group = new ItemGroup();
		group.setName(Translator.translate("Wzory podstawowe"));
		group.addItem(new Item(formulas.areaFormula()));
		group.addItem(new Item(formulas.perimeterFormula()));
		group.addItem(new Item(formulas.diagonalLongFormula()));
		group.addItem(new Item(formulas.diagonalShortFormula()));
		group.addItem(new Item(formulas.inradiusFormula()));
		group.addItem(new Item(formulas.formatEquals(QuantityKind.Circumradius.ordinal(),
				QuantityKind.Side.ordinal())));


		list.add(group);

		group = new ItemGroup();
		group.setName(Translator.translate("Wzory uzupełniające"));
		group.addItem(new Item(formulas.sideFromArea()));
		group.addItem(new Item(formulas.sideFromPerimeter()));
		group.addItem(new Item(formulas.sideFromDiagonalLong()));
		group.addItem(new Item(formulas.sideFromDiagonalShort()));
		group.addItem(new Item(formulas.sideFromInradius()));

		list.add(group);
		return list;
	}


	/**
	 * Expressions with a variable are only checked with DimensionKey.isValid and skip the numeric
	 * checks. Otherwise an overflowing value is an error, and for a value of zero or below the
	 * range gets an upper bound of 0 before checkBounds receives its bounds.
	 */
	@Override
	protected Report checkCell(int column, Expression exp) {
		Report report = new Report(column, cells.getHints(column));
		Range r = new Range(exp.getValue());
		if (Expression2.hasVariable(exp)) {
			if (!DimensionKey.isValid(exp))
				report.addMessage(new TypedText(TypedText.Status.Error,
						Translator.translate("Niepoprawna wartość")));
			return report;
		}
		if (MathUtils.isOverflow(r.getValue())) {
			report.addMessage(new TypedText(TypedText.Status.Error,
					Translator.translate("Niepoprawna wartość")));
			return report;
		}
		if (r.getValue() <= 0) {
			r.setMax(0.0);
			r.setHasMax(true);
		}
		checkBounds(report, r.getMax(), r.hasMax(), r.getMin(), r.hasMin());
		return report;
	}

	public void setEditedParameter(QuantityKind editedParameter) {
		this.editedParameter = editedParameter;
	}
	/**
	 * A quantity counts as known whenever its expression is non-null; its value is not examined.
	 */
	@Override
	protected boolean isDefined(Expression e) {
		return e != null;
	}

	/**
	 * Stores the value for the QuantityKind whose ordinal is column, without notifyChange. A
	 * column outside the enum's ordinals throws ArrayIndexOutOfBoundsException from values().
	 */
	@Override
	public void setCellValue(int column, Expression e) {
		QuantityKind kind = QuantityKind.values()[column];
		switch (kind) {
		case DiagonalLong:
			diagonalLong = e;
			break;
		case DiagonalShort:
			diagonalShort = e;
			break;
		case Inradius:
			inradius = e;
			break;

		case Perimeter:
			firstInput = e;
			break;
		case Area:
			secondInput = e;
			break;
		case Side:
			side = e;
			break;
		case Circumradius:
			circumradius = e;
			break;
		default:
			break;
		}

	}

	/**
	 * When editedParameter is null and a value is given, the cell is recalculated and evaluated
	 * first, and a report with an error is returned without storing the value. Otherwise, or when
	 * evaluation passes, the value goes through the matching setter, which calls notifyChange, and
	 * null is returned. A null exp therefore clears the quantity.
	 */
	@Override
	public Report validateCell(int column, Expression exp) {
		QuantityKind kind = QuantityKind.values()[column];
		if (editedParameter == null && isDefined(exp)) {
			recalculateCell(column);
			Report report = evaluateCell(column, exp);
			if(report.hasError())
				return report;
		}
		switch (kind) {
		case DiagonalLong:
			setDiagonalLong(exp);
			break;
		case DiagonalShort:
			setDiagonalShort(exp);
			break;
		case Inradius:
			setInradius(exp);
			break;

		case Perimeter:
			setFirstInput(exp);
			break;
		case Area:
			setSecondInput(exp);
			break;
		case Side:
			setSide(exp);
			break;
		case Circumradius:
			setCircumradius(exp);
			break;

		default:
			break;
		}

		return null;
	}

	/**
	 * Maps Perimeter to firstInput and Area to secondInput; kinds without a case give null.
	 */
	@Override
	public Expression getCellValue(int column) {
		QuantityKind kind = QuantityKind.values()[column];
		switch (kind) {
		case DiagonalLong:
			return getDiagonalLong();
		case DiagonalShort:
			return getDiagonalShort();
		case Inradius:
			return getInradius();
		case Perimeter:
			return getFirstInput();
		case Area:
			return getSecondInput();
		case Side:
			return getSide();
		case Circumradius:
			return getCircumradius();

		default:
			return null;
		}
	}

	/**
	 * Returns false when kind is already in copy. The side is taken from the first known source in
	 * the order Perimeter, DiagonalLong, DiagonalShort, Inradius, Area, so when both a perimeter
	 * and an area are known the perimeter is used. Every other kind is derived only from the side,
	 * and Circumradius falls to default and is left to convertSideAndCircumradius. True means a
	 * formula method was called for a source id found in copy.
	 */
	private boolean tryComputeFrom(QuantityKind kind,ArrayList<Integer> copy) {
		if(copy.contains(kind.ordinal()))
			return false;
		switch (kind) {
		case Side:
			if (copy.contains(QuantityKind.Perimeter.ordinal())) {
				addSideFromPerimeterFormula();
				return true;
			}
			if (copy.contains(QuantityKind.DiagonalLong.ordinal())) {
				addSideFromDiagonalLongFormula();
				return true;
			}
			if (copy.contains(QuantityKind.DiagonalShort.ordinal())) {
				addSideFromDiagonalShortFormula();
				return true;
			}
			if (copy.contains(QuantityKind.Inradius.ordinal())) {
				addSideFromInradiusFormula();
				return true;
			}
			if (copy.contains(QuantityKind.Area.ordinal())) {
				addSideFromAreaFormula();
				return true;
			}

			break;
		case Area:
			if (copy.contains(QuantityKind.Side.ordinal())) {
				addAreaFormula();
				return true;
			}
			break;
		case Perimeter:

			if (copy.contains(QuantityKind.Side.ordinal())) {
				addPerimeterFormula();
				return true;
			}
			break;
		case DiagonalLong:
			if (copy.contains(QuantityKind.Side.ordinal())) {
				addDiagonalLongFormula();
				return true;
			}
			break;
		case DiagonalShort:
			if (copy.contains(QuantityKind.Side.ordinal())) {
				addDiagonalShortFormula();
				return true;
			}
			break;
		case Inradius:

			if (copy.contains(QuantityKind.Side.ordinal())) {
				addInradiusFormula();
				return true;
			}
			break;
		default:
			break;

		}
		return false;
	}

	// In a regular hexagon the circumradius equals the side, so each is copied from the other.
	private void convertSideAndCircumradius(ArrayList<Integer> copy) {
		// Fills whichever of side and circumradius is missing when exactly one of them is in copy;
		// if both or neither are present nothing happens. The filled id is added to copy and
		// marked pending, and two steps are recorded: the equality and the copied value.
		if (copy.contains(QuantityKind.Side.ordinal())
				&& !copy.contains(QuantityKind.Circumradius.ordinal())) {
			int id = QuantityKind.Circumradius.ordinal();
			// setCellValue is used here, so the copy raises no notifyChange.
			setCellValue(id, getCellValue(QuantityKind.Side.ordinal()));
			copy.add(id);
			markPending(id);
			prepareCalculation(id);
			getCalculationNode(id).addNormalized(
					new Item(formulas.formatEquals(id,
							QuantityKind.Side.ordinal())));
			getCalculationNode(id).addNormalized(
					new Item(formulas.formatStep(id,
							getCellValue(id))));
			endUpdate(id);
		} else if (copy.contains(QuantityKind.Circumradius.ordinal())
				&& !copy.contains(QuantityKind.Side.ordinal())) {
			int id = QuantityKind.Side.ordinal();
			setCellValue(id,
					getCellValue(QuantityKind.Circumradius.ordinal()));
			copy.add(id);
			markPending(id);
			prepareCalculation(id);
			getCalculationNode(id).addNormalized(
					new Item(formulas.formatEquals(id,
							QuantityKind.Circumradius.ordinal())));
			getCalculationNode(id).addNormalized(
					new Item(formulas.formatStep(id,
							getCellValue(id))));
			endUpdate(id);
		}
	}

}
