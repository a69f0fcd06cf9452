/*
 * Models one equation or inequality in x as four cells indexed by EquationPart ordinals: a hidden
 * expression cell, the left side, the right side and the solution. The two sides and the relation
 * live in a SolverStep, so getCellValue, setCellValue and the side setters all read and write
 * through it. On a change, onChanged calls recalculateAll and, once both sides are active and the
 * solution is not, has the solver build solution steps and marks the solution pending.
 * checkRelation sets the relation, clears everything and validates the left side and then the
 * right.
 */
package app.circle;

import java.util.ArrayList;

import app.core.FormulaModel;
import app.core.Relation;
import app.core.Report;
import app.core.TypedText;
import app.core.TypedText.Status;
import app.core.ValueKind;
import app.core.expr.DimensionKey;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.ItemGroup;
import app.i18n.Translator;

public class EquationActivity extends FormulaModel {

	/**
	 * Decides whether getValueKinds offers the ordering signs and whether isSingleConstant returns
	 * true.
	 */
	private final EquationKind gradeType;

	/**
	 * The ordinals of these constants are the row and cell indices used throughout, so reordering
	 * them changes which cell each index means.
	 */
	private enum EquationPart {
		Expression, LeftSide, RightSide, Solution,
	}

	/**
	 * Holds the left and right expressions, the relation, the constraint and the built steps; the
	 * constructor also takes the model's cells and labels from its formatter.
	 */
	private SolverStep solver;

	public EquationActivity(EquationKind equation, Relation comparison) {
		super();
		this.gradeType = equation;
		this.solver = new SolverStep(comparison);
		this.cells = solver.getFormatter().getSteps();
		this.labels = solver.getFormatter().getMessages();

		// The expression cell is set both visible and hidden, and the other three cells are
		// enabled for input.
		this.setCellVisible(EquationPart.Expression.ordinal(), true);
		this.setCellHidden(EquationPart.Expression.ordinal(), true);
		this.setCellEnabled(EquationPart.LeftSide.ordinal(), true);
		this.setCellEnabled(EquationPart.RightSide.ordinal(), true);
		this.setCellEnabled(EquationPart.Solution.ordinal(), true);

	}

	/**
	 * Runs only when both sides are set. It builds the steps and adds only the first group to the
	 * solution cell, between prepareCalculation and endUpdate. It then keeps the whole list in
	 * nodes.
	 */
	private void refreshSolution() {
		if (this.solver.getLeftExpr() != null && this.solver.getRightExpr() != null) {
			int code = EquationPart.Solution.ordinal();
			this.prepareCalculation(code);
			ArrayList<ItemGroup> newNodes = this.solver.buildSolutionSteps();
			this.addNode(code, newNodes.get(0));
			this.endUpdate(code);

			this.nodes = new ArrayList<>();
			this.nodes = newNodes;
		}
	}

	/**
	 * Equal gives the equation caption and any of the four ordering relations gives the inequality
	 * caption. Anything else, including null, gives the expression caption.
	 */
	public static String relationName(Relation comparison) {
		if (comparison == Relation.Equal)
			return Translator.translate("Równanie");
		else if (comparison == Relation.GreaterThan || comparison == Relation.GreaterThanOrEqual || comparison == Relation.LessThan || comparison == Relation.LessThanOrEqual)
			return Translator.translate("Nierówność");
		else
			return Translator.translate("Wyrażenie");
	}

	@Override
	public ArrayList<ValueKind> getValueKinds() {
		// Constants, x and the equals sign are always offered; the four ordering signs are added
		// only for FirstAndSecondGrade, so the parameter kind offers equations only.
		ArrayList<ValueKind> out = new ArrayList<>();
		out.add(ValueKind.Constant);
		out.add(ValueKind.VariableX);
		out.add(ValueKind.SignEqual);
		if (gradeType == EquationKind.FirstAndSecondGrade) {
			out.add(ValueKind.SignEqualOrGreater);
			out.add(ValueKind.SignGreater);
			out.add(ValueKind.SignEqualOrLess);
			out.add(ValueKind.SignLess);
		}
		return out;
	}

