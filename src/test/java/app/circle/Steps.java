package app.circle;

import app.core.expr.Expression;
import app.core.expr.ExpressionParser;
import app.core.expr.Item;
import app.core.expr.ItemGroup;

import java.util.List;

/**
 * Reads what a model shows: its step groups as plain text, with colour tags left out.
 */
class Steps {
    static String text(List<ItemGroup> groups) {
        StringBuilder text = new StringBuilder();
        for (ItemGroup group : groups) {
            text.append("## ").append(group.getName()).append('\n');
            for (Item item : group.getItems())
                text.append(plain(item.getNames())).append('\n');
        }
        return text.toString();
    }

    static String plain(String[] tokens) {
        return String.join("", tokens).replaceAll("<colorN>-?\\d+<\\\\colorN>|</?\\\\?color>|<color>|<\\\\color>", "").replace(" ", "");
    }

    /** An expression typed as the keyboard's tokens, e.g. "2", "*", "x". */
    static Expression typed(String... tokens) {
        return new ExpressionParser(tokens).parse();
    }
}
