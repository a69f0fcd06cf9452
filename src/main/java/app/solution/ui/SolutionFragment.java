/*
 * Shows one VariablePanel as a solution screen: a graphic area on top, an optional horizontal list
 * of parameter options, and the solution log below. setCallbacks must run before onCreateView,
 * because it takes the panel from GraphArguments and builds both adapters that onCreateView
 * attaches. Picking an option reloads the log with that option's level. Clicking a highlighted log
 * row opens a formula detail panel that is inflated on first use. The options menu opens the
 * formulas screen for the panel's calculator. One main-thread handler posts both the delayed
 * rating prompt and the move of the panel's view into the graphic area.
 */
package app.solution.ui;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import app.ads.AdsManager;
import app.formulas.FormulaFactory;
import app.formulas.FormulaSection;
import app.settings.AppPreferences;

import app.core.PaintFactory;
import app.core.TextStyle;
import app.formulas.FormulaData;
import app.field.ListItem;
import app.ui.variables.VariablePanel;
import app.i18n.Translator;

import java.util.List;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseFragment;
import nan.ApplicationBase.OnItemClickListener;
import nan.ApplicationBase.ScreenData;
import nan.mathstudio.step.EditionGate;

public class SolutionFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Hidden while the graphic fills the screen and shown otherwise; toggleGraphicSize decides
     * which state it is in from this visibility.
     */
    LinearLayout parametersLayout;
    /**
     * Receives the panel's own view at index 0 in replaceSelf.
     */
    LinearLayout graphicLayout;
    /**
     * Null until initDetailView runs; tapping it hides the detail panel.
     */
    RelativeLayout formulaDetailView;
    RecyclerView parameterList;
    /**
     * Source of everything this screen shows. It is set only from GraphArguments, in setCallbacks.
     */
    VariablePanel solution;
    ImageView zoomButton;
    /**
     * Inflated at most once, on the first showDetail, because a ViewStub leaves the hierarchy when
     * it inflates.
     */
    ViewStub detailStub;
    ExpressionPresentationView detailExpression;
    TextView detailDescription;
    RecyclerView detailParameterList;
    TextView detailParameterLabel;
    boolean detailInitialized;
    RecyclerView parameterOptionList;
    /**
     * Stays null when the panel has no variables, and the option list is then hidden.
     */
    ParameterOptionAdapter parameterOptionAdapter;
    private SolutionLogAdapter logAdapter;
    /**
     * Runs posted tasks on the main thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu get called for this fragment.
     */
    public SolutionFragment() {
        actionProvider = Screen.Solution;
        helpProvider = FragmentType.PreviewFragment;
        topLevel = false;
        title = Translator.translate("Rozwiązanie");
        setHasOptionsMenu(true);
    }

    /**
     * Moves the option highlight to the position, loads the panel's variables for that option's
     * level into the log, and records the level on the panel. The option at that position is cast
     * to ListItem.
     */
    private void selectParameter(int position) {
        parameterOptionAdapter.select(position);
        int level = ((ListItem) parameterOptionAdapter.getOptions().get(position)).getLevel();
        List<ListItem> items = solution.getVariablesFor(level);
        logAdapter.setItems(items);
        solution.setSelectedVariable(level);
    }

    /**
     * Only highlighted rows open the detail. The position indexes the log adapter's current items,
     * which change when a parameter is selected.
     */
    private void onLogItemClick(final int position) {

        // An ArrayIndexOutOfBoundsException thrown during the lookup is swallowed, and the detail
        // stays closed.
        try {
            ListItem logItem = logAdapter.getItems().get(position);
            if (logItem.isHighlighted()) {
                showDetail(logItem);
            }
        } catch (ArrayIndexOutOfBoundsException e) { }
    }

    /**
     * Moves the panel's own view into the graphic area 300 ms later and fades it in over 200 ms.
     * The view is first detached from any earlier parent, because a view that still has a parent
     * cannot be added to another one. This lets a recreated layout reuse the same panel view.
     */
    private void replaceSelf() {

        // Nothing is posted when the panel has no view; onCreateView has already hidden the
        // graphic area in that case.
        if (solution.getView() != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (solution.getView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) solution.getView().getParent()).removeView(solution.getView());
                    }
                    // Starts fully transparent so that adding the view does not flash before the
                    // fade.
                    solution.getView().setAlpha(0f);
                    graphicLayout.addView(solution.getView(), 0);
                    solution.getView().animate().alpha(1f).setDuration(200).start();

                }
            };
            handler.postDelayed(r, 300);
        }
    }

    /**
     * Switches between the split layout and a full-screen graphic. In the split layout the height
     * is the screen height divided by the panel's spacing; for example, 1920 px with spacing 2.5
     * gives 768 px. A spacing of 0 gives Infinity, which the int cast turns into
     * Integer.MAX_VALUE. The full-screen state hides the parameters and matches the parent in both
     * directions.
     */
    private void toggleGraphicSize() {
        if (parametersLayout.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (PaintFactory.getDisplayMetrics().heightPixels / solution.getSpacing()));
            graphicLayout.setLayoutParams(params);
            parametersLayout.setVisibility(View.VISIBLE);
            zoomButton.setImageResource(R.drawable.zoom_out);
        } else {
            parametersLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            graphicLayout.setLayoutParams(params);
            zoomButton.setImageResource(R.drawable.close);
        }
    }

    /**
     * Inflates the detail stub and wires its views: two translated labels, a vertical parameter
     * list without item animations, and a tap anywhere on the panel that hides it again. It sets
     * detailInitialized, which keeps the stub from being inflated a second time.
     */
    private void initDetailView() {

        View view = detailStub.inflate();

        formulaDetailView = (RelativeLayout) view.findViewById(R.id.formula_detail_view);

        detailExpression = (ExpressionPresentationView) view.findViewById(R.id.detail_expression);

        detailDescription = (TextView) view.findViewById(R.id.detail_description);
        detailDescription.setText(Translator.translate("Wzór"));

        detailParameterLabel = (TextView) view.findViewById(R.id.detail_parameter_label);
        detailParameterLabel.setText(Translator.translate("Parametry"));

        detailParameterList = (RecyclerView) view.findViewById(R.id.detail_parameter_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        detailParameterList.setLayoutManager(layoutManager);
        detailParameterList.setItemAnimator(null);
        formulaDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               formulaDetailView.setVisibility(View.GONE);
            }
        });

        detailInitialized = true;
    }

    /**
     * Any item whose id is not Menu.FIRST (1) opens the formulas screen, and the formulas entry
     * added in onCreateOptionsMenu has id 2. The formula data is built from the panel's calculator
     * and wrapped in a section with an empty title. The ad counter is raised only when EditionGate
     * reports the edition unlocked. Returning false leaves the click unconsumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != Menu.FIRST) {
            FormulaData formulaData = FormulaFactory.create(callbacks.getContext(), solution.getCalculator());
            FormulaSection formulaSection = new FormulaSection(callbacks.getContext(),"", formulaData);
            if (EditionGate.isEditionUnlocked(getContext())) AdsManager.incrementCounter();
            openOption(ScreenFactory.create(Screen.Formulas, formulaSection));
        }
        return false;
    }

    /**
     * Builds the screen from the state that setCallbacks left. It counts a visit, may schedule the
     * rating prompt, sizes or hides the graphic area, attaches the log adapter, attaches the
     * horizontal option list when there are two or more options, and finally posts the move of the
     * panel view into the graphic area.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout_ attributes on the root element are not
        // applied.
        View layout = inflater.inflate(R.layout.solution_fragment, null);
        AppPreferences.incrementVisited(getContext());

        // The prompt is shown 3 s after the view is created. Both the runnable and the button
        // return at once when getContext() gives null.
        if (AppPreferences.shouldShowRatingPrompt()) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null ) return;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle(Translator.translate("Ocena"));
                    dialogBuilder.setMessage(Translator.translate("Jeśli podoba Ci się nasza aplikacja, pomóż nam oceniając ją. To zajmie tylko kilka sekund!"));
                    dialogBuilder.setPositiveButton(Translator.translate("OCEŃ!"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getContext() == null) return;
                            AppPreferences.markRated(getContext());
                            // Tries the store app first through its scheme. When no activity
                            // handles that intent, the store's web page is opened instead.
                            final Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                            // NO_HISTORY drops the store activity from the history once it is
                            // left, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its
                            // own.
                            rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {
                                getContext().startActivity(rateAppIntent);
                            } catch (ActivityNotFoundException e) {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                            }
                        }
                    });
                    // A null listener means this button only closes the dialog.
                    dialogBuilder.setNegativeButton(Translator.translate("PÓŹNIEJ"), null);
                    dialogBuilder.show();
                }
            };
            handler.postDelayed(r, 3000);
        }

        parametersLayout = (LinearLayout) layout.findViewById(R.id.parameters_layout);
        detailStub = (ViewStub) layout.findViewById(R.id.formula_detail_stub);
        graphicLayout = (LinearLayout) layout.findViewById(R.id.graphic_layout);
        final NestedScrollView scrollView = (NestedScrollView) layout.findViewById(R.id.scrollview);
        zoomButton = (ImageView) layout.findViewById(R.id.zoom_in_out);

        // With a panel view, the graphic area gets the split height (screen height divided by
        // spacing) and the zoom button toggles it; a panel that is not collapsible hides the
        // button. Without a panel view, both the area and the button are hidden.
        if (solution.getView() != null) {
            float spacing = solution.getSpacing();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (PaintFactory.getDisplayMetrics().heightPixels / spacing));
            graphicLayout.setLayoutParams(params);
            zoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGraphicSize();
                }
            });
            if (!solution.isCollapsible()) zoomButton.setVisibility(View.GONE);
        } else {
            graphicLayout.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);
        }


        RelativeLayout mainLayout = (RelativeLayout) layout.findViewById(R.id.main_layout);

        parameterList = (RecyclerView) layout.findViewById(R.id.parameter_list);
        parameterList.setHasFixedSize(false);
        // Nested scrolling is turned off so the list moves with the enclosing NestedScrollView
        // rather than scrolling on its own.
        parameterList.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        parameterList.setLayoutManager(layoutManager);
        // Without an item animator, swapping the log items redraws the rows without animation.
        parameterList.setItemAnimator(null);

        parameterList.setAdapter(logAdapter);

        EditionGate.isEditionUnlocked(getContext());

        parameterOptionList = (RecyclerView) layout.findViewById(R.id.parameter_option_list);

        // A single option offers nothing to choose, so the horizontal list is shown only when
        // there are two or more.
        if (parameterOptionAdapter != null && parameterOptionAdapter.getItemCount() > 1) {
                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                parameterOptionList.setLayoutManager(layoutManager1);
                parameterOptionList.setAdapter(parameterOptionAdapter);
                parameterOptionList.addItemDecoration(parameterOptionAdapter.getItemDecoration());
        } else {
            parameterOptionList.setVisibility(View.GONE);
        }

        // Called last, once the graphic area's size and visibility are settled.
        replaceSelf();

        return layout;
    }



    /**
     * Takes the panel from GraphArguments, then builds the log adapter over the panel's options
     * and, when the panel has variables, the option adapter. The callbacks must be GraphArguments
     * unless a panel was already set, because the following lines read solution.
     */
    @Override
    public void setCallbacks(ScreenData callbacks) {
        super.setCallbacks(callbacks);
        if (callbacks instanceof GraphArguments) {
            solution = ((GraphArguments)callbacks).getGraph();
        }

        // The log shows the panel's options until a parameter is picked.
        logAdapter = new SolutionLogAdapter(solution.getOptions());
        logAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                onLogItemClick(position);
            }

            @Override
            public void onItemLongClick(int position, View view) {}

            @Override
            public void onItemTouch(int position, View view) {}
        });


        List<ListItem> items = solution.getVariables();

        if (items != null) {
            parameterOptionAdapter = new ParameterOptionAdapter(items);
            // Picks the first selectable variable, or index 0 when none is selectable; for
            // example, [not selectable, selectable, selectable] selects 1. Only the highlight is
            // set here, and the log is not reloaded.
            int selectIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelectable()) {
                    selectIndex = i;
                    break;
                }
            }
            parameterOptionAdapter.select(selectIndex);

            parameterOptionAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    selectParameter(position);
                }

                @Override
                public void onItemLongClick(int position, View view) {}

                @Override
                public void onItemTouch(int position, View view) {}
            });
        }

    }

    /**
     * Inflates the detail panel on first use and shows it. It then renders the item's tags in bold
     * and leaves the item's children listed through a ParameterListAdapter.
     */
    private void showDetail(ListItem logItem) {
        if (!detailInitialized) initDetailView();
        formulaDetailView.setVisibility(View.VISIBLE);
        detailParameterList.setAdapter(logAdapter);
        detailExpression.setExpression(logItem.getTags(), TextStyle.NormalBold);
        ParameterListAdapter adapter = new ParameterListAdapter(logItem.getChildren());
        detailParameterList.setAdapter(adapter);
    }

    /**
     * Clears anything already in the menu. Only when the panel is enabled does it add one Formulas
     * entry (group 1, id 2, order 1), kept out of the action bar, whose clicks this fragment
     * handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        if (!solution.getEnabled()) return;

        MenuItem item = menu.add(1,2, 1, Translator.translate("Wzory"));
        item.setIcon(R.drawable.formulas);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item.setOnMenuItemClickListener(this);
    }

}
