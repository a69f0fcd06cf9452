package NaN.ExpressionPresentation;

import app.core.Relation;
import app.core.RelationText;

import java.util.Arrays;

/**
 * Class - function that holds method to split tokens into two sides and operator. Tokens array must be properly constructed.
 * In case of error, EquationSplit object will have isValid property = false.
 */

public class EquationSplitter {

    /**
     * Splits equation tokens into two sides and operator between them. Tokens array must be properly constructed.
     * In case of error, EquationSplit object will have isValid property = false.
     * @param exp Tokens to split.
     * @return Split result.
     */
    public static EquationSplit split(String[] exp){
        // Only the first relation token splits the array. For ["x","+","1","=","3"], operPos is 3,
        // left is ["x","+","1"], right is ["3"], and any later relation stays in right.
        int operPos=indexOfOperator(exp);
        if (operPos==-1){
            return new EquationSplit();
        }
        String[] xl=Arrays.copyOfRange(exp, 0, operPos);
        String[] xr=Arrays.copyOfRange(exp,operPos+1,exp.length);
        Relation rel=RelationText.parseRelation(exp[operPos]);
        return new EquationSplit(xl, xr,rel);
    }

    /**
     * @param exp Tokens array to search for operator in.
     * @return Operator index in array or -1 if not found.
     */
    private static int indexOfOperator(String[] exp){
        for (int i=0;i<exp.length;i++){
            // The test is a substring match, so a whole token such as "<=" also counts as a
            // relation. The empty token is excluded because contains("") is always true. exp and
            // its elements must not be null.
            if ((!exp[i].equals(""))&&"<=>\u2264\u2265".contains(exp[i])){
                return i;
            }
        }
        return -1;
    }
}
