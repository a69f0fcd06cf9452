package app.tutorial;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Builds a module's tile menu: the tiles go into a view added to parent, and tapping one starts
 * its task from activity. title names the module; header is the layout holding the activity's
 * header.
 */
public interface MenuFactory {
    ViewGroup createMenu(ViewGroup parent, Context context, HeaderActivity activity, String title, ViewGroup header);
}
