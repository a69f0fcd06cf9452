/*
 * Runs the calculator screen for one formula panel. The screen has a graphic area, category icons,
 * a list of parameter rows, an optional main list, a custom key grid and an optional step-by-step
 * tutorial overlay. setCallbacks must run before onCreateView, because it stores the panel in
 * presentation and builds the adapters that the layout code attaches. Key taps go to
 * handleKeyAction, which either moves the selection through selectParameter or passes the key to
 * presentation.setLabel, then redraws the affected rows. parameterIndex and mainParameterIndex
 * hold the selected row in each list, with -1 meaning that list has no selection.
 */
package app.parameters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsManager;
import app.formulas.FormulaData;
import app.calc.keyboard.DefaultKeyboardFactory;
import app.calc.keyboard.KeyRowSource;
import app.calc.panel.SelectableItem;
import app.calc.panel.SelectionHandler;
import app.calc.panel.VariableItem;
import app.calc.panel.VisualizationClickListener;
import app.calc.panel.VisualizationPanel;
import app.core.PaintFactory;
import app.screens.favorite.FavoriteStore;
import app.field.ListItem;
import app.field.RowState;
import app.formulas.FormulaFactory;
import app.formulas.FormulaSection;
import app.i18n.Translator;
import app.keyboard.KeyboardAdapter;
import app.screens.FragmentType;
import app.screens.Screen;
import app.screens.ScreenFactory;
import app.settings.AppPreferences;
import app.solution.ui.GraphArguments;
import app.solution.ui.SolutionBuilder;
import app.ui.variables.VariablePanel;

import main.common.mathlab.pro.R;

import nan.ApplicationBase.BaseFragment;
import nan.ApplicationBase.OnItemClickListener;
import nan.ApplicationBase.ScreenData;
import nan.ApplicationBase.TutorialFrameLayout;
import nan.mathstudio.step.EditionGate;
import search.index.SearchEntry;

import java.util.ArrayList;
import java.util.List;

public class PresentationFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener {

    LinearLayout parametersLayout;
    private LinearLayout mainParametersLayout;

    RecyclerView parameterList;
    LinearLayout categoryLayout;
    LinearLayout graphicLayout;
    NestedScrollView scrollView;
    private RecyclerView keyboardList;
    LinearLayout keyboardLayout;
    LinearLayout keyboardShowLayout;
    ImageView keyboardShowButton;
    ImageView selectedCategoryView;
    ImageView zoomButton;
    ImageView closeTutorialImage;
    RelativeLayout tutorialStubLayout;
    ViewStub tutorialStub;
    TutorialFrameLayout tutorialFrame;
    private LinearLayout startTutorialLayout;
    private TextView quickTutorialLabel;
    private Button startButton;
    private Button noThanksButton;
    private Button endTutorialButton;

    VisualizationPanel presentation;
    /**
     * Position of the selected row in the category parameter list, or -1 while the selection is in
     * the main list; onCreateView sets it to 0 when there is no main list.
     */
    private int parameterIndex = -1;
    /**
     * Position of the selected row in the main list, or -1 when the selection is in the category
     * list; selectParameter always writes both indexes together.
     */
    private int mainParameterIndex = -1;
    private ParameterListAdapter parameterAdapter;
    /**
     * Despite its name, this tracks whether the category parameter list is shown in main-list
     * mode; toggleParameters flips it each time it changes that list's visibility.
     */
    private boolean keyboardVisible;
    TextView parametersLabel;
    private ImageView showHideImage;
    KeyboardAdapter keyboardAdapter;
    /**
     * Measured height of the key area, recomputed by updateScrollMargin and used as the scroll
     * view's bottom margin.
     */
    private int keyboardHeight;
    /**
     * Main-thread handler used for every delayed step here: adding the graphic view, updating the
     * margin, all of it on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Next tutorial step to show, starting at 1; advanceTutorial handles 1 to 11, and values past
     * 11 match no branch, so further taps do nothing.
     */
    private int tutorialStep = 1;
    private RecyclerView mainParameterList;
    private ParameterAdapter mainParameterAdapter;
    /**
     * Copied from the controller's compact flag in setCallbacks; when true the screen shows the
     * main list, and the category list becomes a collapsible extra section.
     */
    private boolean mainParametersEnabled;
    /**
     * Mirrors the last value given to keyboardAdapter.setEnabled2, so selectParameter only calls
     * it when the enabled state actually changes.
     */
    boolean keyboardDisabled = false;
    private SearchEntry favoriteTarget;
    /**
     * False at start; the first zoom tap hides the graphic area and sets it true, and the next tap
     * shows the graphic again.
     */
    boolean graphicExpanded = false;
    /**
     * Key set built in onCreateView; getKeys(1) is the same list given to the keyboard adapter, so
     * a grid position indexes straight into it in handleKeyAction.
     */
    KeyRowSource keyboardData;

