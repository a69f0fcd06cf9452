/*
 * A tutorial activity with no pages: getPages returns a new empty list on each call.
 */
package geometry.presentation;

import app.tutorial.TutorialActivity;
import app.tutorial.TutorialPage;

import java.util.ArrayList;
import java.util.List;

public class EmptyPresentation extends TutorialActivity {

    @Override
    protected List<TutorialPage> getPages() {

        return new ArrayList<TutorialPage>();
    }
}
