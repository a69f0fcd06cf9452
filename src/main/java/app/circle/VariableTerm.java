/*
 * Holds one coefficient of a linear system together with its slot. init picks the variable name
 * from the slot, builds a Variable with the given aliases, and then calls setCoefficient. That
 * call caches the numeric value and the product term coefficient·variable.
 */
package app.circle;

import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Variable;

public class VariableTerm {
	private SystemSlot slot; // Identyfikator współczynnika
	private Expression coefficient; // Wartość współczynnika
	private Expression term;
	private double numericValue;
	private Variable variableSymbol;
	private String variableName; // Nazwa zmiennego współczynnika
	private String[] variableNames;

	/**
	 * Leaves every field null until init is called.
	 */
	public VariableTerm() {

	}

	public void init(SystemSlot type, Expression term, String[] names) {
		this.slot = type;
		this.variableNames = names;
		SystemSlot slot = this.slot;
		// X slots give x and Y slots give y; every other slot gives z, including the constant,
		// result and side slots.
		this.variableName = slot == SystemSlot.CoefficientX1 || slot == SystemSlot.CoefficientX2 || slot == SystemSlot.CoefficientX3 ? "x" : (slot == SystemSlot.CoefficientY1 || slot == SystemSlot.CoefficientY2 || slot == SystemSlot.CoefficientY3 ? "y" : "z");
		this.variableSymbol = new Variable(this.variableName);
		this.variableSymbol.setAliases(this.variableNames);
		// This must run after variableSymbol is built, because the product uses it; a null term
		// throws NullPointerException at getValue.
		this.setCoefficient(term);
	}

	public double getNumericValue() {
		return this.numericValue;
	}

	public Expression getTerm() {
		return this.term;
	}

	public Variable getVariable() {
		return this.variableSymbol;
	}

	public String[] getVariableStrings() {
		return this.variableNames;
	}

	public String getVariableName() {
		return this.variableName;
	}

	public boolean isX() {
		SystemSlot slot = this.slot;
		return slot == SystemSlot.CoefficientX1 || slot == SystemSlot.CoefficientX2 || slot == SystemSlot.CoefficientX3;
	}

	public boolean isY() {
		SystemSlot slot = this.slot;
		return slot == SystemSlot.CoefficientY1 || slot == SystemSlot.CoefficientY2 || slot == SystemSlot.CoefficientY3;
	}

	public VariableTerm(SystemSlot type, Expression term, String[] names) {
		this.init(type, term, names);
	}

	public Expression getCoefficient() {
		return this.coefficient;
	}

	/**
	 * The numeric value and product term are recomputed on every set, so they stay in step with
	 * the coefficient.
	 */
	public void setCoefficient(Expression coefficient) {
		this.coefficient = coefficient;
		this.numericValue = coefficient.getValue();
		this.term = Expression2.product(coefficient, this.variableSymbol);
	}
}
