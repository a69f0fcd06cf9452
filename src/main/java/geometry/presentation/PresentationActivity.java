/*
 * Shows one shape's interactive solver page, or its info-only variant, built from a
 * TaskPresentation. onCreate reads the intent extras. No "IsTask" key means a task whose type is
 * the "TaskType" ordinal. "Pro" equal to 1 locks the page when the geometry solver is not
 * available, and "OnlyInfo" picks layout mode 1. The presentation's views are then requested in a
 * fixed order and appended when non-null. The button bar opens the info page or the formula page,
 * resets the shared ExpressionPresenter, or links to the store.
 */
package geometry.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.diagram.DiagramListener;
import app.diagram.ShapeContainer;
import app.entitlement.AppPreferences;
import app.entitlement.SolverType;
import app.res.shapes.ActivityLayoutIds;
import app.res.shapes.ShapeViewIds;
import app.tutorial.ButtonBar;
import app.tutorial.ButtonListener;
import app.tutorial.ButtonType;
import app.tutorial.HeaderActivity;
import app.triangle.ShapeType;
import app.view.ExpressionPresenter;

public class PresentationActivity extends HeaderActivity {

    static ShapeType[] taskTypes = ShapeType.values();
    /**
     * Built once in onCreate; the button listener reads it later for ClearAll.
     */
    Presentation presentation;
    /**
     * True when the task is marked pro and the geometry solver is unavailable; it is passed on as
     * the presentation's pro mode.
     */
    boolean proLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        setContentView(ActivityLayoutIds.presentationactivity);

        // An intent without the "IsTask" key counts as a task. One that has the key skips the
        // factory, leaves presentation null and returns below with only the layout set.
        boolean isTask = !getIntent().getExtras().containsKey("IsTask");
        boolean onlyInfo = getIntent().getExtras().containsKey("OnlyInfo");

        // hideSpacerOnTablet comes from HeaderActivity; it is true for full pages and false for
        // info pages.
        hideSpacerOnTablet = !onlyInfo;

        int typeNum = 0;
        proLocked = false;

        if(isTask == true) {

            typeNum = getIntent().getExtras().getInt("TaskType");

            // Extras without "Pro", such as the info-page intent built below, read as 0, so those
            // pages are never locked.
            if(getIntent().getExtras().getInt("Pro") == 1) {

                if(!AppPreferences.getProvider().isAvailable(SolverType.GeometrySolver)) {
                    proLocked = true;
                }
            }

            // Mode 1 for info pages and 0 otherwise; the factory returns a TaskPresentation for
            // every type.
            presentation = PresentationFactory.createPresentation(taskTypes[typeNum], this.getApplication().getApplicationContext(), onlyInfo ? 1 : 0, proLocked);
        }

        if(presentation == null)
            return;

        if(onlyInfo) {
            // Repeats the mode already given to the factory; it changes only layoutMode, not the
            // flag the ExpressionPresenter received in the constructor.
            presentation.setLayoutMode(1);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout mainLayout = (LinearLayout)findViewById(ShapeViewIds.main);
        LinearLayout root = (LinearLayout)findViewById(ShapeViewIds.root);

        addTitleHeader(presentation.getTitle(), root, mainLayout);

        LinearLayout bottomPanel = (LinearLayout)findViewById(ShapeViewIds.bottom);

        ScrollView scrollView = (ScrollView)findViewById(ShapeViewIds.scrollView1);
        presentation.attachScrollView(scrollView);

        if(!onlyInfo) {

            // The cast holds because the factory only builds TaskPresentation; info pages skip the
            // button bar entirely.
            View panel = ((TaskPresentation)presentation).createActionMenu();

            if(panel != null) {

                setHeaderContent(panel);
                ((ButtonBar)panel).setListener(new ButtonListener() {
                    @Override
                    public void onButtonClick(ButtonType type, String param) {

                        switch(type) {

                            case Information: {

                                // Reopens this activity for the same type with "OnlyInfo" set,
                                // which gives the info layout.
                                Intent myIntent = new Intent(PresentationActivity.this, PresentationActivity.class);
                                myIntent.putExtra("TaskType", getIntent().getExtras().getInt("TaskType"));
                                myIntent.putExtra("OnlyInfo", 1);
                                PresentationActivity.this.startActivity(myIntent);
                                break;
                            }

                            case Formulas: {
                                // No "TaskColor" is put, so FormulaActivity reads colour 0 for its
                                // header.
                                Intent myIntent = new Intent(PresentationActivity.this, FormulaActivity.class);
                                int typeNum = getIntent().getExtras().getInt("TaskType");
                                myIntent.putExtra("TaskType", typeNum);
                                PresentationActivity.this.startActivity(myIntent);
                                break;
                            }

                            case ClearAll: {

                                if(presentation != null)
                                {
                                    // Resets the presenter that every panel was registered with in
                                    // its getter.
                                    ExpressionPresenter state = presentation.getPageState();
                                    state.reset();
                                }
                                break;
                            }

                            case Pro:
                            {
                                // The store page is the package name plus ".pro"; if no app can
                                // open a market link, the exception is swallowed and nothing
                                // happens.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName() + ".pro");
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);

                                try {
                                    startActivity(myIntent);
                                } catch (ActivityNotFoundException ex) {
                                }
                                break;
                            }
                        }
                    }
                });
            }
        }

