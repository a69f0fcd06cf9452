/*
 * Models a system of two or three linear equations and its worked solutions. Values sit in fields
 * addressed by SystemSlot ordinals; validateCell checks input with checkCell and stores it through
 * notifying setters, and setCellValue stores without notifying. onChanged computes determinants
 * and results first, then runs each method for the active size. Each method writes its steps into
 * the node for its SolvingMethod code, between prepareCalculation and finishCalculation. The
 * three-unknown mixed method eliminates one variable and solves the rest in a nested two-unknown
 * LinearSystem. hasSolution, the verdict messages and answerStep all read the shared result and
 * determinant fields.
 */
package app.circle;

import app.core.SolutionSteps;
import app.core.FormulaModel;
import app.core.TypedText;
import app.core.Relation;
import app.core.Report;
import app.core.expr.Expression;
import app.core.expr.Expression2;
import app.core.expr.Fraction;
import app.core.expr.Item;
import app.core.expr.ItemGroup;
import app.core.expr.MathUtils;
import app.core.expr.Range;
import app.core.expr.DimensionKey;
import app.core.expr.RationalExpr;
import app.core.expr.Variable;
import app.i18n.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every cell is addressed by a SystemSlot ordinal, and getCellValue and setCellValue map each
 * ordinal to one field. A new slot therefore needs a case in both switches and in validateCell,
 * and in checkCell too if its input is to be checked.
 */
public class LinearSystem extends FormulaModel {

    // Control flags and formatter
    private boolean       threeVariables;
    /**
     * When true, solveByOpposite stops after the value of the variable that survives elimination
     * and leaves out the back-substitution lines for the other one. Only setVerifying changes it,
     * and it starts false.
     */
    private boolean       verifying;
    /**
     * Formats every step line and holds the x, y and z names. setVariableNames writes into it,
     * which is how the nested system in solveMixed prints the two remaining variables under their
     * real names.
     */
    private EquationFormatter builder;

    // Constants/Coefficients
    private Expression    coefficientX1;
    /**
     * The digit in each name is the equation (row) and X, Y or Z the variable, so coefficientY2 is
     * the y coefficient of the second equation and constant2 its right side. The formula comments
     * below call the x, y and z coefficients a, b and c, and the constants C.
     */
    private Expression    coefficientY1;
    private Expression    constant1;
    private Expression    coefficientX2;
    private Expression    coefficientY2;
    private Expression    constant2;
    /**
     * These six equation-side fields are the slots isEquationSlot lists. checkCell skips its
     * overflow test for them. hasAllCoefficients, and through it isEnabled, counts a system as
     * filled when they are all set.
     */
    private Expression    leftSideEquation1;
    private Expression    leftSideEquation2;
    private Expression    leftSideEquation3;
    private Expression    rightSideEquation1;
    private Expression    rightSideEquation2;
    private Expression    rightSideEquation3;
    /**
     * Third-row and z fields are read only on three-variable paths: computeDeterminants3,
     * solveMixed, solveByDeterminants3 and the three-variable branches of the checks.
     */
    private Expression    coefficientX3;
    private Expression    coefficientY3;
    private Expression    coefficientZ1;
    private Expression    coefficientZ2;
    private Expression    coefficientZ3;
    private Expression    constant3;

    // Calculated values
    private Expression    determinant;
    /**
     * computeDeterminants2 or computeDeterminants3 writes these. determinant is the coefficient
     * determinant D, and determinantX, Y and Z are D with that variable's column replaced by the
     * constants. computeDeterminants2 leaves determinantZ untouched, and answerStep reads it only
     * in three-variable mode.
     */
    private Expression    determinantX;
    private Expression    determinantY;
    private Expression    determinantZ;

    // Results
    private Expression    resultX;
    /**
     * Set to Dx/D, Dy/D and Dz/D, or to null when D is approximately zero. hasSolution is true
     * exactly when the fields the mode needs are non-null.
     */
    private Expression    resultY;
    private Expression    resultZ;

    /**
     * The template that EquationFormatter.createTemplate builds for the chosen size becomes the
     * cell labels, and no custom names are given. solveMixed uses this form for its nested
     * two-variable system.
     */
    public LinearSystem(final boolean enableX3) {
        this(
            enableX3,
            EquationFormatter.createTemplate( enableX3 )
        );
    }

    /**
     * Static, so a title can be had for either size without an instance; getTitle passes the
     * instance's own flag.
     */
    public static String titleFor(final boolean enableX3) {
        if( enableX3 ) {
            return( Translator.translate("Trzy niewiadome") );
        } else {
            return( Translator.translate("Dwie niewiadome") );
        }
    }

    /**
     * Reads the equation-side fields, not the coefficient fields. Two-variable mode needs the left
     * and right sides of equations 1 and 2, and three-variable mode also those of equation 3.
     * isEnabled uses this as its second way to report a filled system.
     */
    private boolean hasAllCoefficients() {
        if( threeVariables ) {
            return !(
                leftSideEquation1 == null || 
                leftSideEquation2 == null || 
                leftSideEquation3 == null || 
                rightSideEquation1 == null || 
                rightSideEquation2 == null || 
                rightSideEquation3 == null
            );
        } else {
            return !(
                leftSideEquation1 == null || 
                leftSideEquation2 == null || 
                rightSideEquation1 == null || 
                rightSideEquation2 == null
            );
        }
    }

    /**
     * Same shape as every public setter here: keep the old value, store the new one, then call
     * notifyChange with the slot ordinal, the new value and the old one. setCellValue stores into
     * the same fields without notifying.
     */
    public void setRightSideEquation3(final Expression e) {
        Expression old = rightSideEquation3;
        rightSideEquation3 = e;
        notifyChange(
                SystemSlot.RightSideEquation3.ordinal(),
                rightSideEquation3,
                old
        );
    }

    /**
     * Cramer's rule for three unknowns: each determinant is six signed triple products (three
     * added, three subtracted), and each result is that determinant over D. Example: x+y+z=6,
     * y+z=5, z=3 gives D = 1·1·1 = 1 and Dz = a1·b2·C3 = 1·1·3 = 3, because every other product
     * holds a zero factor, so z = 3/1. Must run before solveMixed and solveByDeterminants3, which
     * print these fields.
     */
    public void computeDeterminants3() {
        if( !isEnabled() ) {
            return;
        }



        // Dx is D with the x column replaced by C1, C2 and C3. These are its three added products,
        // following the same index pattern as D below.
        determinantX = Expression2.sumOfThree(
                            // +C1*b2*c3
                            Expression2.productOfThree(constant1,coefficientY2,coefficientZ3),
                            // +C3*b1*c2
                            Expression2.productOfThree(constant3,coefficientY1,coefficientZ2),
                            // +C2*b3*c1
                            Expression2.productOfThree(constant2,coefficientY3,coefficientZ1)
        );

        // The subtracted half is built as one three-term sum and negated, so Dx = (added sum) +
        // (−(subtracted sum)).
        determinantX = Expression2.addTerms(
                determinantX,
                Expression2.negate(
                        Expression2.sumOfThree(
                            // -C3*b2*c1
                            Expression2.productOfThree(constant3,coefficientY2,coefficientZ1),
                            // -C1*b3*c2
                            Expression2.productOfThree(constant1,coefficientY3,coefficientZ2),
                            // -C2*b1*c3
                            Expression2.productOfThree(constant2,coefficientY1,coefficientZ3)
                        )
                )
        );


        // D1 = a1*C2*c3 + a3*C1*c2 + a2*C3*c1  - ( a3*C2*c1 + a1*C3*c2 + a2*C1*c3 )
        determinantY = Expression2.sumOfThree(
                            // +a1*C2*c3
                            Expression2.productOfThree(coefficientX1,constant2,coefficientZ3),
                            // +a3*C1*c2
                            Expression2.productOfThree(coefficientX3,constant1,coefficientZ2),
                            // +a2*C3*c1
                            Expression2.productOfThree(coefficientX2,constant3,coefficientZ1)
        );

        // Same add-then-negate pattern as Dx, with the constants in the y column.
        determinantY = Expression2.addTerms(
                determinantY,
                Expression2.negate(
                        Expression2.sumOfThree(
                                // -a3*C2*c1
                                Expression2.productOfThree(coefficientX3,constant2,coefficientZ1),
                                // -a1*C3*c2
                                Expression2.productOfThree(coefficientX1,constant3,coefficientZ2),
                                // -a2*C1*c3
                                Expression2.productOfThree(coefficientX2,constant1,coefficientZ3)
                        )
                )
        );


        // D2 = a1*b2*C3 + a3*b1*C2 + a2*b3*C1  - ( a3*b2*C1 + a1*b3*C2 + a2*b1*C3 )
        determinantZ = Expression2.sumOfThree(
                            // +a1*b2*C3
                            Expression2.productOfThree(coefficientX1,coefficientY2,constant3),
                            // +a3*b1*C2
                            Expression2.productOfThree(coefficientX3,coefficientY1,constant2),
                            // +a2*b3*C1
                            Expression2.productOfThree(coefficientX2,coefficientY3,constant1)
        );

        // The same pattern once more, with the constants in the z column.
        determinantZ = Expression2.addTerms(
                determinantZ,
                Expression2.negate(
                        Expression2.sumOfThree(
                                // -a3*b2*C1
                                Expression2.productOfThree(coefficientX3,coefficientY2,constant1),
                                // -a1*b3*C2
                                Expression2.productOfThree(coefficientX1,coefficientY3,constant2),
                                // -a2*b1*C3
                                Expression2.productOfThree(coefficientX2,coefficientY1,constant3)
                        )
                )
        );


        // D = a1*b2*c3 + a3*b1*c2 + a2*b3*c1 - a3*b2*c1 - a1*b3*c2 - a2*b1*c3
        determinant = Expression2.sumOfThree(
                            Expression2.productOfThree(coefficientX1,coefficientY2,coefficientZ3),
                            Expression2.productOfThree(coefficientX3,coefficientY1,coefficientZ2),
                            Expression2.productOfThree(coefficientX2,coefficientY3,coefficientZ1)
        );

        // D itself. The three subtracted products are the mirror diagonals of the added ones, for
        // example a1·b2·c3 against a3·b2·c1.
        determinant = Expression2.addTerms(
                determinant,
                Expression2.negate(
                        Expression2.sumOfThree(
                                Expression2.productOfThree(coefficientX3,coefficientY2,coefficientZ1),
                                Expression2.productOfThree(coefficientX1,coefficientY3,coefficientZ2),
                                Expression2.productOfThree(coefficientX2,coefficientY1,coefficientZ3)
                        )
                )
        );

        // Need determinant first
        if( MathUtils.isApproxEqual(
                determinant.getValue(),
                0.0
        )) {
            // isApproxEqual compares with a tolerance, so a D that is only near zero is treated as
            // singular and no result is produced. The solve methods then pick their verdict
            // message from Dx, Dy and Dz.
            resultX = null;
            resultY = null;
            resultZ = null;
        } else {
            // Each result is kept as the division expression Dx/D rather than as a number, so the
            // steps can print it exactly; in the example above the z result is 3 over 1.
            resultX = new Expression2( determinantX.clone(), Expression2.Operator.Division );
            ((Expression2) resultX).addTerm( determinant.clone() );
            resultX.reset();
            resultY = new Expression2( determinantY.clone(), Expression2.Operator.Division );
            ((Expression2) resultY).addTerm( determinant.clone() );
            resultY.reset();
            resultZ = new Expression2( determinantZ.clone(), Expression2.Operator.Division );
            ((Expression2) resultZ).addTerm( determinant.clone() );
            resultZ.reset();
        }
    }

