/*
 * Accepts a scroll view and a panel list, but both methods have empty bodies, so the calls from
 * FormulaListController have no effect.
 */
package app.formula;

import android.widget.ScrollView;

import app.view2.SolverPanel;

import java.util.ArrayList;
import java.util.HashMap;

public class FormulaScrollHelper
{
    public FormulaScrollHelper()
    {
        new HashMap<Integer, Integer>();
    }

    public void attachScrollView(ScrollView scrollView)
    {
    }

    public void setItems(ArrayList<SolverPanel> panels)
    {
    }
}
