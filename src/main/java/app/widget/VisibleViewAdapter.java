/*
 * Serves a list of ready-made views to an AdapterView, exposing only those currently VISIBLE, in
 * list order.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisibleViewAdapter extends BaseAdapter {
    private final List<View> views = new ArrayList<View>();
    private final Map<Integer, Integer> visibleIndexes = new HashMap<Integer, Integer>();

    public void addView(View view) {
        views.add(view);
    }

    @Override
    public int getCount() {
        // Rebuilds the visible-position to raw-index map on every call: views A visible, B gone
        // and C visible give count 2, mapping 0 to 0 and 1 to 2.
        visibleIndexes.clear();
        int rawIndex = 0;
        int visibleIndex = 0;
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                visibleIndexes.put(visibleIndex, rawIndex);
                ++visibleIndex;
            }
            ++rawIndex;
        }
        return visibleIndex;
    }

    @Override
    public Object getItem(int i) {
        // getCount rebuilds the visible-to-raw map, which may be stale or not built yet.
        getCount();
        return views.get(visibleIndexes.get(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Relies on the map from the last getCount and ignores the recycled view, returning the
        // stored view itself.
        int rawIndex = visibleIndexes.get(i);
        return views.get(rawIndex);
    }

    public void insertView(View view, int index) {
        views.add(index, view);
    }

    @Override
    public int getItemViewType(int i) {
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list never recycles these views into
        // other positions.
        return -1;
    }
}
