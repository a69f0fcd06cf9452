/*
 * Shows the top-level dashboard: a list of solver groups from the module registry, drawn by
 * DashboardAdapter in a vertical RecyclerView with dividers. The constructor sets up the adapter
 * and screen metadata before any view exists, and onCreateView later attaches that adapter to the
 * inflated list. Tapping an entry reaches openOption, which maps the entry's code to a SolverType
 * and opens the matching screen through ScreenFactory.
 */
package app.screens.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.entitlement.SolverType;
import app.i18n.Translator;
import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import main.common.mathlab.pro.R;
import nan.ApplicationBase.BaseListFragment;
import nan.ApplicationBase.ItemAdapter;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.EditionGate;
import nan.mathstudio.step.catalog.ModuleRegistryHolder;
import search.index.SearchEntry;

import java.util.List;

public class DashboardFragment extends BaseListFragment {

    public DashboardFragment() {
        setupAdapter();
        title = Translator.translate("Dashboard");
        helpProvider = FragmentType.MainFragment;
        actionProvider = Screen.Dashboard;
    }


    @Override
    protected List<SearchEntry> createItems() {
        // Asks for the entries of every group by passing the ordinal of SolverType.All.
        return ModuleRegistryHolder.getInstance().getGroupEntries(SolverType.All.ordinal());
    }

    @Override
    protected ItemAdapter createAdapter() {
        return new DashboardAdapter(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is not used; this method returns its own inflated
        // layout and takes recyclerView from it.
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.dashboard_fragment, null);
        recyclerView = rootView.findViewById(R.id.option_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The constant 1 is DividerItemDecoration.VERTICAL, which matches the vertical layout
        // manager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);

        EditionGate.isEditionUnlocked(getContext());

        return rootView;
    }

    @Override
    public void openOption(SearchEntry item) {
        // The entry's code is used as a SolverType ordinal, so it must lie within
        // 0..values().length-1, or this throws ArrayIndexOutOfBoundsException.
        SolverType type = SolverType.values()[item.getCode()];
        ScreenData data = new ScreenData(item.getCode(), item.getName());
        // The nine listed kinds share the common option screen, Test and GeometrySolver get their
        // own screens, and any other type opens nothing.
        switch (type) {
            case AnalyticGeometry:
            case CircleEquation:
            case LinearFunction:
            case QuadraticFunction:
            case Equations:
            case Algebra:
            case Sequences:
            case EquationsAndInequations:
            case Unit:
                openOption(ScreenFactory.create(Screen.CommonOptionFragment, data));
                break;
            case Test:
                openOption(ScreenFactory.create(Screen.Test, data));
                break;
            case GeometrySolver:
                openOption(ScreenFactory.create(Screen.Geometry, data));
                break;
        }
    }
}
