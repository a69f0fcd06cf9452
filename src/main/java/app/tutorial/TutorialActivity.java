/*
 * Shows a header plus a ViewFlipper of pages supplied by getPages, auto-advancing them on a timer
 * until the user flings. onCreate sets the layout, adds the header, then fills the flipper and
 * creates a GestureDetector. onTouchEvent routes every touch through that detector to
 * FlingListener, which stops the timer and steps one page without wrapping. onDestroy releases the
 * view tree.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import app.core.PaintFactory;
import app.i18n.Translator;
import app.res.main.LayoutIds;
import app.res.main.ViewIds;

import java.util.List;

public abstract class TutorialActivity extends HeaderActivity {

    private GestureDetector gestureDetector;
    private ViewFlipper flipper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.tutoriallayout);

        // Cleared before addTitleHeader reads it, so no spacer is inserted.
        showSpacer = false;
        final LinearLayout root = (LinearLayout) findViewById(ViewIds.root);
        final Context applicationContext = this.getApplicationContext();

        addTitleHeader(Translator.translate("Przewodnik"), root, root);
        Bundle extras = getIntent().getExtras();
        int tutorialBackgroundColor = Color.WHITE;

        // The launching intent must carry extras, or this line throws. A value of -1 keeps the
        // header's default background, and any other value is set as its background resource.
        int headerBackground = extras.getInt("topBackground");
        root.setBackgroundColor(tutorialBackgroundColor);

        if (headerBackground != -1) {
            getHeader().setBackgroundResource(headerBackground);
        }

        flipper = (ViewFlipper) findViewById(ViewIds.viewFlipper);
        flipper.setPadding(PaintFactory.scaleToPixels(10), PaintFactory.scaleToPixels(0), PaintFactory.scaleToPixels(10), PaintFactory.scaleToPixels(20));

        addPages(getPages(), applicationContext);

        FlingListener flingListener = new FlingListener();
        gestureDetector = new GestureDetector(this, flingListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final View root = findViewById(ViewIds.root);
        releaseViews(root);

        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void addPages(List<TutorialPage> pages, Context applicationContext) {
        for (TutorialPage page : pages) {
            TutorialPageView pageView = new TutorialPageView(applicationContext, page);
            flipper.addView(pageView);
        }

        // Pages advance every 3500 ms until the first fling stops the timer.
        flipper.setFlipInterval(3500);
        flipper.startFlipping();
    }

    protected abstract List<TutorialPage> getPages();

    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (flipper.isFlipping()) {
                flipper.stopFlipping();
            }

            // A leftward fling (start x greater than end x) moves forward unless on the last page.
            // With 3 pages and page index 2 showing, nothing happens; a rightward fling mirrors
            // this at index 0.
            if (e1.getX() > e2.getX() && flipper.getDisplayedChild() != flipper.getChildCount() - 1) {
                flipper.showNext();
            }

            if (e1.getX() < e2.getX() && flipper.getDisplayedChild() != 0) {
                flipper.showPrevious();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
