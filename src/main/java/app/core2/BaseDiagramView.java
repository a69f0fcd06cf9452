package app.core2;

import android.os.Bundle;

import app.tutorial.HeaderActivity;

/**
 * The graph of a method's two equations, y = A1·x + B1 and y = A2·x + B2, from those extras.
 */
public class BaseDiagramView extends HeaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(new FormulaSet(this, extras.getDouble("A1"), extras.getDouble("B1"),
                extras.getDouble("A2"), extras.getDouble("B2")));
    }
}
