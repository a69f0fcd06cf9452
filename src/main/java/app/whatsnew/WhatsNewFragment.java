/*
 * Shows the change list in a vertical RecyclerView with an empty options menu. The list and
 * adapter are built in the constructor, so a new fragment instance is needed to pick up changed
 * items or translations. onCreateView only wires the already built adapter into a freshly inflated
 * layout.
 */
package app.whatsnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.changelog.ChangeItem;
import app.i18n.Translator;
import app.screens.FragmentType;
import app.screens.Screen;
import main.common.mathlab.pro.R;
import nan.ApplicationBase.BaseFragment;

public class WhatsNewFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private WhatsNewAdapter adapter;

    public WhatsNewFragment()
    {
        super();

        List<ChangeItem> items = WhatsNewItems.getWhatsNewItems();
        adapter = new WhatsNewAdapter(items);
        // These fields are inherited from BaseFragment and are set here, before any view exists.
        title = Translator.translate("Co nowego");
        actionProvider = Screen.WhatsNew;
        helpProvider = FragmentType.MainFragment;

        // Without this call, onCreateOptionsMenu below would not be invoked.
        this.setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated with a null parent, so its root layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.whats_new_fragment, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.option_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the superclass call removes any items added there, leaving this screen
        // with no menu entries.
        menu.clear();
    }
}
