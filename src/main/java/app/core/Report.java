/*
 * Collects validation messages for one check together with an integer code. Adding any Error
 * message sets a flag that is never cleared. Messages equal to one already stored are kept only
 * once, and getMessageText joins them with newlines.
 */
package app.core;

import java.util.ArrayList;

public class Report {
    private boolean hasErrorFlag;
    private ArrayList<TypedText> messages;
    private int code;

    public Report(int code, String[] numbers) {
        setCode(code);
        applyArgs(numbers);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessageText() {
        if (messages!=null) {
            StringBuilder msg = new StringBuilder();
            for (TypedText x : messages)
                msg.append(x.getText()).append("\n");
            // The list exists only after addMessage has stored its first entry, so there is always
            // a trailing newline to drop.
            msg.replace(msg.length() - 1, msg.length(), "");
            return (msg.toString());
        }
        return("");
    }

    public int getCode() {
        return code;
    }

    public void addMessage(TypedText txt) {
        if (messages==null)
            messages = new ArrayList<>();
        // Compares with equals, so the result depends on TypedText's equality.
        if (!this.containsMessage(txt))
            messages.add(txt);

        if (txt.getType()== TypedText.Status.Error && !hasErrorFlag)
            hasErrorFlag = true;
    }

    private boolean containsMessage(TypedText txt) {
        for (TypedText x : messages) {
            if (x.equals(txt))
                return (true);
        }
        return (false);
    }

    public boolean hasError() {
        return (hasErrorFlag);
    }

    public boolean hasErrors() { return hasError(); }

    public void applyArgs(String[] numbers) {

    }
}