    /**
     * Solves three equations by one elimination. It picks a pivot term, isolates its variable,
     * substitutes it into the other two equations, solves the resulting two-unknown system with a
     * nested LinearSystem and then reports the pivot's value. It relies on computeDeterminants3
     * having filled the result and determinant fields, because hasSolution and the final message
     * read those fields rather than anything computed here.
     */
    public void solveMixed() {
        if( !isEnabled() ) {
            return;
        }
        // Each term pairs a coefficient with its slot and variable names. All pivot tests below
        // use getNumericValue, while getTerm and getCoefficient supply the printed and eliminated
        // expressions.
        VariableTerm cx1 = new VariableTerm( SystemSlot.CoefficientX1,coefficientX1, builder.getXNames() );
        VariableTerm cy1 = new VariableTerm( SystemSlot.CoefficientY1,coefficientY1, builder.getYNames() );
        VariableTerm cz1 = new VariableTerm( SystemSlot.CoefficientZ1,coefficientZ1, builder.getZNames() );
        VariableTerm cx2 = new VariableTerm( SystemSlot.CoefficientX2,coefficientX2, builder.getXNames() );
        VariableTerm cy2 = new VariableTerm( SystemSlot.CoefficientY2,coefficientY2, builder.getYNames() );
        VariableTerm cz2 = new VariableTerm( SystemSlot.CoefficientZ2,coefficientZ2, builder.getZNames() );
        VariableTerm cx3 = new VariableTerm( SystemSlot.CoefficientX3,coefficientX3, builder.getXNames() );
        VariableTerm cy3 = new VariableTerm( SystemSlot.CoefficientY3,coefficientY3, builder.getYNames() );
        VariableTerm cz3 = new VariableTerm( SystemSlot.CoefficientZ3,coefficientZ3, builder.getZNames() );

        // m keys this method's calculation node. prepareCalculation must come before
        // getCalculationNode, and finishCalculation at the end closes the same code.
        int  m = SolvingMethod.Mixed.getCode(); // mix
        prepareCalculation(m);

        ItemGroup group = getCalculationNode(m);

        // Sum of the other terms in the pivot's equation
        Expression otherTerms = new RationalExpr(0L);

        // Pivot search order: an equation holding a single variable first; then coefficient 1,
        // then −1, then any nonzero integer, then isIntegerPower. Within each stage z is tried
        // before y before x, and row 1 before row 2 before row 3. The first match wins.
        VariableTerm pivot;
        // pivotRow is the equation (1 to 3) that holds the pivot. isPivotOne is set only by the
        // single-variable stages, when that lone coefficient is 1. isSystemDegenerate marks a
        // whole variable column of zeros.
        int pivotRow;
        boolean isPivotOne = false;
        boolean isSystemDegenerate = false;

        // A column of zeros means that variable appears in no equation. D is then zero as well, so
        // hasSolution is false and only the closing message block runs. pivot stays null, and the
        // elimination block that would use it is skipped.
        if( ( MathUtils.isApproxEqual( cx1.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cx2.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cx3.getNumericValue() , 0.0 ) ) ||
            ( MathUtils.isApproxEqual( cy1.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cy2.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cy3.getNumericValue() , 0.0 ) ) ||
            ( MathUtils.isApproxEqual( cz1.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cz2.getNumericValue() , 0.0 ) &&
              MathUtils.isApproxEqual( cz3.getNumericValue() , 0.0 ) ) ) {
            isSystemDegenerate = true;
            pivot = null;
            pivotRow = 1;
        } else if( MathUtils.isApproxEqual( cy1.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cz1.getNumericValue() , 0.0 ) ) {
            pivot = cx1;
            pivotRow = 1;
            isPivotOne = MathUtils.isApproxEqual( cx1.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cz1.getNumericValue() , 0.0 ) ) {
            pivot = cy1;
            pivotRow = 1;
            isPivotOne = MathUtils.isApproxEqual( cy1.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cy1.getNumericValue() , 0.0 ) ) {
            pivot = cz1;
            pivotRow = 1;
            isPivotOne = MathUtils.isApproxEqual( cz1.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cy2.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cz2.getNumericValue() , 0.0 ) ) {
            pivot = cx2;
            pivotRow = 2;
            isPivotOne = MathUtils.isApproxEqual( cx2.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx2.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cz2.getNumericValue() , 0.0 ) ) {
            pivot = cy2;
            pivotRow = 2;
            isPivotOne = MathUtils.isApproxEqual( cy2.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx2.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cy2.getNumericValue() , 0.0 ) ) {
            pivot = cz2;
            pivotRow = 2;
            isPivotOne = MathUtils.isApproxEqual( cz2.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cy3.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cz3.getNumericValue() , 0.0 ) ) {
            pivot = cx3;
            pivotRow = 3;
            isPivotOne = MathUtils.isApproxEqual( cx3.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx3.getNumericValue() , 0.0 ) &&
                   MathUtils.isApproxEqual( cz3.getNumericValue() , 0.0 ) ) {
            pivot = cy3;
            pivotRow = 3;
            isPivotOne = MathUtils.isApproxEqual( cy3.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cx3.getNumericValue() , 0.0 )  &&
                   MathUtils.isApproxEqual( cy3.getNumericValue() , 0.0 ) ) {
            pivot = cz3;
            pivotRow = 3;
            isPivotOne = MathUtils.isApproxEqual( cz3.getNumericValue() , 1.0 );
        } else if( MathUtils.isApproxEqual( cz1.getNumericValue() , 1.0 ) ) {
            pivot = cz1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cy1.getTerm() );
        } else if( MathUtils.isApproxEqual( cz2.getNumericValue() , 1.0 ) ) {
            pivot = cz2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cy2.getTerm() );
        } else if( MathUtils.isApproxEqual( cz3.getNumericValue() , 1.0 ) ) {
            pivot = cz3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cy3.getTerm() );
        } else if( MathUtils.isApproxEqual( cy1.getNumericValue() , 1.0 ) ) {
            pivot = cy1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isApproxEqual( cy2.getNumericValue() , 1.0 ) ) {
            pivot = cy2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isApproxEqual( cy3.getNumericValue() , 1.0 ) ) {
            pivot = cy3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cz3.getTerm() );
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue() , 1.0 ) ) {
            pivot = cx1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cy1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isApproxEqual( cx2.getNumericValue() , 1.0 ) ) {
            pivot = cx2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cy2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isApproxEqual( cx3.getNumericValue() , 1.0 ) ) {
            pivot = cx3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cy3.getTerm() , cz3.getTerm() );
        } else if( MathUtils.isApproxEqual( cz1.getNumericValue() , -1.0 ) ) {
            pivot = cz1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cy1.getTerm() );
        } else if( MathUtils.isApproxEqual( cz2.getNumericValue() , -1.0 ) ) {
            pivot = cz2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cy2.getTerm() );
        } else if( MathUtils.isApproxEqual( cz3.getNumericValue() , -1.0 ) ) {
            pivot = cz3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cy3.getTerm() );
        } else if( MathUtils.isApproxEqual( cy1.getNumericValue() , -1.0 ) ) {
            pivot = cy1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isApproxEqual( cy2.getNumericValue() , -1.0 ) ) {
            pivot = cy2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isApproxEqual( cy3.getNumericValue() , -1.0 ) ) {
            pivot = cy3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cz3.getTerm() );
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue() , -1.0 ) ) {
            pivot = cx1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cy1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isApproxEqual( cx2.getNumericValue() , -1.0 ) ) {
            pivot = cx2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cy2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isApproxEqual( cx3.getNumericValue() , -1.0 ) ) {
            pivot = cx3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cy3.getTerm() , cz3.getTerm() );
        } else if( MathUtils.isIntegerValue( cz1.getNumericValue() ) && !MathUtils.isApproxEqual( cz1.getNumericValue() , 0.0 ) ) {
            pivot = cz1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cy1.getTerm() );
        } else if( MathUtils.isIntegerValue( cz2.getNumericValue() ) && !MathUtils.isApproxEqual( cz2.getNumericValue() , 0.0 ) ) {
            pivot = cz2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cy2.getTerm() );
        } else if( MathUtils.isIntegerValue( cz3.getNumericValue() ) && !MathUtils.isApproxEqual( cz3.getNumericValue() , 0.0 ) ) {
            pivot = cz3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cy3.getTerm() );
        } else if( MathUtils.isIntegerValue( cy1.getNumericValue() ) && !MathUtils.isApproxEqual( cy1.getNumericValue() , 0.0 ) ) {
            pivot = cy1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isIntegerValue( cy2.getNumericValue() ) && !MathUtils.isApproxEqual( cy2.getNumericValue() , 0.0 ) ) {
            pivot = cy2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isIntegerValue( cy3.getNumericValue() ) && !MathUtils.isApproxEqual( cy3.getNumericValue() , 0.0 ) ) {
            pivot = cy3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cz3.getTerm() );
        } else if( MathUtils.isIntegerValue( cx1.getNumericValue() ) && !MathUtils.isApproxEqual( cx1.getNumericValue() , 0.0 ) ) {
            pivot = cx1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cy1.getTerm() , cz1.getTerm() );
        } else if( MathUtils.isIntegerValue( cx2.getNumericValue() ) && !MathUtils.isApproxEqual( cx2.getNumericValue() , 0.0 ) ) {
            pivot = cx2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cy2.getTerm() , cz2.getTerm() );
        } else if( MathUtils.isIntegerValue( cx3.getNumericValue() ) && !MathUtils.isApproxEqual( cx3.getNumericValue() , 0.0 ) ) {
            pivot = cx3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cy3.getTerm() , cz3.getTerm() );
        } else if( Expression2.isIntegerPower( cz1.getCoefficient() ) ) {
            pivot = cz1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cy1.getTerm() );
        } else if( Expression2.isIntegerPower( cz2.getCoefficient() ) ) {
            pivot = cz2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cy2.getTerm() );
        } else if( Expression2.isIntegerPower( cz3.getCoefficient() ) ) {
            pivot = cz3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cy3.getTerm() );
        } else if( Expression2.isIntegerPower( cy1.getCoefficient() ) ) {
            pivot = cy1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cz1.getTerm() );
        } else if( Expression2.isIntegerPower( cy2.getCoefficient() ) ) {
            pivot = cy2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cx2.getTerm() , cz2.getTerm() );
        } else if( Expression2.isIntegerPower( cy3.getCoefficient() ) ) {
            pivot = cy3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cx3.getTerm() , cz3.getTerm() );
        } else if( Expression2.isIntegerPower( cx1.getCoefficient() ) ) {
            pivot = cx1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cy1.getTerm() , cz1.getTerm() );
        } else if( Expression2.isIntegerPower( cx2.getCoefficient() ) ) {
            pivot = cx2;
            pivotRow = 2;
            otherTerms = Expression2.addTerms( cy2.getTerm() , cz2.getTerm() );
        } else if( Expression2.isIntegerPower( cx3.getCoefficient() ) ) {
            pivot = cx3;
            pivotRow = 3;
            otherTerms = Expression2.addTerms( cy3.getTerm() , cz3.getTerm() );
        } else {
            pivot = cz1;
            pivotRow = 1;
            otherTerms = Expression2.addTerms( cx1.getTerm() , cy1.getTerm() );
        }

        // Left sides of the three rows, rebuilt from the terms. They are printed repeatedly. Once
        // the pivot is isolated, the two non-pivot ones have substitute and reset called on them
        // before being printed again.
        Expression la_left  = Expression2.sumOfThree(
                cx1.getTerm(),
                cy1.getTerm(),
                cz1.getTerm()
        );

        Expression lb_left  = Expression2.sumOfThree(
                cx2.getTerm(),
                cy2.getTerm(),
                cz2.getTerm()
        );

        Expression lc_left  = Expression2.sumOfThree(
                cx3.getTerm(),
                cy3.getTerm(),
                cz3.getTerm()
        );


        // The first step restates the whole system as entered.
        group.addNormalized( new Item(
            builder.formatThreeLines(
                    builder.formatPair(
                        la_left.toStrings(),
                        constant1.toStrings()
                    ),
                    builder.formatPair(
                        lb_left.toStrings(),
                        constant2.toStrings()
                    ),
                    builder.formatPair(
                        lc_left.toStrings(),
                        constant3.toStrings()
                    )
            )
        ));

        if( !isSystemDegenerate ) {
            // Eliminate the pivot's variable from the other two equations,
            // which leaves a system of two unknowns.
            LinearSystem reduced = new LinearSystem( false );
            // These six values become the reduced system's x1, y1, x2, y2 and its two constants.
            // Its first row comes from the lower-numbered of the two non-pivot rows: rows 2 and 3
            // when the pivot is in row 1, rows 1 and 3 for row 2, and rows 1 and 2 for row 3. Its
            // x and y columns hold the remaining variables in x, y, z order.
            Expression newX1;
            Expression newY1;
            Expression newX2;
            Expression newY2;
            Expression newConstant1;
            Expression newConstant2;

            // Renaming makes the reduced system print the variables it really holds; with x as the
            // pivot its x and y columns are the original y and z. zNames is null because the
            // nested system has two unknowns.
            if( pivot.isX() ) {
                reduced.setVariableNames( builder.getYNames(), builder.getZNames(), null );
                if( pivotRow == 1 ) {
                    // Each new entry is the row's own coefficient minus (that row's pivot-column
                    // coefficient × the pivot row's coefficient / pivot). Example with pivot x in
                    // x+y+z=6 and the row 2x+y−z=1: y gives 1 − 2·1/1 = −1, z gives −1 − 2·1/1 =
                    // −3 and the constant 1 − 2·6/1 = −11. The result, −y − 3z = −11, is the same
                    // as substituting x = 6 − y − z.
                    newX1 = Expression2.addTerms( cy2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), cy1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), cz1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cy3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), cy1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), cz1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                } else if( pivotRow == 2 ) {
                    // Pivot in row 2: rows 1 and 3 are reduced with the same formula, dividing by
                    // the row-2 pivot.
                    newX1 = Expression2.addTerms( cy1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), cy2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), cz2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cy3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), cy2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), cz2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cx3.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                } else {
                    newX1 = Expression2.addTerms( cy1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), cy3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), cz3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cy2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), cy3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), cz3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cx1.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cx2.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                }
            } else if( pivot.isY() ) {
                reduced.setVariableNames( builder.getXNames(), builder.getZNames(), null );
                if( pivotRow == 1 ) {
                    // Pivot y: the reduced columns are x and z, so the x and z coefficients are
                    // adjusted by the y entries.
                    newX1 = Expression2.addTerms( cx2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), cx1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), cz1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), cx1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), cz1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                } else if( pivotRow == 2 ) {
                    newX1 = Expression2.addTerms( cx1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), cx2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), cz2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), cx2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), cz2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cy3.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                } else {
                    newX1 = Expression2.addTerms( cx1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), cx3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cz1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), cz3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), cx3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cz2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), cz3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cy1.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cy2.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                }
            } else {
                reduced.setVariableNames( builder.getXNames(), builder.getYNames(), null );
                if( pivotRow == 1 ) {
                    // Pivot z: the reduced columns are x and y.
                    newX1 = Expression2.addTerms( cx2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), cx1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cy2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), cy1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), cx1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cy3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), cy1.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), constant1 ), pivot.getCoefficient().clone() ) ) );
                } else if( pivotRow == 2 ) {
                    newX1 = Expression2.addTerms( cx1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), cx2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cy1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), cy2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), cx2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cy3.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), cy2.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant3, Expression2.negate( Expression2.divide( Expression2.product( cz3.getCoefficient(), constant2 ), pivot.getCoefficient().clone() ) ) );
                } else {
                    newX1 = Expression2.addTerms( cx1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), cx3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY1 = Expression2.addTerms( cy1.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), cy3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newX2 = Expression2.addTerms( cx2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), cx3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newY2 = Expression2.addTerms( cy2.getCoefficient(), Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), cy3.getCoefficient() ), pivot.getCoefficient().clone() ) ) );
                    newConstant1 = Expression2.addTerms( constant1, Expression2.negate( Expression2.divide( Expression2.product( cz1.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                    newConstant2 = Expression2.addTerms( constant2, Expression2.negate( Expression2.divide( Expression2.product( cz2.getCoefficient(), constant3 ), pivot.getCoefficient().clone() ) ) );
                }
            }

            // setCellValue fills the nested system without notifying, so nothing is computed until
            // onChanged below runs once on the complete set.
            reduced.setCellValue(SystemSlot.CoefficientX1.ordinal(), newX1);
            reduced.setCellValue(SystemSlot.CoefficientY1.ordinal(), newY1);
            reduced.setCellValue(SystemSlot.CoefficientX2.ordinal(), newX2);
            reduced.setCellValue(SystemSlot.CoefficientY2.ordinal(), newY2);
            reduced.setCellValue(SystemSlot.Constant1.ordinal(), newConstant1);
            reduced.setCellValue(SystemSlot.Constant2.ordinal(), newConstant2);

            // pivot * variable = constant - other terms
            Expression pivotValue = Expression2.addTerms( getConstant( (short) pivotRow ), Expression2.negate( otherTerms ) );

            // Shows pivot·variable = constant − other terms, with the division still pending, in
            // the pivot's row while the other two rows stay as entered. It is skipped when
            // isPivotOne is set, because that row already reads variable = constant.
            if( !isPivotOne ) {
                if( pivotRow == 1 ) {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatOperation( pivot.getTerm(), pivotValue, pivot.getCoefficient(), Expression2.Operator.Division ).toStrings(),
                            builder.formatPair( lb_left.toStrings(), constant2.toStrings() ),
                            builder.formatPair( lc_left.toStrings(), constant3.toStrings() )
                    ) ) );
                } else if( pivotRow == 2 ) {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatPair( la_left.toStrings(), constant1.toStrings() ),
                            builder.formatOperation( pivot.getTerm(), pivotValue, pivot.getCoefficient(), Expression2.Operator.Division ).toStrings(),
                            builder.formatPair( lc_left.toStrings(), constant3.toStrings() )
                    ) ) );
                } else {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatPair( la_left.toStrings(), constant1.toStrings() ),
                            builder.formatPair( lb_left.toStrings(), constant2.toStrings() ),
                            builder.formatOperation( pivot.getTerm(), pivotValue, pivot.getCoefficient(), Expression2.Operator.Division ).toStrings()
                    ) ) );
                }
            }

            // When the pivot's value is not 1, the divided form is shown and pivotValue becomes
            // the quotient. The substitution below then inserts the variable's full expression,
            // for example (6 − (x + y))/3 for a z coefficient of 3.
            if( !MathUtils.isApproxEqual( pivot.getNumericValue(), 1.0 ) ) {
                Expression2 quotient = new Expression2( pivotValue, Expression2.Operator.Division );
                quotient.addTerm( pivot.getCoefficient().clone() );
                quotient.reset();
                if( pivotRow == 1 ) {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatPair( pivot.getVariableStrings(), quotient.toStrings() ),
                            builder.formatPair( lb_left.toStrings(), constant2.toStrings() ),
                            builder.formatPair( lc_left.toStrings(), constant3.toStrings() )
                    ) ) );
                } else if( pivotRow == 2 ) {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatPair( la_left.toStrings(), constant1.toStrings() ),
                            builder.formatPair( pivot.getVariableStrings(), quotient.toStrings() ),
                            builder.formatPair( lc_left.toStrings(), constant3.toStrings() )
                    ) ) );
                } else {
                    group.addNormalized( new Item( builder.formatThreeLines(
                            builder.formatPair( la_left.toStrings(), constant1.toStrings() ),
                            builder.formatPair( lb_left.toStrings(), constant2.toStrings() ),
                            builder.formatPair( pivot.getVariableStrings(), quotient.toStrings() )
                    ) ) );
                }
                pivotValue = quotient;
            }

            // Substitute the isolated variable into the other two equations
            if( pivotRow == 1 ) {
                // The variable is named by the first string of the pivot's variable strings. Each
                // pair of rows is printed once right after substitution and again after reset.
                lb_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                lc_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( lb_left.toStrings(), constant2.toStrings() ), builder.formatPair( lc_left.toStrings(), constant3.toStrings() ) ) ) );
                lb_left.reset();
                lc_left.reset();
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( lb_left.toStrings(), constant2.toStrings() ), builder.formatPair( lc_left.toStrings(), constant3.toStrings() ) ) ) );
            } else if( pivotRow == 2 ) {
                la_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                lc_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( la_left.toStrings(), constant1.toStrings() ), builder.formatPair( lc_left.toStrings(), constant3.toStrings() ) ) ) );
                la_left.reset();
                lc_left.reset();
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( la_left.toStrings(), constant1.toStrings() ), builder.formatPair( lc_left.toStrings(), constant3.toStrings() ) ) ) );
            } else {
                la_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                lb_left.substitute( pivot.getVariableStrings()[0], pivotValue );
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( la_left.toStrings(), constant1.toStrings() ), builder.formatPair( lb_left.toStrings(), constant2.toStrings() ) ) ) );
                la_left.reset();
                lb_left.reset();
                group.addNormalized( new Item( builder.formatTwoLines( builder.formatPair( la_left.toStrings(), constant1.toStrings() ), builder.formatPair( lb_left.toStrings(), constant2.toStrings() ) ) ) );
            }

            // Running onChanged on the nested system computes its determinants and all four
            // two-variable methods, but only one method's node is read back. The values shown
            // afterwards still come from this object's own results, set by computeDeterminants3.
            reduced.onChanged();
            ItemGroup subSteps;
            // ByOpposite is used only when all four reduced coefficients are nonzero. A zero
            // anywhere means one reduced equation holds a single variable, and substitution
            // handles that case.
            if( !MathUtils.isApproxEqual( reduced.getCoefficientX1().getValue(), 0.0 ) &&
                !MathUtils.isApproxEqual( reduced.getCoefficientX2().getValue(), 0.0 ) &&
                !MathUtils.isApproxEqual( reduced.getCoefficientY1().getValue(), 0.0 ) &&
                !MathUtils.isApproxEqual( reduced.getCoefficientY2().getValue(), 0.0 ) ) {
                subSteps = reduced.getCalculationNode( SolvingMethod.ByOpposite.getCode() );
            } else {
                subSteps = reduced.getCalculationNode( SolvingMethod.BySubstitution.getCode() );
            }
            // The reduced method's steps are added only when it produced some.
            if( subSteps != null && subSteps.size() > 0 ) {
                addNodeWith( m, subSteps, 0, true );
            }

            if( hasSolution() ) {
                // Back-substitution: the other two results are substituted into pivotValue, each
                // under the variable name of that column's row-1 term, which is the same variable
                // in every row. Example: z = 6 − x − y with x = 1 and y = 2 gives 6 − 1 − 2.
                Expression pivotResult = pivot.isX()
                        ? pivotValue.substitute( cy1.getVariableName(), resultY ).substitute( cz1.getVariableName(), resultZ )
                        : pivot.isY()
                        ? pivotValue.substitute( cx1.getVariableName(), resultX ).substitute( cz1.getVariableName(), resultZ )
                        : pivotValue.substitute( cx1.getVariableName(), resultX ).substitute( cy1.getVariableName(), resultY );
                // That intermediate line is shown only when otherTerms does not evaluate to zero.
                // In the single-variable stages otherTerms stays 0 and pivotValue is already a
                // constant.
                if( !MathUtils.isApproxEqual( otherTerms.getValue(), 0.0 ) ) {
                    group.addNormalized( new Item( builder.formatPair( pivot.getVariableStrings(), pivotResult.toStrings() ) ) );
                }
                // The final line takes its value from the result field that matches the pivot's
                // variable.
                group.addNormalized( new Item( builder.formatPair( pivot.getVariableStrings(), ( pivot.isX() ? resultX : pivot.isY() ? resultY : resultZ ).toStrings() ) ) );
            }
        }

        // Also reached after the degenerate branch. All determinants zero selects the first
        // message, any nonzero one the second. The same rule is used by every method and by
        // answerStep.
        if( !hasSolution() ) {
            if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) &&
                MathUtils.isApproxEqual( determinantY.getValue(), 0.0 ) &&
                MathUtils.isApproxEqual( determinantZ.getValue(), 0.0 ) ) {
                group.addNormalized( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") }, 0, 1 ) );
            } else {
                group.addNormalized( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 0, 1 ) );
            }
        }
        finishCalculation(m);
    }

    /**
     * Prints Cramer's rule in full. It shows the system, then for D, Dx, Dy and Dz the matrix, its
     * expansion and its value, then either a verdict or each quotient and result. It prints the
     * fields computeDeterminants3 set and computes nothing itself, so it must run after that
     * method.
     */
    public void solveByDeterminants3() {
        if( !isEnabled() ) {
            return;
        }
        int code = SolvingMethod.ByDeterminants.getCode();
        prepareCalculation( code );
        ItemGroup group = getCalculationNode( code );
        VariableTerm cx1 = new VariableTerm( SystemSlot.CoefficientX1, coefficientX1, builder.getXNames() );
        VariableTerm cy1 = new VariableTerm( SystemSlot.CoefficientY1, coefficientY1, builder.getYNames() );
        VariableTerm cz1 = new VariableTerm( SystemSlot.CoefficientZ1, coefficientZ1, builder.getZNames() );
        VariableTerm cx2 = new VariableTerm( SystemSlot.CoefficientX2, coefficientX2, builder.getXNames() );
        VariableTerm cy2 = new VariableTerm( SystemSlot.CoefficientY2, coefficientY2, builder.getYNames() );
        VariableTerm cz2 = new VariableTerm( SystemSlot.CoefficientZ2, coefficientZ2, builder.getZNames() );
        VariableTerm cx3 = new VariableTerm( SystemSlot.CoefficientX3, coefficientX3, builder.getXNames() );
        VariableTerm cy3 = new VariableTerm( SystemSlot.CoefficientY3, coefficientY3, builder.getYNames() );
        VariableTerm cz3 = new VariableTerm( SystemSlot.CoefficientZ3, coefficientZ3, builder.getZNames() );
        Expression left1 = Expression2.sumOfThree( cx1.getTerm(), cy1.getTerm(), cz1.getTerm() );
        Expression left2 = Expression2.sumOfThree( cx2.getTerm(), cy2.getTerm(), cz2.getTerm() );
        Expression left3 = Expression2.sumOfThree( cx3.getTerm(), cy3.getTerm(), cz3.getTerm() );
        group.addNormalized( new Item( builder.formatThreeLines(
                builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                builder.formatPair( left2.toStrings(), constant2.toStrings() ),
                builder.formatPair( left3.toStrings(), constant3.toStrings() )
        ) ) );

        // main selects D's names. For each determinant the matrix, its expansion and the value are
        // added in that order.
        int main = EquationFormatter.Variable.Main.ordinal();
        group.addNormalized( new Item( builder.formatMatrix3( main, cx1.getCoefficient(), cy1.getCoefficient(), cz1.getCoefficient(), cx2.getCoefficient(), cy2.getCoefficient(), cz2.getCoefficient(), cx3.getCoefficient(), cy3.getCoefficient(), cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatExpansion3( main, cx1.getCoefficient(), cy1.getCoefficient(), cz1.getCoefficient(), cx2.getCoefficient(), cy2.getCoefficient(), cz2.getCoefficient(), cx3.getCoefficient(), cy3.getCoefficient(), cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( main ), determinant.toStrings() ) ) );

        int forX = EquationFormatter.Variable.X.ordinal();
        // Dx's matrix has the constants in the first column and keeps the y and z columns,
        // matching the products computeDeterminants3 used.
        group.addNormalized( new Item( builder.formatMatrix3( forX, constant1, cy1.getCoefficient(), cz1.getCoefficient(), constant2, cy2.getCoefficient(), cz2.getCoefficient(), constant3, cy3.getCoefficient(), cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatExpansion3( forX, constant1, cy1.getCoefficient(), cz1.getCoefficient(), constant2, cy2.getCoefficient(), cz2.getCoefficient(), constant3, cy3.getCoefficient(), cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( forX ), determinantX.toStrings() ) ) );

        int forY = EquationFormatter.Variable.Y.ordinal();
        // Dy: the constants fill the middle column.
        group.addNormalized( new Item( builder.formatMatrix3( forY, cx1.getCoefficient(), constant1, cz1.getCoefficient(), cx2.getCoefficient(), constant2, cz2.getCoefficient(), cx3.getCoefficient(), constant3, cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatExpansion3( forY, cx1.getCoefficient(), constant1, cz1.getCoefficient(), cx2.getCoefficient(), constant2, cz2.getCoefficient(), cx3.getCoefficient(), constant3, cz3.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( forY ), determinantY.toStrings() ) ) );

        int forZ = EquationFormatter.Variable.Z.ordinal();
        // Dz: the constants fill the last column.
        group.addNormalized( new Item( builder.formatMatrix3( forZ, cx1.getCoefficient(), cy1.getCoefficient(), constant1, cx2.getCoefficient(), cy2.getCoefficient(), constant2, cx3.getCoefficient(), cy3.getCoefficient(), constant3 ) ) );
        group.addNormalized( new Item( builder.formatExpansion3( forZ, cx1.getCoefficient(), cy1.getCoefficient(), constant1, cx2.getCoefficient(), cy2.getCoefficient(), constant2, cx3.getCoefficient(), cy3.getCoefficient(), constant3 ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( forZ ), determinantZ.toStrings() ) ) );

        // With D near zero, all three of Dx, Dy and Dz near zero gives the formatInfiniteCondition
        // line and its message; any nonzero one gives the formatNoSolutionCondition line and its
        // message. Example: three copies of x+y+z=1 make every determinant zero, since each matrix
        // has equal rows.
        if( MathUtils.isApproxEqual( determinant.getValue(), 0.0 ) ) {
            if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) &&
                MathUtils.isApproxEqual( determinantY.getValue(), 0.0 ) &&
                MathUtils.isApproxEqual( determinantZ.getValue(), 0.0 ) ) {
                group.addNormalized( new Item( builder.formatInfiniteCondition( threeVariables ) ) );
                group.addNormalized( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") }, 0, 1 ) );
            } else {
                group.addNormalized( new Item( builder.formatNoSolutionCondition( threeVariables ) ) );
                group.addNormalized( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 0, 1 ) );
            }
        } else {
            group.addNormalized( new Item( builder.formatResultFormula( SystemSlot.ResultX.ordinal() ) ) );
            group.addNormalized( new Item( builder.formatResultQuotient( SystemSlot.ResultX.ordinal(), determinantX, determinant ) ) );
            Item xItem = new Item( builder.formatPair( builder.getXNames(), resultX.toStrings() ) );
            // Item.equals compares with the quotient line just added. When they match, the result
            // line would only repeat it and is skipped; the same guard is used for y and z.
            if( !xItem.equals( group.get( group.size() - 1 ) ) ) {
                group.addNormalized( xItem );
            }
            group.addNormalized( new Item( builder.formatResultFormula( SystemSlot.ResultY.ordinal() ) ) );
            group.addNormalized( new Item( builder.formatResultQuotient( SystemSlot.ResultY.ordinal(), determinantY, determinant ) ) );
            Item yItem = new Item( builder.formatPair( builder.getYNames(), resultY.toStrings() ) );
            if( !yItem.equals( group.get( group.size() - 1 ) ) ) {
                group.addNormalized( yItem );
            }
            group.addNormalized( new Item( builder.formatResultFormula( SystemSlot.ResultZ.ordinal() ) ) );
            group.addNormalized( new Item( builder.formatResultQuotient( SystemSlot.ResultZ.ordinal(), determinantZ, determinant ) ) );
            Item zItem = new Item( builder.formatPair( builder.getZNames(), resultZ.toStrings() ) );
            if( !zItem.equals( group.get( group.size() - 1 ) ) ) {
                group.addNormalized( zItem );
            }
        }
        finishCalculation( code );
    }

    /**
     * Cramer's rule for two unknowns. Example x + y = 3, x − y = 1: D = (−1)(1) − (1)(1) = −2, Dx
     * = 3(−1) − 1·1 = −4 and Dy = 1·1 − 1·3 = −2, so x = −4/−2 = 2 and y = −2/−2 = 1. determinantZ
     * and resultZ are not touched. Must run before the two-variable solve methods.
     */
    public void computeDeterminants2() {
        if( !isEnabled() ) {
            return;
        }
        // Dx = C1*b2 - C2*b1
        determinantX = Expression2.addTerms( Expression2.product( constant1, coefficientY2 ), Expression2.negate( Expression2.product( constant2, coefficientY1 ) ) );
        // Dy = a1*C2 - a2*C1
        determinantY = Expression2.addTerms( Expression2.product( coefficientX1, constant2 ), Expression2.negate( Expression2.product( coefficientX2, constant1 ) ) );
        // D = b2*a1 - a2*b1
        determinant = Expression2.addTerms( Expression2.product( coefficientY2, coefficientX1 ), Expression2.negate( Expression2.product( coefficientX2, coefficientY1 ) ) );
        // As in the three-variable case, a D within tolerance of zero leaves both results null,
        // which makes hasSolution false.
        if( MathUtils.isApproxEqual( determinant.getValue(), 0.0 ) ) {
            resultX = null;
            resultY = null;
        } else {
            resultX = new Expression2( determinantX.clone(), Expression2.Operator.Division );
            ((Expression2) resultX).addTerm( determinant.clone() );
            resultX.reset();
            resultY = new Expression2( determinantY.clone(), Expression2.Operator.Division );
            ((Expression2) resultY).addTerm( determinant.clone() );
            resultY.reset();
        }
    }

    /**
     * Two-variable counterpart of solveByDeterminants3. It prints D, Dx and Dy and then the
     * verdict or the two results, all from fields computeDeterminants2 set.
     */
    public void solveByDeterminants2() {
        if( !isEnabled() ) {
            return;
        }
        int code = SolvingMethod.ByDeterminants.getCode();
        prepareCalculation( code );
        ItemGroup group = getCalculationNode( code );
        VariableTerm cx1 = new VariableTerm();
        VariableTerm cy1 = new VariableTerm();
        VariableTerm cx2 = new VariableTerm();
        VariableTerm cy2 = new VariableTerm();
        // The four terms are created empty and filled here; init gives them this object's current
        // coefficients and names.
        initTwoVariableTerms( cx1, cy1, cx2, cy2 );
        Expression left1 = Expression2.addTerms( cx1.getTerm(), cy1.getTerm() );
        Expression left2 = Expression2.addTerms( cx2.getTerm(), cy2.getTerm() );
        group.addNormalized( new Item( builder.formatTwoLines(
                builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                builder.formatPair( left2.toStrings(), constant2.toStrings() )
        ) ) );

        int main = EquationFormatter.Variable.Main.ordinal();
        group.addNormalized( new Item( builder.formatMatrix2( main, cx1.getCoefficient(), cy1.getCoefficient(), cx2.getCoefficient(), cy2.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatExpansion2( main, cx1.getCoefficient(), cy1.getCoefficient(), cx2.getCoefficient(), cy2.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( main ), determinant.toStrings() ) ) );

        int forX = EquationFormatter.Variable.X.ordinal();
        // Dx: the constants replace the x column. For Dy below they replace the y column.
        group.addNormalized( new Item( builder.formatMatrix2( forX, constant1, cy1.getCoefficient(), constant2, cy2.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatExpansion2( forX, constant1, cy1.getCoefficient(), constant2, cy2.getCoefficient() ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( forX ), determinantX.toStrings() ) ) );

        int forY = EquationFormatter.Variable.Y.ordinal();
        group.addNormalized( new Item( builder.formatMatrix2( forY, cx1.getCoefficient(), constant1, cx2.getCoefficient(), constant2 ) ) );
        group.addNormalized( new Item( builder.formatExpansion2( forY, cx1.getCoefficient(), constant1, cx2.getCoefficient(), constant2 ) ) );
        group.addNormalized( new Item( builder.formatPair( builder.getDeterminantNames( forY ), determinantY.toStrings() ) ) );

        // Verdict with D near zero: infinitely many solutions when Dx and Dy are both near zero,
        // none otherwise. Example x + y = 1, 2x + 2y = 2: D = 2·1 − 2·1 = 0, Dx = 1·2 − 2·1 = 0
        // and Dy = 1·2 − 2·1 = 0.
        if( MathUtils.isApproxEqual( determinant.getValue(), 0.0 ) ) {
            if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) &&
                MathUtils.isApproxEqual( determinantY.getValue(), 0.0 ) ) {
                group.addNormalized( new Item( builder.formatInfiniteCondition( threeVariables ) ) );
                group.addNormalized( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") }, 0, 1 ) );
            } else {
                group.addNormalized( new Item( builder.formatNoSolutionCondition( threeVariables ) ) );
                group.addNormalized( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 0, 1 ) );
            }
        } else {
            group.addNormalized( new Item( builder.formatResultFormula( SystemSlot.ResultX.ordinal() ) ) );
            group.addNormalized( new Item( builder.formatResultQuotient( SystemSlot.ResultX.ordinal(), determinantX, determinant ) ) );
            Item xItem = new Item( builder.formatPair( builder.getXNames(), resultX.toStrings() ) );
            if( !xItem.equals( group.get( group.size() - 1 ) ) ) {
                group.addNormalized( xItem );
            }
            group.addNormalized( new Item( builder.formatResultFormula( SystemSlot.ResultY.ordinal() ) ) );
            group.addNormalized( new Item( builder.formatResultQuotient( SystemSlot.ResultY.ordinal(), determinantY, determinant ) ) );
            Item yItem = new Item( builder.formatPair( builder.getYNames(), resultY.toStrings() ) );
            if( !yItem.equals( group.get( group.size() - 1 ) ) ) {
                group.addNormalized( yItem );
            }
        }
        finishCalculation( code );
    }

    /**
     * Graphical-method steps. Each equation is rewritten as y = …, or as x = … when it has no y
     * term, and no intersection is computed here. When both equations already read x = c or y = c,
     * only the system line is added. The slope and intercept getters give the numeric line data
     * separately.
     */
    public void solveGraphically() {
        if( !isEnabled() ) {
            return;
        }
        int code = SolvingMethod.Graphical.getCode();
        prepareCalculation( code );
        ItemGroup group = getCalculationNode( code );
        VariableTerm cx1 = new VariableTerm();
        VariableTerm cy1 = new VariableTerm();
        VariableTerm cx2 = new VariableTerm();
        VariableTerm cy2 = new VariableTerm();
        initTwoVariableTerms( cx1, cy1, cx2, cy2 );
        Expression left1 = Expression2.addTerms( cx1.getTerm(), cy1.getTerm() );
        Expression left2 = Expression2.addTerms( cx2.getTerm(), cy2.getTerm() );
        group.addNormalized( new Item( builder.formatTwoLines(
                builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                builder.formatPair( left2.toStrings(), constant2.toStrings() )
        ) ) );

        boolean showSolvedForm = true;
        // An equation that already reads "x = c" or "y = c"
        boolean firstIsSimple = MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cy1.getNumericValue(), 1.0 )
                || MathUtils.isApproxEqual( cx1.getNumericValue(), 1.0 ) && MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 );
        boolean secondIsSimple = MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cy2.getNumericValue(), 1.0 )
                || MathUtils.isApproxEqual( cx2.getNumericValue(), 1.0 ) && MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 );
        // Both rows are rewritten if either one needs it, so the two solved forms appear side by
        // side.
        if( !firstIsSimple || !secondIsSimple ) {
            Expression solved1;
            String[] formula1;
            String[] variable1;
            boolean firstDivided;
            // With a y term the row becomes b1·y = C1 − a1·x, divided by b1 unless b1 is 1.
            // Example 2x + 4y = 8: 4y = 8 − 2x, then y = (8 − 2x)/4. Without a y term the row is
            // a1·x = C1 and becomes x = C1/a1.
            if( !MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) ) {
                solved1 = Expression2.addTerms( constant1, Expression2.negate( cx1.getTerm() ) );
                formula1 = builder.formatOperation( cy1.getTerm(), solved1, cy1.getCoefficient(), Expression2.Operator.Division ).toStrings();
                variable1 = cy1.getVariableStrings();
                if( MathUtils.isApproxEqual( cy1.getNumericValue(), 1.0 ) ) {
                    firstDivided = false;
                } else {
                    Expression2 quotient = new Expression2( solved1, Expression2.Operator.Division );
                    quotient.addTerm( cy1.getCoefficient().clone() );
                    quotient.reset();
                    solved1 = quotient;
                    firstDivided = true;
                }
            } else {
                formula1 = builder.formatOperation( cx1.getTerm(), constant1, cx1.getCoefficient(), Expression2.Operator.Division ).toStrings();
                variable1 = cx1.getVariableStrings();
                if( MathUtils.isApproxEqual( cx1.getNumericValue(), 1.0 ) ) {
                    solved1 = constant1.clone();
                    firstDivided = false;
                } else {
                    Expression2 quotient = new Expression2( constant1.clone(), Expression2.Operator.Division );
                    quotient.addTerm( cx1.getCoefficient().clone() );
                    quotient.reset();
                    solved1 = quotient;
                    firstDivided = true;
                }
            }
            String[] variable2;
            Expression solved2;
            String[] formula2;
            if( !MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
                solved2 = Expression2.addTerms( constant2, Expression2.negate( cx2.getTerm() ) );
                formula2 = builder.formatOperation( cy2.getTerm(), solved2, cy2.getCoefficient(), Expression2.Operator.Division ).toStrings();
                variable2 = cy2.getVariableStrings();
                if( !MathUtils.isApproxEqual( cy2.getNumericValue(), 1.0 ) ) {
                    Expression2 quotient = new Expression2( solved2, Expression2.Operator.Division );
                    quotient.addTerm( cy2.getCoefficient().clone() );
                    quotient.reset();
                    solved2 = quotient;
                } else {
                    // showSolvedForm takes the value of firstDivided here, so when neither row had
                    // a coefficient other than 1 the solved-form line is left out. If the second
                    // row does need a division, the flag stays true.
                    showSolvedForm = firstDivided;
                }
            } else {
                formula2 = builder.formatOperation( cx2.getTerm(), constant2, cx2.getCoefficient(), Expression2.Operator.Division ).toStrings();
                variable2 = cx2.getVariableStrings();
                if( !MathUtils.isApproxEqual( cx2.getNumericValue(), 1.0 ) ) {
                    Expression2 quotient = new Expression2( constant2.clone(), Expression2.Operator.Division );
                    quotient.addTerm( cx2.getCoefficient().clone() );
                    quotient.reset();
                    solved2 = quotient;
                } else {
                    solved2 = constant2.clone();
                    showSolvedForm = firstDivided;
                }
            }
            group.addNormalized( new Item( builder.formatTwoLines( formula1, formula2 ) ) );
            if( showSolvedForm ) {
                group.addNormalized( new Item( builder.formatTwoLines(
                        builder.formatPair( variable1, solved1.toStrings() ),
                        builder.formatPair( variable2, solved2.toStrings() )
                ) ) );
            }
        }
        finishCalculation( code );
    }

    /**
     * Elimination by opposite coefficients for two unknowns. The branch chain chooses which
     * variable to cancel (eliminateX) and the multipliers for each equation (factor1 and factor2;
     * null leaves an equation as entered). It tries, in turn: an empty column, coefficients
     * already opposite, equal coefficients, one an integer multiple of the other, integer
     * coefficients via the LCM, rational coefficients, and finally cross-multiplication. The
     * common tail prints the scaled equations, their sum and the back-substitution.
     */
    public void solveByOpposite() {
        if( !isEnabled() ) {
            return;
        }
        int code = SolvingMethod.ByOpposite.getCode();
        prepareCalculation( code );
        ItemGroup group = getCalculationNode( code );
        VariableTerm cx1 = new VariableTerm();
        VariableTerm cy1 = new VariableTerm();
        VariableTerm cx2 = new VariableTerm();
        VariableTerm cy2 = new VariableTerm();
        initTwoVariableTerms( cx1, cy1, cx2, cy2 );

        // Multipliers of the first and the second equation (null: left as is)
        Expression factor2;
        Expression factor1;
        boolean eliminateX;
        // skipElimination is set only when a whole column is zero. Then only the system line
        // appears, followed by the closing message if there is no solution.
        boolean skipElimination;
        // A zero column, for example 0x + 2y = 4 and 0x + y = 1, leaves nothing to cancel. D =
        // b2·a1 − a2·b1 is then zero, so the closing message follows.
        if( MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 )
                || MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
            factor2 = null;
            factor1 = null;
            eliminateX = true;
            skipElimination = true;
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue(), -cx2.getNumericValue() ) ) {
            factor2 = null;
            factor1 = null;
            eliminateX = true;
            skipElimination = false;
        } else if( MathUtils.isApproxEqual( cy1.getNumericValue(), -cy2.getNumericValue() ) ) {
            factor2 = null;
            factor1 = null;
            eliminateX = false;
            skipElimination = false;
        } else if( MathUtils.isApproxEqual( cx1.getNumericValue(), cx2.getNumericValue() ) ) {
            if( MathUtils.isGreater( cy1.getNumericValue(), cy2.getNumericValue() ) ) {
                factor2 = new RationalExpr( -1L );
                factor1 = null;
            } else {
                factor1 = new RationalExpr( -1L );
                factor2 = null;
            }
            eliminateX = true;
            skipElimination = false;
        } else if( MathUtils.isApproxEqual( cy1.getNumericValue(), cy2.getNumericValue() ) ) {
            if( !MathUtils.isGreater( cx1.getNumericValue(), cx2.getNumericValue() ) ) {
                factor1 = new RationalExpr( -1L );
                factor2 = null;
            } else {
                factor2 = new RationalExpr( -1L );
                factor1 = null;
            }
            eliminateX = false;
            skipElimination = false;
        } else if( MathUtils.isIntegerValue( cx1.getNumericValue() / cx2.getNumericValue() ) && !MathUtils.isApproxEqual( cx1.getNumericValue() / cx2.getNumericValue(), 0.0 )
                || MathUtils.isIntegerValue( cx2.getNumericValue() / cx1.getNumericValue() ) && !MathUtils.isApproxEqual( cx2.getNumericValue() / cx1.getNumericValue(), 0.0 )
                || MathUtils.isIntegerValue( cy1.getNumericValue() / cy2.getNumericValue() ) && !MathUtils.isApproxEqual( cy1.getNumericValue() / cy2.getNumericValue(), 0.0 )
                || MathUtils.isIntegerValue( cy2.getNumericValue() / cy1.getNumericValue() ) && !MathUtils.isApproxEqual( cy2.getNumericValue() / cy1.getNumericValue(), 0.0 ) ) {
            // One coefficient is an integer multiple of the other
            double ratio = cx1.getNumericValue() / cx2.getNumericValue();
            boolean scaleFirst;
            if( MathUtils.isIntegerValue( ratio ) && !MathUtils.isApproxEqual( ratio, 0.0 ) ) {
                // ratio = cx1/cx2 means the second equation is the one to scale. Otherwise the
                // inverse ratio is used and the first equation is scaled.
                scaleFirst = false;
            } else {
                ratio = cx2.getNumericValue() / cx1.getNumericValue();
                scaleFirst = true;
            }
            double chosenRatio = cy1.getNumericValue() / cy2.getNumericValue();
            if( MathUtils.isIntegerValue( chosenRatio ) && !MathUtils.isApproxEqual( ratio, 0.0 ) ) {
                // When the y ratio cy1/cy2 is an integer, y is eliminated if its ratio is smaller
                // in size or the x ratio is not an integer. Otherwise chosenRatio takes the x
                // ratio.
                if( Math.abs( ratio ) > Math.abs( chosenRatio ) || !MathUtils.isIntegerValue( ratio ) ) {
                    eliminateX = false;
                    scaleFirst = false;
                } else {
                    chosenRatio = ratio;
                    eliminateX = true;
                }
            } else {
                // Here the y ratio is taken the other way round, cy2/cy1, and if y wins the first
                // equation is the one scaled.
                chosenRatio = cy2.getNumericValue() / cy1.getNumericValue();
                if( MathUtils.isIntegerValue( chosenRatio ) && !MathUtils.isApproxEqual( ratio, 0.0 )
                        && ( Math.abs( ratio ) > Math.abs( chosenRatio ) || !MathUtils.isIntegerValue( ratio ) ) ) {
                    eliminateX = false;
                    scaleFirst = true;
                } else {
                    chosenRatio = ratio;
                    eliminateX = true;
                }
            }
            // The chosen ratio is rounded and negated before it becomes a multiplier; scaleFirst
            // decides which equation takes it.
            if( scaleFirst ) {
                factor1 = new RationalExpr( -Math.round( chosenRatio ) );
                factor2 = null;
            } else {
                factor2 = new RationalExpr( -Math.round( chosenRatio ) );
                factor1 = null;
            }
            skipElimination = false;
        } else if( MathUtils.isIntegerValue( cx1.getNumericValue() ) && MathUtils.isIntegerValue( cx2.getNumericValue() )
                && !MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 )
                || MathUtils.isIntegerValue( cy1.getNumericValue() ) && MathUtils.isIntegerValue( cy2.getNumericValue() )
                && !MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
            // Scale both equations to the least common multiple
            long multiplierX1;
            long multiplierX2;
            if( MathUtils.isIntegerValue( cx1.getNumericValue() ) && MathUtils.isIntegerValue( cx2.getNumericValue() )
                    && !MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 ) ) {
                long multiple = MathUtils.lcm( Math.round( cx1.getNumericValue() ), Math.round( cx2.getNumericValue() ) );
                multiplierX1 = Math.abs( multiple / Math.round( cx1.getNumericValue() ) );
                multiplierX2 = Math.abs( multiple / Math.round( cx2.getNumericValue() ) );
            } else {
                multiplierX2 = 0L;
                multiplierX1 = 0L;
            }
            long multiplierY1;
            long multiplierY2;
            if( MathUtils.isIntegerValue( cy1.getNumericValue() ) && MathUtils.isIntegerValue( cy2.getNumericValue() )
                    && !MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
                long multiple = MathUtils.lcm( Math.round( cy1.getNumericValue() ), Math.round( cy2.getNumericValue() ) );
                multiplierY1 = Math.abs( multiple / Math.round( cy1.getNumericValue() ) );
                multiplierY2 = Math.abs( multiple / Math.round( cy2.getNumericValue() ) );
            } else {
                multiplierY2 = 0L;
                multiplierY1 = 0L;
            }
            // y is eliminated when its largest multiplier is smaller than that of x and exists, or
            // when the x column could not be scaled at all (multiplierX1 is 0).
            if( Math.max( multiplierX1, multiplierX2 ) > Math.max( multiplierY1, multiplierY2 ) && multiplierY1 != 0L || multiplierX1 == 0L ) {
                factor1 = new RationalExpr( multiplierY1 );
                // Coefficients of the same sign need multipliers of opposite sign for the terms to
                // cancel. Example 3y and 4y: multipliers 4 and −3 give 12y and −12y.
                factor2 = Math.signum( cy1.getNumericValue() ) == Math.signum( cy2.getNumericValue() ) ? new RationalExpr( -multiplierY2 )
                        : new RationalExpr( multiplierY2 );
                eliminateX = false;
            } else {
                factor1 = new RationalExpr( multiplierX1 );
                factor2 = Math.signum( cx1.getNumericValue() ) == Math.signum( cx2.getNumericValue() ) ? new RationalExpr( -multiplierX2 )
                        : new RationalExpr( multiplierX2 );
                eliminateX = true;
            }
            skipElimination = false;
        } else if( Expression2.isRational( cx1.getCoefficient() ) && Expression2.isRational( cx2.getCoefficient() )
                && !MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 ) ) {
            Expression rational1 = Expression2.toRational( cx1.getCoefficient() );
            Expression rational2 = Expression2.toRational( cx2.getCoefficient() );
            if( rational1 == null || rational2 == null ) {
                return;
            }
            RationalExpr fraction1 = (RationalExpr) rational1;
            long numerator1 = fraction1.getFraction().getNumerator();
            RationalExpr fraction2 = (RationalExpr) rational2;
            long numeratorMultiple = MathUtils.lcm( numerator1, fraction2.getFraction().getNumerator() );
            long divisor = MathUtils.gcd( fraction1.getFraction().getNumerator(), fraction2.getFraction().getNumerator() );
            long scale1 = Math.abs( numeratorMultiple / fraction1.getFraction().getNumerator() * divisor );
            long scale2 = Math.abs( numeratorMultiple / fraction2.getFraction().getNumerator() * divisor );
            long denominatorMultiple = MathUtils.lcm( fraction1.getFraction().getDenominator(), fraction2.getFraction().getDenominator() );
            long multiplier1 = scale1 * Math.abs( denominatorMultiple / fraction2.getFraction().getDenominator() );
            long multiplier2 = scale2 * Math.abs( denominatorMultiple / fraction1.getFraction().getDenominator() );
            factor1 = new RationalExpr( multiplier1 );
            if( Math.signum( cx1.getNumericValue() ) == Math.signum( cx2.getNumericValue() ) ) {
                factor2 = new RationalExpr( -multiplier2 );
            } else {
                factor2 = new RationalExpr( multiplier2 );
            }
            eliminateX = true;
            skipElimination = false;
        } else if( Expression2.isRational( cy1.getCoefficient() ) && Expression2.isRational( cy2.getCoefficient() )
                && !MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
            Expression rational1 = Expression2.toRational( cy1.getCoefficient() );
            Expression rational2 = Expression2.toRational( cy2.getCoefficient() );
            if( rational1 == null || rational2 == null ) {
                return;
            }
            RationalExpr fraction1 = (RationalExpr) rational1;
            long numerator1 = fraction1.getFraction().getNumerator();
            RationalExpr fraction2 = (RationalExpr) rational2;
            long numeratorMultiple = MathUtils.lcm( numerator1, fraction2.getFraction().getNumerator() );
            long divisor = MathUtils.gcd( fraction1.getFraction().getNumerator(), fraction2.getFraction().getNumerator() );
            long scale1 = Math.abs( numeratorMultiple / fraction1.getFraction().getNumerator() * divisor );
            long scale2 = Math.abs( numeratorMultiple / fraction2.getFraction().getNumerator() * divisor );
            long denominatorMultiple = MathUtils.lcm( fraction1.getFraction().getDenominator(), fraction2.getFraction().getDenominator() );
            long multiplier1 = scale1 * Math.abs( denominatorMultiple / fraction2.getFraction().getDenominator() );
            long multiplier2 = scale2 * Math.abs( denominatorMultiple / fraction1.getFraction().getDenominator() );
            RationalExpr first = new RationalExpr( multiplier1 );
            RationalExpr second = Math.signum( cy1.getNumericValue() ) == Math.signum( cy2.getNumericValue() ) ? new RationalExpr( -multiplier2 )
                    : new RationalExpr( multiplier2 );
            eliminateX = false;
            skipElimination = false;
            factor1 = first;
            factor2 = second;
        } else {
            // Cross-multiply by the other equation's coefficient
            if( !MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && !MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 ) ) {
                // Cross-multiplying: the first equation takes cx2 and the second −cx1, so the x
                // terms become cx1·cx2 and −cx1·cx2. The y case below mirrors this.
                factor1 = cx2.getCoefficient().clone();
                if( Math.signum( cx1.getNumericValue() ) == Math.signum( cx2.getNumericValue() ) ) {
                    factor2 = Expression2.negate( cx1.getCoefficient() );
                } else {
                    factor2 = Expression2.negate( cx1.getCoefficient() );
                }
                eliminateX = true;
            } else {
                // Used when an x coefficient is zero: the y coefficients are crossed over in the
                // same way.
                factor1 = cy2.getCoefficient().clone();
                if( Math.signum( cy1.getNumericValue() ) == Math.signum( cy2.getNumericValue() ) ) {
                    factor2 = Expression2.negate( cy1.getCoefficient() );
                } else {
                    factor2 = Expression2.negate( cy1.getCoefficient() );
                }
                eliminateX = false;
            }
            skipElimination = false;
        }

        // Initial line. The flag passed to formatTwoLinesForAddition is true only when elimination
        // goes ahead without any multiplier, that is, when the equations are added as entered.
        Expression left1 = Expression2.addTerms( cx1.getTerm(), cy1.getTerm() );
        Expression left2 = Expression2.addTerms( cx2.getTerm(), cy2.getTerm() );
        group.addNormalized( new Item( builder.formatTwoLinesForAddition(
                builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                builder.formatPair( left2.toStrings(), constant2.toStrings() ),
                !skipElimination && factor1 == null && factor2 == null
        ) ) );
        if( !skipElimination ) {
            Expression right1 = constant1;
            Expression right2 = constant2;
            // With at least one multiplier, the multiplication step is shown, each side is scaled,
            // and the scaled pair is shown ready for adding. Only the surviving variable's
            // coefficient is carried along, in cy1/cy2 or cx1/cx2; the eliminated one is not
            // summed.
            if( factor1 != null || factor2 != null ) {
                group.addNormalized( new Item( builder.formatTwoLines(
                        builder.formatOperation( left1, constant1, factor1, Expression2.Operator.Multiplication ).toStrings(),
                        builder.formatOperation( left2, constant2, factor2, Expression2.Operator.Multiplication ).toStrings()
                ) ) );
                if( factor1 != null ) {
                    left1 = Expression2.product( left1, factor1 );
                    right1 = Expression2.product( right1, factor1 );
                    if( eliminateX ) {
                        cy1.setCoefficient( Expression2.product( cy1.getCoefficient(), factor1 ) );
                    } else {
                        cx1.setCoefficient( Expression2.product( cx1.getCoefficient(), factor1 ) );
                    }
                }
                if( factor2 != null ) {
                    left2 = Expression2.product( left2, factor2 );
                    right2 = Expression2.product( right2, factor2 );
                    if( eliminateX ) {
                        cy2.setCoefficient( Expression2.product( cy2.getCoefficient(), factor2 ) );
                    } else {
                        cx2.setCoefficient( Expression2.product( cx2.getCoefficient(), factor2 ) );
                    }
                }
                group.addNormalized( new Item( builder.formatTwoLinesForAddition(
                        builder.formatPair( left1.toStrings(), right1.toStrings() ),
                        builder.formatPair( left2.toStrings(), right2.toStrings() ),
                        true
                ) ) );
            }
            // rightSum is the sum of the constants, scaled where a multiplier applied, which is
            // the right side of the added equation.
            Expression rightSum = Expression2.addTerms( right1, right2 );
            if( eliminateX ) {
                // Surviving coefficient after adding. In the LCM example it is 3·3 + (−2)·4 = 1,
                // so no division line is needed and y is printed directly.
                Expression coefficientSum = Expression2.addTerms( cy1.getCoefficient(), cy2.getCoefficient() );
                VariableTerm summed = new VariableTerm( SystemSlot.CoefficientY1, coefficientSum, builder.getYNames() );
                // A zero sum means both variables cancelled, and the row 0·y = rightSum is shown.
                // The closing block then chooses the verdict.
                if( MathUtils.isApproxEqual( summed.getNumericValue(), 0.0 ) ) {
                    group.addNormalized( new Item( builder.formatPair( summed.getTerm().toStrings(), rightSum.toStrings() ) ) );
                } else if( !MathUtils.isApproxEqual( summed.getNumericValue(), 1.0 ) ) {
                    group.addNormalized( new Item( builder.formatOperation( summed.getTerm(), rightSum, summed.getCoefficient(), Expression2.Operator.Division ) ) );
                }
                // Back-substitution uses fresh terms built from the fields, so it works on the
                // first equation as entered, not on its scaled copy.
                if( hasSolution() ) {
                    group.addNormalized( new Item( builder.formatPair( builder.getYNames(), resultY.toStrings() ) ) );
                    if( !verifying ) {
                        VariableTerm termX = new VariableTerm( SystemSlot.CoefficientX1, coefficientX1, builder.getXNames() );
                        VariableTerm termY = new VariableTerm( SystemSlot.CoefficientY1, coefficientY1, builder.getYNames() );
                        // y's result is substituted into the first equation. The line is printed
                        // before reset and again after it, the second time only when it differs.
                        Expression substituted = Expression2.addTerms( termX.getTerm(), termY.getTerm() ).substitute( summed.getVariableName(), resultY.clone() );
                        Item beforeReset = new Item( builder.formatEquation( substituted.toStrings(), constant1 ) );
                        group.addNormalized( beforeReset );
                        substituted.reset();
                        if( !beforeReset.equals( new Item( builder.formatEquation( substituted.toStrings(), constant1 ) ) ) ) {
                            group.addNormalized( new Item( builder.formatEquation( substituted.toStrings(), constant1 ) ) );
                        }
                        // The division step appears unless the x coefficient is 1; its right side
                        // is C1 − b1·y.
                        if( !MathUtils.isApproxEqual( termX.getNumericValue(), 1.0 ) ) {
                            group.addNormalized( new Item( builder.formatOperation( termX.getTerm(), Expression2.addTerms( constant1, Expression2.product( termY.getCoefficient(), Expression2.negate( resultY ) ) ),
                                    termX.getCoefficient(), Expression2.Operator.Division ) ) );
                        }
                        group.addNormalized( new Item( builder.formatPair( builder.getXNames(), resultX.toStrings() ) ) );
                    }
                }
            } else {
                // Mirror branch for eliminating y: the x coefficients are summed and x is reported
                // first, then y from the first equation.
                Expression coefficientSum = Expression2.addTerms( cx1.getCoefficient(), cx2.getCoefficient() );
                VariableTerm summed = new VariableTerm( SystemSlot.CoefficientX1, coefficientSum, builder.getXNames() );
                if( MathUtils.isApproxEqual( summed.getNumericValue(), 0.0 ) ) {
                    group.addNormalized( new Item( builder.formatPair( summed.getTerm().toStrings(), rightSum.toStrings() ) ) );
                } else if( !MathUtils.isApproxEqual( summed.getNumericValue(), 1.0 ) ) {
                    group.addNormalized( new Item( builder.formatOperation( summed.getTerm(), rightSum, summed.getCoefficient(), Expression2.Operator.Division ) ) );
                }
                if( hasSolution() ) {
                    group.addNormalized( new Item( builder.formatPair( builder.getXNames(), resultX.toStrings() ) ) );
                    if( !verifying ) {
                        VariableTerm termX = new VariableTerm( SystemSlot.CoefficientX1, coefficientX1, builder.getXNames() );
                        VariableTerm termY = new VariableTerm( SystemSlot.CoefficientY1, coefficientY1, builder.getYNames() );
                        Expression substituted = Expression2.addTerms( termX.getTerm(), termY.getTerm() ).substitute( summed.getVariableName(), resultX.clone() );
                        Item beforeReset = new Item( builder.formatEquation( substituted.toStrings(), constant1 ) );
                        group.addNormalized( beforeReset );
                        substituted.reset();
                        if( !beforeReset.equals( new Item( builder.formatEquation( substituted.toStrings(), constant1 ) ) ) ) {
                            group.addNormalized( new Item( builder.formatEquation( substituted.toStrings(), constant1 ) ) );
                        }
                        if( !MathUtils.isApproxEqual( termY.getNumericValue(), 1.0 ) ) {
                            group.addNormalized( new Item( builder.formatOperation( termY.getTerm(), Expression2.addTerms( constant1, Expression2.product( termX.getCoefficient(), Expression2.negate( resultX ) ) ),
                                    termY.getCoefficient(), Expression2.Operator.Division ) ) );
                        }
                        group.addNormalized( new Item( builder.formatPair( builder.getYNames(), resultY.toStrings() ) ) );
                    }
                }
            }
        }
        // Closing verdict, also reached after skipElimination. Dx and Dy both near zero selects
        // the first message and any nonzero one the second, the same rule answerStep uses.
        if( !hasSolution() ) {
            if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) && MathUtils.isApproxEqual( determinantY.getValue(), 0.0 ) ) {
                group.addNormalized( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") }, 0, 1 ) );
            } else {
                group.addNormalized( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 0, 1 ) );
            }
        }
        finishCalculation( code );
    }

    /**
     * Substitution for two unknowns: choose a term to isolate, print it solved, substitute it into
     * the other equation, solve that equation for the remaining variable and back-substitute. The
     * choice order is a term alone in its equation, then coefficient 1, then −1, then an integer,
     * then isIntegerPower, scanning x1, y1, x2, y2 at each stage.
     */
    public void solveBySubstitution() {
        if( !isEnabled() ) {
            return;
        }
        int code = SolvingMethod.BySubstitution.getCode();
        prepareCalculation( code );
        ItemGroup group = getCalculationNode( code );
        VariableTerm cx1 = new VariableTerm();
        VariableTerm cy1 = new VariableTerm();
        VariableTerm cx2 = new VariableTerm();
        VariableTerm cy2 = new VariableTerm();
        initTwoVariableTerms( cx1, cy1, cx2, cy2 );
        Expression left1 = Expression2.addTerms( cx1.getTerm(), cy1.getTerm() );
        Expression left2 = Expression2.addTerms( cx2.getTerm(), cy2.getTerm() );
        group.addNormalized( new Item( builder.formatTwoLines(
                builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                builder.formatPair( left2.toStrings(), constant2.toStrings() )
        ) ) );

        // The term solved for, the other term of its equation, the term of the same
        // variable in the other equation and the remaining term of that equation
        VariableTerm isolated = null;
        VariableTerm isolatedRest = null;
        VariableTerm substituted = null;
        VariableTerm remaining = null;
        boolean degenerate;
        boolean fromFirst;
        // A zero column leaves nothing to isolate, and D is zero, so only the closing message is
        // added.
        if( MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 )
                || MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
            degenerate = true;
            fromFirst = true;
        } else {
            degenerate = false;
            // 0: x of the first equation, 1: y of the first, 2: x of the second, 3: y of the second
            int choice;
            // A zero coefficient in the first equation leaves the other variable alone there, so
            // that variable is isolated: cx1 = 0 picks y1 (choice 1), and cy1 = 0 picks x1.
            if( MathUtils.isApproxEqual( cx1.getNumericValue(), 0.0 ) ) {
                choice = 1;
            } else if( MathUtils.isApproxEqual( cy1.getNumericValue(), 0.0 ) ) {
                choice = 0;
            } else if( MathUtils.isApproxEqual( cx2.getNumericValue(), 0.0 ) ) {
                choice = 3;
            } else if( MathUtils.isApproxEqual( cy2.getNumericValue(), 0.0 ) ) {
                choice = 2;
            } else if( MathUtils.isApproxEqual( cx1.getNumericValue(), 1.0 ) ) {
                choice = 0;
            } else if( MathUtils.isApproxEqual( cy1.getNumericValue(), 1.0 ) ) {
                choice = 1;
            } else if( MathUtils.isApproxEqual( cx2.getNumericValue(), 1.0 ) ) {
                choice = 2;
            } else if( MathUtils.isApproxEqual( cy2.getNumericValue(), 1.0 ) ) {
                choice = 3;
            } else if( MathUtils.isApproxEqual( cx1.getNumericValue(), -1.0 ) ) {
                choice = 0;
            } else if( MathUtils.isApproxEqual( cy1.getNumericValue(), -1.0 ) ) {
                choice = 1;
            } else if( MathUtils.isApproxEqual( cx2.getNumericValue(), -1.0 ) ) {
                choice = 2;
            } else if( MathUtils.isApproxEqual( cy2.getNumericValue(), -1.0 ) ) {
                choice = 3;
            } else if( MathUtils.isIntegerValue( cx1.getNumericValue() ) || MathUtils.isIntegerValue( cy1.getNumericValue() ) ) {
                boolean pickY = MathUtils.isIntegerValue( cx1.getNumericValue() ) && MathUtils.isIntegerValue( cy1.getNumericValue() )
                        ? Math.abs( cx1.getNumericValue() ) > Math.abs( cy1.getNumericValue() )
                        : MathUtils.isIntegerValue( cy1.getNumericValue() );
                choice = pickY ? 1 : 0;
            } else if( MathUtils.isIntegerValue( cx2.getNumericValue() ) || MathUtils.isIntegerValue( cy2.getNumericValue() ) ) {
                boolean pickY = MathUtils.isIntegerValue( cx2.getNumericValue() ) && MathUtils.isIntegerValue( cy2.getNumericValue() )
                        ? Math.abs( cx2.getNumericValue() ) > Math.abs( cy2.getNumericValue() )
                        : MathUtils.isIntegerValue( cy2.getNumericValue() );
                choice = pickY ? 3 : 2;
            } else if( Expression2.isIntegerPower( coefficientX1 ) ) {
                choice = 0;
            } else if( Expression2.isIntegerPower( coefficientY1 ) ) {
                choice = 1;
            } else if( Expression2.isIntegerPower( coefficientX2 ) ) {
                choice = 2;
            } else if( Expression2.isIntegerPower( coefficientY2 ) ) {
                choice = 3;
            } else {
                choice = 0;
            }

            // Maps the choice onto the four roles. substituted is always the same variable as
            // isolated, taken from the other equation.
            if( choice == 0 ) {
                isolated = cx1;
                isolatedRest = cy1;
                substituted = cx2;
                remaining = cy2;
                fromFirst = true;
            } else if( choice == 1 ) {
                isolated = cy1;
                isolatedRest = cx1;
                substituted = cy2;
                remaining = cx2;
                fromFirst = true;
            } else if( choice == 2 ) {
                isolated = cx2;
                isolatedRest = cy2;
                substituted = cx1;
                remaining = cy1;
                fromFirst = false;
            } else {
                isolated = cy2;
                isolatedRest = cx2;
                substituted = cy1;
                remaining = cx1;
                fromFirst = false;
            }
        }

        // isolatedRight is the constant of the isolated term's equation, and otherRight that of
        // the other equation.
        Expression isolatedRight;
        if( fromFirst ) {
            isolatedRight = constant1;
        } else {
            isolatedRight = constant2;
        }
        Expression otherRight;
        if( fromFirst ) {
            otherRight = constant2;
        } else {
            otherRight = constant1;
        }
        if( !degenerate ) {
            // solved = the constant minus the other term of that row, still to be divided by the
            // isolated coefficient; for 2x + 3y = 7 it is 7 − 3y.
            Expression solved = Expression2.addTerms( isolatedRight, Expression2.negate( isolatedRest.getTerm() ) );
            // Each equation holds only one of the variables
            boolean isDecoupled = MathUtils.isApproxEqual( substituted.getNumericValue(), 0.0 ) && MathUtils.isApproxEqual( isolatedRest.getNumericValue(), 0.0 );
            // Normally the isolated row is shown in its pre-division form while the other row
            // stays as entered. When decoupled, both rows are shown that way, each solved for its
            // own variable, and no substitution follows.
            if( !isDecoupled ) {
                if( fromFirst ) {
                    group.addNormalized( new Item( builder.formatTwoLines(
                            builder.formatOperation( isolated.getTerm(), solved, isolated.getCoefficient(), Expression2.Operator.Division ).toStrings(),
                            builder.formatPair( left2.toStrings(), constant2.toStrings() )
                    ) ) );
                } else {
                    group.addNormalized( new Item( builder.formatTwoLines(
                            builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                            builder.formatOperation( isolated.getTerm(), solved, isolated.getCoefficient(), Expression2.Operator.Division ).toStrings()
                    ) ) );
                }
            } else {
                group.addNormalized( new Item( builder.formatTwoLines(
                        builder.formatOperation( isolated.getTerm(), solved, isolated.getCoefficient(), Expression2.Operator.Division ).toStrings(),
                        builder.formatOperation( remaining.getTerm(), otherRight, remaining.getCoefficient(), Expression2.Operator.Division ).toStrings()
                ) ) );
            }
            // Divides by the isolated coefficient unless it is 1, after which solved refers to the
            // quotient, for example x = (7 − 3y)/2.
            if( !MathUtils.isApproxEqual( isolated.getNumericValue(), 1.0 ) ) {
                Expression2 quotient = new Expression2( solved, Expression2.Operator.Division );
                solved = quotient;
                quotient.addTerm( isolated.getCoefficient().clone() );
                solved.reset();
                if( fromFirst ) {
                    group.addNormalized( new Item( builder.formatTwoLines(
                            builder.formatPair( isolated.getVariableStrings(), solved.toStrings() ),
                            builder.formatPair( left2.toStrings(), constant2.toStrings() )
                    ) ) );
                } else {
                    group.addNormalized( new Item( builder.formatTwoLines(
                            builder.formatPair( left1.toStrings(), constant1.toStrings() ),
                            builder.formatPair( isolated.getVariableStrings(), solved.toStrings() )
                    ) ) );
                }
            }
            if( !isDecoupled ) {
                Expression2 sum;
                // Builds the substituted coefficient times the solved expression, for example
                // 4·((7 − 3y)/2) for a second equation 4x + 5y = 9.
                Expression2 substitutedProduct = new Expression2( substituted.getCoefficient().clone(), Expression2.Operator.Multiplication );
                substitutedProduct.addTerm( solved.clone() );
                substitutedProduct.simplify();
                // Keeps the x term first in the printed sum: when x was isolated, the product that
                // replaces the x term leads.
                if( isolated.isX() ) {
                    sum = new Expression2( substitutedProduct, Expression2.Operator.Addition );
                    sum.addTerm( remaining.getTerm().clone() );
                } else {
                    sum = new Expression2( remaining.getTerm().clone(), Expression2.Operator.Addition );
                    sum.addTerm( substitutedProduct );
                }
                // The substituted equation is printed, then printed again after sum.reset().
                group.addNormalized( new Item( builder.formatPair( sum.toStrings(), otherRight.toStrings() ) ) );
                sum.reset();
                group.addNormalized( new Item( builder.formatPair( sum.toStrings(), otherRight.toStrings() ) ) );
                // Solving the substituted equation: the remaining coefficient is remaining −
                // substituted·isolatedRest/isolated, and the right side is otherRight −
                // substituted·isolatedRight/isolated. Example 2x + 3y = 7, 4x + 5y = 9: 5 − 4·3/2
                // = −1 and 9 − 4·7/2 = −5, so −y = −5 and y = 5, which matches Dy/D = −10/−2.
                if( hasSolution() ) {
                    Expression2 coefficientShift = new Expression2( Expression2.negate( Expression2.product( substituted.getCoefficient(), isolatedRest.getCoefficient() ) ),
                            Expression2.Operator.Division );
                    coefficientShift.addTerm( isolated.getCoefficient().clone() );
                    coefficientShift.reset();
                    Expression remainingCoefficient = Expression2.addTerms( remaining.getCoefficient(), coefficientShift );
                    Expression2 rightShift = new Expression2( Expression2.negate( Expression2.product( substituted.getCoefficient(), isolatedRight ) ), Expression2.Operator.Division );
                    rightShift.addTerm( isolated.getCoefficient().clone() );
                    rightShift.reset();
                    Expression remainingRight = Expression2.addTerms( otherRight, rightShift );
                    Expression2 remainingTerm = new Expression2( remainingCoefficient );
                    remainingTerm.addTerm( remaining.getVariable() );
                    // The division line is skipped when the new coefficient is 1.
                    if( !MathUtils.isApproxEqual( remainingCoefficient.getValue(), 1.0 ) ) {
                        group.addNormalized( new Item( builder.formatOperation( remainingTerm, remainingRight, remainingCoefficient, Expression2.Operator.Division ) ) );
                    }
                    group.addNormalized( new Item( builder.formatPair( remaining.getVariableStrings(), ( remaining.isX() ? resultX : resultY ).toStrings() ) ) );
                    // The remaining variable's result is substituted into solved, giving (7 −
                    // 3·5)/2 in the example, which is shown only when the isolated row had another
                    // term. The isolated variable's result field is printed last, −4 in the
                    // example.
                    Expression isolatedValue = solved.substitute( isolatedRest.getVariableName(), remaining.isX() ? resultX : resultY );
                    if( !MathUtils.isApproxEqual( isolatedRest.getNumericValue(), 0.0 ) ) {
                        group.addNormalized( new Item( builder.formatPair( isolated.getVariableStrings(), isolatedValue.toStrings() ) ) );
                    }
                    group.addNormalized( new Item( builder.formatPair( isolated.getVariableStrings(), ( isolated.isX() ? resultX : resultY ).toStrings() ) ) );
                }
            } else if( hasSolution() ) {
                // Decoupled rows: only the remaining variable's result is added, because the
                // isolated variable's solved form was printed above.
                group.addNormalized( new Item( builder.formatPair( remaining.getVariableStrings(), ( remaining.isX() ? resultX : resultY ).toStrings() ) ) );
            }
        }
        // Same closing verdict as the other two-variable methods.
        if( !hasSolution() ) {
            if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) && MathUtils.isApproxEqual( determinantY.getValue(), 0.0 ) ) {
                group.addNormalized( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") }, 0, 1 ) );
            } else {
                group.addNormalized( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 0, 1 ) );
            }
        }
        finishCalculation( code );
    }

    /**
     * The steps of one solving method, by its code, or null until they are computed.
     */
    public ItemGroup getSolution(int code) {
        return getCalculationNode(code);
    }

    /**
     * Methods offered for the active size, in display order. Each code must also be handled in
     * methodTitle.
     */
    public ArrayList<Integer> availableMethods() {
        ArrayList<Integer> list = new ArrayList<>();
        if( threeVariables ) {
            list.add( Integer.valueOf( SolvingMethod.Mixed.getCode() ) );
            list.add( Integer.valueOf( SolvingMethod.ByDeterminants.getCode() ) );
        } else {
            list.add( Integer.valueOf( SolvingMethod.BySubstitution.getCode() ) );
            list.add( Integer.valueOf( SolvingMethod.ByOpposite.getCode() ) );
            list.add( Integer.valueOf( SolvingMethod.Graphical.getCode() ) );
            list.add( Integer.valueOf( SolvingMethod.ByDeterminants.getCode() ) );
        }
        return list;
    }

    /**
     * Slope of the first line read as y = (C1 − a1·x)/b1, that is −a1/b1; for 2x + 4y = 8 it is
     * −0.5. NaN when a value is missing or b1 is near zero, which is a vertical line.
     */
    public double firstSlope() {
        if( coefficientX1 != null && coefficientY1 != null && !MathUtils.isApproxEqual( coefficientY1.getValue(), 0.0 ) ) {
            return -coefficientX1.getValue() / coefficientY1.getValue();
        }
        return Double.NaN;
    }

    /**
     * Same as firstSlope, for the second equation.
     */
    public double secondSlope() {
        if( coefficientX2 != null && coefficientY2 != null && !MathUtils.isApproxEqual( coefficientY2.getValue(), 0.0 ) ) {
            return -coefficientX2.getValue() / coefficientY2.getValue();
        }
        return Double.NaN;
    }

    /**
     * With a y term, returns C1/b1, where the line meets the y axis (8/4 = 2 for 2x + 4y = 8).
     * Without one the line is x = C1/a1, and that x value is returned instead. NaN when constant1
     * or coefficientY1 is missing, or when both coefficients are near zero.
     */
    public double firstIntercept() {
        if( constant1 == null || coefficientY1 == null ) {
            return Double.NaN;
        }
        if( !MathUtils.isApproxEqual( coefficientY1.getValue(), 0.0 ) ) {
            return constant1.getValue() / coefficientY1.getValue();
        }
        if( coefficientX1 == null || MathUtils.isApproxEqual( coefficientX1.getValue(), 0.0 ) ) {
            return Double.NaN;
        }
        return constant1.getValue() / coefficientX1.getValue();
    }

    /**
     * Second-equation counterpart of firstIntercept.
     */
    public double secondIntercept() {
        if( constant2 == null || coefficientY2 == null ) {
            return Double.NaN;
        }
        if( !MathUtils.isApproxEqual( coefficientY2.getValue(), 0.0 ) ) {
            return constant2.getValue() / coefficientY2.getValue();
        }
        if( coefficientX2 == null || MathUtils.isApproxEqual( coefficientX2.getValue(), 0.0 ) ) {
            return Double.NaN;
        }
        return constant2.getValue() / coefficientX2.getValue();
    }

    public Expression getCoefficientX1() {
        return coefficientX1;
    }

    public Expression getCoefficientX2() {
        return coefficientX2;
    }

    public Expression getCoefficientX3() {
        return coefficientX3;
    }

    public Expression getCoefficientY1() {
        return coefficientY1;
    }

    public Expression getCoefficientY2() {
        return coefficientY2;
    }

    public Expression getCoefficientY3() {
        return coefficientY3;
    }

    public Expression getCoefficientZ1() {
        return coefficientZ1;
    }

    public Expression getCoefficientZ2() {
        return coefficientZ2;
    }

    /**
     * Writes all three names into the shared formatter. solveMixed passes null for z because its
     * nested system has two unknowns.
     */
    public void setVariableNames(String[] xNames, String[] yNames, String[] zNames) {
        builder.setXNames( xNames );
        builder.setYNames( yNames );
        builder.setZNames( zNames );
    }

    public Expression getCoefficientZ3() {
        return coefficientZ3;
    }

    /**
     * Takes effect at the next solveByOpposite run, which onChanged triggers.
     */
    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    public Expression getConstant1() {
        return constant1;
    }

    public Expression getConstant2() {
        return constant2;
    }

    /**
     * Resets every value, determinant and result field to null before the base class clears its
     * own state. threeVariables, verifying and the formatter are kept.
     */
    @Override
    public void clear() {
        coefficientX1 = null;
        coefficientX2 = null;
        coefficientX3 = null;
        coefficientY1 = null;
        coefficientY2 = null;
        coefficientY3 = null;
        coefficientZ1 = null;
        coefficientZ2 = null;
        coefficientZ3 = null;
        constant1 = null;
        constant2 = null;
        constant3 = null;
        resultX = null;
        resultY = null;
        resultZ = null;
        determinantX = null;
        determinantY = null;
        determinantZ = null;
        determinant = null;
        leftSideEquation1 = null;
        leftSideEquation2 = null;
        leftSideEquation3 = null;
        rightSideEquation1 = null;
        rightSideEquation2 = null;
        rightSideEquation3 = null;
        super.clear();
    }

    public EquationFormatter getFormatter() {
        return builder;
    }

    public Expression getConstant3() {
        return constant3;
    }

    public Expression getLeftSideEquation1() {
        return leftSideEquation1;
    }

    public Expression getLeftSideEquation2() {
        return leftSideEquation2;
    }

    public void setCoefficientX1(Expression value) {
        Expression old = coefficientX1;
        coefficientX1 = value;
        notifyChange( SystemSlot.CoefficientX1.ordinal(), coefficientX1, old );
    }

    public Expression getLeftSideEquation3() {
        return leftSideEquation3;
    }

    public void setCoefficientX2(Expression value) {
        Expression old = coefficientX2;
        coefficientX2 = value;
        notifyChange( SystemSlot.CoefficientX2.ordinal(), coefficientX2, old );
    }

    public Expression getResultX() {
        return resultX;
    }

    public void setCoefficientX3(Expression value) {
        Expression old = coefficientX3;
        coefficientX3 = value;
        notifyChange( SystemSlot.CoefficientX3.ordinal(), coefficientX3, old );
    }

    public Expression getResultY() {
        return resultY;
    }

    public void setCoefficientY1(Expression value) {
        Expression old = coefficientY1;
        coefficientY1 = value;
        notifyChange( SystemSlot.CoefficientY1.ordinal(), coefficientY1, old );
    }

    public Expression getResultZ() {
        return resultZ;
    }

    public void setCoefficientY2(Expression value) {
        Expression old = coefficientY2;
        coefficientY2 = value;
        notifyChange( SystemSlot.CoefficientY2.ordinal(), coefficientY2, old );
    }

    public Expression getRightSideEquation1() {
        return rightSideEquation1;
    }

    public void setCoefficientY3(Expression value) {
        Expression old = coefficientY3;
        coefficientY3 = value;
        notifyChange( SystemSlot.CoefficientY3.ordinal(), coefficientY3, old );
    }

    public Expression getRightSideEquation2() {
        return rightSideEquation2;
    }

    public void setCoefficientZ1(Expression value) {
        Expression old = coefficientZ1;
        coefficientZ1 = value;
        notifyChange( SystemSlot.CoefficientZ1.ordinal(), coefficientZ1, old );
    }

    public Expression getRightSideEquation3() {
        return rightSideEquation3;
    }

    public void setCoefficientZ2(Expression value) {
        Expression old = coefficientZ2;
        coefficientZ2 = value;
        notifyChange( SystemSlot.CoefficientZ2.ordinal(), coefficientZ2, old );
    }

    /**
     * The final answer: all results when hasSolution is true, otherwise the verdict by the same
     * determinant rule as the methods. Dz is consulted only in three-variable mode, so the unset
     * field is not read for two unknowns.
     */
    public Item answerStep() {
        if( hasSolution() ) {
            if( threeVariables ) {
                return new Item( builder.formatThreeLines(
                        builder.formatPair( builder.getXNames(), resultX.toStrings() ),
                        builder.formatPair( builder.getYNames(), resultY.toStrings() ),
                        builder.formatPair( builder.getZNames(), resultZ.toStrings() )
                ) );
            }
            return new Item( builder.formatTwoLines(
                    builder.formatPair( builder.getXNames(), resultX.toStrings() ),
                    builder.formatPair( builder.getYNames(), resultY.toStrings() )
            ) );
        }
        if( MathUtils.isApproxEqual( determinantX.getValue(), 0.0 ) && MathUtils.isApproxEqual( determinantY.getValue(), 0.0 )
                && ( !threeVariables || MathUtils.isApproxEqual( determinantZ.getValue(), 0.0 ) ) ) {
            return new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") } );
        }
        return new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") } );
    }

    public void setCoefficientZ3(Expression value) {
        Expression old = coefficientZ3;
        coefficientZ3 = value;
        notifyChange( SystemSlot.CoefficientZ3.ordinal(), coefficientZ3, old );
    }

    /**
     * Depends only on the result fields. They are null after clear and after a near-zero D.
     */
    public boolean hasSolution() {
        if( threeVariables ) {
            return resultY != null && resultX != null && resultZ != null;
        }
        return resultY != null && resultX != null;
    }

    public void setConstant1(Expression value) {
        Expression old = constant1;
        constant1 = value;
        notifyChange( SystemSlot.Constant1.ordinal(), constant1, old );
    }

    public boolean isThreeVariables() {
        return threeVariables;
    }

    public void setConstant2(Expression value) {
        Expression old = constant2;
        constant2 = value;
        notifyChange( SystemSlot.Constant2.ordinal(), constant2, old );
    }

    public void setConstant3(Expression value) {
        Expression old = constant3;
        constant3 = value;
        notifyChange( SystemSlot.Constant3.ordinal(), constant3, old );
    }

    public void setLeftSideEquation1(Expression value) {
        Expression old = leftSideEquation1;
        leftSideEquation1 = value;
        notifyChange( SystemSlot.LeftSideEquation1.ordinal(), leftSideEquation1, old );
    }

    @Override
    public String getTitle() {
        return titleFor( threeVariables );
    }

    public void setLeftSideEquation3(Expression value) {
        Expression old = leftSideEquation3;
        leftSideEquation3 = value;
        notifyChange( SystemSlot.LeftSideEquation3.ordinal(), leftSideEquation3, old );
    }

    public void setResultX(Expression value) {
        Expression old = resultX;
        resultX = value;
        notifyChange( SystemSlot.ResultX.ordinal(), resultX, old );
    }

    public void setResultY(Expression value) {
        Expression old = resultY;
        resultY = value;
        notifyChange( SystemSlot.ResultY.ordinal(), resultY, old );
    }

    public void setResultZ(Expression value) {
        Expression old = resultZ;
        resultZ = value;
        notifyChange( SystemSlot.ResultZ.ordinal(), resultZ, old );
    }

    public void setRightSideEquation1(Expression value) {
        Expression old = rightSideEquation1;
        rightSideEquation1 = value;
        notifyChange( SystemSlot.RightSideEquation1.ordinal(), rightSideEquation1, old );
    }

    public void setRightSideEquation2(Expression value) {
        Expression old = rightSideEquation2;
        rightSideEquation2 = value;
        notifyChange( SystemSlot.RightSideEquation2.ordinal(), rightSideEquation2, old );
    }

    /**
     * Uses the given labels with no custom names.
     */
    public LinearSystem(final boolean enableX3, final SolutionSteps labels) {
        this( enableX3, labels, null );
    }

    /**
     * Stores without notifyChange, for places that write a batch of values before one
     * recomputation: the nested system in solveMixed and resetCaches. Slots without a case are
     * ignored.
     */
    @Override
    public void setCellValue(int index, Expression value) {
        SystemSlot slot = SystemSlot.values()[index];
        switch( slot ) {
            case CoefficientX1:
                coefficientX1 = value;
                return;
            case CoefficientX2:
                coefficientX2 = value;
                return;
            case CoefficientX3:
                coefficientX3 = value;
                return;
            case CoefficientY1:
                coefficientY1 = value;
                return;
            case CoefficientY2:
                coefficientY2 = value;
                return;
            case CoefficientY3:
                coefficientY3 = value;
                return;
            case CoefficientZ1:
                coefficientZ1 = value;
                return;
            case CoefficientZ2:
                coefficientZ2 = value;
                return;
            case CoefficientZ3:
                coefficientZ3 = value;
                return;
            case Constant1:
                constant1 = value;
                return;
            case Constant2:
                constant2 = value;
                return;
            case Constant3:
                constant3 = value;
                return;
            case ResultX:
                resultX = value;
                return;
            case ResultY:
                resultY = value;
                return;
            case ResultZ:
                resultZ = value;
                return;
            case LeftSideEquation1:
                leftSideEquation1 = value;
                return;
            case LeftSideEquation2:
                leftSideEquation2 = value;
                return;
            case LeftSideEquation3:
                leftSideEquation3 = value;
                return;
            case RightSideEquation1:
                rightSideEquation1 = value;
                return;
            case RightSideEquation2:
                rightSideEquation2 = value;
                return;
            case RightSideEquation3:
                rightSideEquation3 = value;
                return;
            default:
                return;
        }
    }

    /**
     * Builds a report for one candidate value without storing it. Coefficients and constants that
     * overflow are refused. A zero is refused when the fields each case reads, all from one
     * equation, are already zero. The degree cases refuse nonlinear input. A null value gets a
     * report with no message.
     */
    @Override
    protected Report checkCell(int index, Expression value) {
        SystemSlot slot = SystemSlot.values()[index];
        // The report starts with the cell's hints from cells, and is returned with no message when
        // every test passes.
        Report report = new Report( index, cells.getHints( index ) );
        if( value != null ) {
            Range number = new Range( value.getValue() );
            // A coefficient or constant whose numeric value overflows is refused at once, before
            // the zero checks.
            if( !isEquationSlot( slot ) && MathUtils.isOverflow( number.getValue() ) ) {
                report.addMessage( new TypedText( TypedText.Status.Error, Translator.translate("Niepoprawna warto\u015b\u0107") ) );
                return report;
            }
            // A zero here would leave a whole row or column of coefficients at zero
            boolean allZero = false;
            int ordinal = slot.ordinal();
            switch( ordinal ) {
                // Case 0 reads coefficientY1 and coefficientZ1, or only y1 with two unknowns, so
                // entering 0 while those are already 0 is refused. A field that is still null
                // turns the check off.
                case 0:
                    if( threeVariables ) {
                        allZero = coefficientY1 != null && coefficientZ1 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                                && MathUtils.isApproxEqual( coefficientY1.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ1.getValue(), 0.0 );
                    } else {
                        allZero = coefficientY1 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientY1.getValue(), 0.0 );
                    }
                    break;
                case 1:
                    if( threeVariables ) {
                        allZero = coefficientY2 != null && coefficientZ2 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                                && MathUtils.isApproxEqual( coefficientY2.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ2.getValue(), 0.0 );
                    } else {
                        allZero = coefficientY2 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientY2.getValue(), 0.0 );
                    }
                    break;
                case 2:
                    // Ordinals 2, 5, 6, 7 and 8 are checked only with three unknowns.
                    allZero = threeVariables && coefficientY3 != null && coefficientZ3 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                            && MathUtils.isApproxEqual( coefficientY3.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ3.getValue(), 0.0 );
                    break;
                case 3:
                    if( threeVariables ) {
                        allZero = coefficientX1 != null && coefficientZ1 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                                && MathUtils.isApproxEqual( coefficientX1.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ1.getValue(), 0.0 );
                    } else {
                        allZero = coefficientX1 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientX1.getValue(), 0.0 );
                    }
                    break;
                case 4:
                    if( threeVariables ) {
                        allZero = coefficientX2 != null && coefficientZ2 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                                && MathUtils.isApproxEqual( coefficientX2.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ2.getValue(), 0.0 );
                    } else {
                        allZero = coefficientX2 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientX2.getValue(), 0.0 );
                    }
                    break;
                case 5:
                    allZero = threeVariables && coefficientX3 != null && coefficientZ3 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                            && MathUtils.isApproxEqual( coefficientX3.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientZ3.getValue(), 0.0 );
                    break;
                case 6:
                    allZero = threeVariables && coefficientY1 != null && coefficientX1 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                            && MathUtils.isApproxEqual( coefficientY1.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientX1.getValue(), 0.0 );
                    break;
                case 7:
                    allZero = threeVariables && coefficientY2 != null && coefficientX2 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                            && MathUtils.isApproxEqual( coefficientY2.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientX2.getValue(), 0.0 );
                    break;
                case 8:
                    allZero = threeVariables && coefficientY3 != null && coefficientX3 != null && MathUtils.isApproxEqual( number.getValue(), 0.0 )
                            && MathUtils.isApproxEqual( coefficientY3.getValue(), 0.0 ) && MathUtils.isApproxEqual( coefficientX3.getValue(), 0.0 );
                    break;
                // The degree test runs for ordinals 15 to 20 only. It refuses a value whose degree
                // in x or y, or in z in three-variable mode, exceeds 1 according to
                // DimensionKey.hasAllowedPowers.
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    // Only linear equations are accepted
                    if( !( DimensionKey.hasAllowedPowers( value, "x", new Fraction(1L) ) && DimensionKey.hasAllowedPowers( value, "y", new Fraction(1L) )
                            && ( !threeVariables || DimensionKey.hasAllowedPowers( value, "z", new Fraction(1L) ) ) ) ) {
                        report.addMessage( new TypedText( TypedText.Status.Error, Translator.translate("Niepoprawne r\u00f3wnanie") ) );
                    }
                    break;
                default:
                    break;
            }
            // The message is formatted with 0 as its argument.
            if( allZero ) {
                report.addMessage( new TypedText( TypedText.Status.Error,
                        String.format( Translator.translate("Warto\u015b\u0107 musi by\u0107 r\u00f3\u017cna od %s"), Integer.valueOf(0) ) ) );
            }
        }
        return report;
    }

    public void setLeftSideEquation2(Expression value) {
        Expression old = leftSideEquation2;
        leftSideEquation2 = value;
        notifyChange( SystemSlot.LeftSideEquation2.ordinal(), leftSideEquation2, old );
    }

    /**
     * cells and labels are assigned before the formatter is built, because the formatter receives
     * both.
     */
    public LinearSystem(final boolean enableX3, final SolutionSteps labels, final LinkedHashMap<Integer, String> customNames) {
        threeVariables = enableX3;
        this.cells = labels;
        this.labels = customNames;
        builder = new EquationFormatter( this.cells, this.labels, threeVariables );
    }

    /**
     * Accepts or refuses one input. recalculateCell and evaluateCell come from the base class. If
     * the report has errors, the value is not stored and the report is returned. Otherwise the
     * notifying setter stores the value and null is returned, so null means accepted.
     */
    @Override
    public Report validateCell(int index, Expression value) {
        SystemSlot slot = SystemSlot.values()[index];
        recalculateCell( index );
        Report report = evaluateCell( index, value );
        if( report.hasErrors() ) {
            return report;
        }
        switch( slot ) {
            case CoefficientX1:
                setCoefficientX1( value );
                return null;
            case CoefficientX2:
                setCoefficientX2( value );
                return null;
            case CoefficientX3:
                setCoefficientX3( value );
                return null;
            case CoefficientY1:
                setCoefficientY1( value );
                return null;
            case CoefficientY2:
                setCoefficientY2( value );
                return null;
            case CoefficientY3:
                setCoefficientY3( value );
                return null;
            case CoefficientZ1:
                setCoefficientZ1( value );
                return null;
            case CoefficientZ2:
                setCoefficientZ2( value );
                return null;
            case CoefficientZ3:
                setCoefficientZ3( value );
                return null;
            case Constant1:
                setConstant1( value );
                return null;
            case Constant2:
                setConstant2( value );
                return null;
            case Constant3:
                setConstant3( value );
                return null;
            case ResultX:
                setResultX( value );
                return null;
            case ResultY:
                setResultY( value );
                return null;
            case ResultZ:
                setResultZ( value );
                return null;
            case LeftSideEquation1:
                setLeftSideEquation1( value );
                return null;
            case LeftSideEquation2:
                setLeftSideEquation2( value );
                return null;
            case LeftSideEquation3:
                setLeftSideEquation3( value );
                return null;
            case RightSideEquation1:
                setRightSideEquation1( value );
                return null;
            case RightSideEquation2:
                setRightSideEquation2( value );
                return null;
            case RightSideEquation3:
                setRightSideEquation3( value );
                return null;
            default:
                return null;
        }
    }

    /**
     * Text of one equation for input row 1 to 3, with each value not yet entered shown as a
     * labelled variable. The z term is included only with three unknowns.
     */
    public String[] addActiveId(int row) {
        SystemSlot slotX = null;
        SystemSlot slotY;
        SystemSlot slotZ;
        SystemSlot slotConstant;
        if( row == 1 ) {
            slotX = SystemSlot.CoefficientX1;
            slotY = SystemSlot.CoefficientY1;
            slotZ = SystemSlot.CoefficientZ1;
            slotConstant = SystemSlot.Constant1;
        } else if( row == 2 ) {
            slotX = SystemSlot.CoefficientX2;
            slotY = SystemSlot.CoefficientY2;
            slotZ = SystemSlot.CoefficientZ2;
            slotConstant = SystemSlot.Constant2;
        } else if( row == 3 ) {
            slotX = SystemSlot.CoefficientX3;
            slotY = SystemSlot.CoefficientY3;
            slotZ = SystemSlot.CoefficientZ3;
            slotConstant = SystemSlot.Constant3;
        } else {
            slotY = null;
            slotZ = null;
            slotConstant = null;
        }
        // Missing values are shown as named placeholders
        Expression valueX = getCellValue( slotX.ordinal() );
        if( valueX == null ) {
            Variable placeholder = new Variable( "a" );
            valueX = placeholder;
            placeholder.setLabel( cells.getLabel( slotX.ordinal() ) );
        }
        VariableTerm termX = new VariableTerm( slotX, valueX, builder.getXNames() );
        Expression valueY = getCellValue( slotY.ordinal() );
        if( valueY == null ) {
            Variable placeholder = new Variable( "b" );
            valueY = placeholder;
            placeholder.setLabel( cells.getLabel( slotY.ordinal() ) );
        }
        VariableTerm termY = new VariableTerm( slotY, valueY, builder.getYNames() );
        Expression valueConstant = getCellValue( slotConstant.ordinal() );
        if( valueConstant == null ) {
            Variable placeholder = new Variable( "d" );
            valueConstant = placeholder;
            placeholder.setLabel( cells.getLabel( slotConstant.ordinal() ) );
        }
        if( threeVariables ) {
            Expression valueZ = getCellValue( slotZ.ordinal() );
            if( valueZ == null ) {
                Variable placeholder = new Variable( "c" );
                valueZ = placeholder;
                placeholder.setLabel( cells.getLabel( slotZ.ordinal() ) );
            }
            VariableTerm termZ = new VariableTerm( slotZ, valueZ, builder.getZNames() );
            return builder.formatPair( Expression2.sumOfThree( termX.getTerm(), termY.getTerm(), termZ.getTerm() ).toStrings(), valueConstant.toStrings() );
        }
        return builder.formatPair( Expression2.addTerms( termX.getTerm(), termY.getTerm() ).toStrings(), valueConstant.toStrings() );
    }

    /**
     * Slot ordinals of one row's cells. The z slot is included for rows 1 and 2 only with three
     * unknowns, while row 3 lists it in either mode. Any other row gives an empty list.
     */
    public ArrayList<Integer> removeActiveId(int row) {
        ArrayList<Integer> list = new ArrayList<>();
        if( row == 1 ) {
            list.add( Integer.valueOf( SystemSlot.CoefficientX1.ordinal() ) );
            list.add( Integer.valueOf( SystemSlot.CoefficientY1.ordinal() ) );
            if( threeVariables ) {
                list.add( Integer.valueOf( SystemSlot.CoefficientZ1.ordinal() ) );
            }
            list.add( Integer.valueOf( SystemSlot.Constant1.ordinal() ) );
        } else if( row == 2 ) {
            list.add( Integer.valueOf( SystemSlot.CoefficientX2.ordinal() ) );
            list.add( Integer.valueOf( SystemSlot.CoefficientY2.ordinal() ) );
            if( threeVariables ) {
                list.add( Integer.valueOf( SystemSlot.CoefficientZ2.ordinal() ) );
            }
            list.add( Integer.valueOf( SystemSlot.Constant2.ordinal() ) );
        } else if( row == 3 ) {
            list.add( Integer.valueOf( SystemSlot.CoefficientX3.ordinal() ) );
            list.add( Integer.valueOf( SystemSlot.CoefficientY3.ordinal() ) );
            list.add( Integer.valueOf( SystemSlot.CoefficientZ3.ordinal() ) );
            list.add( Integer.valueOf( SystemSlot.Constant3.ordinal() ) );
        }
        return list;
    }

    /**
     * Translated title for a SolvingMethod code, or null for an unknown code.
     */
    public String methodTitle(int code) {
        if( code == SolvingMethod.BySubstitution.getCode() ) {
            return Translator.translate("Metoda podstawienia");
        }
        if( code == SolvingMethod.ByOpposite.getCode() ) {
            return Translator.translate("Metoda przeciwnych wsp\u00f3\u0142czynnik\u00f3w");
        }
        if( code == SolvingMethod.ByDeterminants.getCode() ) {
            return Translator.translate("Metoda wyznacznik\u00f3w");
        }
        if( code == SolvingMethod.Graphical.getCode() ) {
            return Translator.translate("Metoda graficzna");
        }
        if( code == SolvingMethod.Mixed.getCode() ) {
            return Translator.translate("Rozwi\u0105zanie");
        }
        return null;
    }

    /**
     * Same row rule as addActiveId. z is required only with three variables.
     */
    public boolean isRowComplete(int row) {
        SystemSlot slotX = null;
        SystemSlot slotY;
        SystemSlot slotZ;
        SystemSlot slotConstant;
        if( row == 1 ) {
            slotX = SystemSlot.CoefficientX1;
            slotY = SystemSlot.CoefficientY1;
            slotZ = SystemSlot.CoefficientZ1;
            slotConstant = SystemSlot.Constant1;
        } else if( row == 2 ) {
            slotX = SystemSlot.CoefficientX2;
            slotY = SystemSlot.CoefficientY2;
            slotZ = SystemSlot.CoefficientZ2;
            slotConstant = SystemSlot.Constant2;
        } else if( row == 3 ) {
            slotX = SystemSlot.CoefficientX3;
            slotY = SystemSlot.CoefficientY3;
            slotZ = SystemSlot.CoefficientZ3;
            slotConstant = SystemSlot.Constant3;
        } else {
            slotY = null;
            slotZ = null;
            slotConstant = null;
        }
        return !( getCellValue( slotX.ordinal() ) == null || getCellValue( slotY.ordinal() ) == null || getCellValue( slotConstant.ordinal() ) == null
                || threeVariables && getCellValue( slotZ.ordinal() ) == null );
    }

    /**
     * Each derived field (pendingIds from the base class) is nulled through setCellValue, so no
     * change is notified. Its text is cleared only when present, before the base class runs.
     */
    @Override
    public void resetCaches() {
        for( Integer field : pendingIds ) {
            int index = field;
            setCellValue( index, null );
            if( getCellData( index ) != null ) {
                setCellTexts( index, (String[]) null );
            }
        }
        super.resetCaches();
    }

    /**
     * Recomputes everything from the current fields. nodes is replaced; then, for the active size,
     * the determinants are computed before any solve method, since every solve method reads the
     * determinant and result fields. Each method's node is then copied into a titled group, in
     * display order. Nothing is added while isEnabled is false.
     */
    @Override
    protected void onChanged() {
        recalculateAll();
        nodes = new ArrayList<>();
        if( isEnabled() ) {
            if( threeVariables ) {
                ItemGroup mixed = new ItemGroup();
                // solveMixed needs these results, and the nested system it creates runs its own
                // onChanged during this call.
                computeDeterminants3();
                solveMixed();
                mixed.setTitle( Translator.translate("Rozwi\u0105zanie") );
                mixed.addAll( getCalculationNode( SolvingMethod.Mixed.getCode() ) );
                nodes.add( mixed );
                solveByDeterminants3();
                ItemGroup byDeterminants = new ItemGroup();
                byDeterminants.setTitle( Translator.translate("Metoda wyznacznik\u00f3w") );
                byDeterminants.addAll( getCalculationNode( SolvingMethod.ByDeterminants.getCode() ) );
                nodes.add( byDeterminants );
            } else {
                ItemGroup bySubstitution = new ItemGroup();
                computeDeterminants2();
                solveBySubstitution();
                bySubstitution.setTitle( Translator.translate("Metoda podstawienia") );
                bySubstitution.addAll( getCalculationNode( SolvingMethod.BySubstitution.getCode() ) );
                nodes.add( bySubstitution );
                solveByOpposite();
                ItemGroup byOpposite = new ItemGroup();
                byOpposite.setTitle( Translator.translate("Metoda przeciwnych wsp\u00f3\u0142czynnik\u00f3w") );
                byOpposite.addAll( getCalculationNode( SolvingMethod.ByOpposite.getCode() ) );
                nodes.add( byOpposite );
                solveByDeterminants2();
                ItemGroup byDeterminants = new ItemGroup();
                byDeterminants.setTitle( Translator.translate("Metoda wyznacznik\u00f3w") );
                byDeterminants.addAll( getCalculationNode( SolvingMethod.ByDeterminants.getCode() ) );
                nodes.add( byDeterminants );
                solveGraphically();
                ItemGroup graphical = new ItemGroup();
                graphical.setTitle( Translator.translate("Metoda graficzna") );
                graphical.addAll( getCalculationNode( SolvingMethod.Graphical.getCode() ) );
                nodes.add( graphical );
            }
        }
    }

    /**
     * Builds two reference groups with the general templates for two and three unknowns. Each
     * holds the system, each determinant's matrix and expansion, the condition D ≠ 0, the result
     * formulas and both verdict conditions with their messages.
     */
    @Override
    public ArrayList<ItemGroup> getExtraNodes() {
        ArrayList<ItemGroup> list = new ArrayList<>();
        ItemGroup twoVariables = new ItemGroup();
        twoVariables.setTitle( Translator.translate("Dwie niewiadome") );
        twoVariables.append( new Item( builder.formatTwoLines( builder.equationTemplate( 1, false ).toStrings(), builder.equationTemplate( 2, false ).toStrings() ), 1 ) );
        twoVariables.append( new Item( builder.matrixTemplate2( EquationFormatter.Variable.Main.ordinal() ) ) );
        twoVariables.append( new Item( builder.expansionTemplate2( EquationFormatter.Variable.Main.ordinal() ), 1 ) );
        twoVariables.append( new Item( builder.matrixTemplate2( EquationFormatter.Variable.X.ordinal() ) ) );
        twoVariables.append( new Item( builder.expansionTemplate2( EquationFormatter.Variable.X.ordinal() ), 1 ) );
        twoVariables.append( new Item( builder.matrixTemplate2( EquationFormatter.Variable.Y.ordinal() ) ) );
        twoVariables.append( new Item( builder.expansionTemplate2( EquationFormatter.Variable.Y.ordinal() ), 1 ) );
        ArrayList<String> condition = new ArrayList<>();
        condition.add( Translator.translate("Dla ") );
        String[] relation = builder.formatRelation( builder.getDeterminantNames( EquationFormatter.Variable.Main.ordinal() ), new RationalExpr(0L), null, false, Relation.NotEqual );
        // The condition line is a translated prefix followed by the relation strings for D ≠ 0.
        // The same array is reused in the three-unknown group.
        for( int i = 0; i <= relation.length - 1; i++ ) {
            condition.add( relation[i] );
        }
        String[] conditionLine = new String[condition.size()];
        condition.toArray( conditionLine );
        twoVariables.append( new Item( conditionLine ) );
        twoVariables.append( new Item( builder.formatResultFormula( SystemSlot.ResultX.ordinal() ) ) );
        twoVariables.append( new Item( builder.formatResultFormula( SystemSlot.ResultY.ordinal() ), 1 ) );
        twoVariables.append( new Item( builder.formatNoSolutionCondition( false ) ) );
        twoVariables.append( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 1 ) );
        twoVariables.append( new Item( builder.formatInfiniteCondition( false ) ) );
        twoVariables.append( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") } ) );
        list.add( twoVariables );
        ItemGroup threeVariablesGroup = new ItemGroup();
        threeVariablesGroup.setTitle( Translator.translate("Trzy niewiadome") );
        threeVariablesGroup.append( new Item( builder.formatThreeLines( builder.equationTemplate( 1, true ).toStrings(), builder.equationTemplate( 2, true ).toStrings(), builder.equationTemplate( 3, true ).toStrings() ), 1 ) );
        threeVariablesGroup.append( new Item( builder.matrixTemplate3( EquationFormatter.Variable.Main.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.expansionTemplate3( EquationFormatter.Variable.Main.ordinal() ), 1 ) );
        threeVariablesGroup.append( new Item( builder.matrixTemplate3( EquationFormatter.Variable.X.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.expansionTemplate3( EquationFormatter.Variable.X.ordinal() ), 1 ) );
        threeVariablesGroup.append( new Item( builder.matrixTemplate3( EquationFormatter.Variable.Y.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.expansionTemplate3( EquationFormatter.Variable.Y.ordinal() ), 1 ) );
        threeVariablesGroup.append( new Item( builder.matrixTemplate3( EquationFormatter.Variable.Z.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.expansionTemplate3( EquationFormatter.Variable.Z.ordinal() ), 1 ) );
        threeVariablesGroup.append( new Item( conditionLine ) );
        threeVariablesGroup.append( new Item( builder.formatResultFormula( SystemSlot.ResultX.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.formatResultFormula( SystemSlot.ResultY.ordinal() ) ) );
        threeVariablesGroup.append( new Item( builder.formatResultFormula( SystemSlot.ResultZ.ordinal() ), 1 ) );
        threeVariablesGroup.append( new Item( builder.formatNoSolutionCondition( true ) ) );
        threeVariablesGroup.append( new Item( new String[]{ Translator.translate("Brak rozwi\u0105za\u0144") }, 1 ) );
        threeVariablesGroup.append( new Item( builder.formatInfiniteCondition( true ) ) );
        threeVariablesGroup.append( new Item( new String[]{ Translator.translate("Niesko\u0144czenie wiele rozwi\u0105za\u0144") } ) );
        list.add( threeVariablesGroup );
        return list;
    }

    /**
     * The graphical method applies only to two unknowns with a filled system.
     */
    public boolean isGraphicalAvailable() {
        return !threeVariables && isEnabled();
    }

    /**
     * Reads through the public getters, and unknown slots give null.
     */
    @Override
    public Expression getCellValue(int index) {
        SystemSlot slot = SystemSlot.values()[index];
        switch( slot ) {
            case CoefficientX1:
                return getCoefficientX1();
            case CoefficientX2:
                return getCoefficientX2();
            case CoefficientX3:
                return getCoefficientX3();
            case CoefficientY1:
                return getCoefficientY1();
            case CoefficientY2:
                return getCoefficientY2();
            case CoefficientY3:
                return getCoefficientY3();
            case CoefficientZ1:
                return getCoefficientZ1();
            case CoefficientZ2:
                return getCoefficientZ2();
            case CoefficientZ3:
                return getCoefficientZ3();
            case Constant1:
                return getConstant1();
            case Constant2:
                return getConstant2();
            case Constant3:
                return getConstant3();
            case ResultX:
                return getResultX();
            case ResultY:
                return getResultY();
            case ResultZ:
                return getResultZ();
            case LeftSideEquation1:
                return getLeftSideEquation1();
            case LeftSideEquation2:
                return getLeftSideEquation2();
            case LeftSideEquation3:
                return getLeftSideEquation3();
            case RightSideEquation1:
                return getRightSideEquation1();
            case RightSideEquation2:
                return getRightSideEquation2();
            case RightSideEquation3:
                return getRightSideEquation3();
            default:
                return null;
        }
    }

    /**
     * The six equation-side slots, which checkCell spares from the overflow test.
     */
    private boolean isEquationSlot(SystemSlot slot) {
        return slot == SystemSlot.LeftSideEquation1 || slot == SystemSlot.LeftSideEquation2 || slot == SystemSlot.LeftSideEquation3
                || slot == SystemSlot.RightSideEquation1 || slot == SystemSlot.RightSideEquation2 || slot == SystemSlot.RightSideEquation3;
    }

    /**
     * Fills the four empty two-variable terms from the current fields and names. Each two-variable
     * method calls it right after creating them.
     */
    private void initTwoVariableTerms(VariableTerm termX1, VariableTerm termY1, VariableTerm termX2, VariableTerm termY2) {
        termX1.init( SystemSlot.CoefficientX1, coefficientX1, builder.getXNames() );
        termY1.init( SystemSlot.CoefficientY1, coefficientY1, builder.getYNames() );
        termX2.init( SystemSlot.CoefficientX2, coefficientX2, builder.getXNames() );
        termY2.init( SystemSlot.CoefficientY2, coefficientY2, builder.getYNames() );
    }

    /**
     * Constant of row 1 to 3, or null for any other row; solveMixed passes the pivot row.
     */
    private Expression getConstant(short row) {
        if( row == 1 ) {
            return constant1;
        }
        if( row == 2 ) {
            return constant2;
        }
        if( row == 3 ) {
            return constant3;
        }
        return null;
    }

    /**
     * A system counts as filled when every coefficient and constant field its size needs is set,
     * or, through hasAllCoefficients, when all equation-side fields are set. Every solve and
     * determinant method returns early while this is false.
     */
    @Override
    public boolean isEnabled() {
        if( threeVariables ) {
            return coefficientX1 != null && coefficientX2 != null && coefficientX3 != null && coefficientY1 != null && coefficientY2 != null
                    && coefficientY3 != null && constant1 != null && constant2 != null && constant3 != null && coefficientZ1 != null
                    && coefficientZ2 != null && coefficientZ3 != null || hasAllCoefficients();
        }
        return coefficientX1 != null && coefficientX2 != null && coefficientY1 != null && coefficientY2 != null && constant1 != null
                && constant2 != null || hasAllCoefficients();
    }

    /**
     * Codes that key the calculation nodes and methodTitle. They are spaced by 1000 and must stay
     * distinct.
     */
    public enum SolvingMethod {
        ByOpposite(1000),
        BySubstitution(2000),
        ByDeterminants(3000),
        Graphical(4000),
        Mixed(5000);

        private int code;

        SolvingMethod(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