	public Expression getLeftSide() {
		return this.solver.getLeftExpr();
	}

	public Expression getRightSide() {
		return this.solver.getRightExpr();
	}

	/**
	 * Returns the solver's initial expression, not the built steps.
	 */
	public Expression getSolution() {
		return this.solver.getInitialExpr();
	}

	public void setRelation(Relation newRel) {
		this.solver.setComparison(newRel);
	}

	@Override
	public ArrayList<String[]> getTextRow(int row) {
		// A row past the four constants makes values() throw ArrayIndexOutOfBoundsException.
		EquationPart cell = EquationPart.values()[row];
		ArrayList<String[]> out;
		switch (cell) {
			case Solution:
				// When the solver has a constraint, its texts replace the solution row; otherwise
				// the base model's row is used.
				if (this.solver.getConstraint() == null) {
					out = super.getTextRow(row);
				} else {
					out = new ArrayList<>();
					out.add(this.solver.getConstraint().getTexts());
				}
				break;
			default:
				out = super.getTextRow(row);
				break;
		}
		return out;
	}

	@Override
	public void clear() {
		// Both sides are nulled and the solver reset before super.clear runs.
		this.solver.setLeftExpr((Expression) null);
		this.solver.setRightExpr((Expression) null);
		this.solver.reset();
		super.clear();
	}

	@Override
	protected Report checkCell(int row, Expression value) {
		EquationPart cell = EquationPart.values()[row];
		// A report with no messages counts as passing, and only the two side cells get any checks.
		Report out = new Report(row, this.cells.getHints(row));
		switch (cell) {
			case LeftSide:
			case RightSide:
				if (value != null) {
					// The checks run on a clone so the input value is not changed: an Expression2
					// is simplified ignoring x, and any other expression is reset.
					Expression x = value.clone();
					if (x instanceof Expression2)
						((Expression2) x).simplifyIgnoring("x");
					else
						x.reset();
					// Only the first failing test adds a message. The first test uses the
					// simplified copy with 1 and 2. The second applies only when x occurs and
					// tests the original value with 1/2 and 1/3. General validity is checked last.
					if (!DimensionKey.isValidPower(x, "x", new Fraction(1), new Fraction(2)))
						out.addMessage(new TypedText(Status.Error, Translator.translate("Nieobsługiwana potęga przy niewiadomej")));
					else if (DimensionKey.containsVariable(value, "x") && DimensionKey.isValidPower(value, "x", new Fraction(1, 2), new Fraction(1, 3)))
						out.addMessage(new TypedText(Status.Error, Translator.translate("Nieobsługiwana potęga przy niewiadomej")));
					else if (!DimensionKey.isValid(value))
						out.addMessage(new TypedText(Status.Error, Translator.translate("Niepoprawna wartość")));
				}
				break;
			default:
				break;
		}
		return out;
	}

	/**
	 * The old expression is captured first so notifyChange receives both the new value, read back
	 * from the solver, and the previous one.
	 */
	public void setLeftSide(Expression left) {
		Expression value = this.solver.getLeftExpr();
		this.solver.setLeftExpr(left);
		this.notifyChange(EquationPart.LeftSide.ordinal(), this.solver.getLeftExpr(), value);
	}

	public void setRightSide(Expression right) {
		Expression value = this.solver.getRightExpr();
		this.solver.setRightExpr(right);
		this.notifyChange(EquationPart.RightSide.ordinal(), this.solver.getRightExpr(), value);
	}

	@Override
	public void resetCaches() {
		// Each pending cell is cleared through setCellValue, which only changes the two sides. The
		// solution cell is selected after the base reset.
		for (Integer cell : this.pendingIds)
			this.setCellValue(cell, null);
		super.resetCaches();
		this.setCellSelected(EquationPart.Solution.ordinal(), true);
	}

	@Override
	public String getTitle() {
		return EquationActivity.relationName(solver.getComparison());
	}

