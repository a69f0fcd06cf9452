/*
 * Returns the list of keys stored for a given row id.
 */
package app.calc.keyboard;

import java.util.List;

public interface KeyRowSource {
    List<Key> getKeys(Integer row);
}
