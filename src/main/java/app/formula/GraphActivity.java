/*
 * Shows a full-screen GraphView of y = A·x + B, reading A and B as doubles from the launching
 * intent's extras; the intent must carry extras, or getExtras returns null.
 */
package app.formula;

import android.os.Bundle;

import app.tutorial.HeaderActivity;

public class GraphActivity extends HeaderActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(new GraphView(
            this,
            this.getIntent().getExtras().getDouble("A"),
            this.getIntent().getExtras().getDouble("B")));
    }
}