	@Override
	public boolean isSingleConstant() {
		return this.gradeType == EquationKind.FirstAndSecondGradeWithParameter;
	}

	@Override
	protected void onChanged() {
		this.recalculateAll();

		// A copy of activeIds is passed, so tryComputeSolution tests a snapshot taken after
		// recalculateAll.
		ArrayList<Integer> calculated = (ArrayList<Integer>) this.activeIds.clone();
		if (this.tryComputeSolution(EquationPart.Solution, calculated))
			this.markPending(EquationPart.Solution.ordinal());
	}

	@Override
	public Report validateCell(int row, Expression value) {
		EquationPart cell = EquationPart.values()[row];
		// The cell is recalculated before it is evaluated. A report is returned only when it has
		// an error. Otherwise the side is stored and null is returned, so null means the value was
		// accepted, even if the report had warnings.
		this.recalculateCell(row);
		Report out = this.evaluateCell(row, value);
		if (out.hasError())
			return out;
		switch (cell) {
			case LeftSide:
				this.setLeftSide(value);
				break;
			case RightSide:
				this.setRightSide(value);
				break;
			default:
				break;
		}
		return null;
	}

	@Override
	public void setCellValue(int row, Expression value) {
		// Writes straight to the solver without notifyChange, unlike setLeftSide and setRightSide.
		EquationPart cell = EquationPart.values()[row];
		switch (cell) {
			case LeftSide:
				this.solver.setLeftExpr(value);
				break;
			case RightSide:
				this.solver.setRightExpr(value);
				break;
			default:
				break;
		}
	}

	@Override
	public ArrayList<String[]> getCellTexts(int cell, boolean isInput) {
		// Non-input requests reuse getTextRow. For input, a constraint that has only elements
		// falls back to the base texts, whereas getTextRow shows any constraint.
		if (!isInput)
			return this.getTextRow(cell);
		EquationPart part = EquationPart.values()[cell];
		ArrayList<String[]> out;
		switch (part) {
			case Solution:
				if (this.solver.getConstraint() == null || this.solver.getConstraint().hasOnlyElements())
					out = super.getCellTexts(cell, isInput);
				else {
					out = new ArrayList<>();
					out.add(this.solver.getConstraint().getTexts());
				}
				break;
			default:
				out = super.getCellTexts(cell, isInput);
				break;
		}
		return out;
	}

	@Override
	public Expression getCellValue(int cell) {
		// The expression cell always yields null.
		EquationPart row = EquationPart.values()[cell];
		switch (row) {
			case LeftSide:
				return this.getLeftSide();
			case RightSide:
				return this.getRightSide();
			case Solution:
				return this.getSolution();
			default:
				return null;
		}
	}

	@Override
	public boolean isEnabled() {
		return this.activeIds.contains(EquationPart.LeftSide.ordinal()) && this.activeIds.contains(EquationPart.RightSide.ordinal());
	}

	/**
	 * Returns false when the target is already available. For Solution it needs both sides
	 * available, so {LeftSide, RightSide} runs refreshSolution and returns true, while {LeftSide}
	 * returns false.
	 */
	private boolean tryComputeSolution(EquationPart chosen, ArrayList<Integer> available) {
		if (available.contains(chosen.ordinal()))
			return false;
		switch (chosen) {
			case Solution:
				if (available.contains(EquationPart.LeftSide.ordinal()) && available.contains(EquationPart.RightSide.ordinal())) {
					this.refreshSolution();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public Report checkRelation(Expression left, Expression right, Relation relation) {
		// The relation is set before clear. The right side is validated only if the left passed,
		// and a failing report is re-coded to the expression cell.
		this.setRelation(relation);
		this.clear();
		Report out = this.validateCell(EquationPart.LeftSide.ordinal(), left);
		if (out == null)
			out = this.validateCell(EquationPart.RightSide.ordinal(), right);
		if (out != null)
			out.setCode(EquationPart.Expression.ordinal());
		return out;
	}

	@Override
	public boolean isCompact() {
		return true;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public ArrayList<ItemGroup> getExtraNodes() {
		return null;
	}
}
