package app.core.presentation.graph;

import android.content.Context;
import android.view.View;

import app.circle.LinearSystem;
import app.core2.FormulaSet;
import app.formula2.NullVisualization;

/**
 * Komponent z wykresem układu równań.
 * Gdy wykres nie jest dostępny, widok pozostaje pusty.
 */
public class GraphicalItemView extends NullVisualization
{
    View view;

    // konstruktor
    public GraphicalItemView(Context context, LinearSystem system)
    {
        // Without a graphical form the view stays null, and getView returns null.
        if (system.isGraphicalAvailable())
        {
            // Slope and intercept of both equations, in that order.
            this.view = new FormulaSet(
                context, 
                system.firstSlope(),
                system.firstIntercept(),
                system.secondSlope(),
                system.secondIntercept());
        }
    }

    /**
     * Zwraca obiekt komponentu do wyświetlenia
     */
    @Override
    public View getView()
    {
        return view;
    }
}