        if(presentation.getMainView() != null) {

            View taskView = presentation.getMainView();

            Display d = getWindowManager().getDefaultDisplay();

            int size = 0;

            // Rotation 0 uses the height and other rotations the width; the diagram gets at least
            // a quarter of it, e.g. 1920 gives 480 pixels.
            if(d.getOrientation() == 0) { // default rotation

                size = d.getHeight();

            }
            else {
                size = d.getWidth();
            }

            taskView.setMinimumHeight(size / 4);


            mainLayout.addView(taskView);

            // The main view is treated as a ShapeContainer so its diagram's listener can be
            // replaced.
            ShapeContainer container = (ShapeContainer)(taskView);
            if(container != null) {


                container.getDiagram().setListener(new DiagramListener() {

                    @Override
                    public boolean verifySizeChange(int newWidth, int newHeight) {
                        // Every proposed size change is answered false.
                        return false;
                    }
                });
            }
        }

        // Views go in this order: diagram, optional, parameters, formulas, data, solution, extra
        // panel. Several are null in mode 1 or pro mode and are skipped.
        View optionalView = presentation.getOptionalView();
        if(optionalView != null) {
            mainLayout.addView(optionalView);
        }

        if(presentation.getParametersView() != null) {
            mainLayout.addView(presentation.getParametersView());
        }

        if(presentation.getFormulasView() != null) {
            mainLayout.addView(presentation.getFormulasView());
        }

        if(presentation.getDataView() != null) {
            mainLayout.addView(presentation.getDataView());
        }


        if(presentation.getSolutionView() != null) {
            mainLayout.addView(presentation.getSolutionView());
        }

        if(presentation.getExtraPanel() != null) {
            mainLayout.addView(presentation.getExtraPanel());
        }


        if(presentation.getBottomView() != null) {

            // The background colour is set whenever a bottom view exists, locked or not.
            bottomPanel.setBackgroundColor(Color.rgb(206, 218, 219));

            if(!proLocked) {
                // Unlocked pages get the keyboard here; getBottomView has already set it to GONE
                // in mode 1.
                bottomPanel.addView(presentation.getBottomView());
            }
            else { // locked: show a link to the store instead

                // Locked pages get this clickable image in the main layout instead of the
                // keyboard.
                ImageView image = new ImageView(getApplicationContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                image.setScaleType(ImageView.ScaleType.CENTER);

                image.setClickable(true);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName() + ".pro");

                        // Opening the store is left to the presenter from AppPreferences, and is
                        // skipped when there is none.
                        if(AppPreferences.getPresenter() != null)
                            AppPreferences.getPresenter().openStore(PresentationActivity.this, uri);
                    }
                });

                mainLayout.addView(image);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the view tree under root to releaseViews, then asks for a garbage collection.
        releaseViews(findViewById(ShapeViewIds.root));
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0: {

                int typeNum = getIntent().getExtras().getInt("TaskType");

                Intent myIntent = new Intent(this, FormulaActivity.class);
                // ShapeType.values()[n].ordinal() is n, so the same number is passed on.
                myIntent.putExtra("TaskType", taskTypes[typeNum].ordinal());
                startActivity(myIntent);
                break;
            }
        }

        // Returns false even after item 0 has been handled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
