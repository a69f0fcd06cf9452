package NaN.ExpressionPresentation;

import app.core.Relation;

/**
 * Object that holds equation split result - both sides and operator in one.
 */

public class EquationSplit {
    /**
     * Split result is valid if contains all necessary parts.
     */
    private Boolean valid=false;

    /**
     * Left side.
     */
    private String[] left;

    /**
     * Right side.
     */
    private String[] right;

    /**
     * Operator between both sides.
     */
    private Relation operator;

    /**
     * @return get left part of split.
     */
    public String[] getLeft(){
        return this.left;
    }

    /**
     * @return get right part of split.
     */
    public String[] getRight(){
        return this.right;
    }

    /**
     * @return get operator part of split.
     */
    public Relation getOperator(){
        return this.operator;
    }

    /**
     * @return split result is valid if contains all necessary parts.
     */
    public Boolean isValid(){
        return this.valid;
    }

    /**
     * Constructor of empty split result.
     */
    public EquationSplit(){
        // left, right and operator stay null here. Callers must check isValid before using the
        // getters.
        this.valid = false;
    }

    /**
     * Constructor for valid equation split. Sets both sides and operator.
     * @param left left side.
     * @param right right side.
     * @param operator operator between sides.
     */
    public EquationSplit(String[] left, String[] right, Relation operator){
        // valid ends up true whenever this constructor runs. The arguments are not checked, so any
        // of them may still be null.
        this.valid = false;
        this.left=left;
        this.right=right;
        this.operator=operator;
        this.valid=true;
    }
}
