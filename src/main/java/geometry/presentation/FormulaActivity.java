/*
 * Shows the formula pages for one shape type, chosen by the "TaskType" ordinal in the launching
 * intent, under a title header drawn in the "TaskColor" colour. A TaskContent built from that type
 * supplies the title, a figure view and one preview panel per formula group. The scroll view is
 * attached to it before those views are requested, and each non-null view is appended to the main
 * layout in turn.
 */
package geometry.presentation;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.res.shapes.ActivityLayoutIds;
import app.res.shapes.ShapeViewIds;
import app.tutorial.HeaderActivity;
import app.triangle.ShapeType;
import app.view2.SolverPanel;

public class FormulaActivity extends HeaderActivity {

    static ShapeType[] taskTypes = ShapeType.values();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // The no-title feature has to be requested before setContentView below, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ActivityLayoutIds.formulaactivity);

        // typeNum indexes ShapeType.values(), so it must be a valid ordinal or the lookup below
        // throws.
        int typeNum = getIntent().getExtras().getInt("TaskType");
        // PresentationActivity's Formulas button puts no colour, so getInt yields 0 for those
        // launches.
        int color = getIntent().getExtras().getInt("TaskColor");

        TaskContent task = new TaskContent(this.getApplication().getApplicationContext(), taskTypes[typeNum]);

        LinearLayout root = (LinearLayout) findViewById(ShapeViewIds.root);
        LinearLayout mainLayout = (LinearLayout) findViewById(ShapeViewIds.main);
        mainLayout.setBackgroundDrawable(null);

        addTitleHeader(task.getTitle(), root, mainLayout, color);

        ScrollView scrollView = (ScrollView) findViewById(ShapeViewIds.scrollView1);
        task.attachScrollView(scrollView);


        if(task.getContentView() != null)
        {
            View taskView = task.getContentView();

            Display d = getWindowManager().getDefaultDisplay();

            int size = 0;

            // Rotation 0 takes the height and any other rotation takes the width, so a 1280-pixel
            // side gives a minimum height of 320.
            if(d.getOrientation() == 0) { // default rotation

                size = d.getHeight();

            }
            else {
                size = d.getWidth();
            }

            taskView.setMinimumHeight(size / 4);

            mainLayout.addView(taskView);
        }

        if(task.getPages() != null)
        {
            for(SolverPanel exp : task.getPages())
            {
                mainLayout.addView(exp);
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
}
