/*
 * Shows the geometry solver entries from the module registry as a scrolling list, and opens a
 * presentation screen for the entry the user taps. The items come from the registry group chosen
 * by the GeometrySolver ordinal, and the adapter is a SolverListAdapter over the inherited items
 * field. setCallbacks sets the title and then calls the inherited setupAdapter. onCreateView
 * attaches the inherited adapter to the inflated RecyclerView. The options menu is kept only when
 * the edition gate's product type is Geometry.
 */
package app.geometry.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.FragmentType;
import app.screens.ScreenFactory;
import app.screens.Screen;
import app.parameters.ParameterItem;
import app.parameters.ParameterModelFactory;
import search.index.SearchEntry;
import app.calc.panel.VisualizationPanel;
import app.i18n.Translator;
import app.entitlement.SolverType;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseListFragment;
import nan.ApplicationBase.ItemAdapter;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.EditionGate;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;

public class GeometryFragment extends BaseListFragment
{
    public GeometryFragment()
    {
        super();
        // The help provider depends on the active module: MainFragment when it is the geometry
        // solver, PreviewFragment otherwise.
        if (EditionGate.activeModule == SolverType.GeometrySolver)
            helpProvider = FragmentType.MainFragment;
        else
            helpProvider = FragmentType.PreviewFragment;

        actionProvider = Screen.Geometry;

        setHasOptionsMenu(true);
    }

    @Override
    public void openOption(SearchEntry item)
    {
        // The entry's code and priority select the visualization model. The ParameterItem also
        // keeps the entry itself and goes to the inherited openOption overload that takes a
        // screen.
        VisualizationPanel model = ParameterModelFactory.create(item.getCode(),
                item.getPriority(), getContext());
        ParameterItem parameterItem = new ParameterItem(item.getPriority(), item.getName(), model, item);

        openOption(ScreenFactory.create(Screen.Presentation, parameterItem));

    }

    @Override
    protected ItemAdapter createAdapter()
    {
        return new SolverListAdapter(items);
    }

    @Override
    protected List<SearchEntry> createItems()
    {
        return ModuleRegistryHolder.getInstance().getGroupEntries(SolverType.GeometrySolver.ordinal());
    }

    @Override
    public void setCallbacks(ScreenData params)
    {
        super.setCallbacks(params);
        // A null ScreenData falls back to the translated "Dashboard" title.
        if (params != null)
            title = params.getTitle();
        else
            title = Translator.translate("Dashboard");
        setupAdapter();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null root the layout is inflated unattached, and the fragment returns it to be
        // placed in the container.
        View view = (View) inflater.inflate(R.layout.geometry_fragment, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.option_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        // set item animator to DefaultItemAnimator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // set adapter
        recyclerView.setAdapter(adapter);

        EditionGate.isEditionUnlocked(getContext());
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Any other product type leaves the screen with an empty options menu.
        if (EditionGate.productType != Screen.Geometry)
            menu.clear();
    }
}
