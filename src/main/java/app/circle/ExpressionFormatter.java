package app.circle;

import app.core.FormattedRow;
import app.core.Relation;
import app.core.SolutionSteps;
import app.core.expr.Expression;
import app.core.expr.Expression2.Operator;
import app.core.expr.ExpressionEditor;
import app.core.expr.ExpressionTags;
import app.core.expr.MathUtils;
import app.core.expr.TokenSpan;
import app.i18n.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Klasa ExpressionFormatter to podklasa klasy ExpressionFormatter, która dostarcza dodatkowe metody do formatowania wyrażeń.
 */
public class ExpressionFormatter extends app.core.ExpressionFormatter {

    /**
     * Slots 0 to 3 of the steps hold the translated labels e, x, y and z, which formatExpression
     * hands to ExpressionEditor.
     */
    public ExpressionFormatter () {
        SolutionSteps labels = new SolutionSteps();
        labels.setLines(0, new String []{ Translator.translate("e") });
        labels.setLines(1, new String []{ Translator.translate("x") });
        labels.setLines(2, new String []{ Translator.translate("y") });
        labels.setLines(3, new String []{ Translator.translate("z") });

        steps = labels;
        initMessages();
    }


    /**
     * Only message key 0 is defined, and LinkedHashMap keeps insertion order for callers that
     * iterate the messages.
     */
    private void initMessages() {
        LinkedHashMap <Integer, String> map = new LinkedHashMap<>();
        map.put(0, Translator.translate("Wprowadź wyrażenie"));

        labels = map;
    }


    /**
     * Ta metoda formatuje wyrażenie.
     * @param left The left side of the expression tree.
     * @param right The right side of the expression tree.
     * @param relation The relation between both sides.
     * @param constraint Any constraint to be added to the expression tree.
     * @param constraintOperator Any operator to be added to the constraint.
     * @return A formatted expression tree.
     */
    public FormattedRow formatOperation(Expression left, Expression right, Relation relation, Expression constraint, Operator constraintOperator) {
        ExpressionEditor editor = new ExpressionEditor(steps);

        // The integer arguments tie tokens to the keys of the map given to buildWithValues: 0 is
        // the left side, 1 is the right side after the relation symbol, and 2 is the constraint.
        editor.addTokenWithPolicy("", 0, TokenSpan.BracketPolicy.NotDisplay);
        editor.addTokenWithPolicy(app.core.ExpressionFormatter.operatorSymbol(relation), 1, TokenSpan.BracketPolicy.NotDisplay);

        // A constraint approximately equal to 1 is shown only with Addition, so "* 1" and ": 1"
        // never appear.
        if (constraint != null && (!MathUtils.isApproxEqual (constraint.getValue(), 1) || constraintOperator == Operator.Addition)) {
            editor.addToken(" ");
            editor.addToken("//");

            // Operators other than Division and Multiplication render as
            // ExpressionTags.doubleMinus.
            if (constraintOperator == Operator.Division)
                editor.addTokenWithPolicy(":", 2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
            else
                if (constraintOperator == Operator.Multiplication)
                    editor.addTokenWithPolicy("*", 2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
                else
                    editor.addTokenWithPolicy(ExpressionTags.doubleMinus, 2, TokenSpan.BracketPolicy.IfNotSimpleOrRoot);
        }

        // The map stays null when left, right and constraint are all null.
        HashMap<Integer, Expression> map = null;

        if (left != null || right != null || constraint != null) {
            map = new HashMap<Integer, Expression>();

            if (left != null)
                map.put(0, left);

            if (right != null)
                map.put(1, right);

            // Key 2 is filled even when the constraint token was left out above.
            if (constraint != null) {
                map.put(2, constraint);
            }
        }

        return editor.buildWithValues(map);
    }

    /**
     * left, the relation and right, e.g. 2x - 4 > 0.
     */
    public String[] formatRelation(String[] left, String[] right, Relation relation) {
        return formatLinesRelation(left, right, relation);
    }

    public String[] formatStrings(String[] left, String[] right, Relation relation) {
        return formatLinesRelation(left, right, relation);
    }

    /**
     * Ta metoda pobiera mapę etykiet dla komunikatów w wyrażeniu.
     * @return A map containing labels for the expression messages.
     */
    public LinkedHashMap<Integer, String> getMessages() {
        return labels ;
    }

}
