/*
 * Stores keys per row id in insertion order, creating a row's list when its first key is added.
 */
package app.calc.keyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyRows implements KeyRowSource {

    Map<Integer, List<Key>> keysByRow = new HashMap<>();

    public void addKey(Integer rowId, Key key) {
        if (keysByRow.get(rowId) == null)
            keysByRow.put(rowId, new ArrayList<>());

        keysByRow.get(rowId).add(key);
    }

    @Override
    public List<Key> getKeys(Integer rowId) {
        // Returns the stored list itself rather than a copy, or null for a row that has no keys.
        if (keysByRow.containsKey(rowId))
            return keysByRow.get(rowId);

        return null;
    }
}
