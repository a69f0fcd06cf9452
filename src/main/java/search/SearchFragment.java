/*
 * Search screen with a SearchView on top, a RecyclerView of results driven by SearchAdapter, and a
 * ViewSwitcher that swaps the list for a no-results message. A submitted query runs
 * ModuleRegistryHolder's search, flips the switcher as needed, and hands the results to the
 * adapter. Choosing a result ends in openOption, which builds a parameter panel for the entry and
 * opens a Presentation screen.
 */
package search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import app.analytics.AnalyticsLogger;
import app.parameters.ParameterItem;
import app.parameters.ParameterModelFactory;
import app.i18n.Translator;
import search.index.SearchEntry;
import app.calc.panel.VisualizationPanel;

import java.util.ArrayList;
import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseListFragment;
import nan.ApplicationBase.ItemAdapter;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class SearchFragment extends BaseListFragment {

    SearchView searchView;
    TextView noResultText;
    ViewSwitcher viewSwitcher;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public SearchFragment() {
        // Runs in the constructor, before any view exists; onCreateView later attaches this
        // adapter to the RecyclerView.
        setupAdapter();
        title = Translator.translate("Szukaj");
        this.actionProvider = Screen.Search;
        this.helpProvider = FragmentType.PreviewFragment;
        topLevel = false;
        setHasOptionsMenu(true);
    }

    /**
     * The switcher holds two children and showNext toggles between them, so each branch first
     * checks which child is current and flips only when the wrong one is showing. For example, an
     * empty query while the no-results text is visible switches back to the now-empty list. A
     * query with zero results switches to the message.
     */
    private void search(String text) {
        if (text == null || text.equals("")) {
            items.clear();
            ((SearchAdapter) adapter).setItems(items);
            if (viewSwitcher.getCurrentView().getId() == R.id.no_result_textview) {
                viewSwitcher.showNext();
            }
        } else {
            // A null or empty query never reaches the registry search.
            List<SearchEntry> results = ModuleRegistryHolder.getInstance().search(text);
            if (results.size() == 0) {
                if (viewSwitcher.getCurrentView().getId() != R.id.no_result_textview) {
                    viewSwitcher.showNext();
                }
            } else {
                if (viewSwitcher.getCurrentView().getId() == R.id.no_result_textview) {
                    viewSwitcher.showNext();
                }
            }
            // The fragment's list is replaced by the results so that it matches what the adapter
            // shows. setItems then clears the adapter's previous list before adopting the results.
            items.clear();
            items = null;
            items = results;
            ((SearchAdapter) adapter).setItems(results);
        }
    }

    @Override
    protected void openItem(int position) {
        // The keyboard is hidden before the base class opens the item, so it does not stay over
        // the next screen.
        this.hideKeyboard();
        super.openItem(position);
    }

    @Override
    public void closeScreen() {
        hideKeyboard();
        // Clearing focus keeps the SearchView from bringing the keyboard back while the screen
        // closes.
        searchView.clearFocus();
        super.closeScreen();
    }

    @Override
    protected ItemAdapter createAdapter() {
        return new SearchAdapter(items);
    }

    @Override
    protected List<SearchEntry> createItems() {
        return new ArrayList<>();
    }

    @Override
    public void openOption(SearchEntry entry) {
        this.hideKeyboard();
        searchView.clearFocus();
        // The panel is built from the entry's code and priority; the ParameterItem carries the
        // panel together with the original entry.
        VisualizationPanel panel = ParameterModelFactory.create(entry.getCode(), entry.getPriority(), getContext());
        ParameterItem parameterItem = new ParameterItem(entry.getPriority(), entry.getName(), panel, entry);
        // Calls the overload that takes a ready-made screen, opening the Presentation screen for
        // this item.
        openOption(ScreenFactory.create(Screen.Presentation, parameterItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_fragment, null);
        recyclerView = view.findViewById(R.id.option_list);
        viewSwitcher = view.findViewById(R.id.view_switcher);
        noResultText = view.findViewById(R.id.no_result_textview);
        noResultText.setText(Translator.translate("Brak wyników wyszukiwania"));
        searchView = view.findViewById(R.id.search_view);
        searchView.setActivated(true);
        searchView.setQueryHint(Translator.translate("Wpisz frazę do wyszukania"));
        // Expanding the action view and turning off iconified mode shows the field already open
        // and ready for input.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching happens only through this callback; onQueryTextChange ignores its text.
                search(query);
                // Returning false lets the SearchView also perform its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        LinearLayoutManager recyclerlayout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerlayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        AnalyticsLogger.logEvent("search_open", "search_open");
        return view;
    }
}
