package app.core.expr;

/**
 * Placeholder in an ExpressionEditor template. start is where the value is inserted, index keys
 * the value, and end is start plus the inserted count during a build, 0 otherwise.
 */
public class TokenSpan {
    private int start, end, index;
    private BracketPolicy bracketPolicy;

    public enum BracketPolicy {
        NotDisplay, //do not display brackets
        IfNotSimple, //display brackets only if the expression is not simple
        IfNotSimpleOrRoot, //display brackets only if the expression is neither simple nor a root
        IfNotNaturalOrPI //display brackets only if the expression is not natural
    }

    public TokenSpan(int index){
        this.index=index;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getEnd() {
        return end;
    }


    public int getIndex() {
        return index;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public BracketPolicy getBracketPolicy() {
        return bracketPolicy;
    }

    public void setBracketPolicy(BracketPolicy bracketPolicy) {
        this.bracketPolicy = bracketPolicy;
    }
}
