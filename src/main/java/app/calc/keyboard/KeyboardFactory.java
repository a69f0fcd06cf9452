/*
 * Builds a KeyRowSource from a constant flag, value kinds and a D-pad choice.
 */
package app.calc.keyboard;

import app.core.ValueKind;

import java.util.ArrayList;

public interface KeyboardFactory {
    KeyRowSource create(boolean hasConstant,
                        ArrayList<ValueKind> components,
                        boolean useDPad);
}
