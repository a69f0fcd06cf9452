/*
 * Builds a FormattedRow from a reusable token template that has numbered slots. Tokens are
 * appended through the add and append methods. Giving a slot number other than -1 records a
 * TokenSpan at the current token count, so the slot sits right after those tokens.
 * buildSubstituted fills each slot in the order added, with a supplied Expression's tokens or the
 * SolutionSteps lines for that slot, bracketing per the span's policy. It then copies the result
 * and removes every insertion, so the shared tokens and spans can be built again.
 */
package app.core.expr;

import app.core.Cell;
import app.core.FormattedRow;
import app.core.SolutionSteps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ExpressionEditor {
    ArrayList<String> tokens;
    ArrayList<TokenSpan> ranges=new ArrayList<TokenSpan>();
    SolutionSteps formatter;
    /**
     * -1 leaves the row without an index; loadParsed replaces it with the cell's kind.
     */
    int cursor = -1;

    public ExpressionEditor(SolutionSteps formatter){
        new LinkedHashMap<>();
        this.formatter=formatter;
        tokens = new ArrayList<String>();
    }

    public FormattedRow build(){
        return buildWithValues(null);
    }

    public FormattedRow build(HashMap<Integer, Expression> values){ return buildWithValues(values); }

    public FormattedRow buildWithValues(HashMap<Integer, Expression> values){
        return buildSubstituted(values, true);
    }

    /**
     * indexed adds each span's slot number to the row in span order; a null map or a missing key
     * makes that slot fall back to the formatter's lines.
     */
    public FormattedRow buildSubstituted(HashMap<Integer, Expression> values, boolean indexed) {
        FormattedRow result = new FormattedRow();

        if (cursor > -1) result.setIndex(cursor);
        int sign, start, end, diff = 0;
        ArrayList<String> template = new ArrayList<String>(tokens);

        // Spans are in ascending start order because each is recorded at the token count when
        // added, so diff, the count inserted so far, shifts every later start to its current
        // position.
        for (TokenSpan span : ranges) {
            sign = 1;
            if (indexed) result.addIndex(span.getIndex());
            start = span.getStart();
            end = start;

            TokenSpan.BracketPolicy policy = span.getBracketPolicy();
            if (values != null && values.containsKey(span.getIndex())) {
                Expression n = values.get(span.getIndex());
                ArrayList<String> valueTokens = n.getTokens();

                // A span's start is just past the tokens added with it, so this reads the last of
                // them, e.g. start 2 with diff 0 reads tokens[1].
                int index = span.getStart() + diff - 1;
                if (tokens.get(index).trim().equals(ExpressionTags.doubleMinus)) {
                    // A double-minus marker becomes "+" and the value's leading "-" is dropped
                    // when the value is a negative odd power, with no brackets; otherwise it is
                    // shown as a plain "-" and the bracket test below still applies.
                    if (Expression2.hasNegativeOddPower(n) && valueTokens.get(0).trim().equals("-")) {
                        tokens.set(index, "+");
                        valueTokens.remove(0);
                        sign = 0;
                    } else {
                        tokens.set(index, "-");
                        sign = 1;
                    }
                }
                // Example: template ["2","*"] with slot 0 at start 2, value tokens ["-","3"],
                // policy IfNotNaturalOrPI and isNonNegativeUnit false gives
                // ["2","*","(","-","3",")"], with diff 4 and end 6.
                if (sign == 1 && (policy == TokenSpan.BracketPolicy.IfNotSimple && !Expression2.isPositiveUnitPower(n) ||
                        policy == TokenSpan.BracketPolicy.IfNotSimpleOrRoot && !Expression2.isPositiveUnitPower(n) && !Expression2.isFractionalPower(n) && !Expression2.isSimpleTerm(n) ||
                        policy == TokenSpan.BracketPolicy.IfNotNaturalOrPI && !Expression2.isNonNegativeUnit(n))) {
                    tokens.add(span.getStart() + diff, ")");
                    tokens.addAll(span.getStart() + diff, valueTokens);
                    tokens.add(span.getStart() + diff, "(");
                    diff += valueTokens.size();
                    end += valueTokens.size() + 2;
                    diff += 2;
                } else {
                    tokens.addAll(span.getStart() + diff, valueTokens);
                    diff += valueTokens.size();
                    end += valueTokens.size();
                }
            } else {
                // Without a value the lines are bracketed only when there are several and they are
                // not a subscript, not colour-tagged, not already enclosed in brackets, and not a
                // root under IfNotSimpleOrRoot.
                String[] lines = formatter.getLines(span.getIndex());

                sign=0;
                if(policy!=TokenSpan.BracketPolicy.NotDisplay && lines.length > 1 &&
                		!ExpressionTags.subTag.equals(lines[1]) && !"<color>".equals(lines[0]) && (!lines[0].trim().equals("(") || !lines[lines.length - 1].trim().equals(")")) &&
                		!(policy==TokenSpan.BracketPolicy.IfNotSimpleOrRoot &&  lines[0].trim().equals(ExpressionTags.sqrtTag))
                		) sign = 1;

                if (sign == 1) {
                    tokens.add(span.getStart() + diff, "(");
                    diff++;
                    end++;
                }
                for (String line : lines) {
                    tokens.add(span.getStart() + diff, line);
                    diff++;
                    end++;
                }
                if (sign == 1) {
                    tokens.add(span.getStart() + diff, ")");
                    diff++;
                    end++;
                }
            }
            // end counts from the unshifted start, which the removal loop below relies on.
            span.setEnd(end);
        }

        // The snapshot is taken before removal, so the row keeps the substituted tokens.
        String[] outsides = new String[tokens.size()];
        tokens.toArray(outsides);

        // remove the inserted tokens again so the template can be reused
        for (TokenSpan sp : ranges) {
            // Once earlier spans' tokens are gone, each span's insertions sit at its original
            // start. Removing them front to back in span order restores the template's length;
            // tokens rewritten in place are put back below.
            int e = sp.getEnd();
            int s = sp.getStart();
            while(s < e) {
                tokens.remove(s);
                e--;
            }
            sp.setEnd(0);
        }
        // restore template tokens that were rewritten in place, such as a double minus
        for (int i = 0; i < template.size(); i++) tokens.set(i, template.get(i));

        result.setParts(outsides);
        return result;
    }

    public void addToken(String token){
        addTokenRanged(token, -1);
    }
    public void addToken(String[] tokens){ addTokens(tokens); }
    public void append(String... tokens){ addTokens(tokens); }
    public void appendSymbol(String token, int r, TokenSpan.BracketPolicy e){ addTokenWithPolicy(token, r, e); }
    public void addTokenRanged(String token, int r){
        addTokenWithPolicy(token,r, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
    }
    public void addTokenWithPolicy(String token, int r, TokenSpan.BracketPolicy e){
        addTokensWithPolicy(new String[]{token},r,e);
    }
    public void addTokensWithPolicy(String token, int r, TokenSpan.BracketPolicy e){ addTokenWithPolicy(token, r, e); }
    public void addTokens(String... tokens){ addTokensRanged(tokens, -1);}

    public void loadParsed(Cell col){
        cursor=col.getKind();
        addTokensRanged(col.getFormattedTexts(), -1);
    }

    public void addTokensRanged(String[] tokens, int r){
        addTokensWithPolicy(tokens, r, TokenSpan.BracketPolicy.IfNotNaturalOrPI);
    }
    /**
     * An r of -1 adds tokens with no slot; otherwise the span starts at the new token count, so a
     * later build inserts the slot's content right after these tokens.
     */
    public void addTokensWithPolicy(String[] tokens, int r, TokenSpan.BracketPolicy policy){
        for(String token:tokens)
            this.tokens.add(token);
        if(r!=-1) {
            TokenSpan span = new TokenSpan(r);
            span.setStart(this.tokens.size());
            span.setBracketPolicy(policy);
            ranges.add(span);
        }
    }
    /**
     * Appends three unslotted tokens, the exponent's decimal digits between the power start and
     * end tags.
     */
    public void addExponent(int e){
        addToken(ExpressionTags.powTag);
        addToken(Integer.toString(e));
        addToken(ExpressionTags.powEndTag);
    }
}