    /**
     * Marks this screen as a non-top-level presentation screen with its own help entry, and asks
     * for an options menu so onCreateOptionsMenu is called.
     */
    public PresentationFragment() {
        super();
        this.actionProvider = Screen.Presentation;
        this.helpProvider = FragmentType.PreviewFragment;
        this.topLevel = false;
        setHasOptionsMenu(true);
    }


    /**
     * Measures the key area with no size limit and sets that height as the scroll view's bottom
     * margin. The scroll area then ends where the keys begin. The new params carry only the
     * match-parent size and this margin.
     */
    private void updateScrollMargin() {
        keyboardLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        keyboardHeight = keyboardLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, keyboardHeight);
        scrollView.setLayoutParams(params);
    }


    /**
     * Shows or hides the category parameter list and swaps the arrow icon. The visibility is
     * decided from the flag's old value before the flag is flipped, so a false flag makes the list
     * visible and then sets the flag to true.
     */
    private void toggleParameters() {
        parameterList.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
        showHideImage.setImageResource(keyboardVisible ? R.drawable.keyboard_down : R.drawable.keyboard_up);
        keyboardVisible = !keyboardVisible;
    }


    /**
     * Closes the overlay, tells the host activity the tutorial ended, and records in preferences
     * that it was shown. This is reached from the skip, close and end buttons and from step 11.
     */
    private void hideTutorial() {
        tutorialStubLayout.setVisibility(View.GONE);
        getHostActivity().onTutorialEnded();
        AppPreferences.markTutorialShown(getHostContext());
    }

    private boolean hasMainParameters() {
        return mainParametersEnabled;
    }

    /**
     * Shows the category bar and adds one icon for each visible slot of the panel; hidden slots
     * get no icon.
     */
    private void replaceSelf() {
        categoryLayout.setVisibility(View.VISIBLE);
        for (SelectableItem selectable : presentation.getSlots()) {
            if (selectable.isVisible()) {
                addCategoryButton(selectable);
            }
        }
    }

    /**
     * Puts the panel's graphic view at the top of graphicLayout; a panel without a view is
     * skipped.
     */
    private void addGraphicView() {
        if (presentation.getView()==null) {
            return;
        }
        // A view can have only one parent, and Android refuses to add a child that is still
        // attached. The view is detached from any earlier layout first, for example one from a
        // previous onCreateView.
        if (presentation.getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) presentation.getView().getParent()).removeView(presentation.getView());
        }
        // An empty panel's view is added at once. Otherwise it is added after 300 ms at alpha 0
        // and faded in over 200 ms.
        if (presentation.isEmpty()) {
            graphicLayout.addView(presentation.getView(), 0);
        }
        else {
            Runnable delayedAddRunnable = new Runnable() {
                @Override
                public void run() {
                    presentation.getView().setAlpha(0.0f);
                    graphicLayout.addView(presentation.getView(), 0);
                    presentation.getView().animate().alpha(1.0f).setDuration(200).start();
                }
            };
            handler.postDelayed(delayedAddRunnable, 300);
        }
    }

    /**
     * Inflates the tutorial overlay from its stub, which can only be done once, and wires its
     * buttons. The start button hides the prompt, shows the close icon and runs the first step.
     * The skip, close and end buttons all call hideTutorial. The host activity is told the
     * tutorial started as soon as the overlay exists.
     */
    private void initTutorial() {
        View tutorialLayout = tutorialStub.inflate();
        closeTutorialImage = (ImageView) tutorialLayout.findViewById(R.id.close_tutorial_image);
        tutorialStubLayout = (RelativeLayout)tutorialLayout.findViewById(R.id.tutorial_stub);
        tutorialFrame = (TutorialFrameLayout) tutorialLayout.findViewById(R.id.tutorial_frame_layout);
        tutorialFrame.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (tutorialFrame.hitTest(event)) {
                    advanceTutorial();
                    return false; // let the touch event pass on to whoever needs it
                } else {
                    return true; // no one else gets the event
                }
            }
        });
        startTutorialLayout = (LinearLayout)tutorialLayout.findViewById(R.id.start_tutorial_layout);
        quickTutorialLabel = (TextView)tutorialLayout.findViewById(R.id.quick_tutorial_label);
        startButton = (Button)tutorialLayout.findViewById(R.id.start_button);
        noThanksButton = (Button) tutorialLayout.findViewById(R.id.no_thanks_button);
        endTutorialButton = (Button)tutorialLayout.findViewById(R.id.end_button);
        // The labels go through Translator, so the overlay shows the current language's text.
        quickTutorialLabel.setText(Translator.translate("Szybki tutorial")+"?");
        startButton.setText(Translator.translate("Tak, pokaż"));
        noThanksButton.setText(Translator.translate("Nie, dziękuję"));
        endTutorialButton.setText(Translator.translate("Zakończ tutorial"));
        noThanksButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideTutorial();
            }
        });
        closeTutorialImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideTutorial();
            }
        });
        endTutorialButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideTutorial();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startTutorialLayout.setVisibility(View.GONE);
                closeTutorialImage.setVisibility(View.VISIBLE);
                advanceTutorial();
            }
        });
        getHostActivity().onTutorialStarted();
    }


    // Each step points at a key of the keyboard grid and highlights the parameter row it affects.
    private void advanceTutorial() {
        // Each step reads key and row positions from the views laid out right now. getChildAt
        // returns attached children in layout order, so the key indexes assume the whole grid is
        // on screen. With 7 columns, child 25 is in row 3 (25 / 7 = 3) and child 7 is in column 0,
        // so step 1 circles the first key of the fourth row. Child 8 is used only as the key-size
        // reference for centring.
        if (tutorialStep==1) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(25).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float x1 = keyboardList.getChildAt(7).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.showCircle(x1, y1, Translator.translate("Kliknij tutaj"));
            tutorialStep++;
            // The first parameter row sits below the graphic area. Its top is the list's Y plus
            // the graphic height, and it is inset 12 scaled units on the left and 24 in width. The
            // last argument tells the frame whether the graphic area currently has zero height.
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), Translator.translate("Wybrany parametr"), graphicLayout.getHeight()==0);
        }
        else if (tutorialStep==2) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(25).getY() + keyboardList.getChildAt(8).getHeight() / 2;
            float x1 = keyboardList.getChildAt(10).getX() + keyboardList.getChildAt(8).getWidth() / 2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            // This step's highlight is 9 scaled units taller than the row height.
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight()+PaintFactory.scaleToPixels(9), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==3) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(24).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==4) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(8).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(12).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            // Row 0 is rebound and laid out again before its size is read, so the highlight
            // matches the row after the value just typed.
            parameterAdapter.notifyItemChanged(0);
            parameterList.forceLayout();

            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);
            tutorialStep++;
        }
        else if (tutorialStep==5) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(33).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(7).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            parameterAdapter.notifyItemChanged(0);
            parameterList.forceLayout();
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);
            tutorialStep++;
        }
        else if (tutorialStep==6) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(24).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(11).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            // This step's highlight is 15 scaled units taller than row 0.
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight()+PaintFactory.scaleToPixels(15), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==7) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(24).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==8) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(15).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(10).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==9) {
            float y1 = keyboardLayout.getY()+keyboardList.getChildAt(24).getY()+keyboardList.getChildAt(8).getHeight()/2;
            float x1 = keyboardList.getChildAt(13).getX() + keyboardList.getChildAt(8).getWidth()/2;
            tutorialFrame.showCircle(x1, y1, null);
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            tutorialFrame.showHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(0).getHeight(), null, graphicLayout.getHeight()==0);

        }
        else if (tutorialStep==10) {
            // Adding row 0's height to the top gives the second row, position 1, which the frame
            // now highlights with setHighlight instead of showHighlight.
            tutorialFrame.clearHighlight();
            tutorialStep++;
            float y2 = parameterList.getY() + graphicLayout.getHeight()+parameterList.getChildAt(0).getHeight();
            float x2 = PaintFactory.scaleToPixels(12);
            String msg1 = Translator.translate("Wybierz inny parametr");
            String msg2 = msg1;
            // The hint depends on whether the panel's second row (index 1 of the uncategorised
            // list) is already calculated. If it is, the tutorial invites a tap to open the
            // solution; otherwise it asks for another parameter.
            ListItem item = presentation.getVariablesFor(null).get(1);
            if (item.getState()== RowState.Calculated) {
                msg2 = Translator.translate("Kliknij aby pokazać rozwiązanie");
            }

            tutorialFrame.setHighlight(x2, y2, parameterList.getChildAt(0).getWidth()-PaintFactory.scaleToPixels(24), parameterList.getChildAt(1).getHeight(), msg2, graphicLayout.getHeight() == 0, true);

        }
        else if (tutorialStep==11) {
            // Step 11 ends the tutorial if that second row is calculated. Otherwise it moves the
            // highlight to the same row with a prompt to keep entering values, and reveals the end
            // button.
            ListItem item = presentation.getVariablesFor(null).get(1);
            if (item.getState()==RowState.Calculated) {
                hideTutorial();
            }
            else {
                tutorialStep++;
                float y2 = parameterList.getY() + graphicLayout.getHeight() + parameterList.getChildAt(0).getHeight();
                float x2 = PaintFactory.scaleToPixels(12);
                tutorialFrame.setHighlight(x2, y2, parameterList.getChildAt(0).getWidth() - PaintFactory.scaleToPixels(24), parameterList.getChildAt(1).getHeight(), Translator.translate("Uzupełniaj dalej wartości"), graphicLayout.getHeight() == 0, false);
                endTutorialButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Item id 1 is the favourites entry created in onCreateOptionsMenu. It toggles the search
     * entry in FavoriteStore and swaps the icon to match. Any other id, which in practice means
     * the formulas item (id 2), builds a formula section from the controller and opens it.
     * Returning false leaves the click open to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId()==1) {
            if (FavoriteStore.isFavorite(callbacks.getContext(), favoriteTarget.getCode())) {
                FavoriteStore.removeFavorite(callbacks.getContext(), favoriteTarget.getCode(), getHostContext());
                item.setIcon(R.drawable.favorite_off);
                Toast.makeText(getHostContext(), Translator.translate("Usunięto z ulubionych"), Toast.LENGTH_SHORT).show();
            }
            else {
                FavoriteStore.addFavorite(callbacks.getContext(), favoriteTarget.getCode(), getHostContext());
                item.setIcon(R.drawable.favorite_on);
                Toast.makeText(getHostContext(), Translator.translate("Dodano do ulubionych"), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            FormulaData formulaData = FormulaFactory.create(callbacks.getContext(), presentation.getController());
            FormulaSection section = new FormulaSection(callbacks.getContext(), "", formulaData);
            // When the edition gate reports unlocked, the ads counter is bumped before the new
            // screen opens; openSolution does the same.
            if (EditionGate.isEditionUnlocked(getHostContext())) {
                AdsManager.incrementCounter();
            }
            openOption(ScreenFactory.create(Screen.Formulas, section));
        }
        return false;
    }

    /**
     * Selects row i of the main list and clears the category list selection.
     */
    private void selectMainParameter(int i) {
        selectParameter(-1, i);
    }

    /**
     * Builds a solution panel with -1 for both id arguments and null variables, then opens it; the
     * row index i is not passed on.
     */
    private void openMainSolution(int i) {
        VariablePanel panel = SolutionBuilder.build(callbacks.getContext(), -1, presentation.getController(), getHostContext(),-1, null);
        GraphArguments arguments = new GraphArguments(callbacks.getContext(), "", panel);
        openOption(ScreenFactory.create(Screen.Solution, arguments));
    }

    /**
     * Used for taps on category rows: the row is selected first, so openSolution sees it as the
     * panel's selected variable.
     */
    private void selectParameterAndSolve(int i) {
        selectParameter(i, -1);
        openSolution();
    }

    /**
     * Runs updateScrollMargin after x ms, by which time the key area has laid out and its measured
     * height is final.
     */
    private void postMarginUpdate(int x) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateScrollMargin();
            }
        };
        handler.postDelayed(runnable, x);
    }

    /**
     * Opens a solution only when the panel reports Calculated and is expanded. The next id is -1
     * when the panel has no graphic view, and otherwise comes from the panel. The selected
     * variable's level and the panel's variables are handed to SolutionBuilder.
     */
    private void openSolution() {
        if (presentation.getSettings()==RowState.Calculated) {
            if (presentation.isExpanded()) {
                int next =  (presentation.getView() == null) ? -1 : presentation.getNextId();
                VariablePanel panel = SolutionBuilder.build(callbacks.getContext(), next, presentation.getController(), getHostContext(), presentation.getSelectedVariable().getLevel(), presentation.getVariables());
                GraphArguments arguments = new GraphArguments(callbacks.getContext(), "", panel);
                if (EditionGate.isEditionUnlocked(getHostContext())) {
                    AdsManager.incrementCounter();
                }
                openOption(ScreenFactory.create(Screen.Solution, arguments));
            }
        }
    }

    private void scheduleMarginUpdate() {
        postMarginUpdate(300);
    }
    /**
     * Shows the key grid, hides the small show button, and recomputes the margin after 300 ms,
     * once the grid is measurable again.
     */
    private void showKeyboard(View v) {
        keyboardList.setVisibility(View.VISIBLE);
        keyboardShowLayout.setVisibility(View.GONE);
        scheduleMarginUpdate();
    }

    /**
     * Switches the category bar to the tapped icon and loads that category's rows into the
     * parameter adapter.
     */
    private void selectCategory(View view) {
        ImageView imageView = (ImageView) view;

        // Tapping the category that is already selected changes nothing.
        if (imageView==selectedCategoryView) {
            return;
        }
        else {
            // The accent tint moves from the old icon to the new one before the selection
            // reference is replaced.
            imageView.setColorFilter(ContextCompat.getColor(getHostContext(), R.color.colorAccent));
            selectedCategoryView.setColorFilter(null);
            selectedCategoryView = imageView;
            VariableItem variableItem = (VariableItem) selectedCategoryView.getTag();
            parameterAdapter.setItems(presentation.getVariablesFor(variableItem.getId()));
            // A first row is selected only when the category has no selection yet and has at least
            // one row. Any main list selection is cleared.
            if (!presentation.isSelected(variableItem.getId()) && presentation.getVariablesFor(variableItem.getId()).size()>0) {
                selectParameter(0, -1);
            }
            // The row kept selected has its own place among this category's rows.
            else if (presentation.isSelected(variableItem.getId())) {
                parameterIndex = presentation.getVariablesFor(variableItem.getId()).indexOf(presentation.getSelectedVariable());
            }
        }
    }

    /**
     * Flips the graphic area and its first child between shown and hidden. The zoom-out icon is
     * set only when the area is shown again.
     */
    private void toggleGraphic(View view) {
        if (graphicExpanded) {
            graphicLayout.setVisibility(View.VISIBLE);
            graphicLayout.getChildAt(0).setVisibility(View.VISIBLE);
            zoomButton.setImageResource(R.drawable.zoom_out);
        }
        else {
            graphicLayout.setVisibility(View.GONE);
            graphicLayout.getChildAt(0).setVisibility(View.GONE);
        }
        graphicExpanded = !graphicExpanded;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so it is not attached to the container here.
        final View view = inflater.inflate(R.layout.presentation_fragment, null);
        zoomButton = (ImageView) view.findViewById(R.id.zoom_in_out);
        keyboardShowButton = (ImageView) view.findViewById(R.id.keyboard_show);
        tutorialStub = (ViewStub) view.findViewById(R.id.tutorial_stub);

        // Without the zoom button or a panel from setCallbacks, the process ends with status 2
        // before any view is wired.
        if (zoomButton==null || presentation==null) {
            System.exit(2);
        }
        // The zoom button appears only when there is a graphic view and the panel has a selection.
        zoomButton.setVisibility(( (presentation.getView()!=null) && presentation.hasSelection()) ? View.VISIBLE : View.GONE);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleGraphic(v);
            }
        });

        parametersLayout = (LinearLayout) view.findViewById(R.id.parameters_layout);
        mainParametersLayout = (LinearLayout) view.findViewById(R.id.main_parameters);
        parametersLabel = (TextView) view.findViewById(R.id.parameters_label);
        showHideImage = (ImageView) view.findViewById(R.id.show_hide_parameters);
        graphicLayout = (LinearLayout) view.findViewById(R.id.graphic_layout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollview);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.keyboard_layout);
        keyboardShowLayout = (LinearLayout) view.findViewById(R.id.keyboard_show_layout);
        keyboardShowButton = (ImageView) view.findViewById(R.id.keyboard_show);
        keyboardShowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
        // The category bar is shown and filled only for a locked panel.
        categoryLayout.setVisibility(presentation.isLocked() ? View.VISIBLE : View.GONE);

        if (presentation.isLocked()) {
            replaceSelf();
        }

        // A non-empty panel's graphic area is fixed at a quarter of the display height; for
        // example, a 2000 px tall display gives 500 px. Without a graphic view the area is removed
        // from the layout.
        if (presentation.getView()!=null) {
            if (!presentation.isEmpty()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (PaintFactory.getDisplayMetrics().heightPixels / 4.0f));
                graphicLayout.setLayoutParams(layoutParams);
            }
        }
        else {
            graphicLayout.setVisibility(View.GONE);
        }

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

        parameterList = (RecyclerView) view.findViewById(R.id.parameter_list);
        parameterList.setHasFixedSize(false);
        parameterList.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostContext());
        parameterList.setLayoutManager(layoutManager);
        parameterList.setItemAnimator(null);
        DividerItemDecoration divider = new DividerItemDecoration(getHostContext(), DividerItemDecoration.VERTICAL);
        parameterList.addItemDecoration(divider);
        // parameterAdapter was built in setCallbacks from the uncategorised rows.
        parameterList.setAdapter(parameterAdapter);
        if (hasMainParameters()) {
            mainParameterList = (RecyclerView) view.findViewById(R.id.main_parameter_list);
            mainParameterList.setHasFixedSize(false);
            mainParameterList.setNestedScrollingEnabled(false);
            LinearLayoutManager mainLayoutManager = new LinearLayoutManager(getHostContext());
            mainParameterList.setLayoutManager(mainLayoutManager);
            mainParameterList.setItemAnimator(null);
            mainParameterList.setAdapter(mainParameterAdapter);
            // With main parameters but no category rows, the extra section is hidden and the main
            // list fills the whole area. The divider is only added when both lists are present.
            if (parameterAdapter.getItemCount()==0) {
                parametersLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mainParameterList.setLayoutParams(params);
                mainParametersLayout.setLayoutParams(params);
            }
            else {
                DividerItemDecoration mainDivider = new DividerItemDecoration(getHostContext(), DividerItemDecoration.VERTICAL);
                mainParameterList.addItemDecoration(mainDivider);
            }
        }

        addGraphicView();

        keyboardList = (RecyclerView) view.findViewById(R.id.keyboard_list);

        // The key set depends on the controller's single-constant flag, its value kinds and
        // whether any category rows exist, so different panels can get different grids.
        boolean hasParameters = (parameterAdapter.getItemCount()>0);
        DefaultKeyboardFactory keyboardFactory = new DefaultKeyboardFactory();
        keyboardData = keyboardFactory.create(presentation.getController().isSingleConstant(), presentation.getController().getValueKinds(), hasParameters);
        keyboardAdapter = new KeyboardAdapter(keyboardData.getKeys(1));
        keyboardAdapter.setListener(new OnItemClickListener() {
            public void onItemClick(int position, View view) {
                handleKeyAction(position);
            }

            public void onItemDoubleClick(int position, View view) {}

            public void onItemLongClick(int position, View view) {}
        });

        // Keys are laid out 7 per row; the tutorial's child indexes in advanceTutorial rely on
        // this width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostContext(), 7);
        keyboardList.setHasFixedSize(true);
        keyboardList.setLayoutManager(gridLayoutManager);
        keyboardList.setAdapter(keyboardAdapter);

        // The first margin update waits 600 ms, longer than the 300 ms used elsewhere, since the
        // whole screen is being laid out for the first time.
        postMarginUpdate(600);

        // The tutorial only runs when preferences say it is still pending and the screen has no
        // main list. Its steps assume a single parameter list.
        if (AppPreferences.isTutorialPending() && !mainParametersEnabled) {
            initTutorial();
        }

        // In main-list mode the category rows start hidden behind the toggle, row 0 of the main
        // list is the starting selection, and special keys are shown. Otherwise row 0 of the
        // category list is the starting selection and the toggle icon is removed.
        if (hasMainParameters()) {
            parametersLabel.setText(Translator.translate("Dodatkowe opcje").toUpperCase());
            parameterList.setVisibility(View.GONE);

            showHideImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleParameters();
                }
            });
            mainParameterIndex = 0;
            keyboardAdapter.setShowSpecial(true);
        }
        else {
            parametersLabel.setText(Translator.translate("Parametry").toUpperCase());
            showHideImage.setVisibility(View.GONE);
            parameterIndex = 0;
        }
        return view;
    }

    /**
     * Maps a grid position to its key value and runs it. The commands are "" (ignored),
     * show_solution, hide, down, up and deleteAll. Any other value is passed to
     * presentation.setLabel as input for the selected row. Keys are resolved against the currently
     * selected category, or against the uncategorised rows when no category icon exists.
     */
    private void handleKeyAction(int i) {
        String keyValue;
        if (keyboardData.getKeys(1)==null) {
            return;
        }
        if (keyboardData.getKeys(1).size()<i) {
            return;
        }
        keyValue = keyboardData.getKeys(1).get(i).getValue();

        Integer variableId = null;

        if (selectedCategoryView!=null) {
            VariableItem item =  (VariableItem) selectedCategoryView.getTag();
            variableId = item.getId();
        }

        if (keyValue.equals("")) {
            return;
        }

        if (keyValue.equals("show_solution")) {
            openSolution();
        }

        else if (keyValue.equals("hide")) {
            keyboardShowLayout.setVisibility(View.VISIBLE);
            keyboardList.setVisibility(View.GONE);
            updateScrollMargin();
        }
        else if (keyValue.equals("down")) {
            // Moves down within the category's rows, stopping at the last one. With 4 rows, index
            // 3 cannot move further. While the selection is in the main list, parameterIndex is
            // -1, so down selects category row 0 and reveals the hidden list if needed.
            if (parameterIndex < (presentation.getVariablesFor(variableId).size() - 1)) {
                selectParameter(parameterIndex + 1, -1);

                if (parameterIndex != -1) {
                    if (hasMainParameters() && !keyboardVisible) {
                        toggleParameters();
                    }
                    // The new row is scrolled into view only if it has a laid-out child at that
                    // position.
                    if (parameterList.getChildAt(parameterIndex) != null) {
                        float t = parameterList.getY() + parameterList.getChildAt(parameterIndex).getY();
                        scrollView.smoothScrollTo(0, (int) t);
                    }
                }
            }
        }
        else if (keyValue.equals("up")) {
            // Moves up within the category's rows; from row 0 in main-list mode it returns to main
            // row 0 and scrolls to the top.
            if (parameterIndex>0) {
                selectParameter(parameterIndex - 1, -1);
                float t = parameterList.getY() + parameterList.getChildAt(parameterIndex).getY();
                scrollView.smoothScrollTo(0, (int) t);
            }
            else if (parameterIndex==0 && hasMainParameters()) {
                selectParameter(-1, 0);
                scrollView.smoothScrollTo(0, 0);
            }
        }
        else if (keyValue.equals("deleteAll")) {
            // Refreshes the panel, redraws every row and puts the selection back on the first row
            // of the main list, or of the category list when there is no main list.
            presentation.refresh();
            parameterAdapter.notifyDataSetChanged();
            if (hasMainParameters()) {
                mainParameterAdapter.notifyDataSetChanged();
                selectParameter(-1, 0);
            }
            else {
                selectParameter(0, -1);
            }
            scrollView.smoothScrollTo(0, 0);
        }
        else {
            // After the panel takes the key, only the selected row is rebound. The main list is
            // redrawn in full when it has no selected row, since the input may change any of its
            // rows.
            presentation.setLabel(keyValue);

            if (parameterIndex!=-1) {
                parameterAdapter.notifyItemChanged(parameterIndex);
            }
            if (hasMainParameters()) {
                if (mainParameterIndex!=-1) {
                    mainParameterAdapter.notifyItemChanged(mainParameterIndex);
                }
                else {
                    mainParameterAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Makes one row the panel's selected variable. When mainIndex is -1 it is newIndex in the
     * current category; otherwise it is mainIndex in the panel's visible variables. Both the old
     * and the new rows in each list are notified so their highlight is redrawn. For example, from
     * parameterIndex 2, selectParameter(3, -1) rebinds rows 2 and 3 and leaves parameterIndex 3
     * and mainParameterIndex -1.
     */
    private void selectParameter(int newIndex, int mainIndex) {
        Integer variableId = null;

        if (selectedCategoryView!=null) {
            VariableItem item =  (VariableItem) selectedCategoryView.getTag();
            variableId = item.getId();
        }

        try {
            if (mainIndex == -1) {
                presentation.addVariable(presentation.getVariablesFor(variableId).get(newIndex));
            } else {
                presentation.addVariable(presentation.getVisibleVariables().get(mainIndex));
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            System.exit(2);
        }
        if (parameterIndex!=-1) {
            parameterAdapter.notifyItemChanged(parameterIndex);
        }
        if (hasMainParameters()) {
            if (mainParameterIndex != -1) {
                mainParameterAdapter.notifyItemChanged(mainParameterIndex);
            }
        }
        if (newIndex!=-1) {
            parameterAdapter.notifyItemChanged(newIndex);
        }
        if (hasMainParameters() && mainIndex!=-1) {
            mainParameterAdapter.notifyItemChanged(mainIndex);
        }
        parameterIndex = newIndex;
        mainParameterIndex = mainIndex;

        // The keys are disabled when the selected row is calculated and not locked, or when the
        // panel is read-only, and enabled in every other state. The keyboardDisabled flag keeps
        // the adapter from being told twice in a row.
        if ((((presentation.getSettings()==RowState.Calculated) && !presentation.getSelectedVariable().isLocked()) || presentation.getSettings()==RowState.ReadOnly)) {
            if (!keyboardDisabled) {
                keyboardDisabled = true;
                keyboardAdapter.setEnabled2(false);
            }
        }
        else {
            if (keyboardDisabled) {
                keyboardDisabled = false;
                keyboardAdapter.setEnabled2(true);
            }
        }

        // Special keys are offered only while a main-list row is selected.
        if (hasMainParameters()) {
            keyboardAdapter.setShowSpecial(mainParameterIndex != -1);
        }
    }

    /**
     * Builds one tappable category icon. Its image resource comes from the slot's getPosition
     * value, and the slot itself is stored as the tag. It gets 8 dp of padding (16 px on a 2.0
     * density display) and the theme's selectable background for touch feedback.
     */
    private void addCategoryButton(SelectableItem selectableItem) {
        ImageView imageView = new ImageView(getHostContext());
        imageView.setImageResource(selectableItem.getPosition());
        imageView.setTag(selectableItem);
        TypedValue outValue = new TypedValue();
        getHostContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getHostContext().getResources().getDisplayMetrics());
        imageView.setPadding(margin, margin, margin, margin);
        imageView.setBackgroundResource(outValue.resourceId);

        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectCategory(view);
            }
        });
        // The slot with a null id is the default category: it starts selected and tinted with the
        // accent colour.
        if (selectableItem.getId() == null) {
            selectedCategoryView = imageView;
            imageView.setColorFilter(ContextCompat.getColor(getHostContext(), R.color.colorAccent));
        }
        // Each icon is inserted at index 0, so the bar shows slots in reverse order; slots A, B, C
        // appear as C, B, A.
        categoryLayout.addView(imageView, 0);
    }


    @Override
    public void setCallbacks(ScreenData screenData) {
        super.setCallbacks(screenData);

        if (screenData instanceof ParameterItem) {
            ParameterItem item = (ParameterItem) screenData;
            presentation = item.getPanel();
            favoriteTarget = item.getSearchEntry();
            mainParametersEnabled = presentation.getController().isCompact();
        }

        title = screenData.getTitle();

        ArrayList<ListItem> visibleVariables = presentation.getVariablesFor(null);
        parameterAdapter = new ParameterListAdapter(visibleVariables);

       // The main list exists only in compact mode. A single tap selects a row, and a double tap
       // opens a solution through openMainSolution.
       if (hasMainParameters()) {
            mainParameterAdapter = new ParameterAdapter(presentation.getVisibleVariables());
            mainParameterAdapter.setShowHints(true);
            mainParameterAdapter.setListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(int i, android.view.View view) {
                    selectMainParameter(i);
                }

                @Override
                public void onItemDoubleClick(int i, android.view.View view) {
                    openMainSolution(i);
                }

                @Override
                public void onItemLongClick(int i, android.view.View view) {}
            });
        }

		// Category rows show hints only when the panel is expanded. A single tap and a double tap
		// both select the row and try to open its solution.
		parameterAdapter.setShowHints(presentation.isExpanded());
        parameterAdapter.setListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(int i, android.view.View view){
                selectParameterAndSolve(i);
            }
            @Override
            public void onItemDoubleClick(int i, android.view.View view){
                selectParameterAndSolve(i);
            }
            @Override
            public void onItemLongClick(int i, android.view.View view){

            }
        });

        // When the panel changes its selection, every category row is redrawn; on reset, the main
        // list is redrawn.
        presentation.setSelectionHandler(new SelectionHandler() {
            @Override
            public void setSelection(List<Integer> indices) {
                parameterAdapter.notifyDataSetChanged();
            }

            @Override
            public void reset() {
                mainParameterAdapter.notifyDataSetChanged();
            }
        });

        // A tap on an item in the graphic opens a solution built around that item's id.
        presentation.setOnVisualizationClickListener(new VisualizationClickListener() {
            @Override
            public void onItemClick(final int id) {
                VariablePanel panel = SolutionBuilder.build(callbacks.getContext(), -1, presentation.getController(), getHostContext(), id, null);
                GraphArguments arguments = new GraphArguments(callbacks.getContext(), "", panel);
                openOption(ScreenFactory.create(Screen.Solution, arguments));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();

        MenuItem menuItem = menu.add(1, 1, 1, Translator.translate("Ulubione"));
        if (FavoriteStore.isFavorite(callbacks.getContext(), favoriteTarget.getCode())) {
            menuItem.setIcon(R.drawable.favorite_on);
        }
        else {
            menuItem.setIcon(R.drawable.favorite_off);
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(this);

        if (!presentation.getEnabled()) {
            return;
        }

        MenuItem item1 = menu.add(1, 2, 1, Translator.translate("Wzory"));
        item1.setIcon(R.drawable.formulas);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item1.setOnMenuItemClickListener(this);

    }
}
