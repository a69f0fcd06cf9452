/*
 * Hooks that OptionClickHandler calls: refresh a row, open an option, and reach the navigator for
 * purchases.
 */
package app.screens.options;

import search.index.SearchEntry;

import nan.ApplicationBase.Screen;

public interface OptionCallbacks {
    void openOption(SearchEntry option);

    void onItemChanged(int position);

    void reload();

    Screen getNavigator();
}
