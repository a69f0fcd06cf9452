/*
 * Lists the entries of one registry group and opens a chosen entry in the presentation screen.
 * ScreenFactory calls setCallbacks right after construction; it takes the title from the
 * ScreenData and sets up the adapter. createItems reads the group from ModuleRegistryHolder by the
 * section id of callbacks, and createAdapter wraps those items in an OptionListAdapter.
 * onCreateView then plugs that adapter into a vertical list.
 */
package app.screens.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import app.parameters.ParameterItem;
import app.parameters.ParameterModelFactory;

import app.calc.panel.VisualizationPanel;
import search.index.SearchEntry;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseListFragment;
import nan.ApplicationBase.ItemAdapter;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.EditionGate;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class CommonOptionFragment extends BaseListFragment {

    public CommonOptionFragment(){
        helpProvider = FragmentType.PreviewFragment;
        actionProvider = Screen.CommonOptionFragment;
        setHasOptionsMenu(true);
    }

    @Override
    public void openOption(SearchEntry option) {
        VisualizationPanel parameterModel = ParameterModelFactory.create(
                option.getCode(), option.getPriority(), getContext());
        ParameterItem parameterItem = new ParameterItem(
                option.getPriority(),
                option.getName(),
                parameterModel,
                option);
        openOption(ScreenFactory.create(Screen.Presentation, parameterItem));
    }

    @Override
    protected ItemAdapter createAdapter(){
            // Passes the base list itself, not a copy, so the adapter reflects later changes to
            // items.
            return new OptionListAdapter(items);
    }

    @Override
    protected List<SearchEntry> createItems(){
            // Needs the callbacks field to be non-null when it runs.
            return ModuleRegistryHolder.getInstance().getGroupEntries(callbacks.getSectionId());
    }

    @Override
    public void setCallbacks(ScreenData screenData) {
        super.setCallbacks(screenData);
        title = screenData.getTitle();
        // Runs only after super.setCallbacks has handled the new ScreenData and the title has been
        // taken from it.
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(R.layout.common_option_fragment, null);
        recyclerView = (RecyclerView)view.findViewById(R.id.option_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        // Uses the adapter prepared in setCallbacks; the divider decoration draws a line between
        // the rows of the vertical list.
        recyclerView.setAdapter(adapter);
        EditionGate.isEditionUnlocked(getContext());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
}
