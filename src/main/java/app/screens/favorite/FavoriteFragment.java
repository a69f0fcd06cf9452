/*
 * Shows the user's favorite options as a list, with a ViewSwitcher that flips to a text message
 * when there are none. Items come from FavoriteStore at construction and again in onReset, but
 * only when the store reports changes since its last read. The adapter then gets the new list, and
 * the switcher is moved to match whether that list is empty. Selecting an entry builds a
 * visualization panel and a parameter item from the entry's code and priority, and opens the
 * presentation screen with them.
 */
package app.screens.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.analytics.AnalyticsLogger;
import app.calc.panel.VisualizationPanel;
import app.i18n.Translator;
import app.parameters.ParameterItem;
import app.parameters.ParameterModelFactory;
import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import main.common.mathlab.pro.R;
import nan.ApplicationBase.BaseListFragment;
import nan.ApplicationBase.ItemAdapter;
import search.index.SearchEntry;

import java.util.List;

public class FavoriteFragment extends BaseListFragment {


    ViewSwitcher viewSwitcher;
    TextView noResultText;
    public FavoriteFragment() {
        super();
        setupAdapter();
        title = Translator.translate("Ulubione");
        actionProvider = Screen.Favorite;
        helpProvider = FragmentType.MainFragment;
        topLevel = true;
        // Needed so that onCreateOptionsMenu is called, where the menu is then emptied.
        setHasOptionsMenu(true);
    }


    @Override
    protected List<SearchEntry> createItems() {
        return FavoriteStore.getFavoriteOptions();
    }

    @Override
    protected ItemAdapter createAdapter() {
        return new FavoriteAdapter(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.favorite_fragment, null);
        recyclerView = rootView.findViewById(R.id.option_list);
        viewSwitcher = rootView.findViewById(R.id.view_switcher);
        noResultText = rootView.findViewById(R.id.no_result_textview);
        noResultText.setText(Translator.translate("Brak elementów ulubionych"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.getContext(), 1);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);
        AnalyticsLogger.logEvent("favorite_open", "favorite_open");


        // The code treats the switcher's second child as the no-result text, so one showNext at
        // creation moves from the list to that message.
        if (adapter.getItemCount() == 0) {
            viewSwitcher.showNext();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Removes every item already in the menu, including any the base class added, so this
        // screen shows no options.
        menu.clear();
    }

    @Override
    public void onReset() {
        super.onReset();
        // getFavoriteOptions resets the store's change flag, so reading here also marks the store
        // as seen until the next add or remove.
        if(FavoriteStore.hasChanges()) {
            items = FavoriteStore.getFavoriteOptions();
            ((FavoriteAdapter)adapter).updateItems(items);
            if (adapter.getItemCount() == 0) {
                // Checks the shown child's id before flipping, because showNext toggles, and
                // calling it when the switcher is already in the right state would show the wrong
                // view.
                if(viewSwitcher.getCurrentView().getId() != R.id.no_result_textview)
                    viewSwitcher.showNext();
            } else {
                if (viewSwitcher.getCurrentView().getId() == R.id.no_result_textview)
                    viewSwitcher.showNext();
            }
        }
    }

    @Override
    protected void openItem(int position) {
        hideKeyboard();
        super.openItem(position);
    }

    @Override
    public void closeScreen() {
        super.closeScreen();
    }

    @Override
    public void openOption(SearchEntry item) {
        VisualizationPanel fp = ParameterModelFactory.create(item.getCode(), item.getPriority(), getContext());
        ParameterItem param = new ParameterItem(item.getPriority(), item.getName(), fp, item);
        openOption(ScreenFactory.create(Screen.Presentation, param));
    }
}
