/*
 * Shows a screen with a translated title header, then the controller's optional content view and
 * one panel per formula. onCreate sets the content layout before any findViewById call, and it
 * attaches the scroll view to the controller before asking for its items. Subclasses can supply a
 * different controller by overriding createController.
 */
package app.formula;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.i18n.Translator;
import app.res.basic.BasicIds;
import app.res.basic.BasicLayouts;
import app.tutorial.HeaderActivity;
import app.view2.SolverPanel;

public class FormulaActivity extends HeaderActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(BasicLayouts.formulaactivity);

        FormulaListController vc = createController(
            getApplication().getApplicationContext());

        getApplicationContext();

        LinearLayout root = (LinearLayout)
            findViewById(BasicIds.root);

        LinearLayout main = (LinearLayout)
            findViewById(BasicIds.main);

        addTitleHeader(
            Translator.translate("Wzory"),
            root, 
            main);

        ScrollView scroll = (ScrollView)
            findViewById(BasicIds.scrollView1);

        vc.attachScrollView(scroll);

        if (vc.getContentView() != null)
        {
            View content = vc.getContentView();

            // height is set to a quarter of the screen
            content.setMinimumHeight(
                (getWindowManager().getDefaultDisplay().getOrientation() == 0 ?
                    getWindowManager().getDefaultDisplay().getHeight() :
                    getWindowManager().getDefaultDisplay().getWidth()) / 4);

            main.addView(content);
        }

        // getItems returns null when the model has no extra nodes, and then no panels are added.
        if (vc.getItems() != null)
        {
            for (SolverPanel panel : vc.getItems())
            {
                main.addView(panel);
            }
        }
    }

    protected FormulaListController createController(Context context)
    {
        return new FormulaListController(context);
    }
}
